/*
 * An AWT panel that edits scenario-wide settings held on the shared LaserSquadScenarioEditor
 * object: name, hidden-move flag, turn limit, difficulty count, terrain movement bands,
 * introduction text, extra menu options, armour values and several images. Labels and images are
 * drawn into an off-screen image by RepaintOffScreenImage, which also loads the current model
 * values into the child fields; paint copies that image to the screen and positions every child.
 * The listener methods write each edit straight back into lsse fields, clamping numbers as they
 * go. Clicks on the drawn images record a slot in iImageChange and open an ImageSelector, and
 * NotifyChangePic later stores a picture into the recorded slot.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Acts as its own listener for every child component, so each handler first checks e.getSource()
 * to find out which control fired.
 */
class ScenarioEditor extends Panel implements TextListener, KeyListener, ActionListener, ItemListener, MouseListener {
    /**
     * Shared scenario model; every handler reads from and writes to its fields directly rather
     * than keeping local copies.
     */
    private LaserSquadScenarioEditor lsse;
    private TextField tfName, tfMaxTurns, tfDifficulty, tfOptionName;
    /**
     * Size the off-screen image was last built for; -1 ensures the first setBounds call always
     * creates the image.
     */
    private int SEWidth=-1 , SEHeight=-1;
    /**
     * Off-screen buffer holding the static labels and images, plus the Graphics used to draw into
     * it; rebuilt whenever the panel size changes.
     */
    private Image SEImage=null;
    private Graphics SEGraph;
    private ArrowButton abTBUp, abTBDown;
    private TextArea taIntro;
    private Button butMove, butEndTurn, butStartUp, butPickUp, butDrop,
	       butAddOption, butRemoveOption, butEditCause, butEditEffect, butSelectEffect, butChangeEffect,
	       butEndEffect, butTerrainDestroyEffect, butItemDestroyEffect, butRoutinesEdit,
	       butArraysEdit;
    private Choice cOptions;
    /**
     * Image slot chosen by the last click: 0 none, 1 to 4 the impact images, 5 the cursor, 6 and 7
     * the damage images; read later by NotifyChangePic.
     */
    private int iImageChange;
    private Choice cArmours;
    /**
     * tfACost holds one field per team, with the same index used for lsse.Teams and for each
     * armour's Cost array.
     */
    private TextField tfAFront, tfARight, tfALeft, tfARear, tfAWeight, tfACarry, tfACost[];
    /**
     * X coordinate for the team cost fields, recomputed by RepaintOffScreenImage from the longest
     * team name and read by paint.
     */
    private int xPos;
    private Checkbox cbDisplayHidden;

