import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/**
 * File > Export Scenario then File > Import Scenario, run as the main window's threads 3 and 2 do,
 * must bring back the data that was exported.
 */
public class ImportExportTest
{
	@After
	public void tearDown()
	{
		EditorTestSupport.closeAll();
	}

	//what ExportScenario/ImportScenario do after their file dialog: show lsmd, run the thread
	static void runThread(LaserSquadScenarioEditor lsse,String name) throws Exception
	{
		LoadSaveMessageDialog lsmd=new LoadSaveMessageDialog(lsse,"Working","Opening file.");
		Field f=LaserSquadScenarioEditor.class.getDeclaredField("lsmd");
		f.setAccessible(true);
		f.set(lsse,lsmd);
		EditorTestSupport.openDialog(() -> lsmd.show(),LoadSaveMessageDialog.class);
		Thread t=new Thread(lsse,name);
		t.start();
		t.join(30000);
		EditorTestSupport.waitFor(() -> !lsmd.isShowing());	//the thread closes its dialog
	}

	private static Image picture(LaserSquadScenarioEditor lsse,Color c)
	{
		Image i=lsse.createImage(32,32);
		java.awt.Graphics g=i.getGraphics();
		g.setColor(c);
		g.fillRect(0,0,32,32);
		return i;
	}

	private static int rgb(Image i) throws Exception
	{
		int[] p=new int[1];
		new PixelGrabber(i,5,5,1,1,p,0,1).grabPixels();
		return p[0]&0xFFFFFF;
	}

	//one Animate terrain instruction over terrain 0 with two frames between the terrain ends
	private static CauseAndEffect animation(LaserSquadScenarioEditor lsse)
	{
		CauseAndEffect cae=new CauseAndEffect(lsse);
		cae.iInstructions[0]=(20<<16)|1;
		Image t=lsse.Terrains[0].MapPic;
		cae.vArguments.setElementAt(new Object[]{new Integer(0),new Integer(0),
			new Image[]{t,picture(lsse,Color.BLUE),picture(lsse,Color.YELLOW),t},new int[]{100,30,40,200}},0);
		return cae;
	}

	private static void assertAnimation(LaserSquadScenarioEditor lsse,CauseAndEffect cae) throws Exception
	{
		assertEquals((20<<16)|1,cae.iInstructions[0]);
		Object[] a=(Object[])cae.vArguments.elementAt(0);
		Image[] frames=(Image[])a[2];
		assertEquals(4,frames.length);
		assertArrayEquals(new int[]{100,30,40,200},(int[])a[3]);
		assertSame(lsse.Terrains[0].MapPic,frames[0]);
		assertEquals(0x0000FF,rgb(frames[1]));
		assertEquals(0xFFFF00,rgb(frames[2]));
		assertSame(lsse.Terrains[0].MapPic,frames[3]);
	}

	@Test(timeout=120000)
	public void exportedScenarioImportsUnchanged() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		lsse.ScenarioName="ROUND TRIP";
		lsse.sIntroductionText="INTRO";
		//two teams with texts and difficulty levels; team 2 is a computer team
		lsse.MaxDifficultyLevel=2;
		lsse.Teams[0].flags=1;
		lsse.Teams[0].CreditsAtDifficultyLevel=new int[]{300,400};
		lsse.Teams[0].MemoryLength=new int[2];
		lsse.Teams[0].DeploymentText="DEPLOY ONE";
		lsse.Teams[0].VictoryText="WIN ONE";
		lsse.Teams[1].flags=2;
		lsse.Teams[1].CreditsAtDifficultyLevel=new int[2];
		lsse.Teams[1].MemoryLength=new int[]{5,6};
		lsse.Teams[1].DeploymentText="DEPLOY TWO";
		lsse.Teams[1].VictoryText="WIN TWO";
		//animated generic item with negative values, a terrain with the lowest negative morale
		EditorGenericItem gi=lsse.GenericItems[0];
		gi.ExtraAccuracyHTH=-5; gi.ExtraDamageHTH=-7;
		gi.AccuracySnap=-2048; gi.AccuracyAimed=-1; gi.AccuracyAuto=-100;
		gi.AnnimationPics=new Image[]{picture(lsse,Color.RED),picture(lsse,Color.GREEN)};
		gi.AnnimationTimes=new int[]{3,4};
		lsse.Terrains[0].Morrale=new int[]{-2048,7};
		//an array with 32-bit values
		lsse.CAEArrays.add(new Object[]{new Integer(1),new int[]{5,-5,Integer.MIN_VALUE,Integer.MAX_VALUE}});
		//a map item, drawn in its cell
		EditorItem ei=new EditorItem();
		ei.GenericItemNumber=0; ei.Position=new Point(2,3); ei.TerrainUnder=0; ei.AmmoLeftOrPrime=9; ei.bTop=true;
		lsse.Items=new EditorItem[]{ei};
		lsse.Map[2+3*lsse.MapWidth]=lsse.Terrains.length;
		//a region and no path nodes
		lsse.NumberOfRegions=1;
		lsse.RegionBlocks=new Rectangle[]{new Rectangle(32,64,96,128)};
		lsse.RegionNumbers=new int[]{1};
		//Animate terrain in ChangeItem, and in the death effects of a unit that a routine creates
		lsse.ChangeItem=animation(lsse);
		EditorUnit u=new EditorUnit(lsse);
		u.name="SPAWN"; u.MorraleValue=new int[2]; u.VictoryPoint=new int[2]; u.RegionThreatValue=new int[1];
		u.DeathEffects=animation(lsse);
		CauseAndEffect routine=new CauseAndEffect(lsse);
		routine.iInstructions[0]=(26<<16)|2;
		routine.vArguments.setElementAt(u,0);
		lsse.CAERoutines.add(new Object[]{"SPAWNER",routine});

