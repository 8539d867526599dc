/*
 * A modal dialog that shows a message and a row of buttons, then records which button was pressed.
 * The message is split on newlines into centered labels, one per line. The buttons are chosen by
 * the bit flags in options. Because the dialog is modal, show() in the constructor does not return
 * until a button handler disposes it, so the caller can read returnValue once the constructor
 * returns.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

class MessageBox extends Dialog implements ActionListener{
	
	/**
	 * Each flag is a separate bit, so flags can be ORed together; MB_YES | MB_NO = 0x000A shows
	 * Yes and No.
	 */
	public static int	MB_OK 		= 0x0001;
	public static int	MB_NO 		= 0x0002;
	public static int	MB_CANCEL 	= 0x0004;
	public static int	MB_YES 		= 0x0008;
	
	/**
	 * Set to the flag of the button that was pressed; it stays 0 until a button is pressed.
	 */
	public int 			returnValue;
	
	public MessageBox(LaserSquadScenarioEditor lsse, String title, String message, int options){
		
		super(lsse, title, true);
		
		StringTokenizer	st;
		Panel 		p = new Panel();
		Label 		l;
		Button 		b;
		
		p.setLayout(new GridLayout(0,1));
		
		// Delimiters are not returned as tokens, and blank lines between newlines produce no
		// label.
		st = new StringTokenizer(message, "\n", false);
		while(st.hasMoreTokens()){
			l = new Label(st.nextToken(), Label.CENTER);
			p.add(l);
		}
		
		add("Center", p);
		
		p = new Panel();
		
		// Buttons always appear in the order OK, Yes, No, Cancel, whatever order the bits were
		// combined in.
		if((options & MessageBox.MB_OK) == MessageBox.MB_OK){
			b = new Button("OK");
			b.addActionListener(this);
			p.add(b);
		}

		if((options & MessageBox.MB_YES) == MessageBox.MB_YES){
			b = new Button("Yes");
			b.addActionListener(this);
			p.add(b);
		}

		if((options & MessageBox.MB_NO) == MessageBox.MB_NO){
			b = new Button("No");
			b.addActionListener(this);
			p.add(b);
		}

		if((options & MessageBox.MB_CANCEL) == MessageBox.MB_CANCEL){
			b = new Button("Cancel");
			b.addActionListener(this);
			p.add(b);
		}

		add("South", p);
		
		pack();
		// pack() must run first so the dialog's size is known; it is then centered over the
		// editor, x = editor x + (editor width - dialog width) / 2.
		this.setLocation(lsse.getX() + (lsse.getWidth()-this.getWidth())/2, lsse.getY()+(lsse.getHeight() -this.getHeight())/2);
		
		this.show();
		
	}
	public void actionPerformed(ActionEvent evt){
		
		// The match is on the button label, so these strings must stay identical to the labels
		// created above.
		if(evt.getActionCommand().equals("OK")){
			returnValue = MessageBox.MB_OK;
			this.hide();
			this.dispose();
		}
		if(evt.getActionCommand().equals("Yes")){
			returnValue = MessageBox.MB_YES;
			this.hide();
			this.dispose();
		}
		if(evt.getActionCommand().equals("No")){
			returnValue = MessageBox.MB_NO;
			this.hide();
			this.dispose();
		}
		if(evt.getActionCommand().equals("Cancel")){
			returnValue = MessageBox.MB_CANCEL;
			this.hide();
			this.dispose();
		}
	}
	
}