    /**
     * Only creates and registers the controls; their values are filled in by the first
     * RepaintOffScreenImage, which setBounds triggers.
     */
    public ScenarioEditor(LaserSquadScenarioEditor lsse) {
	this.lsse = lsse;

	tfName = new TextField("",17);
	tfName.setFont(LaserSquadScenarioEditor.font);
	tfName.addTextListener(this);
	add(tfName);
	cbDisplayHidden = new Checkbox("Show Hidden Moves");
	cbDisplayHidden.setState(false);
	cbDisplayHidden.setFont(LaserSquadScenarioEditor.font);
	cbDisplayHidden.addItemListener(this);
	add(cbDisplayHidden);

	butMove =new Button("Move Effects");
        butMove.addActionListener(this);
	add(butMove);
	butEndTurn =new Button("Turn End Effects");
        butEndTurn.addActionListener(this);
	add(butEndTurn);
	butStartUp =new Button("Start Game Effects");
        butStartUp.addActionListener(this);
	add(butStartUp);
	butEndEffect =new Button("End Game Effects");
        butEndEffect.addActionListener(this);
	add(butEndEffect);
	butPickUp =new Button("Pickup Item Effects");
        butPickUp.addActionListener(this);
	add(butPickUp);
	butDrop =new Button("Drop Item Effects");
        butDrop.addActionListener(this);
	add(butDrop);
	butChangeEffect =new Button("Change Item Effects");
        butChangeEffect.addActionListener(this);
	add(butChangeEffect);
	butSelectEffect =new Button("Select Unit Effects");
        butSelectEffect.addActionListener(this);
	add(butSelectEffect);
	butTerrainDestroyEffect =new Button("Terrain Destroyed Effects");
        butTerrainDestroyEffect.addActionListener(this);
	add(butTerrainDestroyEffect);
	butItemDestroyEffect =new Button("Item Destroyed Effects");
        butItemDestroyEffect.addActionListener(this);
	add(butItemDestroyEffect);

	butRoutinesEdit =new Button("Edit Routines");
        butRoutinesEdit.addActionListener(this);
	add(butRoutinesEdit);
	butArraysEdit =new Button("Edit Arrays");
        butArraysEdit.addActionListener(this);
	add(butArraysEdit);


	tfMaxTurns = new TextField("",4);
	tfMaxTurns.setFont(LaserSquadScenarioEditor.font);
	tfMaxTurns.addKeyListener(this);
	tfMaxTurns.addTextListener(this);
	add(tfMaxTurns);
	tfDifficulty = new TextField("",2);
	tfDifficulty.setFont(LaserSquadScenarioEditor.font);
	tfDifficulty.addKeyListener(this);
	tfDifficulty.addTextListener(this);
	add(tfDifficulty);
	abTBUp = new ArrowButton(true);
	abTBUp.addActionListener(this);
	add(abTBUp);
	abTBDown = new ArrowButton(false);
	abTBDown.addActionListener(this);
	add(abTBDown);

	taIntro = new TextArea("",10,40,TextArea.SCROLLBARS_VERTICAL_ONLY);
	taIntro.setFont(LaserSquadScenarioEditor.font);
	taIntro.addTextListener(this);
	add(taIntro);

	cOptions = new Choice();
	cOptions.setFont(LaserSquadScenarioEditor.font);
	// Each ExtraPlayerOptions element is an Object[] whose element 0 is the option's name;
	// select(0) is called only when there is at least one option.
	if(lsse.ExtraPlayerOptions.size() != 0) {
	    for(int i=0;i<lsse.ExtraPlayerOptions.size();i++)
		cOptions.add((String) ((Object[]) lsse.ExtraPlayerOptions.elementAt(i))[0]);
	    cOptions.select(0);
	}
	cOptions.addItemListener(this);
	add(cOptions);
	tfOptionName = new TextField("", 8);
	tfOptionName.setFont(LaserSquadScenarioEditor.font);
	tfOptionName.addTextListener(this);
	add(tfOptionName);
	butAddOption =new Button("Add New Option");
	butAddOption.addActionListener(this);
	add(butAddOption);
	butRemoveOption =new Button("Remove Option");
	butRemoveOption.addActionListener(this);
	add(butRemoveOption);
	butEditCause =new Button("Edit Requirements");
	butEditCause.addActionListener(this);
	add(butEditCause);
	butEditEffect =new Button("Edit Effects");
	butEditEffect.addActionListener(this);
	add(butEditEffect);

	cArmours = new Choice();
	cArmours.setFont(LaserSquadScenarioEditor.font);
	cArmours.add("No Armour");
	cArmours.add("Armour 1");
	cArmours.add("Armour 2");
	cArmours.add("Armour 3");
	cArmours.add("Armour 4");
	cArmours.select(0);
	cArmours.addItemListener(this);
	add(cArmours);
	tfAFront = new TextField("", 4);
	tfAFront.setFont(LaserSquadScenarioEditor.font);
	tfAFront.addTextListener(this);
	tfAFront.addKeyListener(this);
	add(tfAFront);
	tfARight = new TextField("", 4);
	tfARight.setFont(LaserSquadScenarioEditor.font);
	tfARight.addTextListener(this);
	tfARight.addKeyListener(this);
	add(tfARight);
	tfALeft = new TextField("", 4);
	tfALeft.setFont(LaserSquadScenarioEditor.font);
	tfALeft.addTextListener(this);
	tfALeft.addKeyListener(this);
	add(tfALeft);
	tfARear = new TextField("", 4);
	tfARear.setFont(LaserSquadScenarioEditor.font);
	tfARear.addTextListener(this);
	tfARear.addKeyListener(this);
	add(tfARear);
	tfAWeight = new TextField("", 4);
	tfAWeight.setFont(LaserSquadScenarioEditor.font);
	tfAWeight.addTextListener(this);
	tfAWeight.addKeyListener(this);
	add(tfAWeight);
	tfACarry = new TextField("", 4);
	tfACarry.setFont(LaserSquadScenarioEditor.font);
	tfACarry.addTextListener(this);
	tfACarry.addKeyListener(this);
	add(tfACarry);
	// Sized from the team count at construction, so the cost loops later assume lsse.Teams.length
	// has not changed since then.
	tfACost = new TextField[lsse.Teams.length];
	for(int i=0;i<lsse.Teams.length;i++) {
	    tfACost[i] = new TextField("", 4);
	    tfACost[i].setFont(LaserSquadScenarioEditor.font);
	    tfACost[i].addTextListener(this);
	    tfACost[i].addKeyListener(this);
	    add(tfACost[i]);
	}

	// Clicks on the images drawn into the off-screen buffer arrive here, on the panel itself, and
	// are handled by mouseClicked.
	addMouseListener(this);
    }

