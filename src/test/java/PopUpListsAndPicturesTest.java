/*
 * Tests the editor's pop-up windows: the held-items PullDown's ordering, the animator threads of
 * the animation editor and of a PullDownList ending when their window closes, a PullDownList
 * driven by the real mouse through Robot, and a picture added from a file that is cancelled or
 * cannot be read. Each window is opened by openDialog around the action that shows it, and private
 * fields are read with get.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Label;
import java.awt.Robot;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pop-up lists, the picture picker and the animation editor (issue 21): the held item list,
 * animators that end with their window, and pictures added from a file.
 */
public class PopUpListsAndPicturesTest extends EditorTestSupport
{
	private LaserSquadScenarioEditor lsse;

	@Before public void start(){ lsse=startEditor(); }
	@After public void stop(){ closeAll(); }

	@Test(timeout=60000)
	public void heldListShowsHeldThenOwnedItems()
	{
		// A second generic item is added so that the held item can be of kind 1.
		lsse.AddGenericItemToPool(new EditorGenericItem(lsse.GenericItems[0]));
		UnitEditor ue=UnitsSheetTest.sheet(lsse);
		press(ue,"Add New Unit");
		UnitEditorPanel uep=find(ue,UnitEditorPanel.class);
		EditorUnit u=uep.GetEditorUnit();
		EditorItem held=new EditorItem(); held.GenericItemNumber=1; held.Owner=u;
		EditorItem owned=new EditorItem(); owned.Owner=u; owned.Position=new java.awt.Point(-1,-1);
		u.ItemsHeld=new EditorItem[]{held};
		lsse.AddItemToPool(owned);
		PullDown pd=(PullDown)get(uep,"pdHeld");
		pd.reset(u);
		// The list gives the held item's kind 1 first, then the owned item's kind 0, and ends with
		// -1.
		assertArrayEquals(new int[]{1,0,-1},(int[])get(pd,"items"));
	}

	@Test(timeout=60000)
	public void animatorsEndWhenTheirWindowCloses()
	{
		menu(lsse,"Generic Units");
		GenericUnitEditor gue=find(lsse,GenericUnitEditor.class);
		AnnimationEditor ae=openDialog(() -> press(gue,"Change Animation"),AnnimationEditor.class);
		// The preview's thread is taken before Cancel so the test can wait for it to stop after
		// the window is gone.
		Thread preview=(Thread)get(get(ae,"ap"),"tAnnimator");
		press(ae,"Cancel");
		waitFor(() -> !preview.isAlive());
		//a team that can destroy an animated terrain
		lsse.Terrains[0].AnnimationPics=new Image[]{lsse.Terrains[0].MapPic,lsse.Terrains[0].TargetPic};
		lsse.Terrains[0].AnnimationTimes=new int[]{1,1};
		lsse.Teams[0].TerrainsCanDestroyToMoveThrough=new int[]{0};
		menu(lsse,"Teams");
		PullDown pd=(PullDown)get(find(lsse,TeamEditor.class),"pdCanDestroy");
		// The pull-down is clicked only once it has a width, so the click lands on it.
		waitFor(() -> pd.getWidth()>0);
		PullDownList list=openDialog(() -> click(pd,5,5,1),PullDownList.class);
		Thread animator=(Thread)get(list,"PullDownAnnimator");
		// A click inside the list closes it, and its animator thread must then finish.
		click(list,5,5,1);
		waitFor(() -> !animator.isAlive());
	}

	//the real mouse: the list stays open under it, its scrollbar scrolls, and a row is chosen
	@Test(timeout=60000)
	public void listUsedWithTheMouseScrollsAndChoosesARow() throws Exception
	{
		while(lsse.Terrains.length<6) lsse.AddTerrainToPool(new EditorTerrain(lsse.Terrains[0]));
		lsse.Teams[0].TerrainsCanDestroyToMoveThrough=new int[]{0,1,2,3,4,5};
		menu(lsse,"Teams");
		PullDown pd=(PullDown)get(find(lsse,TeamEditor.class),"pdCanDestroy");
		waitFor(() -> pd.isShowing()&&pd.getX()==140);	//where the sheet's paint puts it
		Robot r=new Robot();
		r.setAutoDelay(50);
		// The pointer's place is remembered and restored in the finally block.
		java.awt.Point home=java.awt.MouseInfo.getPointerInfo().getLocation();
		try
		{
			PullDownList list=openDialog(() -> mouseClick(r,pd,80,17),PullDownList.class);
			// After half a second the list must still be open, so the release of the click that
			// opened it did not close it again.
			Thread.sleep(500);
			assertTrue("open under the mouse",list.isShowing());
			Scrollbar sb=(Scrollbar)get(list,"sb");
			// A click 4 pixels above the scrollbar's bottom end scrolls by one, taking its value
			// from 0 to 1.
			mouseClick(r,sb,sb.getWidth()/2,sb.getHeight()-4);
			waitFor(() -> sb.getValue()==1);
			assertTrue("the scrollbar chooses no row",list.isShowing());
			// Rows are 34 pixels high, so y = 1+34+17 is the middle of the second visible row;
			// with the list scrolled by one that is row 2, the value Selected must hold.
			mouseClick(r,list,80,1+34+17);
			waitFor(() -> !list.isShowing());
			assertEquals(2,get(pd,"Selected"));
		}
		finally{ r.mouseMove(home.x,home.y); }	//the other tests' windows open away from the mouse
	}

	/**
	 * Turns a point inside the component into screen coordinates and presses and releases mouse
	 * button 1 there.
	 */
	private static void mouseClick(Robot r,java.awt.Component c,int x,int y)
	{
		java.awt.Point p=c.getLocationOnScreen();
		r.mouseMove(p.x+x,p.y+y);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	//presses "Add from file" and answers the file dialog with a file of dir, or Cancel when null
	private static Thread addFromFile(ImageSelector is,String dir,String file)
	{
		// The thread that presses the button is kept so the caller can join it once the dialog is
		// answered.
		Thread[] t=new Thread[1];
		FileDialog fd=openDialog(() -> { t[0]=Thread.currentThread(); press(is,"Add from file"); },FileDialog.class);
		if(file!=null){ fd.setDirectory(dir); fd.setFile(file); }
		// Hiding the dialog after setting a directory and file is choosing that file; hiding it
		// with no file set is Cancel.
		fd.setVisible(false);
		return t[0];
	}

	@Test(timeout=60000)
	public void cancelledOrUnreadablePictureFileAddsNothing() throws Exception
	{
		int n=lsse.GetAllAvailableImages().length;
		ImageSelector is=openDialog(() -> new ImageSelector(lsse,null,4,"Select item picture",null),ImageSelector.class);
		Thread t=addFromFile(is,null,null);
		// The pressing thread must return within 20 seconds of Cancel; one still alive would be
		// waiting on a message window.
		t.join(20000);
		assertFalse("no message after Cancel",t.isAlive());
		File dir=Files.createTempDirectory("pics").toFile();
		// Text bytes under a .png name make the load fail.
		Files.write(new File(dir,"notes.png").toPath(),"not a picture".getBytes());
		addFromFile(is,dir.getPath()+File.separator,"notes.png");
		// The empty action only waits for the message box the failed load is already opening.
		MessageBox mb=openDialog(() -> {},MessageBox.class);
		assertEquals("Can't load image file.",find(mb,Label.class).getText());
		mb.dispose();
		assertEquals(n,lsse.GetAllAvailableImages().length);
	}
}
