/*
 * Appends every write to a named log file, opening the file in append mode and closing it within
 * each call, so nothing stays open between writes. The constructor deletes any existing file of
 * that name, so each instance starts an empty log. Open and write failures are printed to standard
 * output instead of thrown, so a failing log never interrupts its caller.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ErrorLoggerOutputStream extends OutputStream
{
	String sFileName;

	public ErrorLoggerOutputStream(String sFileName)
	{
		this.sFileName = sFileName;
		File Log = new File(sFileName);
		Log.delete();
	}

	public void write(byte[] in)
	{
		try
		{
			// The finally block closes the file even when the write fails.
			FileOutputStream FOS = new FileOutputStream(sFileName,true);
			try { FOS.write(in); }
			finally { FOS.close(); }
		}
		catch (FileNotFoundException fnfe)
		{
			System.out.println("Unable to open "+sFileName+" to write error log.");
		}
		catch (IOException ioe)
		{
			System.out.println("Unable to write to error log \""+sFileName+"\".");
		}
	}

	public void write(byte[] in, int o, int l)
	{
		try
		{
			FileOutputStream FOS = new FileOutputStream(sFileName,true);
			try { FOS.write(in,o,l); }
			finally { FOS.close(); }
		}
		catch (FileNotFoundException fnfe)
		{
			System.out.println("Unable to open "+sFileName+" to write error log.");
		}
		catch (IOException ioe)
		{
			System.out.println("Unable to write to error log \""+sFileName+"\".");
		}
	}

	public void write(int v)
	{
		try
		{
			FileOutputStream FOS = new FileOutputStream(sFileName,true);
			try { FOS.write(v); }
			finally { FOS.close(); }
		}
		catch (FileNotFoundException fnfe)
		{
			System.out.println("Unable to open "+sFileName+" to write error log.");
		}
		catch (IOException ioe)
		{
			System.out.println("Unable to write to error log \""+sFileName+"\".");
		}
	}
}
