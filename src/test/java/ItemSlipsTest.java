import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Slips of the Items and Generic Items sheets (issue 9, items 1-6), driven through the sheets'
 * own buttons, fields and checkboxes.
 */
public class ItemSlipsTest extends EditorTestSupport
{
	private LaserSquadScenarioEditor lsse;

	@Before public void start(){ lsse = startEditor(); }
	@After public void close(){ closeAll(); }

	private EditorItem item(int generic, int x, int y, boolean top)
	{
		EditorItem ei = new EditorItem();
		ei.GenericItemNumber = generic;
		ei.Position = new Point(x, y);
		ei.bTop = top;
		return ei;
	}

	//ticks or unticks a checkbox as the user does, telling its ItemListeners
	private static void tick(Checkbox cb, boolean on)
	{
		cb.setState(on);
		for(ItemListener l : cb.getItemListeners())
			l.itemStateChanged(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb.getLabel(), on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		settle();
	}

	//one keystroke: the field's new text reaches its listeners once, as a user's typing does
	//(the text event that setText itself posts is drained while the listeners are off)
	private static void typeIn(TextField tf, String text)
	{
		TextListener[] ls = tf.getTextListeners();
		for(TextListener l : ls) tf.removeTextListener(l);
		tf.setText(text);
		settle();
		for(TextListener l : ls) tf.addTextListener(l);
		type(tf, text);
		settle();
	}

	private static void settle()
	{
		try{ EventQueue.invokeAndWait(() -> {}); }catch(Exception e){ throw new AssertionError(e); }
	}

	private GenericItemEditor genericItems()
	{
		menu(lsse, "Generic Items");
		return find(lsse, GenericItemEditor.class);
	}

	//item 1: an item under another one, moved by its X field to a free cell, is drawn there
	@Test(timeout=60000) public void itemMovedByXToAFreeCellIsDrawnThere()
	{
		EditorItem under = item(0, 5, 5, false), top = item(0, 5, 5, true);
		lsse.Items = new EditorItem[]{ top, under };
		lsse.Map[5 + lsse.MapWidth * 5] = lsse.Terrains.length;
		menu(lsse, "Items");
		ItemEditor ie = find(lsse, ItemEditor.class);
		ItemSelector is = find(ie, ItemSelector.class);
		waitFor(() -> is.getHeight() >= 68);
		click(is, 10, 34 + 10, 1);
		ItemEditorPanel iep = find(ie, ItemEditorPanel.class);
		typeIn((TextField)get(iep, "tfX"), "7");
		assertEquals(new Point(7, 5), under.Position);
		assertTrue(under.bTop);
		assertEquals(lsse.Terrains.length, lsse.Map[7 + lsse.MapWidth * 5]);
	}

	//item 2: with only units' items, nothing is listed and Copy/Remove do nothing
	@Test(timeout=60000) public void copyAndRemoveWithOnlyUnitsItemsDoNothing()
	{
		EditorItem held = item(0, -1, -1, false);
		held.Owner = new EditorUnit(lsse);
		lsse.Items = new EditorItem[]{ held };
		menu(lsse, "Items");
		ItemEditor ie = find(lsse, ItemEditor.class);
		press(ie, "Copy Item");
		press(ie, "Remove Item");
		assertEquals(1, lsse.Items.length);
		assertSame(held, lsse.Items[0]);
	}

	//item 3: the snap, aimed and auto AP divisors typed are stored
	@Test(timeout=60000) public void shotAPCostsAreStored()
	{
		GenericItemEditor gie = genericItems();
		tick((Checkbox)get(gie, "cbIsRanged"), true);
		typeIn((TextField)get(gie, "tfSnapAPs"), "12");
		typeIn((TextField)get(gie, "tfAimedAPs"), "6");
		typeIn((TextField)get(gie, "tfAutoAPs"), "3");
		EditorGenericItem gi = lsse.GenericItems[0];
		assertEquals(12, gi.APDivisorSnap);
		assertEquals(6, gi.APDivisorAimed);
		assertEquals(3, gi.APDivisorAuto);
	}

	//item 4: an ammo item with 5 rounds made a ranged weapon has no ammo chosen
	@Test(timeout=60000) public void rangedAmmoItemHasNoAmmoChosen()
	{
		GenericItemEditor gie = genericItems();
		tick((Checkbox)get(gie, "cbIsAmmo"), true);
		typeIn((TextField)get(gie, "tfAmmo"), "5");
		assertEquals(5, lsse.GenericItems[0].Ammo);
		tick((Checkbox)get(gie, "cbIsRanged"), true);
		assertEquals(65535, lsse.GenericItems[0].Ammo);
	}

	//item 5: removing a generic item renumbers the keys of terrains that did not hold it
	@Test(timeout=60000) public void removeRenumbersOtherTerrainsKeys()
	{
		GenericItemEditor gie = genericItems();
		press(gie, "Add new Item");
		press(gie, "Add new Item");
		lsse.Terrains[0].Keys = new int[]{ 2 };
		press(gie, "Remove Item");
		assertEquals(2, lsse.GenericItems.length);
		assertEquals(1, lsse.Terrains[0].Keys.length);
		assertEquals(1, lsse.Terrains[0].Keys[0]);
	}

	//item 6: removing a generic item keeps a unit's held item of the next kind
	@Test(timeout=60000) public void removeKeepsHeldItemOfTheNextKind()
	{
		GenericItemEditor gie = genericItems();
		press(gie, "Add new Item");
		EditorUnit unit = new EditorUnit(lsse);
		unit.DeathEffects = new CauseAndEffect(lsse);
		EditorItem held = item(1, -1, -1, false);
		held.Owner = unit;
		unit.ItemsHeld = new EditorItem[]{ held };
		unit.ItemHeld = held;
		lsse.Units = new EditorUnit[]{ unit };
		lsse.Items = new EditorItem[]{ held };
		press(gie, "Remove Item");
		assertSame(held, unit.ItemHeld);
		assertEquals(0, held.GenericItemNumber);
	}

	//issue 19, find 7: Ok in the ammo picker with no ammo item chooses no ammo
	@Test(timeout=60000) public void emptyAmmoPickerOkChoosesNoAmmo()
	{
		GenericItemEditor gie = genericItems();
		tick((Checkbox)get(gie, "cbIsRanged"), true);
		ItemSelectorWindow w = openDialog(() -> click(gie, 300, 350, 1), ItemSelectorWindow.class);
		press(w, "Ok");
		assertFalse(w.isShowing());
		assertEquals(65535, lsse.GenericItems[0].Ammo);
	}

	//issue 19, find 31: a click on the item's square of the scrolled map marks that square
	@Test(timeout=60000) public void clickOnScrolledMapMarksThatSquare()
	{
		lsse.Items = new EditorItem[]{ item(0, 5, 2, true) };
		menu(lsse, "Items");
		TerrainDisplay td = find(find(lsse, ItemEditor.class), TerrainDisplay.class);
		waitFor(() -> td.getWidth() > 200);
		((Scrollbar)get(td, "sbH")).setValue(3);
		click(td, 2 * 32 + 5, 2 * 32 + 5, 1);
		settle();
		assertEquals(new Point(5, 2), lsse.Items[0].Position);
		assertEquals(new Point(5 * 32, 2 * 32), get(td, "Highlight"));
	}
}
