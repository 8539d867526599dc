import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.TextField;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Controls whose data is right but that could not be seen or reached (issue 12): rebuilt lists,
 * the pop-up lists, the team and target lists' scrollbars and the script unit's window.
 */
public class HiddenControlsTest extends EditorTestSupport
{
	private LaserSquadScenarioEditor lsse;

	@Before public void start(){ lsse=startEditor(); }
	@After public void stop(){ closeAll(); }

	//the Choice now kept in the field gets a size once the sheet has painted
	private static void laidOut(Object sheet,String field)
	{
		waitFor(() -> ((Choice)get(sheet,field)).getWidth()>0&&((Choice)get(sheet,field)).getHeight()>0);
	}

	@Test(timeout=120000)
	public void rebuiltListsCanBePicked()
	{
		menu(lsse,"Regions");
		RegionEditor re=find(lsse,RegionEditor.class);
		press(re,"Add");
		laidOut(re,"cRegions");
		menu(lsse,"Nodes");
		NodeEditor ne=find(lsse,NodeEditor.class);
		press(ne,"Add");
		laidOut(ne,"cNodes");
		menu(lsse,"Scenario Details");
		ScenarioEditor se=find(lsse,ScenarioEditor.class);
		press(se,"Add New Option");
		laidOut(se,"cOptions");
		CauseAndEffectWindow w=EffectScriptsTest.openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		EffectScriptsTest.choose(caep,20,6);	//an instruction with menu entries
		laidOut(caep,"cSub");
		EffectScriptsTest.choose(caep,0,0);
		EffectScriptsTest.choose(caep,20,6);
		laidOut(caep,"cMenu");
	}

	//the last row's checkbox and field stay in their place beside the labels after a layout
	@Test(timeout=60000)
	public void popUpListsKeepTheirRowsInPlace()
	{
		lsse.MaxDifficultyLevel=2;
		for(EditorTeam t:lsse.Teams) t.CreditsAtDifficultyLevel=new int[2];
		UnitEditor ue=UnitsSheetTest.sheet(lsse);
		press(ue,"Add New Unit");
		UnitEditorPanel uep=find(ue,UnitEditorPanel.class);
		Checkbox[] cbs=(Checkbox[])get(openDialog(() -> press(uep,"Edit Levels Allowed on"),PullDownCheckBoxList.class),"cbFlags");
		Checkbox cb=cbs[cbs.length-1];
		waitFor(() -> cb.getWidth()==15);
		cb.getParent().validate();
		assertEquals(15,cb.getWidth());
		menu(lsse,"Teams");
		TeamSelector ts=find(lsse,TeamSelector.class);
		waitFor(() -> ts.getY()==87);	//the sheet is laid out
		TextField[] tfs=(TextField[])get(openDialog(() -> press(lsse,"Edit Team's Credits"),PullDownValueBoxList.class),"tfValues");
		TextField tf=tfs[tfs.length-1];
		waitFor(() -> tf.getY()>0);
		tf.getParent().validate();
		assertTrue(tf.getY()>0);
		assertTrue(tf.getX()>tf.getParent().getWidth()/3);
	}

	@Test(timeout=60000)
	public void addedTeamsCanBeScrolledTo()
	{
		menu(lsse,"Teams");
		TeamSelector ts=find(lsse,TeamSelector.class);
		for(int i=0;i<3;i++) press(lsse,"Add new Team");
		waitFor(() -> ((Scrollbar)get(ts,"sb")).getMaximum()==5);
	}

	@Test(timeout=60000)
	public void targetListDrawsFromRowZeroAfterTheFirstAdd()
	{
		TargetTerrainDialog d=TargetTerrainTest.edit(TargetTerrainTest.newUnit(lsse));
		TargetTerrainPanel ttp=find(d,TargetTerrainPanel.class);
		int x=ttp.getWidth()-100;
		click(ttp,x,10,1);	//the empty list
		press(d,"Add");
		press(d,"Add");
		assertEquals(0,((Scrollbar)get(ttp,"sb")).getValue());
		click(ttp,x,10,1);
		assertEquals(0,get(ttp,"pointer"));
	}

	@Test(timeout=60000)
	public void scriptUnitWindowShowsEveryBehaviourCheckbox()
	{
		CauseAndEffectWindow w=EffectScriptsTest.openMoveEffects(lsse);
		CauseAndEffectPanel caep=(CauseAndEffectPanel)get(w,"caep");
		EffectScriptsTest.choose(caep,26,2);
		CAEUnitEditorWindow uw=openDialog(() -> EffectScriptsTest.onEdt(() -> press(caep,"Edit Unit")),CAEUnitEditorWindow.class);
		UnitEditorPanel uep=find(uw,UnitEditorPanel.class);
		Component cb=(Component)get(uep,"cbIgnoreZeroThreat");
		waitFor(() -> cb.getX()==5&&cb.getY()>500);	//placed by the panel's paint, 20 px a row
		assertTrue(cb.getY()+20<=uep.getHeight());
	}
}