		File f=File.createTempFile("RoundTrip",".class");
		f.deleteOnExit();
		String path=f.getAbsolutePath();
		runThread(lsse,"3"+path+"\n"+f.getName().substring(0,f.getName().length()-6));
		//the .class filter reads the file in the folder it is given, not in the dialog's own
		assertTrue(new LSScenarioEditorFileFilter(".class",new java.awt.FileDialog(lsse)).accept(f.getParentFile(),f.getName()));
		runThread(lsse,"2"+path);

		assertEquals("INTRO",lsse.sIntroductionText);
		assertEquals(2,lsse.MaxDifficultyLevel);
		assertEquals("DEPLOY ONE",lsse.Teams[0].DeploymentText);
		assertEquals("WIN ONE",lsse.Teams[0].VictoryText);
		assertEquals("DEPLOY TWO",lsse.Teams[1].DeploymentText);
		assertEquals("WIN TWO",lsse.Teams[1].VictoryText);
		assertArrayEquals(new int[]{300,400},lsse.Teams[0].CreditsAtDifficultyLevel);
		assertArrayEquals(new int[2],lsse.Teams[1].CreditsAtDifficultyLevel);
		assertArrayEquals(new int[]{5,6},lsse.Teams[1].MemoryLength);
		gi=lsse.GenericItems[0];
		assertArrayEquals(new int[]{-5,-7,-2048,-1,-100},
			new int[]{gi.ExtraAccuracyHTH,gi.ExtraDamageHTH,gi.AccuracySnap,gi.AccuracyAimed,gi.AccuracyAuto});
		assertArrayEquals(new int[]{3,4},gi.AnnimationTimes);
		assertEquals(0xFF0000,rgb(gi.AnnimationPics[0]));
		assertEquals(0x00FF00,rgb(gi.AnnimationPics[1]));
		assertArrayEquals(new int[]{-2048,7},lsse.Terrains[0].Morrale);
		assertArrayEquals(new int[]{5,-5,Integer.MIN_VALUE,Integer.MAX_VALUE},(int[])((Object[])lsse.CAEArrays.elementAt(0))[1]);
		assertEquals(1,lsse.Items.length);
		ei=lsse.Items[0];
		assertEquals(new Point(2,3),ei.Position);
		assertEquals(9,ei.AmmoLeftOrPrime);
		assertFalse(ei.bHidden);
		assertTrue("the item in the map cell is the top one",ei.bTop);
		assertEquals(1,lsse.NumberOfRegions);
		assertArrayEquals(new Rectangle[]{new Rectangle(32,64,96,128)},lsse.RegionBlocks);
		assertArrayEquals(new int[]{1},lsse.RegionNumbers);
		assertNull(lsse.Nodes);
		assertAnimation(lsse,lsse.ChangeItem);
		Object[] r=(Object[])lsse.CAERoutines.elementAt(0);
		assertEquals("SPAWNER",r[0]);
		assertAnimation(lsse,((EditorUnit)((CauseAndEffect)r[1]).vArguments.elementAt(0)).DeathEffects);
	}

	//File > Export Scenario into a folder written with '/' names the class by the file name alone
	@Test(timeout=60000)
	public void exportNamesTheClassByTheFileNameAlone() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		File f=File.createTempFile("Named",".class");
		f.deleteOnExit();
		boolean[] done=new boolean[1];
		java.awt.FileDialog fd=EditorTestSupport.openDialog(() -> { EditorTestSupport.call(lsse,"ExportScenario"); done[0]=true; },java.awt.FileDialog.class);
		EffectScriptsTest.onEdt(() -> { fd.setDirectory(f.getParent()+"/"); fd.setFile(f.getName()); fd.setVisible(false); });
		EditorTestSupport.waitFor(() -> done[0]);
		String data=new String(java.nio.file.Files.readAllBytes(f.toPath()),"ISO-8859-1");
		assertTrue(data.contains(f.getName().substring(0,f.getName().length()-6)));
		assertFalse(data.contains(f.getParent()));
	}
}
