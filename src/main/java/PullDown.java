import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Shows the chosen entry in a fixed 181 by 33 frame with an arrow button, and animates it when its
 * details include frames.
 */
class PullDown extends Panel implements ActionListener, MouseListener, Runnable{

	private LaserSquadScenarioEditor lsse;
	private Panel			parent;
	private ArrowButton		abArrow;

	protected CAEUnitEditorWindow caeuew = null; 
	
	private int[] 			items; // Contains positive integer corisponding to Items List. '-1' means selection is 'None'. If Null then the whole thing is 'Disabled'.
	private int				Selected; // Current Item that is selected
	private EditorUnit		unit = null;
	private Vector			AnimationDetails = new Vector();
	private Thread			PullDownAnnimator = null;
	private Image			PDImage = null;
	private Graphics		PDGraph;
	private int				PDWidth = -1, PDHeight = -1; // The size of the current displayed Image
	
	public PullDown(LaserSquadScenarioEditor lsse, Panel caller, int[] items, int Selected){
		this.lsse = lsse; // a reference to the main Laser Squad Scenario Editor.
		this.parent = caller;
		if(items != null)
			if(items.length < 1)
				items = null;
		// An empty array is stored as null, which disables the control.
		this.items = items;
		this.Selected = Selected;
		addMouseListener(this);
		
		abArrow = new ArrowButton(false);
		abArrow.addActionListener(this);
		add(abArrow);
	}
	// Unit Item Held Consructor
	public PullDown(LaserSquadScenarioEditor lsse, Panel caller){
		this.lsse = lsse;
		this.parent = caller;
		// The parent's kind is told by class name, so renaming or packaging UnitEditorPanel,
		// TeamEditor or GenericUnitEditor changes behaviour here.
		if(parent.getClass().getName().equals("UnitEditorPanel")){
			// A single slot holding 0, which is selected.
			this.items = new int[1];
			this.Selected = 0;
		}else{
			this.items = null;
			this.Selected = 0;
		}
		addMouseListener(this);
		
		abArrow = new ArrowButton(false);
		abArrow.addActionListener(this);
		add(abArrow);
	}
	public void setBounds(int x, int y, int w, int h){
		// The back buffer is rebuilt only when the size changes; a move keeps it.
		if(w != PDWidth || h != PDHeight){
			PDWidth = w;
			PDHeight = h;
			PDImage = createImage(w,h);
			PDGraph = PDImage.getGraphics();
			RepaintOffScreenImage();
		}
		super.setBounds(x,y,w,h);
		return;
	}
	protected void RepaintOffScreenImage(){
		
		// The old animator is stopped and a new list put in place before DisplayDetails fills
		// AnimationDetails; the old thread keeps its own list.
		if(PullDownAnnimator != null)
			PullDownAnnimator.interrupt();
		PullDownAnnimator = null;
		AnimationDetails = new Vector();
		
		if(PDImage == null)
			return;
			
		PDGraph.setColor(new Color(240, 240, 240));
		PDGraph.fillRect(0, 0, 181, 33);

		
		PDGraph.setColor(Color.BLACK);
		PDGraph.drawRect(0, 0, 181, 33);
		
		
		PDGraph.setFont(lsse.font);
		if(items == null || items[Selected] == -1){
			PDGraph.drawString("None", 5, 22);
		}else{
			// TeamEditor lists terrains; every other parent lists generic items.
			if(parent.getClass().getName().equals("TeamEditor"))
				lsse.Terrains[items[Selected]].DisplayDetails(PDGraph, 1, 1, AnimationDetails);
			else
				lsse.GenericItems[items[Selected]].DisplayDetails(PDGraph, 1, 1, AnimationDetails);
		}
		// A thread runs only while something is animated.
		if(!AnimationDetails.isEmpty()){
			PullDownAnnimator = new Thread(this, "PullDownAnnimator");
			PullDownAnnimator.start();
		}
	}
	public void update(Graphics g){
		paint(g);
	}
	public void paint(Graphics g){
		
		PDGraph.setColor(Color.BLACK);
		PDGraph.drawLine(0,0,0,1);

		if(PDImage != null)
			g.drawImage(PDImage, 0, 0, null);
		
		// 149 plus 32 ends the arrow at x 181, the right edge of the frame.
		abArrow.setBounds(149, 1, 32, 32 );
		
		return;
		
	}
	// Animation Methods
	public void run(){
		int[] 			a;
		Image 			frames[];
		int		 		delays[];
		Vector			AnimationDetails = this.AnimationDetails; // The list this thread was started for.
		// Ends when the field is cleared or the sleep is interrupted. After a restart, the field
		// may already hold the new thread, so the interrupt is what stops the old one.
		while(PullDownAnnimator != null && !AnimationDetails.isEmpty()){
			// Each group is an int[] {frame, ticks left, x, y}, an Image[] of frames and an int[]
			// of delays.
			for(int i = 0; i < AnimationDetails.size(); i+=3){ // For an Image info is strored in groups of three.
				a = (int[])AnimationDetails.elementAt(i);
				// Delays count 10 ms ticks; a delay of 5 shows the frame for 6 ticks, about 60 ms.
				if(a[1] > 0){ // Frame of current image has not finished.
					a[1]--;
				}else{ // Next frame of this Image.
					a[0]++; // Image Number
					frames = (Image[])AnimationDetails.elementAt(i+1);
					delays = (int[])AnimationDetails.elementAt(i+2);
					if(a[0] == delays.length) // Last Image so revert to index zero and start over.
						a[0] = 0;
					a[1] = delays[a[0]]; // Set the delay before the next frame.
					PDGraph.drawImage(frames[a[0]], a[2], a[3], null);
					// Only the 32 by 32 cell at the frame's position is repainted.
					repaint(a[2],a[3],32,32);
				}
			}
			try{
				Thread.currentThread().sleep(10);
			}catch(java.lang.InterruptedException e){
				break;
			};
		}
		return;
	}
	// Comunication Methods.
	protected void NotifySelectedChange(int NewSelected){
		Selected = NewSelected;
		RepaintOffScreenImage();
		repaint();
		// Inform Editor Panel of change of held Item.
		if(parent.getClass().getName().equals("UnitEditorPanel")) ((UnitEditorPanel)parent).HeldItemChangeNotify(items[Selected]);
	}
	/**
	 * Returns an index into items, not an item number.
	 */
	protected int GetSelected(){ // Return -1 if 'None' is selected.
		if(items == null)
			return Selected;
		if(items[Selected] == -1)
			return -1;
		return Selected;
	}
	protected void reset(int[] items, int Selected){
		this.items = items;
		this.Selected = Selected;
		RepaintOffScreenImage();
		repaint();
	}
	protected void reset(EditorUnit unit){
		int a;
		this.unit = unit;
		// For example, 2 held plus 3 owned gives 6 slots, with None at index 5 and selected until
		// a held item matches.
		a = 1; // Is for the None selection (Always).
		if(unit != null && unit.ItemsHeld != null)
			a += unit.ItemsHeld.length;
		if(lsse.Items != null)
			for(int i = 0; i < lsse.Items.length; i++)
				if(lsse.Items[i].Owner == unit)
					a++;
		items = new int[a];
		items[items.length-1] = -1;
		Selected = items.length-1; // The None element is at the end
		
		if(unit != null && unit.ItemsHeld != null){
			a = 0;
			for(int i = 0; i < unit.ItemsHeld.length; i++)
				items[a++] = unit.ItemsHeld[i].GenericItemNumber;
			if(unit.ItemHeld != null)
				for(int i = 0; i < items.length; i++)
					if(items[i] == unit.ItemHeld.GenericItemNumber){
						Selected = i;
						break;
					}
		}
		if(lsse.Items != null){
			// Owned items follow the held ones.
			a = (unit != null && unit.ItemsHeld != null) ? unit.ItemsHeld.length : 0;
			for(int i = 0; i < lsse.Items.length; i++)
				if(lsse.Items[i].Owner == unit)
					items[a++] = lsse.Items[i].GenericItemNumber;
			if(unit != null && unit.ItemHeld != null)
				for(int i = 0; i < items.length; i++)
					if(items[i] == unit.ItemHeld.GenericItemNumber){
						Selected = i;
						break;
					}
		}
		RepaintOffScreenImage();
		repaint();
	}
	private void DoPullDownList(){
		if(items == null)
			return;
		// GenericUnitEditor is told before the list opens.
		if(parent.getClass().getName().equals("GenericUnitEditor")) ((GenericUnitEditor)(parent)).SelectChangeNotify(this);

		if(caeuew == null)
			new PullDownList(lsse, this, items, Selected, parent.getClass().getName().equals("TeamEditor"));
		else
			new PullDownList(lsse, this, items, Selected, parent.getClass().getName().equals("TeamEditor"), caeuew);
	}
	public void actionPerformed(ActionEvent evt){
		if(evt.getSource() == abArrow)
			DoPullDownList();
	}
	public void mouseExited(MouseEvent evt) {};
	public void mouseEntered(MouseEvent evt) {};
	public void mouseReleased(MouseEvent evt) {};
	public void mousePressed(MouseEvent evt) {};
	/**
	 * A click anywhere on the panel opens the list, as the arrow does.
	 */
	public void mouseClicked(MouseEvent evt) {
		DoPullDownList();
	};
}
