/*
 * Describes one generic item type of a scenario: its pictures, flag bits, base, hand-to-hand, gun
 * and ammo values, hit effects, cost and threat arrays and animation frames. The static read and
 * the instance write move the fields in one fixed order, and the buffer overload of write also
 * appends the ammo item a gun refers to. The copy constructor gives the copy fresh arrays and a
 * new CauseAndEffect but shares the Image objects. Equals compares only the values the flags make
 * relevant, and the two DisplayDetails methods draw the item in lists.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

class EditorGenericItem implements DisplayDetails
{
    String name = null;
    Image MapPic = null;
    Image TargetPic = null;
    Image ScannerPic = null;
    /**
     * Bit 1 switches on the hand-to-hand comparison, bit 2 the gun comparison and the ammo write,
     * bit 8 the exploding-ammo damage check, and mask 0x22 the ammo index check in Equals.
     */
    int flags = 0;
    int Weight = 0;
    int Size = 0;
    int Strength = 0;
    int ActionPointsToGetPastItem = 0;
    int FractionOfAPsForHTH = 0;
    int BaseAccuracyHTH = 0;
    int BaseDamageHTH = 0;
    int ExtraDamageHTH = 0;
    int ExtraAccuracyHTH = 0;
    int APDivisorSnap = 0;
    int APDivisorAimed = 0;
    int APDivisorAuto = 0;
    int AccuracySnap = 0;
    int AccuracyAimed = 0;
    int AccuracyAuto = 0;
    int DamageShot = 0;
    /**
     * Index into lsse.GenericItems of the ammo item; 0xFFFF stops the buffer write from appending
     * any ammo record.
     */
    int Ammo = 0;
    int MaxRange = 0;
    int RangedDifficulty = 0;
    /**
     * Must be non-null for write and for the copy constructor, which both call into it directly.
     */
    CauseAndEffect HitEffects = null;
    /**
     * The copy constructor reads the lengths of Cost and ThreatValue with no null check, so both
     * must be set before copying.
     */
    int Cost[] = null;
    int ThreatValue[] = null;
    /**
     * Each picture array travels with the times array below it; the copy constructor copies the
     * times only when the pictures are non-null, so a null picture array leaves the copied times
     * null too.
     */
    Image AnnimationPics[] = null;          
    int AnnimationTimes[] = null;
    Image TargettingAnnimationPics[] = null;          
    int TargettingAnnimationTimes[] = null;
    
    
    public EditorGenericItem()
    {
    }
        
    /**
     * Numbers and images are copied by reference, while every array is reallocated, so changing an
     * entry in the copy's arrays leaves the source's arrays untouched; new String(name) needs a
     * non-null name.
     */
    public EditorGenericItem(EditorGenericItem otherGenericItem)
    {
        name = new String(otherGenericItem.name);
        MapPic = otherGenericItem.MapPic;
        TargetPic = otherGenericItem.TargetPic;
        ScannerPic = otherGenericItem.ScannerPic;
        flags = otherGenericItem.flags;
        Weight = otherGenericItem.Weight;
        Size = otherGenericItem.Size;
        Strength = otherGenericItem.Strength;
        ActionPointsToGetPastItem = otherGenericItem.ActionPointsToGetPastItem;
        FractionOfAPsForHTH = otherGenericItem.FractionOfAPsForHTH;
        BaseAccuracyHTH = otherGenericItem.BaseAccuracyHTH;
        BaseDamageHTH = otherGenericItem.BaseDamageHTH;
        ExtraDamageHTH = otherGenericItem.ExtraDamageHTH;
        ExtraAccuracyHTH = otherGenericItem.ExtraAccuracyHTH;
        APDivisorSnap = otherGenericItem.APDivisorSnap;
        APDivisorAimed = otherGenericItem.APDivisorAimed;
        APDivisorAuto = otherGenericItem.APDivisorAuto;
        AccuracySnap = otherGenericItem.AccuracySnap;
        AccuracyAimed = otherGenericItem.AccuracyAimed;
        AccuracyAuto = otherGenericItem.AccuracyAuto;
        DamageShot = otherGenericItem.DamageShot;
        Ammo = otherGenericItem.Ammo;
        MaxRange = otherGenericItem.MaxRange;
        RangedDifficulty = otherGenericItem.RangedDifficulty;
        // The copy gets its own CauseAndEffect object rather than the source's reference.
        HitEffects = new CauseAndEffect(otherGenericItem.HitEffects);
        Cost = new int[otherGenericItem.Cost.length];
        System.arraycopy(otherGenericItem.Cost, 0, Cost, 0, Cost.length);
        ThreatValue = new int[otherGenericItem.ThreatValue.length];
        System.arraycopy(otherGenericItem.ThreatValue, 0, ThreatValue, 0, ThreatValue.length);
        // Times are copied inside this check, so they follow the picture array's null state, not
        // their own.
        if (otherGenericItem.AnnimationPics != null)
        {
            AnnimationPics = new Image[otherGenericItem.AnnimationPics.length];
            System.arraycopy(otherGenericItem.AnnimationPics, 0, AnnimationPics, 0, AnnimationPics.length);
            AnnimationTimes = new int[otherGenericItem.AnnimationTimes.length];
            System.arraycopy(otherGenericItem.AnnimationTimes, 0, AnnimationTimes, 0, AnnimationTimes.length);
        }
        if (otherGenericItem.TargettingAnnimationPics != null)
        {
            TargettingAnnimationPics = new Image[otherGenericItem.TargettingAnnimationPics.length];
            System.arraycopy(otherGenericItem.TargettingAnnimationPics, 0, TargettingAnnimationPics, 0, TargettingAnnimationPics.length);
            TargettingAnnimationTimes = new int[otherGenericItem.TargettingAnnimationTimes.length];
            System.arraycopy(otherGenericItem.TargettingAnnimationTimes, 0, TargettingAnnimationTimes, 0, TargettingAnnimationTimes.length);
        }
    }    
    
    
    /**
     * Fields are read in exactly the order write emits them, and lsse is passed on so
     * CauseAndEffect.read can use it; a mismatch in order or count shifts every later field.
     */
    public static EditorGenericItem read(DataInputStream dis, LaserSquadScenarioEditor lsse) throws IOException
    {
        EditorGenericItem egi = new EditorGenericItem();

        egi.name = dis.readUTF();
        // Map and target pictures use the map image format, while the scanner picture has its own
        // format.
        egi.MapPic = ScenarioEditorUtility.ReadMapImage(dis);
        egi.TargetPic = ScenarioEditorUtility.ReadMapImage(dis);
        egi.ScannerPic = ScenarioEditorUtility.ReadScannerImage(dis);
        egi.flags = dis.readInt();
        egi.Weight = dis.readInt();
        egi.Size = dis.readInt();
        egi.Strength = dis.readInt();
        egi.ActionPointsToGetPastItem = dis.readInt();
        egi.FractionOfAPsForHTH = dis.readInt();
        egi.BaseAccuracyHTH = dis.readInt();
        egi.BaseDamageHTH = dis.readInt();
        egi.ExtraDamageHTH = dis.readInt();
        egi.ExtraAccuracyHTH = dis.readInt();
        egi.APDivisorSnap = dis.readInt();
        egi.APDivisorAimed = dis.readInt();
        egi.APDivisorAuto = dis.readInt();
        egi.AccuracySnap = dis.readInt();
        egi.AccuracyAimed = dis.readInt();
        egi.AccuracyAuto = dis.readInt();
        egi.DamageShot = dis.readInt();
        egi.Ammo = dis.readInt();
        egi.MaxRange = dis.readInt();
        egi.RangedDifficulty = dis.readInt();
        // The hit effects sit between the ranged values and the cost arrays, so their encoding
        // length decides where Cost begins.
        egi.HitEffects = CauseAndEffect.read(dis, lsse);
        egi.Cost = ScenarioEditorUtility.ReadArray(dis);
        egi.ThreatValue = ScenarioEditorUtility.ReadArray(dis);
        egi.AnnimationPics = ScenarioEditorUtility.ReadMapPicArray(dis);
        egi.AnnimationTimes = ScenarioEditorUtility.ReadArray(dis);
        egi.TargettingAnnimationPics = ScenarioEditorUtility.ReadMapPicArray(dis);
        egi.TargettingAnnimationTimes = ScenarioEditorUtility.ReadArray(dis);

        return egi;
    }
    
    
    /**
     * Mirror of read: a field added or moved here must be added or moved at the same point in
     * read.
     */
    public void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(name);
        ScenarioEditorUtility.WriteMapImage(dos, MapPic);
        ScenarioEditorUtility.WriteMapImage(dos, TargetPic);
        ScenarioEditorUtility.WriteScannerImage(dos, ScannerPic);
        dos.writeInt(flags);
        dos.writeInt(Weight);
        dos.writeInt(Size);
        dos.writeInt(Strength);
        dos.writeInt(ActionPointsToGetPastItem);
        dos.writeInt(FractionOfAPsForHTH);
        dos.writeInt(BaseAccuracyHTH);
        dos.writeInt(BaseDamageHTH);
        dos.writeInt(ExtraDamageHTH);
        dos.writeInt(ExtraAccuracyHTH);
        dos.writeInt(APDivisorSnap);
        dos.writeInt(APDivisorAimed);
        dos.writeInt(APDivisorAuto);
        dos.writeInt(AccuracySnap);
        dos.writeInt(AccuracyAimed);
        dos.writeInt(AccuracyAuto);
        dos.writeInt(DamageShot);
        dos.writeInt(Ammo);
        dos.writeInt(MaxRange);
        dos.writeInt(RangedDifficulty);
        HitEffects.write(dos);
        ScenarioEditorUtility.WriteArray(dos, Cost);
        ScenarioEditorUtility.WriteArray(dos, ThreatValue);
        ScenarioEditorUtility.WriteMapPicArray(dos, AnnimationPics);
        ScenarioEditorUtility.WriteArray(dos, AnnimationTimes);
        ScenarioEditorUtility.WriteMapPicArray(dos, TargettingAnnimationPics);
        ScenarioEditorUtility.WriteArray(dos, TargettingAnnimationTimes);
    }
    
    
