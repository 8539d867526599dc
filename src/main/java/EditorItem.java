import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// represents items as they are on a map
class EditorItem
{
    int GenericItemNumber;
    Point Position;
    boolean bHidden, bTop;
    
    EditorUnit Owner; // only kept for editor reference purposes, not written out with the item
    
    // extra data
    int AmmoLeftOrPrime;
    int TerrainUnder;
    
    public EditorItem()
    {
        Owner = null;
        bTop = false;
    }
    
    public EditorItem( EditorItem other )
    {
        this.GenericItemNumber = other.GenericItemNumber;
        // The position gets its own Point so that moving the copy leaves the original where it
        // was. Owner is shared, not duplicated.
        this.Position = new Point( other.Position );
        this.bHidden = other.bHidden;
        this.bTop = other.bTop;
        this.Owner = other.Owner; // we dont recreate the unit
        this.AmmoLeftOrPrime = other.AmmoLeftOrPrime;
        this.TerrainUnder = other.TerrainUnder;
    }
    
    // read returns a new data structure, set up with values
    public static EditorItem read( DataInputStream dis ) throws IOException
    {
        EditorItem item = new EditorItem();
        
        // Fields are read in exactly the order write() puts them out. Owner is never stored, so
        // items read here always have a null Owner.
        item.GenericItemNumber = dis.readInt( );
        item.Position = new Point();
        item.Position.x = dis.readInt( );
        item.Position.y = dis.readInt( );
        item.bHidden = dis.readBoolean();
        item.bTop = dis.readBoolean();
        item.AmmoLeftOrPrime = dis.readInt();
        item.TerrainUnder = dis.readInt();
        
        return item;
    }
    
    // write it all out
    public void write( DataOutputStream dos ) throws IOException
    {
        // This order must match read(). Position must be set before writing.
        dos.writeInt( GenericItemNumber );
        dos.writeInt( Position.x );
        dos.writeInt( Position.y );
        dos.writeBoolean( bHidden );
        dos.writeBoolean( bTop );
        dos.writeInt( AmmoLeftOrPrime );
        dos.writeInt( TerrainUnder );
    }
}
