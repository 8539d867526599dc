/*
 * Runs the real editor and edits effect scripts as a user would. Each test starts its own editor
 * and opens the Move Effects window from Scenario Details. It then picks instructions in the
 * panel's Choices and presses buttons or clicks on the event thread. Each modal dialog is opened
 * from a separate daemon thread, so the test thread gets the window back while that thread stays
 * blocked in show. Results are checked in the script's argument vector, in its serialized bytes,
 * in the pixels painted, or in the strings drawn.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.After;
import org.junit.Test;

/**
 * Effect scripts as the user edits them (Scenario Details > Move Effects, the script panel and its
 * unit editor) and as they are copied, saved, opened, exported and imported.
 */
public class EffectScriptsTest extends EditorTestSupport
{
	/**
	 * Disposes every window, because openDialog matches any showing window of the wanted class and
	 * would otherwise find a dialog left open by an earlier test.
	 */
	@After
	public void tearDown() { closeAll(); }

	//opens the Move Effects script window of the Scenario Details sheet
	static CauseAndEffectWindow openMoveEffects(LaserSquadScenarioEditor lsse)
	{
		// Shows the Scenario Details sheet so that find can reach its ScenarioEditor below the
		// main window.
		menu(lsse,"Scenario Details");
		ScenarioEditor se=find(lsse,ScenarioEditor.class);
		// The press is wrapped in onEdt so the listener runs on the event thread. The daemon
		// thread then waits in invokeAndWait until the modal window closes, while openDialog
		// returns the window to the test.
		return openDialog(() -> onEdt(() -> press(se,"Move Effects")),CauseAndEffectWindow.class);
	}

	static void onEdt(Runnable r)
	{
		// invokeAndWait's checked exceptions become an AssertionError, so a failure inside the
		// runnable fails the test rather than being lost on the event queue.
		try{ EventQueue.invokeAndWait(r); }catch(Exception e){ throw new AssertionError(e); }
	}

	//picks instruction and form in the panel's two Choices, as the user does
	static void choose(CauseAndEffectPanel caep,int instr,int form)
	{
		// Choice.select sends no ItemEvent, so each selection is followed by a hand-made
		// itemStateChanged. The main Choice's event is handled before cSub is selected, so form
		// indexes cSub as it stands after the instruction change.
		onEdt(() -> {
			Choice main=(Choice)get(caep,"cMain");
			main.select(instr);
			caep.itemStateChanged(new ItemEvent(main,ItemEvent.ITEM_STATE_CHANGED,main.getSelectedItem(),ItemEvent.SELECTED));
			Choice sub=(Choice)get(caep,"cSub");
			sub.select(form);
			caep.itemStateChanged(new ItemEvent(sub,ItemEvent.ITEM_STATE_CHANGED,sub.getSelectedItem(),ItemEvent.SELECTED));
		});
	}

