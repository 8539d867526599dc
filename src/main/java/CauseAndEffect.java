/*
 * Holds an editable script of instructions and converts it between three forms: the exported word
 * array of opcodes, the editor's own binary stream, and the in-memory pair of iInstructions and
 * vArguments. The decoding constructor and GetCauseAndEffectArray handle the exported form, and
 * read and write handle the stream. Each instruction is a (group << 16) | index code, and its
 * argument kind, looked up in iFlags, decides how the argument is copied, sized, stored and
 * adjusted. A unit-creating instruction carries an EditorUnit whose DeathEffects is another such
 * script, so most methods recurse into it. The Check methods renumber stored indices and
 * coordinates when terrains, items, teams, bands, rows or columns change.
 */
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * iInstructions and vArguments are parallel: entry i of the vector is the argument of instruction
 * i, and every method that adds or removes one also adds or removes the other. The kinds in
 * iFlags, as this code uses them, are as follows. Kind 0 has no argument. Kinds 1, 3, 4, 5, 6, 7,
 * 14, 16, 19, 20, 21, 23 and 24 hold an Integer. Kind 2 holds a String, 8 an animation, 9 an
 * {Integer, String} message, 12 an EditorUnit and 22 a String array. Kinds 10, 11, 13, 15, 17, 18,
 * 25 and 26 hold int arrays.
 */
class CauseAndEffect
{
   /**
    * Each entry has the group in its high 16 bits and the index in its low 16 bits, so (14 << 16)
    * | 24 is row 14, column 24 of iFlags. Every entry must name an existing iFlags cell, or each
    * kind lookup throws ArrayIndexOutOfBoundsException. IsEmpty reads element 0 without a length
    * check, and RemoveInstruction refuses to remove the last entry.
    */
   protected int[]  iInstructions = new int[0];
   /**
    * Raw Vector of arguments, where null means the instruction takes none. A jump instruction
    * keeps the index of its target instruction here, not a code offset, which is why inserting or
    * removing instructions has to renumber these entries.
    */
   protected Vector vArguments = new Vector();
   /**
    * Editor whose Teams, Terrains, GenericUnits and ExportedRegions are read while encoding and
    * adjusting. The copy constructor assigns the same editor reference instead of making a new
    * one.
    */
   private LaserSquadScenarioEditor lsse;
   
