/*
 * Edits the team currently chosen in the TeamSelector, reading and writing lsse.Teams at the index
 * ts.getPos() returns in every handler. Labels and pictures are drawn into an off-screen image
 * built in setBounds, and RepaintOffScreenImage also copies the team's values into the child
 * widgets. paint then places the widgets at fixed positions and copies the image to the screen.
 * Adding or removing a team resizes every per-team array held by terrains, generic items, units
 * and armours, and the deployment bitmasks, then calls reset to refresh both panels. setBounds
 * must run before anything is drawn, since TEGraph stays null until then.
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
import java.util.Arrays;

class TeamEditor extends Panel implements TextListener,MouseListener,ItemListener,KeyListener,ActionListener
{
	//stuff for team page
	private LaserSquadScenarioEditor lsse;
	private TextField tfName;
	private Button butAdd,butRemove,butCopy,butDeploy,butCredits,butMemory,butAddTerrain,butRemoveTerrain;
	/**
	 * Both start at -1 so the first setBounds call always builds the off-screen image, whatever
	 * size it is given.
	 */
	private int TEWidth = -1, TEHeight = -1;	//used for tracking if need to recreate off-screen image
	private Image TEImage = null;
	private Graphics TEGraph;
	private TeamSelector ts;
	private Choice cColour;
	/**
	 * Indexed directly by team.ColourOfBorders, so valid values are 0 to 15. The Choice maps to
	 * these with a skip: choice index 0 to 6 becomes 1 to 7, and 7 to 13 becomes 9 to 15, so
	 * entries 0 and 8 are never picked from the list.
	 */
	private final static Color[] colourData = new Color[] { new Color(0), new Color(192), new Color(12582912),
			new Color(12583104), new Color(49152), new Color(49344), new Color(12632064), new Color(12632256),
			new Color(0), new Color(255), new Color(16711680), new Color(16711935),
			new Color(65280), new Color(65535), new Color(16776960), new Color(16777215) };
	private TextField tfVPs;
	private PullDown pdCanDestroy;
	private Checkbox cbHuman,cbComputer,cbMorraleImunity;
	private TextArea taDeploy,taVictory;	//for the deployment and victory condition texts

	public TeamEditor(LaserSquadScenarioEditor lsse)
	{
		this.lsse = lsse;
		ts = new TeamSelector(lsse,this);
		add(ts);

		butAdd = new Button("Add new Team");
		butAdd.addActionListener(this);
		add(butAdd);
		butCopy = new Button("Copy Team");
		butCopy.addActionListener(this);
		add(butCopy);
		butRemove = new Button("Remove Team");
		butRemove.addActionListener(this);
		add(butRemove);
		tfName = new TextField("",17);
		tfName.setFont(lsse.font);
		tfName.addTextListener(this);
		add(tfName);

		cColour = new Choice();
		cColour.setFont(lsse.font);
		cColour.add("Blue");
		cColour.add("Red");
		cColour.add("Magenta");
		cColour.add("Green");
		cColour.add("Cyan");
		cColour.add("Yellow");
		cColour.add("White");
		cColour.add("Light Blue");
		cColour.add("Light Red");
		cColour.add("Light Magenta");
		cColour.add("Light Green");
		cColour.add("Light Cyan");
		cColour.add("Light Yellow");
		cColour.add("Light White");
		cColour.addItemListener(this);
		add(cColour);
		tfVPs = new TextField("",3);
		tfVPs.setFont(lsse.font);
		// The key listener blocks non-digit keys as they are typed, and the text listener then
		// stores the parsed value on the team.
		tfVPs.addKeyListener(this);
		tfVPs.addTextListener(this);
		add(tfVPs);
		cbHuman = new Checkbox("Can be Human");
		cbHuman.setFont(lsse.font);
		cbHuman.addItemListener(this);
		add(cbHuman);
		butCredits = new Button("Edit Team's Credits");
		butCredits.addActionListener(this);
		add(butCredits);
		cbComputer = new Checkbox("Can be Computer");
		cbComputer.setFont(lsse.font);
		cbComputer.addItemListener(this);
		add(cbComputer);
		butMemory = new Button("Edit unit's memory length");
		butMemory.addActionListener(this);
		add(butMemory);
		cbMorraleImunity = new Checkbox("Immune to Morrale");
		cbMorraleImunity.setFont(lsse.font);
		cbMorraleImunity.addItemListener(this);
		add(cbMorraleImunity);
		pdCanDestroy = new PullDown(lsse,this);
		add(pdCanDestroy);
		butAddTerrain = new Button("Add");
		butAddTerrain.addActionListener(this);
		add(butAddTerrain);
		butRemoveTerrain = new Button("Remove");
		butRemoveTerrain.addActionListener(this);
		add(butRemoveTerrain);
		taDeploy  = new TextArea("",10,40,TextArea.SCROLLBARS_VERTICAL_ONLY);
		taDeploy.setFont(lsse.font);
		taDeploy.addTextListener(this);
		add(taDeploy);
		taVictory = new TextArea("",10,40,TextArea.SCROLLBARS_VERTICAL_ONLY);
		taVictory.setFont(lsse.font);
		taVictory.addTextListener(this);
		add(taVictory);
		butDeploy = new Button("Deployment");
		butDeploy.addActionListener(this);
		add(butDeploy);

		addMouseListener(this);
	}
	/**
	 * Rebuilds the off-screen image and redraws it only when the size changes, so a plain move
	 * keeps the existing image.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		//if image size change then recreate image
		if(width != TEWidth || height != TEHeight) {
			TEWidth = width;
			TEHeight = height;
			TEImage = createImage(width,height);
			TEGraph = TEImage.getGraphics();
			RepaintOffScreenImage();
		}
		super.setBounds(x,y,width,height);
	}
	private void RepaintOffScreenImage()
	{
		// Read before the TEGraph check, so the selector's position must already be a valid index
		// into lsse.Teams.
		EditorTeam team = lsse.Teams[ts.getPos()];

		if(TEGraph == null) return;	//error

		TEGraph.setColor(new Color(240,240,240));
		TEGraph.fillRect(0,0,TEWidth,TEHeight);
		TEGraph.setColor(Color.BLACK);
		TEGraph.setFont(lsse.font);

		TEGraph.drawString("Team Name:",5,14);
		tfName.setText(team.name);

		TEGraph.drawString("Scanner image:",340,14);
		// Scales the 6x6 scanner picture up to 12x12 at (480,5), the same box mouseClicked tests
		// for a click on it.
		TEGraph.drawImage(team.ScannerPic,480,5,480+12,5+12,0,0,6,6,null);

		TEGraph.drawString("Deploy image:",5,44);
		// Drawn at (140,24), the top-left of the 32x32 box mouseClicked treats as the deploy
		// picture.
		TEGraph.drawImage(team.iDeployPic,140,24,null);

		TEGraph.drawString("Border Colour:", 200, 44);
		TEGraph.setColor(colourData[team.ColourOfBorders]);
		TEGraph.fillRect(340, 30, 20, 20);
		// Reverses the mapping in itemStateChanged, for example ColourOfBorders 9 selects index 7
		// ("Light Blue") and 7 selects index 6 ("White").
		cColour.select(team.ColourOfBorders-(team.ColourOfBorders>7?2:1));
		TEGraph.setColor(Color.BLACK);

		TEGraph.drawString("Victory Points For Killing Team:", 5, 70);
		tfVPs.setText(Integer.toString(team.VictoryPointsForWipeingOutEntirelyTeam));

		// flags bit 1 means the team can be human, bit 2 computer, and bit 4 immune to morale; the
		// same bits are set and cleared in itemStateChanged.
		cbHuman.setState((team.flags & 1) == 1);
		cbComputer.setState((team.flags & 2) == 2);
		cbMorraleImunity.setState((team.flags & 4) == 4);

		TEGraph.setColor(Color.BLACK);
		TEGraph.drawString("Terrains that",5,142);
		TEGraph.drawString("can destroy:", 5, 162);
		// The list may be null when the team has no destroyable terrains, since removing the last
		// entry sets it to null.
		pdCanDestroy.reset(team.TerrainsCanDestroyToMoveThrough,0);

		TEGraph.drawString("Deployment text:",5,185);
		// Null texts are shown as empty, and textValueChanged later stores a non-null string once
		// the area is edited.
		taDeploy.setText(team.DeploymentText==null?"":team.DeploymentText);

		TEGraph.drawString("Victory Condition text:", 5, 305);
		taVictory.setText(team.VictoryText==null?"":team.VictoryText);
	}
	public void paint(Graphics g)
	{
		// The three team buttons sit in a right-hand column 170 wide, stacked 28 pixels apart.
		int btnWidth = 170,tmpHeight = TEHeight;

		butAdd.setBounds(TEWidth - (btnWidth + 6), 3, btnWidth, 25);
		butCopy.setBounds(TEWidth - (btnWidth + 6), 3+28, btnWidth, 25);
		butRemove.setBounds(TEWidth - (btnWidth + 6), 3 + (28 * 2), btnWidth, 25);
		// Fits the selector below y=87 with a height rounded down to whole 34-pixel rows, for
		// example TEHeight 500 gives (500-87)/34 = 12 rows, 408 pixels.
		tmpHeight -= (86 + 1);
		tmpHeight = tmpHeight / 34;
		ts.setBounds(TEWidth - (btnWidth + 17), 86 + 1, btnWidth + 17, tmpHeight * 34);

		TEGraph.setColor(new Color(240, 240, 240));
		TEGraph.drawLine(0, 0, 0, 1);	//touch the image so it gets displayed
		g.drawImage(TEImage,0,0,null);

		tfName.setBounds(105,1,180,20);
		cColour.setLocation(365,28);
		tfVPs.setBounds(325, 28 + 27, 40, 20);
		cbHuman.setLocation(375, 28 + 27);
		butCredits.setBounds(5,86+4,150,25);
		cbComputer.setLocation(375, 77);
		butMemory.setBounds(170,86+4,160,25);
		cbMorraleImunity.setLocation(375, 102);
		pdCanDestroy.setBounds(140,130+3,182,34);
		butAddTerrain.setBounds(146+186,130+5,60,30);
		butRemoveTerrain.setBounds(146+256,130+5,60,30);

		// Both text areas span the width left of the selector column, TEWidth minus 170 minus a
		// 27-pixel margin.
		taDeploy.setBounds(5,190,TEWidth-btnWidth-27,100);
		taVictory.setBounds(5,205+100+5,TEWidth-btnWidth-27,100);
		butDeploy.setBounds(5,420,100,25);
	}
	/**
	 * Called by TeamSelector after a row click changes its position, so the widgets are reloaded
	 * from the newly selected team.
	 */
	protected void TeamSelectorNotifyChange()
	{
		RepaintOffScreenImage();
		repaint();
	}
	/**
	 * Stores the chosen picture on the selected team and redraws, so the new picture shows at
	 * once.
	 */
	protected void ChangeDeployPic(Image inewpic)
	{
		lsse.Teams[ts.getPos()].iDeployPic = inewpic;
		RepaintOffScreenImage();
		repaint();
	}
	protected void ChangeScannerPic(Image inewpic)
	{
		lsse.Teams[ts.getPos()].ScannerPic = inewpic;
		RepaintOffScreenImage();
		repaint();
	}
	/**
	 * The selector is refreshed first because its repaint clamps its position to the current team
	 * count; this panel then reads lsse.Teams at that clamped index.
	 */
	protected void reset()
	{
		ts.RepaintOffScreenImage();
		ts.repaint();
		RepaintOffScreenImage();
		repaint();
	}
	/**
	 * A null list becomes a one-element list, a terrain already present is ignored, and otherwise
	 * the index is appended and the list is sorted ascending.
	 */
	protected void NotifyAddCanDestroyTerrain(int teraindex)
	{
		EditorTeam team = lsse.Teams[ts.getPos()];

		if(team.TerrainsCanDestroyToMoveThrough == null) {
			team.TerrainsCanDestroyToMoveThrough = new int[1];
			team.TerrainsCanDestroyToMoveThrough[0] = teraindex;
			RepaintOffScreenImage();
			repaint();
			return;
		}
		//if already set just return
		if(ScenarioEditorUtility.arrayPos(team.TerrainsCanDestroyToMoveThrough,teraindex) != -1)
			return;

		team.TerrainsCanDestroyToMoveThrough =
			ScenarioEditorUtility.arrayAdd(team.TerrainsCanDestroyToMoveThrough,teraindex);
		Arrays.sort(team.TerrainsCanDestroyToMoveThrough);
		RepaintOffScreenImage();
		repaint();
	}
	//called to add a team
	private void AddTeam(EditorTeam toadd)
	{
		EditorTeam newTeams[] = new EditorTeam[lsse.Teams.length + 1];

		//add to teams
		System.arraycopy(lsse.Teams, 0, newTeams, 0, lsse.Teams.length);
		newTeams[lsse.Teams.length] = toadd;
		lsse.Teams = newTeams;

		//add in relvent team entries
		//add for Terrains
		int[] itmp;

		for(int i=0;i<lsse.Terrains.length;i++) {
			itmp = new int[lsse.Teams.length];
			System.arraycopy(lsse.Terrains[i].VictoryPoints,0,itmp,0,lsse.Teams.length-1);
			lsse.Terrains[i].VictoryPoints = itmp;
			itmp = new int[lsse.Teams.length];
			System.arraycopy(lsse.Terrains[i].Morrale, 0, itmp, 0, lsse.Teams.length - 1);
			lsse.Terrains[i].Morrale = itmp;
		}

		for(int i=0;i<lsse.GenericItems.length;i++) {
			itmp = new int[lsse.Teams.length];
			System.arraycopy(lsse.GenericItems[i].Cost, 0, itmp, 0, lsse.Teams.length - 1);
			lsse.GenericItems[i].Cost = itmp;
			itmp = new int[lsse.Teams.length];
			System.arraycopy(lsse.GenericItems[i].ThreatValue, 0, itmp, 0, lsse.Teams.length - 1);
			lsse.GenericItems[i].ThreatValue = itmp;
		}

		for(int i=0;i<lsse.Units.length;i++) {
			itmp = new int[lsse.Teams.length];
			System.arraycopy(lsse.Units[i].VictoryPoint,0,itmp,0,lsse.Teams.length-1);
			lsse.Units[i].VictoryPoint = itmp;
			itmp = new int[lsse.Teams.length];
			System.arraycopy(lsse.Units[i].MorraleValue, 0, itmp, 0, lsse.Teams.length - 1);
			lsse.Units[i].MorraleValue = itmp;
		}

		// Exactly five armour entries are adjusted, both here and when a team is removed.
		for(int i=0;i<5;i++) {
			itmp = new int[lsse.Teams.length];
			System.arraycopy(lsse.Armours[i].Cost, 0, itmp, 0, lsse.Teams.length - 1);
			lsse.Armours[i].Cost = itmp;
		}
		//notify editor of the change
		lsse.CheckCAEChange(5,0);

		//now notify UI of team changes
		reset();
	}
	public void actionPerformed(ActionEvent ae)
	{
		// The selected team is fetched once, before the source is checked, and shared by all
		// branches below.
		EditorTeam team = lsse.Teams[ts.getPos()];

		if(ae.getSource() == butCredits) {
			// The third argument chooses what is edited: 0 for credits here, 1 for memory length
			// from butMemory.
			new PullDownValueBoxList(lsse,this,0,team,TEGraph.getFontMetrics());
			return;
		}
		if(ae.getSource() == butMemory) {
			new PullDownValueBoxList(lsse,this,1,team,TEGraph.getFontMetrics());
			return;
		}
		if(ae.getSource() == butAddTerrain) {
			new TerrainSelectorWindow(lsse,this,0,"Select destroyable",
				0,0,4);
			return;
		}
		// When only one entry is left the list is set to null rather than an empty array, which
		// matches the null checks in NotifyAddCanDestroyTerrain and RepaintOffScreenImage.
		// Otherwise the entry at the pull-down's selected index is removed.
		if(ae.getSource() == butRemoveTerrain &&
			team.TerrainsCanDestroyToMoveThrough != null) {
			if(team.TerrainsCanDestroyToMoveThrough.length == 1) {
				team.TerrainsCanDestroyToMoveThrough = null;
			}
			else {
				team.TerrainsCanDestroyToMoveThrough =
					ScenarioEditorUtility.arrayDeleteElementAt(team.TerrainsCanDestroyToMoveThrough,pdCanDestroy.GetSelected());
			}
			RepaintOffScreenImage();
			repaint();
			return;
		}
		if(ae.getSource() == butAdd) {
			// New team defaults: flags 1 means human only, and border colour 14 shows as "Light
			// Yellow". The scanner picture is added to the scanner pool. CreditsAtDifficultyLevel
			// and MemoryLength hold one entry per difficulty level.
			EditorTeam newTeam = new EditorTeam();

			newTeam.name = new String("NEW TEAM");
			newTeam.flags = 1;
			newTeam.ColourOfBorders = 14;
			newTeam.VictoryPointsForWipeingOutEntirelyTeam = 100;
			newTeam.StartCredits = 200;
			newTeam.iDeployPic = createImage(32,32);
			newTeam.iDeployPic.getGraphics().setColor(Color.BLACK);
			newTeam.iDeployPic.getGraphics().fillRect(0, 0, 32, 32);
			newTeam.ScannerPic = createImage(6, 6);
			newTeam.ScannerPic.getGraphics().setColor(Color.BLACK);
			newTeam.ScannerPic.getGraphics().fillRect(0, 0, 6, 6);
			lsse.AddImageToScannerPool(newTeam.ScannerPic);
			// Both arrays are sized by MaxDifficultyLevel and start zero-filled.
			newTeam.CreditsAtDifficultyLevel = new int[lsse.MaxDifficultyLevel];
			newTeam.MemoryLength = new int[lsse.MaxDifficultyLevel];

			AddTeam(newTeam);
			reset();
			return;
		}
		if(ae.getSource() == butCopy) {
			// The copy made from the selected team is appended as the last team, with zeroed
			// per-team values as in AddTeam.
			AddTeam(new EditorTeam(team));
			reset();
			return;
		}
		// The only remaining team is never removed. The arrays are copied around the gap: with 4
		// teams and pos 1, entry 0 is copied, then entries 2 and 3 move down to 1 and 2.
		if(ae.getSource() == butRemove && lsse.Teams.length > 1) {
			int pos = ts.getPos();
			EditorTeam[] newTeams = new EditorTeam[lsse.Teams.length-1];

			//reassign and change unit team numbers
			if(pos != 0)
				System.arraycopy(lsse.Teams,0,newTeams,0,pos);
			if(pos != lsse.Teams.length-1)
				System.arraycopy(lsse.Teams, pos + 1, newTeams, pos, (lsse.Teams.length - 1) - pos);
			lsse.Teams = newTeams;

			//remove entries of team
			//terrains
			for(int i=0;i<lsse.Terrains.length;i++) {
				lsse.Terrains[i].VictoryPoints = ScenarioEditorUtility.arrayDeleteElementAt(
					lsse.Terrains[i].VictoryPoints, pos);
				lsse.Terrains[i].Morrale = ScenarioEditorUtility.arrayDeleteElementAt(
					lsse.Terrains[i].Morrale, pos);
			}
			for(int i=0;i<lsse.GenericItems.length;i++) {
				lsse.GenericItems[i].Cost = ScenarioEditorUtility.arrayDeleteElementAt(
					lsse.GenericItems[i].Cost, pos);
				lsse.GenericItems[i].ThreatValue = ScenarioEditorUtility.arrayDeleteElementAt(
					lsse.GenericItems[i].ThreatValue, pos);
			}
			for(int i=0;i<lsse.Units.length;i++) {
				// Units above the removed team shift down one, and units of the removed team move
				// to the team before it, for example with pos 2, team 2 becomes 1 and team 3
				// becomes 2. Units of team 0 stay at 0 when team 0 is removed.
				if(lsse.Units[i].TeamNumber >= pos && lsse.Units[i].TeamNumber > 0)
					lsse.Units[i].TeamNumber--;
				lsse.Units[i].VictoryPoint = ScenarioEditorUtility.arrayDeleteElementAt(
					lsse.Units[i].VictoryPoint, pos);
				lsse.Units[i].MorraleValue = ScenarioEditorUtility.arrayDeleteElementAt(
					lsse.Units[i].MorraleValue, pos);
			}
			for(int i=0;i<5;i++)
				lsse.Armours[i].Cost = ScenarioEditorUtility.arrayDeleteElementAt(lsse.Armours[i].Cost, pos);
			//deployment squares hold one bit per team: drop bit pos and move the higher bits down
			for(int i=0;i<lsse.DeploymentMap.length;i++)
				lsse.DeploymentMap[i] = (lsse.DeploymentMap[i] & ((1 << pos) - 1)) | ((lsse.DeploymentMap[i] >>> (pos + 1)) << pos);
			lsse.CheckCAEChange(4,pos);
			reset();
			return;
		}
		if(ae.getSource() == butDeploy) {
			// The dialog gets the selected team's index so it can edit that team's bit in the
			// deployment map.
			new DeployMapEditorDialog(lsse,this,ts.getPos());
			return;
		}
	}
	/**
	 * Only digits and backspace reach tfVPs. Anything else that gets in, such as pasted text,
	 * becomes 0 in textValueChanged.
	 */
	public void keyTyped(KeyEvent ke)
	{
		char c = ke.getKeyChar();

		if(!Character.isDigit(c)) {	//if not a number
			if(c != '\b')	//if not remove char
				ke.consume();		//remove char
		}
	}
	public void keyPressed(KeyEvent ke) { }
	public void keyReleased(KeyEvent ke) { }
	public void itemStateChanged(ItemEvent ie)
	{
		EditorTeam team = lsse.Teams[ts.getPos()];

		if(ie.getSource() == cColour) {
			// Turns the Choice index into a palette index, for example "Light Red" at index 8
			// gives ColourOfBorders 10.
			team.ColourOfBorders = cColour.getSelectedIndex();
			team.ColourOfBorders += (team.ColourOfBorders > 6 ? 2 : 1);
			RepaintOffScreenImage();
			repaint();
		} //don't use else here, and so can fall through to below inst.
		if(ie.getSource() == cbHuman) {
			// Selecting sets the bit and clearing masks it off. The return skips the remaining
			// checks, since one event has one source.
			if(ie.getStateChange() == ItemEvent.SELECTED)
				team.flags |= 1;
			else
				team.flags &= 0xffffe;
			return;
		}
		if(ie.getSource() == cbComputer) {
			if(ie.getStateChange() == ItemEvent.SELECTED)
				team.flags |= 2;
			else
				team.flags &= 0xffffd;
			return;
		}
		if(ie.getSource() == cbMorraleImunity) {
			if(ie.getStateChange() == ItemEvent.SELECTED)
				team.flags |= 4;
			else
				team.flags &= 0xffffb;
			return;
		}
	}
	public void textValueChanged(TextEvent te)
	{
		int tmp=0,pos = ts.getPos();

		if(te.getSource() == tfName &&
				te.getID() == TextEvent.TEXT_VALUE_CHANGED) {
			// The caret is saved so rewriting the text in upper case does not move the cursor
			// while typing.
			tmp = tfName.getCaretPosition();
			//reset team name, so it is always in upper case and at most 17 chars
			lsse.Teams[pos].name = new String(tfName.getText().toUpperCase());
			if(lsse.Teams[pos].name.length() > 17)
				lsse.Teams[pos].name = lsse.Teams[pos].name.substring(0,17);

			// The field is only rewritten when normalising changed the text, for example "abc"
			// becomes "ABC". A later event with already-normalised text then makes no further
			// change.
			if(tfName.getText().equals(lsse.Teams[pos].name) == false) {
				tfName.setText(lsse.Teams[pos].name);
				tfName.setCaretPosition(tmp);
			}

			ts.RepaintOffScreenImage();	//so name changes in list too
			ts.repaint();
		}
		if(te.getSource() == tfVPs) {
			try {
				// Empty or non-numeric text and any value outside 0 to 4094 are all stored as 0,
				// for example "5000" becomes 0.
				tmp = Integer.parseInt(tfVPs.getText());
			}
			catch(NumberFormatException nfe) {
				tmp=0;
			}
			//check bounds
			if(tmp > 4094 || tmp < 0)
				tmp=0;
			lsse.Teams[pos].VictoryPointsForWipeingOutEntirelyTeam = tmp;
			return;
		}
		if(te.getSource() == taDeploy &&
				te.getID() == TextEvent.TEXT_VALUE_CHANGED)
			lsse.Teams[pos].DeploymentText = new String(taDeploy.getText());
		if(te.getSource() == taVictory &&
				te.getID() == TextEvent.TEXT_VALUE_CHANGED)
			lsse.Teams[pos].VictoryText = new String(taVictory.getText());
	}
	/**
	 * The two hit boxes match where RepaintOffScreenImage draws the deploy and scanner pictures.
	 * The selector is opened with the team's current picture.
	 */
	public void mouseClicked(MouseEvent me)
	{
		int x = me.getX(), y = me.getY();

		// if clicked on deploy picture :-
		if(x >= 140 && x < 140 + 32 && y >= 24 && y < 24 + 32) {
			new ImageSelector(lsse,this,7,"Select Deployment Picture",
				lsse.Teams[ts.getPos()].iDeployPic);
		}
		// if clicked on scanner picture :-
		if(x >= 480 && x < 480 + 12 && y >= 5 && y < 5 + 12) {
			new ImageSelector(lsse,this,8,"Select Team Scanner Picture",
				lsse.Teams[ts.getPos()].ScannerPic);
		}

	}
	public void mouseEntered(MouseEvent me) { }
	public void mouseExited(MouseEvent me) { }
	public void mousePressed(MouseEvent me) { }
	public void mouseReleased(MouseEvent me) { }
}
