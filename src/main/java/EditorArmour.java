/*
 * Holds armour values for four facings plus weight, carry and a cost array, and moves them to and
 * from a data stream in one fixed field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class EditorArmour
{
    int Front = 0;
    int Left = 0;
    int Right = 0;
    int Rear = 0;
    int Weight = 0;
    int Carry = 0;
    int Cost[] = null;
    
    
    /**
     * Reads six ints and then the Cost array in ScenarioEditorUtility's array format; the order
     * must match write exactly, or every later value in the stream is read from the wrong bytes.
     */
    public static EditorArmour read(DataInputStream dis) throws IOException
    {
        EditorArmour ea = new EditorArmour();

        ea.Front = dis.readInt();
        ea.Left = dis.readInt();
        ea.Right = dis.readInt();
        ea.Rear = dis.readInt();
        ea.Weight = dis.readInt();
        ea.Carry = dis.readInt();
        ea.Cost = ScenarioEditorUtility.ReadArray(dis);

        return ea;
    }
    
    
    /**
     * Mirrors read field for field, so a field added here must be added at the same point there.
     */
    public void write(DataOutputStream dos) throws IOException
    {
        dos.writeInt(Front);
        dos.writeInt(Left);
        dos.writeInt(Right);
        dos.writeInt(Rear);
        dos.writeInt(Weight);
        dos.writeInt(Carry);
        ScenarioEditorUtility.WriteArray(dos, Cost);
    }


}
