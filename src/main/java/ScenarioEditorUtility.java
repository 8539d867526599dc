import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Static helpers shared by the editor: int arrays, the pictures of the .scenario and settings
 * files, picture comparison and the target terrain tables.
 */
class ScenarioEditorUtility
{
	//an int array with its length; a null array is written as length -1
	public static int[] ReadArray(DataInputStream dis) throws IOException
	{
		int length=dis.readInt();
		if(length==-1) return null;
		int[] a=new int[length];
		for(int c=0;c<length;c++) a[c]=dis.readInt();
		return a;
	}

	public static void WriteArray(DataOutputStream dos,int[] a) throws IOException
	{
		if(a==null){ dos.writeInt(-1); return; }
		dos.writeInt(a.length);
		for(int c=0;c<a.length;c++) dos.writeInt(a[c]);
	}

	//a new array with the value appended (a null array counts as empty)
	public static int[] arrayAdd(int[] a,int value)
	{
		int length=(a==null)?0:a.length;
		int[] result=new int[length+1];
		if(length>0) System.arraycopy(a,0,result,0,length);
		result[length]=value;
		return result;
	}

	//a new array without the element at index; an emptied array is int[0], not null
	public static int[] arrayDeleteElementAt(int[] a,int index)
	{
		int[] result=new int[a.length-1];
		System.arraycopy(a,0,result,0,index);
		System.arraycopy(a,index+1,result,index,a.length-index-1);
		return result;
	}

	//a new array without the elements equal to value; an emptied array is int[0], not null
	public static int[] arrayDeleteItem(int[] a,int value)
	{
		int p;
		if(a==null) return new int[0];
		while((p=arrayPos(a,value))!=-1) a=arrayDeleteElementAt(a,p);
		return a;
	}

	//the index of the first element equal to value, or -1
	public static int arrayPos(int[] a,int value)
	{
		if(a==null) return -1;
		for(int c=0;c<a.length;c++) if(a[c]==value) return c;
		return -1;
	}

	//pictures are written as a present flag, then width*height ARGB ints
	private static Image ReadImage(DataInputStream dis,int size) throws IOException
	{
		if(!dis.readBoolean()) return null;
		BufferedImage bi=new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
		for(int y=0;y<size;y++) for(int x=0;x<size;x++) bi.setRGB(x,y,dis.readInt());
		return bi;
	}

	private static void WriteImage(DataOutputStream dos,Image img,int size) throws IOException
	{
		dos.writeBoolean(img!=null);
		if(img==null) return;
		int[] pixels=GetPixels(img,size);
		for(int c=0;c<pixels.length;c++) dos.writeInt(pixels[c]);
	}

	//the size x size pixels of a picture, through PixelGrabber
	private static int[] GetPixels(Image img,int size)
	{
		int[] pixels=new int[size*size];
		PixelGrabber pg=new PixelGrabber(img,0,0,size,size,pixels,0,size);
		try{ pg.grabPixels(); }
		catch(InterruptedException e){}
		return pixels;
	}

	public static Image ReadMapImage(DataInputStream dis) throws IOException
	{ return ReadImage(dis,32); }

	public static void WriteMapImage(DataOutputStream dos,Image img) throws IOException
	{ WriteImage(dos,img,32); }

	public static Image ReadScannerImage(DataInputStream dis) throws IOException
	{ return ReadImage(dis,6); }

	public static void WriteScannerImage(DataOutputStream dos,Image img) throws IOException
	{ WriteImage(dos,img,6); }

	//an array of 32x32 pictures with its length; a null array is written as length -1
	public static Image[] ReadMapPicArray(DataInputStream dis) throws IOException
	{
		int length=dis.readInt();
		if(length==-1) return null;
		Image[] a=new Image[length];
		for(int c=0;c<length;c++) a[c]=ReadMapImage(dis);
		return a;
	}

	public static void WriteMapPicArray(DataOutputStream dos,Image[] a) throws IOException
	{
		if(a==null){ dos.writeInt(-1); return; }
		dos.writeInt(a.length);
		for(int c=0;c<a.length;c++) WriteMapImage(dos,a[c]);
	}

	private static boolean Identical(Image a,Image b,int size)
	{
		if(a==b) return true;
		if(a==null||b==null) return false;
		return java.util.Arrays.equals(GetPixels(a,size),GetPixels(b,size));
	}

	public static boolean ImagesIdentical(Image a,Image b)
	{ return Identical(a,b,32); }

	public static boolean ScannerImagesIdentical(Image a,Image b)
	{ return Identical(a,b,6); }

	//appends a target to the three parallel arrays: [0] node, [1] x and [2] y
	public static void AddTarget(int[][] GTTs,int node,Point position)
	{
		GTTs[0]=arrayAdd(GTTs[0],node);
		GTTs[1]=arrayAdd(GTTs[1],position.x);
		GTTs[2]=arrayAdd(GTTs[2],position.y);
	}
}
