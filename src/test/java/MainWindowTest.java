/*
 * Tests the editor's main window through its whole-scenario jobs: a save followed by an open that
 * must give back every kind of data, Save after Save As, the save prompt that New Scenario raises
 * after an edit, an image pool written by one editor and read by the next, a missing file at
 * start, and opening files while sheets repaint. Each test starts its own editor through
 * EditorTestSupport and reaches private methods such as SaveScenario and OpenScenario by name with
 * call. tearDown runs EditorTestSupport.closeAll after every test.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import org.junit.After;
import org.junit.Test;

public class MainWindowTest
{
	@After
	public void tearDown(){ EditorTestSupport.closeAll(); }

	/**
	 * Builds a size-by-size square filled with one colour, made by the editor's own createImage so
	 * that ImagesIdentical can compare it with the pictures the editor loads.
	 */
	static Image picture(LaserSquadScenarioEditor lsse,int size,Color c)
	{
		Image img=lsse.createImage(size,size);
		java.awt.Graphics g=img.getGraphics();
		g.setColor(c);
		g.fillRect(0,0,size,size);
		return img;
	}

	@Test(timeout=60000)
	public void saveThenOpenGivesBackTheScenario() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		assertNotNull(EditorTestSupport.find(lsse,MapEditor.class));
		lsse.Teams[1].name="REDS";
		EditorUnit u=new EditorUnit(lsse);
		u.name="SARGE"; u.MorraleValue=new int[]{1,2}; u.VictoryPoint=new int[]{3,4};
		u.DeathEffects=new CauseAndEffect(lsse);
		// The code packs 25 into the high 16 bits and 1 into the low ones, 25*65536+1 = 1638401,
		// and the same value must come back in iInstructions[0] after the round trip.
		u.DeathEffects.InsertInstruction(0,(25<<16)|1,Integer.valueOf(7));
		u.TeamNumber=1; u.StartX=5; u.StartY=6; u.Flags=129;
		lsse.Units=new EditorUnit[]{u};
		EditorItem held=new EditorItem();
		// The held item has no map square (-1,-1) and points at its unit, while the loose item
		// lies on the map; after reopening, the owner and ItemHeld links must point at the new
		// objects, not merely carry equal values.
		held.Position=new Point(-1,-1); held.Owner=u; u.ItemHeld=held;
		EditorItem loose=new EditorItem();
		loose.Position=new Point(2,3); loose.bTop=true;
		lsse.Items=new EditorItem[]{loose,held};
		lsse.AddNode(new Point(1,1)); lsse.AddNode(new Point(4,4));
		lsse.NodeLinks[0]=new int[]{1};
		lsse.RegionBlocks=new Rectangle[]{new Rectangle(1,2,3,4)}; lsse.RegionNumbers=new int[]{0}; lsse.NumberOfRegions=1;
		lsse.CAEArrays.add(new Object[]{Integer.valueOf(3),new int[]{5,-5}});
		lsse.Terrains[0].MapPic=picture(lsse,32,Color.RED);
		File f=File.createTempFile("round",".scenario");
		EditorTestSupport.call(lsse,"SaveScenario",f.getPath());
		// New Scenario empties the editor between save and open, so the checks below see loaded
		// data and not what stayed in memory; the Units length of 0 proves the clear happened.
		EditorTestSupport.menu(lsse,"New Scenario");
		assertEquals(0,lsse.Units.length);
		EditorTestSupport.call(lsse,"OpenScenario",f.getPath());
		assertEquals("REDS",lsse.Teams[1].name);
		assertEquals("SARGE",lsse.Units[0].name);
		assertEquals(2,lsse.Items.length);
		assertNull(lsse.Items[0].Owner);
		assertSame(lsse.Units[0],lsse.Items[1].Owner);
		assertSame(lsse.Items[1],lsse.Units[0].ItemHeld);
		assertArrayEquals(new int[]{1},lsse.NodeLinks[0]);
		assertEquals(new Point(4,4),lsse.Nodes[1]);
		assertEquals(new Rectangle(1,2,3,4),lsse.RegionBlocks[0]);
		assertArrayEquals(new int[]{5,-5},(int[])((Object[])lsse.CAEArrays.get(0))[1]);
		assertEquals((25<<16)|1,lsse.Units[0].DeathEffects.iInstructions[0]);
		assertEquals(7,((Integer)lsse.Units[0].DeathEffects.vArguments.get(0)).intValue());
		// Checking a different colour as well means an ImagesIdentical that answered true for any
		// pair would fail the test.
		assertTrue(ScenarioEditorUtility.ImagesIdentical(picture(lsse,32,Color.RED),lsse.Terrains[0].MapPic));
		assertFalse(ScenarioEditorUtility.ImagesIdentical(picture(lsse,32,Color.BLUE),lsse.Terrains[0].MapPic));
		f.delete();
	}

	@Test(timeout=60000)
	public void saveAfterSaveAsWritesTheNewFile() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		File f=File.createTempFile("saveas",".scenario");
		EditorTestSupport.call(lsse,"SaveScenario",f.getPath());	//what Save As does once a file is chosen
		// The file is removed so that only the later Save can make it exist again with some
		// length.
		assertTrue(f.delete());
		// Save runs on its own thread because the test only waits for bytes on disk; daemon status
		// keeps a thread still inside the menu call from holding the JVM open.
		Thread t=new Thread(() -> EditorTestSupport.menu(lsse,"Save"));
		t.setDaemon(true);
		t.start();
		EditorTestSupport.waitFor(() -> f.length()>0);
		f.delete();
	}

	//a key typed in a sheet is an edit, so New Scenario first asks whether to save it, and keeps
	//the scenario when the save is called off
	@Test(timeout=60000)
	public void newAfterAnEditAsksToSave() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		EditorTestSupport.menu(lsse,"Teams");
		java.awt.TextArea ta=EditorTestSupport.find(lsse,java.awt.TextArea.class);
		// A KEY_TYPED 'X' sent on the event thread is what marks the scenario as edited.
		java.awt.EventQueue.invokeAndWait(() -> ta.dispatchEvent(new java.awt.event.KeyEvent(ta,java.awt.event.KeyEvent.KEY_TYPED,0,0,java.awt.event.KeyEvent.VK_UNDEFINED,'X')));
		lsse.ScenarioName="KEEP";
		boolean[] done=new boolean[1];
		// New Scenario runs inside openDialog so the test can answer the Warning box; done turns
		// true only once the menu call has returned.
		MessageBox mb=EditorTestSupport.openDialog(() -> { EditorTestSupport.menu(lsse,"New Scenario"); done[0]=true; },MessageBox.class);
		assertEquals("Warning!",mb.getTitle());
		java.awt.FileDialog fd=EditorTestSupport.openDialog(() -> EditorTestSupport.press(mb,"Yes"),java.awt.FileDialog.class);
		// Clearing the file and hiding the dialog is a cancelled save, after which the scenario
		// named KEEP must still be loaded.
		EffectScriptsTest.onEdt(() -> { fd.setFile(null); fd.setVisible(false); });
		EditorTestSupport.waitFor(() -> done[0]);
		assertEquals("KEEP",lsse.ScenarioName);
	}

	@Test(timeout=60000)
	public void imagePoolIsReadBackAtTheNextStart() throws Exception
	{
		LaserSquadScenarioEditor first=EditorTestSupport.startEditor();
		Image green=picture(first,32,Color.GREEN);
		first.AddImageToPool(green);
		first.CheckAndSaveImagePool();
		// The second editor starts only after the first has finished writing the pool, so it reads
		// the complete file.
		EditorTestSupport.waitFor(() -> !first.bImagePoolsAreSaveing);
		LaserSquadScenarioEditor second=EditorTestSupport.startEditor();
		boolean found=false;
		for(Image i:second.GetAllAvailableImages()) found|=ScenarioEditorUtility.ImagesIdentical(green,i);
		assertTrue(found);
	}

	@Test(timeout=60000)
	public void openingAMissingFileReportsAndStillLoadsThePool() throws Exception
	{
		// Built and shown directly, not through startEditor, so that StartEditor can be given a
		// path that does not exist.
		LaserSquadScenarioEditor lsse=new LaserSquadScenarioEditor();
		lsse.show();
		MessageBox mb=EditorTestSupport.openDialog(() -> lsse.StartEditor("/no/such/file.scenario"),MessageBox.class);
		assertEquals("Open Error",mb.getTitle());
		EditorTestSupport.press(mb,"OK");
		EditorTestSupport.waitFor(() -> lsse.bImagePoolsHaveLoaded);
	}

	//File > Open of a scenario with more teams, and back, over the Terrains and Scenario Details
	//sheets while they repaint: no sheet paints the new data with its old fields
	@Test(timeout=120000)
	public void openOverARepaintingSheetThrowsNothing() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		File two=File.createTempFile("two",".scenario"),five=File.createTempFile("five",".scenario");
		EditorTestSupport.call(lsse,"SaveScenario",two.getPath());
		EditorTestSupport.menu(lsse,"Teams");
		// Three teams are added on the event thread, so the second file holds three more teams
		// than the first and each open changes the team count under the sheets.
		java.awt.EventQueue.invokeAndWait(() -> { for(int i=0;i<3;i++) EditorTestSupport.press(lsse,"Add new Team"); });
		EditorTestSupport.call(lsse,"SaveScenario",five.getPath());
		java.util.List<Throwable> thrown=new java.util.Vector<Throwable>();
		Thread.UncaughtExceptionHandler before=Thread.getDefaultUncaughtExceptionHandler();
		// Only exceptions from threads named AWT-EventQueue are collected, which catches failures
		// inside paint and event handling; the old handler is put back in the finally block so
		// later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((t,e) -> { if(t.getName().startsWith("AWT-EventQueue")) thrown.add(e); });
		try
		{
			for(String sheet:new String[]{"Terrains","Scenario Details"})
			{
				EditorTestSupport.menu(lsse,sheet);
				boolean[] done=new boolean[1];
				// Repaints every top-level component in a loop until done is set, so paints keep
				// arriving while the four pairs of opens swap the data.
				Thread painter=new Thread(() -> {
					while(!done[0]) for(java.awt.Component c:lsse.getComponents()) c.repaint();
				});
				painter.start();
				for(int i=0;i<4;i++)
				{
					EditorTestSupport.call(lsse,"OpenScenario",five.getPath());
					EditorTestSupport.call(lsse,"OpenScenario",two.getPath());
				}
				done[0]=true;
				painter.join();
			}
			// An empty task on the event queue lets paints already queued run, so their exceptions
			// are recorded before the check.
			java.awt.EventQueue.invokeAndWait(() -> {});
		}
		finally{ Thread.setDefaultUncaughtExceptionHandler(before); }
		two.delete();
		five.delete();
		assertEquals("thrown: "+thrown,0,thrown.size());
	}
}
