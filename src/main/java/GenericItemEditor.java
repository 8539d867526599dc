/*
 * Provides an AWT panel for creating, copying, removing and editing the generic item definitions
 * held in the scenario editor's GenericItems array. An ItemSelector picks the item, and every
 * handler reads its pointer and writes changes straight into that item. RepaintOffScreenImage
 * draws labels into an offscreen image, fills the controls and sets their visibility from the
 * item's flag bits. paint then places the controls and copies the image, using the xPos that the
 * draw step computed, so the draw step must run before paint. Removing an item renumbers every
 * reference to later items across units, placed items, the map, terrain keys, corpses and ammo
 * links.
 */
import java.awt.Button;
import java.awt.Checkbox;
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
import java.util.Arrays;
import java.util.StringTokenizer;

////////////////////////////////////////////////////////////////////////////////
//Generic Item Editor
//The window which allows to define / modify Generic Items
////////////////////////////////////////////////////////////////////////////////
class GenericItemEditor extends Panel implements ActionListener, TextListener, KeyListener, ItemListener, MouseListener
{
	/**
	 * Shared scenario model; GenericItems, Teams, Items, Map, Terrains, Units and GenericUnits are
	 * all read and rewritten through it.
	 */
	private LaserSquadScenarioEditor lsse;

	/**
	 * Its GetPointer value is the index into lsse.GenericItems that each handler edits; the
	 * pointer is read afresh in every handler rather than cached here.
	 */
	private ItemSelector is; //Item selector

	/**
	 * Both start at -1 so the first setBounds call always differs and builds the offscreen image;
	 * they also bound the background fill in RepaintOffScreenImage.
	 */
	private int GIEWidth = -1,GIEHeight = -1; //Size of the GI Editor, used to create graphics

	private int xPos; //Used to remember where the 'Cost' labels have been displayed, to display the TextFields accordingly (dynamically placed), because the longest name of all the teams determine the X position of the area

	private Image GIEImage = null; //The offscreen image used to clear the screen
	private Graphics GIEGraph; //The offscreen graphic object used to repaint the screen

	private Button butAdd, butCopy, butRemove; //The usual buttons
	private Button butHitEffects;
	private TextArea taName; //Name of Generic Item

	private TextField tfStrength; //Generic Item Strength
	private TextField tfWeight; //Generic Item Weight
	private TextField tfSize; //Generic Item Size
	private TextField tfAPsToPass; //Action Points needed to get past item
	private TextField tfAmmo; //Item Ammo

	private Checkbox cbIsClub; //Can use to hit enemies
	private Checkbox cbIsRanged; //Can shoot with gun
	private Checkbox cbExplodesOnImpact; //Explodes on impact
	private Checkbox cbIsPrimable; //Triggers by using on it
	private Checkbox cbIsAmmo;

	private TextField tfHTHAPs; //APs for Hand To Hand
	private TextField tfHTHba; //Agility for Hand To Hand
	private TextField tfHTHea; //extra-Agility for Hand To Hand
	private TextField tfHTHbd; //Damage for Hand To Hand
	private TextField tfHTHed; //extra-Damage for Hand To Hand

	private TextField tfSnapAPs; //APs for Snap Shots
	private TextField tfAimedAPs; //APs for Aimed Shots
	private TextField tfAutoAPs; //APs for Auto Shots
	private TextField tfSnapA; //Accuracy for Snap Shots
	private TextField tfAimedA; //Accuracy for Aimed Shots
	private TextField tfAutoA; //Accuracy for Auto Shots
	private TextField tfRangedDif1; //Difficulty for Snap Shots
	private TextField tfRangedDif2; //Difficulty for Aimed Shots
	private TextField tfRangedDif3; //Difficulty for Auto Shots
	private TextField tfDamage; //Damage for Shots
	private TextField tfMaxRange; //Max Range for Shots

	/**
	 * One field per team, in the same order as lsse.Teams and the item's Cost and ThreatValue
	 * arrays; Reset rebuilds both arrays when the team count changes.
	 */
	private TextField[] tfCost;
	private TextField[] tfThreat;

