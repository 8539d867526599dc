/*
 * Runs the Units sheet of a running editor through its buttons, dialogs and list clicks. The
 * checks cover units and the items they own, equipment through a save and reopen, the patrol
 * route, where the unit-type box takes clicks, copies of units held in death-effect scripts, and
 * lists sized before they are shown. sheet and patrol wait for layout first, because the later
 * clicks are sent at fixed pixel offsets. Each test starts its own editor, and tearDown closes the
 * windows after it.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import org.junit.After;
import org.junit.Test;

public class UnitsSheetTest
{
	@After
	public void tearDown(){ EditorTestSupport.closeAll(); }

	//View > Units, once the sheet has laid out its unit panel
	static UnitEditor sheet(LaserSquadScenarioEditor lsse)
	{
		EditorTestSupport.menu(lsse,"Units");
		UnitEditor ue=EditorTestSupport.find(lsse,UnitEditor.class);
		UnitEditorPanel uep=EditorTestSupport.find(ue,UnitEditorPanel.class);
		// layout is done once the unit panel has the sheet's width less 182; clicks sent before
		// that could miss the controls.
		EditorTestSupport.waitFor(() -> ue.getWidth()>182&&uep.getWidth()==ue.getWidth()-182);
		return ue;
	}

	static UnitPatrolDialog patrol(UnitEditorPanel uep)
	{
		UnitPatrolDialog d=EditorTestSupport.openDialog(() -> EditorTestSupport.press(uep,"Patrol Route"),UnitPatrolDialog.class);
		UnitPatrolPanel upp=EditorTestSupport.find(d,UnitPatrolPanel.class);
		TerrainDisplay td=EditorTestSupport.find(upp,TerrainDisplay.class);
		// the same wait for the patrol dialog, whose map gets the panel's width less 118.
		EditorTestSupport.waitFor(() -> upp.getWidth()>118&&td.getWidth()==upp.getWidth()-118);
		return d;
	}

	@Test(timeout=60000)
	public void unitsAreAddedCopiedAndRemovedWithTheirItems() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		UnitEditor ue=sheet(lsse);
		UnitEditorPanel uep=EditorTestSupport.find(ue,UnitEditorPanel.class);
		EditorTestSupport.press(ue,"Add New Unit");
		assertEquals(1,lsse.Units.length);
		EditorUnit a=lsse.Units[0];
		// a new unit becomes the one the panel shows.
		assertSame(a,uep.GetEditorUnit());
		assertTrue("the team choice is laid out",EditorTestSupport.find(uep,Choice.class).getWidth()>0);
		EditorTestSupport.press(ue,"Copy Unit");
		assertEquals(2,lsse.Units.length);
		EditorUnit b=lsse.Units[1];
		// the copy is a separate object that keeps the name.
		assertNotSame(a,b);
		assertEquals(a.name,b.name);
		//b owns an item; a map item has no owner
		EditorItem own=new EditorItem(); own.Position=new Point(-1,-1); own.Owner=b;
		EditorItem free=new EditorItem(); free.Position=new Point(2,2);
		lsse.AddItemToPool(free);
		lsse.AddItemToPool(own);
		// y 44 is 10 pixels into the second 34-pixel row of the unit list, which selects b.
		EditorTestSupport.click(EditorTestSupport.find(ue,UnitSelector.class),20,34+10,1);
		assertSame(b,uep.GetEditorUnit());
		EditorTestSupport.press(ue,"Remove Unit");
		// removing b also takes its owned item out of the pool, while the ownerless map item
		// stays, and the panel falls back to a.
		assertArrayEquals(new EditorUnit[]{a},lsse.Units);
		assertArrayEquals(new EditorItem[]{free},lsse.Items);
		assertSame(a,uep.GetEditorUnit());
		EventQueue.invokeAndWait(() -> {});	//the text events of showing a, as a user's next click would
		EditorTestSupport.press(ue,"Remove Unit");
		assertEquals(0,lsse.Units.length);
		// removing the last unit leaves an empty array and no shown unit.
		assertNull(uep.GetEditorUnit());
	}

	@Test(timeout=60000)
	public void equipmentIsSavedWithOwnerAndHeldFlagAndReadBack() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		UnitEditor ue=sheet(lsse);
		UnitEditorPanel uep=EditorTestSupport.find(ue,UnitEditorPanel.class);
		EditorTestSupport.press(ue,"Add New Unit");
		UnitItemEditor d=EditorTestSupport.openDialog(() -> EditorTestSupport.press(uep,"Edit Equipment"),UnitItemEditor.class);
		ItemSelectorWindow w=EditorTestSupport.openDialog(() -> EditorTestSupport.press(d,"Add Item"),ItemSelectorWindow.class);
		// Ok with no click hands back the picker's current entry as a new item.
		EditorTestSupport.press(w,"Ok");
		// the dialog's first text field takes 7, which comes back after the reopen as
		// AmmoLeftOrPrime.
		EditorTestSupport.type(EditorTestSupport.find(d,TextField.class),"7");
		EditorTestSupport.press(d,"Ok");
		EditorUnit u=lsse.Units[0];
		assertEquals(1,lsse.Items.length);
		EditorItem it=lsse.Items[0];
		assertSame(u,it.Owner);
		assertEquals(new Point(-1,-1),it.Position);
		//the held item is picked in the sheet's pull-down
		EditorTestSupport.click(EditorTestSupport.find(uep,PullDown.class),10,10,1);
		PullDownList pdl=null;
		for(Window x:Window.getWindows()) if(x instanceof PullDownList&&x.isShowing()) pdl=(PullDownList)x;
		EditorTestSupport.click(pdl,10,10,1);
		assertSame(it,u.ItemHeld);
		//Cancel discards a removal
		UnitItemEditor d2=EditorTestSupport.openDialog(() -> EditorTestSupport.press(uep,"Edit Equipment"),UnitItemEditor.class);
		EventQueue.invokeAndWait(() -> {});	//the text events of showing the item, before the user's click
		EditorTestSupport.press(d2,"Remove Item");
		EditorTestSupport.press(d2,"Cancel");
		assertArrayEquals(new EditorItem[]{it},lsse.Items);
		assertSame(it,u.ItemHeld);

		File f=File.createTempFile("units",".scenario");
		// deleteOnExit is used rather than an immediate delete, so the file lasts until the JVM
		// ends.
		f.deleteOnExit();
		EditorTestSupport.call(lsse,"SaveScenario",f.getPath());
		EditorTestSupport.menu(lsse,"New Scenario");
		assertEquals(0,lsse.Units.length);
		EditorTestSupport.call(lsse,"OpenScenario",f.getPath());
		assertEquals(1,lsse.Units.length);
		assertEquals(1,lsse.Items.length);
		// the owner and held-item links point at objects of the reopened scenario, not at the ones
		// from before the save.
		assertSame(lsse.Units[0],lsse.Items[0].Owner);
		assertSame(lsse.Items[0],lsse.Units[0].ItemHeld);
		assertEquals(7,lsse.Items[0].AmmoLeftOrPrime);
		assertSame(lsse.Units[0],uep.GetEditorUnit());
	}

	@Test(timeout=60000)
	public void patrolRouteIsStoredOnOkAndKeptOnCancel()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		lsse.AddNode(new Point(1,1));
		lsse.AddNode(new Point(3,2));
		UnitEditor ue=sheet(lsse);
		UnitEditorPanel uep=EditorTestSupport.find(ue,UnitEditorPanel.class);
		EditorTestSupport.press(ue,"Add New Unit");
		//Add on an empty route; its row is selected, and a click on node 1 at (3,2) sets it
		UnitPatrolDialog d=patrol(uep);
		EditorTestSupport.press(d,"Add");
		UnitPatrolPanel upp=EditorTestSupport.find(d,UnitPatrolPanel.class);
		// this click falls in the 118-pixel strip beside the map.
		EditorTestSupport.click(upp,upp.getWidth()-60,10,1);
		// (101,69) is inside square (3,2), where node 1 lies.
		EditorTestSupport.click(EditorTestSupport.find(d,TerrainDisplay.class),3*32+5,2*32+5,1);
		EditorTestSupport.press(d,"OK");
		assertArrayEquals(new int[]{1},lsse.Units[0].PatrolNodes);
		UnitPatrolDialog d2=patrol(uep);
		// the click on node 0's square at (1,1) is cancelled, so the route stays [1].
		EditorTestSupport.click(EditorTestSupport.find(d2,TerrainDisplay.class),1*32+5,1*32+5,1);
		EditorTestSupport.press(d2,"Cancel");
		assertArrayEquals(new int[]{1},lsse.Units[0].PatrolNodes);
	}

	@Test(timeout=60000)
	public void unitTypeBoxTakesClicksWhereItIsDrawn() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		UnitEditor ue=sheet(lsse);
		UnitEditorPanel uep=EditorTestSupport.find(ue,UnitEditorPanel.class);
		EditorTestSupport.press(ue,"Add New Unit");
		//the left part of the box drawn at x 215-365
		UnitSelectorWindow w=EditorTestSupport.openDialog(() -> EditorTestSupport.click(uep,220,15,1),UnitSelectorWindow.class);
		EditorTestSupport.press(w,"Cancel");
		//the "Item Held" label at x 375 opens nothing
		Thread t=new Thread(() -> EditorTestSupport.click(uep,378,15,1));
		t.setDaemon(true);
		t.start();
		t.join(3000);
		assertFalse("the Item Held label opened the unit type selector",t.isAlive());
	}

	//issue 19, find 4: Copy Unit gives the units of its death effects their own items
	@Test(timeout=60000)
	public void copiedScriptUnitOwnsItsItems()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		UnitEditor ue=sheet(lsse);
		EditorTestSupport.press(ue,"Add New Unit");
		EditorUnit made=new EditorUnit(lsse.Units[0]);
		EditorItem it=new EditorItem(); it.Position=new Point(-1,-1); it.Owner=made;
		made.ItemsHeld=new EditorItem[]{it};
		// made owns one item and becomes argument 1 of an instruction in unit 0's death effects,
		// which is the argument the copy is read from.
		lsse.Units[0].DeathEffects.InsertInstruction(1,(26<<16)|2,made);
		EditorTestSupport.press(ue,"Copy Unit");
		EditorUnit copy=(EditorUnit)lsse.Units[1].DeathEffects.vArguments.elementAt(1);
		assertNotSame(made,copy);
		// the copied script unit is a new object, and its item's Owner points back at that copy.
		assertSame(copy,copy.ItemsHeld[0].Owner);
	}

	//issue 19, finds 15 and 34: lists sized before they are displayable draw once they are
	@Test(timeout=60000)
	public void listsSizedBeforeShownDrawOnceShown() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		java.awt.Frame f=new java.awt.Frame();
		f.setLayout(null);
		UnitSelector us=new UnitSelector(lsse,f,0,1);
		UnitPatrolPanel upp=new UnitPatrolPanel(lsse,null,new EditorUnit(lsse));
		// the components are sized while the frame is not yet displayable; the frame's null layout
		// keeps those bounds.
		us.setBounds(0,0,174,340);
		upp.setBounds(0,0,400,300);
		f.add(us);
		f.add(upp);
		f.setSize(500,400);
		f.show();
		EventQueue.invokeAndWait(() -> {
			us.setBounds(0,0,174,340);	//as a layout does once shown
			upp.setBounds(0,0,400,300);
			// painting once into an off-screen image is enough for the panel to build its drawing
			// buffer.
			upp.paint(new java.awt.image.BufferedImage(400,300,java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
		});
		// each buffer exists only if the component drew after it was sized.
		assertNotNull(EditorTestSupport.get(us,"USImage"));
		assertNotNull(EditorTestSupport.get(upp,"UPPImage"));
	}
}