   // Argument kind of each instruction, indexed by [instruction >> 16][instruction & 0xffff]
   private static int[][] iFlags = {{1, 0, 2, 0, 0},
                                    {0, 1},
                                    {0, 1, 1},
                                    {0, 1},
                                    {0, 1, 1},
                                    {0, 1, 1},
                                    {0, 1},
                                    {0, 1},
                                    {0, 1},
                                    {0, 0, 0, 0},
                                    {0, 0, 0, 0, 0, 0, 0, 1, 3, 3, 3, 3, 0, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0, 0, 16, 4, 0},
                                    {0, 0, 0},
                                    {0, 0, 0, 0, 1, 1, 2, 5, 5, 4, 4, 3, 3, 23, 24},
                                    {21, 21, 21, 21, 21, 21, 21},
                                    {1, 0, 0, 1, 3, 0, 0, 0, 0, 0, 0, 0, 0, 6, 7, 2, 0, 1, 3, 5, 0, 0, 0, 0, 21, 0, 0, 1, 0},
                                    {3, 0, 0, 0, 14, 7, 0, 0},
                                    {0, 0, 1},
                                    {0, 1, 1, 1},
                                    {0, 0, 0, 0, 0, 0, 0, 0},
                                    {0, 0, 4, 0, 0, 0},
                                    {2, 8, 0, 0, 0, 2, 22, 0, 0, 0, 0},
                                    {9, 1, 1, 1, 17, 1, 1},
                                    {0, 0, 0, 0},
                                    {1},
                                    {1, 10},
                                    {11, 5},
                                    {0, 15, 12, 13, 18, 19, 20, 0},
                                    {2},
                                    {0, 21, 21, 21, 21, 21, 21, 21, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2},
                                    {25, 25, 1, 0, 25, 26, 26, 26, 26, 1, 0}};
   /**
    * Unit flag numbers that (10 << 16) | 24 and (26 << 16) | 6 can name. The decoder stores a
    * flag's position in this table and the encoder writes the table entry back. Positions 0 to 16
    * equal their flag number, while position 17 round-trips as 20, 18 as 22, 19 as 23 and 20 as
    * 24.
    */
   private static int[]  iUnitFlagSet = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 22, 23, 24};
   
   /**
    * Copy driven by argument kind. Integers, Strings, int arrays, String arrays and messages get
    * fresh objects, and units go through EditorUnit's copy constructor. For an animation the frame
    * and delay arrays are new, but they hold the same Image objects. The instruction order is
    * kept, so copied jump indices still name the same instructions.
    */
   public CauseAndEffect(CauseAndEffect source)
   {
      iInstructions = new int[source.iInstructions.length];
      System.arraycopy(source.iInstructions, 0, iInstructions, 0, iInstructions.length);
      lsse = source.lsse;
      // The loop walks the instructions in order and adds exactly one argument per instruction, so
      // the new vector stays parallel to the copied codes.
      for (int i=0; i<iInstructions.length; i++)
         switch (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff])
         {
            case 1 :
            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :
            case 14 :
            case 16 :
            case 19 :
            case 20 :
            case 21 :
            case 23 :
            // The Integer kinds, including jump targets (21) and two-word values (23), are
            // rewrapped as new Integer objects with the same value.
            case 24 : vArguments.add(new Integer(((Integer) source.vArguments.elementAt(i)).intValue())); break;
            // new String gives a distinct String object with the same characters.
            case 2 : vArguments.add(new String((String) source.vArguments.elementAt(i))); break;
            // This rebuilds the four-slot animation: the two terrain numbers become new Integers,
            // then come same-length copies of the frame array and the delay array.
            case 8 : Object[] buffer = (Object[]) source.vArguments.elementAt(i);
                                   Object[] images = new Object[4];
                                   images[0] = new Integer(((Integer) buffer[0]).intValue());
                                   images[1] = new Integer(((Integer) buffer[1]).intValue());
                                   Image[] array = new Image[((Image[]) buffer[2]).length];
                                   System.arraycopy((Image[]) buffer[2], 0, array, 0, array.length);
                                   int[] delays = new int[array.length];
                                   System.arraycopy((int[]) buffer[3], 0, delays, 0, delays.length);
                                   images[2] = array;
                                   images[3] = delays;
                                   vArguments.add(images);
                                   break;
            // Kind 9 is the {Integer, String} pair that (21 << 16) carries, and both parts are
            // rebuilt.
            case 9 : buffer = (Object[]) source.vArguments.elementAt(i);
                                   images = new Object[2];
                                   images[0] = new Integer(((Integer) buffer[0]).intValue());
                                   images[1] = new String((String) buffer[1]);
                                   vArguments.add(images);
                                   break;
            case 10 :
            case 11 :
            case 13 :
            case 15 :
            case 17 :
            case 18 :
            case 25 :
            // clone gives an independent int array of the same length. That is a complete copy
            // here because the elements are primitives.
            case 26 : vArguments.add(((int[]) source.vArguments.elementAt(i)).clone()); break;
            // Units are duplicated through EditorUnit's own copy constructor rather than shared
            // between the two scripts.
            case 12 : vArguments.add(new EditorUnit((EditorUnit) source.vArguments.elementAt(i))); break;
            // The String array clone copies only the references. Strings are immutable, so the
            // entries can be shared.
            case 22 : vArguments.add(((String[]) source.vArguments.elementAt(i)).clone()); break;
            // Kind 0 and any unlisted kind get null, matching what the decoder stores for
            // instructions without an argument.
            default: vArguments.add(null);
         };
         
   }
   
   /**
    * Builds the minimal script: one instruction 0 with argument 0. This is exactly the shape
    * IsEmpty tests for, so a new script encodes as just the two-word zero header.
    */
   public CauseAndEffect(LaserSquadScenarioEditor editor)
   {
      lsse = editor;
      iInstructions = new int[1];
      iInstructions[0] = 0;
      vArguments.add(new Integer(0));
   }
   
   /**
    * Decodes an exported word array into instructions. The array must start with an opcode, so any
    * length header has to be stripped first, as the unit case does for death scripts. Each pass of
    * the loop reads one opcode, maps it to its (group << 16) | index code and consumes that
    * opcode's argument words. It also records the instruction's start offset and, for jumps, the
    * target's code offset. A second pass turns those offsets into instruction indices.
    * closestnodes and closestnodepoints are only used to rebuild the target terrains of units the
    * script creates.
    */
   public CauseAndEffect(LaserSquadScenarioEditor editor, int[] codes, int[][] closestnodes, Point[][] closestnodepoints)
   {
      // newpos[k] is the code offset where instruction k starts. argpointers[k] is that
      // instruction's jump target as a code offset, or the marker value below for anything else.
      // Both grow by one per opcode and are trimmed again for unknown opcodes, so they stay
      // aligned with iInstructions.
      int[] newpos = new int[0];
      int[] argpointers = new int[0];
      lsse = editor;
      // A null array yields the same single instruction 0 with argument 0 as the editor
      // constructor. The unit case passes null when a death script has zero length.
      if (codes == null)
      {
         iInstructions = new int[1];
         iInstructions[0] = 0;
         vArguments.add(new Integer(0));
         return;
      };
      
      // pos always points at the next unread word. Each case advances it past exactly the words
      // its opcode owns, so a miscount in any one case misreads every later opcode.
      int pos = 0;
      while (pos < codes.length)
      {
         int newinstr = -1;
         newpos = ScenarioEditorUtility.arrayAdd(newpos, pos);
         // -1879048193 is only a marker meaning the instruction has no jump target. The resolving
         // loop skips entries that still hold it.
         argpointers = ScenarioEditorUtility.arrayAdd(argpointers, -1879048193);
         switch (codes[pos++])
         {
            case 0   : newinstr = 0;
                       // Signed 16-bit argument: when bit 15 is set the upper bits are filled with
                       // ones. Example: 65535 becomes -1, 32768 becomes -32768, and 32767 stays
                       // 32767.
                       int tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 1   : newinstr = 1;
                       vArguments.add(null);
                       break;
            case 2   : newinstr = 2;
                       // A string takes one character per word and ends at a newline word, which
                       // is consumed but not stored. Reading goes on until such a word is found,
                       // so the string has no length limit of its own.
                       StringBuffer str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       vArguments.add(str.toString());
                       break;
            case 3   : newinstr = 3;
                       vArguments.add(null);
                       break;
            // Codes 10 to 28 map onto groups 1 to 8. Index 0 of each group takes no argument, and
            // the higher indices take one signed 16-bit word.
            case 10  : newinstr = (1 << 16);
                       vArguments.add(null);
                       break;
            case 11  : newinstr = (1 << 16) | 1;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 12  : newinstr = (2 << 16);
                       vArguments.add(null);
                       break;
            case 13  : newinstr = (2 << 16) | 1;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 14  : newinstr = (2 << 16) | 2;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 15  : newinstr = (3 << 16);
                       vArguments.add(null);
                       break;
            case 16  : newinstr = (3 << 16) | 1;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 17  : newinstr = (4 << 16);
                       vArguments.add(null);
                       break;
            case 18  : newinstr = (4 << 16) | 1;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 19  : newinstr = (4 << 16) | 2;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 20  : newinstr = (5 << 16);
                       vArguments.add(null);
                       break;
            case 21  : newinstr = (5 << 16) | 1;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 22  : newinstr = (5 << 16) | 2;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 23  : newinstr = (6 << 16);
                       vArguments.add(null);
                       break;
            case 24  : newinstr = (6 << 16) | 1;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 25  : newinstr = (7 << 16);
                       vArguments.add(null);
                       break;
            case 26  : newinstr = (7 << 16) | 1;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 27  : newinstr = (8 << 16);
                       vArguments.add(null);
                       break;
            case 28  : newinstr = (8 << 16) | 1;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            // Code 40 is the group-14 opcode whose word is sign-extended. The other group-14
            // words, such as those of 91 or 96, are stored unsigned.
            case 40  : newinstr = (14 << 16);
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            // Codes 41 to 44 become group 9 indices 0 to 3, and the encoder rebuilds them as 41 +
            // index.
            case 41  : newinstr = (9 << 16);
                       vArguments.add(null);
                       break;
            case 42  : newinstr = (9 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 43  : newinstr = (9 << 16) | 2;
                       vArguments.add(null);
                       break;
            case 44  : newinstr = (9 << 16) | 3;
                       vArguments.add(null);
                       break;
            case 45  : newinstr = (14 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 46  : newinstr = (10 << 16);
                       vArguments.add(null);
                       break;
            case 47  : newinstr = (10 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 48  : newinstr = (10 << 16) | 2;
                       vArguments.add(null);
                       break;
            // This is a two-word value: the first word is the low half and the second the high
            // half. They are read in that order because Java evaluates the left operand, with its
            // pos++, first. Example: words 5 and 2 give 5 + (2 << 16) = 131077.
            case 49  : newinstr = (14 << 16) | 24;
                       vArguments.add(new Integer(codes[pos++] + (codes[pos++] << 16)));
                       break;
            case 50  : newinstr = (12 << 16);
                       vArguments.add(null);
                       break;
            case 51  : newinstr = (12 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 52  : newinstr = (12 << 16) | 2;
                       vArguments.add(null);
                       break;
            case 53  : newinstr = (12 << 16) | 3;
                       vArguments.add(null);
                       break;
            // In group 12, only codes 54 and 55 sign-extend their word. Codes 64 to 70 below keep
            // the word unsigned.
            case 54  : newinstr = (12 << 16) | 4;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 55  : newinstr = (12 << 16) | 5;
                       tempp = codes[pos++];
                       if ((tempp & 0x8000) == 0x8000) tempp = tempp | 0xffff0000;
                       vArguments.add(new Integer(tempp));
                       break;
            case 56  : newinstr = (12 << 16) | 6;
                       str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       vArguments.add(str.toString());
                       break;
            case 57  : newinstr = (10 << 16) | 3;
                       vArguments.add(null);
                       break;
            case 58  : newinstr = (10 << 16) | 4;
                       vArguments.add(null);
                       break;
            case 59  : newinstr = (10 << 16) | 5;
                       vArguments.add(null);
                       break;
            case 60  : newinstr = (11 << 16);
                       vArguments.add(null);
                       break;
            case 61  : newinstr = (11 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 62  : newinstr = (11 << 16) | 2;
                       vArguments.add(null);
                       break;
            case 63  : newinstr = (10 << 16) | 6;
                       vArguments.add(null);
                       break;
            case 64  : newinstr = (10 << 16) | 7;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            // Codes 65 to 70 become group 12 indices 7 to 12, which the encoder writes back as 58
            // + index.
            case 65  : newinstr = (12 << 16) | 7;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 66  : newinstr = (12 << 16) | 8;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 67  : newinstr = (12 << 16) | 9;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 68  : newinstr = (12 << 16) | 10;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 69  : newinstr = (12 << 16) | 11;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 70  : newinstr = (12 << 16) | 12;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 71  :
            case 72  :
            case 73  :
            case 74  :
            case 75  :
            case 76  :
            // Jump: code 71 + k becomes (13 << 16) + k, so 73 gives index 2. The two words after
            // the opcode are an offset counted from the word that follows them. Once both are
            // read, pos is that word's offset, so val + pos is the target's absolute code offset.
            // Example: opcode at offset 10, offset words at 11 and 12 holding 17 and 0, pos
            // becomes 13, so the target offset is 30.
            case 77  : newinstr = (13 << 16) + codes[pos-1] - 71;
                       vArguments.add(null);
                       // Backward jumps round-trip. The encoder writes -5 as 65531 and 65535, and
                       // 65531 + (65535 << 16) is 65531 - 65536 = -5, because the shift carries
                       // into the sign bit.
                       int val = codes[pos++] + (codes[pos++]<<16);
                       argpointers[argpointers.length-1] = val + pos;
                       break;
            case 80  : newinstr = (28 << 16);
                       vArguments.add(null);
                       break;
            case 81  :
            case 82  :
            case 83  :
            case 84  :
            case 85  :
            case 86  :
            // Codes 81 to 87 are the group-28 jumps, (28 << 16) + 1 to 7, and follow the same
            // offset rule. Code 80, index 0, takes no offset.
            case 87  : newinstr = (28 << 16) + codes[pos-1] - 80;
                       vArguments.add(null);
                       val = codes[pos++] + (codes[pos++]<<16);
                       argpointers[argpointers.length-1] = val + pos;
                       break;
            case 90  : newinstr = (14 << 16) | 2;
                       vArguments.add(null);
                       break;
            case 91  : newinstr = (14 << 16) | 3;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 92  : newinstr = (17 << 16);
                       vArguments.add(null);
                       break;
            case 93  : newinstr = (17 << 16) | 1;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 94  : newinstr = (16 << 16);
                       vArguments.add(null);
                       break;
            case 95  : newinstr = (16 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 96  : newinstr = (14 << 16) | 4;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 97  : newinstr = (15 << 16);
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 98  : newinstr = (14 << 16) | 5;
                       vArguments.add(null);
                       break;
            case 99  : newinstr = (14 << 16) | 6;
                       vArguments.add(null);
                       break;
            case 100 : newinstr = (14 << 16) | 7;
                       vArguments.add(null);
                       break;
            case 101 : newinstr = (15 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 102 : newinstr = (14 << 16) | 8;
                       vArguments.add(null);
                       break;
            case 103 : newinstr = (15 << 16) | 2;
                       vArguments.add(null);
                       break;
            case 104 : newinstr = (14 << 16) | 9;
                       vArguments.add(null);
                       break;
            case 105 : newinstr = (15 << 16) | 3;
                       vArguments.add(null);
                       break;
            case 106 : newinstr = (10 << 16) | 8;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 107 : newinstr = (10 << 16) | 9;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 108 : newinstr = (10 << 16) | 10;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 109 : newinstr = (10 << 16) | 11;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 110 : newinstr = (14 << 16) | 10;
                       vArguments.add(null);
                       break;
            case 111 : newinstr = (10 << 16) | 12;
                       vArguments.add(null);
                       break;
            case 112 : newinstr = (14 << 16) | 11;
                       vArguments.add(null);
                       break;
            case 113 : newinstr = (14 << 16) | 12;
                       vArguments.add(null);
                       break;
            case 114 : newinstr = (17 << 16) | 2;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 115 : newinstr = (17 << 16) | 3;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 116 : newinstr = (16 << 16) | 2;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 117 : newinstr = (14 << 16) | 18;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 118 : newinstr = (14 << 16) | 19;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 119 : newinstr = (14 << 16) | 20;
                       vArguments.add(null);
                       break;
            case 120 : newinstr = (14 << 16) | 22;
                       vArguments.add(null);
                       break;
            case 121 : newinstr = (14 << 16) | 26;
                       vArguments.add(null);
                       break;
            case 122 : newinstr = (14 << 16) | 28;
                       vArguments.add(null);
                       break;
            case 123 : newinstr = (15 << 16) | 7;
                       vArguments.add(null);
                       break;
            case 140 : newinstr = (18 << 16);
                       vArguments.add(null);
                       break;
            case 141 : newinstr = (18 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 142 : newinstr = (18 << 16) | 2;
                       vArguments.add(null);
                       break;
            case 143 : newinstr = (18 << 16) | 3;
                       vArguments.add(null);
                       break;
            case 144 : newinstr = (18 << 16) | 4;
                       vArguments.add(null);
                       break;
            case 145 : newinstr = (18 << 16) | 5;
                       vArguments.add(null);
                       break;
            case 146 : newinstr = (18 << 16) | 6;
                       vArguments.add(null);
                       break;
            case 147 : newinstr = (18 << 16) | 7;
                       vArguments.add(null);
                       break;
            case 148 : newinstr = (10 << 16) | 25;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 149 : newinstr = (10 << 16) | 26;
                       vArguments.add(null);
                       break;
            case 160 : newinstr = (10 << 16) | 13;
                       vArguments.add(null);
                       break;
            case 161 : newinstr = (10 << 16) | 14;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 162 : newinstr = (10 << 16) | 15;
                       vArguments.add(null);
                       break;
            case 163 : newinstr = (10 << 16) | 16;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 164 : newinstr = (10 << 16) | 17;
                       vArguments.add(null);
                       break;
            case 165 : newinstr = (14 << 16) | 13;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 166 : newinstr = (15 << 16) | 4;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 167 : newinstr = (10 << 16) | 24;
                       // The word is a flag number, but what gets stored is its position in
                       // iUnitFlagSet. GetCauseAndEffectArray maps that position back through the
                       // same table.
                       vArguments.add(new Integer(ScenarioEditorUtility.arrayPos(iUnitFlagSet, codes[pos++])));
                       break;
            case 168 : newinstr = (26 << 16) | 6;
                       vArguments.add(new Integer(ScenarioEditorUtility.arrayPos(iUnitFlagSet, codes[pos++])));
                       break;
            case 169 : newinstr = (26 << 16) | 7;
                       vArguments.add(null);
                       break;
            case 200 : newinstr = (19 << 16);
                       vArguments.add(null);
                       break;
            case 201 : newinstr = (19 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 202 : newinstr = (10 << 16) | 18;
                       vArguments.add(null);
                       break;
            case 203 : newinstr = (14 << 16) | 14;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 204 : newinstr = (15 << 16) | 5;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 205 : newinstr = (19 << 16) | 2;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 206 : newinstr = (19 << 16) | 3;
                       vArguments.add(null);
                       break;
            case 207 : newinstr = (14 << 16) | 23;
                       vArguments.add(null);
                       break;
            case 208 : newinstr = (15 << 16) | 6;
                       vArguments.add(null);
                       break;
            case 209 : newinstr = (19 << 16) | 4;
                       vArguments.add(null);
                       break;
            case 210 : newinstr = (19 << 16) | 5;
                       vArguments.add(null);
                       break;
            case 220 :
            case 221 :
            case 222 :
            case 223 :
            // Codes 220 to 224 become (10 << 16) | 19 to 23. Example: 222 gives index 21.
            case 224 : newinstr = ((10 << 16) | 19) + codes[pos-1] - 220;
                       vArguments.add(null);
                       break;
            case 300 : newinstr = (14 << 16) | 15;
                       str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       vArguments.add(str.toString());
                       break;
            case 301 : newinstr = (14 << 16) | 16;
                       vArguments.add(null);
                       break;
            case 302 : newinstr = (14 << 16) | 17;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 303 : newinstr = (21 << 16);
                       // Code 303 carries one plain word and then a newline-ended string, and
                       // keeps them together as an {Integer, String} pair.
                       Object[] message = new Object[2];
                       message[0] = new Integer(codes[pos++]);
                       str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       message[1] = str.toString();
                       vArguments.add(message);
                       break;
            case 304 : newinstr = (14 << 16) | 21;
                       vArguments.add(null);
                       break;
            case 305 : newinstr = (27 << 16);
                       str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       vArguments.add(str.toString());
                       break;
            case 400 : newinstr = (20 << 16) | 6;
                       // Menu entry count, then that many '\n'-terminated entries.
                       String[] menuentries = new String[codes[pos++]];
                       for (int i=0; i<menuentries.length; i++)
                       {
                         str = new StringBuffer(20);
                         while (codes[pos++] != '\n')
                            str.append((char) codes[pos-1]);
                         menuentries[i] = str.toString();
                       };
                       vArguments.add(menuentries);
                       break;
            case 401 : newinstr = (14 << 16) | 25;
                       vArguments.add(null);
                       break;
            case 402 : newinstr = (12 << 16) | 13;
                       vArguments.add(new Integer(codes[pos++] + (codes[pos++] << 16)));
                       break;
            case 403 : newinstr = (12 << 16) | 14;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            // Code 440 starts with a mask word saying which of two fields follow. A set bit means
            // the field is absent and stored as -1. Bit 0 covers a one-word field and bit 1 a
            // two-word field. Example: mask 1 reads only the two-word field, giving {-1, value}.
            case 440 : newinstr = (29 << 16);
                       int[] posn = new int[2];
                       int mask = codes[pos++];
                       posn[0] = ((mask & (1 << 0)) == 0) ? codes[pos++] : -1;
                       posn[1] = ((mask & (1 << 1)) == 0) ? codes[pos++] + (codes[pos++] << 16) : -1;
                       vArguments.add(posn);
                       break;
            // For code 441, the first word is 1 when a one-word lead field follows and 0 when it
            // does not, the opposite sense to 440's mask. The next two words are a word count
            // covering that lead word plus two words per entry. Subtracting the lead word and
            // halving gives the entry count, and one more slot holds the lead. Example: a lead and
            // three entries give count 7, so posn has (7 - 1) / 2 + 1 = 4 slots.
            case 441 : newinstr = (29 << 16) | 1;
                       mask = codes[pos++];
                       posn = new int[(codes[pos++] + (codes[pos++] << 16) - mask)/2 + 1];
                       int count = 1;
                       posn[0] = (mask == 0) ? -1 : codes[pos++];
                       while (count < posn.length)
                       {
                          posn[count++] = codes[pos++] + (codes[pos++] << 16);
                       };
                       vArguments.add(posn);
                       break;
            case 442 : newinstr = (29 << 16) | 2;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 443 : newinstr = (29 << 16) | 3;
                       vArguments.add(null);
                       break;
            // Code 444 has five optional fields under mask bits 0 to 4, each absent and -1 when
            // its bit is set. Fields 0 and 2 take one word, and fields 1, 3 and 4 take two words,
            // low half first.
            case 444 : newinstr = (29 << 16) | 4;
                       posn = new int[5];
                       mask = codes[pos++];
                       posn[0] = ((mask & (1 << 0)) == 0) ? codes[pos++] : -1;
                       posn[1] = ((mask & (1 << 1)) == 0) ? codes[pos++] + (codes[pos++] << 16) : -1;
                       posn[2] = ((mask & (1 << 2)) == 0) ? codes[pos++] : -1;
                       posn[3] = ((mask & (1 << 3)) == 0) ? codes[pos++] + (codes[pos++] << 16) : -1;
                       posn[4] = ((mask & (1 << 4)) == 0) ? codes[pos++] + (codes[pos++] << 16) : -1;
                       vArguments.add(posn);
                       break;
            // Code 445 keeps the mask itself in posn[0], because its two-bit fields have three
            // forms that a -1 marker alone cannot tell apart. Bit 0 set drops the one-word field.
            // For bits 1 and 2, neither set reads a two-word value, bit 1 alone gives -1 with no
            // words, and anything else reads one word. Bits 3 and 4 do the same for posn[3].
            // Example: mask 4 reads one word, one word, then two words.
            case 445 : newinstr = (29 << 16) | 5;
                       posn = new int[4];
                       mask = codes[pos++];
                       posn[0] = mask;
                       posn[1] = ((mask & (1 << 0)) == 0) ? codes[pos++] : -1;
                       posn[2] = ((mask & ((1<<1) | (1<<2))) == 0) ? codes[pos++] + (codes[pos++] << 16) : ((mask & ((1<<1) | (1<<2))) == (1 << 1)) ? -1 : codes[pos++];
                       posn[3] = ((mask & ((1<<3) | (1<<4))) == 0) ? codes[pos++] + (codes[pos++] << 16) : ((mask & ((1<<3) | (1<<4))) == (1 << 3)) ? -1 : codes[pos++];
                       vArguments.add(posn);
                       break;
            // Codes 446 to 448 use 445's first two fields and layout, without the fourth field.
            case 446 : newinstr = (29 << 16) | 6;
                       posn = new int[3];
                       mask = codes[pos++];
                       posn[0] = mask;
                       posn[1] = ((mask & (1 << 0)) == 0) ? codes[pos++] : -1;
                       posn[2] = ((mask & ((1<<1) | (1<<2))) == 0) ? codes[pos++] + (codes[pos++] << 16) : ((mask & ((1<<1) | (1<<2))) == (1 << 1)) ? -1 : codes[pos++];
                       vArguments.add(posn);
                       break;
            case 447 : newinstr = (29 << 16) | 7;
                       posn = new int[3];
                       mask = codes[pos++];
                       posn[0] = mask;
                       posn[1] = ((mask & (1 << 0)) == 0) ? codes[pos++] : -1;
                       posn[2] = ((mask & ((1<<1) | (1<<2))) == 0) ? codes[pos++] + (codes[pos++] << 16) : ((mask & ((1<<1) | (1<<2))) == (1 << 1)) ? -1 : codes[pos++];
                       vArguments.add(posn);
                       break;
            case 448 : newinstr = (29 << 16) | 8;
                       posn = new int[3];
                       mask = codes[pos++];
                       posn[0] = mask;
                       posn[1] = ((mask & (1 << 0)) == 0) ? codes[pos++] : -1;
                       posn[2] = ((mask & ((1<<1) | (1<<2))) == 0) ? codes[pos++] + (codes[pos++] << 16) : ((mask & ((1<<1) | (1<<2))) == (1 << 1)) ? -1 : codes[pos++];
                       vArguments.add(posn);
                       break;
            case 449 : newinstr = (29 << 16) | 9;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 450 : newinstr = (29 << 16) | 10;
                       vArguments.add(null);
                       break;
            case 470 :
            case 471 :
            case 472 :
            case 473 :
            case 474 :
            case 475 :
            case 476 : newinstr = ((28 << 16) | 14) + codes[pos-1] - 470;
                       str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       vArguments.add(str.toString());
                       break;
            case 477 :
            case 478 :
            case 479 :
            case 480 :
            case 481 :
            case 482 : newinstr = ((28 << 16) | 8) + codes[pos-1] - 477;
                       vArguments.add(null);
                       break;
            case 500 : newinstr = (20 << 16);
                       str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       vArguments.add(str.toString());
                       break;
            case 501 : newinstr = (23 << 16);
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 502 : newinstr = (22 << 16);
                       vArguments.add(null);
                       break;
            case 503 : newinstr = (22 << 16) | 1;
                       vArguments.add(null);
                       break;
            case 504 : newinstr = (22 << 16) | 2;
                       vArguments.add(null);
                       break;
            case 505 : newinstr = (22 << 16) | 3;
                       vArguments.add(null);
                       break;
            case 506 : newinstr = (20 << 16) | 1;
                       // Code 506 is the raw animation: from terrain, to terrain, frame count n,
                       // then n (image index, delay) pairs, so it spans 3 + 2n words. n is read at
                       // pos + 2 before any word is consumed. Example: n = 3 copies 9 words.
                       int vallen = codes[pos+2]*2;
                       vallen += 3;
                       posn = new int[vallen];
                       System.arraycopy(codes, pos, posn, 0, vallen);
                       pos += vallen;
                       vArguments.add(posn);
                       break;
            case 507 : newinstr = (25 << 16);
                       posn = new int[2];
                       // The two words of code 507 are copied as they are, unsigned.
                       System.arraycopy(codes, pos, posn, 0, 2);
                       pos += 2;
                       vArguments.add(posn);
                       break;
            case 508 : newinstr = (26 << 16);
                       vArguments.add(null);
                       break;
            case 509 : newinstr = (20 << 16) | 2;
                       vArguments.add(null);
                       break;
            case 510 : newinstr = (20 << 16) | 3;
                       vArguments.add(null);
                       break;
            // Code 511 maps to group-0 instruction 4, which takes no argument.
            case 511 : newinstr = 4;
                       vArguments.add(null);
                       break;
            case 512 : newinstr = (20 << 16) | 4;
                       vArguments.add(null);
                       break;
            case 513 : newinstr = (26 << 16) | 1;
                       posn = new int[2];
                       System.arraycopy(codes, pos, posn, 0, 2);
                       pos += 2;
                       vArguments.add(posn);
                       break;
            case 514 : newinstr = (26 << 16) | 2;
                       // Code 514 decodes a whole unit. A new unit built on the editor is filled
                       // field by field in exactly the order GetCauseAndEffectArray writes them,
                       // so both sides must change together.
                       EditorUnit unit = new EditorUnit(lsse);
                       str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       unit.name = str.toString();
                       unit.UnitType = codes[pos++];
                       unit.Headding = codes[pos++];
                       // The morale count word fixes the length of both MorraleValue and
                       // VictoryPoint. The encoder writes the editor's team count there.
                       unit.MorraleValue = new int[codes[pos++]];
                       for (int i=0; i<unit.MorraleValue.length; i++)
                       {
                          unit.MorraleValue[i] = codes[pos++];
                          // Morale values are 12-bit signed: 4095 reads as -1, 2048 as -2048. The
                          // writer adds 4096 back to negatives.
                          if (unit.MorraleValue[i] >= 2048)
                             unit.MorraleValue[i] -= 4096;
                       };
                       unit.VictoryPoint = new int [unit.MorraleValue.length];
                       for (int i=0; i<unit.VictoryPoint.length; i++)
                       {
                          unit.VictoryPoint[i] = codes[pos++];
                       };
                       // Skips the corpse item word. The encoder fills it from the generic unit of
                       // the unit's type, so it is not kept on the unit.
                       pos++;
                       unit.TerrainMovementBand = codes[pos++];
                       unit.TeamNumber = codes[pos++];
                       unit.Strength = codes[pos++];
                       unit.Agility = codes[pos++];
                       unit.WeaponSkill = codes[pos++];
                       unit.CloseCombatDamage = codes[pos++];
                       unit.Toughness = codes[pos++];
                       unit.Size = codes[pos++];
                       unit.MaxSizeCanCarry = codes[pos++];
                       unit.Fatigue = codes[pos++];
                       unit.CurrentActionPoints = codes[pos++];
                       unit.MaxActionPoints = codes[pos++];
                       unit.CurrentConstitution = codes[pos++];
                       unit.MaxConstitution = codes[pos++];
                       unit.CurrentStamina = codes[pos++];
                       unit.MaxStamina = codes[pos++];
                       unit.CurrentMorrale = codes[pos++];
                       unit.MaxMorrale = codes[pos++];
                       unit.ArmourFront = codes[pos++];
                       unit.ArmourRight = codes[pos++];
                       unit.ArmourRear = codes[pos++];
                       unit.ArmourLeft = codes[pos++];
                       unit.ArmourWeight = codes[pos++];
                       unit.StartRound = codes[pos++];
                       unit.DifficultyLevelsAllowedOn = codes[pos++];
                       unit.StartY = codes[pos++];
                       unit.StartX = codes[pos++];
                       unit.StartDY = codes[pos++];
                       unit.StartDX = codes[pos++];
                       unit.Flags = codes[pos++];
                       // Flags are stored as two words and joined as low + (high << 11). The
                       // writer splits them with & 0x7ff and >> 11.
                       unit.Flags += codes[pos++] << 11;
                       unit.UserDefinedFlags = codes[pos++];
                       // UserDefinedFlags uses the same 11-bit split into two words as Flags.
                       unit.UserDefinedFlags += codes[pos++]<<11;
                       unit.InitialPatrolNode = codes[pos++];
                       // A zero patrol count leaves PatrolNodes unassigned here, and the encoder
                       // writes 0 for a null array.
                       int patrolcount = codes[pos++];
                       if (patrolcount > 0)
                       {
                          unit.PatrolNodes = new int[patrolcount];
                          for (int i=0; i<unit.PatrolNodes.length; i++)
                             unit.PatrolNodes[i] = codes[pos++];
                       };
                       int regioncount = codes[pos++];
                       // No regions give null, as everywhere else.
                       if (regioncount > 0) unit.RegionThreatValue = new int[regioncount];
                       for (int i=0; i<regioncount; i++)
                          unit.RegionThreatValue[i] = codes[pos++];
                       unit.MinAimedRange = codes[pos++];
                       unit.MinSnapRange = codes[pos++];
                       // Each target terrain word is an index into this team's row of
                       // closestnodes. The node number and a copy of its Point are looked up from
                       // it, so TeamNumber must already be read, as it is above. The encoder
                       // searches the same tables to turn them back into an index.
                       int terraincount = codes[pos++];
                       if (terraincount > 0)
                       {
                          unit.TargetTerrainsClosestNodes = new int[terraincount];
                          unit.TargetTerrainsPositions = new Point[terraincount];
                          for (int i=0; i<unit.TargetTerrainsClosestNodes.length; i++)
                          {
                             // codes[pos] is read twice, once for the node and once for the point,
                             // and pos only advances on the second read.
                             unit.TargetTerrainsClosestNodes[i] = closestnodes[unit.TeamNumber][codes[pos]];
                             unit.TargetTerrainsPositions[i] = new Point(closestnodepoints[unit.TeamNumber][codes[pos++]]);
                          }
                       };
                       // The death script length comes in two words, low then high, followed by
                       // that many body words. Only the body is copied, because the decoding
                       // constructor starts reading opcodes at element 0. A length of 0 leaves
                       // death null, which becomes the empty script.
                       int deathlength = codes[pos++]+(codes[pos++]<<16);
                       int[] death = null;
                       if (deathlength > 0)
                       {
                          death = new int[deathlength];
                          System.arraycopy(codes, pos, death, 0, deathlength);
                          pos += deathlength;
                       };
                       unit.DeathEffects = new CauseAndEffect(lsse, death, closestnodes, closestnodepoints);
                       // ItemHeld starts as null and ends as the last item whose held flag word is
                       // 1. If no item has the flag, nothing is held in hand.
                       unit.ItemHeld = null;
                       int itemlength = codes[pos++];
                       if (itemlength > 0)
                       {
                          unit.ItemsHeld = new EditorItem[itemlength];
                          for (int i=0; i<unit.ItemsHeld.length; i++)
                          {
                             // Each item takes three words: the generic number, the ammo or prime
                             // value, and the held flag. The item is tied back to its owner and
                             // given position (-1, -1) and TerrainUnder 65535.
                             unit.ItemsHeld[i] = new EditorItem();
                             unit.ItemsHeld[i].GenericItemNumber = codes[pos++];
                             unit.ItemsHeld[i].Owner = unit;
                             unit.ItemsHeld[i].Position = new Point(-1, -1);
                             unit.ItemsHeld[i].TerrainUnder = 65535;
                             unit.ItemsHeld[i].AmmoLeftOrPrime = codes[pos++];
                             if (codes[pos++] == 1) unit.ItemHeld = unit.ItemsHeld[i];
                          }
                       };
                       vArguments.add(unit);
                       break;
            case 515 : newinstr = (26 << 16) | 3;
                       posn = new int[4];
                       System.arraycopy(codes, pos, posn, 0, 4);
                       pos += 4;
                       // For code 515, 4095 in the second word reads as -1, and the last two words
                       // are signed 16-bit values, reversing what the encoder writes. Example:
                       // 65534 in the third word becomes -2.
                       if (posn[1] == 4095) posn[1] = -1;
                       if ((posn[2] & 0x8000) == 0x8000) posn[2] = posn[2] | 0xffff0000;
                       if ((posn[3] & 0x8000) == 0x8000) posn[3] = posn[3] | 0xffff0000;
                       vArguments.add(posn);
                       break;
            case 516 : newinstr = (20 << 16) | 5;
                       str = new StringBuffer(20);
                       while (codes[pos++] != '\n')
                          str.append((char) codes[pos-1]);
                       vArguments.add(str.toString());
                       break;
            case 517 : newinstr = (24 << 16);
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 518 : newinstr = (24 << 16) | 1;
                       // Code 518 copies three words unchanged into a three-element array.
                       posn = new int[3];
                       System.arraycopy(codes, pos, posn, 0, 3);
                       pos += 3;
                       vArguments.add(posn);
                       break;
            case 519 : newinstr = (21 << 16) | 1;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 520 : newinstr = (21 << 16) | 2;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 521 : newinstr = (21 << 16) | 3;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 522 : newinstr = (21 << 16) | 4;
                       posn = new int[2];
                       System.arraycopy(codes, pos, posn, 0, 2);
                       pos += 2;
                       vArguments.add(posn);
                       break;
            case 523 : newinstr = (26 << 16) | 4;
                       posn = new int[2];
                       System.arraycopy(codes, pos, posn, 0, 2);
                       pos += 2;
                       vArguments.add(posn);
                       break;
            case 524 : newinstr = (26 << 16) | 5;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 525 : newinstr = (20 << 16) | 7;
                       vArguments.add(null);
                       break;
            case 526 : newinstr = (20 << 16) | 8;
                       vArguments.add(null);
                       break;
            case 527 : newinstr = (20 << 16) | 9;
                       vArguments.add(null);
                       break;
            case 528 : newinstr = (20 << 16) | 10;
                       vArguments.add(null);
                       break;
            case 529 : newinstr = (25 << 16) | 1;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 530 : newinstr = (21 << 16) | 5;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 531 : newinstr = (21 << 16) | 6;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            case 532 : newinstr = (14 << 16) | 27;
                       vArguments.add(new Integer(codes[pos++]));
                       break;
            // An unknown code is skipped, with its offset entries, so no instruction -1 is added.
            default  : System.out.println("Error reading cause and effect");
                       newpos = ScenarioEditorUtility.arrayDeleteElementAt(newpos, newpos.length-1);
                       argpointers = ScenarioEditorUtility.arrayDeleteElementAt(argpointers, argpointers.length-1);
                       continue;
         };
         // The instruction and its argument are appended together. Every known case added exactly
         // one argument, null when the opcode has none, so the two stay parallel.
         iInstructions = ScenarioEditorUtility.arrayAdd(iInstructions, newinstr);
      };
      // Turn jump targets (code offsets) into instruction indices
      for (int i=0; i<iInstructions.length; i++)
      {
         // For each jump, the start offsets are scanned for the target offset. A target that
         // matches no instruction start leaves ptr equal to the instruction count.
         if (argpointers[i] != -1879048193)
         {
            int ptr = 0;
            while (ptr < iInstructions.length)
               if (newpos[ptr] == argpointers[i]) break;
               else ptr++;
            // The jump's argument slot, null until now, becomes the target's instruction index.
            // The offset tables are not kept after construction.
            vArguments.setElementAt(new Integer(ptr), i);
         }
      }
   }
   
   /**
    * Turns each raw (20 << 16) | 1 int[] into {from, to, Image[], delays}. Frame 0 is the
    * from-terrain's MapPic with delay 100, and the last frame is the to-terrain's MapPic with
    * delay 200. Copying, write, GetCauseAndEffectArray and CheckRemoveTerrain all cast kind 8
    * arguments to Object[], so this must run first. It also visits the death effects of the units
    * that this list creates.
    */
   protected void DelayedGetImages(ScenarioIO io, Image pictures, int baseimage, EditorTerrain[] terrains)
   {
      for (int i=0; i<iInstructions.length; i++)
         if (iInstructions[i] == ((20 << 16) | 1))
         {
            int[] storage = (int[]) vArguments.elementAt(i);
            // storage[2] counts only the middle frames, and two more slots hold the terrain end
            // frames. Example: storage {1, 4, 2, a, 30, b, 40} gives four frames with delays 100,
            // 30, 40 and 200, the middle images extracted from a and b shifted by baseimage.
            Image[] images = new Image[storage[2]+2];
            int[] delays = new int[images.length];
            images[0] = terrains[storage[0]].MapPic;
            delays[0] = 100;
            for (int j=0; j<images.length-2; j++)
            {
               // Frame j's image index and delay sit at 3 + 2j and 4 + 2j, after from, to and
               // count.
               images[j+1] = io.ExtractImage(storage[3+j+j]+baseimage, lsse);
               delays[j+1] = storage[4+j+j];
            };
            images[images.length-1] = terrains[storage[1]].MapPic;
            delays[delays.length-1] = 200;
            Object[] animation = new Object[4];
            animation[0] = new Integer(storage[0]);
            animation[1] = new Integer(storage[1]);
            animation[2] = images;
            animation[3] = delays;
            vArguments.setElementAt(animation, i);
         }
         else if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
            ((EditorUnit) vArguments.elementAt(i)).DeathEffects.DelayedGetImages(io, pictures, baseimage, terrains);
   }
   
   /**
    * Only the first instruction is tested: instruction 0 with argument 0 makes the script count as
    * empty. That is exactly what the editor constructor and a null code array build. The cast
    * relies on instruction 0 carrying an Integer, as kind 1 does.
    */
   protected boolean IsEmpty()
   {
      return ( (iInstructions[0] == 0) && 
               ((Integer) vArguments.elementAt(0)).intValue() == 0 );
   }
   
   // A script unit carries threat values only when the exported file carries regions, as the
   // placed units do.
   private int ExportedRegions(EditorUnit unit)
   {
      return (unit.RegionThreatValue == null || lsse.ExportedRegions() == 0) ? 0 : unit.RegionThreatValue.length;
   }

   /**
    * Encodes the script into the exported word array: two header words holding the body length,
    * then the body. A first pass sizes each instruction by its kind and records its body offset in
    * argpointers, so jumps can be written as relative offsets. Units' death scripts are encoded in
    * that pass and queued. The second pass writes each instruction by its exact code. Animation
    * frames are appended to images and written as their positions in it, and the same vector is
    * passed to nested death scripts.
    */
   protected int [] GetCauseAndEffectArray(Vector images, int[][] closestnodes, Point[][] closestnodepoints)
   {
      // An empty script encodes as {0, 0}, a zero-length header with no body. The unit decoder
      // turns that back into null and then into the empty script.
      if (IsEmpty()) return new int[2];
      // argpointers[i] is the body offset of instruction i, counted from 0 at the first body word,
      // not from the start of the returned array.
      int[] argpointers = new int[iInstructions.length];
      int bodylength = 0;
      // Death scripts encoded in pass one are queued here in unit order and taken from the front
      // in pass two, so both passes must visit units in the same order.
      Vector dependent = new Vector();
      
      // Find total body length
      for (int i=0; i<iInstructions.length; i++)
      {
         argpointers[i] = bodylength;
         // The size given to each kind must match, word for word, what the second pass emits. A
         // larger size leaves trailing zeros, and a smaller one overruns the array.
         switch (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff])
         {
            case 0 :
                    // Kind 0 is the opcode alone.
                    bodylength++; break;
            case 1 :
            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :
            case 14 :
            case 16 :
            case 19 :
            case 20 :
            case 24 :
                    // Opcode plus one argument word.
                    bodylength += 2; break;
            case 2 :
                    // Opcode, one word per character, then the newline. Example: a 5-character
                    // string takes 7 words.
                    bodylength += (((String) vArguments.elementAt(i)).length()+2); break;
            case 8 :
                    // Opcode, from, to and count make 4 words, plus an (index, delay) pair per
                    // frame between the two terrain end frames. Example: 5 frames give 10 words.
                    bodylength += (2+2+(((Image[]) ((Object[]) vArguments.elementAt(i))[2]).length-2)*2);
                    break;
            case 9 :
                    // Opcode, the Integer word, the characters and the newline, so 3 + length.
                    bodylength += (3+((String) ((Object[]) vArguments.elementAt(i))[1]).length());
                    break;
            case 10 :
                    // Kind 10 is (24 << 16) | 1: the opcode and three words.
                    bodylength += 4; break;
            case 11 :
            case 15 :
            case 17 :
            case 18 :
            case 21 :
            case 23 :
                    // Opcode and two words. This covers two-word values, jumps, and the
                    // two-element arrays of kinds 11, 15, 17 and 18.
                    bodylength += 3; break;
            case 12 :
                    EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
                    // Name length + 8 and the 38 together give 46 fixed words. They are the
                    // opcode, newline, type, heading and team count, the corpse item word, the 29
                    // stat words from movement band to StartDX, four flag words, the initial
                    // patrol node and two range words. The patrol, region, terrain and item count
                    // words complete the 46.
                    bodylength += (unit.name.length()+8);
                    bodylength += lsse.Teams.length*2;
                    bodylength += 38;
                    bodylength += (unit.PatrolNodes == null) ? 0: unit.PatrolNodes.length;
                    // Regions are counted with the same helper the writer uses, so size and output
                    // agree even when the editor exports no regions.
                    bodylength += ExportedRegions(unit);
                    bodylength += (unit.TargetTerrainsClosestNodes == null) ? 0: unit.TargetTerrainsClosestNodes.length;
                    // The death script is encoded now, header included, so its full length is
                    // known before this unit is written.
                    int[] codes = unit.DeathEffects.GetCauseAndEffectArray(images, closestnodes, closestnodepoints);
                    bodylength += codes.length;
                    dependent.add(codes);
                    // Three words per held item: generic number, ammo or prime value, and held
                    // flag.
                    bodylength += (unit.ItemsHeld == null) ? 0: 3*unit.ItemsHeld.length;
                    break;
            case 13 :
                    bodylength += 5; break;
            case 22 :
                    String[] arraystr = (String[]) vArguments.elementAt(i);
                    // Opcode and entry count, then each entry's characters plus its newline.
                    // Example: entries "Yes" and "No" take 2 + 4 + 3 = 9 words.
                    bodylength += 2;
                    for (int j=0; j<arraystr.length; j++)
                       bodylength += (1 + arraystr[j].length());
                    break;
            case 25 :
                    int[] array = (int[]) vArguments.elementAt(i);
                    if (iInstructions[i] == (29 << 16))
                       bodylength += (2 + ((array[0] == -1) ? 0 : 1) + ((array[1] == -1) ? 0 : 2));
                    if (iInstructions[i] == ((29 << 16) | 1))
                       bodylength += (4 + ((array[0] == -1) ? 0 : 1) + ((array.length-1)*2));
                    if (iInstructions[i] == ((29 << 16) | 4))
                    {
                       // Code 444 takes the opcode and mask, then 1, 2, 1, 2 and 2 words for each
                       // present field.
                       int f = 2;
                       f += (array[0] == -1 ? 0 : 1);
                       f += (array[1] == -1 ? 0 : 2);
                       f += (array[2] == -1 ? 0 : 1);
                       f += (array[3] == -1 ? 0 : 2);
                       f += (array[4] == -1 ? 0 : 2);
                       bodylength += f;
                    }
                    break;
            case 26 :
                    int mask = ((int[]) vArguments.elementAt(i))[0];
                    // Codes 445 to 448 are sized from the stored mask, following the decoder's
                    // rules. The first field takes 1 word unless bit 0 is set. Bits 1 and 2 give
                    // two words when clear, none for bit 1 alone, and one otherwise. Only 445 adds
                    // its fourth field, sized the same way from bits 3 and 4.
                    bodylength += 2 + (((mask & (1 << 0)) == 0) ? 1 : 0) + 
                      (((mask & ((1<<1) | (1<<2))) == 0) ? 2 : ((mask & ((1<<1) | (1<<2))) == (1 << 1)) ? 0 : 1);
                    if (iInstructions[i] == ((29 << 16) | 5))
                       bodylength += (((mask & ((1<<3) | (1<<4))) == 0) ? 2 : ((mask & ((1<<3) | (1<<4))) == (1 << 3)) ? 0 : 1);
                    break;
         }
      };
      int[] instructions = new int[2 + bodylength];
      // The header splits the body length into low and high 16 bits, and the unit decoder joins
      // them again. Example: 70000 words gives 4464 and 1.
      instructions[0] = bodylength & 0xffff;
      instructions[1] = bodylength >> 16;
      // The body starts after the two header words, so during writing pos equals body offset + 2.
      // The jump cases rely on that difference.
      int pos = 2;
      
      for (int i=0; i<iInstructions.length; i++)
      {
         // This switch works on the exact code, not the kind, to recover the export opcode. The
         // index parts map back by the same offsets the decoder subtracted.
         switch (iInstructions[i])
         {
            case 0 : instructions[pos++] = 0;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case 1 : instructions[pos++] = 1;
                     break;
            case 2 : instructions[pos++] = 2;
                     for (int j=0; j<((String) vArguments.elementAt(i)).length(); j++)
                        instructions[pos++] = ((String) vArguments.elementAt(i)).charAt(j);
                     instructions[pos++] = '\n';
                     break;
            case 3 : instructions[pos++] = 3;
                     break;
            case 4 : instructions[pos++] = 511;
                     break;
            case (1 << 16) : instructions[pos++] = 10;
                     break;
            case (1 << 16) | 1 : instructions[pos++] = 11;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (2 << 16) : instructions[pos++] = 12;
                     break;
            case (2 << 16) | 1 : instructions[pos++] = 13;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (2 << 16) | 2 : instructions[pos++] = 14;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (3 << 16) : instructions[pos++] = 15;
                     break;
            case (3 << 16) | 1 : instructions[pos++] = 16;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (4 << 16) : instructions[pos++] = 17;
                     break;
            case (4 << 16) | 1 : instructions[pos++] = 18;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (4 << 16) | 2 : instructions[pos++] = 19;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (5 << 16) : instructions[pos++] = 20;
                     break;
            case (5 << 16) | 1 : instructions[pos++] = 21;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (5 << 16) | 2 : instructions[pos++] = 22;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (6 << 16) : instructions[pos++] = 23;
                     break;
            case (6 << 16) | 1 : instructions[pos++] = 24;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (7 << 16) : instructions[pos++] = 25;
                     break;
            case (7 << 16) | 1 : instructions[pos++] = 26;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (8 << 16) : instructions[pos++] = 27;
                     break;
            case (8 << 16) | 1 : instructions[pos++] = 28;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (9 << 16) :
            case (9 << 16) | 1 :
            case (9 << 16) | 2 :
            // Group 9 index k becomes 41 + k. & 0xf is enough because these indices stay below 16.
            case (9 << 16) | 3 : instructions[pos++] = 41 + (iInstructions[i]&0xf);
                     break;
            case (10 << 16) :
            case (10 << 16) | 1 :
            case (10 << 16) | 2 : instructions[pos++] = 46 + (iInstructions[i]&0xf);
                     break;
            case (10 << 16) | 3 : instructions[pos++] = 57;
                     break;
            case (10 << 16) | 4 : instructions[pos++] = 58;
                     break;
            case (10 << 16) | 5 : instructions[pos++] = 59;
                     break;
            case (10 << 16) | 6 : instructions[pos++] = 63;
                     break;
            case (10 << 16) | 7 : instructions[pos++] = 64;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (10 << 16) | 8 :
            case (10 << 16) | 9 :
            case (10 << 16) | 10 :
            // Indices 8 to 11 become 106 to 109, reversing decoder codes 106 to 109.
            case (10 << 16) | 11 : instructions[pos++] = 98 + (iInstructions[i]&0xf);
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (10 << 16) | 12 : instructions[pos++] = 111;
                     break;
            case (10 << 16) | 13 : instructions[pos++] = 160;
                     break;
            case (10 << 16) | 14 : instructions[pos++] = 161;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (10 << 16) | 15 : instructions[pos++] = 162;
                     break;
            case (10 << 16) | 16 : instructions[pos++] = 163;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (10 << 16) | 17 : instructions[pos++] = 164;
                     break;
            case (10 << 16) | 18 : instructions[pos++] = 202;
                     break;
            case (10 << 16) | 19 :
            case (10 << 16) | 20 :
            case (10 << 16) | 21 :
            case (10 << 16) | 22 :
            // 19 is 0x13, so & 0xf gives 3 and 217 + 3 = 220. Index 23 gives 224, mirroring
            // decoder codes 220 to 224.
            case (10 << 16) | 23 : instructions[pos++] = 217 + (iInstructions[i]&0xf);
                     break;
            case (10 << 16) | 24 : instructions[pos++] = 167;
                     // The stored table position is turned back into the flag number. Example:
                     // position 18 writes 22.
                     instructions[pos++] = iUnitFlagSet[((Integer) vArguments.elementAt(i)).intValue()];
                     break;
            case (10 << 16) | 25 : instructions[pos++] = 148;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (10 << 16) | 26 : instructions[pos++] = 149;
                     break;
            case (11 << 16) :
            case (11 << 16) | 1 :
            case (11 << 16) | 2 : instructions[pos++] = 60 + (iInstructions[i]&0xf);
                     break;
            case (12 << 16) :
            case (12 << 16) | 1 :
            case (12 << 16) | 2 :
            // Indices 0 to 5 become 50 to 55.
            case (12 << 16) | 3 : instructions[pos++] = 50 + (iInstructions[i]&0xf);
                     break;
            case (12 << 16) | 4 :
            case (12 << 16) | 5 : instructions[pos++] = 50 + (iInstructions[i]&0xf);
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (12 << 16) | 6 : instructions[pos++] = 56;
                     for (int j=0; j<((String) vArguments.elementAt(i)).length(); j++)
                        instructions[pos++] = ((String) vArguments.elementAt(i)).charAt(j);
                     instructions[pos++] = '\n';
                     break;
            case (12 << 16) | 7 :
            case (12 << 16) | 8 :
            case (12 << 16) | 9 :
            case (12 << 16) | 10 :
            case (12 << 16) | 11 :
            // Indices 7 to 12 become 65 to 70.
            case (12 << 16) | 12 : instructions[pos++] = 58 + (iInstructions[i]&0xf);
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (12 << 16) | 13 : instructions[pos++] = 402;
                     int val = ((Integer) vArguments.elementAt(i)).intValue();
                     // The value is split low half first, the order the decoder reads. (val >> 16)
                     // & 0xffff keeps a negative value's high half to 16 bits.
                     instructions[pos++] = val & 0xffff;
                     instructions[pos++] = (val >> 16) & 0xffff;
                     break;
            case (12 << 16) | 14 : instructions[pos++] = 403;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (13 << 16) :
            case (13 << 16) | 1 :
            case (13 << 16) | 2 :
            case (13 << 16) | 3 :
            case (13 << 16) | 4 :
            case (13 << 16) | 5 :
            case (13 << 16) | 6 : instructions[pos++] = 71 + (iInstructions[i]&0xf);
                     // The offset counts from the word after the two offset words. argpointers
                     // holds body offsets while pos includes the two header words, so target - pos
                     // is target - (first offset word + 2) in body terms. Example: a jump opcode
                     // at body offset 10 with its target at 30 has pos 13 here, giving 17. The
                     // decoder adds 13 back.
                     val = argpointers[((Integer) vArguments.elementAt(i)).intValue()] - pos;
                     instructions[pos++] = val&0xffff;
                     instructions[pos++] = (val >> 16)&0xffff;
                     break;
            case (14 << 16) : instructions[pos++] = 40;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 1 : instructions[pos++] = 45;
                     break;
            case (14 << 16) | 2 : instructions[pos++] = 90;
                     break;
            case (14 << 16) | 3 : instructions[pos++] = 91;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 4 : instructions[pos++] = 96;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 5 : instructions[pos++] = 98;
                     break;
            case (14 << 16) | 6 : instructions[pos++] = 99;
                     break;
            case (14 << 16) | 7 : instructions[pos++] = 100;
                     break;
            case (14 << 16) | 8 : instructions[pos++] = 102;
                     break;
            case (14 << 16) | 9 : instructions[pos++] = 104;
                     break;
            case (14 << 16) | 10 : instructions[pos++] = 110;
                     break;
            case (14 << 16) | 11 : instructions[pos++] = 112;
                     break;
            case (14 << 16) | 12 : instructions[pos++] = 113;
                     break;
            case (14 << 16) | 13 : instructions[pos++] = 165;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 14 : instructions[pos++] = 203;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 15 : instructions[pos++] = 300;
                     for (int j=0; j<((String) vArguments.elementAt(i)).length(); j++)
                        instructions[pos++] = ((String) vArguments.elementAt(i)).charAt(j);
                     instructions[pos++] = '\n';
                     break;
            case (14 << 16) | 16 : instructions[pos++] = 301;
                     break;
            case (14 << 16) | 17 : instructions[pos++] = 302;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 18 : instructions[pos++] = 117;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 19 : instructions[pos++] = 118;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 20 : instructions[pos++] = 119;
                     break;
            case (14 << 16) | 21 : instructions[pos++] = 304;
                     break;
            case (14 << 16) | 22 : instructions[pos++] = 120;
                     break;
            case (14 << 16) | 23 : instructions[pos++] = 207;
                     break;
            // (14 << 16) | 24 is code 49 with a two-word value. It shares kind 21 with the jumps
            // but is not a jump, which is why the jump renumbering in InsertInstruction tests
            // codes rather than kinds.
            case (14 << 16) | 24 : instructions[pos++] = 49;
                     val = ((Integer) vArguments.elementAt(i)).intValue();
                     instructions[pos++] = val & 0xffff;
                     instructions[pos++] = (val >> 16) & 0xffff;
                     break;
            case (14 << 16) | 25 : instructions[pos++] = 401;
                     break;
            case (14 << 16) | 26 : instructions[pos++] = 121;
                     break;
            case (14 << 16) | 27 : instructions[pos++] = 532;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (14 << 16) | 28 : instructions[pos++] = 122;
                     break;
            case (15 << 16) : instructions[pos++] = 97;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (15 << 16) | 1 : instructions[pos++] = 101;
                     break;
            case (15 << 16) | 2 : instructions[pos++] = 103;
                     break;
            case (15 << 16) | 3 : instructions[pos++] = 105;
                     break;
            case (15 << 16) | 4 : instructions[pos++] = 166;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (15 << 16) | 5 : instructions[pos++] = 204;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (15 << 16) | 6 : instructions[pos++] = 208;
                     break;
            case (15 << 16) | 7 : instructions[pos++] = 123;
                     break;
            case (16 << 16) : instructions[pos++] = 94;
                     break;
            case (16 << 16) | 1 : instructions[pos++] = 95;
                     break;
            case (16 << 16) | 2 : instructions[pos++] = 116;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (17 << 16) : instructions[pos++] = 92;
                     break;
            case (17 << 16) | 1 : instructions[pos++] = 93;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (17 << 16) | 2 : instructions[pos++] = 114;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (17 << 16) | 3 : instructions[pos++] = 115;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (18 << 16) :
            case (18 << 16) | 1 :
            case (18 << 16) | 2 :
            case (18 << 16) | 3 :
            case (18 << 16) | 4 :
            case (18 << 16) | 5 :
            case (18 << 16) | 6 :
            case (18 << 16) | 7 : instructions[pos++] = 140 + (iInstructions[i]&0xf);
                     break;
            case (19 << 16) :
            case (19 << 16) | 1 : instructions[pos++] = 200 + (iInstructions[i]&0xf);
                     break;
            case (19 << 16) | 2 : instructions[pos++] = 205;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (19 << 16) | 3 : instructions[pos++] = 206;
                     break;
            case (19 << 16) | 4 : instructions[pos++] = 209;
                     break;
            case (19 << 16) | 5 : instructions[pos++] = 210;
                     break;
            case (20 << 16) : instructions[pos++] = 500;
                     for (int j=0; j<((String) vArguments.elementAt(i)).length(); j++)
                        instructions[pos++] = ((String) vArguments.elementAt(i)).charAt(j);
                     instructions[pos++] = '\n';
                     break;
            case (20 << 16) | 1 : instructions[pos++] = 506;
                     Object[] newdata = (Object[]) vArguments.elementAt(i);
                     instructions[pos++] = ((Integer) newdata[0]).intValue();
                     instructions[pos++] = ((Integer) newdata[1]).intValue();
                     // The terrain end frames are not stored; DelayedGetImages puts them back.
                     instructions[pos++] = ((Image[]) newdata[2]).length-2;
                     // Only the middle frames are exported. Each is added to images, and its
                     // position there is written as its index, followed by its delay. Example:
                     // with 7 images already collected and 4 frames, the two middle frames write
                     // indices 7 and 8.
                     for (int j=1; j<((Image[]) newdata[2]).length-1; j++)
                     {
                        instructions[pos++] = images.size();
                        images.add(((Image[]) newdata[2])[j]);
                        instructions[pos++] = ((int[]) newdata[3])[j];
                     }
                     break;
            case (20 << 16) | 2 :
            // Indices 2 and 3 become 509 and 510.
            case (20 << 16) | 3 : instructions[pos++] = 507 + (iInstructions[i]&0xf);
                     break;
            case (20 << 16) | 4 : instructions[pos++] = 512;
                     break;
            case (20 << 16) | 5 : instructions[pos++] = 516;
                     for (int j=0; j<((String) vArguments.elementAt(i)).length(); j++)
                        instructions[pos++] = ((String) vArguments.elementAt(i)).charAt(j);
                     instructions[pos++] = '\n';
                     break;
            case (20 << 16) | 6 : instructions[pos++] = 400;
                     String[] menuentries = (String[]) vArguments.elementAt(i);
                     // Entry count, then each entry's characters and a newline, the layout code
                     // 400 reads back.
                     instructions[pos++] = menuentries.length;
                     for (int j=0; j<menuentries.length; j++)
                     {
                        for (int k=0; k<menuentries[j].length(); k++)
                           instructions[pos++] = menuentries[j].charAt(k);
                        instructions[pos++] = '\n';
                     }
                     break;
            case (20 << 16) | 7 : instructions[pos++] = 525;
                     break;
            case (20 << 16) | 8 : instructions[pos++] = 526;
                     break;
            case (20 << 16) | 9 : instructions[pos++] = 527;
                     break;
            case (20 << 16) | 10 : instructions[pos++] = 528;
                     break;
            case (21 << 16) : instructions[pos++] = 303;
                     newdata = (Object[]) vArguments.elementAt(i);
                     // The {Integer, String} pair is written as the number, then the text and a
                     // newline.
                     instructions[pos++] = ((Integer) newdata[0]).intValue();
                     for (int j=0; j<((String) newdata[1]).length(); j++)
                        instructions[pos++] = ((String) newdata[1]).charAt(j);
                     instructions[pos++] = '\n';
                     break;
            case (21 << 16) | 1 :
            case (21 << 16) | 2 :
            // Indices 1 to 3 become 519 to 521.
            case (21 << 16) | 3 : instructions[pos++] = 518 + (iInstructions[i]&0xf);
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (21 << 16) | 4 : instructions[pos++] = 522;
                     int[] posn = (int[]) vArguments.elementAt(i);
                     instructions[pos++] = posn[0];
                     instructions[pos++] = posn[1];
                     break;
            case (21 << 16) | 5 : instructions[pos++] = 530;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (21 << 16) | 6 : instructions[pos++] = 531;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (22 << 16) :
            case (22 << 16) | 1 :
            case (22 << 16) | 2 :
            // Indices 0 to 3 become 502 to 505.
            case (22 << 16) | 3 : instructions[pos++] = 502 + (iInstructions[i]&0xf);
                     break;
            case (23 << 16) : instructions[pos++] = 501;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (24 << 16) : instructions[pos++] = 517;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (24 << 16) | 1 : instructions[pos++] = 518;
                     posn = (int[]) vArguments.elementAt(i);
                     instructions[pos++] = posn[0];
                     instructions[pos++] = posn[1];
                     instructions[pos++] = posn[2];
                     break;
            case (25 << 16) : instructions[pos++] = 507;
                     posn = (int[]) vArguments.elementAt(i);
                     instructions[pos++] = posn[0];
                     instructions[pos++] = posn[1];
                     break;
            case (25 << 16) | 1 : instructions[pos++] = 529;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (26 << 16) : instructions[pos++] = 508;
                     break;
            case (26 << 16) | 1 : instructions[pos++] = 513;
                     posn = (int[]) vArguments.elementAt(i);
                     instructions[pos++] = posn[0];
                     instructions[pos++] = posn[1];
                     break;
            case (26 << 16) | 2 : instructions[pos++] = 514;
                 /* Units */            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
                                        for (int j=0; j<unit.name.length(); j++)
                                           instructions[pos++] = unit.name.charAt(j);
                                        instructions[pos++] = '\n';
                                        instructions[pos++] = unit.UnitType;
                                        instructions[pos++] = unit.Headding;
                                            // The team count comes from the editor, not from the
                                            // unit's arrays, so MorraleValue and VictoryPoint need
                                            // at least one entry per team. CheckAddTeam and
                                            // CheckRemoveTeam keep them in step.
                                            instructions[pos++] = lsse.Teams.length;
                                            for (int k=0; k<lsse.Teams.length; k++)
                                            {
                                               instructions[pos++] = (unit.MorraleValue[k] < 0) ? (unit.MorraleValue[k] + 4096) : 
                                                       unit.MorraleValue[k];
                                            };
                                            for (int k=0; k<lsse.Teams.length; k++)
                                               instructions[pos++] = unit.VictoryPoint[k];
                                        // The corpse item number is taken from the generic unit of
                                        // this UnitType, and the decoder skips this word.
                                        instructions[pos++] = lsse.GenericUnits[unit.UnitType].GenericItemNumberOfCorpse;
                                        instructions[pos++] = unit.TerrainMovementBand;
                                        instructions[pos++] = unit.TeamNumber;
                                        instructions[pos++] = unit.Strength;
                                        instructions[pos++] = unit.Agility;
                                        instructions[pos++] = unit.WeaponSkill;
                                        instructions[pos++] = unit.CloseCombatDamage;
                                        instructions[pos++] = unit.Toughness;
                                        instructions[pos++] = unit.Size;
                                        instructions[pos++] = unit.MaxSizeCanCarry;
                                        instructions[pos++] = unit.Fatigue;
                                        instructions[pos++] = unit.CurrentActionPoints;
                                        instructions[pos++] = unit.MaxActionPoints;
                                        instructions[pos++] = unit.CurrentConstitution;
                                        instructions[pos++] = unit.MaxConstitution;
                                        instructions[pos++] = unit.CurrentStamina;
                                        instructions[pos++] = unit.MaxStamina;
                                        instructions[pos++] = unit.CurrentMorrale;
                                        instructions[pos++] = unit.MaxMorrale;
                                        instructions[pos++] = unit.ArmourFront;
                                        instructions[pos++] = unit.ArmourRight;
                                        instructions[pos++] = unit.ArmourRear;
                                        instructions[pos++] = unit.ArmourLeft;
                                        instructions[pos++] = unit.ArmourWeight;
                                        instructions[pos++] = unit.StartRound;
                                        instructions[pos++] = unit.DifficultyLevelsAllowedOn;
                                        instructions[pos++] = unit.StartY;
                                        instructions[pos++] = unit.StartX;
                                        instructions[pos++] = unit.StartDY;
                                        instructions[pos++] = unit.StartDX;
                                        // Split of Flags into two words, the low 11 bits and the
                                        // rest; the reader joins them as low + (high << 11).
                                        instructions[pos++] = unit.Flags & 0x7ff;
                                        instructions[pos++] = unit.Flags >> 11;
                                        instructions[pos++] = unit.UserDefinedFlags & 0x7ff;
                                        instructions[pos++] = unit.UserDefinedFlags >> 11;
                                        instructions[pos++] = unit.InitialPatrolNode;
                                        // A null patrol array is written as count 0 with no nodes.
                                        instructions[pos++] = (unit.PatrolNodes == null) ? 0 : unit.PatrolNodes.length;
                                        if (unit.PatrolNodes != null) for (int k=0; k<unit.PatrolNodes.length; k++)
                                             instructions[pos++] = unit.PatrolNodes[k];
                                        int regions = ExportedRegions(unit);
                                        instructions[pos++] = regions;
                                        for (int k=0; k<regions; k++)
                                             instructions[pos++] = unit.RegionThreatValue[k];
                                        instructions[pos++] = unit.MinAimedRange;
                                        instructions[pos++] = unit.MinSnapRange;
                                        // Target terrains are written as positions in this team's
                                        // closest-node table, found by matching both the node
                                        // number and its Point.
                                        instructions[pos++] = (unit.TargetTerrainsClosestNodes == null) ? 0 : unit.TargetTerrainsClosestNodes.length;
                                        if (unit.TargetTerrainsClosestNodes != null) for (int k=0; k<unit.TargetTerrainsClosestNodes.length; k++)
                                        {
                                           // Index of the matching node; the node count when none matches
                                           int npos = closestnodes[unit.TeamNumber].length;
                                           for (int j=0; j<closestnodes[unit.TeamNumber].length; j++)
                                              if (closestnodes[unit.TeamNumber][j] == unit.TargetTerrainsClosestNodes[k] &&
                                                  closestnodepoints[unit.TeamNumber][j].equals(unit.TargetTerrainsPositions[k]))
                                              {
                                                 npos = j;
                                                 break;
                                              };
                                           instructions[pos++] = npos;
                                        };
                                        // The death codes come from the queue filled in pass one,
                                        // in the same unit order. They include their own two
                                        // header words, which the decoder reads as the death
                                        // length.
                                        int[] deathcodes = (int[]) dependent.remove(0);
                                        System.arraycopy(deathcodes, 0, instructions, pos, deathcodes.length);
                                        pos += deathcodes.length;
                                        // Item count, then for each item the generic number, the
                                        // ammo or prime value, and 1 when it is the ItemHeld
                                        // object or 0 otherwise.
                                        instructions[pos++] = (unit.ItemsHeld == null) ? 0 : unit.ItemsHeld.length;
                                            if (unit.ItemsHeld != null) for (int h=0; h<unit.ItemsHeld.length; h++)
                                             {
                                                instructions[pos++] = unit.ItemsHeld[h].GenericItemNumber;
                                                instructions[pos++] = unit.ItemsHeld[h].AmmoLeftOrPrime;
                                                instructions[pos++] = (unit.ItemsHeld[h] == unit.ItemHeld) ? 1 : 0;
                                            };
                                        break;
            case (26 << 16) | 3 : instructions[pos++] = 515;
                     posn = (int[]) vArguments.elementAt(i);
                     instructions[pos++] = posn[0];
                     // -1 goes back to 4095, and the last two fields are cut to 16 bits, reversing
                     // the decoder. Example: -2 becomes 65534.
                     instructions[pos++] = (posn[1] == -1) ? 4095 : posn[1];
                     instructions[pos++] = posn[2] & 0xffff;
                     instructions[pos++] = posn[3] & 0xffff;
                     break;
            case (26 << 16) | 4 : instructions[pos++] = 523;
                     posn = (int[]) vArguments.elementAt(i);
                     instructions[pos++] = posn[0];
                     instructions[pos++] = posn[1];
                     break;
            case (26 << 16) | 5 : instructions[pos++] = 524;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (26 << 16) | 6 : instructions[pos++] = 168;
                     instructions[pos++] = iUnitFlagSet[((Integer) vArguments.elementAt(i)).intValue()];
                     break;
            case (26 << 16) | 7 : instructions[pos++] = 169;
                     break;
            case (27 << 16) : instructions[pos++] = 305;
                     for (int j=0; j<((String) vArguments.elementAt(i)).length(); j++)
                        instructions[pos++] = ((String) vArguments.elementAt(i)).charAt(j);
                     instructions[pos++] = '\n';
                     break;
            case (28 << 16) : instructions[pos++] = 80;
                     break;
            case (28 << 16) | 1 :
            case (28 << 16) | 2 :
            case (28 << 16) | 3 :
            case (28 << 16) | 4 :
            case (28 << 16) | 5 :
            case (28 << 16) | 6 :
            // Group-28 jumps 1 to 7 are written as codes 81 to 87, with the same relative offset
            // as group 13.
            case (28 << 16) | 7 : instructions[pos++] = 80 + (iInstructions[i]&0xf);
                     val = argpointers[((Integer) vArguments.elementAt(i)).intValue()] - pos;
                     instructions[pos++] = val&0xffff;
                     instructions[pos++] = (val >> 16)&0xffff;
                     break;
            case (28 << 16) | 8 :
            case (28 << 16) | 9 :
            case (28 << 16) | 10 :
            case (28 << 16) | 11 :
            case (28 << 16) | 12 :
            // Indices 8 to 13 become 477 to 482.
            case (28 << 16) | 13 : instructions[pos++] = 469 + (iInstructions[i]&0xf);
                     break;
            case (28 << 16) | 14 :
            case (28 << 16) | 15 :
            case (28 << 16) | 16 :
            case (28 << 16) | 17 :
            case (28 << 16) | 18 :
            case (28 << 16) | 19 :
            // Indices 14 to 20 need & 0x1f because 16 and above exceed four bits. Example: 16
            // gives 456 + 16 = 472, the decoder's code for index 16.
            case (28 << 16) | 20 : instructions[pos++] = 456 + (iInstructions[i]&0x1f);
                     for (int j=0; j<((String) vArguments.elementAt(i)).length(); j++)
                        instructions[pos++] = ((String) vArguments.elementAt(i)).charAt(j);
                     instructions[pos++] = '\n';
                     break;
            case (29 << 16) : instructions[pos++] = 440;
                     posn = (int[]) vArguments.elementAt(i);
                     // The mask has a bit set for each absent field, the same sense the decoder
                     // tests, and the present fields follow in order.
                     instructions[pos++] = ((posn[0] == -1) ? (1<<0) : 0) + ((posn[1] == -1) ? (1<<1) : 0);
                     if (posn[0] != -1)
                        instructions[pos++] = posn[0];
                     if (posn[1] != -1)
                     {
                        instructions[pos++] = posn[1] & 0xffff;
                        instructions[pos++] = (posn[1] >> 16) & 0xffff;
                     };
                     break;
            case (29 << 16) | 1 : instructions[pos++] = 441;
                     posn = (int[]) vArguments.elementAt(i);
                     // The lead flag is 1 when posn[0] is present. The count then covers that lead
                     // word plus two words per remaining slot. Example: {5, a, b} gives flag 1 and
                     // count 5, and the decoder rebuilds (5 - 1) / 2 + 1 = 3 slots.
                     instructions[pos++] = (posn[0] == -1) ? 0 : 1;
                     int count = (posn.length-1)*2 + instructions[pos-1];
                     instructions[pos++] = count & 0xffff;
                     instructions[pos++] = (count >> 16) & 0xffff;
                     if (posn[0] != -1)
                        instructions[pos++] = posn[0];
                     for (int j=1; j<posn.length; j++)
                     {
                        instructions[pos++] = posn[j] & 0xffff;
                        instructions[pos++] = (posn[j] >> 16) & 0xffff;
                     };
                     break;
            case (29 << 16) | 2 : instructions[pos++] = 442;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (29 << 16) | 3 : instructions[pos++] = 443;
                     break;
            case (29 << 16) | 4 : instructions[pos++] = 444;
                     posn = (int[]) vArguments.elementAt(i);
                     // Bit k of the mask is set when field k is -1. Example: {3, -1, 7, -1, -1}
                     // gives 2 + 8 + 16 = 26, and only fields 0 and 2 are written.
                     val = ((posn[0] == -1) ? (1<<0) : 0) + ((posn[1] == -1) ? (1<<1) : 0) +
                           ((posn[2] == -1) ? (1<<2) : 0) + ((posn[3] == -1) ? (1<<3) : 0) +
                           ((posn[4] == -1) ? (1<<4) : 0);
                     instructions[pos++] = val;
                     if (posn[0] != -1)
                        instructions[pos++] = posn[0];
                     if (posn[1] != -1)
                     {
                        instructions[pos++] = posn[1] & 0xffff;
                        instructions[pos++] = (posn[1] >> 16) & 0xffff;
                     }
                     if (posn[2] != -1)
                        instructions[pos++] = posn[2];
                     if (posn[3] != -1)
                     {
                        instructions[pos++] = posn[3] & 0xffff;
                        instructions[pos++] = (posn[3] >> 16) & 0xffff;
                     }
                     if (posn[4] != -1)
                     {
                        instructions[pos++] = posn[4] & 0xffff;
                        instructions[pos++] = (posn[4] >> 16) & 0xffff;
                     };
                     break;
            case (29 << 16) | 5 : instructions[pos++] = 445;
                     posn = (int[]) vArguments.elementAt(i);
                     // Code 445 writes the mask it stored, so the layout of its later fields
                     // follows that mask, not -1 markers.
                     val = posn[0];
                     instructions[pos++] = val;
                     if ((val & (1<<0)) == 0)
                        instructions[pos++] = posn[1];
                     if ((val & ((1<<1) | (1<<2))) == 0)
                     {
                        instructions[pos++] = posn[2] & 0xffff;
                        instructions[pos++] = (posn[2] >> 16) & 0xffff;
                     }
                     if ((val & ((1<<1) | (1<<2))) == (1<<2))
                        instructions[pos++] = posn[2];
                     if ((val & ((1<<3) | (1<<4))) == 0)
                     {
                        instructions[pos++] = posn[3] & 0xffff;
                        instructions[pos++] = (posn[3] >> 16) & 0xffff;
                     }
                     if ((val & ((1<<3) | (1<<4))) == (1<<4))
                        instructions[pos++] = posn[3];
                     break;
            case (29 << 16) | 6 :  
            case (29 << 16) | 7 :  
            // Indices 6 to 8 become 446 to 448, with 445's first two fields.
            case (29 << 16) | 8 : instructions[pos++] = 440 + (iInstructions[i]&0xf);
                     posn = (int[]) vArguments.elementAt(i);
                     val = posn[0];
                     instructions[pos++] = val;
                     if ((val & (1<<0)) == 0)
                        instructions[pos++] = posn[1];
                     if ((val & ((1<<1) | (1<<2))) == 0)
                     {
                        instructions[pos++] = posn[2] & 0xffff;
                        instructions[pos++] = (posn[2] >> 16) & 0xffff;
                     }
                     if ((val & ((1<<1) | (1<<2))) == (1<<2))
                        instructions[pos++] = posn[2];
                     break;
            case (29 << 16) | 9 : instructions[pos++] = 449;
                     instructions[pos++] = ((Integer) vArguments.elementAt(i)).intValue();
                     break;
            case (29 << 16) | 10 : instructions[pos++] = 450;
                     break;
         }
      };
      return instructions;
   }
   
   /**
    * Inserts type with its argument at pos, anywhere from 0 to the current length. Jumps are found
    * by code (group 13, or group 28 indices 1 to 7), since (14 << 16) | 24 shares their kind.
    * Targets at or after pos move up one, so they still name the same instruction. Example:
    * inserting at 3 turns target 3 into 4 and leaves 2. The new instruction's own argument is not
    * shifted, because the shift runs before it is added.
    */
   protected void InsertInstruction(int pos, int type, Object argument)
   {
      // Shift the targets of jump instructions
      for (int i=0; i<iInstructions.length; i++)
         if (((iInstructions[i] & 0xffff0000) == (13 << 16)) ||
            (((iInstructions[i] & 0xffff0000) == (28 << 16)) && ((iInstructions[i] & 0xffff) > 0) && ((iInstructions[i] & 0xffff) < 8)))
         {
            int val = ((Integer) vArguments.elementAt(i)).intValue();
            if (val >= pos)
            {
               vArguments.setElementAt(new Integer(val+1), i);
            }
         };
      int[] newinstrs = new int[iInstructions.length+1];
      // The two copies split the old array around pos, and the guards skip an empty copy at either
      // end.
      if (pos != 0) System.arraycopy(iInstructions, 0, newinstrs, 0, pos);
      newinstrs[pos] = type;
      if (pos != iInstructions.length) System.arraycopy(iInstructions, pos, newinstrs, pos+1, iInstructions.length-pos);
      iInstructions = newinstrs;
      vArguments.insertElementAt(argument, pos);
   }
   
   /**
    * Removes the instruction at pos and its argument, unless it is the only one, so IsEmpty always
    * has an element 0 to read. Jump targets after pos move down one. A jump that named pos keeps
    * that index and so now names the instruction that followed it. Example: removing 3 turns
    * target 5 into 4 and leaves 3 at 3.
    */
   protected void RemoveInstruction(int pos)
   {
      if (iInstructions.length == 1) return;
      for (int i=0; i<iInstructions.length; i++)
         if (((iInstructions[i] & 0xffff0000) == (13 << 16)) ||
            (((iInstructions[i] & 0xffff0000) == (28 << 16)) && ((iInstructions[i] & 0xffff) > 0) && ((iInstructions[i] & 0xffff) < 8)))
         {
            int val = ((Integer) vArguments.elementAt(i)).intValue();
            if (val > pos)
            {
                vArguments.setElementAt(new Integer(val-1), i);
            }
         };
      int[] newinstrs = new int[iInstructions.length-1];
      if (pos != 0) System.arraycopy(iInstructions, 0, newinstrs, 0, pos);
      if (pos != iInstructions.length - 1) System.arraycopy(iInstructions, pos+1, newinstrs, pos, iInstructions.length-pos-1);
      iInstructions = newinstrs;
      vArguments.remove(pos);
   }
   
   /**
    * Single entry point for editor changes. type 0 to 12 selects the adjustment, and value is the
    * terrain, item, unit type, team, band, row, column, node or region number involved. Any other
    * type does nothing. Each handler also recurses into the death scripts of units this script
    * creates.
    */
   protected void CheckCAEChange(int type, int value)
   {
      switch (type)
      {
         case 0 :  CheckRemoveTerrain(value); break;
         case 1 :  CheckTerrainPicChanged(value); break;
         case 2 :  CheckRemoveGenericUnit(value); break;
         case 3 :  CheckRemoveGenericItem(value); break;
         case 4 :  CheckRemoveTeam(value); break;
         case 5 :  CheckAddTeam(value); break;
         case 6 :  CheckRemoveTerrainBand(value); break;
         case 7 :  CheckRowAdded(value); break;
         case 8 :  CheckColAdded(value); break;
         case 9 :  CheckRowRemoved(value); break;
         case 10 : CheckColRemoved(value); break;
         case 11 : CheckPatrolRoute(value); break;
         case 12 : AdjustRegions(value); break;
      }
   }
   
   /**
    * A row inserted at index row pushes every stored row at or after it down by one. Kind 10 keeps
    * its row in [1]. Kind 13 keeps it in [3], and it is adjusted only when bit 1 of its first
    * element is clear. Units go to CheckDeploy with action 0. Example: adding row 4 makes a stored
    * row 4 into 5 and leaves 3.
    */
   protected void CheckRowAdded(int row)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckRowAdded(row);
            unit.CheckDeploy(0, row);
            vArguments.setElementAt(unit, i);
         };
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 10)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (array[1] >= row)
            {
               array[1] = array[1] + 1;
               vArguments.setElementAt(array, i);
            }
         };
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 13)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (((array[0] & 2) == 0) && (array[3] >= row))
            {
               array[3] = array[3] + 1;
               vArguments.setElementAt(array, i);
            }
         }
      }
   }
   
   /**
    * Column counterpart of CheckRowAdded: kind 10 keeps its column in [0], kind 13 in [2] under
    * the same bit-1 condition, and units get CheckDeploy action 1.
    */
   protected void CheckColAdded(int col)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckColAdded(col);
            unit.CheckDeploy(1, col);
            vArguments.setElementAt(unit, i);
         };
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 10)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (array[0] >= col)
            {
               array[0] = array[0] + 1;
               vArguments.setElementAt(array, i);
            }
         };
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 13)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (((array[0] & 2) == 0) && (array[2] >= col))
            {
               array[2] = array[2] + 1;
               vArguments.setElementAt(array, i);
            }
         }
      }
   }
   
   /**
    * Removal uses a strict >, so a stored row equal to the removed one keeps its number while
    * later rows move up one. Units get CheckDeploy action 2. Example: removing row 4 turns 6 into
    * 5 and leaves 4 as 4.
    */
   protected void CheckRowRemoved(int row)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckRowRemoved(row);
            unit.CheckDeploy(2, row);
            vArguments.setElementAt(unit, i);
         };
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 10)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (array[1] > row)
            {
               array[1] = array[1] - 1;
               vArguments.setElementAt(array, i);
            }
         };
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 13)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (((array[0] & 2) == 0) && (array[3] > row))
            {
               array[3] = array[3] - 1;
               vArguments.setElementAt(array, i);
            }
         }
      }
   }
   
   /**
    * Column counterpart of CheckRowRemoved: columns in kind 10 [0] and kind 13 [2] that are above
    * col decrease by one, and units get CheckDeploy action 3.
    */
   protected void CheckColRemoved(int col)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckColRemoved(col);
            unit.CheckDeploy(3, col);
            vArguments.setElementAt(unit, i);
         };
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 10)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (array[0] > col)
            {
               array[0] = array[0] - 1;
               vArguments.setElementAt(array, i);
            }
         };
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 13)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (((array[0] & 2) == 0) && (array[2] > col))
            {
               array[2] = array[2] - 1;
               vArguments.setElementAt(array, i);
            }
         }
      }
   }
   
   /**
    * After a terrain is removed, references to it fall back to 0 and higher ones move down one.
    * Example: removing terrain 2 turns 2 into 0 and 5 into 4, and leaves 1. Kind 5 is a single
    * Integer and kind 11 holds two terrains in [0] and [1]. Kind 8 animations also refresh their
    * end frames after renumbering.
    */
   protected void CheckRemoveTerrain(int terrain)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 5)
         {
            int val = ((Integer) vArguments.elementAt(i)).intValue();
            // The equality test runs first, and the reset value 0 is never below a non-negative
            // terrain number, so it stays 0.
            if (terrain == val) val = 0;
            if (terrain < val) val--;
            vArguments.setElementAt(new Integer(val), i);
         }
         else if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 8)
         {
            Object[] animation = (Object[]) vArguments.elementAt(i);
            Image[] imgs = (Image[]) animation[2];
            int val = ((Integer) animation[0]).intValue();
            if (terrain == val) val = 0;
            if (terrain < val) val--;
            animation[0] = new Integer(val);
            // End frames are looked up with the renumbered index, so lsse.Terrains must already be
            // the list without the removed terrain.
            imgs[0] = lsse.Terrains[val].MapPic;
            val = ((Integer) animation[1]).intValue();
            if (terrain == val) val = 0;
            if (terrain < val) val--;
            animation[1] = new Integer(val);
            imgs[imgs.length-1] =  lsse.Terrains[val].MapPic;
            animation[2] = imgs;
            vArguments.setElementAt(animation, i);
         }
         else if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 11)
         {
            int[] array = (int[]) vArguments.elementAt(i);
            if (terrain == array[0]) array[0] = 0;
            if (terrain < array[0]) array[0]--;
            if (terrain == array[1]) array[1] = 0;
            if (terrain < array[1]) array[1]--;
            vArguments.setElementAt(array, i);
         }
         else if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckRemoveTerrain(terrain);
         }
      }
   }
   
   /**
    * Refreshes animation end frames that show the changed terrain from the editor's current
    * MapPic, and leaves the stored terrain numbers as they are. Both ends are checked separately,
    * so an animation from a terrain to itself gets both frames replaced.
    */
   protected void CheckTerrainPicChanged(int terrain)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 8)
         {
            Object[] animation = (Object[]) vArguments.elementAt(i);
            Image[] imgs = (Image[]) animation[2];
            int val = ((Integer) animation[0]).intValue();
            if (terrain == val) imgs[0] = lsse.Terrains[val].MapPic;
            val = ((Integer) animation[1]).intValue();
            if (terrain == val) imgs[imgs.length-1] =  lsse.Terrains[val].MapPic;
            animation[2] = imgs;
            vArguments.setElementAt(animation, i);
         }
         else if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckTerrainPicChanged(terrain);
         }
      }
   }
   
   /**
    * After a generic unit type is removed, units of that type fall back to type 0 and higher types
    * move down one.
    */
   protected void CheckRemoveGenericUnit(int gen)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckRemoveGenericUnit(gen);
            if (unit.UnitType == gen) unit.UnitType = 0;
            if (unit.UnitType > gen) unit.UnitType--;
         }
      }
   }
   
   /**
    * Kind 4 references are renumbered like terrains: the removed item becomes 0 and higher ones
    * drop by one. In units, held items of the removed type are deleted outright, and the array
    * becomes null when empty. The remaining items above the removed number are then renumbered.
    * Example: removing item 3 from a unit holding 1, 3 and 5 leaves 1 and 4.
    */
   protected void CheckRemoveGenericItem(int item)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 4)
         {
            int val = ((Integer) vArguments.elementAt(i)).intValue();
            if (item == val) val = 0;
            if (item < val) val--;
            vArguments.setElementAt(new Integer(val), i);
         }
         else if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckRemoveGenericItem(item);
            if (unit.ItemsHeld != null)
            {
               for (int h=0; h<unit.ItemsHeld.length; h++)
                  if (item == unit.ItemsHeld[h].GenericItemNumber)
                  {
                     // Each match rebuilds the array one shorter, copying the parts before and
                     // after h.
                     EditorItem[] newitem = new EditorItem[unit.ItemsHeld.length-1];
                     if (h != 0) System.arraycopy(unit.ItemsHeld, 0, newitem, 0, h);
                     if (h != unit.ItemsHeld.length - 1)
                        System.arraycopy(unit.ItemsHeld, h+1, newitem, h, unit.ItemsHeld.length - h - 1);
                     unit.ItemsHeld = newitem;
                     // The next entry has slid into slot h, so it is looked at again.
                     h--;
                  };
               if (unit.ItemsHeld.length == 0) unit.ItemsHeld = null;
            };
            // The held item is checked before renumbering, so an item after the removed one keeps
            // its place in hand.
            if (unit.ItemHeld != null && unit.ItemHeld.GenericItemNumber == item) unit.ItemHeld = null;
            if (unit.ItemsHeld != null)
               for (int h=0; h<unit.ItemsHeld.length; h++)
                  if (item < unit.ItemsHeld[h].GenericItemNumber) unit.ItemsHeld[h].GenericItemNumber--;
         }
      }
   }

   /**
    * Kind 3 references and a unit's TeamNumber follow the same rule: the removed team becomes 0
    * and higher ones drop by one. Each unit also loses its morale and victory entries at the
    * removed team's position, keeping one entry per team as the encoder expects.
    */
   protected void CheckRemoveTeam(int team)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 3)
         {
            int val = ((Integer) vArguments.elementAt(i)).intValue();
            if (team == val) val = 0;
            if (team < val) val--;
            vArguments.setElementAt(new Integer(val), i);
         }
         else if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckRemoveTeam(team);
            if (team == unit.TeamNumber) unit.TeamNumber = 0;
            if (team < unit.TeamNumber) unit.TeamNumber--;
            unit.MorraleValue = ScenarioEditorUtility.arrayDeleteElementAt(unit.MorraleValue, team);
            unit.VictoryPoint = ScenarioEditorUtility.arrayDeleteElementAt(unit.VictoryPoint, team);
         }
         
      }
   }
   
   /**
    * A new team is appended: each unit gets a zero morale entry and a zero victory entry at the
    * end, so the arrays stay one per team. The team number itself is only passed on to the death
    * scripts.
    */
   protected void CheckAddTeam(int team)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckAddTeam(team);
            unit.MorraleValue = ScenarioEditorUtility.arrayAdd(unit.MorraleValue, 0);
            unit.VictoryPoint = ScenarioEditorUtility.arrayAdd(unit.VictoryPoint, 0);
         }
         
      }
   }
   
   /**
    * Only a unit on exactly the removed band moves down one, and the others keep their band
    * number. Example: removing band 3 turns 3 into 2 and leaves 1 and 5 as they are.
    */
   protected void CheckRemoveTerrainBand(int band)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckRemoveTerrainBand(band);
            if (unit.TerrainMovementBand == band) unit.TerrainMovementBand--;
         }
         
      }
   }
   
   /**
    * Recomputes target terrains for every unit the script creates, death scripts first, by
    * delegating to EditorUnit.GetTargetTerrains with the given band and closest-node table.
    * CheckCAEChange has no type for this, so it is called directly.
    */
   protected void GetTargetTerrains(int band, int[][] closestnodes)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.GetTargetTerrains(band, closestnodes);
            unit.GetTargetTerrains(band, closestnodes);
         }
      }
   }
   
   /**
    * Passes a patrol node change to each unit, death script first, and EditorUnit.CheckPatrolRoute
    * decides what changes.
    */
   protected void CheckPatrolRoute(int node)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.CheckPatrolRoute(node);
            unit.CheckPatrolRoute(node);
         }
      }
   }
   
   /**
    * Passes a region change to each unit and its death script, and EditorUnit.AdjustRegions
    * decides what changes.
    */
   protected void AdjustRegions(int region)
   {
      for (int i=0; i<iInstructions.length; i++)
      {
         if (iFlags[iInstructions[i]>>16][iInstructions[i]&0xffff] == 12)
         {
            EditorUnit unit = (EditorUnit) vArguments.elementAt(i);
            unit.DeathEffects.AdjustRegions(region);
            unit.AdjustRegions(region);
         }
      }
   }

   /**
    * Reads the editor's own stream form, the one write produces: the instruction array, then each
    * argument in instruction order, in a layout chosen by kind. Kind 0 and unlisted kinds read
    * nothing and get null. The editor constructor's default argument is cleared first, so the
    * vector ends with exactly one entry per instruction. Jump arguments come back as instruction
    * indices, so no offset resolution is needed.
    */
   public static CauseAndEffect read(DataInputStream in, LaserSquadScenarioEditor editor) throws IOException
   {
      CauseAndEffect newcae = new CauseAndEffect(editor);
      newcae.iInstructions = ScenarioEditorUtility.ReadArray(in);
      newcae.vArguments.clear();
      for (int i=0; i<newcae.iInstructions.length; i++)
         switch (iFlags[newcae.iInstructions[i] >>16][newcae.iInstructions[i] & 0xffff])
         {
            case 1 :
            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :
            case 14 :
            case 16 :
            case 19 :
            case 20 :
            case 21 :
            case 23 :
            // The Integer kinds, jump indices included, take one readInt each.
            case 24 : newcae.vArguments.add(new Integer(in.readInt())); break;
            case 2 : newcae.vArguments.add(in.readUTF()); break;
            case 8 : Object[] argument = new Object[4];
                                   argument[0] = new Integer(in.readInt());
                                   argument[1] = new Integer(in.readInt());
                                   // The animation comes back already as {from, to, frames,
                                   // delays}, the form write stores.
                                   argument[2] = ScenarioEditorUtility.ReadMapPicArray(in);
                                   argument[3] = ScenarioEditorUtility.ReadArray(in);
                                   newcae.vArguments.add(argument);
                                   break;
            case 9 : argument = new Object[2];
                                   argument[0] = new Integer(in.readInt());
                                   argument[1] = in.readUTF();
                                   newcae.vArguments.add(argument);
                                   break;
            case 10 :
            case 11 :
            case 13 :
            case 15 :
            case 17 :
            case 18 :
            case 25 :
            case 26 : newcae.vArguments.add(ScenarioEditorUtility.ReadArray(in)); break;
            case 12 : newcae.vArguments.add(EditorUnit.read(in, editor)); break;
            // Entry count first, then each entry as a UTF string.
            case 22 : String[] menuentries = new String[in.readInt()];
                             for (int j=0; j<menuentries.length; j++)
                                menuentries[j] = in.readUTF();
                             newcae.vArguments.add(menuentries);
                             break;
            default: newcae.vArguments.add(null);
         };
      return newcae;
   }
   
   /**
    * Mirror of read: the same kind switch decides each argument's layout, so adding a kind means
    * changing both methods together. Nothing is written for kind 0 or unlisted kinds.
    */
   public void write(DataOutputStream out) throws IOException
   {
      ScenarioEditorUtility.WriteArray(out, iInstructions);
      for (int i=0; i<iInstructions.length; i++)
         switch (iFlags[iInstructions[i] >>16][iInstructions[i] & 0xffff])
         {
            case 1 :
            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :
            case 14 :
            case 16 :
            case 19 :
            case 20 :
            case 21 :
            case 23 :
            case 24 : out.writeInt(((Integer) vArguments.elementAt(i)).intValue()); break;
            case 2 : out.writeUTF((String) vArguments.elementAt(i)); break;
            case 8 : Object[] newdata = (Object[]) vArguments.elementAt(i);
                                   out.writeInt(((Integer) newdata[0]).intValue());
                                   out.writeInt(((Integer) newdata[1]).intValue());
                                   // Unlike the exported form, the full frame array is stored,
                                   // both terrain end frames included.
                                   ScenarioEditorUtility.WriteMapPicArray(out, (Image[]) newdata[2]);
                                   ScenarioEditorUtility.WriteArray(out, (int[]) newdata[3]);
                                   break;
            case 9 : newdata = (Object[]) vArguments.elementAt(i);
                                   out.writeInt(((Integer) newdata[0]).intValue());
                                   out.writeUTF((String) newdata[1]);
                                   break;
            case 10 :
            case 11 :
            case 13 :
            case 15 :
            case 17 :
            case 18 :
            case 25 :
            // Int array kinds go through WriteArray, the counterpart of the ReadArray call in
            // read.
            case 26 : ScenarioEditorUtility.WriteArray(out, (int[]) vArguments.elementAt(i)); break;
            case 12 : ((EditorUnit) vArguments.elementAt(i)).write(out); break;
            case 22 : String[] menuentries = (String[]) vArguments.elementAt(i);
                             out.writeInt(menuentries.length);
                             for (int j=0; j<menuentries.length; j++)
                                out.writeUTF(menuentries[j]);
                             break;
         }
   }
}
