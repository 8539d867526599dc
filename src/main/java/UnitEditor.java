import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Units sheet: a UnitEditorPanel for the unit chosen in the UnitSelector. The 176-pixel column
 * on the right holds the unit buttons and the selector, which lists lsse.Units.
 */
class UnitEditor extends Panel implements ActionListener
{
	private LaserSquadScenarioEditor lsse;
	private UnitSelector us;
	private UnitEditorPanel uep;
	private int UEWidth=-1, UEHeight=-1;
	private Button butAdd, butCopy, butRemove;

        public UnitEditor(LaserSquadScenarioEditor lsse)
        {
		this.lsse=lsse;
		us=new UnitSelector(this.lsse, this, 0,1);
		add(us);
		butAdd=new Button("Add New Unit");
		butAdd.addActionListener(this);
		add(butAdd);
		butCopy=new Button("Copy Unit");
		butCopy.addActionListener(this);
		add(butCopy);
		butRemove=new Button("Remove Unit");
		butRemove.addActionListener(this);
		add(butRemove);
		// The panel is sized in paint only, because its setBounds needs a displayable panel.
		uep=new UnitEditorPanel(this.lsse, this);
		add(uep);
		uep.SetEditorUnit(lsse.Units.length==0?null:lsse.Units[us.GetPointer()]);
        }

	/**
	 * The size is stored for paint, which lays out all the children.
	 */
	public void setBounds(int x,int y , int width, int height)
	{
		if (width!=UEWidth||height!=UEHeight)
		{
			UEWidth=width;
			UEHeight=height;
		}
		super.setBounds(x,y,width,height);
	}

	/**
	 * Re-reads lsse.Units after New, Open and Import. The team, band and region controls of the
	 * panel are rebuilt first, then the first unit is shown.
	 */
	protected void reset()
	{
		us.reset();
		uep.Reset();
		uep.SetEditorUnit(lsse.Units.length==0?null:lsse.Units[us.GetPointer()]);
		uep.validate();
		repaint();
	}

	/**
	 * Shows the clicked unit. The panel is laid out again whenever it shows a unit: its layout
	 * sizes the controls that were hidden or rebuilt by Reset, while its paint only moves them.
	 */
	protected void NotifyClick()
	{
		uep.SetEditorUnit(lsse.Units[us.GetPointer()]);
		uep.validate();
	}

	/**
	 * Redraws the selector row after the unit's name or type changed.
	 */
	protected void UpdateUnitSelector()
	{
		us.RepaintOffScreenImage();
		us.repaint();
	}

	public void paint(Graphics g)
	{
		g.setColor(new Color(240,240,240));
		g.fillRect(0,0,UEWidth,UEHeight);
		butAdd.setBounds(UEWidth-176,3,170,25);
		butCopy.setBounds(UEWidth-176,31,170,25);
		butRemove.setBounds(UEWidth-176,59,170,25);
		int iDrawLim=(UEHeight-87)/34;
		us.setBounds(UEWidth-176,87,174,iDrawLim*34);
		uep.setBounds(0,0,UEWidth-182,UEHeight);
	}

        public void actionPerformed(ActionEvent e)
        {
		int ip=us.GetPointer();
		if (e.getSource()==butAdd)
		{
			EditorUnit[] newUnits=new EditorUnit[lsse.Units.length+1];
			System.arraycopy(lsse.Units,0,newUnits,0,newUnits.length-1);
			EditorUnit unit=new EditorUnit(lsse);
			unit.name=new String("NEW//UNIT");
			unit.UnitType=0;
			unit.MorraleValue=new int[lsse.Teams.length];
			unit.VictoryPoint=new int[lsse.Teams.length];
			unit.TerrainMovementBand=0;
			unit.TeamNumber=0;
			unit.StartDY=1;
			unit.StartDX=1;
			// The other stats start at 0. Like a unit made by a script, a new unit can be
			// equipped and deploys manually (flags 0x1 and 0x80).
			unit.Flags=129;
			// One threat value per region, as export writes one for every region.
			unit.RegionThreatValue=(lsse.NumberOfRegions==0)?null:new int[lsse.NumberOfRegions];
			unit.DeathEffects=new CauseAndEffect(lsse);
			unit.ItemHeld=null;
			newUnits[newUnits.length-1]=unit;
			lsse.Units=newUnits;
		}
		else
		if (e.getSource()==butCopy)
		{
			if (lsse.Units.length==0)
				return;
			EditorUnit[] newUnits=new EditorUnit[lsse.Units.length+1];
			System.arraycopy(lsse.Units,0,newUnits,0,newUnits.length-1);
			newUnits[newUnits.length-1]=new EditorUnit(lsse.Units[ip]);
			lsse.Units=newUnits;
		}
		else
		if (e.getSource()==butRemove)
		{
			if (lsse.Units.length==0)
				return;
			// The unit's items go too; save writes an owner index for every owned item.
			if (lsse.Items!=null)
				for (int i=lsse.Items.length-1;i>=0;i--)
					if (lsse.Items[i].Owner==lsse.Units[ip])
						lsse.RemoveItemFromPool(i);
			EditorUnit[] newUnits=new EditorUnit[lsse.Units.length-1];
			if (ip!=0)
				System.arraycopy(lsse.Units,0,newUnits,0,ip);
			if (ip!=newUnits.length)
				System.arraycopy(lsse.Units,ip+1,newUnits,ip,newUnits.length-ip);
			lsse.Units=newUnits;
		}
		us.RecheckPointer();
		us.RepaintOffScreenImage();
		us.repaint();
		uep.SetEditorUnit(lsse.Units.length==0?null:lsse.Units[us.GetPointer()]);
		uep.validate();
		repaint();
        }
}
