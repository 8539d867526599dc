/*
 * Describes a generic unit type: its name, the generic item used as its corpse, death frames, sets
 * of unit pictures and lists of item numbers. read and write move these in one fixed order, with
 * read reporting progress to a load dialog as picture sets arrive. GetProfile returns the index of
 * the first Items row holding a given generic item number, falling back to 0 when no row does. The
 * display methods draw the unit in lists, borrowing the corpse item's own picture.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

class EditorGenericUnit implements DisplayDetails
{
    LaserSquadScenarioEditor lsse = null;
    String name = null;
    /**
     * -1 means no corpse; DisplayDetails then skips the corpse picture.
     */
    int GenericItemNumberOfCorpse = -1;          
    Image DeathPics[] = null;
    /**
     * Stored as a count followed by that many picture arrays; the display code reads
     * UnitPics[0][4] and, when targeted, UnitPics[0][12], so the first set needs at least 13
     * frames to be drawn as a target.
     */
    Image UnitPics[][] = null;
    /**
     * Each row lists generic item numbers, and a row's index is the profile number GetProfile
     * returns.
     */
    int Items[][] = null;
    
    public EditorGenericUnit(LaserSquadScenarioEditor lsse_)
    {
        lsse = lsse_;
    }
        
    /**
     * Each inner array is copied row by row so the copy's rows are not shared with the source;
     * UnitPics and Items must be non-null here, while DeathPics may be null.
     */
    public EditorGenericUnit(EditorGenericUnit otherGenericUnit)
    {
        lsse = otherGenericUnit.lsse;
        name = new String(otherGenericUnit.name);
        GenericItemNumberOfCorpse = otherGenericUnit.GenericItemNumberOfCorpse;
        if (otherGenericUnit.DeathPics != null)
        {
            DeathPics = new Image[otherGenericUnit.DeathPics.length];
            System.arraycopy(otherGenericUnit.DeathPics, 0, DeathPics, 0, DeathPics.length);
        }
        UnitPics = new Image[otherGenericUnit.UnitPics.length][];
        for (int i = 0; i < UnitPics.length; i++)
        {
            UnitPics[i] = new Image[otherGenericUnit.UnitPics[i].length];
            System.arraycopy(otherGenericUnit.UnitPics[i], 0, UnitPics[i], 0, UnitPics[i].length);
        }
        Items = new int[otherGenericUnit.Items.length][];
        for (int i = 0; i < Items.length; i++)
        {
            Items[i] = new int[otherGenericUnit.Items[i].length];
            System.arraycopy(otherGenericUnit.Items[i], 0, Items[i], 0, Items[i].length);
        }
    }
    
    
    public static EditorGenericUnit read(DataInputStream dis, LaserSquadScenarioEditor lsse, LoadSaveMessageDialog msgdiag, int iStartCompletion, int iScale) throws IOException
    {
        EditorGenericUnit egu = new EditorGenericUnit(lsse);
        
        // Progress is reported once at the start value before any data is read.
        msgdiag.SetPercent(iStartCompletion, 134);

        egu.name = dis.readUTF();
        egu.GenericItemNumberOfCorpse = dis.readInt();
        egu.DeathPics = ScenarioEditorUtility.ReadMapPicArray(dis);
        egu.UnitPics = new Image[dis.readInt()][];
        for (int i = 0; i < egu.UnitPics.length; i++)
        {
            egu.UnitPics[i] = ScenarioEditorUtility.ReadMapPicArray(dis);
            // Integer arithmetic; with 4 picture sets and iScale 1, i = 0 gives start + 20/8 =
            // start + 2 and i = 3 gives start + 185/8 = start + 23.
            msgdiag.SetPercent(iStartCompletion + (5 * (egu.UnitPics.length + 11 * i)) / (2 * iScale * egu.UnitPics.length), 134);
        }
        // Items is read after all picture sets, matching the order write uses.
        egu.Items = new int[dis.readInt()][];
        for (int i = 0; i < egu.Items.length; i++) egu.Items[i] = ScenarioEditorUtility.ReadArray(dis);

        return egu;
    }
    
    
    public void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(name);
        dos.writeInt(GenericItemNumberOfCorpse);
        ScenarioEditorUtility.WriteMapPicArray(dos, DeathPics);
        // The set count is written before the sets so read can size the outer array first.
        dos.writeInt(UnitPics.length);
        for (int i = 0; i < UnitPics.length; i++)
            ScenarioEditorUtility.WriteMapPicArray(dos, UnitPics[i]);
        dos.writeInt(Items.length);
        for (int i = 0; i < Items.length; i++) ScenarioEditorUtility.WriteArray(dos, Items[i]);
    }
    
    
// find the profile number of an item
    public int GetProfile(EditorItem ei)
    {
// no profile for null
        if (ei == null) return 0;

// run through the profiles looking for the right item
        for (int i = 0; i < Items.length; i++)
            if (ScenarioEditorUtility.arrayPos(Items[i], ei.GenericItemNumber) != -1) return i;

// profile not found - use the default value (0)
        return 0;
    }
    
    
// find the profile number of an item
    public int GetProfile(int iGenericItemNumber)
    {
// run through the profiles looking for the right item
        for (int i = 0; i < Items.length; i++)
            if (ScenarioEditorUtility.arrayPos(Items[i], iGenericItemNumber) != -1) return i;

// profile not found - use the default value (0)
        return 0;
    }
    
    
    public void DisplayDetails(Graphics g, int x, int y, Vector v)
    {
        int iline = 13;
        // Frame 4 of the first picture set is the list icon, with the corpse drawn 33 pixels right
        // through that item's own DisplayImage.
        g.drawImage(UnitPics[0][4], x, y, null);
        if (GenericItemNumberOfCorpse != -1)
            lsse.GenericItems[GenericItemNumberOfCorpse].DisplayImage(g, x + 33, y, v, false);
        StringTokenizer stName = new StringTokenizer(name, "//", false);
        while (stName.hasMoreTokens())
        {
            g.drawString(stName.nextToken(), x + 68, y + iline);
            iline += 16;
        }
    }
    
    
    public void DisplayImage(Graphics g, int x, int y, Vector v, boolean Target)
    {
        // Frame 12 is used when drawn as a target and frame 4 otherwise.
        g.drawImage(UnitPics[0][Target ? 12 : 4], x, y, null);
    }
}