// Write includes a recursive write of any ammo the gun uses
    public void write(ByteArrayOutputStream baos, LaserSquadScenarioEditor lsse) throws IOException
    {
        // DataOutputStream writes straight through to the caller's buffer, so the ammo record
        // appended below follows this item's bytes directly.
        DataOutputStream dos = new DataOutputStream(baos);
        // When flag bit 2 is set and Ammo is not 0xFFFF, the ammo item is written next by this
        // same method; for example flags 3 with Ammo 7 writes this item and then GenericItems[7],
        // which recurses again if that item also has bit 2 and a real Ammo.
        write(dos);
        
// write the ammo data, unless Ammo is 0xFFFF
        if ((flags & 2) == 2 && Ammo != 0xFFFF)
            lsse.GenericItems[Ammo].write(baos, lsse);
    }
    

    /**
     * Always compares name, flags, base values, images and animation times, and compares each
     * flag-gated group only when its bit is set in this item's flags; since the flags must already
     * match, both items share the same gating. HitEffects, Cost, ThreatValue and the animation
     * pictures are never compared.
     */
    public boolean Equals(EditorGenericItem otherItem)
    {
// check the strings are identical
        if (name.equals(otherItem.name) == false) return false;
// check the flags are identical
        if (flags != otherItem.flags) return false;
// check all the normal data is identical
        if (Weight != otherItem.Weight
         || Size != otherItem.Size
         || Strength != otherItem.Strength
         || ActionPointsToGetPastItem != otherItem.ActionPointsToGetPastItem) return false;
            
// check the HTH data is identical
        if ((flags & 1) == 1)
        {
            // Skipped when bit 1 is clear, so two items that differ only in hand-to-hand values
            // still count as equal.
            if (FractionOfAPsForHTH != otherItem.FractionOfAPsForHTH
             || BaseAccuracyHTH != otherItem.BaseAccuracyHTH
             || BaseDamageHTH != otherItem.BaseDamageHTH
             || ExtraDamageHTH != otherItem.ExtraDamageHTH
             || ExtraAccuracyHTH != otherItem.ExtraAccuracyHTH) return false;
        }
            
// check the gun data is identical
        if ((flags & 2) == 2)
        {
            // Ammo is not in this group because it is also checked under bit 0x20 by the mask 0x22
            // below.
            if (APDivisorSnap != otherItem.APDivisorSnap
             || APDivisorAimed != otherItem.APDivisorAimed
             || APDivisorAuto != otherItem.APDivisorAuto
             || AccuracySnap != otherItem.AccuracySnap
             || AccuracyAimed != otherItem.AccuracyAimed
             || AccuracyAuto != otherItem.AccuracyAuto
             || DamageShot != otherItem.DamageShot
             || MaxRange != otherItem.MaxRange
             || RangedDifficulty != otherItem.RangedDifficulty) return false;
        }
            
// check the ammo used is identical
        if ((flags & 0x22) != 0)
            if (Ammo != otherItem.Ammo) return false;
            
// check the exploding ammo damage is identical
        if ((flags & 8) == 8) if (DamageShot != otherItem.DamageShot) return false;
            
        // now check the images
        if (ScenarioEditorUtility.ImagesIdentical(MapPic, otherItem.MapPic) == false) return false;
        // Target pictures use the map image comparison, while the scanner picture below needs its
        // own.
        if (ScenarioEditorUtility.ImagesIdentical(TargetPic, otherItem.TargetPic) == false) return false;
        if (ScenarioEditorUtility.ScannerImagesIdentical(ScannerPic, otherItem.ScannerPic) == false) return false;
        
        
// check the animation times are identical
        if (!Arrays.equals(AnnimationTimes, otherItem.AnnimationTimes)) return false;
        // Arrays.equals treats two null arrays as equal and a null array against a non-null one as
        // different.
        if (!Arrays.equals(TargettingAnnimationTimes, otherItem.TargettingAnnimationTimes)) return false;

// note we don't check the animation pics


// everything was identical, so they must be the same
        return true;
    }

    
    /**
     * Draws the map picture, the target picture 33 pixels to the right, then the name one token
     * per line starting 68 pixels right, with the first baseline 13 pixels down and each later one
     * 16 pixels lower.
     */
    public void DisplayDetails(Graphics g, int x, int y, Vector v)
    {
        int iline = 13;
        
        g.drawImage(MapPic, x, y, null);
        g.drawImage(TargetPic, x + 33, y, null);
        // The delimiter string is a set of characters, so each '/' splits and runs of slashes make
        // no empty lines; "A//B" draws A at y+13 and B at y+29.
        StringTokenizer stName = new StringTokenizer(name, "//", false);
        while (stName.hasMoreTokens())
        {
            g.drawString(stName.nextToken(), x + 68, y + iline);
            iline += 16;
        }
    }
    
    
    public void DisplayImage(Graphics g, int x, int y, Vector v, boolean Target)
    {
        // Target picks TargetPic in place of MapPic, both drawn at the same spot.
        if (Target == false) g.drawImage(MapPic, x, y, null);
        else g.drawImage(TargetPic, x, y, null);
    }
}
