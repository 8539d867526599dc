import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Slips of the Map, Teams, Scenario Details, Regions and Nodes sheets (issue 6), driven through
 * the sheets' own buttons, fields and popup commands.
 */
public class SheetSlipsTest extends EditorTestSupport
{
	private LaserSquadScenarioEditor lsse;

	@Before public void start() { lsse=startEditor(); }
	@After public void stop() { closeAll(); }

	//a script holding one instruction of the given code and argument
	private CauseAndEffect script(int code,Object arg)
	{
		CauseAndEffect cae=new CauseAndEffect(lsse);
		cae.InsertInstruction(1,code,arg);
		return cae;
	}

	//a button kept in a private field (the sheets have two "Add" and two "Delete" buttons)
	private static void fire(Object sheet,String field)
	{
		Button b=(Button)get(sheet,field);
		for(ActionListener l:b.getActionListeners()) l.actionPerformed(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getActionCommand()));
	}

	//selects a Choice entry as the user does, telling the sheet
	private static void choose(java.awt.event.ItemListener sheet,String field,int index)
	{
		Choice c=(Choice)get(sheet,field);
		c.select(index);
		sheet.itemStateChanged(new ItemEvent(c,ItemEvent.ITEM_STATE_CHANGED,c.getSelectedItem(),ItemEvent.SELECTED));
	}

	//clicks a team's row once the Teams sheet has laid its selector out under its three buttons
	private void selectTeam(int team)
	{
		TeamSelector ts=find(lsse,TeamSelector.class);
		waitFor(() -> ts.getY()==87);
		click(ts,20,team*34+5,1);
		assertEquals(team,ts.getPos());
	}

	private EditorUnit unit(int... route)
	{
		EditorUnit u=new EditorUnit(lsse);
		u.DeathEffects=new CauseAndEffect(lsse);
		u.PatrolNodes=route;
		return u;
	}

	//Map popup "Remove Row": script positions below the row, in the scripts and the routines, move up
	@Test(timeout=60000)
	public void removeRowMovesScriptPositions()
	{
		int[] pos={5,10},routinePos={6,20};
		lsse.PreMoveCauseAndEffects=script((24<<16)|1,pos);
		lsse.CAERoutines.add(new Object[]{"R",script((24<<16)|1,routinePos)});
		menu(lsse,"Map");
		TerrainDisplay td=find(lsse,TerrainDisplay.class);
		MapResizer mr=openDialog(() -> td.actionPerformed(new ActionEvent(td,ActionEvent.ACTION_PERFORMED,"Remove Row")),MapResizer.class);
		((TextField)get(mr,"tf")).setText("3");
		press(mr,"Ok");
		assertEquals(49,lsse.MapHeight);
		assertEquals(9,pos[1]);
		assertEquals(19,routinePos[1]);
	}

	//export's team tables take the targets of units that routines create
	@Test(timeout=60000)
	public void targetTerrainsIncludeRoutineUnits()
	{
		EditorUnit u=unit();
		u.TargetTerrainsClosestNodes=new int[]{3};
		u.TargetTerrainsPositions=new Point[]{new Point(4,5)};
		lsse.CAERoutines.add(new Object[]{"R",script((26<<16)|2,u)});
		int[][] a=new int[1][];
		Point[][] b=new Point[1][];
		lsse.GetTargetTerrains(0,a,b);
		assertArrayEquals(new int[]{3},a[0]);
		assertEquals(new Point(4,5),b[0][0]);
	}

	//"Remove Team": scripts hear of the team removed, and deployment bits of later teams move down
	@Test(timeout=60000)
	public void removeTeamRenumbersScriptsAndDeployment()
	{
		menu(lsse,"Teams");
		press(lsse,"Add new Team");
		press(lsse,"Add new Team");
		lsse.PreMoveCauseAndEffects=script((10<<16)|8,Integer.valueOf(1));
		lsse.DeploymentMap[0]=1<<3;
		lsse.DeploymentMap[1]=7;
		selectTeam(2);
		press(lsse,"Remove Team");
		assertEquals(3,lsse.Teams.length);
		assertEquals(1,((Integer)lsse.PreMoveCauseAndEffects.vArguments.elementAt(1)).intValue());
		assertEquals(1<<2,lsse.DeploymentMap[0]);
		assertEquals(3,lsse.DeploymentMap[1]);
	}

	//a maximum difficulty level in a new scenario sizes every team's credits, and a new team's too
	@Test(timeout=60000)
	public void maxDifficultyLevelSizesTeamCredits()
	{
		menu(lsse,"Scenario Details");
		type((TextField)get(find(lsse,ScenarioEditor.class),"tfDifficulty"),"2");
		assertEquals(2,lsse.MaxDifficultyLevel);
		for(EditorTeam t:lsse.Teams) assertEquals(2,t.CreditsAtDifficultyLevel.length);
		menu(lsse,"Teams");
		press(lsse,"Add new Team");
		selectTeam(2);
		press(lsse,"Edit Team's Credits");
		assertEquals(2,lsse.Teams[2].CreditsAtDifficultyLevel.length);
	}

	//deleting a block takes only that block; deleting the last region leaves no region numbers
	@Test(timeout=60000)
	public void deleteBlockAndLastRegion()
	{
		menu(lsse,"Regions");
		RegionEditor re=find(lsse,RegionEditor.class);
		press(re,"Add");
		press(re,"Add");
		fire(re,"butAddRect");
		choose(re,"cRegions",1);
		fire(re,"butAddRect");
		choose(re,"cRegions",0);
		fire(re,"butAddRect");
		Rectangle b=lsse.RegionBlocks[1],c=lsse.RegionBlocks[2];
		((java.awt.List)get(re,"lBlocks")).select(0);
		fire(re,"butRemoveRect");
		assertArrayEquals(new Rectangle[]{b,c},lsse.RegionBlocks);
		assertArrayEquals(new int[]{2,1},lsse.RegionNumbers);
		press(re,"Delete");
		press(re,"Delete");
		assertEquals(0,lsse.NumberOfRegions);
		assertNull(lsse.RegionBlocks);
		assertNull(lsse.RegionNumbers);
	}

	//deleting the last node clears patrol routes through it
	@Test(timeout=60000)
	public void deleteLastNodeClearsPatrolRoutes()
	{
		lsse.Units=new EditorUnit[]{unit(0)};
		menu(lsse,"Nodes");
		NodeEditor ne=find(lsse,NodeEditor.class);
		press(ne,"Add");
		press(ne,"Delete");
		assertNull(lsse.Nodes);
		assertNull(lsse.Units[0].PatrolNodes);
	}

	//deleting a node not on a route still moves the route's higher nodes down
	@Test(timeout=60000)
	public void deleteNodeShiftsPatrolRoutes()
	{
		lsse.Units=new EditorUnit[]{unit(2,6)};
		menu(lsse,"Nodes");
		NodeEditor ne=find(lsse,NodeEditor.class);
		for(int i=0;i<7;i++) press(ne,"Add");
		((Choice)get(ne,"cNodes")).select(5);
		press(ne,"Delete");
		assertEquals(6,lsse.Nodes.length);
		assertArrayEquals(new int[]{2,5},lsse.Units[0].PatrolNodes);
	}

	//"Add" shows the new node's links, not those of the node selected before
	@Test(timeout=60000)
	public void addNodeShowsItsOwnLinks()
	{
		menu(lsse,"Nodes");
		NodeEditor ne=find(lsse,NodeEditor.class);
		press(ne,"Add");
		press(ne,"Add");
		ne.AddLink(0,true);
		assertEquals(1,((java.awt.List)get(ne,"lLinks")).getItemCount());
		press(ne,"Add");
		assertEquals(0,((java.awt.List)get(ne,"lLinks")).getItemCount());
	}
}
