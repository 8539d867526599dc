/*
 * Edits one EditorUnit on an AWT panel: static labels are drawn into an off-screen image, and text
 * fields, choices and checkboxes sit on top of it. RepaintOffScreenImage redraws the labels and
 * copies the unit's values into the controls, and paint then copies the image to the screen and
 * places every control at fixed pixel positions, using the xPos and yPos that the redraw computed.
 * The panel listens to all of its own controls, and each handler writes the edited value straight
 * into euUnit, so there is no separate save step. The off-screen graphics exist only once
 * setBounds sees a new size. Item updates depend on the parent's class name: a CAEUnitEditorWindow
 * parent uses the unit's own ItemsHeld list, and any other parent uses lsse.Items filtered by
 * owner.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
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
import java.util.StringTokenizer;

/**
 * The panel is its own listener for every control, so each handler method tells controls apart by
 * comparing the event source with the fields below.
 */
class UnitEditorPanel extends Panel implements ActionListener, TextListener, KeyListener,
											   MouseListener, ItemListener {
	/**
	 * Supplies the font, team list, terrain bands, generic unit types, the shared item list and
	 * the region count. Reset reads these again when they change.
	 */
	private LaserSquadScenarioEditor	lsse;
	/**
	 * Only the runtime class name of this container is inspected, to pick how items are updated
	 * and whether a UnitEditor parent's unit selector is refreshed.
	 */
	private Container					parent;

	/**
	 * Starting at -1 means the first setBounds call always differs from the stored size, so the
	 * off-screen image gets created then.
	 */
	private int 	UEWidth = -1, UEHeight = -1;	//Off screen image size
	/**
	 * Stays null until setBounds runs with a new size, and so does UEGraph. RepaintOffScreenImage
	 * does nothing while UEGraph is null.
	 */
	private Image	UEImage = null;					//Off screen image
	private Graphics UEGraph;						//Off screen image graphics

	//GUI elements :-
	private PullDown						pdHeld;
	private Button 							butSetMax, butDeathEffects, butAutoDeploy,
											butEditEquipment, butTargetTerrains, butPatrol,
											butLevels, butFlags;
	private TextArea 						uName;
	private TextField						tfStrength, tfAgility, tfWeaponSkill,
            								tfCloseCombatDamage, tfToughness, tfSize, tfMaxSizeCanCarry,
											tfFatigue, tfMAP, tfCCon, tfMCon, tfCStam, tfMStam,
											tfCMor, tfMMor, tfStartRound, tfRegions, tfMinAimed,
											tfMinSnap;
	/**
	 * The list index of each Choice is what gets stored in the unit: team index to TeamNumber,
	 * band index to TerrainMovementBand, region index to the RegionThreatValue slot.
	 */
	private Choice   						cTeams,	cTerrainBand, cRegions;
	private Checkbox						cbCanEquip, cbItemsLostWithUnit, cbImmuneToMorrale,
											cbManualDeploy, cbCantPickUpDrop, cbCantPickUpDropChange,
											cbThreatArmour, cbThreatIgnoreItems, cbDontReseveAPs,
											cbAlwaysReserveAPs, cbMoveSafely,cbPatrolsRatherThanThreats,
											cbAttackVisible,cbAutoWeaponReload,cbAttackTerrain,
											cbThreatIgnoreRegion, cbIgnoreZeroThreat;

	/**
	 * One field per team, in step with lsse.Teams. Entry i of tfVP edits euUnit.VictoryPoint[i],
	 * and entry i of tfM edits euUnit.MorraleValue[i]. Reset rebuilds both arrays.
	 */
	private TextField[] 					tfM, tfVP;
	/**
	 * RepaintOffScreenImage computes these when it draws the per-team labels, and paint reuses
	 * them to place tfVP and tfM, so the two methods must agree on them.
	 */
	private int			 					xPos, yPos;
	private TextField						tfAFront, tfALeft, tfARight, tfARear, tfAWeight;
	/**
	 * The unit being edited. Every listener writes into it directly. While it is null,
	 * RepaintOffScreenImage hides all controls and paint skips the layout.
	 */
	private EditorUnit 						euUnit = null;

	//Constructor
	public UnitEditorPanel(LaserSquadScenarioEditor lsse_, Container parent_) {
		// Each numeric TextField below gets this panel as both key listener and text listener.
		// keyTyped filters out characters, and textValueChanged parses the text and stores it in
		// euUnit.
		lsse = lsse_;
		parent = parent_;

		setBackground(new Color(240,240,240));

		//Create GUI :-
		uName = new TextArea("",2,8,3);
		// The name area is 2 rows by 8 columns with scrollbar style 3, which is AWT's
		// SCROLLBARS_NONE. That matches the two lines of at most 8 characters that the name
		// handler enforces.
		uName.setFont(lsse.font);
		uName.addTextListener(this);
		add(uName);

		pdHeld= new PullDown(lsse_, this);
		// This is an exact match on the class name, so only a parent of exactly that class links
		// the pull-down back to it.
		if (parent.getClass().getName().equals("CAEUnitEditorWindow")) pdHeld.caeuew = (CAEUnitEditorWindow) parent;
		add(pdHeld);

		cTeams = new Choice();
		cTeams.setFont(lsse.font);
		cTeams.addItemListener(this);
		// Teams are added in array order, so list index equals team number and
		// cTeams.select(euUnit.TeamNumber) works directly.
		for (int i=0;i<lsse.Teams.length;i++) cTeams.add(lsse.Teams[i].name);
		add(cTeams);

		butDeathEffects = new Button("Death Effects");
		butDeathEffects.addActionListener(this);
		add(butDeathEffects);

		butEditEquipment=new Button("Edit Equipment");
		butEditEquipment.addActionListener(this);
		add(butEditEquipment);

		tfStrength=new TextField(4);
		tfStrength.setFont(lsse.font);
		tfStrength.addKeyListener(this);
		tfStrength.addTextListener(this);
		add(tfStrength);

		tfAgility=new TextField(4);
		tfAgility.setFont(lsse.font);
		tfAgility.addKeyListener(this);
		tfAgility.addTextListener(this);
		add(tfAgility);

		tfSize=new TextField(4);
		tfSize.setFont(lsse.font);
		tfSize.addKeyListener(this);
		tfSize.addTextListener(this);
		add(tfSize);

        tfFatigue=new TextField(4);
		tfFatigue.setFont(lsse.font);
		tfFatigue.addKeyListener(this);
		tfFatigue.addTextListener(this);
		add(tfFatigue);

		tfWeaponSkill=new TextField(4);
		tfWeaponSkill.setFont(lsse.font);
		tfWeaponSkill.addKeyListener(this);
		tfWeaponSkill.addTextListener(this);
		add(tfWeaponSkill);

		tfCloseCombatDamage=new TextField(4);
		tfCloseCombatDamage.setFont(lsse.font);
		tfCloseCombatDamage.addKeyListener(this);
		tfCloseCombatDamage.addTextListener(this);
		add(tfCloseCombatDamage);

		tfToughness=new TextField(4);
		tfToughness.setFont(lsse.font);
		tfToughness.addKeyListener(this);
		tfToughness.addTextListener(this);
		add(tfToughness);

		tfMaxSizeCanCarry=new TextField(4);
		tfMaxSizeCanCarry.setFont(lsse.font);
		tfMaxSizeCanCarry.addKeyListener(this);
		tfMaxSizeCanCarry.addTextListener(this);
		add(tfMaxSizeCanCarry);

		butAutoDeploy=new Button("Autodeploy Area");
		butAutoDeploy.addActionListener(this);
		add(butAutoDeploy);

		tfMAP=new TextField(4);
		tfMAP.setFont(lsse.font);
		tfMAP.addKeyListener(this);
		tfMAP.addTextListener(this);
		add(tfMAP);

		tfCCon=new TextField(4);
		tfCCon.setFont(lsse.font);
		tfCCon.addKeyListener(this);
		tfCCon.addTextListener(this);
		add(tfCCon);
		
		tfMCon=new TextField(4);
		tfMCon.setFont(lsse.font);
		tfMCon.addKeyListener(this);
		tfMCon.addTextListener(this);
		add(tfMCon);

		tfCStam=new TextField(4);
		tfCStam.setFont(lsse.font);
		tfCStam.addKeyListener(this);
		tfCStam.addTextListener(this);
		add(tfCStam);

		tfMStam=new TextField(4);
		tfMStam.setFont(lsse.font);
		tfMStam.addKeyListener(this);
		tfMStam.addTextListener(this);
		add(tfMStam);

		tfCMor=new TextField(4);
		tfCMor.setFont(lsse.font);
		tfCMor.addKeyListener(this);
		tfCMor.addTextListener(this);
		add(tfCMor);

		tfMMor=new TextField(4);
		tfMMor.setFont(lsse.font);
		tfMMor.addKeyListener(this);
		tfMMor.addTextListener(this);
		add(tfMMor);

		butLevels=new Button("Edit Levels Allowed on");
		butLevels.addActionListener(this);
		add(butLevels);

		cTerrainBand = new Choice();
		cTerrainBand.setFont(lsse.font);
		// There is one entry per movement-cost band of the first terrain, labelled from 0, so a
		// selected index is a band number.
		for (int i=0;i<lsse.Terrains[0].MovementCost.length;i++) cTerrainBand.add(Integer.toString(i));
		cTerrainBand.addItemListener(this);
		add(cTerrainBand);

		butSetMax=new Button("Set to Max");
		butSetMax.addActionListener(this);
		add(butSetMax);

		butFlags=new Button("Edit User Defined Flags");
		butFlags.addActionListener(this);
		add(butFlags);

		tfStartRound=new TextField(3);
		tfStartRound.setFont(lsse.font);
		tfStartRound.addKeyListener(this);
		tfStartRound.addTextListener(this);
		add(tfStartRound);

		cbCanEquip = new Checkbox("Can be Equiped");
		cbCanEquip.setFont(lsse.font);
		cbCanEquip.addItemListener(this);
		add(cbCanEquip);

		cbItemsLostWithUnit = new Checkbox("Items Lost With Unit");
		cbItemsLostWithUnit.setFont(lsse.font);
		cbItemsLostWithUnit.addItemListener(this);
		add(cbItemsLostWithUnit);

		cbImmuneToMorrale = new Checkbox("No Morrale Loss");
		cbImmuneToMorrale.setFont(lsse.font);
		cbImmuneToMorrale.addItemListener(this);
		add(cbImmuneToMorrale);

		cbManualDeploy = new Checkbox("Manual Deploy");
		cbManualDeploy.setFont(lsse.font);
		cbManualDeploy.addItemListener(this);
		add(cbManualDeploy);

		cbCantPickUpDrop = new Checkbox("Can't Pickup or Drop");
		cbCantPickUpDrop.setFont(lsse.font);
		cbCantPickUpDrop.addItemListener(this);
		add(cbCantPickUpDrop);

		cbCantPickUpDropChange = new Checkbox("Can't Change Items");
		cbCantPickUpDropChange.setFont(lsse.font);
		cbCantPickUpDropChange.addItemListener(this);
		add(cbCantPickUpDropChange);

		// Sized from the team count at construction time. If the number of teams changes later,
		// Reset must be called so these arrays match lsse.Teams again.
		tfVP = new TextField[lsse.Teams.length];
		tfM = new TextField[lsse.Teams.length];
		for(int i=0;i<tfVP.length;i++){
			tfVP[i]=new TextField(3);
            tfVP[i].setFont(lsse.font);
			tfVP[i].addKeyListener(this);
			tfVP[i].addTextListener(this);
			add(tfVP[i]);

			tfM[i]=new TextField(3);
            tfM[i].setFont(lsse.font);
			tfM[i].addKeyListener(this);
			tfM[i].addTextListener(this);
			add(tfM[i]);
		}

		tfAFront=new TextField(3);
		tfAFront.setFont(lsse.font);
		tfAFront.addKeyListener(this);
		tfAFront.addTextListener(this);
		add(tfAFront);

		tfALeft=new TextField(3);
		tfALeft.setFont(lsse.font);
		tfALeft.addKeyListener(this);
		tfALeft.addTextListener(this);
		add(tfALeft);

		tfARight=new TextField(3);
		tfARight.setFont(lsse.font);
		tfARight.addKeyListener(this);
		tfARight.addTextListener(this);
		add(tfARight);

		tfARear= new TextField(3);
		tfARear.setFont(lsse.font);
		tfARear.addKeyListener(this);
		tfARear.addTextListener(this);
		add(tfARear);

		tfAWeight=new TextField(3);
		tfAWeight.setFont(lsse.font);
		tfAWeight.addKeyListener(this);
		tfAWeight.addTextListener(this);
		add(tfAWeight);

		cbThreatArmour = new Checkbox("Ignore Armour burdon in Threat");
		cbThreatArmour.setFont(lsse.font);
		cbThreatArmour.addItemListener(this);
		add(cbThreatArmour);

		cbThreatIgnoreItems = new Checkbox("Ignore Items carried in Threat");
		cbThreatIgnoreItems.setFont(lsse.font);
		cbThreatIgnoreItems.addItemListener(this);
		add(cbThreatIgnoreItems);

		cbDontReseveAPs = new Checkbox("Patrol in-cautiously");
		cbDontReseveAPs.setFont(lsse.font);
		cbDontReseveAPs.addItemListener(this);
		add(cbDontReseveAPs);

		cbAlwaysReserveAPs = new Checkbox("Always reserve APs");
		cbAlwaysReserveAPs.setFont(lsse.font);
		cbAlwaysReserveAPs.addItemListener(this);
		add(cbAlwaysReserveAPs);

		cbMoveSafely = new Checkbox("Move Cautiously");
		cbMoveSafely.setFont(lsse.font);
		cbMoveSafely.addItemListener(this);
		add(cbMoveSafely);

		cbPatrolsRatherThanThreats = new Checkbox("Patrol rather than find threat");
		cbPatrolsRatherThanThreats.setFont(lsse.font);
		cbPatrolsRatherThanThreats.addItemListener(this);
		add(cbPatrolsRatherThanThreats);

		cbAttackVisible = new Checkbox("Attacks Nearest Visible Enemy");
		cbAttackVisible.setFont(lsse.font);
		cbAttackVisible.addItemListener(this);
		add(cbAttackVisible);

		cbAutoWeaponReload = new Checkbox("Weapon Auto-reloads");
		cbAutoWeaponReload.setFont(lsse.font);
		cbAutoWeaponReload.addItemListener(this);
		add(cbAutoWeaponReload);

		cbAttackTerrain = new Checkbox("Attacks Terrain");
		cbAttackTerrain.setFont(lsse.font);
		cbAttackTerrain.addItemListener(this);
		add(cbAttackTerrain);

		cbThreatIgnoreRegion = new Checkbox("Ignore Region in Threat");
		cbThreatIgnoreRegion.setFont(lsse.font);
		cbThreatIgnoreRegion.addItemListener(this);
		add(cbThreatIgnoreRegion);

		cbIgnoreZeroThreat = new Checkbox("Ignore 0 threat units");
		cbIgnoreZeroThreat.setFont(lsse.font);
		cbIgnoreZeroThreat.addItemListener(this);
		add(cbIgnoreZeroThreat);

		butTargetTerrains = new Button("Edit Target Terrains");
		butTargetTerrains.addActionListener(this);
		add(butTargetTerrains);

		butPatrol = new Button("Patrol Route");
		butPatrol.addActionListener(this);
		add(butPatrol);

		cRegions = new Choice();
		cRegions.setFont(lsse.font);
		cRegions.addItemListener(this);
		if(lsse.NumberOfRegions>0){
			// The labels are numbered from 1, but the selected index (from 0) is used as the
			// RegionThreatValue slot. With no regions the choice stays empty.
			for (int i=1;i<=lsse.NumberOfRegions;i++) cRegions.add("Region "+Integer.toString(i));
			cRegions.select(0);
		}
		add(cRegions);

		tfRegions = new TextField(3);
		tfRegions.setFont(lsse.font);
		tfRegions.addKeyListener(this);
		tfRegions.addTextListener(this);
		add(tfRegions);

		tfMinAimed = new TextField(3);
        tfMinAimed.setFont(lsse.font);
        tfMinAimed.addKeyListener(this);
        tfMinAimed.addTextListener(this);
        add(tfMinAimed);

		tfMinSnap = new TextField(3);
        tfMinSnap.setFont(lsse.font);
        tfMinSnap.addKeyListener(this);
        tfMinSnap.addTextListener(this);
        add(tfMinSnap);

		// Listens on the panel itself, so a click on the painted unit-type box, which is not a
		// component, reaches mouseClicked.
		addMouseListener(this);
	}

	//Rebuild components that depend on teams, terrain bands and regions
	protected void Reset() {
    	//Resize dependant components
    	for(int i=0;i<tfVP.length;i++){
        	// The old fields are removed from the container before the arrays are replaced,
        	// because the loop bound still uses the old length. Without this the stale fields
        	// would stay on the panel.
        	remove(tfVP[i]);
        	remove(tfM[i]);
        }

    	// The new arrays are sized from the current team count, so a scenario with 3 teams gets 3
    	// VP fields and 3 morale fields.
    	tfVP = new TextField[lsse.Teams.length];
    	tfM = new TextField[lsse.Teams.length];
    	for(int i=0;i<tfVP.length;i++){
			tfVP[i]=new TextField(3);
            tfVP[i].setFont(lsse.font);
			tfVP[i].addKeyListener(this);
			tfVP[i].addTextListener(this);
			add(tfVP[i]);

			tfM[i]=new TextField(3);
            tfM[i].setFont(lsse.font);
			tfM[i].addKeyListener(this);
			tfM[i].addTextListener(this);
			add(tfM[i]);
		}

		//Terrain Bands
		remove(cTerrainBand);
		// The choices are rebuilt rather than cleared, so listener, font and items are set up
		// again exactly as in the constructor.
		cTerrainBand = new Choice();
		cTerrainBand.setFont(lsse.font);
		for (int i=0;i<lsse.Terrains[0].MovementCost.length;i++) cTerrainBand.add(Integer.toString(i));
		cTerrainBand.addItemListener(this);
		add(cTerrainBand);

		//Teams
    	remove(cTeams);
		cTeams = new Choice();
		cTeams.setFont(lsse.font);
		cTeams.addItemListener(this);
		for (int i=0;i<lsse.Teams.length;i++) cTeams.add(lsse.Teams[i].name);
		add(cTeams);

		remove(cRegions);
		cRegions = new Choice();
		cRegions.setFont(lsse.font);
		cRegions.addItemListener(this);
		if(lsse.NumberOfRegions>0){
			for (int i=1;i<=lsse.NumberOfRegions;i++) cRegions.add("Region "+Integer.toString(i));
			cRegions.select(0);
		}
		add(cRegions);

		// Only schedules a paint. The new controls get their texts and visibility at the next
		// RepaintOffScreenImage, for example through SetEditorUnit.
		repaint();
    }

	/**
	 * Swaps the edited unit, then redraws labels and control values before asking for a paint that
	 * lays the controls out. Passing null hides every control.
	 */
	protected void SetEditorUnit(EditorUnit euUnit_) {
		euUnit=euUnit_;
		RepaintOffScreenImage();
		repaint();
	}

	protected EditorUnit GetEditorUnit() {
		return euUnit;
	}

	//Resize Panel
	public void setBounds(int x, int y, int width, int height) {
		// The image is rebuilt only when the size changes, so a move keeps the current image. A
		// new image starts blank, so the labels are redrawn into it right away.
		if((width!=UEWidth)||(height!=UEHeight)){
			//Set new panel size params
			UEWidth=width;
			UEHeight=height;
			//Reset off screen image
			UEImage = createImage(UEWidth, UEHeight);
			UEGraph = UEImage.getGraphics();
			RepaintOffScreenImage();
		}
		// Always passed on, so the component is still moved when the size is unchanged.
		super.setBounds(x, y, width, height);
	}

	/**
	 * Draws the labels for the current unit into the off-screen image and loads every control from
	 * euUnit. It does no positioning; paint handles that.
	 */
	private void RepaintOffScreenImage(){
		// Before the first resizing setBounds there is nothing to draw into, so a unit set that
		// early shows no values until the panel is sized.
		if(UEGraph==null) return;
		// Clearing with the panel's own background colour removes the previous unit's labels
		// before new ones are drawn.
		UEGraph.setColor(new Color(240,240,240));
		UEGraph.fillRect(0,0,UEWidth,UEHeight);

		UEGraph.setColor(Color.BLACK);
		UEGraph.setFont(lsse.font);

		// With no unit, every control is hidden and the image stays blank. The early return skips
		// all the value loading below, which reads euUnit.
		if(euUnit==null) {
			uName.setVisible(false);
			pdHeld.setVisible(false);
			butEditEquipment.setVisible(false);
			cTeams.setVisible(false);
			butDeathEffects.setVisible(false);
			butAutoDeploy.setVisible(false);
			tfStrength.setVisible(false);
			tfAgility.setVisible(false);
			tfSize.setVisible(false);
            tfFatigue.setVisible(false);
			tfWeaponSkill.setVisible(false);
			tfCloseCombatDamage.setVisible(false);
			tfToughness.setVisible(false);
			tfMaxSizeCanCarry.setVisible(false);
			tfMAP.setVisible(false);
			tfMCon.setVisible(false);
			tfCCon.setVisible(false);
			tfMStam.setVisible(false);
			tfCStam.setVisible(false);
			tfMMor.setVisible(false);
			tfCMor.setVisible(false);
			butLevels.setVisible(false);
			cTerrainBand.setVisible(false);
			butSetMax.setVisible(false);
			butFlags.setVisible(false);
			tfStartRound.setVisible(false);
		   	cbCanEquip.setVisible(false);
		    cbManualDeploy.setVisible(false);
			cbCantPickUpDrop.setVisible(false);
			cbItemsLostWithUnit.setVisible(false);
			cbCantPickUpDropChange.setVisible(false);
			cbImmuneToMorrale.setVisible(false);
			for(int i=0;i<tfVP.length;i++){
				tfVP[i].setVisible(false);
			}
			for(int i=0;i<tfM.length;i++){
				tfM[i].setVisible(false);
			}
			tfAFront.setVisible(false);
			tfALeft.setVisible(false);
			tfARight.setVisible(false);
			tfARear.setVisible(false);
			tfAWeight.setVisible(false);
			cbThreatArmour.setVisible(false);
			cbThreatIgnoreItems.setVisible(false);
			cbDontReseveAPs.setVisible(false);
			cbAlwaysReserveAPs.setVisible(false);
			cbMoveSafely.setVisible(false);
			cbPatrolsRatherThanThreats.setVisible(false);
			cbAttackVisible.setVisible(false);
			cbAutoWeaponReload.setVisible(false);
			cbAttackTerrain.setVisible(false);
			cbThreatIgnoreRegion.setVisible(false);
			cbIgnoreZeroThreat.setVisible(false);
			butTargetTerrains.setVisible(false);
			butPatrol.setVisible(false);
			cRegions.setVisible(false);
			tfRegions.setVisible(false);
			tfMinAimed.setVisible(false);
			tfMinSnap.setVisible(false);
			return;
		}

		// Visibility is restored for every control that the null branch hides, so switching back
		// from no unit shows the full form again.
		uName.setVisible(true);
		pdHeld.setVisible(true);
		butEditEquipment.setVisible(true);
		cTeams.setVisible(true);
		butDeathEffects.setVisible(true);
		butAutoDeploy.setVisible(true);
		tfStrength.setVisible(true);
		tfAgility.setVisible(true);
		tfSize.setVisible(true);
        tfFatigue.setVisible(true);
		tfWeaponSkill.setVisible(true);
		tfCloseCombatDamage.setVisible(true);
		tfToughness.setVisible(true);
		tfMaxSizeCanCarry.setVisible(true);
		tfMAP.setVisible(true);
		tfMCon.setVisible(true);
		tfCCon.setVisible(true);
		tfMStam.setVisible(true);
		tfCStam.setVisible(true);
		tfMMor.setVisible(true);
		tfCMor.setVisible(true);
		butLevels.setVisible(true);
		cTerrainBand.setVisible(true);
		butSetMax.setVisible(true);
		butFlags.setVisible(true);
		tfStartRound.setVisible(true);
	   	cbCanEquip.setVisible(true);
	    cbManualDeploy.setVisible(true);
		cbCantPickUpDrop.setVisible(true);
		cbItemsLostWithUnit.setVisible(true);
		cbCantPickUpDropChange.setVisible(true);
		cbImmuneToMorrale.setVisible(true);
		for(int i=0;i<tfVP.length;i++){
			tfVP[i].setVisible(true);
		}
		for(int i=0;i<tfM.length;i++){
			tfM[i].setVisible(true);
		}
		tfAFront.setVisible(true);
		tfALeft.setVisible(true);
		tfARight.setVisible(true);
		tfARear.setVisible(true);
		tfAWeight.setVisible(true);
		cbThreatArmour.setVisible(true);
		cbThreatIgnoreItems.setVisible(true);
		cbDontReseveAPs.setVisible(true);
		cbAlwaysReserveAPs.setVisible(true);
		cbMoveSafely.setVisible(true);
		cbPatrolsRatherThanThreats.setVisible(true);
		cbAttackVisible.setVisible(true);
		cbAutoWeaponReload.setVisible(true);
		cbAttackTerrain.setVisible(true);
		cbThreatIgnoreRegion.setVisible(true);
		cbIgnoreZeroThreat.setVisible(true);
		butTargetTerrains.setVisible(true);
		butPatrol.setVisible(true);
		cRegions.setVisible(true);
		tfRegions.setVisible(true);
		tfMinAimed.setVisible(true);
		tfMinSnap.setVisible(true);

		//Unit name
		UEGraph.drawString("Unit", 5, 14);
		UEGraph.drawString("Name:", 5, 30);
		// StringTokenizer treats each character of "//" as a delimiter, so any run of '/' splits
		// and empty tokens are skipped. The "\n" is only added when the name holds "//".
		// Example: "SGT//SMITH" shows "SGT" and "SMITH" on two lines.
		StringTokenizer cst = new StringTokenizer(euUnit.name, "//", false);	//Deliminiter is '//'
		// Builds the display text. If the name has no "//", the second part reads the next token
		// if there is one and is joined without a line break.
		String nn=new String(((cst.hasMoreTokens())?cst.nextToken():"")+((euUnit.name.indexOf("//")!=-1)?"\n":"")+
                             ((cst.hasMoreTokens())?cst.nextToken():""));
		uName.setText(nn);

		//Unit Type
		UEGraph.drawString("Unit", 165, 14);
		UEGraph.drawString("Type:", 165, 30);
		// This rectangle, 150 by 33 from x 215, is the same area mouseClicked tests. The unit
		// type's details are drawn one pixel inside it.
		UEGraph.drawRect(215,0,150,33);
		// UnitType indexes lsse.GenericUnits, and NotifyUnitTypeChange is what changes it.
		lsse.GenericUnits[euUnit.UnitType].DisplayDetails(UEGraph,216,1,null);

		//Item held
		UEGraph.drawString("Item", 375, 14);
		UEGraph.drawString("Held:", 375, 30);

		//Held item PullDown
		pdHeld.reset(euUnit);

		//Team
		UEGraph.drawString("Team:", 5, 65);
		// Selects by index, so TeamNumber is relied on to be a valid team index.
		cTeams.select(euUnit.TeamNumber);

		//Strength
		UEGraph.drawString("Strength:", 5, 90);
		tfStrength.setText(Integer.toString(euUnit.Strength));
		//Agility
		UEGraph.drawString("Agility:", 5, 110);
		tfAgility.setText(Integer.toString(euUnit.Agility));
		//Size
		UEGraph.drawString("Size:", 5, 130);
		tfSize.setText(Integer.toString(euUnit.Size));
        //Fatigue
        UEGraph.drawString("Fatigue:", 5, 150);
		tfFatigue.setText(Integer.toString(euUnit.Fatigue));

		//Weapon Skill
		UEGraph.drawString("Weapon Skill:", 160, 90);
		tfWeaponSkill.setText(Integer.toString(euUnit.WeaponSkill));
		//Close Combat Damage (Normal hand / No Weapon)
		UEGraph.drawString("Hand Damage:", 160, 110);
		tfCloseCombatDamage.setText(Integer.toString(euUnit.CloseCombatDamage));
		//Toughness
		UEGraph.drawString("Toughness:", 160, 130);
		tfToughness.setText(Integer.toString(euUnit.Toughness));
		//Max size of item can carry
		UEGraph.drawString("Max Carry:", 160, 150);
		tfMaxSizeCanCarry.setText(Integer.toString(euUnit.MaxSizeCanCarry));

		//Title for Max/Curr values
		UEGraph.drawString("Max:", 495, 70);
		// These column headers sit at 495 and 548, the same x positions paint gives the max and
		// current fields.
		UEGraph.drawString("Cur:", 548, 70);

		//Action points
		UEGraph.drawString("Action Points:", 355, 90);
		// Labels are drawn at a text baseline, and paint sets each matching field's top 13 pixels
		// higher. For example, the label at y 90 goes with tfMAP at y 77.
		tfMAP.setText(Integer.toString(euUnit.MaxActionPoints));

		//Consititution current / Max
		UEGraph.drawString("Constitution:", 355, 110);
		tfMCon.setText(Integer.toString(euUnit.MaxConstitution));
		tfCCon.setText(Integer.toString(euUnit.CurrentConstitution));

		//Stamina current / Max
		UEGraph.drawString("Stamina:", 355, 130);
		tfMStam.setText(Integer.toString(euUnit.MaxStamina));
		tfCStam.setText(Integer.toString(euUnit.CurrentStamina));

		//Morale max / current
		UEGraph.drawString("Morrale:", 355, 150);
		tfMMor.setText(Integer.toString(euUnit.MaxMorrale));
		tfCMor.setText(Integer.toString(euUnit.CurrentMorrale));

		//Terrain Band
		UEGraph.drawString("Terrain Band:", 345, 175);
		cTerrainBand.select(euUnit.TerrainMovementBand);

		//Start Round
		UEGraph.drawString("Start Round:", 345, 200);
		tfStartRound.setText(Integer.toString(euUnit.StartRound));

		//Checkboxes
		cbCanEquip.setState((euUnit.Flags & 0x1)==0x1);
		// Each checkbox mirrors one bit of euUnit.Flags, and itemStateChanged sets or clears the
		// same bit. Example: Flags 0x81 ticks Can be Equiped and Manual Deploy and leaves the
		// other four here clear.
		cbManualDeploy.setState((euUnit.Flags & 0x80)==0x80);
		cbCantPickUpDrop.setState((euUnit.Flags & 0x2)==0x2);
		cbItemsLostWithUnit.setState((euUnit.Flags & 0x8)==0x8);
		cbCantPickUpDropChange.setState((euUnit.Flags & 0x4)==0x4);
		cbImmuneToMorrale.setState((euUnit.Flags & 0x10)==0x10);

		//Team VPs
		yPos=264;
		UEGraph.drawString("Team:", 5, yPos+16);
		xPos=5;
		for(int i=0;i<lsse.Teams.length;i++){
			// xPos holds the longest team-name length in characters, starting at 5. Example: names
			// RED and MARINES give 7, then 8 after the spacing char, then 88 pixels. The VP column
			// starts at 88 and the morale column at 176.
			if (lsse.Teams[i].name.length()>xPos) xPos=lsse.Teams[i].name.length();
			UEGraph.drawString(lsse.Teams[i].name, 5, yPos+32+i*20);
		}
		xPos++;	//1 spacing char
		xPos *= 11;	//Now in pixels (11 pixels per char width)
		UEGraph.drawString("Victory", xPos, yPos);
		UEGraph.drawString("Points:", xPos, yPos+16);

		UEGraph.drawString("Morale", xPos+88, yPos);
		UEGraph.drawString("Value:", xPos+88, yPos+16);

		// Declared outside the loop so that afterwards i equals the team count, which places the
		// region labels below.
		int i;
		for (i=0;i<lsse.Teams.length;i++){
			// These arrays are indexed by team, so they are expected to hold at least as many
			// entries as lsse.Teams.
			tfVP[i].setText(Integer.toString(euUnit.VictoryPoint[i]));
			tfM[i].setText(Integer.toString(euUnit.MorraleValue[i]));
		}

		//Armour front/left/right/rear AND weight
		UEGraph.drawString("Armour:", 355, yPos);
		UEGraph.drawString("Front", 430, yPos);
		tfAFront.setText(Integer.toString(euUnit.ArmourFront));
		UEGraph.drawString("Left", 355, yPos+16);
		tfALeft.setText(Integer.toString(euUnit.ArmourLeft));
		UEGraph.drawString("Right", 505, yPos+16);
		tfARight.setText(Integer.toString(euUnit.ArmourRight));
		UEGraph.drawString("Rear", 430, yPos+32);
		tfARear.setText(Integer.toString(euUnit.ArmourRear));
		UEGraph.drawString("Weight",355,yPos+48);
		tfAWeight.setText(Integer.toString(euUnit.ArmourWeight));

		//Checkboxes
		cbThreatArmour.setState((euUnit.Flags & 0x20)==0x20);
		// Same bit scheme as the first six checkboxes, continuing through 0x10000 for Ignore 0
		// threat units.
		cbThreatIgnoreItems.setState((euUnit.Flags & 0x40)==0x40);
		cbDontReseveAPs.setState((euUnit.Flags & 0x100)==0x100);
		cbAlwaysReserveAPs.setState((euUnit.Flags & 0x200)==0x200);
		cbMoveSafely.setState((euUnit.Flags & 0x400)==0x400);
		cbPatrolsRatherThanThreats.setState((euUnit.Flags & 0x800)==0x800);
        cbAttackVisible.setState((euUnit.Flags & 0x1000)==0x1000);
		cbAutoWeaponReload.setState((euUnit.Flags & 0x2000)==0x2000);
		cbAttackTerrain.setState((euUnit.Flags & 0x4000)==0x4000);
		cbThreatIgnoreRegion.setState((euUnit.Flags & 0x8000)==0x8000);
		cbIgnoreZeroThreat.setState((euUnit.Flags & 0x10000)==0x10000);

		//Region threat value label
		int y=yPos+i*20+79+14;	//Right under team VP's
		// y is 264 + teams*20 + 93. With 2 teams that is 397, the baseline beside the region value
		// field, which paint puts at 264+40+19+60 = 383.
		UEGraph.drawString("Value:", 490, y);

		//Set min aimed range
        UEGraph.drawString("Min Aimed Range:", 350, y+25);
        tfMinAimed.setText(Integer.toString(euUnit.MinAimedRange));

		//Set min snap
        UEGraph.drawString("Min Snap Range:", 350, y+45);
        tfMinSnap.setText(Integer.toString(euUnit.MinSnapRange));

		// A unit without a RegionThreatValue array gets disabled region controls, and its region
		// field text is left unchanged.
		cRegions.setEnabled(euUnit.RegionThreatValue!=null);
		tfRegions.setEnabled(euUnit.RegionThreatValue!=null);
		if(euUnit.RegionThreatValue!=null) tfRegions.setText(Integer.toString(euUnit.RegionThreatValue[cRegions.getSelectedIndex()]));
	}

	/**
	 * Read and replace the unit's DeathEffects object. Both dereference euUnit, so they need a
	 * unit to be set.
	 */
	protected CauseAndEffect GetCAE(){
		return euUnit.DeathEffects;
	}

	protected void SetDeathEffects(CauseAndEffect  CE){
		euUnit.DeathEffects=CE;
	}

	/**
	 * Apart from Set to Max, each branch opens a dialog and passes this panel as the owner
	 * argument. Results come back later through methods such as SetAutoDeploy or SetDeathEffects.
	 */
	public void actionPerformed(ActionEvent evt){
		if (evt.getSource()==butLevels){
			// The two PullDownCheckBoxList calls differ only in the third argument, 0 here and 1
			// for the flags button.
			new PullDownCheckBoxList(lsse, this, 0, euUnit, UEGraph.getFontMetrics());
			return;
		}
		if(evt.getSource()==butFlags){
			//Edit user defined flags
			new PullDownCheckBoxList(lsse, this, 1, euUnit,UEGraph.getFontMetrics());
			return;
		}
		if (evt.getSource()==butEditEquipment){
			new UnitItemEditor(lsse, this, euUnit);
			return;
		}
		if (evt.getSource()==butAutoDeploy){
			// The autodeploy area is passed as a Rectangle built from StartX, StartY, StartDX and
			// StartDY. SetAutoDeploy unpacks a Rectangle in the same order.
			new AutoDeployDialog(lsse, this, new Rectangle(euUnit.StartX,euUnit.StartY,euUnit.StartDX,euUnit.StartDY));
			return;
		}
		if (evt.getSource()==butSetMax){
			// Copies each maximum into the current value and mirrors the max field text into the
			// current fields. The text listeners then parse those texts and store the same numbers
			// again.
			euUnit.CurrentConstitution=euUnit.MaxConstitution;
			euUnit.CurrentStamina=euUnit.MaxStamina;
			euUnit.CurrentMorrale=euUnit.MaxMorrale;
			tfCCon.setText(tfMCon.getText());
			tfCStam.setText(tfMStam.getText());
			tfCMor.setText(tfMMor.getText());
			return;
		}
		if(evt.getSource()==butDeathEffects){
			new CauseAndEffectWindow(lsse, this, "Unit Death effects", 1, 0);
			return;
		}
		// These last two branches do not return, but since an event has a single source, at most
		// one of them runs.
		if(evt.getSource()==butTargetTerrains){
			new TargetTerrainDialog(lsse,this);
		}
		if(evt.getSource()==butPatrol){
			new UnitPatrolDialog(lsse,this);
		}
    }

	/**
	 * Writes the Rectangle back into the four start fields in the order actionPerformed packed
	 * them.
	 */
	protected void SetAutoDeploy(Rectangle R){
		euUnit.StartX=R.x;
		euUnit.StartY=R.y;
		euUnit.StartDX=R.width;
		euUnit.StartDY=R.height;
	}

	/**
	 * x is a generic item number, with -1 meaning nothing is held. The first item with that number
	 * becomes ItemHeld. If none matches, ItemHeld keeps its earlier value, or stays null for -1.
	 */
	protected void HeldItemChangeNotify(int x){
		if (x==-1) euUnit.ItemHeld=null;
		if(parent.getClass().getName().equals("CAEUnitEditorWindow")){
			//Called from within CAEUnitEditorWindow
			if (euUnit.ItemsHeld==null) return;
			for (int i=0;i<euUnit.ItemsHeld.length;i++){
				if (x==euUnit.ItemsHeld[i].GenericItemNumber){
					euUnit.ItemHeld=euUnit.ItemsHeld[i];
					break;
	        	}
    	    }
		} else {
			//Check installed items
			if(lsse.Items==null) return;
			for (int i=0;i<lsse.Items.length;i++){
				if((lsse.Items[i].Owner==euUnit)&&(x==lsse.Items[i].GenericItemNumber)) {
					euUnit.ItemHeld=lsse.Items[i];
		    		break;
				}
	    	}
		}
	}

	/**
	 * Replaces the unit's item set with eis. Inside a CAEUnitEditorWindow the array is used as is.
	 * Otherwise the unit's old entries in lsse.Items are swapped for eis. In both cases ItemHeld
	 * is cleared when its generic item number is no longer among the unit's items.
	 */
	protected void NotifyItemChange(EditorItem[] eis){
		if(parent.getClass().getName().equals("CAEUnitEditorWindow")){
			//Called from within CAEUnitEditorWindow
			euUnit.ItemsHeld=eis; //set to new items list
			if ((eis != null)&&(euUnit.ItemHeld != null)){
				int i=0;
	    		// The loop stops at the first entry with the held item's generic number. Reaching
	    		// eis.length means it was not found, and ItemHeld stays null.
	    		for (i=0;(i<eis.length)&&(euUnit.ItemHeld.GenericItemNumber != eis[i].GenericItemNumber);i++);
		    	euUnit.ItemHeld=null;
		    	if(i!=eis.length) euUnit.ItemHeld=eis[i]; //If we found holding item in new list reassign
		    } else euUnit.ItemHeld = null;
		} else {
			//Merge eis into lsse.Items
			int m=(lsse.Items==null)?0:lsse.Items.length;
			// m ends as the number of items owned by other units. Example: 5 items, 2 owned by
			// this unit, and eis holding 3 gives m=3 and n=6.
			if(m>0) for(int i=0;i<lsse.Items.length;i++) if (lsse.Items[i].Owner==euUnit) m--;
            int n=m+((eis==null)?0:eis.length);
            // When no items remain anywhere, the shared list is set to null rather than to an
            // empty array.
            if (n==0){
	    		lsse.Items=null;
		    }else{
				EditorItem[] new_Items = new EditorItem[n];
				m=0;
				// m is reused as the write index. Other owners' items are kept in their original
				// order and the new items go after them.
				if(lsse.Items!=null) for(int i=0;i<lsse.Items.length;i++) if(lsse.Items[i].Owner!=euUnit) new_Items[m++]=lsse.Items[i];
				if (eis!=null) System.arraycopy(eis, 0, new_Items, m, eis.length);
				lsse.Items=new_Items;
		    }

		    //If holding one of units items must check its still held
		    m=0;
		    // Looks for an item of this unit with the held item's generic number. ItemHeld keeps
		    // its current reference when one exists, and is cleared only when the search runs off
		    // the end or the list is null.
		    if ((lsse.Items!=null)&&(euUnit.ItemHeld!=null))
	    		for (m=0;(m<lsse.Items.length)&&
	    		 ((lsse.Items[m].Owner != euUnit)||
	    	              (euUnit.ItemHeld.GenericItemNumber != lsse.Items[m].GenericItemNumber)
	    		);m++);
	    	if((lsse.Items==null)||(m==lsse.Items.length)) euUnit.ItemHeld=null;
		 }
 		// Redraws after both paths, so the held-item pull-down is reset from the changed unit.
 		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Stores the new type index, refreshes a UnitEditor parent's unit list, and redraws so the
	 * type box shows the new type's details.
	 */
	protected void NotifyUnitTypeChange(int n){
		euUnit.UnitType=n;
		if(parent.getClass().getName().equals("UnitEditor")) ((UnitEditor) parent).UpdateUnitSelector();
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Team and terrain-band choices store their selected index. Checkboxes set or clear one bit of
	 * Flags. The region choice reloads the region field.
	 */
	public void itemStateChanged(ItemEvent e) {
		if ((e.getSource() == cTeams) && (e.getStateChange() == ItemEvent.SELECTED)){
			euUnit.TeamNumber=cTeams.getSelectedIndex();
			return;
		}

		// No return here. The event goes on through the checks below, none of which match
		// cTerrainBand.
		if ((e.getSource() == cTerrainBand) && (e.getStateChange() == ItemEvent.SELECTED)){
			euUnit.TerrainMovementBand=cTerrainBand.getSelectedIndex();
		}

		if (e.getID() != ItemEvent.ITEM_STATE_CHANGED) return; //Return if not change in item state

		//Checkboxes
		if(e.getSource()==cbCanEquip){
			// Selecting ORs in the bit, and clearing ANDs with a mask that has every bit up to
			// 0x80000 set except this one. Example: Flags 0x83 becomes 0x82 when Can be Equiped is
			// cleared.
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x1;
		    else euUnit.Flags &= 0xFFFFE;
			return;
		}

		if(e.getSource()==cbItemsLostWithUnit){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x8;
		    else euUnit.Flags &= 0xFFFF7;
			return;
		}

		if(e.getSource()==cbImmuneToMorrale){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x10;
		    else euUnit.Flags &= 0xFFFEF;
			return;
		}

		if(e.getSource()==cbManualDeploy){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x80;
		    else euUnit.Flags &= 0xFFF7F;
			return;
		}

		if(e.getSource()==cbCantPickUpDrop){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x2;
		    else euUnit.Flags &= 0xFFFFD;
			return;
		}

		if(e.getSource()==cbCantPickUpDropChange){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x4;
		    else euUnit.Flags &= 0xFFFFB;
			return;
		}

		if(e.getSource()==cbThreatArmour){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x20;
		    else euUnit.Flags &= 0xFFFDF;
			return;
		}

		if(e.getSource()==cbThreatIgnoreItems){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x40;
		    else euUnit.Flags &= 0xFFFBF;
			return;
		}

		if(e.getSource()==cbDontReseveAPs){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x100;
		    else euUnit.Flags &= 0xFFEFF;
			return;
		}

		if(e.getSource()==cbAlwaysReserveAPs){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x200;
		    else euUnit.Flags &= 0xFFDFF;
			return;
		}

		if(e.getSource()==cbMoveSafely){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x400;
		    else euUnit.Flags &= 0xFFBFF;
			return;
		}

		if(e.getSource()==cbPatrolsRatherThanThreats){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x800;
		    else euUnit.Flags &= 0xFF7FF;
			return;
		}

		if(e.getSource()==cbAttackVisible){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x1000;
		    else euUnit.Flags &= 0xFEFFF;
			return;
		}

		if(e.getSource()==cbAutoWeaponReload){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x2000;
		    else euUnit.Flags &= 0xFDFFF;
			return;
		}

		if(e.getSource()==cbAttackTerrain){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x4000;
		    else euUnit.Flags &= 0xFBFFF;
			return;
		}

		if(e.getSource()==cbThreatIgnoreRegion){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x8000;
		    else euUnit.Flags &= 0xF7FFF;
			return;
		}

		if(e.getSource()==cbIgnoreZeroThreat){
			if(e.getStateChange()==ItemEvent.SELECTED)
			  euUnit.Flags |= 0x10000;
		    else euUnit.Flags &= 0xEFFFF;
			return;
		}

		// Changing region shows that region's stored value, or 0 when the unit has no region
		// array. Nothing is written to the unit here.
		if ((e.getSource() == cRegions) && (e.getStateChange() == ItemEvent.SELECTED)){
			int m=(euUnit.RegionThreatValue==null)?0:euUnit.RegionThreatValue[cRegions.getSelectedIndex()];
			tfRegions.setText(Integer.toString(m));
			return;
		}
	}

	//Key listener :-
	public void keyPressed(KeyEvent keyevent){
    }

	public void keyReleased(KeyEvent keyevent){
	}

	/**
	 * Filters typing only. Text that arrives another way is handled in textValueChanged, where
	 * anything unparsable becomes 0.
	 */
	public void keyTyped(KeyEvent keyevent){
		char c= keyevent.getKeyChar();

		// Digits, backspace (char 8) and '-' get through. Every other typed character is consumed
		// and never reaches the field.
		if(!Character.isDigit(c)&&(c!=8)&&(c!='-')) keyevent.consume();	//Non int

		// The search ends with i equal to the team count when the source is not a morale field,
		// and then the minus is consumed too.
		if (c=='-'){
			//Minus sign only allowed in morale value fields
			int i=0;
			for(;(i<lsse.Teams.length)&&(tfM[i]!=keyevent.getSource());i++);
		   	if(i==lsse.Teams.length) keyevent.consume();
        }
	}

	//Text listener :-
   	public void textValueChanged(TextEvent textevent) {
		// Each branch parses its field, replaces bad or out-of-range input with 0, and stores the
		// value at once, so the unit changes on every keystroke.
		int i;

		// Only value-change events are handled. Any other event id returns before any field is
		// read.
		if(textevent.getID()!=TextEvent.TEXT_VALUE_CHANGED) return; //Return not changed text

		//**** Text Fields int checker below @@@@@@@@@@@@@@@@

		//Name
		if (textevent.getSource()==uName){
			//New name assigned
			int caretPos=uName.getCaretPosition();
			// The name is stored as two lines of at most 8 characters joined by "//", while the
			// text area shows them split by "\n". This handler turns the typed text back into
			// the stored form. Example: typing "ABCDEFGHIJ" becomes "ABCDEFGH\nIJ" and is stored
			// as "ABCDEFGH//IJ".
			StringBuffer sbn=new StringBuffer(uName.getText().toUpperCase());//Make sure all uppercase

			//If line break missing or after the 8th char, insert one at char 8
			if((sbn.indexOf("\n")>8)||((sbn.indexOf("\n")==-1)&&(sbn.length()>8))){
				// The break goes after the 8th character, so the first line never holds more than
				// 8.
				sbn.insert(8, "\n");
				// The caret moves right by the inserted character only when it sat past the new
				// break, so typing keeps its place.
				if (caretPos>sbn.indexOf("\n")) caretPos++;
			}

			//Must also replace "\n" with '//'
			if (sbn.indexOf("\n")!=-1)
				sbn.replace(sbn.indexOf("\n"), sbn.indexOf("\n")+1, "//");

			//Compare entry (as affected by earlier lines) with current entry
			if ((sbn.toString()).equals(euUnit.name)) return;	//no change

			//Otherwise set new unit name
			while(sbn.indexOf("\n")!=-1)
				sbn.delete(sbn.indexOf("\n"), sbn.indexOf("\n")+1);	//Delete all line feeds

			// Keeps the "//" and at most 8 characters after it. Example: "ABCDEFGH//IJKLMNOPQ" has
			// "//" at index 8, so it is cut to length 18, giving "ABCDEFGH//IJKLMNOP".
			if((sbn.indexOf("//")!=-1)&&(sbn.length()>(sbn.indexOf("//")+10))) sbn.setLength(sbn.indexOf("//")+10);

			//Store new name
			euUnit.name=sbn.toString();
			//Format for display
			StringTokenizer cst = new StringTokenizer(euUnit.name, "//", false);	//Deliminiter is '//'
			// The display form is rebuilt from the stored name, so the area shows the trimmed,
			// upper-case result rather than the raw typing.
			String nn=new String(((cst.hasMoreTokens())?cst.nextToken():"")+((sbn.indexOf("//")!=-1)?"\n":"")+
						 ((cst.hasMoreTokens())?cst.nextToken():""));
			uName.setText(nn);
			// The unit list of a UnitEditor parent is refreshed so it shows the new name.
			if(parent.getClass().getName().equals("UnitEditor")) ((UnitEditor) parent).UpdateUnitSelector();
			// setText has replaced the whole text, so the saved caret position is put back to keep
			// typing in place.
			uName.setCaretPosition(caretPos);
			return;
		}

		//Strength
		if (textevent.getSource()==tfStrength){
		  	// The accepted range is 0 to 4094. Empty text, "-5" or "5000" all store 0, and "250"
		  	// stores 250. The other plain numeric fields below use the same rule.
		  	try {
				i=Integer.parseInt(tfStrength.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.Strength=i;
			return;
		}
		//Agility
		if (textevent.getSource()==tfAgility){
		  	try {
				i=Integer.parseInt(tfAgility.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.Agility=i;
			return;
		}
		//WeaponSkill
		if (textevent.getSource()==tfWeaponSkill){
		  	try {
				i=Integer.parseInt(tfWeaponSkill.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.WeaponSkill=i;
			return;
		}
		//Close Combat Damage (Unarmed)
		if (textevent.getSource()==tfCloseCombatDamage){
		  	try {
				i=Integer.parseInt(tfCloseCombatDamage.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.CloseCombatDamage=i;
			return;
		}
		//Toughness
		if (textevent.getSource()==tfToughness){
		  	try {
				i=Integer.parseInt(tfToughness.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.Toughness=i;
			return;
		}
		//Size
		if (textevent.getSource()==tfSize){
		  	try {
				i=Integer.parseInt(tfSize.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.Size=i;
			return;
		}
		//Max size can carry
		if (textevent.getSource()==tfMaxSizeCanCarry){
		  	try {
				i=Integer.parseInt(tfMaxSizeCanCarry.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.MaxSizeCanCarry=i;
			return;
		}

        //Fatique
		if (textevent.getSource()==tfFatigue){
		  	try {
				i=Integer.parseInt(tfFatigue.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.Fatigue=i;
			return;
		}

		//Max AP
		if (textevent.getSource()==tfMAP){
		  	try {
				i=Integer.parseInt(tfMAP.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.MaxActionPoints=i;
			return;
		}
		//Curr Const
		if (textevent.getSource()==tfCCon){
		  	try {
				i=Integer.parseInt(tfCCon.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			// Current and max values are range-checked separately here. Only the Set to Max button
			// copies max into current.
			euUnit.CurrentConstitution=i;
			return;
		}
		//Max Const
		if (textevent.getSource()==tfMCon){
		  	try {
				i=Integer.parseInt(tfMCon.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.MaxConstitution=i;
			return;
		}
		//Curr Stam
		if (textevent.getSource()==tfCStam){
		  	try {
				i=Integer.parseInt(tfCStam.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.CurrentStamina=i;
			return;
		}
		//Max Stam
		if (textevent.getSource()==tfMStam){
		  	try {
				i=Integer.parseInt(tfMStam.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.MaxStamina=i;
			return;
		}
		//Curr Morrale
		if (textevent.getSource()==tfCMor){
		  	try {
				i=Integer.parseInt(tfCMor.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.CurrentMorrale=i;
			return;
		}
		//Max Morrale
		if (textevent.getSource()==tfMMor){
		  	try {
				i=Integer.parseInt(tfMMor.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.MaxMorrale=i;
			return;
		}
		//Start Round
		if (textevent.getSource()==tfStartRound){
		  	try {
				i=Integer.parseInt(tfStartRound.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.StartRound=i;
			return;
		}
		//armour front
		if (textevent.getSource()==tfAFront){
		  	try {
				i=Integer.parseInt(tfAFront.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.ArmourFront=i;
			return;
		}
		//armour left
		if (textevent.getSource()==tfALeft){
		  	try {
				i=Integer.parseInt(tfALeft.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.ArmourLeft=i;
			return;
		}
		//armour right
		if (textevent.getSource()==tfARight){
		  	try {
				i=Integer.parseInt(tfARight.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.ArmourRight=i;
			return;
		}
		//armour rear
		if (textevent.getSource()==tfARear){
		  	try {
				i=Integer.parseInt(tfARear.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.ArmourRear=i;
			return;
		}
		//armour weight
		if (textevent.getSource()==tfAWeight){
		  	try {
				i=Integer.parseInt(tfAWeight.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.ArmourWeight=i;
			return;
		}

		//Region threat value
		if ((textevent.getSource()==tfRegions)&&(euUnit.RegionThreatValue!=null)){
		  	// The branch is entered only when the unit has a region array. Otherwise the event
		  	// falls through to the team loops, none of which match tfRegions, so the text is not
		  	// stored.
		  	try {
				i=Integer.parseInt(tfRegions.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			// The value goes into the slot of the region currently selected in cRegions, the same
			// slot that itemStateChanged shows.
			euUnit.RegionThreatValue[cRegions.getSelectedIndex()]=i;
			return;
		}

		//Min aimed range
		if (textevent.getSource()==tfMinAimed){
		  	try {
				i=Integer.parseInt(tfMinAimed.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.MinAimedRange = i;
			return;
		}

		//Min snap range
		if (textevent.getSource()==tfMinSnap){
		  	try {
				i=Integer.parseInt(tfMinSnap.getText());
			}
		  	catch(NumberFormatException nfe){
				i=0; //too large/small/not a number
		  	}

			if ((i>4094)||(i<0)) i=0; //out of range
			euUnit.MinSnapRange = i;
			return;
		}

		//Team morale values
		for(i=0;i<lsse.Teams.length;i++){
			// The field's position in tfM is the team index, which selects the MorraleValue entry.
			if (tfM[i]==textevent.getSource()){
				int z;
			  	try {
					z=Integer.parseInt(tfM[i].getText());
				}
			  	catch(NumberFormatException nfe){
					z=0; //too large/small/not a number
			  	}

				// Morale values are only capped above. For example "3000" stores 2047, "-40"
				// stores -40, and "-" alone fails to parse and stores 0.
				if (z>2047) z=2047; //cap at 2047, negative values allowed
				euUnit.MorraleValue[i]=z;
				return;
			}
		}
		//Team VPs
		for(i=0;i<lsse.Teams.length;i++){
			if (tfVP[i]==textevent.getSource()){
				int z;
			  	try {
					z=Integer.parseInt(tfVP[i].getText());
				}
			  	catch(NumberFormatException nfe){
					z=0; //too large/small/not a number
			  	}

				// Victory points follow the 0 to 4094 rule, so negatives typed here store 0.
				if ((z>4094)||(z<0)) z=0; //out of range
				euUnit.VictoryPoint[i]=z;
				return;
			}
		}
	}


	//**** Text Fields value checker ABOVE @@@@@@@@@@@@@@@@

	public void paint(Graphics g) {
       	// Copies the off-screen image, then moves every control to its fixed place. Placement is
       	// redone on each paint, and the per-team rows rely on xPos and yPos from the last
       	// RepaintOffScreenImage.
       	UEGraph.setColor(new Color(240,240,240));
        UEGraph.drawLine(0, 0, 0, 1);

        //Draw off screen image
        g.drawImage(UEImage,0,0,null);

		//Re-size dependant components
		if(euUnit==null) return;

		// Fields have a fixed height of 20 and sit 13 pixels above the baselines of their labels
		// in the image. Moving a label means moving its field by the same amount.
		uName.setBounds(60,1,90,41);
		pdHeld.setBounds(425,0,182,34);
		butEditEquipment.setBounds(455,34,150,25);
		cTeams.setLocation(55,50);
		butDeathEffects.setBounds(260,47,80,25);
		butAutoDeploy.setBounds(350,47,100,25);
		tfStrength.setBounds(95,77,48,20);
		tfAgility.setBounds(95,97,48,20);
		tfSize.setBounds(95,117,48,20);
        tfFatigue.setBounds(95,137,48,20);
		tfWeaponSkill.setBounds(290,77,48,20);
		tfCloseCombatDamage.setBounds(290,97,48,20);
		tfToughness.setBounds(290,117,48,20);
		tfMaxSizeCanCarry.setBounds(290,137,48,20);
		tfMAP.setBounds(495, 77, 48, 20);
		tfMCon.setBounds(495, 97, 48, 20);
		tfCCon.setBounds(548, 97, 48, 20);
		tfMStam.setBounds(495, 117, 48, 20);
		tfCStam.setBounds(548, 117, 48, 20);
		tfMMor.setBounds(495, 137, 48, 20);
		tfCMor.setBounds(548, 137, 48, 20);
		butLevels.setBounds(5, 157,150, 22);
		cTerrainBand.setLocation(475,157);
		butSetMax.setBounds(540,157,65,25);
		butFlags.setBounds(5, 183,150, 22);
		tfStartRound.setBounds(475, 187, 48, 20);
		cbCanEquip.setLocation(5, 205);
		cbManualDeploy.setLocation(5, 225);
	   	cbCantPickUpDrop.setLocation(180, 205);
		cbItemsLostWithUnit.setLocation(180, 225);
		cbCantPickUpDropChange.setLocation(410, 205);
		cbImmuneToMorrale.setLocation(410, 225);

		int i;
		for(i=0;i<lsse.Teams.length;i++){
			// Team row i sits at yPos+19+i*20. With xPos 88, the VP fields start at x 88 and the
			// morale fields at x 176.
			tfVP[i].setBounds(xPos,yPos+19+i*20, 45, 20);
			tfM[i].setBounds(xPos+88,yPos+19+i*20, 45, 20);
		}

		tfAFront.setBounds(480, 251, 48, 20);
		tfALeft.setBounds(395, 267, 48, 20);
		tfARight.setBounds(555, 267, 48, 20);
		tfARear.setBounds(470, 283, 48, 20);
		tfAWeight.setBounds(415, 299, 48, 20);

		// i equals the team count after the loop, so the controls below start just under the last
		// team row. With 2 teams, y is 264+40+19 = 323.
		int y=yPos+i*20+19;	//Right under team VP's
		butTargetTerrains.setBounds(350, y, 200, 25);
		butPatrol.setBounds(350, y + 30, 200, 25);
		cRegions.setLocation(350,y + 60);
		tfRegions.setBounds(550, y + 60, 50, 20);
		tfMinAimed.setBounds(510, y + 85, 50, 20);
		tfMinSnap.setBounds(510, y + 105, 50, 20);

		//Check boxes
		cbThreatArmour.setLocation(5, y);
		// The lower checkboxes stack 20 pixels apart from y down, so with 2 teams the 11 boxes run
		// from 323 to 523.
		y += 20;
		cbThreatIgnoreItems.setLocation(5, y);
		y += 20;
		cbDontReseveAPs.setLocation(5, y);
		y += 20;
		cbAlwaysReserveAPs.setLocation(5, y);
		y += 20;
		cbMoveSafely.setLocation(5, y);
		y += 20;
		cbPatrolsRatherThanThreats.setLocation(5, y);
		y += 20;
		cbAttackVisible.setLocation(5, y);
		y += 20;
		cbAutoWeaponReload.setLocation(5, y);
		y += 20;
		cbAttackTerrain.setLocation(5, y);
		y += 20;
		cbThreatIgnoreRegion.setLocation(5, y);
		y += 20;
		cbIgnoreZeroThreat.setLocation(5, y);
	 }

	 //Mouse listener
	public void mouseClicked(MouseEvent me) {
    	// With no unit loaded, no type box is drawn and clicks are ignored.
    	if(euUnit==null) return;
        int x=me.getX(), y=me.getY();

		//Click on the unit type box opens the unit type selector
		if(x>=215) if(x<365) if (y>=0) if(y<33) {
        	// The hit area is the box drawn at x 215 to 364 and y 0 to 32.
        	new UnitSelectorWindow(lsse, this, 0, "Select Unit Type", euUnit.UnitType);
        }
    }
    /**
     * Empty bodies, present because MouseListener requires them. Only clicks are used.
     */
    public void mouseEntered(MouseEvent evt){}
	public void mouseExited(MouseEvent evt){}
	public void mousePressed(MouseEvent evt){}
	public void mouseReleased(MouseEvent evt){}
}