    /**
     * Rebuilds the buffer only when width or height actually changes; a plain move keeps the
     * existing image. The old Graphics is disposed before it is replaced.
     */
    public void setBounds(int x, int y, int width, int height) {
	if(width != SEWidth || height != SEHeight) {
	    SEWidth = width;
	    SEHeight = height;
	    if(SEGraph != null)
		SEGraph.dispose();
	    SEImage = createImage( width, height );
	    SEGraph = SEImage.getGraphics();
	    RepaintOffScreenImage();
	}
	super.setBounds(x,y,width,height);
    }
    /**
     * Besides drawing labels, pushes the current model values into the text fields, checkbox and
     * option controls, so it has to run again after any change made outside those fields.
     */
    private void RepaintOffScreenImage() {
	if(SEGraph == null)
	    return;

	SEGraph.setColor(new Color(240,240,240));
	SEGraph.fillRect(0, 0, SEWidth, SEHeight);
	SEGraph.setColor(Color.BLACK);

	SEGraph.setFont(LaserSquadScenarioEditor.font);
	SEGraph.drawString("Scenario Name:",5,14);
	tfName.setText(lsse.ScenarioName);
	// Bit 0 of iScenarioFlags is the hidden-moves flag that the checkbox mirrors.
	cbDisplayHidden.setState((lsse.iScenarioFlags & 1) == 1 );
	SEGraph.drawString("Maximum Number Of Turns:",5,34);
	// 65535 is displayed as "-"; textValueChanged maps "-" back to 65535 because it fails to
	// parse.
	tfMaxTurns.setText(lsse.MaxNumberOfTurns == 65535 ? "-" : Integer.toString(lsse.MaxNumberOfTurns));
	SEGraph.drawString("Maximum Difficulty Level:",5,54);
	tfDifficulty.setText(Integer.toString(lsse.MaxDifficultyLevel));

	// The band count comes from terrain 0 only; actionPerformed adds and removes bands on every
	// terrain together, which keeps all terrains the same length.
	SEGraph.drawString("Number of Terrain Bands: " + Integer.toString(lsse.Terrains[0].MovementCost.length), 5, 74);

	SEGraph.drawString("Cursor:", 600, 29);
	// Drawn at (670,10); mouseClicked treats the 32x32 box there as the cursor image.
	SEGraph.drawImage(lsse.ICursor, 670, 10, null);

	SEGraph.drawString("Impact", 305, 69);
	SEGraph.drawString("Flash:", 305, 89);
	// Impact images sit at x 370, 410, 450 and 490, y 60, matching the 32x32 hit boxes in
	// mouseClicked.
	SEGraph.drawImage(lsse.IHitImages[0], 370, 60, null);
	SEGraph.drawImage(lsse.IHitImages[1], 410, 60, null);
	SEGraph.drawImage(lsse.IHitImages[2], 450, 60, null);
	SEGraph.drawImage(lsse.IHitImages[3], 490, 60, null);
	SEGraph.drawString("Damage", 600, 69);
	SEGraph.drawString("Flash:", 600, 89);
	SEGraph.drawImage(lsse.IDamageImages[0], 670, 60, null);
	SEGraph.drawImage(lsse.IDamageImages[1], 710, 60, null);
	SEGraph.drawString("Introduction Text:",5,95);
	taIntro.setText(lsse.sIntroductionText);

	SEGraph.drawString("Extra Menu Options:", 5, 280);
	// With no options, the option controls are disabled and the name field is cleared; otherwise
	// the name field shows the option currently selected in cOptions.
	if(lsse.ExtraPlayerOptions.size() == 0) {
	    cOptions.setEnabled(false);
	    tfOptionName.setEnabled(false);
	    butRemoveOption.setEnabled(false);
	    butEditCause.setEnabled(false);
	    butEditEffect.setEnabled(false);
	    tfOptionName.setText("");
	}
	else {
	    cOptions.setEnabled(true);
	    tfOptionName.setEnabled(true);
	    butRemoveOption.setEnabled(true);
	    butEditCause.setEnabled(true);
	    butEditEffect.setEnabled(true);
	    tfOptionName.setText((String) ((Object[]) lsse.ExtraPlayerOptions.elementAt(cOptions.getSelectedIndex()))[0]);
	}

	SEGraph.drawString("Armour:",5,340);
	SEGraph.drawString("Weight:",140,360);
	// Every armour field shows the Armours entry at the cOptions-independent cArmours index, so
	// choice 0 ("No Armour") edits Armours[0].
	tfAWeight.setText(Integer.toString(lsse.Armours[cArmours.getSelectedIndex()].Weight));
	SEGraph.drawString("Carry:",140,385);
	tfACarry.setText(Integer.toString(lsse.Armours[cArmours.getSelectedIndex()].Carry));
	SEGraph.drawString("Front:",400,360);
	tfAFront.setText(Integer.toString(lsse.Armours[cArmours.getSelectedIndex()].Front));
	SEGraph.drawString("Left:",300,385);
	tfALeft.setText(Integer.toString(lsse.Armours[cArmours.getSelectedIndex()].Left));
	SEGraph.drawString("Right:",500,385);
	tfARight.setText(Integer.toString(lsse.Armours[cArmours.getSelectedIndex()].Right));
	SEGraph.drawString("Rear:",400,410);
	tfARear.setText(Integer.toString(lsse.Armours[cArmours.getSelectedIndex()].Rear));
	SEGraph.drawString("Team Cost:",5,410);
	// xPos starts at 5 and takes the longest team name's character count, then is scaled by 11
	// pixels per character; for example a longest name of 8 characters gives 88, and names of 5 or
	// fewer give 55.
	xPos=5;
	for(int i=0;i<lsse.Teams.length;i++) {
	    if(lsse.Teams[i].name.length() > xPos)
		xPos = lsse.Teams[i].name.length();
	    SEGraph.drawString(lsse.Teams[i].name, 5, 430+i*20);
	    tfACost[i].setText(Integer.toString(lsse.Armours[cArmours.getSelectedIndex()].Cost[i]));
	}
	xPos *= 11;
    }

