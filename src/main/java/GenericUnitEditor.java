/*
 * Edits the scenario editor's list of generic unit types: the selected unit's two-line name, the
 * item it becomes when killed, its death animation, and its profiles. Each profile is a set of 16
 * facing images plus the items assigned to it. RepaintOffScreenImage draws the left part of the
 * panel into an off-screen image and rebuilds one item pull-down and add button per visible
 * profile row; paint copies that image and lays out the child components. Buttons, clicks and text
 * edits change lsse.GenericUnits in place. ChangeUnitPic and NotifyItemMove read iPictureToChange
 * and iMoveItemTo, which mouseClicked and actionPerformed set before opening their selector
 * windows.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Arrays;
import java.util.StringTokenizer;

class GenericUnitEditor extends Panel implements ActionListener, TextListener,MouseListener, AdjustmentListener
{
	/**
	 * Shared editor state: GenericUnits, GenericItems, Units and ImagePool are read and replaced
	 * through this reference.
	 */
	private LaserSquadScenarioEditor lsse;
	/**
	 * The unit being edited is always the one at us.GetPointer(), read fresh in each handler.
	 */
	private UnitSelector us;
	/**
	 * Starting at -1 makes the first setBounds call build the off-screen image whatever size it is
	 * given.
	 */
	private int GUEWidth=-1, GUEHeight=-1;
	private Image GUEImage=null;
	private Graphics GUEGraph;
	private Button butAdd, butCopy, butRemove,butAnim,butAddPic,butDelPic;
	private TextArea uName;
	private AnimationPanel ap;
	private Scrollbar sb;

	/**
	 * One entry per visible profile row, null where the row has no profile; loops over them stop
	 * at the first null.
	 */
	private PullDown[] ipds=null;
	private Button[] ipbs=null;
	// profile index * 16 + image index within the profile
	private int iPictureToChange, iMoveItemTo;
	/**
	 * Absolute profile index into UnitPics and Items, not a row number; row j shows profile j plus
	 * the scrollbar value.
	 */
	protected int iSelected=0;

        public GenericUnitEditor(LaserSquadScenarioEditor lsse)
        {
		this.lsse=lsse;
		us=new UnitSelector(this.lsse, this, 0,0);
		add(us);
		butAdd=new Button("Add New Generic Unit");
		butAdd.addActionListener(this);
		add(butAdd);
		butCopy=new Button("Copy Generic Unit");
		butCopy.addActionListener(this);
		add(butCopy);
		butRemove=new Button("Remove Generic Unit");
		butRemove.addActionListener(this);
		add(butRemove);
		uName=new TextArea("",2,8,TextArea.SCROLLBARS_NONE);
		uName.setFont(this.lsse.font);
		uName.addTextListener(this);
		add(uName);
		Image[] i=new Image[1];
		i[0]=(Image)(this.lsse.ImagePool.elementAt(0));
		ap=new AnimationPanel(i,null);
		add(ap);
		butAnim=new Button("Change Animation");
		butAnim.addActionListener(this);
		add(butAnim);
		butAddPic=new Button("Add New Profile");
		butAddPic.addActionListener(this);
		add(butAddPic);
		butDelPic=new Button("Remove Profile");
		butDelPic.addActionListener(this);
		add(butDelPic);
		sb=new Scrollbar(Scrollbar.VERTICAL,0,1,0,0);
		sb.addAdjustmentListener(this);
		add(sb);
		addMouseListener(this);
        }
	/**
	 * The off-screen image leaves out the right 176 pixels, where paint places the add, copy and
	 * remove buttons and the unit selector. It is rebuilt only when the size changes, so moves
	 * alone keep the current drawing.
	 */
	public void setBounds(int x,int y , int width, int height)
	{
		if (width!=GUEWidth||height!=GUEHeight)
		{
			GUEWidth=width;
			GUEHeight=height;
			GUEImage=createImage(width-176,height);
			GUEGraph=GUEImage.getGraphics();
			RepaintOffScreenImage();
		}
		super.setBounds(x,y,width,height);
	}
	protected void reset()
	{
		if (ipds!=null)
		 for (int i=0;i<ipds.length&&(ipds[i]!=null);i++)
		 {
		        remove(ipds[i]);
			remove(ipbs[i]);
		 }
		us.reset();
		iSelected=0;
		RepaintOffScreenImage();
		repaint();
	}
	/**
	 * Redraws everything for the current unit and replaces the per-row pull-downs and buttons, so
	 * every change to the unit or the scroll position must come through here.
	 */
	private void RepaintOffScreenImage()
	{
		EditorGenericUnit e=lsse.GenericUnits[us.GetPointer()];
		if (GUEGraph==null)
			return;
		GUEGraph.setColor(new Color(240,240,240));
		GUEGraph.fillRect(0,0,GUEWidth,GUEHeight);
		GUEGraph.setColor(Color.BLACK);
		GUEGraph.setFont(lsse.font);
		GUEGraph.drawString("Generic",5,14);
		GUEGraph.drawString("Unit Name:",5,30);
		// The stored name keeps its two lines split by "//", and the text area shows them split by
		// "\n".
		StringTokenizer st=new StringTokenizer(e.name,"//",false);
		String s=new String((st.hasMoreTokens()?st.nextToken():"")+
						((e.name.indexOf("//")!=-1)?"\n":"")+
						(st.hasMoreTokens()?st.nextToken():""));
		uName.setText(s);
		GUEGraph.drawString("Becomes if",210,14);
		GUEGraph.drawString("killed:",210,30);
		GUEGraph.drawRect(319,0,150,33);
		// -1 means no corpse item, so the framed box is left empty.
		int i=e.GenericItemNumberOfCorpse;
		if (i!=-1)
			lsse.GenericItems[i].DisplayDetails(GUEGraph,320,1,null);
		GUEGraph.drawString("Death",5,59);
		GUEGraph.drawString("Annimation:",5,75);
		// Frames are the first profile's image 4 (South), the death pictures, then the corpse's
		// map picture or the pool's default image. For example, with two death pictures there are
		// 4 frames with times 100, 12, 12, 200.
		Image[] p=new Image[e.DeathPics==null?2:e.DeathPics.length+2];
		p[0]=e.UnitPics[0][4];
		if (e.DeathPics!=null)
			System.arraycopy(e.DeathPics,0,p,1,e.DeathPics.length);
		p[p.length-1]=(e.GenericItemNumberOfCorpse==-1?
				(Image)lsse.ImagePool.elementAt(0):
				lsse.GenericItems[e.GenericItemNumberOfCorpse].MapPic);
		int[] t=new int[p.length];
		Arrays.fill(t,12);
		t[0]=100;
		t[t.length-1]=200;
		ap.reset(p,t);
		GUEGraph.drawString("Profile Images:",10,110);
		GUEGraph.drawString("Profile Items:",275,110);
		// Each profile row is 67 pixels (two 33-pixel image rows plus a gap), starting at y=121.
		// For example, a height of 400 gives (400-122)/67 = 4 rows.
		int iDrawLim=(GUEHeight-120-2)/67;
		sb.setBlockIncrement(iDrawLim);
		// The maximum is the profile count and the visible amount is the row count, so the
		// scrollbar value keeps j+sbv inside UnitPics.
		sb.setMaximum(e.UnitPics.length);
		sb.setVisibleAmount(iDrawLim);
		GUEGraph.drawRect(5,120,473,iDrawLim*67+3);
		// The pull-downs and buttons are rebuilt on every redraw, so the old ones must be removed
		// first or they would pile up in the panel.
		if (ipds!=null)
		 for (int k=0;k<ipds.length&&(ipds[k]!=null);k++)
		 {
		        remove(ipds[k]);
			remove(ipbs[k]);
		 }
		ipds=new PullDown[iDrawLim];
		ipbs=new Button[iDrawLim];
		for (int j=0;j<iDrawLim;j++)
		{
			ipds[j]=null;
			ipbs[j]=null;
		}
		int sbv=sb.getValue();
		for (int j=0;j<iDrawLim;j++)
			if (j<e.UnitPics.length)
			{
				// The colour follows the absolute profile index, so a profile keeps its shade
				// while scrolling.
				GUEGraph.setColor((((j+sbv)&1)==0)?Color.WHITE:Color.CYAN);
				GUEGraph.fillRect(6,j*67+121,471,67);
				// Images 0 to 7 fill the top row and 8 to 15 the bottom row, 33 pixels apart.
				for (int k=0;k<8;k++)
					GUEGraph.drawImage(e.UnitPics[j+sbv][k],k*33+7,j*67+122,null);
				for (int k=0;k<8;k++)
					GUEGraph.drawImage(e.UnitPics[j+sbv][k+8],k*33+7,j*67+122+33,null);
				ipds[j]=new PullDown(lsse,this,e.Items[j+sbv],0);
				add(ipds[j]);
				ipbs[j]=new Button("Add Item to Profile");
				ipbs[j].addActionListener(this);
				add(ipbs[j]);
				if (iSelected==j+sbv)
				{
					GUEGraph.setColor(Color.RED);
					GUEGraph.drawRect(6,j*67+121,455,66);
				}
			}
	}
	public void paint(Graphics g)
	{
		butAdd.setBounds(GUEWidth-176,3,170,25);
		butCopy.setBounds(GUEWidth-176,31,170,25);
		butRemove.setBounds(GUEWidth-176,59,170,25);
		// The unit selector gets as many 34-pixel entries as fit below the three buttons at y=87.
		int iDrawLim=(GUEHeight-87)/34;
		us.setBounds(GUEWidth-176,87,174,iDrawLim*34);
		GUEGraph.setColor(new Color(240,240,240));
		GUEGraph.drawLine(0,0,0,1);
		g.drawImage(GUEImage,0,0,null);
		uName.setBounds(105,1,90,41);
		ap.setBounds(120,48,32,32);
		butAnim.setBounds(165,49,170,30);
		if (ipds!=null)
		 for (int k=0;k<ipds.length&&(ipds[k]!=null);k++)
		 {
			ipds[k].setBounds(275,k*67+122+5,182,34);
			ipbs[k].setBounds(275,k*67+122+40,182,20);
		 }
		// The scrollbar spans exactly the framed profile rows drawn at y=121.
		sb.setBounds(462,121,16,2+67*ipds.length);
		butAddPic.setBounds(488,120,120,30);
		butDelPic.setBounds(488,155,120,30);
	}

	/**
	 * Any scroll change shifts which profiles sit in the rows, so the rows and their components
	 * are rebuilt.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		RepaintOffScreenImage();
		repaint();
	}

	protected void NotifyCorpseChange(int i)
	{
		// The selector is redrawn as well as this panel.
		lsse.GenericUnits[us.GetPointer()].GenericItemNumberOfCorpse=i;
			us.RepaintOffScreenImage();
			us.repaint();
			RepaintOffScreenImage();
			repaint();
	}

	protected void NotifyClick()
	{
		// A newly selected unit starts on its first profile.
		iSelected=0;
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Maps the pull-down's row back to its profile by adding the scroll offset, then marks that
	 * profile as selected.
	 */
	protected void SelectChangeNotify(PullDown pd)
	{
		for (int i=0;i<ipds.length;i++)
			if (ipds[i]==pd)
			{
				iSelected=i+sb.getValue();
				RepaintOffScreenImage();
				repaint();
				return;
			}
	}

	/**
	 * The first and last frames are the standing image and the corpse, which are always generated.
	 * Only the inner frames are stored, and a length of 2 means no death pictures, stored as null.
	 */
	protected void ChangeDeathAnnimation(Image[] p,int[]s)
	{
		int ip=us.GetPointer();
		if (p.length==2)
			lsse.GenericUnits[ip].DeathPics=null;
		else
		{
		    lsse.GenericUnits[ip].DeathPics=new Image[p.length-2];
		    System.arraycopy(p,1,lsse.GenericUnits[ip].DeathPics,
								0,p.length-2);
		}
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Takes item iFrom out of every profile and then adds it to profile iMoveItemTo, so the item
	 * ends up in that one profile only. The list is sorted to keep item lists in ascending order.
	 */
	protected void NotifyItemMove(int iFrom)
	{
		int ip=us.GetPointer();
		for (int i=0;i<lsse.GenericUnits[ip].Items.length;i++)
			lsse.GenericUnits[ip].Items[i]=
				ScenarioEditorUtility.arrayDeleteItem(
					lsse.GenericUnits[ip].Items[i],iFrom);
		lsse.GenericUnits[ip].Items[iMoveItemTo]=
				ScenarioEditorUtility.arrayAdd
					(lsse.GenericUnits[ip].Items[iMoveItemTo],
					iFrom);
		Arrays.sort(lsse.GenericUnits[ip].Items[iMoveItemTo]);
		RepaintOffScreenImage();
		repaint();
	}

        public void actionPerformed(ActionEvent e)
        {
		int ip=us.GetPointer();
		if (e.getSource()==butAnim)
		{
			// Builds the same frame list and times as RepaintOffScreenImage, so the editor starts
			// from what the preview shows.
			Image[] p=new Image[lsse.GenericUnits[ip].DeathPics==null?2:
				lsse.GenericUnits[ip].DeathPics.length+2];
			p[0]=lsse.GenericUnits[ip].UnitPics[0][4];
			if (lsse.GenericUnits[ip].DeathPics!=null)
				System.arraycopy(lsse.GenericUnits[ip].DeathPics,
					0,p,1,lsse.GenericUnits[ip].DeathPics.length);
			p[p.length-1]=
				(lsse.GenericUnits[ip].GenericItemNumberOfCorpse==-1?
				(Image)lsse.ImagePool.elementAt(0):
				lsse.GenericItems
				[lsse.GenericUnits[ip].GenericItemNumberOfCorpse].MapPic);
			int[] t=new int[p.length];
			Arrays.fill(t,12);
			t[0]=100;
			t[t.length-1]=200;
			new AnnimationEditor(lsse,this,3,
				"Death Animation", p, t);
		}
		else
		if (e.getSource()==butAddPic)
		{
			// A new profile gets 16 default pool images and an empty item list; UnitPics and Items
			// grow together so their lengths stay equal.
			Image[][] p=new Image[lsse.GenericUnits[ip].UnitPics.length+1][16];
			System.arraycopy(lsse.GenericUnits[ip].UnitPics,0,p,0,
					lsse.GenericUnits[ip].UnitPics.length);
			for (int i=0;i<16;i++)
			  p[p.length-1][i]=(Image)(lsse.ImagePool.elementAt(0));
			lsse.GenericUnits[ip].UnitPics=p;
			int[][] t=new int[lsse.GenericUnits[ip].Items.length+1][];
			System.arraycopy(lsse.GenericUnits[ip].Items,0,t,0,
					lsse.GenericUnits[ip].Items.length);
			t[t.length-1]=new int[0];
			lsse.GenericUnits[ip].Items=t;
			RepaintOffScreenImage();
			repaint();
		}
		else
		if (e.getSource()==butDelPic)
		{
			// A unit must keep at least one profile.
			if (lsse.GenericUnits[ip].UnitPics.length<=1)
				return;
			// The removed profile's items go to profile 0, or to profile 1 when profile 0 itself
			// is removed. For example, removing profile 2 of 3 merges its items into profile 0,
			// then drops index 2 from both arrays.
			int iUnav=(iSelected==0)?1:0;
			int[] items=new int[lsse.GenericUnits[ip].Items[iUnav].length+
				lsse.GenericUnits[ip].Items[iSelected].length];
			System.arraycopy(lsse.GenericUnits[ip].Items[iUnav],0,items,0,
				lsse.GenericUnits[ip].Items[iUnav].length);
			System.arraycopy(lsse.GenericUnits[ip].Items[iSelected],0,items,
				lsse.GenericUnits[ip].Items[iUnav].length,
				lsse.GenericUnits[ip].Items[iSelected].length);
			Arrays.sort(items);
			lsse.GenericUnits[ip].Items[iUnav]=items;
			int[][] t=new int[lsse.GenericUnits[ip].Items.length-1][];
			if (iSelected!=0)
				System.arraycopy(lsse.GenericUnits[ip].Items,0,
					t,0,iSelected);
			if (iSelected!=t.length)
				System.arraycopy(lsse.GenericUnits[ip].Items,
					iSelected+1,t,iSelected,t.length-iSelected);
			lsse.GenericUnits[ip].Items=t;
			Image[][] p=new Image[lsse.GenericUnits[ip].UnitPics.length-1][];
			if (iSelected!=0)
				System.arraycopy(lsse.GenericUnits[ip].UnitPics,0,
					p,0,iSelected);
			if (iSelected!=p.length)
				System.arraycopy(lsse.GenericUnits[ip].UnitPics,
					iSelected+1,p,iSelected,p.length-iSelected);
			lsse.GenericUnits[ip].UnitPics=p;
			// After removing the last profile the selection moves back one so it still points at a
			// profile.
			if (iSelected>=lsse.GenericUnits[ip].UnitPics.length)
				iSelected--;
			us.RepaintOffScreenImage();
			us.repaint();
			RepaintOffScreenImage();
			repaint();
		}
		else
		if (e.getSource()==butAdd)
		{
			EditorGenericUnit[] newGenericUnits=new EditorGenericUnit
						[lsse.GenericUnits.length+1];
			System.arraycopy(lsse.GenericUnits,0,newGenericUnits,0,newGenericUnits.length-1);
			// A new unit has one profile of default images holding every generic item 0 to n-1, no
			// death pictures and no corpse.
			newGenericUnits[newGenericUnits.length-1]=new EditorGenericUnit(lsse);
			newGenericUnits[newGenericUnits.length-1].name=new String("UNKNOWN");
			newGenericUnits[newGenericUnits.length-1].DeathPics=null;
			newGenericUnits[newGenericUnits.length-1].GenericItemNumberOfCorpse=-1;
			newGenericUnits[newGenericUnits.length-1].UnitPics=new Image[1][16];
			for (int i=0;i<16;i++)
				newGenericUnits[newGenericUnits.length-1].UnitPics[0][i]=
					(Image)(lsse.ImagePool.elementAt(0));
			newGenericUnits[newGenericUnits.length-1].Items=new int[1][lsse.GenericItems.length];
			for (int i=0;i<lsse.GenericItems.length;i++)
				newGenericUnits[newGenericUnits.length-1].Items[0][i]=i;
			lsse.GenericUnits=newGenericUnits;
			us.RecheckPointer();
			us.RepaintOffScreenImage();
			us.repaint();
			RepaintOffScreenImage();
			repaint();
		}
		else
		if (e.getSource()==butCopy)
		{
			EditorGenericUnit[] newGenericUnits=new EditorGenericUnit
				[lsse.GenericUnits.length+1];
			System.arraycopy(lsse.GenericUnits,0,newGenericUnits,0,newGenericUnits.length-1);
			newGenericUnits[newGenericUnits.length-1]=new EditorGenericUnit(lsse.GenericUnits[ip]);
			lsse.GenericUnits=newGenericUnits;
			us.RecheckPointer();
			us.RepaintOffScreenImage();
			us.repaint();
			RepaintOffScreenImage();
			repaint();
		}
		else
		if (e.getSource()==butRemove)
		{
			// At least one generic unit must remain.
			if (lsse.GenericUnits.length<=1)
				return;
			EditorGenericUnit[] newGenericUnits=new EditorGenericUnit
							[lsse.GenericUnits.length-1];
			if (ip!=0)
				System.arraycopy(lsse.GenericUnits,0,newGenericUnits,0,ip);
			if (ip!=newGenericUnits.length)
				System.arraycopy(lsse.GenericUnits,ip+1,newGenericUnits,ip,
							newGenericUnits.length-ip);
			lsse.GenericUnits=newGenericUnits;
			if (lsse.Units.length>0)
			{
				// Units of the removed type fall back to type 0, and higher types shift down by
				// one. For example, with ip=2, type 2 becomes 0, type 3 becomes 2 and type 1 is
				// unchanged.
				for (int i=0;i<lsse.Units.length;i++)
				{
					if (lsse.Units[i].UnitType==ip)
						lsse.Units[i].UnitType=0;
					if (lsse.Units[i].UnitType>ip)
						lsse.Units[i].UnitType--;
				}
			}
			lsse.CheckCAEChange(2,ip);
			us.RecheckPointer();
			iSelected=0;
			us.RepaintOffScreenImage();
			us.repaint();
			RepaintOffScreenImage();
			repaint();
		}
		else
		{
			// Any other source is a profile's "Add Item to Profile" button; its row plus the
			// scroll offset gives the profile.
			for (int i=0;i<ipbs.length;i++)
				if (ipbs[i]==e.getSource())
				{
					iSelected=i+sb.getValue();
					RepaintOffScreenImage();
					repaint();
					// A profile that already holds every generic item has nothing left to add, so
					// no window opens.
					if (lsse.GenericUnits[ip].Items[iSelected].length==
						lsse.GenericItems.length)
						return;
					iMoveItemTo=iSelected;
					new ItemSelectorWindow
					(lsse,this,4,
					"Select item for profile",iSelected+(ip<<16)
					);
					return;
				}
		}
        }
	/**
	 * Keeps the name uppercase, with at most 8 characters on each of two lines, and stores the
	 * line break as "//". For example, typing "ABCDEFGHIJ" inserts a break after H, stores
	 * "ABCDEFGH//IJ" and moves a caret at 10 to 11.
	 */
	public void textValueChanged(TextEvent e)
	{
		int iCaretPos=0,ip=us.GetPointer();
		if (e.getSource()==uName)
			if (e.getID()==TextEvent.TEXT_VALUE_CHANGED)
			{
				iCaretPos=uName.getCaretPosition();
				StringBuffer sb=new StringBuffer(
					uName.getText().toUpperCase());
				// The first line is limited to 8 characters, so a longer one gets a break forced
				// after character 8. The caret moves 1 past the inserted break.
				if (sb.indexOf("\n")>8||
				    (sb.indexOf("\n")==-1 && sb.length()>8))
				{
					sb.insert(8,"\n");
					if (iCaretPos > sb.indexOf("\n"))
						iCaretPos++;
				}
				if (sb.indexOf("\n")!=-1)
					sb.replace(sb.indexOf("\n"),
						sb.indexOf("\n")+1,"//");
				// Comparing with the stored name stops the work when the rewritten text already
				// matches it, as it does after setText below puts back the formatted name.
				if (!sb.toString().equals(lsse.GenericUnits[ip].name))
				{
				 // Any further breaks are dropped. For example, "ABCDEFGHI\nXY" becomes
				 // "ABCDEFGH//IXY".
				 while (sb.indexOf("\n")!=-1)
				 	sb.delete(sb.indexOf("\n"),
						sb.indexOf("\n")+1);
				 // The "//" takes two of the 10 characters, leaving 8 for the second line.
				 if (sb.indexOf("//")!=-1&&
				     sb.length()>sb.indexOf("//")+10)
					sb.setLength(sb.indexOf("//")+10);
				 lsse.GenericUnits[ip].name=sb.toString();
				 StringTokenizer st=new StringTokenizer(
					lsse.GenericUnits[ip].name,"//",false);
			 	 String s=new String(
					(st.hasMoreTokens()?st.nextToken():"")+
					((sb.indexOf("//")!=-1)?"\n":"")+
					(st.hasMoreTokens()?st.nextToken():"")
					);
			 	 uName.setText(s);
				 us.RepaintOffScreenImage();
		                 us.repaint();
				uName.setCaretPosition(iCaretPos);
			         }
			}
	}

	protected void ChangeUnitPic(Image p)
	{
		// Decodes the packed value, for example 37 gives profile 2, image 5.
		lsse.GenericUnits[us.GetPointer()].UnitPics
			[iPictureToChange>>4][iPictureToChange&0x0f]=p;
		us.RepaintOffScreenImage();
		us.repaint();
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Indexed by image number & 7, so images i and i+8 share a facing.
	 */
	private final static String[] sDirectionsNames={
		"North","NorthEast","East","SouthEast",
		"South","SouthWest","West","NorthWest"
	};

	public void mouseClicked(MouseEvent e)
	{
		int ip=us.GetPointer();
		int x=e.getX();
		int y=e.getY();
		// The hit area is the inside of the corpse box drawn at (319,0), 150 by 33.
		if (x>=320&&x<470&&
		    y>=1&&y<33)
			new ItemSelectorWindow
			(lsse,this,3,
			"Select Corpse",
			lsse.GenericUnits[ip].GenericItemNumberOfCorpse);

		// Limiting the rows to the profile count means clicks on empty rows select nothing.
		int iDrawLim=(GUEHeight-120-2)/67;
		if (iDrawLim>lsse.GenericUnits[ip].UnitPics.length)
			iDrawLim=lsse.GenericUnits[ip].UnitPics.length;
		if (x>5&&y>120&&x<467&&y<120+iDrawLim*67)
		 {
			iSelected=(y-121)/67+sb.getValue();
			RepaintOffScreenImage();
			repaint();
		 }

		// (x-7)%33==32 is the 1-pixel gap between images, and x up to 270 covers the eight
		// 33-pixel columns from x=7.
		if (x>=7&&x<=270&&y>=122&&(x-7)%33!=32)
		{
			x-=7;
			int i=x/33;
			y-=122;
			int j=y/67;
			y-=j*67;
			j+=sb.getValue();
			if (j>=lsse.GenericUnits[ip].UnitPics.length)
				return;
			// y==66 is the gap between rows and y%33==32 the gap between the two image rows.
			if (y==66)return;
			if (y%33==32) return;
			int k=y/33;
			i=i+8*k;

			// For example, a click at (80,170) with scroll 0 gives column 2, bottom row, so image
			// 10 is chosen, titled "Select Target image Facing East".
			iPictureToChange=j*16+i;
			new ImageSelector(lsse,this,6,
			(k==0?"Select Map image Facing ":"Select Target image Facing ")+
			sDirectionsNames[i&7], lsse.GenericUnits[ip].UnitPics[j][i]);
		}

	}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

}