	/**
	 * Builds and adds every control once; positions are assigned later in paint and visibility in
	 * RepaintOffScreenImage. Numeric fields get this panel as key listener, which filters typed
	 * characters, and as text listener, which writes values back. The name area gets only the text
	 * listener, so letters reach it.
	 */
	public GenericItemEditor(LaserSquadScenarioEditor lse)
	{
		lsse = lse;

		is = new ItemSelector(lse,this,0,0);
		add(is);

		butAdd = new Button("Add new Item");
		butAdd.addActionListener(this);
		add(butAdd);
		butCopy = new Button("Copy Item");
		butCopy.addActionListener(this);
		add(butCopy);
		butRemove = new Button("Remove Item");
		butRemove.addActionListener(this);
		add(butRemove);

		taName = new TextArea("",2,8,TextArea.SCROLLBARS_NONE);
		taName.setFont(LaserSquadScenarioEditor.font);
		taName.addTextListener(this);
		add(taName);

		tfStrength = new TextField(4);
		tfStrength.setFont(LaserSquadScenarioEditor.font);
		tfStrength.addKeyListener(this);
		tfStrength.addTextListener(this);
		add(tfStrength);

		tfWeight = new TextField(4);
		tfWeight.setFont(LaserSquadScenarioEditor.font);
		tfWeight.addKeyListener(this);
		tfWeight.addTextListener(this);
		add(tfWeight);

		tfSize = new TextField(4);
		tfSize.setFont(LaserSquadScenarioEditor.font);
		tfSize.addKeyListener(this);
		tfSize.addTextListener(this);
		add(tfSize);

		tfAPsToPass = new TextField(4);
		tfAPsToPass.setFont(LaserSquadScenarioEditor.font);
		tfAPsToPass.addKeyListener(this);
		tfAPsToPass.addTextListener(this);
		add(tfAPsToPass);

		tfAmmo = new TextField(4);
		tfAmmo.setFont(LaserSquadScenarioEditor.font);
		tfAmmo.addKeyListener(this);
		tfAmmo.addTextListener(this);
		add(tfAmmo);

		cbIsRanged = new Checkbox("Is Ranged Weapon");
		cbIsRanged.setFont(LaserSquadScenarioEditor.font);
		cbIsRanged.addItemListener(this);
		add(cbIsRanged);

		cbIsClub = new Checkbox("Can hit with");
		cbIsClub.setFont(LaserSquadScenarioEditor.font);
		cbIsClub.addItemListener(this);
		add(cbIsClub);

		cbExplodesOnImpact = new Checkbox("Explodes on impact");
		cbExplodesOnImpact.setFont(LaserSquadScenarioEditor.font);
		cbExplodesOnImpact.addItemListener(this);
		add(cbExplodesOnImpact);		

		cbIsPrimable = new Checkbox("Is Primable");
		cbIsPrimable.setFont(LaserSquadScenarioEditor.font);
		cbIsPrimable.addItemListener(this);
		add(cbIsPrimable);

		cbIsAmmo = new Checkbox("Is Ammo");
		cbIsAmmo.setFont(LaserSquadScenarioEditor.font);
		cbIsAmmo.addItemListener(this);
		add(cbIsAmmo);

		tfHTHAPs = new TextField(4);
		tfHTHAPs.setFont(LaserSquadScenarioEditor.font);
		tfHTHAPs.addKeyListener(this);
		tfHTHAPs.addTextListener(this);
		add(tfHTHAPs);

		tfHTHba = new TextField(4);
		tfHTHba.setFont(LaserSquadScenarioEditor.font);
		tfHTHba.addKeyListener(this);
		tfHTHba.addTextListener(this);
		add(tfHTHba);

		tfHTHea = new TextField(4);
		tfHTHea.setFont(LaserSquadScenarioEditor.font);
		tfHTHea.addKeyListener(this);
		tfHTHea.addTextListener(this);
		add(tfHTHea);

		tfHTHbd = new TextField(4);
		tfHTHbd.setFont(LaserSquadScenarioEditor.font);
		tfHTHbd.addKeyListener(this);
		tfHTHbd.addTextListener(this);
		add(tfHTHbd);

		tfHTHed = new TextField(4);
		tfHTHed.setFont(LaserSquadScenarioEditor.font);
		tfHTHed.addKeyListener(this);
		tfHTHed.addTextListener(this);
		add(tfHTHed);

		tfSnapAPs = new TextField(4);
		tfSnapAPs.setFont(LaserSquadScenarioEditor.font);
		tfSnapAPs.addKeyListener(this);
		tfSnapAPs.addTextListener(this);
		add(tfSnapAPs);

		tfAimedAPs = new TextField(4);
		tfAimedAPs.setFont(LaserSquadScenarioEditor.font);
		tfAimedAPs.addKeyListener(this);
		tfAimedAPs.addTextListener(this);
		add(tfAimedAPs);

		tfAutoAPs = new TextField(4);
		tfAutoAPs.setFont(LaserSquadScenarioEditor.font);
		tfAutoAPs.addKeyListener(this);
		tfAutoAPs.addTextListener(this);
		add(tfAutoAPs);

		tfSnapA = new TextField(4);
		tfSnapA.setFont(LaserSquadScenarioEditor.font);
		tfSnapA.addKeyListener(this);
		tfSnapA.addTextListener(this);
		add(tfSnapA);

		tfAimedA = new TextField(4);
		tfAimedA.setFont(LaserSquadScenarioEditor.font);
		tfAimedA.addKeyListener(this);
		tfAimedA.addTextListener(this);
		add(tfAimedA);

		tfAutoA = new TextField(4);
		tfAutoA.setFont(LaserSquadScenarioEditor.font);
		tfAutoA.addKeyListener(this);
		tfAutoA.addTextListener(this);
		add(tfAutoA);

		tfRangedDif1 = new TextField(4);
		tfRangedDif1.setFont(LaserSquadScenarioEditor.font);
		tfRangedDif1.addKeyListener(this);
		tfRangedDif1.addTextListener(this);
		add(tfRangedDif1);

		tfRangedDif2 = new TextField(4);
		tfRangedDif2.setFont(LaserSquadScenarioEditor.font);
		tfRangedDif2.addKeyListener(this);
		tfRangedDif2.addTextListener(this);
		add(tfRangedDif2);

		tfRangedDif3 = new TextField(4);
		tfRangedDif3.setFont(LaserSquadScenarioEditor.font);
		tfRangedDif3.addKeyListener(this);
		tfRangedDif3.addTextListener(this);
		add(tfRangedDif3);

		tfDamage = new TextField(4);
		tfDamage.setFont(LaserSquadScenarioEditor.font);
		tfDamage.addKeyListener(this);
		tfDamage.addTextListener(this);
		add(tfDamage);

		tfMaxRange = new TextField(4);
		tfMaxRange.setFont(LaserSquadScenarioEditor.font);
		tfMaxRange.addKeyListener(this);
		tfMaxRange.addTextListener(this);
		add(tfMaxRange);

		butHitEffects = new Button("Impact Effects");
		butHitEffects.addActionListener(this);
		add(butHitEffects);

		// Sized from the team count at construction time; Reset resizes them later.
		tfCost = new TextField[lse.Teams.length];
		tfThreat = new TextField[lse.Teams.length];

		for(int t = 0; t < tfCost.length; t++)
		{
			tfCost[t] = new TextField(3);
			tfCost[t].setFont(LaserSquadScenarioEditor.font);
			tfCost[t].addKeyListener(this);
			tfCost[t].addTextListener(this);
			add(tfCost[t]);
			tfThreat[t] = new TextField(3);
			tfThreat[t].setFont(LaserSquadScenarioEditor.font);
			tfThreat[t].addKeyListener(this);
			tfThreat[t].addTextListener(this);
			add(tfThreat[t]);
		}

		// Clicks on the panel itself open the picture and ammo selectors in mouseClicked.
		addMouseListener(this);
  	}

