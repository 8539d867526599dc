/*
 * Modal dialog holding an ItemSelector, with Ok and Cancel buttons. Ok, or a double-click inside
 * the selector, which calls InformParentOfChange, sends the selector's GetPointer result to the
 * holder through a method chosen by the job number, then closes the dialog. Cancel and the
 * window's close box dispose of it without telling the holder.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class ItemSelectorWindow extends Dialog implements ActionListener, WindowListener
{
	private LaserSquadScenarioEditor lsse = null;
    private Container       holder = null;

    private ItemSelector    is = null;
    private int             job = -1;

	public ItemSelectorWindow(final LaserSquadScenarioEditor LSSE, final Container Holder, final int Job, final String title, final int pointer)
	{
		super(LSSE, title, true);
		// Opens at the parent frame's top-left inside its insets, at a fixed 180x340 size.
		setBounds(LSSE.getInsets().left + LSSE.getX(), LSSE.getInsets().top + LSSE.getY(), 180, 340);
		setResizable(false);
		setLayout(new BorderLayout());

		lsse = LSSE;
		holder = Holder;
		job = Job;

		addWindowListener(this);

		Panel p = new Panel();
		p.setLayout(new FlowLayout());

		Button b = new Button("Ok");
		b.addActionListener(this);
		p.add(b);

		b = new Button("Cancel");
		b.addActionListener(this);
		p.add(b);

		add("South", p);

		//Jobs 1 and 4 use the selector view of the same number, all others show every item
		is = new ItemSelector(LSSE, this, pointer, (job == 1 || job == 4)? job : 0);
		add("Center", is);

		validate();
		// Because the dialog is modal, show blocks until it is disposed, so the constructor
		// returns only after a choice or a cancel.
		show();
	}

	/**
	 * Each job casts the holder to one specific class; a job outside 0 to 6 only closes the
	 * dialog.
	 */
	protected void InformParentOfChange()
	{
		if(job == 0)
		{
			((TerrainEditor) holder).NotifyAddKeyChange(is.GetPointer());
		}

		if(job == 1)
		{
			((GenericItemEditor) holder).NotifyAmmoChange(is.GetPointer());
		}

		if(job == 2)
		{
			((ItemEditorPanel) holder).NotifyItemChange(is.GetPointer());
		}

		if(job == 3)
		{
			((GenericUnitEditor) holder).NotifyCorpseChange(is.GetPointer());
		}

		if(job == 4)
		{
			((GenericUnitEditor) holder).NotifyItemMove(is.GetPointer());
		}

		if(job == 5)
		{
			((UnitItemEditor) holder).NotifyNewItem(is.GetPointer());
		}

		if(job == 6)
		{
			((CauseAndEffectPanel) holder).NotifyGenericItemOrTerrainChange(is.GetPointer());
		}

		hide();
		dispose();
	}

	//Button Handling For The Dialog
		public void actionPerformed(final ActionEvent e)
		{
			// An AWT Button's action command defaults to its label, so these strings must match
			// the button texts.
			if (e.getActionCommand().equals("Ok"))
			{
				InformParentOfChange();
				return;
			}

			if (e.getActionCommand().equals("Cancel"))
			{
				hide();
				dispose();
				return;
			}
		}

	/*
	**		Implement Window Listener Here So We Can Close The Window When The Users Desires
	*/
		public void windowActivated(final WindowEvent e){}
		public void windowClosed(final WindowEvent e){}
		public void windowClosing(final WindowEvent e){hide();dispose();}
		public void windowDeactivated(final WindowEvent e){}
		public void windowDeiconified(final WindowEvent e){}
		public void windowIconified(final WindowEvent e){}
		public void windowOpened(final WindowEvent e){}
}
