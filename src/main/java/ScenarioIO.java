/*
 * Converts a scenario between the editor's objects and a generated Java class file whose String
 * constants carry the data. Every value passes through one bit stream. putBits packs numbers
 * lowest bit first into 6-bit groups, each written as one IOARRAY character. getBits unpacks them
 * from the class file's string constants in pool order, so import must read each field in exactly
 * the order and width that export writes it. Pictures travel as a 32-pixel tile sheet and a
 * 6-pixel scanner strip, compressed into the same stream and cut back into tiles on import.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The reader and writer methods share the cursor fields below, so calls on one instance must not
 * interleave an import with an export.
 */
class ScenarioIO // Class which imports and exports
  {              // the scenario files.
  /**
   * On import, holds each UTF8 constant at its pool index. On export, collects the finished chunks
   * of the encoded stream in order, and these become the generated class's string constants.
   */
  private String[] sConstant = null;
  /**
   * Index-valued pool entries by pool index: a Class or String entry's target index, or, for
   * Fieldref, Methodref and NameAndType, both 16-bit indexes packed in one int. getBits uses it to
   * go from a String entry to its UTF8 text.
   */
  private int[] iConstant = null;
  /**
   * Position of the next unread character inside the current chunk.
   */
  private int SourceDataPointer = 0;
  /**
   * Pending bits, least significant first; getBits and putBits each keep at most the requested
   * width plus five bits here, well under 128.
   */
  private int[] BitCue = new int[128];
  /**
   * Number of valid entries at the front of BitCue.
   */
  private int BitCueBits = 0;
  /**
   * Pool index of the String entry being read. Import sets it to the first String entry, and
   * getBits moves it on by one per exhausted chunk, which relies on the chunk entries being
   * consecutive as export writes them.
   */
  private int SourceStringNumber = 0;
  /**
   * The decoded tile sheet and scanner strip. ExtractImage and ExtractScannerImage cut tiles from
   * them, and cause-and-effect objects receive IPics to resolve their own pictures.
   */
  private Image IPics, IScanner; // These are only used
  // when a file is being imported.
  private StringBuffer sbBuffer = new StringBuffer();
  /**
   * The 64 stream symbols; a character's index is its 6-bit value, e.g. 'A' is 0, 'a' is 26, '1'
   * is 52, '0' is 61 and '-' is 63.
   */
  private static final String IOARRAY =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+-";
  /**
   * Parses just enough of the class file to reach its superclass name and returns true only when
   * it equals the marker name. A missing file, wrong magic number, unsupported constant tag or
   * read failure yields false, with progress printed to standard output. It overwrites sConstant
   * and iConstant as a side effect.
   */
  public boolean bIsLaserSquadScenarioFile(String FileName) // To determine
    {                                      // if a file is the scenario.
    System.out.print(FileName+"=");
    FileInputStream ClassFile;
    try { ClassFile = new FileInputStream(FileName); }
    catch (FileNotFoundException fnfe)
      { System.out.println("Failed to load"); return false; }
    System.out.println("loaded");
    DataInputStream ClassData = new DataInputStream(ClassFile);
    short ThisClass;
    try
      {
      // Class-file magic number; the following int, holding the minor and major version, is read
      // and ignored.
      if (ClassData.readInt()==-889275714)
        { ClassData.readInt(); }
        else { ClassFile.close(); return false; }
      // Constant pool count; entries run from 1 to count-1, so slot 0 stays empty.
      short ConstantPoolTop = ClassData.readShort();
      sConstant = new String[ConstantPoolTop];
      iConstant = new int[ConstantPoolTop];
      int a=1;
      while (a<ConstantPoolTop)
        {
        // Only the tags export writes are understood: 1 UTF8, 7 Class, 8 String, 9 Fieldref, 10
        // Methodref, 12 NameAndType; any other tag ends the check with false.
        switch (ClassData.readUnsignedByte())
          {
          case (1):
            {
            // readUTF reads a two-byte length and modified UTF-8 bytes, the same layout the class
            // file uses for tag 1.
            sConstant[a] = ClassData.readUTF();
            break; }
          case (7): { iConstant[a] = ClassData.readShort(); break; }
          case (8): { iConstant[a] = ClassData.readShort(); break; }
          // Two 16-bit indexes read as one int; the shown code never unpacks them.
          case (9): { iConstant[a] = ClassData.readInt(); break; }
          case (10): { iConstant[a] = ClassData.readInt(); break; }
          case (12): { iConstant[a] = ClassData.readInt(); break; }
          default:
            { ClassFile.close(); return false; }
          }
        a++;
        }
      // Skips access flags and this_class; the third short is super_class, so the check below
      // compares the superclass name, which export sets to the marker class.
      ClassData.readShort(); ClassData.readShort();
      ThisClass = ClassData.readShort();
      ClassFile.close(); }
    catch (IOException ioe)
      { try { ClassFile.close(); } catch (IOException e) {} return false; }
    // The super_class entry is a Class constant whose stored index leads to the UTF8 name.
    return (sConstant[iConstant[ThisClass]].equals("LaserSquadScenarioFile")); }
  /**
   * Reads 7-bit characters until a 10, which is not returned. A 13 gets a '\n' appended, restoring
   * the carriage-return line-feed pairs whose line feeds putLine dropped; e.g. codes 72,13,105,10
   * give "H\r\ni".
   */
  private final String readLine() // reads one line from the class file.
    {
    StringBuffer ThisString = new StringBuffer(20);
    int NextChar;
    do
      {
      NextChar = getBits(7);
      if (NextChar==10) { break; }
      ThisString.append((char)NextChar);
      if (NextChar==13) { ThisString.append('\n'); }
      } while (true);
    return ThisString.toString(); }
  /**
   * Refills BitCue six bits per stream character until it holds BitLength bits, then returns the
   * lowest BitLength bits with the first-queued bit as bit 0. Example: with an empty cue,
   * getBits(7) consumes two characters (12 bits), returns bits 0 to 6 and leaves five pending.
   * getBits(0) returns 0 without reading.
   */
  private final int getBits(int BitLength) // gets the bits one number at a time.
    { // (reads ahead dynamicly to do so.)
    int ReturnValue=0;
    while (BitLength>BitCueBits)
      {
      char Letter = sConstant[iConstant[SourceStringNumber]].charAt(SourceDataPointer++);
      // At the end of a chunk, moves to the next pool entry, which must be the next String
      // constant.
      if (SourceDataPointer==sConstant[iConstant[SourceStringNumber]].length())
        { SourceDataPointer=0; SourceStringNumber++; }
      long WhichOne = ScenarioIO.IOARRAY.indexOf(Letter);
      // Unpacks the character's 6-bit value low bit first, the order putBits packs it.
      for (int a=0; a<6; a++)
        { BitCue[BitCueBits++] = (int)(WhichOne&1); WhichOne = WhichOne >> 1; } }
    for (int a=0; a<BitLength; a++) { ReturnValue = ReturnValue + (BitCue[a] << a); }
    // Shifts the remaining bits to the front; copying 99-BitLength entries covers every pending
    // bit, since at most BitLength+5 are present.
    for (int a=0; a<99-BitLength; a++) { BitCue[a]=BitCue[a+BitLength]; }
    BitCueBits-=BitLength;
    return ReturnValue; }
  /**
   * Reads BitLength bits as two's complement: values in the upper half are lowered by 2^BitLength,
   * e.g. 8 bits reading 250 give 250-256 = -6. For 32 bits the int from getBits already carries
   * the sign and the comparison never fires.
   */
  private final int getSignedBits(int BitLength) // as getBits except that it
    { // returns a signed value.
    int GetBitsValue = getBits(BitLength);
    if (GetBitsValue>=(1L<<BitLength)/2) { GetBitsValue-=(1L<<BitLength);  }
    return GetBitsValue; }
  /**
   * The element count comes as a low 16-bit word, then a high one, e.g. 5 and 0 give 5. A count of
   * 0, or a negative int when the high word sets bit 15, returns null without reading elements;
   * otherwise each element is one unsigned 16-bit value.
   */
  private final int[] getCauseAndEffect() // Converts a string of numbers into
    { // a cause and effect array.
    int LengthOfArray = getBits(16)+(getBits(16)<<16);
    if (LengthOfArray<=0) { return null; }
    int[] ReturnArray = new int[LengthOfArray];
    for (int a=0; a<ReturnArray.length; a++) { ReturnArray[a]=getBits(16); }
    return ReturnArray; }
  /**
   * Decodes one picture by a 12-bit type. Type 0 loads the image named by the next line through
   * the toolkit, type 2 reads raw 24-bit pixels, and any other value reads a palette followed by
   * GIF-style LZW codes. Width and height are stored as two bytes each, high byte first.
   */
  private final Image getImage() // Takes an image from the class file.
    {
    int[] Palette = new int[256];
    // Scratch for one expanded string, filled from its last pixel back to its first.
    int[] Prefix = new int[4096];
    // The code table: an entry is (prefix code << 12) + last pixel of the string. Root entries
    // carry 0xFFFF000 in bits 12 to 27 instead, which ends a walk because no prefix code reaches
    // bit 24.
    int[] Suffix = new int[4096];
    int ImageType = getBits(12);
    if (ImageType==0) { return Toolkit.getDefaultToolkit().createImage(readLine()); }
    if (ImageType==2)
      {
      int ImageWidth = (getBits(8)<<8) + getBits(8);
      int ImageHeight = (getBits(8)<<8) + getBits(8);
      int[] ImageBuffer = new int[ImageWidth*ImageHeight];
      // Forces full alpha; the stream carries only RGB.
      for (int a=0; a<ImageBuffer.length; a++) { ImageBuffer[a] = 0xFF000000|getBits(24); }
      return Toolkit.getDefaultToolkit().createImage(new
        MemoryImageSource(ImageWidth, ImageHeight, ImageBuffer, 0, ImageWidth)); }
    int ImageWidth = (getBits(8)<<8) + getBits(8);
    int ImageHeight = (getBits(8)<<8) + getBits(8);
    int[] ImageBuffer = new int[ImageWidth*ImageHeight+1];
    int PaletteSize = getBits(8);
    // Depths above 8 return an all-zero, fully transparent image of the stated size without
    // reading further.
    if (PaletteSize>8) // A palette holds at most 256 colours.
      { return Toolkit.getDefaultToolkit().createImage(new
        MemoryImageSource(ImageWidth, ImageHeight, ImageBuffer, 0, ImageWidth)); }
    // PaletteSize is the bit depth, so 1<<PaletteSize colours follow; e.g. depth 3 reads eight
    // 24-bit entries, each made opaque.
    for (int a=0; a<(1<<PaletteSize); a++)
      { Palette[a]=0xFF000000; Palette[a]=Palette[a]|getBits(24); }
    // The initial code width is depth+1 with a floor of 3, the rule OutputImage uses. E.g. depth 3
    // gives width 4, clear code 8, end code 9, first free code 10 and a first width limit of 16.
    int LZWStartOfDictionary = PaletteSize+1;
    if (PaletteSize<=1) { LZWStartOfDictionary=3; }
    int LZWClearCode = 1<<(LZWStartOfDictionary-1); // Begin LZW
    int LZWEndOfInformation = LZWClearCode+1; // decompression
    int LZWNextFreeCode = LZWEndOfInformation+1;
    int LZWDictionarySize = 1<<LZWStartOfDictionary;
    int LZWCodeLength = LZWStartOfDictionary;
    // Seeds roots for every pixel value and both control codes.
    for (int a=0; a<=LZWEndOfInformation; a++)
      { Suffix[a] = a | 0xFFFF000; }
    // Code read before the current one. It is -1 right after the start or a clear code, so no
    // entry is built from the first code.
    int LZWLastPrevious = -1;
    int CurrentBlock = 0;
    while (true)
      {
      int LZWCode = getBits(LZWCodeLength);
      if (LZWCode==LZWEndOfInformation) // Check for end of information code.
        { break; }
      if (LZWCode==LZWClearCode) // Check for clear table code.
        {
        LZWNextFreeCode = LZWEndOfInformation+1;
        LZWCodeLength = LZWStartOfDictionary;
        LZWDictionarySize = 1<<LZWStartOfDictionary;
        LZWLastPrevious = -1;
        continue; }
      // A code beyond the next free slot, or the next free slot with no previous string to build
      // it from, cannot be decoded. Decoding stops there and any pixels not yet written stay zero.
      if (LZWCode>LZWNextFreeCode || (LZWCode==LZWNextFreeCode && LZWLastPrevious==-1))
        { break; } // Code outside the dictionary.
      int LZWBlockSize = 0;
      // Widens once the next free slot is 2^width-1. This decoder adds each entry one code later
      // than OutputImage, which widens after assigning 2^width, so both sides switch width before
      // the same code. Width stops at 12 bits.
      if (LZWNextFreeCode==LZWDictionarySize-1)
        {
        if (LZWCodeLength<12)
          {
          LZWCodeLength++;
          LZWDictionarySize = 1<<LZWCodeLength; } }
      // The code being defined right now (the K-w-K case): its string is the previous string plus
      // that string's own first pixel, so its entry is built from LZWLastPrevious before expansion
      // below.
      if (LZWCode==LZWNextFreeCode) // Code not yet in the dictionary.
        {
        int CurrentCode = Suffix[LZWLastPrevious];
        while (true)
          {
          // Walks from the last pixel back to the root, so the string's first pixel ends at index
          // LZWBlockSize-1.
          Prefix[LZWBlockSize++]=CurrentCode&((1<<LZWStartOfDictionary)-1);
          if ((CurrentCode&0xFFFF000)==0xFFFF000) { break; }
          CurrentCode = Suffix[(CurrentCode>>12)&0xFFF]; }
        Suffix[LZWCode] = (LZWLastPrevious<<12)+Prefix[LZWBlockSize-1]; }
      // Expands the current code into Prefix, last pixel first.
      int CurrentCode = Suffix[LZWCode];
      int BackwardsByte = 0;
      while (true)
        {
        Prefix[BackwardsByte++]=CurrentCode&((1<<LZWStartOfDictionary)-1);
        if ((CurrentCode&0xFFFF000)==0xFFFF000) { break; }
        CurrentCode = Suffix[(CurrentCode>>12)&0xFFF]; }
      // While the table has room, the new entry is the previous string plus this string's first
      // pixel. Once it is full at 12 bits, no entries are added and the previous code is left
      // unchanged.
      if (LZWNextFreeCode<LZWDictionarySize) { if (LZWLastPrevious!=-1)
        { Suffix[LZWNextFreeCode++] = (LZWLastPrevious<<12)+Prefix[BackwardsByte-1]; }
        LZWLastPrevious = LZWCode; } // Unpack LZW code.
      // Copies the string forward by reading Prefix backwards; writes past the pixel count are
      // dropped and indexes are masked to 0..255 before the palette lookup.
      while (BackwardsByte>0 && CurrentBlock<ImageBuffer.length)
        { BackwardsByte--; ImageBuffer[CurrentBlock++]=Palette[Prefix[BackwardsByte]&255]; } }
    return Toolkit.getDefaultToolkit().createImage(new
      MemoryImageSource(ImageWidth, ImageHeight, ImageBuffer, 0, ImageWidth)); }
  /**
   * Copies tile ImageNumber of IPics into a new 32x32 image. The sheet is 16 tiles wide, so tile
   * 37 is column 5, row 2, drawn at offset (-160,-64). The copy is handed to DelayedAddImageToPool
   * before it is returned, and IPics must already be decoded.
   */
  protected Image ExtractImage(int ImageNumber,
    LaserSquadScenarioEditor ThisScenario) // Returns 1 of the pictures of the scenario.
    {
    Image Output = ThisScenario.createImage(32,32);
    Output.getGraphics().drawImage(IPics,-((ImageNumber%16)<<5),-((ImageNumber/16)<<5),null);
    ThisScenario.DelayedAddImageToPool(Output);
    return Output; }
  /**
   * Copies cell ImageNumber of the one-row scanner strip, 6 pixels per cell, into a new 6x6 image
   * registered the same way; e.g. cell 3 is drawn at x offset -18.
   */
  protected Image ExtractScannerImage(int ImageNumber,
    LaserSquadScenarioEditor ThisScenario) // Returns 1 of the scanner images.
    {
    Image Output = ThisScenario.createImage(6,6);
    Output.getGraphics().drawImage(IScanner,-(ImageNumber*6),0,null);
    ThisScenario.DelayedAddImageToPool(Output);
    return Output; }
  /**
   * Reads the constant pool and checks the marker superclass. It then decodes the bit stream field
   * by field in the order ExportScenario writes it, reporting progress on StatusUpdate. Failures
   * before decoding return without touching the editor, most of them after a message box. The
   * decoded objects replace the editor's data on the event thread.
   */
  public void ImportScenario(LaserSquadScenarioEditor ThisScenario,
    String FileName, LoadSaveMessageDialog StatusUpdate)
    { // Imports a scenario file.
    FileInputStream ClassFile = null;
    try { ClassFile = new FileInputStream(FileName); }
    catch (FileNotFoundException fnfe)
      { new MessageBox(ThisScenario, "Import Error", "Can't find file.", MessageBox.MB_OK); return; }
    DataInputStream ClassData = new DataInputStream(ClassFile);
    StatusUpdate.ChangeMessage("Loading data.");
    int[] ConstantPoolTypes;
    short ThisClass;
    try
      {
      if (ClassData.readInt()==-889275714)
        { ClassData.readInt(); }
        else { ClassFile.close(); new MessageBox(ThisScenario, "Import Error", ".class file is corrupt.", MessageBox.MB_OK); return; }
      short ConstantPoolTop = ClassData.readShort();
      sConstant = new String[ConstantPoolTop];
      iConstant = new int[ConstantPoolTop];
      // Tags are kept so that the start of the stream can be found as the first String entry.
      ConstantPoolTypes = new int[ConstantPoolTop];
      for (int a=1; a<ConstantPoolTop; a++)
        {
        ConstantPoolTypes[a]=ClassData.readUnsignedByte();
        switch (ConstantPoolTypes[a])
          {
          case (1):
            {
            sConstant[a] = ClassData.readUTF();
            // Only UTF8 entries move the bar, and only across the first quarter of the range.
            StatusUpdate.SetPercent(a,ConstantPoolTop*4);
            break; }
          case (7): { iConstant[a] = ClassData.readShort(); break; }
          case (8): { iConstant[a] = ClassData.readShort(); break; }
          case (9): { iConstant[a] = ClassData.readInt(); break; }
          case (10): { iConstant[a] = ClassData.readInt(); break; }
          case (12): { iConstant[a] = ClassData.readInt(); break; }
          // An unknown tag prints only to standard output; no dialog is shown.
          default:
            { ClassFile.close(); System.out.println("Unknown constant pool tag:"+ConstantPoolTypes[a]); return; }
          }
        }
      ClassData.readShort(); ClassData.readShort();
      ThisClass = ClassData.readShort();
      ClassFile.close(); }
    catch (IOException ioe)
      { try { ClassFile.close(); } catch (IOException e) {} new MessageBox(ThisScenario, "Import Error", ".class file is corrupt.", MessageBox.MB_OK); return; }
    // Compares the superclass name, as bIsLaserSquadScenarioFile does.
    if (!sConstant[iConstant[ThisClass]].equals("LaserSquadScenarioFile"))
      { new MessageBox(ThisScenario, "Import Error", ".class file is not a scenario file.", MessageBox.MB_OK); return; }
    SourceStringNumber=1;
    // The stream starts at the first String constant, which export places at pool index 4.
    while (SourceStringNumber<ConstantPoolTypes.length && ConstantPoolTypes[SourceStringNumber]!=8) { SourceStringNumber++; }
    StatusUpdate.SetProgres("Examining data.",1,4);
    // Picture numbers are queued as they are read: item animations, terrain animations,
    // generic-unit profile starts, then death pictures. The extraction passes after the sheet is
    // decoded remove them in that same order, so both sequences must stay aligned.
    Vector ImagesToExtract = new Vector();
    Vector HeldItems = new Vector();
    // Flat list of option triples: text, first effect, second effect.
    Vector ExtraPlayerOptionStrings = new Vector();
    int ScenarioFlags = 0;
    Point[] Nodes = null;
    EditorItem[] Items = null;
    EditorArmour[] Armours = null;
    Rectangle[] RegionBlocks = null;
    int[] RegionNumbers = null;
    int[][] NodeLinks = null;
    // Effect slots default to empty objects and are replaced only if the stream carries their tag.
    CauseAndEffect PreMoveCauseAndEffects = new CauseAndEffect(ThisScenario);
    CauseAndEffect EndOfTurnCauseAndEffects = new CauseAndEffect(ThisScenario);
    // Stays -1 unless tag 3 supplies a value.
    int PathNodeLimit = -1;
    CauseAndEffect SetupEffects = new CauseAndEffect(ThisScenario);
    CauseAndEffect AfterPickupItem = new CauseAndEffect(ThisScenario);
    CauseAndEffect AfterDropItem = new CauseAndEffect(ThisScenario);
    CauseAndEffect ChangeItem = new CauseAndEffect(ThisScenario);
    CauseAndEffect EndGameItem = new CauseAndEffect(ThisScenario);
    CauseAndEffect SelectUnitItem = new CauseAndEffect(ThisScenario);
    CauseAndEffect ItemDestroyed = new CauseAndEffect(ThisScenario);
    CauseAndEffect TerrainDestroyed = new CauseAndEffect(ThisScenario);
    Vector CAEArrays = new Vector();
    Vector CAERoutines = new Vector();
    Image[] IHitImages = new Image[4]; // Create miscellanious variables.
    Image[] IDamageImages = new Image[2];
    String sIntroductionText = new String("");
    String ScenarioName = readLine(); // Begin loading data
    // Discards a 12-bit header value; export writes 1 here.
    getBits(12); // from the class file.
    int MapHeight = getBits(12); // Get map height.
    int MapWidth = getBits(12); // Get map width.
    int MaxNumberOfTurns = getBits(16); // Get maximum number of turns.
    int MaxNumberOfDifficulties = getBits(8); // Get the number of difficulty levels.
    // The header counts here size the arrays read afterwards, so their order must match
    // ExportScenario exactly.
    EditorGenericUnit[] GenericUnits = new EditorGenericUnit[getBits(12)]; // Get the number of Generic Units.
    int MovementCosts = getBits(12); // Get the number of movement costs.
    int NumberOfRegions = getBits(16); // Get the number of regions.
    int NumberOfNodes = getBits(16); // Get the number of nodes.
    // Nodes stays null when the count is 0; node positions are read later only if regions exist.
    if (NumberOfNodes>0) { Nodes = new Point[NumberOfNodes]; }
    EditorTeam[] Teams = new EditorTeam[getBits(8)]; // Get the number of teams.
    EditorUnit[] Units = new EditorUnit[getBits(16)];
    EditorGenericItem[] GenericItems = new EditorGenericItem[getBits(16)];
    EditorTerrain[] Terrains = new EditorTerrain[getBits(16)];
    StatusUpdate.SetProgres("Loading Map.",47,188);
    // Width of each map cell in bits; 0 is allowed and makes every cell 0.
    int NumberOfBitsInMap = getBits(5); // Get the number of bits in the map.
    int[] Map = new int[MapHeight*MapWidth];
    for (int a=0; a<Map.length; a++) // Read the map itself.
      { Map[a] = getBits(NumberOfBitsInMap); }
    StatusUpdate.SetPercent(52,188);
    int[] DeploymentMap = new int[MapHeight*MapWidth];
    // Each deployment cell uses as many bits as there are teams, e.g. 3 teams give 3 bits per
    // cell.
    for (int a=0; a<DeploymentMap.length; a++) // Get the deployment map.
      { DeploymentMap[a] = getBits(Teams.length); }
    // Per-team target lists, which unit records refer to by index and which every cause-and-effect
    // object built below receives.
    int[][] TeamTargetNodes = new int[Teams.length][];
    Point[][] TeamTargetPoints = new Point[Teams.length][];
    StatusUpdate.SetProgres("Loading Teams.",57,188);
    for (int a=0; a<Teams.length; a++) // Get each Team.
      {
      Teams[a] = new EditorTeam();
      Teams[a].name = readLine();
      Teams[a].flags = getBits(3);
      Teams[a].ColourOfBorders = getBits(8);
      Teams[a].VictoryPointsForWipeingOutEntirelyTeam = getBits(8);
      Teams[a].StartCredits = getBits(16);
      Teams[a].CreditsAtDifficultyLevel = new int[MaxNumberOfDifficulties];
      // Flag bit 1 marks per-difficulty credits and bit 2 per-difficulty memory lengths; without
      // them the arrays stay zero-filled but sized to the difficulty count.
      if ((Teams[a].flags&1)==1 && MaxNumberOfDifficulties>0)
        {
        for (int b=0; b<MaxNumberOfDifficulties; b++)
          { Teams[a].CreditsAtDifficultyLevel[b] = getBits(16); } }
      Teams[a].MemoryLength = new int[MaxNumberOfDifficulties];
      if ((Teams[a].flags&2)==2)
        {
        for (int b=0; b<MaxNumberOfDifficulties; b++)
          { Teams[a].MemoryLength[b] = getBits(16); } }
      int LengthOfDestroyThroughArray = getBits(16);
      if (LengthOfDestroyThroughArray>0)
        {
        Teams[a].TerrainsCanDestroyToMoveThrough = new int[LengthOfDestroyThroughArray];
        for (int b=0; b<Teams[a].TerrainsCanDestroyToMoveThrough.length; b++)
          { Teams[a].TerrainsCanDestroyToMoveThrough[b] = getBits(16); } }
      int LengthOfTargetNodes = getBits(16);
      if (LengthOfTargetNodes>0)
        {
        TeamTargetNodes[a] = new int[LengthOfTargetNodes];
        TeamTargetPoints[a] = new Point[LengthOfTargetNodes];
        for (int b=0; b<TeamTargetNodes[a].length; b++)
          {
          // Java evaluates constructor arguments left to right, so x is read before y.
          TeamTargetPoints[a][b] = new Point(getBits(12),getBits(12));
          TeamTargetNodes[a][b] = getBits(16);
          // Discards the terrain number that export stores with each target.
          getBits(16); } }
      StatusUpdate.SetPercent(57+(a*2/Teams.length),188); }
    StatusUpdate.SetProgres("Loading Generic Items.",59,188);
    for (int a=0; a<GenericItems.length; a++) // Create each of the generic items.
      {
      GenericItems[a] = new EditorGenericItem();
      GenericItems[a].name = readLine();
      GenericItems[a].flags = getBits(8);
      GenericItems[a].Weight = getBits(12);
      GenericItems[a].Size = getBits(12);
      GenericItems[a].Strength = getBits(12);
      GenericItems[a].ActionPointsToGetPastItem = getBits(8);
      GenericItems[a].FractionOfAPsForHTH = getBits(8);
      GenericItems[a].BaseAccuracyHTH = getBits(12);
      GenericItems[a].BaseDamageHTH = getBits(12);
      GenericItems[a].ExtraDamageHTH = getSignedBits(8);
      GenericItems[a].ExtraAccuracyHTH = getSignedBits(8);
      GenericItems[a].APDivisorSnap = getBits(8);
      GenericItems[a].APDivisorAimed = getBits(8);
      GenericItems[a].APDivisorAuto = getBits(8);
      GenericItems[a].AccuracySnap = getSignedBits(12);
      GenericItems[a].AccuracyAimed = getSignedBits(12);
      GenericItems[a].AccuracyAuto = getSignedBits(12);
      GenericItems[a].DamageShot = getBits(12);
      GenericItems[a].Ammo = getBits(16);
      // A stored 4095 is widened to 65535.
      if (GenericItems[a].Ammo==(1<<12)-1) { GenericItems[a].Ammo=(1<<16)-1; }
      GenericItems[a].MaxRange = getBits(16);
      GenericItems[a].RangedDifficulty = getBits(12);
      GenericItems[a].Cost = new int[Teams.length];
      for (int b=0; b<Teams.length; b++) { GenericItems[a].Cost[b] = getBits(12); }
      GenericItems[a].ThreatValue = new int[Teams.length];
      for (int b=0; b<Teams.length; b++) { GenericItems[a].ThreatValue[b] = getBits(12); }
      // The item's effect list sits here, in the middle of the item record.
      GenericItems[a].HitEffects = new CauseAndEffect(ThisScenario,getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
      GenericItems[a].AnnimationPics = null;
      GenericItems[a].AnnimationTimes = null;
      int LengthOfAnnimation = getBits(16);
      if (LengthOfAnnimation>0)
        {
        GenericItems[a].AnnimationPics = new Image[LengthOfAnnimation];
        GenericItems[a].AnnimationTimes = new int[LengthOfAnnimation];
        for (int b=0; b<GenericItems[a].AnnimationTimes.length; b++)
          { ImagesToExtract.add(new Integer(getBits(16))); GenericItems[a].AnnimationTimes[b] = getBits(16); } }
      GenericItems[a].TargettingAnnimationPics = null;
      GenericItems[a].TargettingAnnimationTimes = null;
      int LengthOfTargettingAnnimation = getBits(16);
      if (LengthOfTargettingAnnimation>0)
        {
        GenericItems[a].TargettingAnnimationPics = new Image[LengthOfTargettingAnnimation];
        GenericItems[a].TargettingAnnimationTimes = new int[LengthOfTargettingAnnimation];
        for (int b=0; b<GenericItems[a].TargettingAnnimationTimes.length; b++)
          { ImagesToExtract.add(new Integer(getBits(16))); GenericItems[a].TargettingAnnimationTimes[b] = getBits(16); } }
      StatusUpdate.SetPercent(59+(a*15/GenericItems.length),188); }
    // Generic units are created before units because each unit record writes its corpse item into
    // its generic unit.
    for (int a=0; a<GenericUnits.length; a++) { GenericUnits[a] = new EditorGenericUnit(ThisScenario); }
    int BitsInGenericUnitNumber=0; // Bits needed to hold the generic unit type.
    // Bit count of the generic-unit total: 5 (binary 101) needs 3 bits, 4 also gives 3, and 0
    // gives 0 bits.
    for (int Temp=GenericUnits.length; Temp>0; Temp=Temp>>1) { BitsInGenericUnitNumber++; }
    StatusUpdate.SetProgres("Loading Units.",74,188);
    for (int a=0; a<Units.length; a++)
      {
      Units[a] = new EditorUnit(ThisScenario);
      Units[a].name = readLine();
      Units[a].UnitType = getBits(BitsInGenericUnitNumber);
      Units[a].Headding = getBits(3);
      Units[a].MorraleValue = new int[Teams.length];
      for (int b=0; b<Teams.length; b++)
        { Units[a].MorraleValue[b] = getSignedBits(12); }
      Units[a].VictoryPoint = new int[Teams.length];
      for (int b=0; b<Teams.length; b++)
        { Units[a].VictoryPoint[b] = getBits(12); }
      int Remains = getBits(16);
      // 65535 means no corpse item and becomes -1; the last unit of each generic type decides the
      // stored value.
      if (Remains==(1<<16)-1) { Remains=-1; }
      GenericUnits[Units[a].UnitType].GenericItemNumberOfCorpse = Remains;
      Units[a].TerrainMovementBand = getBits(12);
      Units[a].TeamNumber = getBits(8);
      Units[a].Strength = getBits(12);
      Units[a].Agility = getBits(12);
      Units[a].WeaponSkill = getBits(12);
      Units[a].CloseCombatDamage = getBits(12);
      Units[a].Toughness = getBits(12);
      Units[a].Size = getBits(12);
      Units[a].MaxSizeCanCarry = getBits(12);
      Units[a].Fatigue = getBits(12);
      Units[a].CurrentActionPoints = getBits(12);
      Units[a].MaxActionPoints = getBits(12);
      Units[a].CurrentConstitution = getBits(12);
      Units[a].MaxConstitution = getBits(12);
      Units[a].CurrentStamina = getBits(12);
      Units[a].MaxStamina = getBits(12);
      Units[a].CurrentMorrale = getBits(12);
      Units[a].MaxMorrale = getBits(12);
      Units[a].ArmourFront = getBits(12);
      Units[a].ArmourRight = getBits(12);
      Units[a].ArmourRear = getBits(12);
      Units[a].ArmourLeft = getBits(12);
      Units[a].ArmourWeight = getBits(12);
      Units[a].StartRound = getBits(16);
      // The width is the difficulty count plus one bits.
      Units[a].DifficultyLevelsAllowedOn = getBits(MaxNumberOfDifficulties+1);
      Units[a].StartY = getBits(12);
      Units[a].StartX = getBits(12);
      Units[a].StartDY = getBits(12);
      Units[a].StartDX = getBits(12);
      Units[a].Flags = getBits(20);
      Units[a].UserDefinedFlags = getBits(20);
      Units[a].InitialPatrolNode = getBits(16);
      int LengthOfPatrolArray = getBits(16);
      if (LengthOfPatrolArray>0)
        {
        Units[a].PatrolNodes = new int[LengthOfPatrolArray];
        for (int b=0; b<Units[a].PatrolNodes.length; b++)
          { Units[a].PatrolNodes[b] = getBits(16); } }
      // Threat values are present only when the scenario has regions; otherwise the field is left
      // as the unit's constructor sets it.
      if (NumberOfRegions>0)
        {
        Units[a].RegionThreatValue = new int[NumberOfRegions];
        for (int b=0; b<NumberOfRegions; b++)
          { Units[a].RegionThreatValue[b] = getBits(12); } }
      Units[a].MinAimedRange = getBits(16);
      Units[a].MinSnapRange = getBits(16);
      int LengthOfTargets = getBits(16);
      if (LengthOfTargets>0)
        {
        Units[a].TargetTerrainsClosestNodes = new int[LengthOfTargets];
        Units[a].TargetTerrainsPositions = new Point[LengthOfTargets];
        for (int b=0; b<Units[a].TargetTerrainsClosestNodes.length; b++)
          {
          int c = getBits(16);
          // Each target is stored as an index into the unit's team target list; the node and a
          // copy of the point are taken from that list.
          Units[a].TargetTerrainsClosestNodes[b] = TeamTargetNodes[Units[a].TeamNumber][c];
          Units[a].TargetTerrainsPositions[b] = new Point(TeamTargetPoints[Units[a].TeamNumber][c]); } }
      Units[a].DeathEffects = new CauseAndEffect(ThisScenario,getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
      Units[a].ItemHeld = null;
      // Held items follow as a count, then per item a 16-bit generic number, a 16-bit ammo value
      // and one bit marking the item in hand. They get no map position and terrain 65535, and are
      // collected for the item array.
      int LengthOfArray = getBits(16);
      while (LengthOfArray>0)
        {
        EditorItem AnItem = new EditorItem();
        AnItem.GenericItemNumber = getBits(16);
        AnItem.Position = new Point(-1,-1);
        AnItem.Owner = Units[a];
        AnItem.AmmoLeftOrPrime = getBits(16);
        AnItem.TerrainUnder = 65535;
        HeldItems.add(AnItem);
        if (getBits(1)==1) { Units[a].ItemHeld = AnItem; }
        LengthOfArray--; }
      StatusUpdate.SetPercent(74+(a*40/Units.length),188); }
    StatusUpdate.SetProgres("Loading Items.",114,188);
    // Held items fill the first slots, followed by as many ground items as the count read here.
    Items = new EditorItem[getBits(16)+HeldItems.size()];
    int ItemNumber=0;
    if (HeldItems.size()>0)
      {
      while (ItemNumber<HeldItems.size())
        { Items[ItemNumber] = (EditorItem)HeldItems.elementAt(ItemNumber); ItemNumber++; } }
    while (ItemNumber<Items.length)
      {
      Items[ItemNumber] = new EditorItem();
      Items[ItemNumber].GenericItemNumber = getBits(16);
      Items[ItemNumber].Position = new Point(getBits(12),getBits(12));
      // 4095 in either coordinate means the item is not on the map.
      if (Items[ItemNumber].Position.x==4095 || Items[ItemNumber].Position.y==4095)
        { Items[ItemNumber].Position.setLocation(-1,-1); }
        else { Items[ItemNumber].bHidden = Map[Items[ItemNumber].Position.x+(Items[ItemNumber].Position.y*MapWidth)]<Terrains.length;
        Items[ItemNumber].bTop = Map[Items[ItemNumber].Position.x+(Items[ItemNumber].Position.y*MapWidth)]==Terrains.length+Items[ItemNumber].GenericItemNumber; }
      Items[ItemNumber].Owner = null;
      Items[ItemNumber].TerrainUnder = getBits(16);
      Items[ItemNumber].AmmoLeftOrPrime = getBits(16);
      StatusUpdate.SetPercent(114+(ItemNumber*2/Items.length),188); ItemNumber++; }
    StatusUpdate.SetProgres("Loading Armours.",116,188);
    // Exactly five armour records, matching the fixed count export writes.
    Armours = new EditorArmour[5];
    for (int a=0; a<5; a++)
      {
      Armours[a] = new EditorArmour();
      Armours[a].Front = getBits(12);
      Armours[a].Left = getBits(12);
      Armours[a].Right = getBits(12);
      Armours[a].Rear = getBits(12);
      Armours[a].Weight = getBits(12);
      Armours[a].Carry = getBits(12);
      Armours[a].Cost = new int[Teams.length];
      for (int b=0; b<Teams.length; b++)
        { Armours[a].Cost[b] = getBits(12); } }
    StatusUpdate.SetProgres("Loading Terrains.",117,188);
    for (int a=0; a<Terrains.length; a++)
      {
      Terrains[a] = new EditorTerrain();
      Terrains[a].name = readLine();
      Terrains[a].Strength = getBits(12);
      Terrains[a].WhatItBecomesWhenDestroyed = getBits(16);
      Terrains[a].ForceAbsorbed = getBits(12);
      Terrains[a].ProtectionToUnit = getBits(12);
      Terrains[a].flags = getBits(12);
      Terrains[a].MaxHideSize = getBits(12);
      Terrains[a].ExplosionForce = getBits(12);
      Terrains[a].ChangesToWhenOpenedOrClosed = getBits(16);
      Terrains[a].ChangesToWhenLockedOrUnlocked = getBits(16);
      int LengthOfKeysArray = getBits(16);
      if (LengthOfKeysArray>0)
        {
        Terrains[a].Keys = new int[LengthOfKeysArray];
        for (int b=0; b<Terrains[a].Keys.length; b++)
          { Terrains[a].Keys[b] = getBits(16); } }
      Terrains[a].VictoryPoints = new int[Teams.length];
      for (int b=0; b<Teams.length; b++)
        { Terrains[a].VictoryPoints[b] = getBits(12); }
      Terrains[a].Morrale = new int[Teams.length];
      for (int b=0; b<Teams.length; b++)
        { Terrains[a].Morrale[b] = getSignedBits(12); }
      // One cost per entry of the header's movement-cost count.
      Terrains[a].MovementCost = new int[MovementCosts];
      for (int b=0; b<MovementCosts; b++)
        { Terrains[a].MovementCost[b] = getBits(12); }
      Terrains[a].AnnimationPics = null;
      Terrains[a].AnnimationTimes = null;
      int LengthOfAnnimation = getBits(16);
      if (LengthOfAnnimation>0)
        {
        Terrains[a].AnnimationPics = new Image[LengthOfAnnimation];
        Terrains[a].AnnimationTimes = new int[LengthOfAnnimation];
        for (int b=0; b<Terrains[a].AnnimationTimes.length; b++)
          { ImagesToExtract.add(new Integer(getBits(16))); Terrains[a].AnnimationTimes[b] = getBits(16); } }
      Terrains[a].TargettingAnnimationPics = null;
      Terrains[a].TargettingAnnimationTimes = null;
      int LengthOfTargettingAnnimation = getBits(16);
      if (LengthOfTargettingAnnimation>0)
        {
        Terrains[a].TargettingAnnimationPics = new Image[LengthOfTargettingAnnimation];
        Terrains[a].TargettingAnnimationTimes = new int[LengthOfTargettingAnnimation];
        for (int b=0; b<Terrains[a].TargettingAnnimationTimes.length; b++)
          { ImagesToExtract.add(new Integer(getBits(16))); Terrains[a].TargettingAnnimationTimes[b] = getBits(16); } }
      StatusUpdate.SetPercent(117+(a*40/Terrains.length),188); }
    StatusUpdate.SetProgres("Loading Generic Units.",157,188);
    // Ends as one past the highest fixed picture tile: profile starts add 16 for their block,
    // death pictures add 1. Relative animation and effect picture numbers are offset by it.
    int StartOfLotsPictures = 0;
    // Reused for every generic unit; each entry holds the tile where that item's 16-tile profile
    // block starts.
    int[] UnitItemProfiles = new int[GenericItems.length];
    for (int a=0; a<GenericUnits.length; a++)
      {
      int[] ProfilePics = new int[1];
      int[] NumberInstances = new int[1];
      // The first value is the unit's base profile start, which becomes profile 0 even if no item
      // uses it.
      ProfilePics[0] = getBits(16);
      if (StartOfLotsPictures<=ProfilePics[0]) { StartOfLotsPictures=ProfilePics[0]+16; }
      for (int b=0; b<UnitItemProfiles.length; b++)
        {
        UnitItemProfiles[b] = getBits(16);
        if (StartOfLotsPictures<=UnitItemProfiles[b]) { StartOfLotsPictures=UnitItemProfiles[b]+16; }
        // Items with the same start share one profile; e.g. base 100 and item starts 100,116,100
        // give profiles [100,116], counts [2,1] and item lists [0,2] and [1].
        if (ScenarioEditorUtility.arrayPos(ProfilePics,UnitItemProfiles[b])!=-1)
          { NumberInstances[ScenarioEditorUtility.arrayPos(ProfilePics,UnitItemProfiles[b])]++; }
          else { ProfilePics = ScenarioEditorUtility.arrayAdd(ProfilePics,UnitItemProfiles[b]);
          NumberInstances = ScenarioEditorUtility.arrayAdd(NumberInstances,1); } }
      GenericUnits[a].UnitPics = new Image[ProfilePics.length][16];
      GenericUnits[a].Items = new int[ProfilePics.length][];
      for (int b=0; b<ProfilePics.length; b++)
        {
        GenericUnits[a].Items[b] = new int[NumberInstances[b]];
        int c=0;
        for (int d=0; d<UnitItemProfiles.length; d++)
          { if (UnitItemProfiles[d]==ProfilePics[b])
            { GenericUnits[a].Items[b][c++]=d; } }
        // Profile starts are absolute sheet tiles, unlike animation frames.
        ImagesToExtract.add(new Integer(ProfilePics[b])); }
      StatusUpdate.SetPercent(157+(a*3/GenericUnits.length),188); }
    for (int a=0; a<GenericUnits.length; a++)
      {
      int[] DeathPicNumbers = new int[0];
      while (true)
        {
        // Death picture tiles are listed until a 0, so tile 0 can never be a death picture.
        int TempArrayDropIn = getBits(16);
        if (TempArrayDropIn==0) { break; }
        if (StartOfLotsPictures<=TempArrayDropIn) { StartOfLotsPictures=TempArrayDropIn+1; }
        DeathPicNumbers = ScenarioEditorUtility.arrayAdd(DeathPicNumbers,TempArrayDropIn); }
      if (DeathPicNumbers.length>0)
        {
        GenericUnits[a].DeathPics = new Image[DeathPicNumbers.length];
        for (int b=0; b<DeathPicNumbers.length; b++)
          { ImagesToExtract.add(new Integer(DeathPicNumbers[b])); } }
      StatusUpdate.SetPercent(160+(a*2/GenericUnits.length),188); }
    for (int a=0; a<GenericUnits.length; a++)
      { GenericUnits[a].name = readLine(); }
    // Region blocks, the route table and nodes are present only when regions exist, which is also
    // the only case in which export writes nodes.
    if (NumberOfRegions>0)
      {
      StatusUpdate.SetProgres("Loading Regions.",162,188);
      int NumberOfRegionBlocks = getBits(16);
      RegionBlocks = new Rectangle[NumberOfRegionBlocks];
      RegionNumbers = new int[NumberOfRegionBlocks];
      for (int a=0; a<RegionBlocks.length; a++)
        {
        int StartY = getBits(12);
        int EndY = getBits(12);
        int StartX = getBits(12);
        // Rows, then columns, are stored as tile coordinates and scaled by 32 into pixel
        // rectangles. Left-to-right argument evaluation makes the inline getBits read the end
        // column after the start column. E.g. rows 2..5 and columns 1..4 give (32,64,96,96).
        RegionBlocks[a] = new Rectangle(StartX<<5,StartY<<5,
          (getBits(12)-StartX)<<5,(EndY-StartY)<<5);
        RegionNumbers[a] = getBits(12); }
      // Skips the route table of (regions+1)^2 16-bit values, e.g. 9 values for 2 regions.
      for (int a=0; a<=NumberOfRegions; a++)
        {
        for (int b=0; b<=NumberOfRegions; b++) { getBits(16); }
        StatusUpdate.SetPercent(163+(a*2/NumberOfRegions),188); }
      StatusUpdate.SetProgres("Loading Nodes.",165,188);
      for (int a=0; a<NumberOfNodes; a++)
        { Nodes[a] = new Point(getBits(12),getBits(12)); }
      // NodeLinks keeps only the target node of each pair; the distance word is read and dropped.
      if (NumberOfNodes>0) { NodeLinks = new int[Nodes.length][]; }
      for (int a=0; a<NumberOfNodes; a++)
        {
        int LinkCount = getBits(16)/2; // Stored as link and distance pairs.
        NodeLinks[a] = new int[LinkCount];
        if (LinkCount>0)
          { for (int b=0; b<LinkCount; b++)
            { NodeLinks[a][b]=getBits(16); getBits(16); } }
        StatusUpdate.SetPercent(166+(a*2/Nodes.length),188); } }
    StatusUpdate.SetProgres("Loading Effects.",168,188);
    int EffectsPercents = 0;
    int EffectWhich = 0;
    // Optional sections follow, each with an 8-bit tag, until a 0 tag. A repeated single-slot tag
    // replaces the earlier value, while tags 4, 15 and 16 accumulate. A tag with no case reads
    // nothing more before the next tag.
    while ((EffectWhich=getBits(8))!=0)
      {
      // Progress moves by one per tag, for at most five steps.
      StatusUpdate.SetPercent(168+EffectsPercents,188);
      if (EffectsPercents<5) { EffectsPercents++; }
      switch (EffectWhich)
        {
        case 1:
          { PreMoveCauseAndEffects = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 2:
          { EndOfTurnCauseAndEffects = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 3:
          { PathNodeLimit = getBits(12);
          continue; }
        case 4:
          {
          ExtraPlayerOptionStrings.add(readLine());
          ExtraPlayerOptionStrings.add(new CauseAndEffect(ThisScenario,
            getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints));
          ExtraPlayerOptionStrings.add(new CauseAndEffect(ThisScenario,
            getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints));
          continue; }
        case 5:
          { SetupEffects = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 6:
          { AfterPickupItem = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 7:
          { AfterDropItem = new CauseAndEffect(ThisScenario,
             getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 8:
          {
          // Drops the scenario name repeated in this section.
          readLine();
          sIntroductionText = readLine();
          for (int a=0; a<Teams.length; a++)
            { Teams[a].DeploymentText = readLine(); }
          for (int a=0; a<Teams.length; a++)
            { Teams[a].VictoryText = readLine(); }
          continue; }
        case 9:
          { ChangeItem = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 10:
          { EndGameItem = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 11:
          { SelectUnitItem = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 12:
          { ItemDestroyed = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 13:
          { TerrainDestroyed = new CauseAndEffect(ThisScenario,
              getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          continue; }
        case 14:
          { ScenarioFlags = getBits(12);
          continue; }
        case 15:
          {
          Object[] NewCAEARRAY = new Object[2];
          NewCAEARRAY[0]=new Integer(getBits(12));
          // The length comes as two 16-bit halves; a negative total is clamped to an empty array.
          int[] ArrayValues = new int[Math.max(0,getBits(16)+(getBits(16)<<16))];
          int iArrayValue=0;
          while (iArrayValue<ArrayValues.length)
            { ArrayValues[iArrayValue++]=getSignedBits(32); }
          NewCAEARRAY[1]=ArrayValues;
          CAEArrays.add(NewCAEARRAY);
          continue; }
        case 16:
          {
          Object[] NewCAEROUTINE = new Object[2];
          NewCAEROUTINE[0]=readLine();
          NewCAEROUTINE[1]=new CauseAndEffect(ThisScenario,
            getCauseAndEffect(),TeamTargetNodes,TeamTargetPoints);
          CAERoutines.add(NewCAEROUTINE);
          continue; } } }
    String[] ExtraPlayerOptionsText = null;
    CauseAndEffect[] ExtraPlayerOptionsFirstEffects = null;
    CauseAndEffect[] ExtraPlayerOptionsSecondEffects = null;
    if (!ExtraPlayerOptionStrings.isEmpty())
      {
      // Splits the flat vector back into three parallel arrays, three entries per option.
      ExtraPlayerOptionsText = new String[ExtraPlayerOptionStrings.size()/3];
      ExtraPlayerOptionsFirstEffects = new CauseAndEffect[ExtraPlayerOptionsText.length];
      ExtraPlayerOptionsSecondEffects = new CauseAndEffect[ExtraPlayerOptionsText.length];
      int Pointer = 0;
      for (int a=0; a<ExtraPlayerOptionsText.length; a++)
        {
        ExtraPlayerOptionsText[a]=(String)ExtraPlayerOptionStrings.elementAt(Pointer++);
        ExtraPlayerOptionsFirstEffects[a]=(CauseAndEffect)ExtraPlayerOptionStrings.elementAt(Pointer++);
        ExtraPlayerOptionsSecondEffects[a]=(CauseAndEffect)ExtraPlayerOptionStrings.elementAt(Pointer++); } }
    // Get the scenario images from the source bitstream.
    StatusUpdate.SetProgres("Loading Graphics.",173,188);
    // The tile sheet comes first in the stream, then the scanner strip, matching export's order.
    IPics = getImage();
    StatusUpdate.SetPercent(183,188);
    IScanner = getImage();
    StatusUpdate.SetPercent(188,188);
    // Tile layout: terrain map pictures start at 0, item map pictures at the terrain count, and
    // unit map pictures after those. This base then starts the matching target pictures in the
    // same order.
    int BaseNoLookupPics = Units.length+GenericItems.length+Terrains.length;
    // Break all these images down into smaller ones.
    for (int a=0; a<GenericItems.length; a++)
      {
      // An item's map picture follows the terrains; its target picture follows all terrain target
      // pictures.
      GenericItems[a].MapPic = ExtractImage(Terrains.length+a,ThisScenario);
      GenericItems[a].TargetPic = ExtractImage(a+Terrains.length+BaseNoLookupPics,ThisScenario);
      if (GenericItems[a].AnnimationPics!=null)
        { for (int b=0; b<GenericItems[a].AnnimationPics.length; b++)
          { GenericItems[a].AnnimationPics[b] = ExtractImage(StartOfLotsPictures+((Integer)ImagesToExtract.remove(0)).intValue(),ThisScenario); } }
      if (GenericItems[a].TargettingAnnimationPics!=null)
        { for (int b=0; b<GenericItems[a].TargettingAnnimationPics.length; b++)
          { GenericItems[a].TargettingAnnimationPics[b] = ExtractImage(StartOfLotsPictures+((Integer)ImagesToExtract.remove(0)).intValue(),ThisScenario); } } }
    for (int a=0; a<Terrains.length; a++)
      {
      Terrains[a].MapPic = ExtractImage(a,ThisScenario);
      Terrains[a].TargetPic = ExtractImage(a+BaseNoLookupPics,ThisScenario);
      if (Terrains[a].AnnimationPics!=null)
        { for (int b=0; b<Terrains[a].AnnimationPics.length; b++)
          { Terrains[a].AnnimationPics[b] = ExtractImage(StartOfLotsPictures+((Integer)ImagesToExtract.remove(0)).intValue(),ThisScenario); } }
      if (Terrains[a].TargettingAnnimationPics!=null)
        { for (int b=0; b<Terrains[a].TargettingAnnimationPics.length; b++)
          { Terrains[a].TargettingAnnimationPics[b] = ExtractImage(StartOfLotsPictures+((Integer)ImagesToExtract.remove(0)).intValue(),ThisScenario); } } }
    for (int a=0; a<GenericUnits.length; a++)
      {
      for (int b=0; b<GenericUnits[a].UnitPics.length; b++)
        {
        // Each profile takes 16 consecutive tiles from its absolute start.
        int Start = ((Integer)ImagesToExtract.remove(0)).intValue();
        for (int c=0; c<16; c++)
          { GenericUnits[a].UnitPics[b][c] = ExtractImage(Start+c,ThisScenario); } } }
    for (int a=0; a<GenericUnits.length; a++)
      {
      if (GenericUnits[a].DeathPics!=null)
        { for (int b=0; b<GenericUnits[a].DeathPics.length; b++)
          { GenericUnits[a].DeathPics[b] = ExtractImage(((Integer)ImagesToExtract.remove(0)).intValue(),ThisScenario); } } }
    // The cursor, one deploy picture per team, then two damage and four hit pictures follow the
    // target pictures, and PicNumber walks through them in that order.
    int PicNumber=(Terrains.length+GenericItems.length+Units.length)*2;
    Image ICursor = ExtractImage(PicNumber++,ThisScenario);
    for (int b=0; b<Teams.length; b++)
      { Teams[b].iDeployPic = ExtractImage(PicNumber++,ThisScenario); }
    // Cause-and-effect objects resolve their own pictures against the sheet and the first free
    // tile, once the sheet exists.
    for (int b=0; b<Units.length; b++)
      { if (Units[b].DeathEffects!=null)
        { Units[b].DeathEffects.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains); } }
    for (int b=0; b<GenericItems.length; b++)
      { if (GenericItems[b].HitEffects!=null)
        { GenericItems[b].HitEffects.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains); } }
    PreMoveCauseAndEffects.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    EndOfTurnCauseAndEffects.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    SetupEffects.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    if (ExtraPlayerOptionsText != null)
      { for (int b=0; b<ExtraPlayerOptionsText.length; b++)
        {
        ExtraPlayerOptionsFirstEffects[b].DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
        ExtraPlayerOptionsSecondEffects[b].DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains); } }
    AfterPickupItem.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    AfterDropItem.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    ChangeItem.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    EndGameItem.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    SelectUnitItem.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    ItemDestroyed.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    TerrainDestroyed.DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains);
    for (int b=0; b<CAERoutines.size(); b++)
      { ((CauseAndEffect)((Object[])CAERoutines.elementAt(b))[1]).DelayedGetImages(this,IPics,StartOfLotsPictures,Terrains); }
    // Scanner cells run teams first, then terrains, then generic items.
    for (int b=0; b<Teams.length; b++)
      { Teams[b].ScannerPic = ExtractScannerImage(b,ThisScenario); }
    for (int b=0; b<Terrains.length; b++)
      { Terrains[b].ScannerPic = ExtractScannerImage(b+Teams.length,ThisScenario); }
    for (int b=0; b<GenericItems.length; b++)
      { GenericItems[b].ScannerPic = ExtractScannerImage(b+Teams.length+Terrains.length,ThisScenario); }
    for (int b=0; b<2; b++) { IDamageImages[b] = ExtractImage(PicNumber++,ThisScenario); }
    for (int b=0; b<4; b++) { IHitImages[b] = ExtractImage(PicNumber++,ThisScenario); }
    StatusUpdate.ChangeMessage("Extracting data.");
    // Move all this data to the main object, and reset the sheet on show, on the event thread,
    // so that no sheet paints the new data with its old fields.
    final int NewScenarioFlags = ScenarioFlags; final EditorItem[] NewItems = Items;
    final EditorArmour[] NewArmours = Armours; final Point[] NewNodes = Nodes;
    final int[][] NewNodeLinks = NodeLinks;
    final CauseAndEffect NewPreMoveCauseAndEffects = PreMoveCauseAndEffects;
    final CauseAndEffect NewEndOfTurnCauseAndEffects = EndOfTurnCauseAndEffects;
    final int NewPathNodeLimit = PathNodeLimit; final CauseAndEffect NewSetupEffects = SetupEffects;
    final String[] NewExtraPlayerOptionsText = ExtraPlayerOptionsText;
    final CauseAndEffect[] NewExtraPlayerOptionsFirstEffects = ExtraPlayerOptionsFirstEffects;
    final CauseAndEffect[] NewExtraPlayerOptionsSecondEffects = ExtraPlayerOptionsSecondEffects;
    final CauseAndEffect NewAfterPickupItem = AfterPickupItem;
    final CauseAndEffect NewAfterDropItem = AfterDropItem;
    final CauseAndEffect NewChangeItem = ChangeItem;
    final CauseAndEffect NewEndGameItem = EndGameItem;
    final CauseAndEffect NewSelectUnitItem = SelectUnitItem;
    final CauseAndEffect NewItemDestroyed = ItemDestroyed;
    final CauseAndEffect NewTerrainDestroyed = TerrainDestroyed;
    final String NewIntroductionText = sIntroductionText;
    final Rectangle[] NewRegionBlocks = RegionBlocks; final int[] NewRegionNumbers = RegionNumbers;
    java.awt.EventQueue.invokeLater(new Runnable() { public void run() {
      ThisScenario.ScenarioName = ScenarioName;
      ThisScenario.iScenarioFlags = NewScenarioFlags;
      ThisScenario.MapHeight = MapHeight;
      ThisScenario.MapWidth = MapWidth;
      ThisScenario.MaxNumberOfTurns = MaxNumberOfTurns;
      ThisScenario.MaxDifficultyLevel = MaxNumberOfDifficulties;
      ThisScenario.NumberOfRegions = NumberOfRegions;
      ThisScenario.Map = Map;
      ThisScenario.DeploymentMap = DeploymentMap;
      ThisScenario.Teams = Teams;
      ThisScenario.GenericItems = GenericItems;
      ThisScenario.Units = Units;
      ThisScenario.Items = NewItems;
      ThisScenario.Armours = NewArmours;
      ThisScenario.Terrains = Terrains;
      ThisScenario.GenericUnits = GenericUnits;
      ThisScenario.Nodes = NewNodes;
      ThisScenario.NodeLinks = NewNodeLinks;
      ThisScenario.PreMoveCauseAndEffects = NewPreMoveCauseAndEffects;
      ThisScenario.EndOfTurnCauseAndEffects = NewEndOfTurnCauseAndEffects;
      ThisScenario.iPathNodeLimit = NewPathNodeLimit;
      ThisScenario.SetupEffects = NewSetupEffects;
      // Options are rebuilt as three-element arrays, the form export reads back.
      ThisScenario.ExtraPlayerOptions.clear();
      if (NewExtraPlayerOptionsText != null)
        { for (int b=0; b<NewExtraPlayerOptionsText.length; b++)
          {
          Object[] ExtraOptions = new Object[3];
          ExtraOptions[0]=NewExtraPlayerOptionsText[b];
          ExtraOptions[1]=NewExtraPlayerOptionsFirstEffects[b];
          ExtraOptions[2]=NewExtraPlayerOptionsSecondEffects[b];
          ThisScenario.ExtraPlayerOptions.add(ExtraOptions); } }
      ThisScenario.AfterPickupItem = NewAfterPickupItem;
      ThisScenario.AfterDropItem = NewAfterDropItem;
      ThisScenario.ChangeItem = NewChangeItem;
      ThisScenario.EndGameItem = NewEndGameItem;
      ThisScenario.SelectUnitItem = NewSelectUnitItem;
      ThisScenario.ItemDestroyed = NewItemDestroyed;
      ThisScenario.TerrainDestroyed = NewTerrainDestroyed;
      ThisScenario.CAEArrays = CAEArrays;
      ThisScenario.CAERoutines = CAERoutines;
      ThisScenario.IHitImages = IHitImages;
      ThisScenario.IDamageImages = IDamageImages;
      ThisScenario.ICursor = ICursor;
      ThisScenario.sIntroductionText = NewIntroductionText;
      ThisScenario.RegionBlocks = NewRegionBlocks;
      ThisScenario.RegionNumbers = NewRegionNumbers;
      // The freshly loaded scenario counts as unchanged.
      ThisScenario.bHasChanged = false;
      ThisScenario.ResetChildren(); } }); }
  /**
   * Writes the low 7 bits of each character and ends with a 10. A character whose low byte is 10
   * is skipped, since it would end the line early; readLine restores a line feed only after a
   * carriage return.
   */
  private void putLine(String ThisString) // Writes a string to the bitstream.
    {
    for (int a=0; a<ThisString.length(); a++)
      { if ((byte)ThisString.charAt(a)!=10) { putBits(7,(byte)ThisString.charAt(a)); } }
    putBits(7,10); }
  /**
   * Queues BitLength bits of ThisNumber, lowest first, ignoring higher bits, so -1 written with 16
   * bits reads back as 65535. Every full group of six bits becomes one IOARRAY character; e.g.
   * bits 1,0,1,1,0,0 give 13, the letter 'N'.
   */
  private void putBits(int BitLength, int ThisNumber) // Reverse of getBits.
    {
    while (BitLength>0)
      { BitCue[BitCueBits++] = ThisNumber & 1;
      ThisNumber = ThisNumber >> 1;
      BitLength--; }
    while (BitCueBits>=6)
      {
      int WhichOne = BitCue[0] + (BitCue[1]<<1) + (BitCue[2]<<2) +
        (BitCue[3]<<3) + (BitCue[4]<<4) + (BitCue[5]<<5);
      sbBuffer.append(ScenarioIO.IOARRAY.charAt(WhichOne));
      // Chunks are cut at 60000 one-byte characters, below the 65535-byte limit of a class-file
      // UTF8 constant.
      if (sbBuffer.length()==60000)
        {
        String[] sConstant2 = new String[sConstant.length+1];
        if (sConstant.length!=0)
          { System.arraycopy(sConstant,0,sConstant2,0,sConstant.length); }
        sConstant2[sConstant.length] = sbBuffer.toString();
        sConstant = sConstant2;
        sbBuffer.setLength(0); }
      BitCueBits-=6;
      // Moves the leftover bits, at most five, to the front.
      if (BitCueBits>0)
        { for (int a=0; a<BitCueBits; a++)
          { BitCue[a]=BitCue[a+6]; } } } }
  /**
   * Negative values are written as value + 2^BitLength, e.g. -6 in 8 bits becomes 250, which
   * getSignedBits maps back.
   */
  private void putSignedBits(int BitLength, int ThisNumber) // Reverse of getSignedBits.
    { if (ThisNumber>=0) { putBits(BitLength,ThisNumber); }
      else { putBits(BitLength,(int)(ThisNumber+(1L<<BitLength))); } }
  /**
   * Writes only the elements, each cut to 16 bits. getCauseAndEffect first reads a low and a high
   * length word, so for a round trip the arrays passed here must carry those two words at their
   * start.
   */
  private void putCauseAndEffect(int[] ThisArray) // Reverse of getCauseAndEffect.
    { for (int a=0; a<ThisArray.length; a++) { putBits(16,ThisArray[a]); } }
  /**
   * Writes an image in the form getImage reads. It grabs the pixels and builds a palette, then
   * writes type 1 (palette and LZW codes), or type 2 (raw 24-bit pixels) once a 257th colour
   * appears. Alpha is dropped. If grabbing is interrupted, it prints a message and writes nothing.
   */
  private void OutputImage(Image ThisImage, int
    Width, int Height) // Reverse of getImage.
    {
    int[] Palette = new int[256];
    int[] ImageBuffer = new int[Width*Height];
    PixelGrabber GrabThePixels = new PixelGrabber
      (ThisImage,0,0,Width,Height,ImageBuffer,0,Width);
    try { GrabThePixels.grabPixels(); }
    catch (InterruptedException ie)
      { ThisImage = null; System.gc();
      System.out.println("Unable to get details of Image"); return; }
    int PaletteColours = 0;
    // Replaces each pixel in place by its palette index, found by linear search; the first pixel
    // opens the palette.
    for (int a=0,b=Height*Width; a<b; a++)
      {
      int Pixel = ImageBuffer[a];
      if (PaletteColours>0)
        {
        boolean Found = false;
        for (int c=0; c<PaletteColours && !Found; c++)
          { if (Pixel==Palette[c]) { Found=true; ImageBuffer[a]=c; break; } }
        if (!Found)
          { if (PaletteColours==256) // Too many colours, so store the image unpacked.
            {
            // Type 2 header: the 12-bit type, then width and height as two bytes each, high byte
            // first.
            putBits(12,2);
            putBits(8,(Width>>8)&255); putBits(8,Width&255);
            putBits(8,(Height>>8)&255); putBits(8,Height&255);
            int Counter=0;
            for (int y=0; y<Height; y++)
              { for (int x=0; x<Width; x++)
                { // Pixels before this one already hold palette indexes.
                putBits(24,(Counter<a?Palette[ImageBuffer[Counter]]:ImageBuffer[Counter])&16777215);
                Counter++; } }
            ImageBuffer = null; System.gc();
            return; }
          ImageBuffer[a]=PaletteColours;
          Palette[PaletteColours++]=Pixel; } }
        else { ImageBuffer[0]=0; Palette[PaletteColours++]=Pixel; } }
    int ColourDepth; // Colour depth is the
    // Smallest depth of at least 1 whose palette holds all colours: 5 colours give depth 3, and 1
    // or 2 colours give depth 1.
    for (ColourDepth=1; 1<<ColourDepth<PaletteColours; ColourDepth++)
      { } // bit length of the colour palette.
    int PaletteSize = 1<<ColourDepth; // The size of the palette.
    int StartOfDictionary = ColourDepth; // The initial number of code bits.
    if (ColourDepth<=1) { StartOfDictionary = 2; }
    // Type 1 header, followed by the depth and all 2^depth palette entries, unused ones zero.
    putBits(12,1);
    putBits(8,(Width>>8)&255); putBits(8,Width&255);
    putBits(8,(Height>>8)&255); putBits(8,Height&255);
    putBits(8,ColourDepth);
    for (int a=0; a<PaletteSize; a++) { putBits(24,Palette[a]&16777215); }
    // LZW compression.
    StartOfDictionary++;
    // Codes start at depth+1 bits with a floor of 3, the rule getImage uses. E.g. depth 3 gives
    // 4-bit codes, clear 8, end 9, first free 10, and widening once code 16 has been assigned.
    int CurrentDictionarySize = StartOfDictionary; // Current code length in bits.
    int ClearCode = 1<<(StartOfDictionary-1);
    int EndOfInformationCode = ClearCode+1;
    int DictionarySize = (1<<StartOfDictionary)+1;
    int[] Dictionary = new int[4096];
    int NextAvailableCode = EndOfInformationCode+1;
    // Initialises dictionary with all original colours.
    for(int a=0; a<=EndOfInformationCode; a++) { Dictionary[a]=a|0xFFFF000; }
    // The code stream opens with a clear code.
    putBits(CurrentDictionarySize,ClearCode);
    // CurrentString is the code of the longest match so far, starting with the first pixel's
    // index.
    int CurrentString=ImageBuffer[0];
    // A search may start at the last matched code, because an extension of code c is always added
    // after c exists.
    int SearchFrom = EndOfInformationCode+1;
    for (int a=1,b=Width*Height; a<b; a++)
      {
      // Key for the current string plus this pixel, in the layout getImage stores.
      int ThisString = (CurrentString<<12)|ImageBuffer[a];
      int c;
      // Search for current string in dictionary.
      for (c=SearchFrom; c<NextAvailableCode && Dictionary[c]!=ThisString; c++) { }
      if (c<NextAvailableCode)
        { SearchFrom=c; CurrentString=c; }
      else // If we have found a string not in the dictionary.
        {
        Dictionary[NextAvailableCode++]=ThisString; // Add the string to the dictionary,
        SearchFrom=EndOfInformationCode+1;
        putBits(CurrentDictionarySize,CurrentString); // Output the code of the known string.
        CurrentString=ThisString&4095; // Start again from the current pixel.
        // At 4095 entries a clear code is sent at the current width, and the table and width
        // restart; the current pixel carries on as the new string.
        if (NextAvailableCode==4095) // Dictionary full, so clear it.
          { putBits(CurrentDictionarySize,ClearCode);
          NextAvailableCode=EndOfInformationCode+1;
          CurrentDictionarySize=StartOfDictionary;
          DictionarySize=(1<<StartOfDictionary)+1; }
        // Widens after assigning code 2^width; getImage takes the matching step one entry earlier.
        if (NextAvailableCode==DictionarySize)
          { CurrentDictionarySize++;
          DictionarySize=(1<<CurrentDictionarySize)+1; } } }
    // Flushes the last match and the end code at the final width.
    putBits(CurrentDictionarySize,CurrentString&4095);
    putBits(CurrentDictionarySize,EndOfInformationCode); // Output EOI code.
    System.gc(); }
  /**
   * Returns the indexes of nodes whose pixel position, node coordinates times 32, lies inside any
   * block numbered Region. The break stops a node from being added twice when several blocks
   * match. The result is empty when there are no nodes.
   */
  private final int[] GetRegionNodes(int Region,
    LaserSquadScenarioEditor ThisScenario) // Gets an array of nodes which
    { // are in the region which has
    int[] ReturnValue = new int[0]; // Region.
    for (int a=0; ThisScenario.Nodes!=null && a<ThisScenario.Nodes.length; a++)
      {
      for (int b=0; b<ThisScenario.RegionBlocks.length; b++)
        {
        if (ThisScenario.RegionNumbers[b]==Region)
          {
          if (ThisScenario.RegionBlocks[b].contains(ThisScenario.Nodes[a].x*32,ThisScenario.Nodes[a].y*32))
            {
            ReturnValue = ScenarioEditorUtility.arrayAdd(ReturnValue,a);
            break; } } } }
    return ReturnValue; }
  /**
   * Depth-first search over links stored as (target, distance) pairs. It returns the shortest
   * total found, -1 when Node2 is unreachable, or 0 when both nodes are equal. CurrentPlace is the
   * path stack, LinkPositions the pair offset tried at each level, and Distances the running
   * totals, which start at -1. A branch is cut when its total beats neither the best seen for that
   * node nor the best route to Node2, and depth is capped at TotalNodes.
   */
  private final int GetBestRouteBetweenNodes(int Node1, // Gets the best
    int Node2, int[][] LinksArray, int TotalNodes) // route between Node1
    { // and Node2.
    int[] CurrentPlace = new int[TotalNodes+2];
    int[] LinkPositions = new int[TotalNodes+2];
    int[] Distances = new int[TotalNodes+2];
    boolean RouteFound = false;
    int Curi = 0;
    int BestDistance = 0;
    int[] CurrentRoute = null;
    int[] BestKnown = new int[TotalNodes];
    int[] BestRoute = new int[TotalNodes+2];
    if (Node1==Node2) { BestRoute[0]=Node1; return 0; }
    BestDistance = Integer.MAX_VALUE;
    for (int a=0; a<TotalNodes; a++)
      { BestKnown[a] = Integer.MAX_VALUE; }
    CurrentPlace[0]=Node1;
    LinkPositions[0]=-2;
    Distances[0]=-1;
    Curi = 0;
    while (Curi>=0)
      {
      if (CurrentPlace[Curi]==Node2)
        {
        RouteFound=true;
        BestDistance=Distances[Curi];
        CurrentRoute=new int[Curi+1];
        for (int b=0; b<Curi+1; b++) { CurrentRoute[b]=CurrentPlace[b]; }
        --Curi; // Go down a row.
        continue; }
      // Steps to the next pair; offsets start at -2, so the first step lands on 0.
      LinkPositions[Curi]+=2;
      if (LinkPositions[Curi]>=LinksArray[CurrentPlace[Curi]].length)
        { --Curi; continue; } // No more links from this node.
      if (TotalNodes==Curi) { --Curi; continue; } // Route can't be longer than the node count.
      CurrentPlace[Curi+1]=LinksArray[CurrentPlace[Curi]][LinkPositions[Curi]];
      if (Curi>0)
        {
        boolean Cont = false;
        for (int b=0; b<Curi; b++)
          { if (CurrentPlace[b]==CurrentPlace[Curi+1])
            { Cont=true; break; } } }
      // Prunes when another path already reached this node more cheaply; ties continue.
      if (Distances[Curi]+LinksArray[CurrentPlace[Curi]][LinkPositions[Curi]+1]>BestKnown[CurrentPlace[Curi+1]])
        { continue; }
      BestKnown[CurrentPlace[Curi+1]]=LinksArray[CurrentPlace[Curi]][LinkPositions[Curi]+1]+Distances[Curi];
      // Prunes paths already longer than the best route to Node2.
      if (Distances[Curi]+LinksArray[CurrentPlace[Curi]][LinkPositions[Curi]+1]>BestDistance) { continue; }
      Distances[Curi+1] = Distances[Curi]+LinksArray[CurrentPlace[Curi]][LinkPositions[Curi]+1];
      Curi++; // Go up a row.
      LinkPositions[Curi]=-2; }
    if (!RouteFound) { return -1; }
    int b;
    for (b=0; ; b++) { BestRoute[b]=CurrentRoute[b]; if (BestRoute[b]==Node2) { break; } }
    BestRoute[b+1]=-1;
    return BestDistance; }
  /**
   * Encodes the whole scenario into the bit stream in the order ImportScenario reads it,
   * collecting extra pictures in ImagesToInsert along the way. It then draws and appends the tile
   * sheet and scanner strip. Finally it writes the stream chunks as String constants of a
   * generated class. Progress runs over a range of 228 steps.
   */
  public void ExportScenario(LaserSquadScenarioEditor ThisScenario,
    String FileName, String ClassName, LoadSaveMessageDialog StatusUpdate)
    {
    // Pictures referenced by effects and animations. Each is written as its position in this list
    // and later drawn after all fixed tiles, in the same order.
    Vector ImagesToInsert = new Vector();
    int[][] TeamTargetNodes = new int[ThisScenario.Teams.length][];
    Point[][] TeamTargetPoints = new Point[ThisScenario.Teams.length][];
    StatusUpdate.ChangeMessage("Analysing data.");
    int NumberOfRegions = ThisScenario.ExportedRegions();
    // Starts a fresh chunk list for this export.
    sConstant = new String[0];
    putLine(ThisScenario.ScenarioName);
    // The 12-bit value the reader discards.
    putBits(12,1); int MapBitsUsed;
    putBits(12,ThisScenario.MapHeight);
    putBits(12,ThisScenario.MapWidth);
    putBits(16,ThisScenario.MaxNumberOfTurns);
    putBits(8,ThisScenario.MaxDifficultyLevel);
    putBits(12,ThisScenario.GenericUnits.length);
    // The movement-cost count is taken from the first terrain, so all terrains need equally long
    // cost arrays and at least one terrain must exist.
    putBits(12,ThisScenario.Terrains[0].MovementCost.length);
    putBits(16,NumberOfRegions);
    // Nodes are counted only when regions exist, matching the reader.
    putBits(16,(NumberOfRegions!=0&&ThisScenario.Nodes!=null)?ThisScenario.Nodes.length:0);
    putBits(8,ThisScenario.Teams.length);
    putBits(16,ThisScenario.Units.length);
    putBits(16,ThisScenario.GenericItems.length);
    putBits(16,ThisScenario.Terrains.length);
    // We now need to devise the number of bits needed for the map.
    int MaxDigitNeeded=0;
    for (int a=0; a<ThisScenario.Map.length; a++) { if (ThisScenario.Map[a]>MaxDigitNeeded) { MaxDigitNeeded=ThisScenario.Map[a]; } }
    // Bits needed for the largest map value, e.g. 300 (binary 100101100) needs 9; an all-zero map
    // needs 0.
    for (MapBitsUsed=0; MaxDigitNeeded>0; MapBitsUsed++) { MaxDigitNeeded=MaxDigitNeeded>>1; }
    putBits(5,MapBitsUsed);
    StatusUpdate.SetProgres("Saving Map.",0,48*4+36);
    for (int a=0; a<ThisScenario.Map.length; a++)
      { putBits(MapBitsUsed,ThisScenario.Map[a]); }
    StatusUpdate.SetPercent(5,48*4+36);
    for (int a=0; a<ThisScenario.DeploymentMap.length; a++)
      { putBits(ThisScenario.Teams.length,ThisScenario.DeploymentMap[a]); }
    StatusUpdate.SetProgres("Saving Teams.",10,48*4+36);
    for (int a=0; a<ThisScenario.Teams.length; a++)
      {
      putLine(ThisScenario.Teams[a].name);
      putBits(3,ThisScenario.Teams[a].flags);
      putBits(8,ThisScenario.Teams[a].ColourOfBorders);
      putBits(8,ThisScenario.Teams[a].VictoryPointsForWipeingOutEntirelyTeam);
      putBits(16,ThisScenario.Teams[a].StartCredits);
      // Mirrors the reader's tests: credits are skipped when the flag is clear or when there are
      // no difficulty levels.
      if (ThisScenario.MaxDifficultyLevel!=0&&(ThisScenario.Teams[a].flags&1)==1)
        { for (int b=0; b<ThisScenario.MaxDifficultyLevel; b++)
          { putBits(16,ThisScenario.Teams[a].CreditsAtDifficultyLevel[b]); } }
      if ((ThisScenario.Teams[a].flags&2)==2)
        { for (int b=0; b<ThisScenario.MaxDifficultyLevel; b++)
          { putBits(16,ThisScenario.Teams[a].MemoryLength[b]); } }
      putBits(16,(ThisScenario.Teams[a].TerrainsCanDestroyToMoveThrough==null)?0:ThisScenario.Teams[a].TerrainsCanDestroyToMoveThrough.length);
      if (ThisScenario.Teams[a].TerrainsCanDestroyToMoveThrough!=null)
        { for (int b=0; b<ThisScenario.Teams[a].TerrainsCanDestroyToMoveThrough.length; b++)
          { putBits(16,ThisScenario.Teams[a].TerrainsCanDestroyToMoveThrough[b]); } }
      // Fills this team's target nodes and points; units below refer to them by index, and effects
      // receive the whole tables.
      ThisScenario.GetTargetTerrains(a,TeamTargetNodes,TeamTargetPoints);
      putBits(16,(TeamTargetNodes[a]==null)?0:TeamTargetNodes[a].length);
      if (TeamTargetNodes[a]!=null)
        { for (int b=0; b<TeamTargetNodes[a].length; b++)
          { putBits(12,TeamTargetPoints[a][b].x);
          putBits(12,TeamTargetPoints[a][b].y);
          putBits(16,TeamTargetNodes[a][b]);
          // Stored with each target but ignored on import.
          putBits(16,ThisScenario.GetTerrainAt(TeamTargetPoints[a][b].x,TeamTargetPoints[a][b].y)); } }
      StatusUpdate.SetPercent(10+(a*2/ThisScenario.Teams.length),48*4+36); }
    StatusUpdate.SetProgres("Saving Generic Items.",12,48*4+36);
    for (int a=0; a<ThisScenario.GenericItems.length; a++)
      {
      putLine(ThisScenario.GenericItems[a].name);
      putBits(8,ThisScenario.GenericItems[a].flags);
      putBits(12,ThisScenario.GenericItems[a].Weight);
      putBits(12,ThisScenario.GenericItems[a].Size);
      putBits(12,ThisScenario.GenericItems[a].Strength);
      putBits(8,ThisScenario.GenericItems[a].ActionPointsToGetPastItem);
      putBits(8,ThisScenario.GenericItems[a].FractionOfAPsForHTH);
      putBits(12,ThisScenario.GenericItems[a].BaseAccuracyHTH);
      putBits(12,ThisScenario.GenericItems[a].BaseDamageHTH);
      // Signed fields written with putBits rely on its masking: -6 in 8 bits becomes 250, which
      // getSignedBits reads back as -6.
      putBits(8,ThisScenario.GenericItems[a].ExtraDamageHTH);
      putBits(8,ThisScenario.GenericItems[a].ExtraAccuracyHTH);
      putBits(8,ThisScenario.GenericItems[a].APDivisorSnap);
      putBits(8,ThisScenario.GenericItems[a].APDivisorAimed);
      putBits(8,ThisScenario.GenericItems[a].APDivisorAuto);
      putBits(12,ThisScenario.GenericItems[a].AccuracySnap);
      putBits(12,ThisScenario.GenericItems[a].AccuracyAimed);
      putBits(12,ThisScenario.GenericItems[a].AccuracyAuto);
      putBits(12,ThisScenario.GenericItems[a].DamageShot);
      putBits(16,ThisScenario.GenericItems[a].Ammo);
      putBits(16,ThisScenario.GenericItems[a].MaxRange);
      putBits(12,ThisScenario.GenericItems[a].RangedDifficulty);
      for (int b=0; b<ThisScenario.Teams.length; b++)
        { putBits(12,ThisScenario.GenericItems[a].Cost[b]); }
      for (int b=0; b<ThisScenario.Teams.length; b++)
        { putBits(12,ThisScenario.GenericItems[a].ThreatValue[b]); }
      putCauseAndEffect(ThisScenario.GenericItems[a].HitEffects.GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints));
      putBits(16,(ThisScenario.GenericItems[a].AnnimationPics==null)?0:ThisScenario.GenericItems[a].AnnimationPics.length);
      if (ThisScenario.GenericItems[a].AnnimationPics!=null)
        { for (int b=0; b<ThisScenario.GenericItems[a].AnnimationPics.length; b++)
          { putBits(16,ImagesToInsert.size());
          ImagesToInsert.add(ThisScenario.GenericItems[a].AnnimationPics[b]);
          putBits(16,ThisScenario.GenericItems[a].AnnimationTimes[b]); } }
      putBits(16,(ThisScenario.GenericItems[a].TargettingAnnimationPics==null)?0:ThisScenario.GenericItems[a].TargettingAnnimationPics.length);
      if (ThisScenario.GenericItems[a].TargettingAnnimationPics!=null)
        { for (int b=0; b<ThisScenario.GenericItems[a].TargettingAnnimationPics.length; b++)
          { putBits(16,ImagesToInsert.size());
          ImagesToInsert.add(ThisScenario.GenericItems[a].TargettingAnnimationPics[b]);
          putBits(16,ThisScenario.GenericItems[a].TargettingAnnimationTimes[b]); } }
      StatusUpdate.SetPercent(12+(a*15/ThisScenario.GenericItems.length),48*4+36); }
    int Temp=0, BitsInGenericUnitNumber=0;
    // The same bit count the reader derives from the generic-unit total.
    for (Temp=ThisScenario.GenericUnits.length,BitsInGenericUnitNumber=0; Temp>0;
      Temp=Temp>>1,BitsInGenericUnitNumber++) { } // Find how many bits are needed
    StatusUpdate.SetProgres("Saving Units.",27,48*4+36); // to save the generic unit type.
    for (int a=0; a<ThisScenario.Units.length; a++)
      {
      putLine(ThisScenario.Units[a].name);
      putBits(BitsInGenericUnitNumber,ThisScenario.Units[a].UnitType);
      putBits(3,ThisScenario.Units[a].Headding);
      for (int b=0; b<ThisScenario.Teams.length; b++)
        { putSignedBits(12,ThisScenario.Units[a].MorraleValue[b]); }
      for (int b=0; b<ThisScenario.Teams.length; b++)
        { putBits(12,ThisScenario.Units[a].VictoryPoint[b]); }
      // The generic unit's corpse item; -1 becomes 65535 through masking.
      putBits(16,ThisScenario.GenericUnits[ThisScenario.Units[a].UnitType].GenericItemNumberOfCorpse);
      putBits(12,ThisScenario.Units[a].TerrainMovementBand);
      putBits(8,ThisScenario.Units[a].TeamNumber);
      putBits(12,ThisScenario.Units[a].Strength);
      putBits(12,ThisScenario.Units[a].Agility);
      putBits(12,ThisScenario.Units[a].WeaponSkill);
      putBits(12,ThisScenario.Units[a].CloseCombatDamage);
      putBits(12,ThisScenario.Units[a].Toughness);
      putBits(12,ThisScenario.Units[a].Size);
      putBits(12,ThisScenario.Units[a].MaxSizeCanCarry);
      putBits(12,ThisScenario.Units[a].Fatigue);
      putBits(12,ThisScenario.Units[a].CurrentActionPoints);
      putBits(12,ThisScenario.Units[a].MaxActionPoints);
      putBits(12,ThisScenario.Units[a].CurrentConstitution);
      putBits(12,ThisScenario.Units[a].MaxConstitution);
      putBits(12,ThisScenario.Units[a].CurrentStamina);
      putBits(12,ThisScenario.Units[a].MaxStamina);
      putBits(12,ThisScenario.Units[a].CurrentMorrale);
      putBits(12,ThisScenario.Units[a].MaxMorrale);
      putBits(12,ThisScenario.Units[a].ArmourFront);
      putBits(12,ThisScenario.Units[a].ArmourRight);
      putBits(12,ThisScenario.Units[a].ArmourRear);
      putBits(12,ThisScenario.Units[a].ArmourLeft);
      putBits(12,ThisScenario.Units[a].ArmourWeight);
      putBits(16,ThisScenario.Units[a].StartRound);
      putBits(ThisScenario.MaxDifficultyLevel+1,ThisScenario.Units[a].DifficultyLevelsAllowedOn);
      putBits(12,ThisScenario.Units[a].StartY);
      putBits(12,ThisScenario.Units[a].StartX);
      putBits(12,ThisScenario.Units[a].StartDY);
      putBits(12,ThisScenario.Units[a].StartDX);
      putBits(20,ThisScenario.Units[a].Flags);
      putBits(20,ThisScenario.Units[a].UserDefinedFlags);
      putBits(16,ThisScenario.Units[a].InitialPatrolNode);
      putBits(16,(ThisScenario.Units[a].PatrolNodes==null)?0:ThisScenario.Units[a].PatrolNodes.length);
      if (ThisScenario.Units[a].PatrolNodes!=null)
        { for (int b=0; b<ThisScenario.Units[a].PatrolNodes.length; b++)
          { putBits(16,ThisScenario.Units[a].PatrolNodes[b]); } }
      if (NumberOfRegions>0)
        { for (int b=0; b<NumberOfRegions; b++)
          { putBits(12,ThisScenario.Units[a].RegionThreatValue[b]); } }
      putBits(16,ThisScenario.Units[a].MinAimedRange);
      putBits(16,ThisScenario.Units[a].MinSnapRange);
      putBits(16,(ThisScenario.Units[a].TargetTerrainsClosestNodes==null)?0:ThisScenario.Units[a].TargetTerrainsClosestNodes.length);
      if (ThisScenario.Units[a].TargetTerrainsClosestNodes!=null)
        { for (int b=0; b<ThisScenario.Units[a].TargetTerrainsClosestNodes.length; b++)
          { int c=0;
          // Finds this target's position in the team's list by node and point; that index is what
          // the reader looks up.
          while (c<TeamTargetNodes[ThisScenario.Units[a].TeamNumber].length &&
            (TeamTargetNodes[ThisScenario.Units[a].TeamNumber][c]!=ThisScenario.Units[a].TargetTerrainsClosestNodes[b] ||
            !TeamTargetPoints[ThisScenario.Units[a].TeamNumber][c].equals(ThisScenario.Units[a].TargetTerrainsPositions[b])))
          { c++; } putBits(16,c); } }
      putCauseAndEffect(ThisScenario.Units[a].DeathEffects.GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints));
      // Held items are found by scanning all items for this unit as owner, and are written in
      // item-array order.
      int LengthOfArray = 0;
      if (ThisScenario.Items!=null) { for (int b=0; b<ThisScenario.Items.length; b++)
        { if (ThisScenario.Items[b].Owner==ThisScenario.Units[a]) { LengthOfArray++; } } }
      putBits(16,LengthOfArray);
      if (LengthOfArray>0) { for (int b=0; b<ThisScenario.Items.length; b++)
        { if (ThisScenario.Items[b].Owner==ThisScenario.Units[a])
          { putBits(16,ThisScenario.Items[b].GenericItemNumber);
          putBits(16,ThisScenario.Items[b].AmmoLeftOrPrime);
          putBits(1,(ThisScenario.Items[b]==ThisScenario.Units[a].ItemHeld)?1:0); } } }
      StatusUpdate.SetPercent(27+(a*40/ThisScenario.Units.length),48*4+36); }
    StatusUpdate.SetProgres("Saving Items.",67,48*4+36);
    int LengthOfArray = 0;
    // Ground items are those with no owner.
    if (ThisScenario.Items!=null) { for (int a=0; a<ThisScenario.Items.length; a++)
      { if (ThisScenario.Items[a].Owner==null) { LengthOfArray++; } } }
    putBits(16,LengthOfArray);
    if (LengthOfArray>0) { for (int a=0; a<ThisScenario.Items.length; a++)
      { if (ThisScenario.Items[a].Owner==null)
        { putBits(16,ThisScenario.Items[a].GenericItemNumber);
        // Off-map positions are written as 4095.
        putBits(12,(ThisScenario.Items[a].Position.x!=-1 && ThisScenario.Items[a].Position.y!=-1)?ThisScenario.Items[a].Position.x:4095);
        putBits(12,(ThisScenario.Items[a].Position.x!=-1 && ThisScenario.Items[a].Position.y!=-1)?ThisScenario.Items[a].Position.y:4095);
        putBits(16,ThisScenario.Items[a].TerrainUnder);
        putBits(16,ThisScenario.Items[a].AmmoLeftOrPrime);
        StatusUpdate.SetPercent(67+(a*2/ThisScenario.Items.length),48*4+36); } } }
    StatusUpdate.SetProgres("Saving Armours.",69,48*4+36);
    for (int a=0; a<5; a++)
      {
      putBits(12,ThisScenario.Armours[a].Front);
      putBits(12,ThisScenario.Armours[a].Left);
      putBits(12,ThisScenario.Armours[a].Right);
      putBits(12,ThisScenario.Armours[a].Rear);
      putBits(12,ThisScenario.Armours[a].Weight);
      putBits(12,ThisScenario.Armours[a].Carry);
      for (int b=0; b<ThisScenario.Teams.length; b++)
        { putBits(12,ThisScenario.Armours[a].Cost[b]); } }
    StatusUpdate.SetProgres("Saving Terrains.",70,48*4+36);
    for (int a=0; a<ThisScenario.Terrains.length; a++)
      {
      putLine(ThisScenario.Terrains[a].name);
      putBits(12,ThisScenario.Terrains[a].Strength);
      putBits(16,ThisScenario.Terrains[a].WhatItBecomesWhenDestroyed);
      putBits(12,ThisScenario.Terrains[a].ForceAbsorbed);
      putBits(12,ThisScenario.Terrains[a].ProtectionToUnit);
      putBits(12,ThisScenario.Terrains[a].flags);
      putBits(12,ThisScenario.Terrains[a].MaxHideSize);
      putBits(12,ThisScenario.Terrains[a].ExplosionForce);
      putBits(16,ThisScenario.Terrains[a].ChangesToWhenOpenedOrClosed);
      putBits(16,ThisScenario.Terrains[a].ChangesToWhenLockedOrUnlocked);
      Temp = (ThisScenario.Terrains[a].Keys==null)?0:ThisScenario.Terrains[a].Keys.length;
      putBits(16,Temp);
      if (Temp>0) { for (int b=0; b<Temp; b++)
        { putBits(16,ThisScenario.Terrains[a].Keys[b]); } }
      for (int b=0; b<ThisScenario.Teams.length; b++)
        { putBits(12,ThisScenario.Terrains[a].VictoryPoints[b]); }
      for (int b=0; b<ThisScenario.Teams.length; b++)
        { putSignedBits(12,ThisScenario.Terrains[a].Morrale[b]); }
      for (int b=0; b<ThisScenario.Terrains[a].MovementCost.length; b++)
        { putBits(12,ThisScenario.Terrains[a].MovementCost[b]); }
      putBits(16,(ThisScenario.Terrains[a].AnnimationPics==null)?0:ThisScenario.Terrains[a].AnnimationPics.length);
      if (ThisScenario.Terrains[a].AnnimationPics!=null)
        { for (int b=0; b<ThisScenario.Terrains[a].AnnimationPics.length; b++)
          { putBits(16,ImagesToInsert.size());
          ImagesToInsert.add(ThisScenario.Terrains[a].AnnimationPics[b]);
          putBits(16,ThisScenario.Terrains[a].AnnimationTimes[b]); } }
      putBits(16,(ThisScenario.Terrains[a].TargettingAnnimationPics==null)?0:ThisScenario.Terrains[a].TargettingAnnimationPics.length);
      if (ThisScenario.Terrains[a].TargettingAnnimationPics!=null)
        { for (int b=0; b<ThisScenario.Terrains[a].TargettingAnnimationPics.length; b++)
          { putBits(16,ImagesToInsert.size());
          ImagesToInsert.add(ThisScenario.Terrains[a].TargettingAnnimationPics[b]);
          putBits(16,ThisScenario.Terrains[a].TargettingAnnimationTimes[b]); } }
      StatusUpdate.SetPercent(70+(a*40/ThisScenario.Terrains.length),48*4+36); }
    StatusUpdate.SetProgres("Saving Generic Units.",110,48*4+36);
    // First tile after the fixed pictures: two per terrain, item and unit, one cursor, one deploy
    // picture per team, then two damage and four hit pictures. E.g. 10 terrains, 5 items, 3 units
    // and 2 teams give 36+2+7 = 45.
    Temp = (ThisScenario.Terrains.length+ThisScenario.GenericItems.length+ThisScenario.Units.length)*2+ThisScenario.Teams.length+7;
    for (int a=0; a<ThisScenario.GenericUnits.length; a++)
      {
      // Each generic unit writes its base start, then the start of each item's profile block. Temp
      // then advances by 16 tiles per profile.
      putBits(16,Temp);
      for (int b=0; b<ThisScenario.GenericItems.length; b++)
        { putBits(16,Temp+(ThisScenario.GenericUnits[a].GetProfile(b)*16)); }
      Temp+=16*ThisScenario.GenericUnits[a].Items.length;
      StatusUpdate.SetPercent(110+(a*3/ThisScenario.GenericUnits.length),48*4+36); }
    for (int a=0; a<ThisScenario.GenericUnits.length; a++)
      {
      if (ThisScenario.GenericUnits[a].DeathPics!=null)
        { for (int b=0; b<ThisScenario.GenericUnits[a].DeathPics.length; b++)
          { putBits(16,Temp++); } }
      putBits(16,0);
      StatusUpdate.SetPercent(113+(a*2/ThisScenario.GenericUnits.length),48*4+36); }
    for (int a=0; a<ThisScenario.GenericUnits.length; a++)
      { putLine(ThisScenario.GenericUnits[a].name); }
    if (NumberOfRegions>0)
      {
      StatusUpdate.SetProgres("Saving Regions.",115,48*4+36);
      putBits(16,(ThisScenario.RegionNumbers==null)?0:ThisScenario.RegionNumbers.length);
      if (ThisScenario.RegionNumbers!=null)
        { for (int a=0; a<ThisScenario.RegionNumbers.length; a++)
          { putBits(12,ThisScenario.RegionBlocks[a].y/32);
          putBits(12,(ThisScenario.RegionBlocks[a].height+ThisScenario.RegionBlocks[a].y)/32);
          putBits(12,ThisScenario.RegionBlocks[a].x/32);
          putBits(12,(ThisScenario.RegionBlocks[a].width+ThisScenario.RegionBlocks[a].x)/32);
          putBits(12,ThisScenario.RegionNumbers[a]); } }
      // Builds (target, distance) pairs per node, with the distance being the rounded Euclidean
      // length between node positions, e.g. (0,0) to (3,4) gives 5.
      int[][] NodeLinks = new int[(ThisScenario.Nodes==null)?0:ThisScenario.NodeLinks.length][];
      for (int a=0; a<NodeLinks.length; a++)
        { NodeLinks[a] =new int[ThisScenario.NodeLinks[a].length*2];
        for (int b=0; b<ThisScenario.NodeLinks[a].length; b++)
          { NodeLinks[a][b+b]=ThisScenario.NodeLinks[a][b];
          NodeLinks[a][b+b+1]=(int)Math.rint(
          ThisScenario.Nodes[a].distance(ThisScenario.Nodes[ThisScenario.NodeLinks[a][b]])); } }
      // Writes a (regions+1)^2 table. An entry is 65535 when either region is 0 or has no nodes.
      // Otherwise it is the largest, over all node pairs, of the shortest route plus 2; an
      // unreachable pair gives -1+2 = 1 and a shared node 0+2 = 2.
      for (int a=0; a<=NumberOfRegions; a++)
        {
        int[] RegionNodes1 = GetRegionNodes(a,ThisScenario);
        for (int b=0; b<=NumberOfRegions; b++)
          {
          int[] RegionNodes2 = GetRegionNodes(b,ThisScenario);
          if (RegionNodes1.length==0 || RegionNodes2.length==0 || a==0 || b==0) { putBits(16,65535); }
            else {
            int MaxOfMins = 0;
            for (int c=0; c<RegionNodes1.length; c++)
              { for (int d=0; d<RegionNodes2.length; d++)
                { int e=GetBestRouteBetweenNodes(RegionNodes1[c],
                  RegionNodes2[d],NodeLinks,ThisScenario.Nodes.length)+2;
                if (e>MaxOfMins) { MaxOfMins=e; } } }
            putBits(16,MaxOfMins&65535); } }
        StatusUpdate.SetPercent(116+(a*42/NumberOfRegions),48*4+36); }
      StatusUpdate.SetProgres("Saving Nodes.",158,48*4+36);
      for (int a=0; a<NodeLinks.length; a++)
        {
        putBits(12,ThisScenario.Nodes[a].x);
        putBits(12,ThisScenario.Nodes[a].y); }
      for (int a=0; a<NodeLinks.length; a++)
        { putBits(16,NodeLinks[a].length);
        if (NodeLinks[a].length>0) { for (int b=0; b<NodeLinks[a].length; b++)
          { putBits(16,NodeLinks[a][b]); } }
        StatusUpdate.SetPercent(159+(a*2/NodeLinks.length),48*4+36); } }
    StatusUpdate.SetProgres("Saving Effects.",161,48*4+36);
    // Each optional section is written only when it holds something, under the tag the reader's
    // switch expects.
    if (!ThisScenario.PreMoveCauseAndEffects.IsEmpty())
      { putBits(8,1);
      putCauseAndEffect(ThisScenario.PreMoveCauseAndEffects.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    if (!ThisScenario.EndOfTurnCauseAndEffects.IsEmpty())
      { putBits(8,2);
      putCauseAndEffect(ThisScenario.EndOfTurnCauseAndEffects.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    if (ThisScenario.iPathNodeLimit!=-1)
      { putBits(8,3);
      putBits(12,ThisScenario.iPathNodeLimit); }
    StatusUpdate.SetPercent(162,48*4+36);
    if (ThisScenario.ExtraPlayerOptions.size()>0)
      {
      for (int a=0; a<ThisScenario.ExtraPlayerOptions.size(); a++)
        {
        putBits(8,4);
        Object[] ExtraOptions = (Object[])ThisScenario.ExtraPlayerOptions.elementAt(a);
        putLine((String)ExtraOptions[0]);
        putCauseAndEffect(((CauseAndEffect)ExtraOptions[1]).
          GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints));
        putCauseAndEffect(((CauseAndEffect)ExtraOptions[2]).
          GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); } }
    if (!ThisScenario.SetupEffects.IsEmpty())
      { putBits(8,5);
      putCauseAndEffect(ThisScenario.SetupEffects.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    if (!ThisScenario.AfterPickupItem.IsEmpty())
      { putBits(8,6);
      putCauseAndEffect(ThisScenario.AfterPickupItem.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    StatusUpdate.SetPercent(163,48*4+36);
    if (!ThisScenario.AfterDropItem.IsEmpty())
      { putBits(8,7);
      putCauseAndEffect(ThisScenario.AfterDropItem.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    // Tag 8 is written only when both the name and the intro text are non-empty; the name is
    // repeated here and dropped on import.
    if (!ThisScenario.sIntroductionText.equals("") &&
      !ThisScenario.ScenarioName.equals(""))
      { putBits(8,8);
      putLine(ThisScenario.ScenarioName);
      putLine(ThisScenario.sIntroductionText);
      for (int a=0; a<ThisScenario.Teams.length; a++)
        { putLine(ThisScenario.Teams[a].DeploymentText); }
      for (int a=0; a<ThisScenario.Teams.length; a++)
        { putLine(ThisScenario.Teams[a].VictoryText); } }
    if (!ThisScenario.ChangeItem.IsEmpty())
      { putBits(8,9);
      putCauseAndEffect(ThisScenario.ChangeItem.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    StatusUpdate.SetPercent(164,48*4+36);
    if (!ThisScenario.EndGameItem.IsEmpty())
      { putBits(8,10);
      putCauseAndEffect(ThisScenario.EndGameItem.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    if (!ThisScenario.SelectUnitItem.IsEmpty())
      { putBits(8,11);
      putCauseAndEffect(ThisScenario.SelectUnitItem.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    if (!ThisScenario.ItemDestroyed.IsEmpty())
      { putBits(8,12);
      putCauseAndEffect(ThisScenario.ItemDestroyed.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    StatusUpdate.SetPercent(165,48*4+36);
    if (!ThisScenario.TerrainDestroyed.IsEmpty())
      { putBits(8,13);
      putCauseAndEffect(ThisScenario.TerrainDestroyed.
        GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); }
    if (ThisScenario.iScenarioFlags!=0)
      { putBits(8,14);
      putBits(12,ThisScenario.iScenarioFlags); }
    if (ThisScenario.CAEArrays.size()>0)
      { for (int a=0; a<ThisScenario.CAEArrays.size(); a++)
        {
        putBits(8,15);
        Object[] CAEArray = (Object[])ThisScenario.CAEArrays.elementAt(a);
        putBits(12,((Integer)CAEArray[0]).intValue());
        int[] ArrayValues = (int[])CAEArray[1];
        // Length split into low, then high, 16 bits.
        putBits(16,ArrayValues.length&65535);
        putBits(16,ArrayValues.length>>16);
        if (ArrayValues.length>0)
          { for (int b=0; b<ArrayValues.length; b++)
            { putSignedBits(32,ArrayValues[b]); } }
        } }
    if (ThisScenario.CAERoutines.size()>0)
      { for (int a=0; a<ThisScenario.CAERoutines.size(); a++)
        {
        putBits(8,16);
        Object[] CAERoutines = (Object[])ThisScenario.CAERoutines.elementAt(a);
        putLine((String)CAERoutines[0]);
        putCauseAndEffect(((CauseAndEffect)CAERoutines[1]).
          GetCauseAndEffectArray(ImagesToInsert,TeamTargetNodes,TeamTargetPoints)); } }
    // Tag 0 ends the optional sections.
    putBits(8,0);
    StatusUpdate.SetProgres("Saving Graphics.",166,48*4+36);
    // The sheet is sized for Temp fixed tiles plus the inserted pictures: at most 16 tiles wide,
    // rows rounded up, 32 pixels per tile. E.g. 40 tiles give 512x96.
    Image Sheet = ThisScenario.createImage(
      (Temp+ImagesToInsert.size()>15?16:Temp+ImagesToInsert.size())<<5,
      ((Temp+ImagesToInsert.size()+15)>>4)<<5);
    Graphics SheetGraphics = Sheet.getGraphics();
    // Black fill for tiles left empty.
    SheetGraphics.setColor(Color.BLACK);
    SheetGraphics.fillRect(0,0,(Temp+ImagesToInsert.size()>15?16:
      Temp+ImagesToInsert.size())<<5,
      ((Temp+ImagesToInsert.size()+15)>>4)<<5);
    // Tile index i goes to column i&15, row i>>4; terrain target pictures start after all terrain,
    // item and unit map pictures.
    int iID=ThisScenario.Terrains.length+ThisScenario.GenericItems.length+
      ThisScenario.Units.length;
    for (int a=0; a<ThisScenario.Terrains.length; a++)
      { SheetGraphics.drawImage(ThisScenario.Terrains[a].MapPic,(a&15)<<5,(a>>4)<<5,null);
      SheetGraphics.drawImage(ThisScenario.Terrains[a].TargetPic,(iID&15)<<5,(iID>>4)<<5,null);
      iID++; }
    iID=ThisScenario.Terrains.length;
    int iID2=ThisScenario.Terrains.length*2+ThisScenario.GenericItems.length+ThisScenario.Units.length;
    for (int a=0; a<ThisScenario.GenericItems.length; a++)
      { SheetGraphics.drawImage(ThisScenario.GenericItems[a].MapPic,(iID&15)<<5,(iID>>4)<<5,null);
      SheetGraphics.drawImage(ThisScenario.GenericItems[a].TargetPic,(iID2&15)<<5,(iID2>>4)<<5,null);
      iID++; iID2++; }
    int iID3=ThisScenario.Terrains.length+ThisScenario.GenericItems.length;
    iID2=(ThisScenario.Terrains.length+ThisScenario.GenericItems.length)*2+ThisScenario.Units.length;
    if (ThisScenario.Units!=null)
      { for (int a=0; a<ThisScenario.Units.length; a++)
        {
        // A unit's pictures come from its generic unit's profile for the held item: heading picks
        // the map picture and heading+8 the target picture, so each 16-tile profile covers 8
        // headings twice.
        int ItemHeld = ThisScenario.GenericUnits[ThisScenario.Units[a].UnitType].
          GetProfile(ThisScenario.Units[a].ItemHeld);
        SheetGraphics.drawImage(ThisScenario.GenericUnits[ThisScenario.Units[a].UnitType].
          UnitPics[ItemHeld][ThisScenario.Units[a].Headding],(iID3&15)<<5,(iID3>>4)<<5,null);
        SheetGraphics.drawImage(ThisScenario.GenericUnits[ThisScenario.Units[a].UnitType].
          UnitPics[ItemHeld][ThisScenario.Units[a].Headding+8],(iID2&15)<<5,(iID2>>4)<<5,null);
        iID3++; iID2++; } }
    // The cursor, deploy, damage and hit pictures follow the target pictures, in the order the
    // reader extracts them.
    SheetGraphics.drawImage(ThisScenario.ICursor,(iID2&15)<<5,(iID2>>4)<<5,null); iID2++;
    for (int a=0; a<ThisScenario.Teams.length; a++)
      { SheetGraphics.drawImage(ThisScenario.Teams[a].iDeployPic,(iID2&15)<<5,(iID2>>4)<<5,null);
      iID2++;  }
    for (int a=0; a<2; a++)
      { SheetGraphics.drawImage(ThisScenario.IDamageImages[a],(iID2&15)<<5,(iID2>>4)<<5,null);
      iID2++; }
    for (int a=0; a<4; a++)
      { SheetGraphics.drawImage(ThisScenario.IHitImages[a],(iID2&15)<<5,(iID2>>4)<<5,null);
      iID2++; }
    for (int a=0; a<ThisScenario.GenericUnits.length; a++)
      { for (int b=0; b<ThisScenario.GenericUnits[a].UnitPics.length; b++)
        { for (int c=0; c<16; c++)
          { SheetGraphics.drawImage(ThisScenario.GenericUnits[a].UnitPics[b][c],(iID2&15)<<5,(iID2>>4)<<5,null);
          iID2++; } } }
    for (int a=0; a<ThisScenario.GenericUnits.length; a++)
      { if (ThisScenario.GenericUnits[a].DeathPics!=null)
        { for (int b=0; b<ThisScenario.GenericUnits[a].DeathPics.length; b++)
          {
          SheetGraphics.drawImage(ThisScenario.GenericUnits[a].DeathPics[b],(iID2&15)<<5,(iID2>>4)<<5,null);
          iID2++; } } }
    // Inserted pictures are drawn last, starting at Temp, which is where the reader adds
    // StartOfLotsPictures to their list indexes.
    if (ImagesToInsert.size()>0) { for (int a=0; a<ImagesToInsert.size(); a++)
      {
      SheetGraphics.drawImage(((Image)ImagesToInsert.elementAt(a)),
        (iID2&15)<<5,(iID2>>4)<<5,null); iID2++; } }
    // Encodes the drawn area, sized from the number of tiles actually placed.
    OutputImage(Sheet,((iID2>15?16:iID2)<<5),(((iID2+15)>>4)<<5));
    StatusUpdate.SetPercent(176,48*4+36);
    // Paste in the scanner images.
    Sheet = ThisScenario.createImage((ThisScenario.Teams.length+ThisScenario.Terrains.length+
      ThisScenario.GenericItems.length)*6,6);
    SheetGraphics = Sheet.getGraphics();
    SheetGraphics.setColor(Color.BLACK);
    SheetGraphics.fillRect(0,0,(ThisScenario.Teams.length+ThisScenario.Terrains.length+
      ThisScenario.GenericItems.length)*6,6);
    int iID4=0,iID5=0;
    for (int a=0; a<ThisScenario.Teams.length; a++)
      { SheetGraphics.drawImage(ThisScenario.Teams[a].ScannerPic,iID4,0,null);
      iID4+=6; iID5++; }
    for (int a=0; a<ThisScenario.Terrains.length; a++)
      { SheetGraphics.drawImage(ThisScenario.Terrains[a].ScannerPic,iID4,0,null);
      iID4+=6; iID5++; }
    for (int a=0; a<ThisScenario.GenericItems.length; a++)
      { SheetGraphics.drawImage(ThisScenario.GenericItems[a].ScannerPic,iID4,0,null);
      iID4+=6; iID5++; }
    // The strip is 6 pixels per cell, in the order teams, terrains, items.
    OutputImage(Sheet,iID5*6,6);
    // Pads with five 1 bits, so any pending partial group of 1 to 5 bits becomes a full character;
    // the reader requests no bits past the scanner strip.
    putBits(5,0x1F);
    // The last, shorter chunk joins the list.
    if (sbBuffer.length()!=0)
      {
      String[] sConstant2 = new String[sConstant.length+1];
      if (sConstant.length!=0)
        { System.arraycopy(sConstant,0,sConstant2,0,sConstant.length); }
      sConstant2[sConstant.length] = sbBuffer.toString();
      sConstant = sConstant2; }
    StatusUpdate.SetProgres("Writing data.",185-4,48*4+36);
    FileOutputStream ClassFile;
    ByteArrayOutputStream Code = new ByteArrayOutputStream();
    try { ClassFile = new FileOutputStream(FileName); }
    catch (FileNotFoundException fnfe)
      { new MessageBox(ThisScenario,"Export Error","Failure to create\nscenario file.",MessageBox.MB_OK); return; }
    DataOutputStream ClassData = new DataOutputStream(ClassFile);
    try
      {
      ClassData.writeInt(-889275714); // Class file magic number.
      ClassData.writeInt(46); // Minor version 0 and Major version 46.
      // Pool layout with n chunks: 1 Fieldref to Data, 2 Methodref to the superclass constructor,
      // 3 Class for String, then 4..3+n String constants for the chunks. Classes, names and
      // descriptors follow, with the chunk texts from 17+n onward; the count is 21+2n.
      ClassData.writeShort(21+sConstant.length*2); // The constant pool count.
      ClassData.write(9); ClassData.writeShort(4+sConstant.length);
      ClassData.writeShort(14+sConstant.length);
      ClassData.write(10); ClassData.writeShort(5+sConstant.length);
      ClassData.writeShort(15+sConstant.length);
      // Class entry for java/lang/String, used by anewarray.
      ClassData.write(7); ClassData.writeShort(16+sConstant.length);
      for (int a=0; a<sConstant.length; a++)
        { ClassData.write(8); ClassData.writeShort(17+a+sConstant.length);
        StatusUpdate.SetPercent(185-4+((a*47)/sConstant.length),48*4+36); }
      // Entries 4+n and 5+n: this class and its superclass, named at 17+2n and 18+2n.
      ClassData.write(7); ClassData.writeShort(17+sConstant.length+sConstant.length);
      ClassData.write(7); ClassData.writeShort(18+sConstant.length+sConstant.length);
      ClassData.write(1); ClassData.writeUTF("Data");
      ClassData.write(1); ClassData.writeUTF("[Ljava/lang/String;");
      ClassData.write(1); ClassData.writeUTF("<init>");
      ClassData.write(1); ClassData.writeUTF("()V");
      ClassData.write(1); ClassData.writeUTF("Code");
      ClassData.write(1); ClassData.writeUTF("Exceptions");
      ClassData.write(7); ClassData.writeShort(19+sConstant.length+sConstant.length);
      ClassData.write(1); ClassData.writeUTF("<clinit>");
      // NameAndType entries: the Data field of type String[], and a constructor taking a String[].
      ClassData.write(12); ClassData.writeShort(6+sConstant.length);
      ClassData.writeShort(7+sConstant.length);
      ClassData.write(12); ClassData.writeShort(8+sConstant.length);
      ClassData.writeShort(20+sConstant.length+sConstant.length);
      ClassData.write(1); ClassData.writeUTF("java/lang/String");
      for (int a=0; a<sConstant.length; a++)
        { ClassData.write(1); ClassData.writeUTF(sConstant[a]); }
      ClassData.write(1); ClassData.writeUTF(ClassName);
      ClassData.write(1); ClassData.writeUTF("LaserSquadScenarioFile");
      ClassData.write(1); ClassData.writeUTF("java/io/IOException");
      ClassData.write(1); ClassData.writeUTF("([Ljava/lang/String;)V");
      // A public class with the super flag, this_class 4+n, superclass 5+n and no interfaces.
      ClassData.writeShort(33); ClassData.writeShort(4+sConstant.length);
      ClassData.writeShort(5+sConstant.length); ClassData.writeShort(0);
      // One private static final field, Data, of type String[].
      ClassData.writeShort(1); ClassData.writeShort(26);
      ClassData.writeShort(6+sConstant.length);
      ClassData.writeShort(7+sConstant.length);
      // Two methods follow; the first is a public no-argument constructor with Code and Exceptions
      // attributes.
      ClassData.writeShort(0); ClassData.writeShort(2);
      ClassData.writeShort(1); ClassData.writeShort(8+sConstant.length);
      ClassData.writeShort(9+sConstant.length); ClassData.writeShort(2);
      ClassData.writeShort(10+sConstant.length);
      // Code attribute of length 20: max stack 2, one local, 8 bytes of code.
      ClassData.writeInt(20); ClassData.writeShort(2);
      ClassData.writeShort(1); ClassData.writeInt(8);
      // aload_0, getstatic Data, invokespecial of the superclass constructor taking a String[],
      // then return: the constructor passes the chunk array to the superclass.
      ClassData.write(42); ClassData.write(178);
      ClassData.write(0); ClassData.write(1); ClassData.write(183);
      ClassData.write(0); ClassData.write(2); ClassData.write(177);
      ClassData.writeShort(0); ClassData.writeShort(0);
      // Exceptions attribute declaring java/io/IOException.
      ClassData.writeShort(11+sConstant.length); ClassData.writeInt(4);
      ClassData.writeShort(1); ClassData.writeShort(12+sConstant.length);
      // The second method is static <clinit>, with no arguments and one Code attribute.
      ClassData.writeShort(8); ClassData.writeShort(13+sConstant.length);
      ClassData.writeShort(9+sConstant.length); ClassData.writeShort(1);
      ClassData.writeShort(10+sConstant.length);
      // bipush n and anewarray String build the array that the loop fills.
      Code.write(16); Code.write(sConstant.length); Code.write(189);
      Code.write(0); Code.write(3);
      // For each chunk: dup, push index a (iconst_a up to 5, sipush above), ldc its String
      // constant at a+4 (ldc_w for larger a), then aastore.
      for (int a=0; a<sConstant.length; a++)
        { Code.write(89); if (a>5) { Code.write(17);
        Code.write(a>>8); Code.write(a&255); }
        else { Code.write(3+a); }
        if (a>252) { Code.write(19); Code.write((a+4)>>8);
        Code.write((a+4)&255); }
        else { Code.write(18); Code.write(a+4); }
        Code.write(83); }
      // putstatic Data, then return.
      Code.write(179); Code.write(0); Code.write(1); Code.write(177);
      // The Code attribute length is the code plus 12 bytes of fixed fields; max stack 4, no
      // locals.
      ClassData.writeInt(Code.size()+12); ClassData.writeShort(4);
      ClassData.writeShort(0); ClassData.writeInt(Code.size());
      ClassData.write(Code.toByteArray(),0,Code.size());
      // No exception handlers, no code attributes and no class attributes.
      ClassData.writeShort(0); ClassData.writeShort(0);
      ClassData.writeShort(0); ClassFile.close(); }
    catch (IOException ioe)
      { try { ClassFile.close(); } catch (IOException e) {} new MessageBox(ThisScenario,"Export Error","Failure to export scenario.",MessageBox.MB_OK); return; } }
  }