	/**
	 * Rebuilds the offscreen image only when the size changes, since createImage allocates a new
	 * buffer. The image is 176 pixels narrower than the panel because paint puts the buttons and
	 * the item list in the rightmost 176 pixels; an 800-wide panel gets a 624-wide image.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
  		if((width != GIEWidth)||(height != GIEHeight))
		{
			GIEWidth = width; GIEHeight = height;
  			GIEImage =  createImage(width - 176,height); //Adjust for list of Generic Items
  			GIEGraph = GIEImage.getGraphics();
  			RepaintOffScreenImage();
	  	}
		super.setBounds(x,y,width,height);
	}

	private void RepaintOffScreenImage()
	{
		// Read before the null check, but only used for indexing after the empty-list test below.
		int index = is.GetPointer();

		// GIEGraph stays null until setBounds has built the image, so calls made before layout
		// draw nothing.
		if(GIEGraph == null) return;
		GIEGraph.setColor(new Color(240,240,240));
		GIEGraph.fillRect(0,0,GIEWidth,GIEHeight);
		GIEGraph.setColor(Color.BLACK);
		GIEGraph.setFont(LaserSquadScenarioEditor.font);
  		// With no items there is nothing to index, so every editing control is hidden and only the
  		// cleared background remains; paint stops at the same test.
  		if(lsse.GenericItems.length == 0)
		{
			butHitEffects.setVisible(false);
			taName.setVisible(false);
			tfStrength.setVisible(false);
			tfWeight.setVisible(false);
			tfSize.setVisible(false);
			tfAPsToPass.setVisible(false);
			tfAmmo.setVisible(false);
			cbIsClub.setVisible(false);
			cbIsRanged.setVisible(false);
			cbExplodesOnImpact.setVisible(false);
			cbIsPrimable.setVisible(false);
			cbIsAmmo.setVisible(false);
			tfHTHAPs.setVisible(false);
			tfHTHba.setVisible(false);
			tfHTHea.setVisible(false);
			tfHTHbd.setVisible(false);
			tfHTHed.setVisible(false);
			tfSnapAPs.setVisible(false);
			tfAimedAPs.setVisible(false);
			tfAutoAPs.setVisible(false);
			tfSnapA.setVisible(false);
			tfAimedA.setVisible(false);
			tfAutoA.setVisible(false);
			tfRangedDif1.setVisible(false);
			tfRangedDif2.setVisible(false);
			tfRangedDif3.setVisible(false);
			tfDamage.setVisible(false);
			tfMaxRange.setVisible(false);

			for(int t = 0; t < tfCost.length; t++)
				tfCost[t].setVisible(false);

			for(int t = 0; t < tfThreat.length; t++)
				tfThreat[t].setVisible(false);
			return;
		}
		// tfAmmo, tfDamage, butHitEffects and the per-mode fields are left out here; their
		// visibility depends on the flag bits tested below.
		taName.setVisible(true);
		tfStrength.setVisible(true);
		tfWeight.setVisible(true);
		tfSize.setVisible(true);
		tfAPsToPass.setVisible(true);
		cbIsClub.setVisible(true);
		cbIsRanged.setVisible(true);
		cbExplodesOnImpact.setVisible(true);
		cbIsPrimable.setVisible(true);
		cbIsAmmo.setVisible(true);

		for(int t = 0; t < tfCost.length; t++)
			tfCost[t].setVisible(true);

		for(int t = 0; t < tfThreat.length; t++)
			tfThreat[t].setVisible(true);

  		GIEGraph.drawString("Item",5,14);
  		GIEGraph.drawString("Name:",5,30);
		// Names are stored as two parts joined by "//" and shown as two lines. StringTokenizer
		// treats each '/' as a delimiter, so "NEW//ITEM" yields "NEW" and "ITEM" and the text area
		// gets "NEW\nITEM"; a name without "//" gets no line break.
		StringTokenizer tokenizer = new StringTokenizer(lsse.GenericItems[index].name, "//",false);
		String s = new String(((tokenizer.hasMoreTokens())?tokenizer.nextToken():"")+
			((lsse.GenericItems[index].name.indexOf("//") != -1)?"\n":"")+
			((tokenizer.hasMoreTokens())?tokenizer.nextToken():""));
		taName.setText(s);
	  	// The item and target pictures are drawn at the same 32-pixel squares that mouseClicked
	  	// tests, (150,46) and (150,82), so a click on either picture opens its selector.
	  	GIEGraph.drawString("Item image:",5,67);
		((lsse.GenericItems[index])).DisplayImage(GIEGraph,150,46,null,false);
  		GIEGraph.drawString("Target image:",5,101);
		((lsse.GenericItems[index])).DisplayImage(GIEGraph,150,82,null,true);
  		GIEGraph.drawString("Scanner image:",380,67);
		// The 6x6 scanner picture is scaled into a 12x12 area at (520,58), which matches the click
		// test in mouseClicked.
		GIEGraph.drawImage(((lsse.GenericItems[index])).ScannerPic,520,58,532,70,0,0,6,6,null);
  		GIEGraph.drawString("Strength:",5,135);
		tfStrength.setText(Integer.toString((lsse.GenericItems[index]).Strength));
  		GIEGraph.drawString("Weight:",5,155);
		tfWeight.setText(Integer.toString((lsse.GenericItems[index]).Weight));
  		GIEGraph.drawString("Size:",175,135);
		tfSize.setText(Integer.toString((lsse.GenericItems[index]).Size));
  		GIEGraph.drawString("APs to pass:",175,155);
		tfAPsToPass.setText(Integer.toString((lsse.GenericItems[index]).ActionPointsToGetPastItem));
		// Bit 32 is the flag cbIsAmmo sets; for such items the Ammo field holds a round count,
		// edited in tfAmmo.
		if(((lsse.GenericItems[index]).flags & 32) == 32)
		{
			GIEGraph.drawString("Rounds:",380,135);
			tfAmmo.setVisible(true);
			tfAmmo.setText(Integer.toString((lsse.GenericItems[index]).Ammo));
		}
		else
			tfAmmo.setVisible(false);

		// Hidden first, then shown again by either the bit 8 block below or the ranged block,
		// since both drive tfDamage; paint places it at the bit 8 position when that bit is set.
		tfDamage.setVisible(false);

		if(((lsse.GenericItems[index]).flags & 8) == 8)
		{
			GIEGraph.drawString("Damage:",380,135);
			tfDamage.setVisible(true);
			tfDamage.setText(Integer.toString((lsse.GenericItems[index]).DamageShot));
		}
		// Checkbox states mirror the flag bits on each redraw; setState raises no item event, so
		// this does not loop back into itemStateChanged.
		cbIsClub.setState(((lsse.GenericItems[index]).flags & 1) == 1);
		cbIsRanged.setState(((lsse.GenericItems[index]).flags & 2) == 2);
		cbExplodesOnImpact.setState(((lsse.GenericItems[index]).flags & 4) == 4);
		cbIsPrimable.setState(((lsse.GenericItems[index]).flags & 8) == 8);
		cbIsAmmo.setState(((lsse.GenericItems[index]).flags & 32) == 32);

		// y is the text baseline of the next label row; paint starts its fields at 211, 14 pixels
		// higher, so each field sits on its label's row. Hand-to-hand rows take 70 pixels and
		// ranged rows 170, which moves the team table down.
		int y = 225;
		if(((lsse.GenericItems[index]).flags & 1) == 1)
		{
			GIEGraph.drawString("Hand-To-Hand AP cost = Max unit Action Points /",5,y);
			tfHTHAPs.setVisible(true);
			tfHTHAPs.setText(Integer.toString(((lsse.GenericItems[index])).FractionOfAPsForHTH));
			y += 20;
			GIEGraph.drawString("Hand-To-Hand Accuracy = (Unit Agility /",5,y);
			GIEGraph.drawString(")+",460,y);
			tfHTHba.setVisible(true);
			tfHTHba.setText(Integer.toString(((lsse.GenericItems[index])).BaseAccuracyHTH));
			tfHTHea.setVisible(true);
			tfHTHea.setText(Integer.toString(((lsse.GenericItems[index])).ExtraAccuracyHTH));
			y += 20;
			GIEGraph.drawString("Hand-To-Hand Damage = (Unit Strength /",5,y);
			GIEGraph.drawString(")+",460,y);
			tfHTHbd.setVisible(true);
			tfHTHbd.setText(Integer.toString(((lsse.GenericItems[index])).BaseDamageHTH));
			tfHTHed.setVisible(true);
			tfHTHed.setText(Integer.toString(((lsse.GenericItems[index])).ExtraDamageHTH));
			y += 30;
		}
		else
		{
			tfHTHAPs.setVisible(false);
			tfHTHba.setVisible(false);
			tfHTHea.setVisible(false);
			tfHTHbd.setVisible(false);
			tfHTHed.setVisible(false);
		}

		// Bit 2 marks a ranged weapon, set by cbIsRanged.
		if(((lsse.GenericItems[index]).flags & 2) == 2)
		{
			GIEGraph.drawString("Snap Shot AP cost  = Max unit Action Points * 8 /",5,y);
			tfSnapAPs.setVisible(true);
			tfSnapAPs.setText(Integer.toString(((lsse.GenericItems[index])).APDivisorSnap));
			y += 20;
			GIEGraph.drawString("Aimed Shot AP cost = Max unit Action Points * 8 /",5,y);
			tfAimedAPs.setVisible(true);
			tfAimedAPs.setText(Integer.toString(((lsse.GenericItems[index])).APDivisorAimed));
			y += 20;
			GIEGraph.drawString("Auto Shot AP cost  = Max unit Action Points * 8 /",5,y);
			tfAutoAPs.setVisible(true);
			tfAutoAPs.setText(Integer.toString(((lsse.GenericItems[index])).APDivisorAuto));
			y += 20;
			// The three accuracy rows share one RangedDifficulty value, shown in tfRangedDif1 to
			// tfRangedDif3; textValueChanged keeps the three fields equal.
			GIEGraph.drawString("Snap Shot Accuracy  = (Weapon Skill / (",5,y);
			GIEGraph.drawString("* 4)) +",445,y);
			tfRangedDif1.setVisible(true);
			tfRangedDif1.setText(Integer.toString(((lsse.GenericItems[index])).RangedDifficulty));
			tfSnapA.setVisible(true);
			tfSnapA.setText(Integer.toString(((lsse.GenericItems[index])).AccuracySnap));
			y += 20;
			GIEGraph.drawString("Aimed Shot Accuracy = (Weapon Skill / (",5,y);
			GIEGraph.drawString("* 2)) +",445,y);
			tfRangedDif2.setVisible(true);
			tfRangedDif2.setText(Integer.toString(((lsse.GenericItems[index])).RangedDifficulty));
			tfAimedA.setVisible(true);
			tfAimedA.setText(Integer.toString(((lsse.GenericItems[index])).AccuracyAimed));
			y += 20;
			GIEGraph.drawString("Auto Shot Accuracy  = (Weapon Skill /",5,y);
			GIEGraph.drawString(") +",440,y);
			tfRangedDif3.setVisible(true);
			tfRangedDif3.setText(Integer.toString(((lsse.GenericItems[index])).RangedDifficulty));
			tfAutoA.setVisible(true);
			tfAutoA.setText(Integer.toString(((lsse.GenericItems[index])).AccuracyAuto));
			y += 20;
			GIEGraph.drawString("Base Damage =",5,y);
			tfDamage.setVisible(true);
			tfDamage.setText(Integer.toString(((lsse.GenericItems[index])).DamageShot));
			// Box for the chosen ammo item. Its top is y - 11: 334 without the hand-to-hand rows
			// (base damage baseline 345) and 404 with them (baseline 415), the same bounds that
			// mouseClicked tests.
			GIEGraph.drawRect(260,y - 11,150,33);
			GIEGraph.drawString("Ammo:",210,y + 10);
			// 65535 means no ammo item chosen; any other value is used as an index into
			// GenericItems to draw that item's details in the box.
			if(((lsse.GenericItems[index])).Ammo != 65535)
				((lsse.GenericItems[((lsse.GenericItems[index])).Ammo])).DisplayDetails(GIEGraph,261,y - 10,null);
			y += 20;
			GIEGraph.drawString("Max Range =",5,y);
			tfMaxRange.setVisible(true);
			tfMaxRange.setText(Integer.toString(((lsse.GenericItems[index])).MaxRange));
			y += 30;

			butHitEffects.setVisible(true);
		}
		else
		{
			tfSnapAPs.setVisible(false);
			tfAimedAPs.setVisible(false);
			tfAutoAPs.setVisible(false);
			tfRangedDif1.setVisible(false);
			tfSnapA.setVisible(false);
			tfRangedDif2.setVisible(false);
			tfAimedA.setVisible(false);
			tfRangedDif3.setVisible(false);
			tfAutoA.setVisible(false);
			tfMaxRange.setVisible(false);

			butHitEffects.setVisible(false);
		}


		GIEGraph.drawString("Team:",5,y+16);
		// xPos starts at 5 so short team names still leave room. It becomes the longest name
		// length in characters, at least 5, plus one, times 11 pixels: for a longest name of 7
		// letters it is (7+1)*11 = 88, and the Threat column starts at 176. paint reads xPos to
		// place the cost and threat fields, so this method must run before paint.
		xPos = 5;

		for(int x = 0; x < lsse.Teams.length; x++)
		{
			if(lsse.Teams[x].name.length() > xPos) xPos = lsse.Teams[x].name.length();
	  		GIEGraph.drawString(lsse.Teams[x].name,5,(y + 16) + 16 + x*20);
		}
		xPos++;
		xPos *= 11;
		GIEGraph.drawString("Cost:",xPos,y+16);
		GIEGraph.drawString("Threat",xPos + 88,y);
  		GIEGraph.drawString("Value:",xPos + 88,y + 16);

		for(int t = 0; t < lsse.Teams.length; t++)
		{
	  		// 4095 is shown as "-", the same value textValueChanged stores when a cost field holds
	  		// "-" or any other unparsable text.
	  		tfCost[t].setText(((lsse.GenericItems[index])).Cost[t] == 4095?"-":Integer.toString(((lsse.GenericItems[index])).Cost[t]));
	  		tfThreat[t].setText(Integer.toString(((lsse.GenericItems[index])).ThreatValue[t]));
		}
	}

	/**
	 * Add, Copy and Remove change the pool, then refresh the item selector before this panel, so
	 * its pointer is rechecked before RepaintOffScreenImage indexes with it.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getSource() == butAdd)
		{
			// New items start with every number zero, no flags, black pictures, and zero cost and
			// threat for each team.
			EditorGenericItem egi = new EditorGenericItem();
			// Stored in the two-part form that RepaintOffScreenImage splits into two lines.
			egi.name = new String("NEW//ITEM");
			egi.MapPic = createImage(32,32);
			egi.MapPic.getGraphics().setColor(Color.BLACK);
			egi.MapPic.getGraphics().fillRect(0,0,32,32);
			// The map picture doubles as the target picture; the map and scanner pictures are each
			// registered in their own editor pool.
			egi.TargetPic = egi.MapPic; lsse.AddImageToPool(egi.MapPic);
			egi.ScannerPic = createImage(6,6);
			egi.ScannerPic.getGraphics().setColor(Color.BLACK);
			egi.ScannerPic.getGraphics().fillRect(0,0,6,6);
			lsse.AddImageToScannerPool(egi.ScannerPic);
			egi.flags = 0;
			egi.Weight = 0;
			egi.Size = 0;
			egi.Strength = 0;
			egi.ActionPointsToGetPastItem = 0;
			egi.FractionOfAPsForHTH = 0;
			egi.BaseAccuracyHTH = 0;
			egi.BaseDamageHTH = 0;
			egi.ExtraDamageHTH = 0;
			egi.ExtraAccuracyHTH = 0;
			egi.APDivisorSnap = 0;
			egi.APDivisorAimed = 0;
			egi.APDivisorAuto = 0;
			egi.AccuracySnap = 0;
			egi.AccuracyAimed = 0;
			egi.AccuracyAuto = 0;
			egi.DamageShot = 0;
			egi.Ammo = 0;
			egi.MaxRange = 0;
			egi.RangedDifficulty = 0;
			egi.HitEffects = new CauseAndEffect(lsse);

			// Arrays sized to the current team count, parallel to tfCost and tfThreat.
			egi.Cost = new int[lsse.Teams.length]; Arrays.fill(egi.Cost,0);
			egi.ThreatValue = new int[lsse.Teams.length]; Arrays.fill(egi.ThreatValue,0);

			lsse.AddGenericItemToPool(egi);
			// RecheckPointer is called after each pool change and before any redraw that reads the
			// pointer.
			is.RecheckPointer();
			is.RepaintOffScreenImage();
			is.repaint();
			RepaintOffScreenImage();
			repaint();
			return;
		}
		//Obtain generic item to operate on
		int index = is.GetPointer();
		// Copy relies on the EditorGenericItem copy constructor and appends the copy to the pool.
		if(ae.getSource() == butCopy)
		{
			if(lsse.GenericItems.length == 0) return;
			lsse.AddGenericItemToPool(new EditorGenericItem((lsse.GenericItems[index])));
			is.RecheckPointer();
			is.RepaintOffScreenImage();
			is.repaint();
			RepaintOffScreenImage();
			repaint();
			return;
		}
		// Removing item number index shifts every later item down by one. Each stored reference to
		// a generic item number is therefore cleared when equal to index and decremented when
		// above it, in units, placed items, the map, terrain keys, unit corpses and ammo links,
		// before the item itself leaves the pool. Removing item 3 of 6 clears references to 3 and
		// turns 4 and 5 into 3 and 4.
		if(ae.getSource() == butRemove)
		{
			if(lsse.GenericItems.length == 0) return;
			//Delete any reference to item in Units
			if(lsse.Units.length > 0)
				for(int t = 0; t < lsse.Units.length; t++)
					if((lsse.Units[t].ItemHeld != null)&&(lsse.Units[t].ItemHeld.GenericItemNumber == index))
						lsse.Units[t].ItemHeld = null;

			//Delete Items associated (no increment after a removal, the next item moves into slot t)
			for(int t = 0; (lsse.Items != null)&&(t < lsse.Items.length); )
			{
				// A placed item of the removed type is dropped from the item pool; t stays the
				// same, so the item that slides into slot t is checked next.
				if(lsse.Items[t].GenericItemNumber == index)
				{
					// If it was the visible top item on its cell, the cell gets back the terrain
					// stored under it, and the first other non-hidden item on the same position
					// becomes the top item. Map cells below Terrains.length hold terrain numbers;
					// item cells hold the generic item number plus Terrains.length.
					if((lsse.Items[t].Position.x != -1)&&(lsse.Items[t].Position.y != -1)&&(lsse.Items[t].bTop))
					{
						lsse.Map[lsse.Items[t].Position.x + lsse.Items[t].Position.y*lsse.MapWidth] = lsse.Items[t].TerrainUnder;

						for(int p = 0; p < lsse.Items.length; p++)
						{
							if(t != p)
								if(((lsse.Items[t].Position.equals(lsse.Items[p].Position)))&&(!lsse.Items[p].bHidden))
								{
									lsse.Map[lsse.Items[p].Position.x + lsse.Items[p].Position.y*lsse.MapWidth] = lsse.Items[p].GenericItemNumber + lsse.Terrains.length;
									lsse.Items[p].bTop = true;
									break;
								}
						}
					}
					lsse.RemoveItemFromPool(t);
				}
				else
				{
					// Surviving items above the removed number are renumbered here, before the map
					// values are shifted in the next loop.
					if(lsse.Items[t].GenericItemNumber > index)
						lsse.Items[t].GenericItemNumber--;
					t++;
				}
			}
			//Adjust Map values appropriately
			for(int i = 0; i < lsse.Map.length; i++)
				if(lsse.Map[i] > index + lsse.Terrains.length) lsse.Map[i]--;
			//Delete any reference to item in Terrain Items
			for(int t = 0; t < lsse.Terrains.length; t++)
			{
				// Keys holds generic item numbers: the removed number is dropped from the list,
				// and higher numbers are then decremented.
				if(lsse.Terrains[t].Keys != null)
				{
					int i = 0;

					for(; i < lsse.Terrains[t].Keys.length; i++)
						if(lsse.Terrains[t].Keys[i] == index)
							break;
					if(i != lsse.Terrains[t].Keys.length)
					{
						if(lsse.Terrains[t].Keys == null)
							lsse.Terrains[t].Keys = null;
						else
						{
							// Drop the key.
							lsse.Terrains[t].Keys = ScenarioEditorUtility.arrayDeleteElementAt(lsse.Terrains[t].Keys,i);
						}
					}
					// Every terrain renumbers its remaining keys above the removed index.
					for(int j = 0; j < lsse.Terrains[t].Keys.length; j++)
						if(lsse.Terrains[t].Keys[j] > index)
							lsse.Terrains[t].Keys[j]--;
				}
			}
			//Delete any reference to item in Generic Units
			for(int t = 0; t < lsse.GenericUnits.length; t++)
			{
				// -1 marks no corpse item; it is never above index, which is at least 0, so the
				// following test leaves it alone.
				if(lsse.GenericUnits[t].GenericItemNumberOfCorpse == index)
					lsse.GenericUnits[t].GenericItemNumberOfCorpse = -1;

				if(lsse.GenericUnits[t].GenericItemNumberOfCorpse > index)
					lsse.GenericUnits[t].GenericItemNumberOfCorpse--;
			}

			//Delete any reference to item in the rest of Generic Items (namely, for ammo)
			for(int t = 0; t < lsse.GenericItems.length; t++)
			{
				if(((lsse.GenericItems[t]).flags & 2) == 2) //if an item is ranged, then change ammo values if item has been selected
				{
					// 65535 is the no-ammo value and is above any index, so it must be excluded
					// from the decrement on the next line.
					if((lsse.GenericItems[t]).Ammo == index) (lsse.GenericItems[t]).Ammo = 65535;
					if(((lsse.GenericItems[t]).Ammo > index)&&((lsse.GenericItems[t]).Ammo != 65535))(lsse.GenericItems[t]).Ammo--;
				}
			}

			//Finally delete item from pool
			lsse.RemoveGenericItemFromPool(lsse.GenericItems[index]);
			// Passes the removed index under the same code 3 that is used when opening the impact
			// effects window, after the item has left the pool.
			lsse.CheckCAEChange(3,index);
			is.RecheckPointer();
			is.RepaintOffScreenImage();
			is.repaint();
			RepaintOffScreenImage();
			repaint();
		}
		// Opens a dialog for the selected item's impact effects; no redraw of this panel follows.
		if(ae.getSource() == butHitEffects)
			new CauseAndEffectWindow(lsse,this,"Edit Impact Effects",3,is.GetPointer());
	}

	/**
	 * Each source writes its parsed value straight into the selected item, with no redraw.
	 * Unparsable text, including an empty field or a lone "-", becomes that field's fallback: 0
	 * for most counts, 1 for AP divisors, base hand-to-hand values and difficulty, 4095 for costs.
	 * Out-of-range numbers get the same fallback; 5000 typed in tfWeight stores 0. The field text
	 * itself is left as typed.
	 */
	public void textValueChanged(TextEvent e)
	{
		int temp = 0,c;
		int index = is.GetPointer();

		if(e.getSource() == taName)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			// The caret is saved because setText below replaces the whole text, and it is restored
			// afterwards.
			int caretPos = taName.getCaretPosition();
			// Names are kept in upper case.
			StringBuffer s = new StringBuffer(taName.getText().toUpperCase());
			// A first line over 8 characters is split at 8. The caret moves 1 further if it lay
			// after the inserted break.
			if((s.indexOf("\n") > 8)||(s.indexOf("\n") == -1&&s.length() > 8))
			{
				s.insert(8,"\n");
				if(caretPos > s.indexOf("\n")) caretPos += 1;
			}
			// The first line break becomes the "//" separator. Typing "ABCDEFGHIJ" becomes
			// "ABCDEFGH\nIJ" above, then "ABCDEFGH//IJ" here.
			if(s.indexOf("\n") != -1) s.replace(s.indexOf("\n"),s.indexOf("\n") + 1,"//");
			// setText below raises this handler again; the rebuilt text then matches the stored
			// name and returns here, which ends the cycle.
			if(s.toString().equals((lsse.GenericItems[index]).name)) return;
			while(s.indexOf("\n") != -1) s.delete(s.indexOf("\n"),s.indexOf("\n") + 1);
			// Remaining line breaks are deleted, and the part after "//" is cut to 8 characters,
			// since the two-character separator plus 8 makes 10.
			if(s.indexOf("//") != -1)
				if(s.length() > s.indexOf("//") + 10) s.setLength(s.indexOf("//") + 10);
			(lsse.GenericItems[index]).name = s.toString();
			StringTokenizer tokenizer = new StringTokenizer((lsse.GenericItems[index]).name, "//",false);
			String s2 = new String(((tokenizer.hasMoreTokens())?tokenizer.nextToken():"")+
				((s.indexOf("//") != -1)?"\n":"")+
				((tokenizer.hasMoreTokens())?tokenizer.nextToken():""));
			// The text area is rebuilt from the stored name, so it shows the upper-case, truncated
			// form.
			taName.setText(s2);
			// Only the item selector is redrawn after a name change; this panel's offscreen image
			// is not rebuilt.
			is.RepaintOffScreenImage();
			is.repaint();
			taName.setCaretPosition(caretPos);
			return;
		}
		if(e.getSource() == tfStrength)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfStrength.getText());
			}catch(NumberFormatException ex){temp = 0;};
			// General counts range from 0 to 4094; anything else stores 0.
			if((temp > 4094)||(temp < 0)) temp = 0;
			(lsse.GenericItems[index]).Strength = temp;
			return;
		}
		if(e.getSource() == tfWeight)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfWeight.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if((temp > 4094)||(temp < 0)) temp = 0;
			(lsse.GenericItems[index]).Weight = temp;
			return;
		}
		if(e.getSource() == tfSize)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfSize.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if((temp > 4094)||(temp < 0)) temp = 0;
			(lsse.GenericItems[index]).Size = temp;
			return;
		}
		if(e.getSource() == tfAPsToPass)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfAPsToPass.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if((temp > 4094)||(temp < 0)) temp = 0;
			(lsse.GenericItems[index]).ActionPointsToGetPastItem = temp;
			return;
		}
		if(e.getSource() == tfAmmo)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfAmmo.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if((temp > 4094)||(temp < 0)) temp = 0;
			(lsse.GenericItems[index]).Ammo = temp;
			return;
		}
		if(e.getSource() == tfHTHAPs)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfHTHAPs.getText());
			}catch(NumberFormatException ex){temp = 1;};
			// AP divisors must be at least 1, so 0 and negatives store 1.
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).FractionOfAPsForHTH = temp;
			return;
		}
		if(e.getSource() == tfSnapAPs)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfSnapAPs.getText());
			}catch(NumberFormatException ex){temp = 1;};
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).APDivisorSnap = temp;
			return;
		}
		if(e.getSource() == tfAimedAPs)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfAimedAPs.getText());
			}catch(NumberFormatException ex){temp = 1;};
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).APDivisorAimed = temp;
			return;
		}
		if(e.getSource() == tfAutoAPs)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfAutoAPs.getText());
			}catch(NumberFormatException ex){temp = 1;};
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).APDivisorAuto = temp;
			return;
		}
		if(e.getSource() == tfHTHba)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfHTHba.getText());
			}catch(NumberFormatException ex){temp = 1;};
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).BaseAccuracyHTH = temp;
			return;
		}
		if(e.getSource() == tfHTHea)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfHTHea.getText());
			}catch(NumberFormatException ex){temp = 0;};
			// Extra accuracy may be negative, since keyTyped lets '-' through for this field, so
			// only the upper bound applies.
			if(temp > 4094) temp = 0;
			(lsse.GenericItems[index]).ExtraAccuracyHTH = temp;
			return;
		}
		if(e.getSource() == tfHTHbd)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfHTHbd.getText());
			}catch(NumberFormatException ex){temp = 1;};
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).BaseDamageHTH = temp;
			return;
		}
		if(e.getSource() == tfHTHed)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfHTHed.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if(temp > 4094) temp = 0;
			(lsse.GenericItems[index]).ExtraDamageHTH = temp;
			return;
		}
		if(e.getSource() == tfRangedDif1)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfRangedDif1.getText());
			}catch(NumberFormatException ex){temp = 1;};
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).RangedDifficulty = temp;
			// Difficulty is one value shown in three fields. The other two are set only when their
			// text differs, so the text events their setText raises find equal text and stop.
			// Typing 3 in tfRangedDif1 sets fields 2 and 3 to "3"; their own events store 3 again
			// and change nothing more.
			if(!tfRangedDif2.getText().equals(Integer.toString((lsse.GenericItems[index]).RangedDifficulty)))
				tfRangedDif2.setText(Integer.toString((lsse.GenericItems[index]).RangedDifficulty));
			if(!tfRangedDif3.getText().equals(Integer.toString((lsse.GenericItems[index]).RangedDifficulty)))
				tfRangedDif3.setText(Integer.toString((lsse.GenericItems[index]).RangedDifficulty));
			return;
		}
		if(e.getSource() == tfSnapA)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfSnapA.getText());
			}catch(NumberFormatException ex){temp = 0;};
			// Snap accuracy may be negative, like the extra hand-to-hand values, so only the upper
			// bound applies.
			if(temp > 4094) temp = 0;
			(lsse.GenericItems[index]).AccuracySnap = temp;
			return;
		}
		if(e.getSource() == tfRangedDif2)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfRangedDif2.getText());
			}catch(NumberFormatException ex){temp = 1;};
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).RangedDifficulty = temp;
			if(!tfRangedDif1.getText().equals(Integer.toString((lsse.GenericItems[index]).RangedDifficulty)))
				tfRangedDif1.setText(Integer.toString((lsse.GenericItems[index]).RangedDifficulty));
			if(!tfRangedDif3.getText().equals(Integer.toString((lsse.GenericItems[index]).RangedDifficulty)))
				tfRangedDif3.setText(Integer.toString((lsse.GenericItems[index]).RangedDifficulty));
			return;
		}
		if(e.getSource() == tfAimedA)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfAimedA.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if(temp > 4094) temp = 0;
			(lsse.GenericItems[index]).AccuracyAimed = temp;
			return;
		}
		if(e.getSource() == tfRangedDif3)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfRangedDif3.getText());
			}catch(NumberFormatException ex){temp = 1;};
			if((temp > 4094)||(temp < 1)) temp = 1;
			(lsse.GenericItems[index]).RangedDifficulty = temp;
			if(!tfRangedDif1.getText().equals(Integer.toString((lsse.GenericItems[index]).RangedDifficulty)))
				tfRangedDif1.setText(Integer.toString((lsse.GenericItems[index]).RangedDifficulty));
			if(!tfRangedDif2.getText().equals(Integer.toString((lsse.GenericItems[index]).RangedDifficulty)))
				tfRangedDif2.setText(Integer.toString((lsse.GenericItems[index]).RangedDifficulty));
			return;
		}
		if(e.getSource() == tfAutoA)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfAutoA.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if(temp > 4094) temp = 0;
			(lsse.GenericItems[index]).AccuracyAuto = temp;
			return;
		}
		if(e.getSource() == tfDamage)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfDamage.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if((temp > 4094)||(temp < 0)) temp = 0;
			(lsse.GenericItems[index]).DamageShot = temp;
			return;
		}
		if(e.getSource() == tfMaxRange)
		{
			if(e.getID() != TextEvent.TEXT_VALUE_CHANGED) return;
			try
			{
				temp = Integer.parseInt(tfMaxRange.getText());
			}catch(NumberFormatException ex){temp = 0;};
			if((temp > 4094)||(temp < 0)) temp = 0;
			(lsse.GenericItems[index]).MaxRange = temp;
			return;
		}

  		// Cost fields range from 0 to 4095; "-", empty text or an out-of-range value stores 4095,
  		// which RepaintOffScreenImage shows as "-".
  		for(c = 0; c < lsse.Teams.length; c++)
			if(e.getSource() == tfCost[c])
			{
				try
				{
					temp = Integer.parseInt(tfCost[c].getText());
				}catch(NumberFormatException ex){temp = 4095;};
				if((temp > 4095)||(temp < 0)) temp = 4095;
				(lsse.GenericItems[index]).Cost[c] = temp;
				return;
			}

  		// Threat ranges from 0 to 4095 with 0 as the fallback; '-' cannot be typed into these
  		// fields.
  		for(c = 0; c < lsse.Teams.length; c++)
			if(e.getSource() == tfThreat[c])
			{
				try
				{
					temp = Integer.parseInt(tfThreat[c].getText());
				}catch(NumberFormatException ex){temp = 0;};
				if((temp > 4095)||(temp < 0)) temp = 0;
				(lsse.GenericItems[index]).ThreatValue[c] = temp;
				return;
			}
	}

	/**
	 * Filters keys for every numeric field: only digits, '-' and backspace reach the field. '-' is
	 * then allowed only in cost fields and the five fields that accept negatives, namely extra
	 * hand-to-hand accuracy and damage and the three shot accuracies.
	 */
	public void keyTyped(KeyEvent k)
	{
		char c = k.getKeyChar();

		if(!Character.isDigit(c)&&(c != '-')&&(c != '\b')) k.consume();
		if(c == '-')
		{
			int t;

			// t ends at Teams.length when the source is not a cost field.
			for(t = 0; t < lsse.Teams.length; t++)
				if(k.getSource() == tfCost[t]) break;

			if((t == lsse.Teams.length)&&(k.getSource() != tfHTHea)&&(k.getSource() != tfHTHed)&&
				(k.getSource() != tfSnapA)&&(k.getSource() != tfAimedA)&&(k.getSource() != tfAutoA))
				k.consume();
		}
		is.adjustmentValueChanged(null);
  	}
	public void keyPressed(KeyEvent k)
	{
  	}
	public void keyReleased(KeyEvent k)
	{
	}

	/**
	 * Each checkbox sets or clears one flag bit in the selected item, then redraws, since the
	 * flags decide which rows and fields RepaintOffScreenImage and paint show. Clearing uses 65535
	 * minus the bit, for example 65534 for bit 1.
	 */
	public void itemStateChanged(ItemEvent ic)
	{
		int index = is.GetPointer();
		if(ic.getID() != ItemEvent.ITEM_STATE_CHANGED) return;

		if(ic.getSource() == cbIsRanged)
		{
			// Ranged (bit 2) and ammo (bit 32) exclude each other. Selecting ranged clears bit 32
			// with mask 65503 (65535 minus 32) and sets Ammo to 65535 (no ammo chosen), since a
			// round count is no item index; clearing ranged uses 65533 (65535 minus 2).
			// These masks keep flags within 16 bits.
			if(ic.getStateChange() == ItemEvent.SELECTED)
			{
				(lsse.GenericItems[index]).flags &= 65503;
				(lsse.GenericItems[index]).flags |= 2;
				(lsse.GenericItems[index]).Ammo = 65535;
			}
  			else
				(lsse.GenericItems[index]).flags &= 65533;
			// The redraw is needed because the ranged rows, tfAmmo and butHitEffects follow these
			// bits.
			RepaintOffScreenImage();
			repaint();
			return;
		}
		if(ic.getSource() == cbIsClub)
		{
			if(ic.getStateChange() == ItemEvent.SELECTED)
				(lsse.GenericItems[index]).flags |= 1;
  			else
				(lsse.GenericItems[index]).flags &= 65534;
			RepaintOffScreenImage();
			repaint();
			return;
		}
		if(ic.getSource() == cbExplodesOnImpact)
		{
			if(ic.getStateChange() == ItemEvent.SELECTED)
				(lsse.GenericItems[index]).flags |= 4;
  			else
				(lsse.GenericItems[index]).flags &= 65531;
			RepaintOffScreenImage();
			repaint();
			return;
		}
		if(ic.getSource() == cbIsPrimable)
		{
			if(ic.getStateChange() == ItemEvent.SELECTED)
				(lsse.GenericItems[index]).flags |= 8;
  			else
				(lsse.GenericItems[index]).flags &= 65527;
			RepaintOffScreenImage();
			repaint();
			return;
		}
		if(ic.getSource() == cbIsAmmo)
		{
			// Selecting ammo clears the ranged bit and resets Ammo to a round count of 0, the
			// mirror of the ranged case above.
			if(ic.getStateChange() == ItemEvent.SELECTED)
			{
				(lsse.GenericItems[index]).flags &= 65533;
				(lsse.GenericItems[index]).flags |= 32;
				(lsse.GenericItems[index]).Ammo = 0;
			}
  			else
				(lsse.GenericItems[index]).flags &= 65503;
			RepaintOffScreenImage();
			repaint();
			return;
		}
	}

	/**
	 * Rebuilds the offscreen image from the current model and repaints, with no change to the
	 * data.
	 */
	protected void NotifyClick() //something has happened
	{
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Stores the given value as the selected item's Ammo and redraws, so the ammo box shows the
	 * new choice.
	 */
	protected void NotifyAmmoChange(int ammo)
	{
		int index = is.GetPointer();

		(lsse.GenericItems[index]).Ammo = ammo;
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Old team fields are taken off the panel before new arrays are sized to the current team
	 * count, so no stale field stays laid out. Their texts are filled by RepaintOffScreenImage.
	 */
	protected void Reset() //call on initialisation, so that number of TextFields for teams can be recomputed
	{
		int t;
		for(t = 0; t < tfCost.length; t++)
		{
			remove(tfCost[t]);
			remove(tfThreat[t]);
		}

		tfCost = new TextField[lsse.Teams.length];
		tfThreat = new TextField[lsse.Teams.length];
		for(t = 0; t < tfCost.length; t++)
		{
			tfCost[t] = new TextField(3);
			tfCost[t].setFont(LaserSquadScenarioEditor.font);
			tfCost[t].addKeyListener(this);
			tfCost[t].addTextListener(this);
			add(tfCost[t]);
			tfThreat[t] = new TextField(3);
			tfThreat[t].setFont(LaserSquadScenarioEditor.font);
			tfThreat[t].addKeyListener(this);
			tfThreat[t].addTextListener(this);
			add(tfThreat[t]);
		}

		is.reset();
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Lays out the child components on every paint, then copies the offscreen image. The rightmost
	 * 176 pixels hold the three buttons and the item selector.
	 */
	public void paint(Graphics g)
	{
		int index = is.GetPointer();
		int width = GIEWidth,height = GIEHeight;

		butAdd.setBounds(width - 176,3,170,25);
		butCopy.setBounds(width - 176,31,170,25);
		butRemove.setBounds(width - 176,59,170,25);

		// The selector gets the height left below 87 pixels, rounded down to a multiple of 34; a
		// height of 600 leaves 513, which gives 15 rows and 510 pixels.
		height -= (27 + 28 + 32); int x = height/34;
		is.setBounds(width - 176,87,174,x*34);

  		GIEGraph.setColor(new Color(240,240,240));
  		GIEGraph.drawLine(0,0,0,1);

  		g.drawImage(GIEImage,0,0,null);

  		if(lsse.GenericItems.length == 0) return; //Exit here, otherwise there will be a crash opening Items List

  		taName.setBounds(86,1,90,41);
  		tfStrength.setBounds(100,122,60,20);
  		tfWeight.setBounds(100,142,60,20);
		tfSize.setBounds(300,122,60,20);
  		tfAPsToPass.setBounds(300,142,60,20);

		if(((lsse.GenericItems[index]).flags & 32) == 32)
	  		tfAmmo.setBounds(450,122,60,20);

  		cbIsClub.setBounds(5,167,135,20);
  		cbIsRanged.setBounds(160,167,180,20);
		cbIsAmmo.setBounds(370,167,160,20);
  		cbIsPrimable.setBounds(5,187,125,20);
		cbExplodesOnImpact.setBounds(160,187,200,20);

		// 211 is 14 pixels above the first label baseline of 225 in RepaintOffScreenImage; the y
		// steps here must match the steps there.
		int y = 211;

		// Hand-to-hand fields take 70 pixels, as their labels do.
		if(((lsse.GenericItems[index]).flags & 1) == 1)
		{
  			tfHTHAPs.setBounds(480,y,60,20);
			y += 20;
  			tfHTHba.setBounds(400,y,60,20);
  			tfHTHea.setBounds(480,y,60,20);
			y += 20;
  			tfHTHbd.setBounds(400,y,60,20);
  			tfHTHed.setBounds(480,y,60,20);
			y += 30;
		}

		// Ranged fields step by the same amounts as the ranged labels, 170 pixels in all.
		if(((lsse.GenericItems[index]).flags & 2) == 2)
		{
  			tfSnapAPs.setBounds(500,y,60,20);
			y += 20;
  			tfAimedAPs.setBounds(500,y,60,20);
			y += 20;
  			tfAutoAPs.setBounds(500,y,60,20);
			y += 20;
  			tfRangedDif1.setBounds(380,y,60,20);
  			tfSnapA.setBounds(520,y,60,20);
			y += 20;
  			tfRangedDif2.setBounds(380,y,60,20);
  			tfAimedA.setBounds(520,y,60,20);
			y += 20;
  			tfRangedDif3.setBounds(380,y,60,20);
  			tfAutoA.setBounds(475,y,60,20);
			y += 20;
  			tfDamage.setBounds(140,y,60,20);

			butHitEffects.setBounds(430,y + 5,150,30);
			y += 20;
  			tfMaxRange.setBounds(125,y,60,20);
			y += 30;
		}

		// With bit 8 set, tfDamage moves to the top row at (450,122), overriding the ranged
		// position set above.
		if(((lsse.GenericItems[index]).flags & 8) == 8)
	  		tfDamage.setBounds(450,122,60,20);

  		// Rows start 32 pixels below the section start, as the team names do; xPos must already
  		// have been set by RepaintOffScreenImage.
  		for(int t = 0; t < lsse.Teams.length; t++)
	  		{
	  			tfCost[t].setBounds(xPos,y + 16 + 16 + t*20,45,20);
	  			tfThreat[t].setBounds(xPos + 88,y + 16 + 16 + t*20,45,20);
	  		}
	}

	/**
	 * Each of the three picture setters stores the new image in the selected item and redraws; map
	 * and target changes also call the selector's adjustmentValueChanged with null.
	 */
	protected void ChangeMapPic(Image newImage)
	{
		int index = is.GetPointer();
		(lsse.GenericItems[index]).MapPic = newImage;
		is.adjustmentValueChanged(null);
		RepaintOffScreenImage();
		repaint();
	}

	protected void ChangeTargetPic(Image newImage)
	{
		int index = is.GetPointer();
		(lsse.GenericItems[index]).TargetPic = newImage;
		is.adjustmentValueChanged(null);
		RepaintOffScreenImage();
		repaint();
	}

	protected void ChangeScannerPic(Image newImage)
	{
		int index = is.GetPointer();
		(lsse.GenericItems[index]).ScannerPic = newImage;
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Hit boxes match what RepaintOffScreenImage draws: 32x32 at (150,46) and (150,82), and 12x12
	 * at (520,58). The ammo box is tested only for ranged items, starting at 334, or at 404 when
	 * the hand-to-hand rows are shown, and running 32 pixels down, matching the drawn rectangle.
	 */
	public void mouseClicked(MouseEvent m)
	{
		int index = is.GetPointer();
		if(m.isPopupTrigger()) return;
  		if(lsse.GenericItems.length == 0) return; //Exit here, otherwise there will be a crash opening Items List
		if((m.getX() >= 150)&&(m.getX() < 182)&&(m.getY() >= 46)&&(m.getY() < 78))
			new ImageSelector(lsse,this,4,"Select item picture",((lsse.GenericItems[index])).MapPic);
		if((m.getX() >= 150)&&(m.getX() < 182)&&(m.getY() >= 82)&&(m.getY() < 114))
			new ImageSelector(lsse,this,5,"Select target picture",((lsse.GenericItems[index])).TargetPic);
		if((m.getX() >= 520)&&(m.getX() < 532)&&(m.getY() >= 58)&&(m.getY() < 70))
			new ImageSelector(lsse,this,10,"Select Item Scanner picture",((lsse.GenericItems[index])).ScannerPic);

		//Ammo box position depends on whether the Hand-To-Hand rows are shown
		if(((lsse.GenericItems[index]).flags & 2) == 2)
			if((m.getX() >= 260)&&(m.getX() < 410)&&(m.getY() >= ((((lsse.GenericItems[index])).flags & 1) == 1?404:334))&&(m.getY() < ((((lsse.GenericItems[index])).flags & 1) == 1?436:366)))
				new ItemSelectorWindow(lsse,this,1,"Select Ammo",((lsse.GenericItems[index])).Ammo);
	}

	public void mouseEntered(MouseEvent m){};
	public void mouseExited(MouseEvent m){};
	public void mousePressed(MouseEvent m){};
	public void mouseReleased(MouseEvent m){};
}
