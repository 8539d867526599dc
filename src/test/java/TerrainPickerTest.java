import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Test;

/**
 * The terrain list (TerrainSelector) on the Map and Terrains sheets, the terrain picker
 * (TerrainSelectorWindow) for each of its callers, and the Terrains sheet's add/copy/remove and
 * door slips.
 */
public class TerrainPickerTest
{
	@After
	public void tearDown(){ EditorTestSupport.closeAll(); }

	//the terrain list of a sheet or window, once it has been laid out with its rows
	static TerrainSelector list(Container c)
	{
		TerrainSelector ts=EditorTestSupport.find(c,TerrainSelector.class);
		EditorTestSupport.waitFor(() -> ts.getHeight()>=3*34 && EditorTestSupport.get(ts,"TSImage")!=null);
		return ts;
	}

	//a click on a row of the list
	static void clickRow(TerrainSelector ts,int row,int count)
	{
		EditorTestSupport.click(ts,40,row*34+10,count);
	}

	//opens the picker with the action, picks a row (single click then Ok, or a double click)
	static void pick(Runnable opener,int row,boolean doubleClick)
	{
		TerrainSelectorWindow w=EditorTestSupport.openDialog(opener,TerrainSelectorWindow.class);
		TerrainSelector ts=list(w);
		if(doubleClick) clickRow(ts,row,2);
		else
		{
			clickRow(ts,row,1);
			EditorTestSupport.press(w,"Ok");
		}
		EditorTestSupport.waitFor(() -> !w.isShowing());
	}

	//ticks or unticks a checkbox, or selects a choice entry, telling its listeners
	static void select(ItemSelectable is,Object item,boolean on)
	{
		for(ItemListener l:(is instanceof Checkbox)?((Checkbox)is).getItemListeners():((Choice)is).getItemListeners())
			l.itemStateChanged(new ItemEvent(is,ItemEvent.ITEM_STATE_CHANGED,item,on?ItemEvent.SELECTED:ItemEvent.DESELECTED));
	}

	static void tick(TerrainEditor te,String box,boolean on)
	{
		Checkbox cb=(Checkbox)EditorTestSupport.get(te,box);
		cb.setState(on);
		select(cb,cb.getLabel(),on);
	}


	//the Terrains sheet with terrains added by its own button until there are n
	static TerrainEditor terrainsSheet(LaserSquadScenarioEditor lsse,int n)
	{
		EditorTestSupport.menu(lsse,"Terrains");
		TerrainEditor te=EditorTestSupport.find(lsse,TerrainEditor.class);
		while(lsse.Terrains.length<n) EditorTestSupport.press(te,"Add new Terrain");
		return te;
	}

