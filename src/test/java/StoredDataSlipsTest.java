import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs that stored a wrong value or threw on good input (issue 13), driven through the sheets,
 * dialogs and File menu.
 */
public class StoredDataSlipsTest extends EditorTestSupport
{
	private LaserSquadScenarioEditor lsse;

	@Before public void start(){ lsse=startEditor(); }
	@After public void stop(){ closeAll(); }

	//Units sheet > Patrol Route > Remove, and Nodes sheet > Delete of a node twice on a route
	@Test(timeout=60000)
	public void patrolStartStaysOnItsEntry()
	{
		for(int i=0;i<4;i++) lsse.AddNode(new Point(i+1,1));
		UnitEditor ue=UnitsSheetTest.sheet(lsse);
		press(ue,"Add New Unit");
		EditorUnit u=lsse.Units[0];
		u.PatrolNodes=new int[]{1,2,0};
		u.InitialPatrolNode=2;
		UnitPatrolDialog d=UnitsSheetTest.patrol(find(ue,UnitEditorPanel.class));
		UnitPatrolPanel upp=find(d,UnitPatrolPanel.class);
		click(upp,upp.getWidth()-60,10,1);	//row 0
		press(d,"Remove");
		assertEquals(1,get(upp,"iStartNode"));
		press(d,"Remove");
		press(d,"OK");
		assertArrayEquals(new int[]{0},u.PatrolNodes);
		assertEquals(0,u.InitialPatrolNode);

		u.PatrolNodes=new int[]{1,3,1};
		u.InitialPatrolNode=2;
		menu(lsse,"Nodes");
		NodeEditor ne=find(lsse,NodeEditor.class);
		((java.awt.Choice)get(ne,"cNodes")).select(1);
		press(ne,"Delete");
		assertArrayEquals(new int[]{2},u.PatrolNodes);
		assertEquals(0,u.InitialPatrolNode);
	}

	//Map popup "Remove Row" / "Remove Column" on line 0
	@Test(timeout=60000)
	public void nodeOnARemovedFirstLineStaysOnTheMap()
	{
		lsse.AddNode(new Point(2,0));
		lsse.AddNode(new Point(0,3));
		menu(lsse,"Map");
		TerrainDisplay td=find(lsse,TerrainDisplay.class);
		for(String command:new String[]{"Remove Row","Remove Column"})
		{
			MapResizer mr=openDialog(() -> td.actionPerformed(new ActionEvent(td,ActionEvent.ACTION_PERFORMED,command)),MapResizer.class);
			((TextField)get(mr,"tf")).setText("0");
			press(mr,"Ok");
		}
		assertArrayEquals(new Point[]{new Point(1,0),new Point(0,2)},lsse.Nodes);
	}

	//Generic Items sheet: "Agility / 3 + -2" typed where the screen shows it
	@Test(timeout=60000)
	public void handToHandFieldsStoreWhatTheScreenShows()
	{
		lsse.GenericItems[0].flags|=1;
		menu(lsse,"Generic Items");
		GenericItemEditor gie=find(lsse,GenericItemEditor.class);
		TextField aps=(TextField)get(gie,"tfHTHAPs");
		waitFor(() -> aps.isVisible()&&aps.getX()==480&&aps.getY()==211);	//placed by the sheet's paint
		int row=211+20+5;
		type((TextField)gie.getComponentAt(405,row),"3");
		type((TextField)gie.getComponentAt(485,row),"-2");
		assertEquals(3,lsse.GenericItems[0].BaseAccuracyHTH);
		assertEquals(-2,lsse.GenericItems[0].ExtraAccuracyHTH);
	}

	//Generic Units sheet: profile 2 of unit 0, then unit 1 with two profiles, "Remove Profile"
	@Test(timeout=60000)
	public void anotherGenericUnitStartsOnItsFirstProfile()
	{
		menu(lsse,"Generic Units");
		GenericUnitEditor gue=find(lsse,GenericUnitEditor.class);
		waitFor(() -> gue.getHeight()>400);
		while(lsse.GenericUnits[0].UnitPics.length<3) press(gue,"Add New Profile");
		click(gue,460,121+2*67+10,1);
		assertEquals(2,gue.iSelected);
		press(gue,"Add New Generic Unit");
		click(find(gue,UnitSelector.class),20,34+10,1);
		press(gue,"Add New Profile");
		press(gue,"Remove Profile");
		assertEquals(1,lsse.GenericUnits[1].UnitPics.length);
		assertEquals(3,lsse.GenericUnits[0].UnitPics.length);
	}

	//Effect scripts: a new "Animate terrain" has the end delays that an import gives back
	@Test(timeout=60000)
	public void animateTerrainEndDelaysAreThoseOfTheFile()
	{
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(EffectScriptsTest.openMoveEffects(lsse),"caep");
		EffectScriptsTest.choose(caep,20,1);
		assertArrayEquals(new int[]{100,200},(int[])((Object[])caep.cae.vArguments.elementAt(0))[3]);
	}

	//a script unit in a scenario with a region and no computer team, exported then imported
	@Test(timeout=60000)
	public void importedScriptUnitHasTheImportedRegions() throws Exception
	{
		menu(lsse,"Regions");
		RegionEditor re=find(lsse,RegionEditor.class);
		EffectScriptsTest.onEdt(() -> press(re,"Add"));
		CauseAndEffectWindow w=EffectScriptsTest.openMoveEffects(lsse);
		EffectScriptsTest.choose((CauseAndEffectPanel)get(w,"caep"),26,2);
		EffectScriptsTest.onEdt(() -> press(w,"OK"));
		File f=File.createTempFile("Regions",".class");
		f.deleteOnExit();
		ImportExportTest.runThread(lsse,"3"+f.getAbsolutePath()+"\n"+f.getName().substring(0,f.getName().length()-6));
		EffectScriptsTest.set(lsse,"debug",f.getAbsolutePath());
		call(lsse,"ImportScenario");
		assertEquals(0,lsse.NumberOfRegions);
		assertNull(((EditorUnit)lsse.PreMoveCauseAndEffects.vArguments.elementAt(0)).RegionThreatValue);
	}
}