    /**
     * Sets the bounds of every child on each paint, using the xPos computed by the last
     * RepaintOffScreenImage to line the cost fields up to the right of the team names.
     */
    public void paint(Graphics g) {
	SEGraph.setColor(new Color(240,240,240));
	SEGraph.drawLine(0,0,0,1);
	g.drawImage(SEImage, 0, 0, null);
	tfName.setBounds(145,1,250,20);
	cbDisplayHidden.setBounds(410,1, 190, 20);
	tfMaxTurns.setBounds(245,21,60,20);
	tfDifficulty.setBounds(255,41,30,20);
	abTBUp.setBounds(270, 61,10,10);
	abTBDown.setBounds(270, 71,10,10);
	// The introduction area is the only child whose width follows the panel's width.
	taIntro.setBounds(5, 100, getSize().width-10, 160);
	cOptions.setLocation(5,290);
	// The Choice is sized to its preferred size because its width depends on the longest option
	// name.
	cOptions.setSize(cOptions.getPreferredSize());
	tfOptionName.setBounds(190, 292, 160, 20);
	butAddOption.setLocation(350, 265);
	butRemoveOption.setLocation(470, 265);
	butEditCause.setLocation(350, 292);
	butEditEffect.setLocation(470, 292);
	butMove.setLocation(635, 265);
	butEndTurn.setLocation(635, 295);
	butStartUp.setLocation(635, 335);
	butEndEffect.setLocation(635, 365);
	butPickUp.setLocation(635, 405);
	butDrop.setLocation(635, 435);
	butChangeEffect.setLocation(635, 465);
	butSelectEffect.setLocation(635, 505);
	butTerrainDestroyEffect.setLocation(460, 475);
	butItemDestroyEffect.setLocation(460, 505);
	butRoutinesEdit.setLocation(350, 475);
	butArraysEdit.setLocation(350, 505);
	cArmours.setLocation(5, 345);
	tfAWeight.setBounds(210,347,60,20);
	tfACarry.setBounds(200,372,60,20);
	tfAFront.setBounds(460,347,60,20);
	tfALeft.setBounds(350,372,60,20);
	tfARight.setBounds(560,372,60,20);
	tfARear.setBounds(450,397,60,20);
	for(int i=0;i<lsse.Teams.length;i++)
	    tfACost[i].setBounds(xPos,417+i*20,60,20);
    }
    /**
     * Each check is independent, so exactly one branch applies for the one source that fired.
     */
    public void itemStateChanged(ItemEvent e) {
	if(e.getSource() == cOptions) 
	    	tfOptionName.setText((String) ((Object[]) lsse.ExtraPlayerOptions.elementAt(cOptions.getSelectedIndex()))[0]);
	if(e.getSource() == cArmours) {
		// Changing the armour choice needs a full refresh so all armour and cost fields show the
		// newly selected entry.
		RepaintOffScreenImage();
		repaint();
	}
	if(e.getSource() == cbDisplayHidden) {
	    	if(e.getStateChange() == ItemEvent.SELECTED)
		    lsse.iScenarioFlags |= 1;
		else
		    lsse.iScenarioFlags -= lsse.iScenarioFlags & 1;
	}
    }
    /**
     * Dispatches on the event source; most branches return as soon as their field is handled.
     */
    public void textValueChanged(TextEvent e) {
	if(e.getSource() == tfName && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	    // setText moves the caret, so it is saved first.
	    int caretPos = tfName.getCaretPosition();
	    // The stored name is uppercased and cut to 24 characters; the field is rewritten only when
	    // its text differs, so typed lowercase letters appear uppercased in place and the saved
	    // caret is restored.
	    lsse.ScenarioName = new String(tfName.getText().toUpperCase());
	    if(lsse.ScenarioName.length() > 24)
		lsse.ScenarioName = lsse.ScenarioName.substring(0,24);
	    if(!tfName.getText().equals(lsse.ScenarioName)) {
		tfName.setText(lsse.ScenarioName);
		tfName.setCaretPosition(caretPos);
	    }
	}
	// Empty text, "-" and anything unparsable become 0xFFFF, as do values above 65535 or below 0;
	// for example "70000" is stored as 65535 and the field then shows "-", while "42" is stored as
	// 42.
	if(e.getSource() == tfMaxTurns && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	    int temp=0;
	    try {
		temp = Integer.parseInt(tfMaxTurns.getText());
	    }
	    catch(NumberFormatException nfe) {
		temp = 0xFFFF;
	    }
	    if(temp > 0xFFFF || temp<0)
		temp = 0xFFFF;
	    
	    lsse.MaxNumberOfTurns = temp;
	    // The field is rewritten only when its text differs from the canonical form, so "-" or a
	    // valid number is left alone.
	    if(!tfMaxTurns.getText().equals(lsse.MaxNumberOfTurns == 65535 ? "-" : Integer.toString(lsse.MaxNumberOfTurns)))
		tfMaxTurns.setText(lsse.MaxNumberOfTurns == 65535 ? "-" : Integer.toString(lsse.MaxNumberOfTurns));
	return;
	}
	// Unlike the other branches, this one does not check the event ID. Values outside 0 to 4094,
	// or unparsable text, become 0.
	if(e.getSource() == tfDifficulty) {
	    int temp=0;
	    try {
		temp = Integer.parseInt(tfDifficulty.getText());
	    }
	    catch(NumberFormatException nfe) {
		temp=0;
	    }
	    if(temp > 0x0FFE || temp<0)
		temp = 0;
	    // On a change, each team's CreditsAtDifficultyLevel and MemoryLength arrays are resized to
	    // the new count, copying the first min(old, new) entries and leaving new slots zero; for
	    // example going from 3 to 5 keeps three values and adds two zeros, and going from 5 to 2
	    // keeps the first two. The copy assumes each existing array holds at least the old
	    // MaxDifficultyLevel entries.
	    if(temp != lsse.MaxDifficultyLevel) {
		for(int i=0;i<lsse.Teams.length;i++) {
		    int newCredits[] = new int[temp];
		    if(lsse.Teams[i].CreditsAtDifficultyLevel != null)
			System.arraycopy(lsse.Teams[i].CreditsAtDifficultyLevel, 0,
					 newCredits, 0, lsse.MaxDifficultyLevel > temp ? temp : lsse.MaxDifficultyLevel);
		    lsse.Teams[i].CreditsAtDifficultyLevel = newCredits;
		    int newMemory[] = new int[temp];
		    if(lsse.Teams[i].MemoryLength != null)
			System.arraycopy(lsse.Teams[i].MemoryLength, 0,
					 newMemory, 0, lsse.MaxDifficultyLevel > temp ? temp : lsse.MaxDifficultyLevel);
		    lsse.Teams[i].MemoryLength = newMemory;
		}
		lsse.MaxDifficultyLevel = temp;
	    }
	    return;
	}
	// No early return here, so the later checks still run but cannot match this source.
	if(e.getSource() == taIntro && e.getID() == TextEvent.TEXT_VALUE_CHANGED)
	    lsse.sIntroductionText = new String(taIntro.getText());

	// The uppercased name is stored back into element 0 of the selected option's array. When it no
	// longer matches the Choice item, the field text is corrected and the Choice is replaced by a
	// fresh one listing every option name, with the same index reselected and this listener
	// re-added.
	if(e.getSource() == tfOptionName && e.getID() == TextEvent.TEXT_VALUE_CHANGED) 
		if(lsse.ExtraPlayerOptions.size() != 0 ) {
		    int index = cOptions.getSelectedIndex();
		    Object p[] = (Object[]) lsse.ExtraPlayerOptions.elementAt(index);
		    int caretPos = tfOptionName.getCaretPosition();
		    p[0] = new String(tfOptionName.getText().toUpperCase());
		    lsse.ExtraPlayerOptions.setElementAt(p, index);
		    if(!cOptions.getItem(index).equals((String) p[0])) {
		    	tfOptionName.setText((String) p[0]);
		    	tfOptionName.setCaretPosition(caretPos);
			remove(cOptions);
			cOptions = new Choice();
			cOptions.setFont(LaserSquadScenarioEditor.font);
			for(int i=0;i<lsse.ExtraPlayerOptions.size();i++)
			    cOptions.add((String) ((Object[]) lsse.ExtraPlayerOptions.elementAt(i))[0]);
			cOptions.select(index);
			cOptions.addItemListener(this);
			add(cOptions);
			repaint();
		    }
		}
	// The armour fields below all follow one pattern: parse, use 0 for unparsable text or values
	// outside 0 to 4094, and store into the Armours entry selected in cArmours.
	if(e.getSource() == tfAWeight && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	        int temp;
		try {
		    temp = Integer.parseInt(tfAWeight.getText());
		}
		catch(NumberFormatException nfe) {
		    temp=0;
		}
		if(temp > 0x0FFE || temp<0)
		    temp = 0;
		lsse.Armours[cArmours.getSelectedIndex()].Weight= temp;
		return;
	}
	if(e.getSource() == tfACarry && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	        int temp;
		try {
		    temp = Integer.parseInt(tfACarry.getText());
		}
		catch(NumberFormatException nfe) {
		    temp=0;
		}
		if(temp > 0x0FFE || temp<0)
		    temp = 0;
		lsse.Armours[cArmours.getSelectedIndex()].Carry= temp;
		return;
	}
	if(e.getSource() == tfAFront && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	        int temp;
		try {
		    temp = Integer.parseInt(tfAFront.getText());
		}
		catch(NumberFormatException nfe) {
		    temp=0;
		}
		if(temp > 0x0FFE || temp<0)
		    temp = 0;
		lsse.Armours[cArmours.getSelectedIndex()].Front= temp;
		return;
	}
	if(e.getSource() == tfALeft && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	        int temp;
		try {
		    temp = Integer.parseInt(tfALeft.getText());
		}
		catch(NumberFormatException nfe) {
		    temp=0;
		}
		if(temp > 0x0FFE || temp<0)
		    temp = 0;
		lsse.Armours[cArmours.getSelectedIndex()].Left= temp;
		return;
	}
	if(e.getSource() == tfARight && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	        int temp;
		try {
		    temp = Integer.parseInt(tfARight.getText());
		}
		catch(NumberFormatException nfe) {
		    temp=0;
		}
		if(temp > 0x0FFE || temp<0)
		    temp = 0;
		lsse.Armours[cArmours.getSelectedIndex()].Right= temp;
		return;
	}
	if(e.getSource() == tfARear && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	        int temp;
		try {
		    temp = Integer.parseInt(tfARear.getText());
		}
		catch(NumberFormatException nfe) {
		    temp=0;
		}
		if(temp > 0x0FFE || temp<0)
		    temp = 0;
		lsse.Armours[cArmours.getSelectedIndex()].Rear= temp;
		return;
	}
	// Field i edits Cost[i] of the selected armour, which belongs to team i.
	for(int i=0;i<lsse.Teams.length;i++) {
	    if(e.getSource() == tfACost[i] && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	        int temp;
		try {
		    temp = Integer.parseInt(tfACost[i].getText());
		}
		catch(NumberFormatException nfe) {
		    temp=0;
		}
		if(temp > 0x0FFE || temp<0)
		    temp = 0;
		lsse.Armours[cArmours.getSelectedIndex()].Cost[i] = temp;
		return;
	    }
	}
    }
    /**
     * lastBand is read before either arrow changes the arrays, so for the down arrow it is the
     * index of the band being removed.
     */
    public void actionPerformed(ActionEvent e) {
	int lastBand = lsse.Terrains[0].MovementCost.length - 1;
	// The up arrow adds a band to every terrain's MovementCost array through arrayAdd with the
	// value 0, then redraws so the band count label updates.
	if(e.getSource() == abTBUp) {
	    for(int i=0;i<lsse.Terrains.length;i++)
		lsse.Terrains[i].MovementCost = ScenarioEditorUtility.arrayAdd(lsse.Terrains[i].MovementCost, 0);
	    RepaintOffScreenImage();
	    repaint();
	    return;
	}
	// The down arrow requires lastBand > 0, so at least one band always remains. It deletes the
	// last entry from every terrain, and any unit on that band is moved down to the new last band
	// before CheckCAEChange is called with 6 and the removed index.
	if(e.getSource() == abTBDown && lastBand>0) {
	    for(int i=0;i<lsse.Terrains.length;i++)
		lsse.Terrains[i].MovementCost = ScenarioEditorUtility.arrayDeleteElementAt(lsse.Terrains[i].MovementCost, lastBand);
	    if(lsse.Units.length != 0) {
		for(int i=0;i<lsse.Units.length;i++) {
		    if(lsse.Units[i].TerrainMovementBand == lastBand)
			lsse.Units[i].TerrainMovementBand--;
		}
	    }
	    lsse.CheckCAEChange(6, lastBand);
	    RepaintOffScreenImage();
	    repaint();
	    return;
	}
	// Each effect button opens a CauseAndEffectWindow with its own category number and index 0;
	// the checks are not chained with else, but only one source can match.
	if(e.getSource() == butMove) 
	    new CauseAndEffectWindow(lsse, this, "Pre-Movement effects", 0, 0);
	if(e.getSource() == butEndTurn) 
	    new CauseAndEffectWindow(lsse, this, "End of Turn effects", 2, 0);
	if(e.getSource() == butStartUp) 
	    new CauseAndEffectWindow(lsse, this, "Start of Game effects", 4, 0);
	if(e.getSource() == butPickUp) 
	    new CauseAndEffectWindow(lsse, this, "Effects when pick up an item", 6, 0);
	if(e.getSource() == butDrop) 
	    new CauseAndEffectWindow(lsse, this, "Effects when drop an item", 7, 0);
	if(e.getSource() == butChangeEffect) 
	    new CauseAndEffectWindow(lsse, this, "Effects when change an item", 8, 0);
	if(e.getSource() == butEndEffect) 
	    new CauseAndEffectWindow(lsse, this, "Effects when Game Ends", 9, 0);
	if(e.getSource() == butSelectEffect) 
	    new CauseAndEffectWindow(lsse, this, "Effects when unit is selected", 10, 0);
	if(e.getSource() == butTerrainDestroyEffect) 
	    new CauseAndEffectWindow(lsse, this, "Effects when Terrain is destroyed", 11, 0);
	if(e.getSource() == butItemDestroyEffect) 
	    new CauseAndEffectWindow(lsse, this, "Effects when Item is destroyed", 12, 0);
	// A new option is a three-element array: a fixed default name and two new CauseAndEffect
	// objects. The first option added selects index 0; otherwise the current selection is kept.
	// The Choice is then rebuilt from all names.
	if(e.getSource() == butAddOption) {
	    Object p[] = new Object[3];
	    p[0] = new String("/Q0D0DOPTION");
	    p[1] = new CauseAndEffect(lsse);
	    p[2] = new CauseAndEffect(lsse);
	    lsse.ExtraPlayerOptions.add(p);
	    int index = lsse.ExtraPlayerOptions.size() == 1 ? 0 : cOptions.getSelectedIndex();
	    remove(cOptions);
	    cOptions = new Choice();
	    cOptions.setFont(LaserSquadScenarioEditor.font);
	    for(int i=0;i<lsse.ExtraPlayerOptions.size();i++)
		cOptions.add((String) ((Object[]) lsse.ExtraPlayerOptions.elementAt(i))[0]);
	    cOptions.select(index);
	    cOptions.addItemListener(this);
	    add(cOptions);
	    RepaintOffScreenImage();
	    repaint();
	    return;
	}
	// Removing an option reselects the previous entry, or 0 when the first was removed; for
	// example with three options, removing index 2 selects 1. When none remain nothing is
	// selected, and RepaintOffScreenImage then disables the option controls, including this
	// button.
	if(e.getSource() == butRemoveOption) {
	    int index = cOptions.getSelectedIndex();
	    lsse.ExtraPlayerOptions.removeElementAt(index);
	    remove(cOptions);
	    cOptions = new Choice();
	    cOptions.setFont(LaserSquadScenarioEditor.font);
	    if(lsse.ExtraPlayerOptions.size() > 0) {
		for(int i=0;i<lsse.ExtraPlayerOptions.size();i++)
		    cOptions.add((String) ((Object[]) lsse.ExtraPlayerOptions.elementAt(i))[0]);
		cOptions.select(index == 0 ? 0 : index-1);
	    }
	    cOptions.addItemListener(this);
	    add(cOptions);
	    RepaintOffScreenImage();
	    repaint();
	    return;
	}
	// Option i's requirements and effects both use category 5, with indices 2i and 2i+1; for
	// example option 3 uses 6 and 7.
	if(e.getSource() == butEditCause) 
	    new CauseAndEffectWindow(lsse, this, "Is Menu Option Allowed?", 5, cOptions.getSelectedIndex()*2);
	if(e.getSource() == butEditEffect) 
	    new CauseAndEffectWindow(lsse, this, "Effects of Menu option", 5, cOptions.getSelectedIndex()*2 + 1);
	if(e.getSource() == butRoutinesEdit) 
	    new RoutinesEditorWindow(lsse, this);
	if(e.getSource() == butArraysEdit) 
	    new ArraysEditorWindow(lsse, this);
    }
    /**
     * Every field with this key listener is numeric, so only digits and backspace get through; '-'
     * is also allowed, but only in tfMaxTurns, where it shows the 65535 value.
     */
    public void keyTyped(KeyEvent e) {
	char c=e.getKeyChar();
	if(!Character.isDigit(c) && c != KeyEvent.VK_BACK_SPACE)
	    if(c != '-')
	    e.consume();
	if(c == '-' && e.getSource() != tfMaxTurns)
	    e.consume();
    }
    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}

    /*  MouseListener Interface methods */
    public void mouseClicked(MouseEvent e) {
	// These locals hide the xPos field, which keeps its value for paint.
	int xPos=e.getX();
	int yPos=e.getY();
	// Reset on every click so that a click outside all image boxes leaves no slot selected.
	iImageChange = 0;
	// Each box is 32x32 at the position where RepaintOffScreenImage draws the matching image;
	// slots 1 to 4 map to IHitImages[0] to [3].
	if(xPos >= 370 && xPos<402 && yPos>=60 && yPos<92) iImageChange = 1;
	if(xPos >= 410 && xPos<442 && yPos>=60 && yPos<92) iImageChange = 2;
	if(xPos >= 450 && xPos<482 && yPos>=60 && yPos<92) iImageChange = 3;
	if(xPos >= 490 && xPos<522 && yPos>=60 && yPos<92) iImageChange = 4;
	if(iImageChange != 0) {
	    new ImageSelector(lsse, ScenarioEditor.this, 11, "Select Impact picture", lsse.IHitImages[iImageChange - 1]);
	    return;
	}
	// Slot 5 is the cursor box; 6 and 7 are the damage boxes, mapping to IDamageImages[0] and [1].
	if(xPos >= 670 && xPos<702 && yPos>=10 && yPos<42) iImageChange = 5;
	if(iImageChange == 5) {
	    new ImageSelector(lsse, ScenarioEditor.this, 11, "Select Cursor picture", lsse.ICursor);
	    return;
	}
	if(xPos >= 670 && xPos<702 && yPos>=60 && yPos<92) iImageChange = 6;
	if(xPos >= 710 && xPos<742 && yPos>=60 && yPos<92) iImageChange = 7;
	if(iImageChange != 0) {
	    new ImageSelector(lsse, ScenarioEditor.this, 11, "Select Damage picture", lsse.IDamageImages[iImageChange - 6]);
	    return;
	}	
    }
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}

    /**
     * Stores the picture into the slot recorded by the most recent image click: 1 to 4 into
     * IHitImages, 5 into ICursor, 6 and 7 into IDamageImages. It then rebuilds the buffer so the
     * new image is drawn.
     */
    protected void NotifyChangePic(Image i) {
	if(iImageChange < 5) lsse.IHitImages[iImageChange - 1] = i;
	if(iImageChange == 5) lsse.ICursor = i;
	if(iImageChange > 5) lsse.IDamageImages[iImageChange - 6] = i;
	RepaintOffScreenImage();
	repaint();
    }
}
