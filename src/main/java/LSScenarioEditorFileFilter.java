import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;

/**
* This class implements a file filter which will only show laser squad scenario files.
*/

class LSScenarioEditorFileFilter implements FilenameFilter
{
	private String sFilter = "";							//The suffix the user is looking for. Eg: .class
	private boolean bLookingForScenarioFiles = false;	//Is the user looking for scenario files??
	private FileDialog fd = null;

public LSScenarioEditorFileFilter(final String sFilter, final FileDialog fd)
{
	super();
	this.sFilter = sFilter;
	// Only ".class" triggers the content check. Names are lowercased before matching, so a suffix
	// with capitals never matches.
	bLookingForScenarioFiles = sFilter.equals(".class");
	this.fd = fd;
}

public boolean accept(final File dir, final String name)
{
	boolean bValidSuffix = name.toLowerCase().endsWith(sFilter);

	if(bValidSuffix == false) return false;

	//Check if the user is looking for scneario files
	if(bLookingForScenarioFiles == false) return bValidSuffix;

	//Possible Scenario file
	//Now to look further at it
	ScenarioIO sio = new ScenarioIO();
	// Uses the folder the file was found in, which need not be the dialog's stored directory.
	return sio.bIsLaserSquadScenarioFile(new File(dir, name).getPath());  //Tell the function which scenario file we are paying attention to
}

}
