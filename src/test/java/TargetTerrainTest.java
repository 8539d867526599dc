/*
 * Runs the unit's target terrain dialog end to end on a running editor. newUnit adds two nodes and
 * a unit, edit opens the dialog from that unit's panel, and clickSquare gives the dialog's map a
 * hover and then a click, so the helpers are called in that order. Targets are read back from the
 * unit's two parallel arrays, which hold one square and one closest node for each target. They are
 * read again after a save and reopen, and once more from the editor's per-team export.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import org.junit.After;
import org.junit.Test;

public class TargetTerrainTest
{
	@After
	public void tearDown(){ EditorTestSupport.closeAll(); }

	//a new unit on the Units sheet, in a scenario with nodes 0 at (1,1) and 1 at (3,2)
	static UnitEditorPanel newUnit(LaserSquadScenarioEditor lsse)
	{
		lsse.AddNode(new Point(1,1));
		lsse.AddNode(new Point(3,2));
		EditorTestSupport.menu(lsse,"Units");
		UnitEditor ue=EditorTestSupport.find(lsse,UnitEditor.class);
		EditorTestSupport.press(ue,"Add New Unit");
		UnitEditorPanel uep=EditorTestSupport.find(ue,UnitEditorPanel.class);
		EditorTestSupport.waitFor(() -> uep.GetEditorUnit()!=null && uep.getHeight()>300);	//sized by the sheet's paint, not just its layout
		return uep;
	}

	static TargetTerrainDialog edit(UnitEditorPanel uep)
	{
		TargetTerrainDialog d=EditorTestSupport.openDialog(() -> EditorTestSupport.press(uep,"Edit Target Terrains"),TargetTerrainDialog.class);
		TargetTerrainPanel ttp=EditorTestSupport.find(d,TargetTerrainPanel.class);
		TerrainDisplay td=EditorTestSupport.find(ttp,TerrainDisplay.class);
		// waits until layout has made the map the panel's width less 171, so that later clicks
		// land on laid-out squares.
		EditorTestSupport.waitFor(() -> td.getWidth()==ttp.getWidth()-171);
		return d;
	}

	//the mouse moves onto map square (x,y) of the unscrolled view and clicks it
	static void clickSquare(TargetTerrainDialog d,int x,int y)
	{
		TerrainDisplay td=EditorTestSupport.find(d,TerrainDisplay.class);
		// squares are 32 pixels, so 5 pixels in from a square's corner is inside it: square (5,4)
		// gives the point (165,133).
		MouseEvent e=new MouseEvent(td,MouseEvent.MOUSE_MOVED,0,0,x*32+5,y*32+5,0,false);
		// the move is handed straight to each motion listener before the click, so any square they
		// track from hovering is the one that is clicked.
		for(MouseMotionListener l:td.getMouseMotionListeners()) l.mouseMoved(e);
		EditorTestSupport.click(td,x*32+5,y*32+5,1);
	}

	@Test(timeout=60000)
	public void addedTargetWithNodeIsStoredSavedAndExported() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		UnitEditorPanel uep=newUnit(lsse);
		TargetTerrainDialog d=edit(uep);
		EditorTestSupport.press(d,"Add");
		// Add and then this click set the new target's square to (5,4); in node view the click on
		// (3,2), which is node 1's square, sets the target's closest node to 1.
		clickSquare(d,5,4);
		EditorTestSupport.press(d,"Change to Node View");
		clickSquare(d,3,2);
		EditorTestSupport.press(d,"OK");
		EditorUnit u=uep.GetEditorUnit();
		assertArrayEquals(new Point[]{new Point(5,4)},u.TargetTerrainsPositions);
		assertArrayEquals(new int[]{1},u.TargetTerrainsClosestNodes);

		File f=File.createTempFile("targets",".scenario");
		EditorTestSupport.call(lsse,"SaveScenario",f.getPath());
		EditorTestSupport.menu(lsse,"New Scenario");
		EditorTestSupport.call(lsse,"OpenScenario",f.getPath());
		f.delete();
		u=lsse.Units[0];
		assertArrayEquals(new Point[]{new Point(5,4)},u.TargetTerrainsPositions);
		assertArrayEquals(new int[]{1},u.TargetTerrainsClosestNodes);

		// GetTargetTerrains fills the slot of the team it is given, so both arrays are sized
		// TeamNumber+1 and only that slot is checked.
		int[][] nodes=new int[u.TeamNumber+1][];
		Point[][] points=new Point[u.TeamNumber+1][];
		lsse.GetTargetTerrains(u.TeamNumber,nodes,points);
		assertArrayEquals(new int[]{1},nodes[u.TeamNumber]);
		assertArrayEquals(new Point[]{new Point(5,4)},points[u.TeamNumber]);
	}

	@Test(timeout=60000)
	public void cancelKeepsTheUnitAndRemoveClearsIt() throws Exception
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		UnitEditorPanel uep=newUnit(lsse);
		EditorUnit u=uep.GetEditorUnit();
		TargetTerrainDialog d=edit(uep);
		EditorTestSupport.press(d,"Add");
		EditorTestSupport.press(d,"OK");
		// kept is the array itself and where is a copy of its point, so Cancel is caught both if
		// it replaces the array and if it moves the point in place.
		Point[] kept=u.TargetTerrainsPositions;
		Point where=new Point(kept[0]);
		assertEquals(1,kept.length);

		d=edit(uep);
		clickSquare(d,6,6);
		EditorTestSupport.press(d,"Add");
		EditorTestSupport.press(d,"Cancel");
		assertSame(kept,u.TargetTerrainsPositions);
		assertEquals(where,kept[0]);
		assertEquals(1,u.TargetTerrainsClosestNodes.length);

		d=edit(uep);
		// Remove with no click on a target takes out the only one, and OK then leaves both arrays
		// null rather than empty.
		EditorTestSupport.press(d,"Remove");
		EditorTestSupport.press(d,"OK");
		assertNull(u.TargetTerrainsPositions);
		assertNull(u.TargetTerrainsClosestNodes);
	}

	//issue 19, find 33: a target set on the scrolled map is marked on its square
	@Test(timeout=60000)
	public void targetSetOnScrolledMapIsMarkedThere()
	{
		LaserSquadScenarioEditor lsse=EditorTestSupport.startEditor();
		TargetTerrainDialog d=edit(newUnit(lsse));
		EditorTestSupport.press(d,"Add");
		TerrainDisplay td=EditorTestSupport.find(d,TerrainDisplay.class);
		((Scrollbar)EditorTestSupport.get(td,"sbH")).setValue(4);
		clickSquare(d,2,1);
		assertEquals(new Point(6*32,32),((Rectangle)EditorTestSupport.get(td,"rRect")).getLocation());
		EditorTestSupport.press(d,"Cancel");
	}
}
