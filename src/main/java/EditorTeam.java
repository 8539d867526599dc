/*
 * Holds one team's settings for the editor and moves them to and from a binary stream. The copy
 * constructor shares the two images by reference but gives the copy its own strings and new int
 * arrays. read and write handle the same fields in the same order, using
 * DataInputStream/DataOutputStream for plain values and ScenarioEditorUtility helpers for images
 * and int arrays, so each is the exact inverse of the other.
 */
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// the team details as held by the editor
class EditorTeam
{
    String name;
    
    int flags;

    int ColourOfBorders; // colour to be used on border lines
    
    Image iDeployPic;
    Image ScannerPic;
    int VictoryPointsForWipeingOutEntirelyTeam; // points you get if you wipe out all of this team
    int StartCredits;
    
    /**
     * These arrays stay null until read or the copy constructor sets them, and the copy
     * constructor leaves a null source array null.
     */
    int[] CreditsAtDifficultyLevel = null;
    int[] MemoryLength = null;
    
    int[] TerrainsCanDestroyToMoveThrough = null;
    
    String DeploymentText = new String( "" );
    String VictoryText = new String( "" );
    
    public EditorTeam()
    {
        
    }
    
    /**
     * Images are shared with the other team, while each non-null array gets a new array filled by
     * System.arraycopy, so editing a copy's credits, memory lengths or terrain list leaves the
     * original unchanged.
     */
    public EditorTeam( EditorTeam other )
    {
        this.name = new String( other.name );
        this.flags = other.flags;
        this.ColourOfBorders = other.ColourOfBorders;
        
        this.iDeployPic = other.iDeployPic;
        this.ScannerPic = other.ScannerPic;
        this.VictoryPointsForWipeingOutEntirelyTeam = other.VictoryPointsForWipeingOutEntirelyTeam; 
        this.StartCredits = other.StartCredits;
       
        if ( other.CreditsAtDifficultyLevel != null )
        {
            this.CreditsAtDifficultyLevel = new int[ other.CreditsAtDifficultyLevel.length ];
            System.arraycopy( other.CreditsAtDifficultyLevel, 0, this.CreditsAtDifficultyLevel, 0, this.CreditsAtDifficultyLevel.length );
        }
        if ( other.MemoryLength != null )
        {
            this.MemoryLength = new int[ other.MemoryLength.length ];
            System.arraycopy( other.MemoryLength, 0, this.MemoryLength, 0, this.MemoryLength.length );
        }
        if ( other.TerrainsCanDestroyToMoveThrough != null )
        {
            this.TerrainsCanDestroyToMoveThrough = new int[ other.TerrainsCanDestroyToMoveThrough.length ];
            System.arraycopy( other.TerrainsCanDestroyToMoveThrough, 0, this.TerrainsCanDestroyToMoveThrough, 0, this.TerrainsCanDestroyToMoveThrough.length );
        }
        
        this.DeploymentText = new String( other.DeploymentText );
        this.VictoryText = new String( other.VictoryText );
    }

    // read returns a new data structure, set up with values
    public static EditorTeam read( DataInputStream dis ) throws IOException
    {
        EditorTeam team = new EditorTeam();
        
        // Fields are read in exactly the order write emits them; changing one method without the
        // other makes every later field read from the wrong bytes.
        team.name = dis.readUTF();
        team.flags = dis.readInt( );
        team.ColourOfBorders = dis.readInt();
        team.iDeployPic = ScenarioEditorUtility.ReadMapImage( dis );
        team.ScannerPic = ScenarioEditorUtility.ReadScannerImage( dis );
        team.VictoryPointsForWipeingOutEntirelyTeam = dis.readInt();
        team.StartCredits = dis.readInt();
        // These three arrays come from ReadArray in the same sequence write passes them to
        // WriteArray.
        team.CreditsAtDifficultyLevel = ScenarioEditorUtility.ReadArray( dis );
        team.MemoryLength = ScenarioEditorUtility.ReadArray( dis );
        team.TerrainsCanDestroyToMoveThrough = ScenarioEditorUtility.ReadArray( dis );
        team.DeploymentText = dis.readUTF();
        team.VictoryText = dis.readUTF();
        
        return team;
    }
    
    // write it out
    public void write( DataOutputStream dos ) throws IOException
    {
        // This order has to mirror read field for field, including the three arrays between
        // StartCredits and the two texts.
        dos.writeUTF( name );
        dos.writeInt( flags );
        dos.writeInt( ColourOfBorders );
        ScenarioEditorUtility.WriteMapImage( dos, iDeployPic );
        ScenarioEditorUtility.WriteScannerImage( dos, ScannerPic );
        dos.writeInt( VictoryPointsForWipeingOutEntirelyTeam );
        dos.writeInt( StartCredits );
        ScenarioEditorUtility.WriteArray( dos, CreditsAtDifficultyLevel );
        ScenarioEditorUtility.WriteArray( dos, MemoryLength );
        ScenarioEditorUtility.WriteArray( dos, TerrainsCanDestroyToMoveThrough );
        dos.writeUTF( DeploymentText );
        dos.writeUTF( VictoryText );
    }
}