	@Test(timeout=60000)
	public void mapSheetPaintsTheTerrainPickedInItsList()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		terrainsSheet(lsse,3);
		EditorTestSupport.menu(lsse,"Map");
		MapEditor me=EditorTestSupport.find(lsse,MapEditor.class);
		TerrainSelector ts=list(me);
		clickRow(ts,2,1);
		assertEquals(2,me.GetSelectedTerrain());
		//the list is drawn: the picked row is outlined in red
		BufferedImage img=(BufferedImage)EditorTestSupport.get(ts,"TSImage");
		assertEquals(0xFFFF0000,img.getRGB(0,2*34+10));
		assertEquals(0xFFFFFFFF,img.getRGB(0,1*34+10));
		me.NotifyClick(new Rectangle(64,32,64,32));
		assertEquals(2,lsse.Map[2+1*lsse.MapWidth]);
		assertEquals(2,lsse.Map[3+1*lsse.MapWidth]);
		assertEquals(0,lsse.Map[4+1*lsse.MapWidth]);
	}

	@Test(timeout=60000)
	public void terrainsSheetPickerSetsDestroyedOpenedAndLockedTerrains()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		TerrainEditor te=terrainsSheet(lsse,4);
		clickRow(list(te),1,1);
		EditorTerrain t=lsse.Terrains[1];
		EditorTestSupport.type((java.awt.TextField)EditorTestSupport.get(te,"tfStrength"),"20");
		assertEquals(0,t.WhatItBecomesWhenDestroyed);
		//job 1: the destroyed box; Cancel changes nothing, Ok hands the pick back
		TerrainSelectorWindow w=EditorTestSupport.openDialog(() -> EditorTestSupport.click(te,320,10,1),TerrainSelectorWindow.class);
		clickRow(list(w),3,1);
		EditorTestSupport.press(w,"Cancel");
		assertEquals(0,t.WhatItBecomesWhenDestroyed);
		pick(() -> EditorTestSupport.click(te,320,10,1),3,false);
		assertEquals(3,t.WhatItBecomesWhenDestroyed);
		//job 2: the open/closed box of an openable terrain
		tick(te,"cbIsOpenable",true);
		pick(() -> EditorTestSupport.click(te,300,240,1),2,true);
		assertEquals(2,t.ChangesToWhenOpenedOrClosed);
		//job 3: the lock box of a closed terrain
		tick(te,"cbIsClosed",true);
		pick(() -> EditorTestSupport.click(te,300,280,1),3,false);
		assertEquals(3,t.ChangesToWhenLockedOrUnlocked);
	}

	@Test(timeout=60000)
	public void teamsSheetPickerAddsADestroyableTerrain()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		terrainsSheet(lsse,3);
		EditorTestSupport.menu(lsse,"Teams");
		TeamEditor tm=EditorTestSupport.find(lsse,TeamEditor.class);
		pick(() -> EditorTestSupport.press(tm,"Add"),2,false);
		assertArrayEquals(new int[]{2},lsse.Teams[0].TerrainsCanDestroyToMoveThrough);
	}

	@Test(timeout=60000)
	public void scriptPickerSetsTheTerrainAndTheAnimationEndTerrains()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		terrainsSheet(lsse,3);
		EditorTestSupport.menu(lsse,"Scenario Details");
		ScenarioEditor se=EditorTestSupport.find(lsse,ScenarioEditor.class);
		CauseAndEffectWindow cw=EditorTestSupport.openDialog(() -> EditorTestSupport.press(se,"Move Effects"),CauseAndEffectWindow.class);
		CauseAndEffectPanel caep=EditorTestSupport.find(cw,CauseAndEffectPanel.class);
		EditorTestSupport.waitFor(() -> caep.getWidth()>500);
		//job 5: an instruction with one terrain argument
		EffectScriptsTest.choose(caep,12,7);
		pick(() -> EditorTestSupport.click(caep,50,100,1),2,false);
		assertEquals(2,((Integer)caep.cae.vArguments.elementAt(0)).intValue());
		//jobs 6 and 7: the start and end terrains of a terrain animation
		EffectScriptsTest.choose(caep,20,1);
		pick(() -> EditorTestSupport.click(caep,150,100,1),1,false);
		pick(() -> EditorTestSupport.click(caep,150,150,1),2,true);
		Object[] anim=(Object[])caep.cae.vArguments.elementAt(0);
		assertEquals(1,((Integer)anim[0]).intValue());
		assertEquals(2,((Integer)anim[1]).intValue());
		EditorTestSupport.press(cw,"Cancel");
	}

	@Test(timeout=60000)
	public void addAndCopyTerrainKeepGenericItemZeroOnTheMap()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		TerrainEditor te=terrainsSheet(lsse,1);
		lsse.Map[5]=lsse.Terrains.length;
		EditorTestSupport.press(te,"Add new Terrain");
		assertEquals(lsse.Terrains.length,lsse.Map[5]);
		EditorTestSupport.press(te,"Copy Terrain");
		assertEquals(lsse.Terrains.length,lsse.Map[5]);
	}

	@Test(timeout=60000)
	public void removeAfterCopyRemovesTheCopy()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		TerrainEditor te=terrainsSheet(lsse,2);
		TerrainSelector ts=list(te);
		clickRow(ts,1,1);
		EditorTestSupport.press(te,"Copy Terrain");
		EditorTerrain original=lsse.Terrains[1];
		clickRow(ts,2,1);
		EditorTestSupport.press(te,"Remove Terrain");
		assertEquals(2,lsse.Terrains.length);
		assertSame(original,lsse.Terrains[1]);
	}

	@Test(timeout=60000)
	public void openingALockedDoorKeepsItOpenable()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		TerrainEditor te=terrainsSheet(lsse,2);
		clickRow(list(te),1,1);
		tick(te,"cbIsOpenable",true);
		tick(te,"cbIsLocked",true);
		tick(te,"cbIsOpen",true);
		assertEquals(0,lsse.Terrains[1].flags&3);
		assertTrue(((Checkbox)EditorTestSupport.get(te,"cbIsOpenable")).getState());
		assertNotEquals(0xFFFF,lsse.Terrains[1].ChangesToWhenOpenedOrClosed);
	}
}
