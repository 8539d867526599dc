/*
 * Describes one kind of terrain for the editor: its images, numeric properties, per-index int
 * arrays and optional animation frames. The copy constructor shares images but gives the copy new
 * int and Image arrays, and read and write handle every field in one matching order through
 * ScenarioEditorUtility helpers. equals treats two terrains as the same when their names match and
 * their map and targetting images are identical. For display, DisplayDetails draws the plain and
 * targetting images side by side with the name beside them. DisplayImage adds each animated
 * image's frames and timing to a Vector the caller supplies.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

class EditorTerrain implements DisplayDetails
{
    Image MapPic;
    Image TargetPic;
    Image ScannerPic;
    
    String name;
    
    int Strength;
    int WhatItBecomesWhenDestroyed;
    int ForceAbsorbed;
    int ProtectionToUnit;
    
    int flags;
    
    int MaxHideSize;
    int ExplosionForce;
    
    int ChangesToWhenOpenedOrClosed, ChangesToWhenLockedOrUnlocked;
    /**
     * Keys may stay null, and the copy constructor only copies it when it is present.
     */
    int Keys[] = null;
    
    int VictoryPoints[]; 
    
    int Morrale[];
    int MovementCost[]; // how much it costs to move though this terrain
    
    /**
     * Each Pics array goes with the Times array below it; DisplayImage reads Times[0] whenever
     * Pics is non-null, so a Pics array needs a non-empty Times array.
     */
    Image AnnimationPics[]; // if null, no animation
    int AnnimationTimes[];    
    Image TargettingAnnimationPics[];
    int TargettingAnnimationTimes[];
    
    public EditorTerrain()
    {
        
    }
    
    /**
     * Images are shared by reference. VictoryPoints, Morrale and MovementCost are copied into new
     * arrays without a null check, unlike Keys and the animation arrays, which are copied only
     * when present.
     */
    public EditorTerrain( EditorTerrain other )
    {
        this.MapPic = other.MapPic;
        this.TargetPic = other.TargetPic;
        this.ScannerPic = other.ScannerPic;
        this.name = new String( other.name );
        this.Strength = other.Strength; 
        this.WhatItBecomesWhenDestroyed = other.WhatItBecomesWhenDestroyed;
        this.ForceAbsorbed = other.ForceAbsorbed;
        this.ProtectionToUnit = other.ProtectionToUnit;
        this.flags = other.flags;
        this.MaxHideSize = other.MaxHideSize;
        this.ExplosionForce = other.ExplosionForce;
        this.ChangesToWhenOpenedOrClosed = other.ChangesToWhenOpenedOrClosed;
        this.ChangesToWhenLockedOrUnlocked = other.ChangesToWhenLockedOrUnlocked;
        
        if ( other.Keys != null )
        {
            this.Keys = new int[ other.Keys.length ];
            System.arraycopy( other.Keys, 0, this.Keys, 0, this.Keys.length );
        }
        
        this.VictoryPoints = new int[ other.VictoryPoints.length ];
        System.arraycopy( other.VictoryPoints, 0, this.VictoryPoints, 0, this.VictoryPoints.length );
        this.Morrale = new int[ other.Morrale.length ];
        System.arraycopy( other.Morrale, 0, this.Morrale, 0, this.Morrale.length );
        this.MovementCost = new int[ other.MovementCost.length ];
        System.arraycopy( other.MovementCost, 0, this.MovementCost, 0, this.MovementCost.length );
        
        // The times array is copied only inside this check, so a copy has animation times only
        // when it also has animation pictures.
        if ( other.AnnimationPics != null )
        {
            this.AnnimationPics = new Image[ other.AnnimationPics.length ];
            System.arraycopy( other.AnnimationPics, 0, this.AnnimationPics, 0, this.AnnimationPics.length );
            this.AnnimationTimes = new int[ other.AnnimationTimes.length ];
            System.arraycopy( other.AnnimationTimes, 0, this.AnnimationTimes, 0, this.AnnimationTimes.length );
        }
        if ( other.TargettingAnnimationPics != null )
        {
            this.TargettingAnnimationPics = new Image[ other.TargettingAnnimationPics.length ];
            System.arraycopy( other.TargettingAnnimationPics, 0, this.TargettingAnnimationPics, 0, this.TargettingAnnimationPics.length );
            this.TargettingAnnimationTimes = new int[ other.TargettingAnnimationTimes.length ];
            System.arraycopy( other.TargettingAnnimationTimes, 0, this.TargettingAnnimationTimes, 0, this.TargettingAnnimationTimes.length );
        }
    }
    
    // read returns a new data structure, set up with values
    public static EditorTerrain read( DataInputStream dis ) throws IOException
    {
        EditorTerrain terrain = new EditorTerrain();
        
        // Field order here must stay the same as in write; the name comes first, then the map,
        // target and scanner images.
        terrain.name = dis.readUTF();
        terrain.MapPic = ScenarioEditorUtility.ReadMapImage( dis );
        terrain.TargetPic = ScenarioEditorUtility.ReadMapImage( dis );
        terrain.ScannerPic = ScenarioEditorUtility.ReadScannerImage( dis );
        terrain.Strength = dis.readInt();
        terrain.WhatItBecomesWhenDestroyed = dis.readInt();
        terrain.ForceAbsorbed = dis.readInt();
        terrain.ProtectionToUnit = dis.readInt();
        terrain.flags = dis.readInt();
        terrain.MaxHideSize = dis.readInt();
        terrain.ExplosionForce = dis.readInt();
        terrain.ChangesToWhenOpenedOrClosed = dis.readInt();
        terrain.ChangesToWhenLockedOrUnlocked = dis.readInt();
        
        terrain.Keys = ScenarioEditorUtility.ReadArray( dis );
        
        terrain.VictoryPoints = ScenarioEditorUtility.ReadArray( dis );
        terrain.Morrale = ScenarioEditorUtility.ReadArray( dis );
        terrain.MovementCost = ScenarioEditorUtility.ReadArray( dis );
        
        // Frame pictures go through ReadMapPicArray and their times through ReadArray, in the same
        // pairing write uses.
        terrain.AnnimationPics = ScenarioEditorUtility.ReadMapPicArray( dis );
        terrain.AnnimationTimes = ScenarioEditorUtility.ReadArray( dis );
        
        terrain.TargettingAnnimationPics = ScenarioEditorUtility.ReadMapPicArray( dis );
        terrain.TargettingAnnimationTimes = ScenarioEditorUtility.ReadArray( dis );
        
        return terrain;
    }
    
    // write it out
    public void write( DataOutputStream dos ) throws IOException
    {
        // Mirrors read one for one; reordering any line here breaks loading of files written
        // afterwards.
        dos.writeUTF( name );
        ScenarioEditorUtility.WriteMapImage( dos, MapPic );
        ScenarioEditorUtility.WriteMapImage( dos, TargetPic );
        ScenarioEditorUtility.WriteScannerImage( dos, ScannerPic );
        dos.writeInt( Strength );
        dos.writeInt( WhatItBecomesWhenDestroyed );
        dos.writeInt( ForceAbsorbed );
        dos.writeInt( ProtectionToUnit );
        dos.writeInt( flags );
        dos.writeInt( MaxHideSize );
        dos.writeInt( ExplosionForce );
        dos.writeInt( ChangesToWhenOpenedOrClosed );
        dos.writeInt( ChangesToWhenLockedOrUnlocked );
                
        ScenarioEditorUtility.WriteArray( dos, Keys );
        
        ScenarioEditorUtility.WriteArray( dos, VictoryPoints );
        ScenarioEditorUtility.WriteArray( dos, Morrale );
        ScenarioEditorUtility.WriteArray( dos, MovementCost );
        
        ScenarioEditorUtility.WriteMapPicArray( dos, AnnimationPics );
        ScenarioEditorUtility.WriteArray( dos, AnnimationTimes );

        ScenarioEditorUtility.WriteMapPicArray( dos, TargettingAnnimationPics );
        ScenarioEditorUtility.WriteArray( dos, TargettingAnnimationTimes );
    }
    
    /**
     * getClass().isInstance also accepts subclasses of the runtime class. Only the name, MapPic
     * and TargetPic are compared, so two terrains that differ in strength, flags or arrays still
     * count as equal.
     */
    public boolean equals( Object obj )
    {
        if ( !getClass().isInstance( obj ) )
            return false;
        EditorTerrain other = ( EditorTerrain )obj;
        if ( name.equals( other.name ) == false )
            return false;

        // names are identical, now compare the images
        if ( ScenarioEditorUtility.ImagesIdentical( this.MapPic, other.MapPic ) == true &&
             ScenarioEditorUtility.ImagesIdentical( this.TargetPic, other.TargetPic ) == true
           )
            return true;

        return false;
    }
    
    
    // methods to implement the DisplayDetails interface
    public void DisplayDetails( Graphics g, int x, int y, Vector AnimationDetails )
    {
        // draw the terrain's image untargetted and targetted
        DisplayImage( g, x, y, AnimationDetails, false );
        // The targetting image sits 33 pixels to the right of the plain one, and the name text
        // starts 68 pixels from x.
        DisplayImage( g, x + 33, y, AnimationDetails, true );
        
        // draw the name
        StringTokenizer st = new StringTokenizer( name, "//", false );
        // The "//" argument makes every '/' a delimiter and yields no empty tokens, so a name like
        // "Brick//Wall" draws "Brick" at y+13 and "Wall" at y+29, one line per part at 16-pixel
        // steps.
        y += 13;
        while ( st.hasMoreTokens() )
        {
            g.drawString( st.nextToken(), x + 68, y );
            y += 16;
        }
        
        return;
    }
    
    /**
     * Draws either TargetPic or MapPic at (x, y). If that image is animated, it also records the
     * animation for the caller in AnimationDetails.
     */
    public void DisplayImage( Graphics g, int x, int y, Vector AnimationDetails, boolean TargettingImage )
    {
        if ( TargettingImage )
        {
            g.drawImage( TargetPic, x, y, null );
            if ( TargettingAnnimationPics != null )
            {
                // Each animated image adds three consecutive entries to the Vector: an int array
                // holding 0, the first frame's time and the draw position, then the frame images,
                // then their times.
                int Details[] = { 0, TargettingAnnimationTimes[ 0 ], x, y };
                AnimationDetails.add( Details );
                AnimationDetails.add( TargettingAnnimationPics );
                AnimationDetails.add( TargettingAnnimationTimes );
            }
        }
        else
        {
            g.drawImage( MapPic, x, y, null );
            if ( AnnimationPics != null )
            {
                int Details[] = { 0, AnnimationTimes[ 0 ], x, y };
                AnimationDetails.add( Details );
                AnimationDetails.add( AnnimationPics );
                AnimationDetails.add( AnnimationTimes );
            }
        }
    }
}
