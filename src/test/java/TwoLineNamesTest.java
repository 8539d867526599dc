import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two-line names typed key by key into the name boxes of the Units, Terrains, Generic Items and
 * Generic Units sheets (issue 34).
 */
public class TwoLineNamesTest extends EditorTestSupport
{
	private LaserSquadScenarioEditor lsse;
	private Robot r;

	@Before public void start() throws Exception { lsse=startEditor(); r=new Robot(); r.setAutoDelay(50); }
	@After public void stop(){ closeAll(); }

	@Test(timeout=120000)
	public void namesTypedKeyByKeyAreStoredAsTwoLines() throws Exception
	{
		UnitEditor ue=UnitsSheetTest.sheet(lsse);
		press(ue,"Add New Unit");
		UnitEditorPanel uep=find(ue,UnitEditorPanel.class);
		typeNames("Units",(TextArea)get(uep,"uName"),() -> uep.GetEditorUnit(),ue::NotifyClick);
		menu(lsse,"Terrains");
		TerrainEditor te=find(lsse,TerrainEditor.class);
		TerrainSelector ts=(TerrainSelector)get(te,"ts");
		typeNames("Terrains",(TextArea)get(te,"taName"),() -> lsse.Terrains[ts.GetPointer()],te::NotifyClick);
		menu(lsse,"Generic Items");
		GenericItemEditor gie=find(lsse,GenericItemEditor.class);
		ItemSelector is=(ItemSelector)get(gie,"is");
		typeNames("Generic Items",(TextArea)get(gie,"taName"),() -> lsse.GenericItems[is.GetPointer()],gie::NotifyClick);
		menu(lsse,"Generic Units");
		GenericUnitEditor gue=find(lsse,GenericUnitEditor.class);
		UnitSelector us=(UnitSelector)get(gue,"us");
		typeNames("Generic Units",(TextArea)get(gue,"uName"),() -> lsse.GenericUnits[us.GetPointer()],gue::NotifyClick);
	}

	//the three inputs, each typed into the box after the sheet shows the name it starts on
	private void typeNames(String sheet,TextArea box,Supplier<Object> selected,Runnable show) throws Exception
	{
		waitFor(() -> box.isShowing());
		startOn("",selected.get(),show,box);
		keys("sergeantbravo");
		assertEquals(sheet,"SERGEANT//BRAVO",name(selected.get()));
		startOn("",selected.get(),show,box);
		keys("ab\ncd");
		assertEquals(sheet,"AB//CD",name(selected.get()));
		startOn("NEW//UNIT",selected.get(),show,box);
		key(KeyEvent.VK_CONTROL,KeyEvent.VK_HOME);
		key(KeyEvent.VK_END);
		keys("x");
		assertEquals(sheet,"NEWX//UNIT",name(selected.get()));
	}

	//the name is set on the event thread with the sheet's redisplay, so that no text event queued
	//before reads the box against the new name
	private void startOn(String name,Object o,Runnable show,TextArea box) throws Exception
	{
		java.lang.reflect.Field f=o.getClass().getDeclaredField("name");
		EventQueue.invokeAndWait(() -> { try{ f.set(o,name); }catch(IllegalAccessException e){ throw new AssertionError(e); } show.run(); });
		box.requestFocus();
		waitFor(() -> box.hasFocus());
	}

	//letters, and Enter for \n
	private void keys(String s) throws Exception
	{
		for(char c:s.toCharArray()) key(c=='\n'?KeyEvent.VK_ENTER:KeyEvent.getExtendedKeyCodeForChar(c));
	}

	//presses the keys together, as Ctrl+Home
	private void key(int... codes) throws Exception
	{
		for(int k:codes) r.keyPress(k);
		for(int i=codes.length-1;i>=0;i--) r.keyRelease(codes[i]);
		//the box takes the key, then the sheet its text event and the one that its setText raises
		//(waitForIdle is slow while the caret blinks)
		for(int i=0;i<3;i++) EventQueue.invokeAndWait(() -> {});
	}

	private static String name(Object o) { return (String)get(o,"name"); }
}