	static void set(Object o,String name,Object value)
	{
		try
		{
			// getDeclaredField looks only at the runtime class itself, so the field must be
			// declared there and not in a superclass.
			Field f=o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o,value);
		}
		catch(ReflectiveOperationException e){ throw new AssertionError(e); }
	}

	private static byte[] bytes(CauseAndEffect cae) throws Exception
	{
		// The script's write output is collected in memory so that two scripts can be compared
		// byte for byte.
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		cae.write(new DataOutputStream(bos));
		return bos.toByteArray();
	}

	@Test(timeout=120000)
	public void everyInstructionSurvivesCopySaveOpenExportImport() throws Exception
	{
		LaserSquadScenarioEditor lsse=startEditor();
		CauseAndEffectWindow w=openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		String[][] table=(String[][])get(caep,"sMenuArguments");
		// Builds one line per form in sMenuArguments. Line (0,0) reuses the script's existing
		// first line, and every other form first adds a line below it.
		for(int g=0;g<table.length;g++)
			for(int f=0;f<table[g].length;f++)
			{
				if(g==20&&f==1) continue;	//Animate terrain: its pictures are the import/export job's
				if(g!=0||f!=0) onEdt(() -> press(caep,"New Instruction Below"));
				choose(caep,g,f);
			}
		CauseAndEffect cae=caep.cae;
		cae.vArguments.setElementAt(new Integer(7),0);	//not the empty script
		for(int i=0;i<cae.iInstructions.length;i++)
		{
			// The code reads the group from the high 16 bits and the form from the low 16 bits.
			// The unit line gets non-default flags and the morale extremes 2047 and -2048, so the
			// round trip has to carry them.
			if(cae.iInstructions[i]==((26<<16)|2))
			{
				EditorUnit u=(EditorUnit)cae.vArguments.elementAt(i);
				u.Flags=0x1f81;
				u.UserDefinedFlags=0xadc3;
				u.MorraleValue=new int[]{2047,-2048};
			}
			//array operands set, not popped: the code stream keeps no value for a popped one
			if((cae.iInstructions[i]>>16)==29&&(cae.iInstructions[i]&0xffff)>=5&&(cae.iInstructions[i]&0xffff)<=8)
				cae.vArguments.setElementAt((cae.iInstructions[i]&0xffff)==5?new int[]{0,3,4,5}:new int[]{0,3,4},i);
		}
		// Taken before OK, these bytes are the reference for every later comparison: the reopened
		// copy, the saved and opened file, and the exported and imported class.
		byte[] made=bytes(cae);
		onEdt(() -> press(w,"OK"));
		// OK stores the very object the window edited.
		assertSame(cae,lsse.PreMoveCauseAndEffects);

		//copy: the window edits a copy of the script
		CauseAndEffectWindow copy=openMoveEffects(lsse);
		// The window's copy must serialize to the same bytes as the stored script; Cancel then
		// leaves the stored script as it was.
		assertArrayEquals(made,bytes(((CauseAndEffectPanel)get(copy,"caep")).cae));
		onEdt(() -> press(copy,"Cancel"));

		// nanoTime keeps each run's folder apart from earlier ones.
		File dir=new File(System.getProperty("java.io.tmpdir"),"effectscripts"+System.nanoTime());
		dir.mkdirs();
		String file=new File(dir,"s.scenario").getAbsolutePath();
		call(lsse,"SaveScenario",file);
		// New Scenario comes between save and open, so the script that is checked next can only
		// have come from the file.
		menu(lsse,"New Scenario");
		call(lsse,"OpenScenario",file);
		// A different object with equal bytes shows the script was read back rather than kept.
		assertNotSame(cae,lsse.PreMoveCauseAndEffects);
		assertArrayEquals(made,bytes(lsse.PreMoveCauseAndEffects));

		//export as thread 3 does, then File > Import Scenario of that file
		String cls=new File(dir,"Mission.class").getAbsolutePath();
		set(lsse,"lsmd",new LoadSaveMessageDialog(lsse,"Export scenario","Opening file."));
		// The editor is the Runnable, and the thread name selects the job as runThread does: "3",
		// then the class file path, a newline and the class name.
		Thread t=new Thread(lsse,"3"+cls+"\nMission");
		t.start();
		t.join();
		set(lsse,"debug",cls);
		// With debug holding the exported path, ImportScenario is called with no String arguments,
		// so call looks up its parameterless form.
		call(lsse,"ImportScenario");
		assertNotSame(cae,lsse.PreMoveCauseAndEffects);
		assertArrayEquals(made,bytes(lsse.PreMoveCauseAndEffects));
	}

	@Test(timeout=60000)
	public void newScriptUnitHasAThreatValuePerRegion()
	{
		LaserSquadScenarioEditor lsse=startEditor();
		menu(lsse,"Regions");
		RegionEditor re=find(lsse,RegionEditor.class);
		onEdt(() -> press(re,"Add"));
		CauseAndEffectWindow w=openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		choose(caep,26,2);
		// One region was added, so the new unit has one threat value, which is zero.
		assertArrayEquals(new int[1],((EditorUnit)caep.cae.vArguments.elementAt(0)).RegionThreatValue);
	}

	@Test(timeout=60000)
	public void changeTerrainBoxesPickFromAndTo()
	{
		LaserSquadScenarioEditor lsse=startEditor();
		menu(lsse,"Terrains");
		TerrainEditor te=find(lsse,TerrainEditor.class);
		onEdt(() -> press(te,"Add new Terrain"));
		onEdt(() -> press(te,"Add new Terrain"));
		CauseAndEffectWindow w=openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		choose(caep,25,0);
		// Each row is a box's click point and the terrain row to pick; row r is clicked at
		// y=r*34+17, its centre, so terrain 2 is clicked at y=85.
		int[][] boxes={{50,100,1},{250,100,2}};
		for(int[] b:boxes)
		{
			TerrainSelectorWindow tw=openDialog(() -> onEdt(() -> click(caep,b[0],b[1],1)),TerrainSelectorWindow.class);
			TerrainSelector ts=find(tw,TerrainSelector.class);
			// The selector must be taller than three 34-pixel rows before row 2 can be clicked.
			waitFor(() -> ts.getHeight()>3*34);
			onEdt(() -> click(ts,50,b[2]*34+17,1));
			onEdt(() -> press(tw,"Ok"));
		}
		// The from box got terrain 1 and the to box got terrain 2.
		assertArrayEquals(new int[]{1,2},(int[])caep.cae.vArguments.elementAt(0));
	}

	@Test(timeout=60000)
	public void scriptUnitLevelsListIsUsable() throws Exception
	{
		LaserSquadScenarioEditor lsse=startEditor();
		CauseAndEffectWindow w=openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		choose(caep,26,2);
		CAEUnitEditorWindow uw=openDialog(() -> onEdt(() -> press(caep,"Edit Unit")),CAEUnitEditorWindow.class);
		UnitEditorPanel uep=find(uw,UnitEditorPanel.class);
		waitFor(() -> uep.getHeight()>300);
		onEdt(() -> press(uep,"Edit Levels Allowed on"));
		PullDownCheckBoxList list=null;
		// Takes the showing check box list that the button opened.
		for(Window x:Window.getWindows()) if(x instanceof PullDownCheckBoxList&&x.isShowing()) list=(PullDownCheckBoxList)x;
		Checkbox cb=((Checkbox[])get(list,"cbFlags"))[0];
		waitFor(() -> cb.isShowing()&&cb.getWidth()>0);
		// A real mouse click through Robot checks that the box can be reached on screen, which
		// calling listeners directly would not show.
		Robot r=new Robot();
		r.waitForIdle();
		r.delay(300);	//the list is moved after it shows
		Point p=cb.getLocationOnScreen();
		r.mouseMove(p.x+cb.getWidth()/2,p.y+cb.getHeight()/2);
		r.delay(100);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		EditorUnit u=(EditorUnit)get(uep,"euUnit");
		// Ticking only the first level box sets the value to 1.
		waitFor(() -> u.DifficultyLevelsAllowedOn==1);
	}

	//opens the data file dialog by the action, checks that it lists the data file, and picks it
	private static void pickDataFile(Runnable action,File dir)
	{
		FileDialog fd=openDialog(() -> onEdt(action),FileDialog.class);
		// The dialog must not hide data.txt: either no filter is set or the filter accepts the
		// file.
		assertTrue(fd.getFilenameFilter()==null||fd.getFilenameFilter().accept(dir,"data.txt"));
		// Hiding the dialog ends its modal show, so the action's thread goes on with the directory
		// and file set here as though the user had chosen them.
		onEdt(() -> { fd.setDirectory(dir.getAbsolutePath()+File.separator); fd.setFile("data.txt"); fd.setVisible(false); });
	}

	@Test(timeout=60000)
	public void loadArrayDataListsDataFiles() throws Exception
	{
		File dir=new File(System.getProperty("java.io.tmpdir"),"arraydata"+System.nanoTime());
		dir.mkdirs();
		// Three numbers over two lines: 4, -2 and 9.
		try(FileWriter fw=new FileWriter(new File(dir,"data.txt"))){ fw.write("4 -2\n9\n"); }
		LaserSquadScenarioEditor lsse=startEditor();
		CauseAndEffectWindow w=openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		choose(caep,29,1);
		pickDataFile(() -> press(caep,"Load Array Data"),dir);
		waitFor(() -> ((int[])caep.cae.vArguments.elementAt(0)).length==4);
		// The instruction's argument is four long, a leading -1 followed by the file's three
		// values.
		assertArrayEquals(new int[]{-1,4,-2,9},(int[])caep.cae.vArguments.elementAt(0));
		onEdt(() -> press(w,"Cancel"));

		//Scenario Details > Edit Arrays, a new array 5, then its data from the file
		ArraysEditorWindow aw=openDialog(() -> onEdt(() -> press(find(lsse,ScenarioEditor.class),"Edit Arrays")),ArraysEditorWindow.class);
		onEdt(() -> { type((TextField)get(aw,"tfNew"),"5"); press(aw,"New Array"); });
		pickDataFile(() -> press(aw,"Load Array Data"),dir);
		// The arrays editor keeps just the three values, with no leading entry.
		waitFor(() -> ((int[][])get(aw,"aData"))[0].length==3);
		assertArrayEquals(new int[]{4,-2,9},((int[][])get(aw,"aData"))[0]);
	}

	@Test(timeout=60000)
	public void emptyArrayDataFileLeavesOneElementAndCancelKeepsTheAppliedArrays() throws Exception
	{
		File dir=new File(System.getProperty("java.io.tmpdir"),"emptydata"+System.nanoTime());
		dir.mkdirs();
		new File(dir,"data.txt").createNewFile();
		LaserSquadScenarioEditor lsse=startEditor();
		CauseAndEffectWindow w=openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		choose(caep,29,1);
		onEdt(() -> type((TextField)get(caep,"tfX"),"3"));
		pickDataFile(() -> press(caep,"Load Array Data"),dir);
		waitFor(() -> ((int[])caep.cae.vArguments.elementAt(0)).length!=4);
		// The empty file still gives one zero value after the leading -1, although tfX asked for
		// 3.
		assertArrayEquals(new int[]{-1,0},(int[])caep.cae.vArguments.elementAt(0));
		onEdt(() -> press(w,"Cancel"));

		ArraysEditorWindow aw=openDialog(() -> onEdt(() -> press(find(lsse,ScenarioEditor.class),"Edit Arrays")),ArraysEditorWindow.class);
		onEdt(() -> { type((TextField)get(aw,"tfNew"),"5"); press(aw,"New Array"); type((TextField)get(aw,"tfSize"),"3"); press(aw,"Set Size"); });
		pickDataFile(() -> press(aw,"Load Array Data"),dir);
		waitFor(() -> ((int[][])get(aw,"aData"))[0].length!=3);
		// Size 3 was set, but the empty file leaves a single zero element.
		assertArrayEquals(new int[1],((int[][])get(aw,"aData"))[0]);
		//a value set after Apply Changes goes with Cancel
		onEdt(() -> { press(aw,"Apply Changes"); type((TextField)get(aw,"tfValue"),"7"); press(aw,"Set Value"); press(aw,"Cancel"); });
		// Array 5 keeps the single zero that Apply Changes stored, so the 7 set afterwards was
		// dropped by Cancel.
		assertArrayEquals(new int[1],(int[])((Object[])lsse.CAEArrays.elementAt(0))[1]);
	}

	@Test(timeout=60000)
	public void poppedArrayOperandsStayPopped()
	{
		LaserSquadScenarioEditor lsse=startEditor();
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(openMoveEffects(lsse),"caep");
		choose(caep,29,0);
		Checkbox[] boxes=(Checkbox[])get(caep,"cbArray");
		// Checkbox.setState sends no ItemEvent, so each tick is followed by a hand-made event. Box
		// 1 is ticked before box 0.
		for(int b:new int[]{1,0})
			onEdt(() -> { boxes[b].setState(true); caep.itemStateChanged(new ItemEvent(boxes[b],ItemEvent.ITEM_STATE_CHANGED,boxes[b],ItemEvent.SELECTED)); });
		onEdt(() -> {});	//the fields' text events
		// Both operands hold -1 once they are popped.
		assertArrayEquals(new int[]{-1,-1},(int[])caep.cae.vArguments.elementAt(0));
	}

	private static Image solid(Color c)
	{
		// A 32 by 32 image of one colour, with no alpha, so a pixel read back compares exactly.
		BufferedImage i=new BufferedImage(32,32,BufferedImage.TYPE_INT_RGB);
		Graphics g=i.getGraphics();
		g.setColor(c);
		g.fillRect(0,0,32,32);
		return i;
	}

	@Test(timeout=60000)
	public void animatedTerrainPlaysInItsBoxNotInTheList() throws Exception
	{
		LaserSquadScenarioEditor lsse=startEditor();
		// Terrain 0 gets two frames, green then magenta, of five ticks each.
		lsse.Terrains[0].AnnimationPics=new Image[]{solid(Color.GREEN),solid(Color.MAGENTA)};
		lsse.Terrains[0].AnnimationTimes=new int[]{5,5};
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(openMoveEffects(lsse),"caep");
		choose(caep,12,7);	//a terrain instruction, its terrain box at (6,86)
		Robot r=new Robot();
		r.delay(500);
		// The box's top-left corner is (6,86), and 16 more on each axis gives its centre,
		// (22,102). The off-screen list image must show neither frame colour there.
		int listed=((BufferedImage)get(caep,"CEImage")).getRGB(22,102)&0xffffff;
		assertTrue(listed!=0x00ff00&&listed!=0xff00ff);
		Point p=caep.getLocationOnScreen();
		// On screen, the same point must come to show one of the two frames.
		waitFor(() -> { Color c=r.getPixelColor(p.x+22,p.y+102); return c.equals(Color.GREEN)||c.equals(Color.MAGENTA); });
	}

	@Test(timeout=60000)
	public void isHoldingItemShowsItsItemOnly()
	{
		LaserSquadScenarioEditor lsse=startEditor();
		CauseAndEffectWindow w=openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		choose(caep,10,14);
		List<String> drawn=new ArrayList<String>();
		onEdt(() -> {
			// CEGraph is swapped for a DebugGraphics that records each string it draws. The
			// original is put back afterwards so that later paints draw as before.
			Graphics g=(Graphics)get(caep,"CEGraph");
			set(caep,"CEGraph",new DebugGraphics(g){ public void drawString(String s,int x,int y){ drawn.add(s); super.drawString(s,x,y); } });
			caep.RepaintOffScreenImage();
			set(caep,"CEGraph",g);
		});
		// The list of drawn strings is the failure message, so a failed run shows what was drawn
		// instead.
		assertTrue(drawn.toString(),drawn.contains("Is holding \"ITEM\""));
	}

	@Test(timeout=60000)
	public void removingGenericItemRenumbersScriptUnitsHeldItems()
	{
		LaserSquadScenarioEditor lsse=startEditor();
		menu(lsse,"Generic Items");
		GenericItemEditor gie=find(lsse,GenericItemEditor.class);
		onEdt(() -> press(gie,"Add new Item"));
		onEdt(() -> press(gie,"Add new Item"));
		CauseAndEffectWindow w=openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		choose(caep,26,2);
		EditorUnit u=(EditorUnit)caep.cae.vArguments.elementAt(0);
		u.ItemsHeld=new EditorItem[3];
		// Two held items use generic item 1 and one uses item 2; ItemHeld is the item 2 one.
		int[] held={1,1,2};
		for(int i=0;i<3;i++)
		{
			u.ItemsHeld[i]=new EditorItem();
			u.ItemsHeld[i].GenericItemNumber=held[i];
			u.ItemsHeld[i].Owner=u;
			u.ItemsHeld[i].Position=new Point(-1,-1);
		}
		u.ItemHeld=u.ItemsHeld[2];
		onEdt(() -> press(w,"OK"));
		menu(lsse,"Generic Items");
		GenericItemEditor sheet=find(lsse,GenericItemEditor.class);
		ItemSelector is=find(sheet,ItemSelector.class);
		// Row 1 exists only once the selector is taller than two 34-pixel rows. The click at y=51
		// selects generic item 1, which Remove Item then removes.
		waitFor(() -> is.getHeight()>2*34);
		onEdt(() -> click(is,50,34+17,1));
		onEdt(() -> press(sheet,"Remove Item"));
		assertEquals(2,lsse.GenericItems.length);
		// Both items of the removed generic item are gone. The one left was renumbered from 2 to
		// 1, and ItemHeld is still that same object.
		assertEquals(1,u.ItemsHeld.length);
		assertEquals(1,u.ItemsHeld[0].GenericItemNumber);
		assertSame(u.ItemsHeld[0],u.ItemHeld);
	}
}
