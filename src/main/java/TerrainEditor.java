/*
 * Provides an AWT panel that edits one terrain of the scenario at a time. The terrain picked in
 * the TerrainSelector is read from lsse.Terrains; its labels, pictures and linked terrains are
 * drawn into an off-screen image, and text fields, checkboxes and buttons laid over that image
 * show and edit its fields. RepaintOffScreenImage is the central refresh: it stops the animation
 * thread, redraws the image, loads every control from the model, and computes the xPos/yPos layout
 * that paint then uses to place the team and movement fields. Listener methods write each edit
 * straight back into the selected terrain, and most of them call RepaintOffScreenImage and repaint
 * so that dependent controls follow. A background thread steps through the animation frames
 * collected while drawing and paints them into the same off-screen image.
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
import java.util.Vector;

/**
 * The panel is itself the listener for every control it owns, so each handler tells controls apart
 * by comparing the event source against the fields below.
 */
class TerrainEditor
    extends Panel
    implements ActionListener, Runnable, KeyListener, TextListener, MouseListener, ItemListener {
    private LaserSquadScenarioEditor lsse;
    /**
     * The selector's GetPointer index is the terrain that every handler in this panel reads and
     * writes.
     */
    private TerrainSelector ts;
    private Button butAdd, butCopy, butRemove, butAnimMap, butAnimTarget, butAddKey, butRemoveKey;
    private PullDown ipdKey;
    private TextArea taName;
    private TextField tfStrength;
    private TextField tfProtect,tfAbsorbed,tfExplode,tfMaxHideSize;
    private Checkbox cbIsOpenable,cbCanHide,cbWillExplode,cbCanMoveThrough;
    private Checkbox cbCanSeeThrough,cbCanShootThrough,cbIsOpen,cbIsClosed,cbIsLocked,cbIsUnlocked;
    /**
     * Filled while drawing and read by run as triples: an int[] of frame index, countdown and x/y
     * position, then the Image[] of frames, then the int[] of per-frame times.
     */
    private Vector AnimationDetails=new Vector(10,1);
    /**
     * The off-screen picture behind the controls; it is recreated whenever the panel's size
     * changes.
     */
    private Image   TEImage = null;
    private Graphics TEGraph;
    /**
     * Starts at -1 so that the first setBounds call always differs and creates the off-screen
     * image.
     */
    private int TEWidth = -1;
    private int TEHeight = -1;
    /**
     * Holds the running animation thread, or null when none runs; run keeps looping only while
     * this still refers to a thread.
     */
    private Thread TerrainAnnimator=null;
    /**
     * Victory point fields, one per team, with indexes matching lsse.Teams and the terrain's
     * VictoryPoints array.
     */
    private TextField[] tfVP;
    private TextField[] tfM;
    /**
     * One field per movement band; the count is taken from terrain 0's MovementCost length, so all
     * terrains are assumed to share it.
     */
    private TextField[] tfMov;
    /**
     * Computed by RepaintOffScreenImage and read by paint to place the team and movement fields,
     * so paint relies on a refresh having run first.
     */
    private int xPos, yPos;
    /**
     * Index of the terrain whose keys were last loaded into ipdKey; -1 forces a reload on the next
     * click.
     */
    private int iLastSelected = -1;
    /**
     * Creates every control once and adds it to the panel. Positions are not set here; paint
     * assigns fixed bounds on each call. Each numeric field gets a key listener, which filters the
     * characters typed, and a text listener, which writes the value into the model.
     */
    public TerrainEditor(LaserSquadScenarioEditor lsse) {
        this.lsse = lsse;

        ts = new TerrainSelector(lsse, this, 0);
        add(ts);

        butAdd = new Button("Add new Terrain");
        butAdd.addActionListener(this);
        add(butAdd);

        butCopy = new Button("Copy Terrain");
        butCopy.addActionListener(this);
        add(butCopy);

        butRemove = new Button("Remove Terrain");
        butRemove.addActionListener(this);
        add(butRemove);

        taName = new TextArea("", 2, 8, TextArea.SCROLLBARS_NONE);
        taName.setFont(LaserSquadScenarioEditor.font);
        add(taName);
        taName.addTextListener(this);

        butAnimMap = new Button("Animate Terrain Picture");
        butAnimMap.addActionListener(this);
        add(butAnimMap);

        butAnimTarget = new Button("Animate Target Picture");
        butAnimTarget.addActionListener(this);
        add(butAnimTarget);

        tfStrength = new TextField(4);
        tfStrength.setFont(LaserSquadScenarioEditor.font);
        tfStrength.addKeyListener(this);
        tfStrength.addTextListener(this);
        add(tfStrength);

        tfProtect = new TextField(4);
        tfProtect.setFont(LaserSquadScenarioEditor.font);
        tfProtect.addKeyListener(this);
        tfProtect.addTextListener(this);
        add(tfProtect);

        tfAbsorbed = new TextField(4);
        tfAbsorbed.setFont(LaserSquadScenarioEditor.font);
        tfAbsorbed.addKeyListener(this);
        tfAbsorbed.addTextListener(this);
        add(tfAbsorbed);

        tfExplode = new TextField(4);
        tfExplode.setFont(LaserSquadScenarioEditor.font);
        tfExplode.addKeyListener(this);
        tfExplode.addTextListener(this);
        add(tfExplode);

        tfMaxHideSize = new TextField(4);
        tfMaxHideSize.setFont(LaserSquadScenarioEditor.font);
        tfMaxHideSize.addKeyListener(this);
        tfMaxHideSize.addTextListener(this);
        add(tfMaxHideSize);

        cbIsOpenable = new Checkbox("Is Openable");
        cbIsOpenable.setFont(LaserSquadScenarioEditor.font);
        cbIsOpenable.addItemListener(this);
        add(cbIsOpenable);

        cbCanHide = new Checkbox("Hiden Items");
        cbCanHide.setFont(LaserSquadScenarioEditor.font);
        cbCanHide.addItemListener(this);
        add(cbCanHide);

        cbWillExplode = new Checkbox("Explodes");
        cbWillExplode.setFont(LaserSquadScenarioEditor.font);
        cbWillExplode.addItemListener(this);
        add(cbWillExplode);

        cbCanMoveThrough = new Checkbox("Is Route");
        cbCanMoveThrough.setFont(LaserSquadScenarioEditor.font);
        cbCanMoveThrough.addItemListener(this);
        add(cbCanMoveThrough);

        cbCanSeeThrough = new Checkbox("Transparent");
        cbCanSeeThrough.setFont(LaserSquadScenarioEditor.font);
        cbCanSeeThrough.addItemListener(this);
        add(cbCanSeeThrough);

        cbCanShootThrough = new Checkbox("Shoot Through");
        cbCanShootThrough.setFont(LaserSquadScenarioEditor.font);
        cbCanShootThrough.addItemListener(this);
        add(cbCanShootThrough);

        cbIsOpen = new Checkbox("Open");
        cbIsOpen.setFont(LaserSquadScenarioEditor.font);
        cbIsOpen.addItemListener(this);
        add(cbIsOpen);

        cbIsClosed = new Checkbox("Closed");
        cbIsClosed.setFont(LaserSquadScenarioEditor.font);
        cbIsClosed.addItemListener(this);
        add(cbIsClosed);

        cbIsLocked = new Checkbox("Locked");
        cbIsLocked.setFont(LaserSquadScenarioEditor.font);
        cbIsLocked.addItemListener(this);
        add(cbIsLocked);

        cbIsUnlocked = new Checkbox("Unlocked");
        cbIsUnlocked.setFont(LaserSquadScenarioEditor.font);
        cbIsUnlocked.addItemListener(this);
        add(cbIsUnlocked);

        ipdKey = new PullDown(lsse, this, null, 0);
        add(ipdKey);

        butAddKey = new Button("Add key");
        butAddKey.addActionListener(this);
        add(butAddKey);

        butRemoveKey = new Button("Remove Key");
        butRemoveKey.addActionListener(this);
        add(butRemoveKey);

        // Sized from the current team list; Reset rebuilds these arrays when that count changes.
        tfVP = new TextField[lsse.Teams.length];
        tfM = new TextField[lsse.Teams.length];
        for (int i = 0; i < tfVP.length; i++) {
            tfVP[i] = new TextField(3);
            tfVP[i].setFont(LaserSquadScenarioEditor.font);
            tfVP[i].addKeyListener(this);
            tfVP[i].addTextListener(this);
            add(tfVP[i]);

            tfM[i] = new TextField(3);
            tfM[i].setFont(LaserSquadScenarioEditor.font);
            tfM[i].addKeyListener(this);
            tfM[i].addTextListener(this);
            add(tfM[i]);
        }

        // Reads terrain 0, so the terrain table must hold at least one entry when the panel is
        // built.
        tfMov = new TextField[lsse.Terrains[0].MovementCost.length];
        for (int i = 0; i < tfMov.length; i++) {
            tfMov[i] = new TextField(3);
            tfMov[i].setFont(LaserSquadScenarioEditor.font);
            tfMov[i].addKeyListener(this);
            tfMov[i].addTextListener(this);
            add(tfMov[i]);
        }

        addMouseListener(this);

        setBackground(new Color(240, 240, 240));
    }

    /**
     * Rebuilds the off-screen image only on a real size change. The image is 176 pixels narrower
     * than the panel because paint puts the Add, Copy and Remove buttons and the selector in that
     * right-hand column.
     */
    public void setBounds(int x, int y, int width, int height) {
        if (width != TEWidth || height != TEHeight) {
            this.TEWidth = width;
            this.TEHeight = height;
            TEImage = createImage(width - (176), height);
            TEGraph = TEImage.getGraphics();
            RepaintOffScreenImage();
        }
        super.setBounds(x, y, width, height);
    }

    /**
     * Redraws the selected terrain into the off-screen image and loads all controls from its
     * fields. Drawing pictures appends entries to AnimationDetails, and the animation thread is
     * restarted at the end only if something was appended. Besides drawing, it also resets
     * ExplosionForce and MaxHideSize to 0 when their flags are off, so a refresh can change the
     * model.
     */
    private void RepaintOffScreenImage() {
        int index = ts.GetPointer();
        int i, destroyedTerrain = lsse.Terrains[index].WhatItBecomesWhenDestroyed;
        String s;

        // The old thread must be stopped before AnimationDetails is cleared; otherwise it could
        // read a half-rebuilt vector or draw frames of the previously shown terrain.
        if (TerrainAnnimator != null)
            TerrainAnnimator.interrupt();
        TerrainAnnimator = null;

        AnimationDetails.clear();
        // Before the first setBounds no image exists; the thread has still been stopped and the
        // vector cleared.
        if (TEGraph == null)
            return;

        TEGraph.setColor(new Color(240, 240, 240));
        TEGraph.fillRect(0, 0, TEWidth, TEHeight);
        TEGraph.setColor(Color.BLACK);
        TEGraph.setFont(LaserSquadScenarioEditor.font);
        TEGraph.drawString("Terrain", 5, 14);
        TEGraph.drawString("Name:", 5, 30);
        // StringTokenizer treats each '/' character as a delimiter, so a single '/' also splits
        // the name. Only the first two pieces are shown, joined by "\n" only when the name
        // contains "//".
        StringTokenizer StT = new StringTokenizer(lsse.Terrains[index].name, "//", false);
        s = new String(((StT.hasMoreTokens()) ? StT.nextToken() : "") + ((lsse.Terrains[index].name.indexOf("//") != -1) ? "\n" : "") + ((StT.hasMoreTokens()) ? StT.nextToken() : ""));
        taName.setText(s);

        // The "becomes if destroyed" box is drawn only when a destroyed target is set and the
        // terrain is not terrain 0. Its area matches the click region that mouseClicked tests.
        if (destroyedTerrain != 0xFFFF && index != 0) {
            TEGraph.drawString("Becomes if", 190, 14);
            TEGraph.drawString("Destroyed:", 190, 30);
            TEGraph.drawRect(299, 0, 150, 33);
            lsse.Terrains[destroyedTerrain].DisplayDetails(TEGraph, 300, 1, AnimationDetails);
        }

        TEGraph.drawString("Terrain image:", 5, 67);
        lsse.Terrains[index].DisplayImage(TEGraph, 150, 46, AnimationDetails, false);

        TEGraph.drawString("Target image:", 5, 101);
        lsse.Terrains[index].DisplayImage(TEGraph, 150, 82, AnimationDetails, true);

        TEGraph.drawString("Scanner image:", 380, 67);
        // Scales the 6x6 scanner picture to 12x12, which is why mouseClicked uses a 12-pixel hit
        // box at the same spot.
        TEGraph.drawImage(lsse.Terrains[index].ScannerPic, 520, 58, 532, 70, 0, 0, 6, 6, null);

        TEGraph.drawString("Strength:", 5, 135);
        // A Strength of 0xFFF is shown as "-" and is the value textValueChanged stores for empty,
        // negative or too-large input.
        tfStrength.setText((lsse.Terrains[index].Strength == 0xFFF) ? "-" : Integer.toString(lsse.Terrains[index].Strength));
        // Terrain 0 is treated specially throughout: its strength cannot be edited, it has no
        // destroyed box, it cannot be removed, and removals remap references to it.
        tfStrength.setEditable((index != 0));
        TEGraph.drawString("Protection:", 5, 155);
        tfProtect.setText(Integer.toString(lsse.Terrains[index].ProtectionToUnit));
        TEGraph.drawString("Force absorbed:", 180, 135);
        tfAbsorbed.setText(Integer.toString(lsse.Terrains[index].ForceAbsorbed));
        TEGraph.drawString("Explosive force:", 180, 155);
        // Bit 8 of flags enables the explosive force field; with the bit clear, the force is
        // zeroed and shown as "-". Bit 4 does the same for the hide size just below.
        tfExplode.setEditable(((lsse.Terrains[index].flags & 8) == 8));
        if ((lsse.Terrains[index].flags & 8) == 0) {
            lsse.Terrains[index].ExplosionForce = 0;
        }
        tfExplode.setText(((lsse.Terrains[index].flags & 8) == 0) ? "-" : Integer.toString(lsse.Terrains[index].ExplosionForce));
        TEGraph.drawString("Max Hide Size:", 180, 175);
        tfMaxHideSize.setEditable(((lsse.Terrains[index].flags & 4) == 4));
        if ((lsse.Terrains[index].flags & 4) == 0) {
            lsse.Terrains[index].MaxHideSize = 0;
        }
        tfMaxHideSize.setText(((lsse.Terrains[index].flags & 4) == 0) ? "-" : Integer.toString(lsse.Terrains[index].MaxHideSize));
        // A terrain counts as openable when at least one of its open/close or lock/unlock targets
        // is set, that is, not 0xFFFF.
        cbIsOpenable.setState(!(lsse.Terrains[index].ChangesToWhenOpenedOrClosed == 0xFFFF && lsse.Terrains[index].ChangesToWhenLockedOrUnlocked == 0xFFFF));
        cbCanHide.setState(((lsse.Terrains[index].flags & 4) == 4));
        cbWillExplode.setState(((lsse.Terrains[index].flags & 8) == 8));
        // Bits 16, 32 and 64 are stored inverted: a set bit means the terrain blocks movement,
        // shooting or sight, so each box is checked when its bit is clear.
        cbCanMoveThrough.setState(((lsse.Terrains[index].flags & 16) == 0));
        cbCanSeeThrough.setState(((lsse.Terrains[index].flags & 64) == 0));
        cbCanShootThrough.setState(((lsse.Terrains[index].flags & 32) == 0));
        // The team table starts lower (359 instead of 316) when the keys row is shown, leaving
        // room for the pulldown and key buttons.
        yPos = 316;
        if (lsse.Terrains[index].ChangesToWhenOpenedOrClosed == 0xFFFF && lsse.Terrains[index].ChangesToWhenLockedOrUnlocked == 0xFFFF) {
            cbIsOpen.setState(false);
            cbIsOpen.setEnabled(false);
            cbIsClosed.setState(false);
            cbIsClosed.setEnabled(false);
            cbIsLocked.setState(false);
            cbIsLocked.setEnabled(false);
            cbIsUnlocked.setState(false);
            cbIsUnlocked.setEnabled(false);
            ipdKey.setVisible(false);
            butAddKey.setVisible(false);
            butRemoveKey.setVisible(false);
        }
        else {
            // The low two flag bits hold the door state: 0 is open, 1 closed and 3 locked. Closed
            // is checked for both 1 and 3. The four boxes act as one choice only because this
            // refresh recomputes all of them after each change.
            cbIsOpen.setState(((lsse.Terrains[index].flags & 3) == 0));
            cbIsOpen.setEnabled(true);
            cbIsClosed.setState(((lsse.Terrains[index].flags & 1) == 1));
            cbIsClosed.setEnabled(true);
            cbIsLocked.setState(((lsse.Terrains[index].flags & 3) == 3));
            cbIsLocked.setEnabled(true);
            cbIsUnlocked.setState(((lsse.Terrains[index].flags & 3) == 1));
            cbIsUnlocked.setEnabled(true);
            i = lsse.Terrains[index].ChangesToWhenOpenedOrClosed;
            // A locked terrain (state 3) shows no open/close box; otherwise the label reads
            // "opened:" for a closed terrain and "closed:" for an open one.
            if ((lsse.Terrains[index].flags & 3) != 3) {
                TEGraph.drawString("Becomes when", 140, 238);
                TEGraph.drawString((((lsse.Terrains[index].flags & 1) == 1) ? "opened:" : "closed:"), 140, 254);
                TEGraph.drawRect(275, 224, 150, 33);
                lsse.Terrains[i].DisplayDetails(TEGraph, 276, 225, AnimationDetails);
            }
            i = lsse.Terrains[index].ChangesToWhenLockedOrUnlocked;
            // The lock box appears only for a closed or locked terrain with a lock target set; it
            // reads "unlocked:" when locked and "locked:" when merely closed.
            if ((lsse.Terrains[index].flags & 3) != 0 && i != 0xFFFF) {
                TEGraph.drawString("Becomes when", 140, 278);
                TEGraph.drawString((((lsse.Terrains[index].flags & 2) == 2) ? "unlocked:" : "locked:"), 140, 294);
                TEGraph.drawRect(275, 264, 150, 33);
                lsse.Terrains[i].DisplayDetails(TEGraph, 276, 265, AnimationDetails);
            }
            TEGraph.drawString("Keys:", 5, 324);
            ipdKey.setVisible(true);
            butAddKey.setVisible(true);
            butRemoveKey.setVisible(true);
            yPos = 359;
        }
        TEGraph.drawString("Team:", 5, yPos + 16);
        // xPos begins as the longest team name in characters, but never below 5. It is then turned
        // into a pixel column at 11 pixels per character plus one. For example, a longest name of
        // 7 characters gives (7+1)*11 = 88, and names all shorter than 5 give 66.
        xPos = 5;
        for (i = 0; i < lsse.Teams.length; i++) {
            if (lsse.Teams[i].name.length() > xPos)
                xPos = lsse.Teams[i].name.length();
            TEGraph.drawString(lsse.Teams[i].name, 5, yPos + 32 + i * 20);
        }
        xPos++;
        xPos *= 11;
        TEGraph.drawString("Victory", xPos, yPos);
        TEGraph.drawString("Points:", xPos, yPos + 16);
        TEGraph.drawString("Morale", xPos + 88, yPos);
        TEGraph.drawString("Value:", xPos + 88, yPos + 16);

        for (i = 0; i < lsse.Teams.length; i++) {
            tfVP[i].setText(Integer.toString(lsse.Terrains[index].VictoryPoints[i]));
            tfM[i].setText(Integer.toString(lsse.Terrains[index].Morrale[i]));
        }

        TEGraph.drawString("Terrain", xPos + 200, yPos);
        TEGraph.drawString("band:", xPos + 200, yPos + 16);
        TEGraph.drawString("Movement", xPos + 288, yPos);
        TEGraph.drawString("Cost:", xPos + 288, yPos + 16);
        for (i = 0; i < tfMov.length; i++) {
            TEGraph.drawString(Integer.toString(i), xPos + 200, yPos + 32 + i * 20);
            // A movement cost of 0xFFF is shown as "-", matching what textValueChanged stores for
            // blank or negative input.
            tfMov[i].setText((lsse.Terrains[index].MovementCost[i] == 0xFFF) ? "-" : Integer.toString(lsse.Terrains[index].MovementCost[i]));
        }
        // No thread is started for a terrain without animations, so a static terrain costs nothing
        // after drawing.
        if (!AnimationDetails.isEmpty()) {
            TerrainAnnimator = new Thread(this, "TerrainAnnimator");
            TerrainAnnimator.start();
        }
    }

    /**
     * Animation loop. Every 10 ms it counts down each animation's timer and, on reaching zero,
     * advances to the next frame, wrapping to 0, draws it into the off-screen image and repaints
     * only that 32x32 area. With times {5,2} at frame 0 and countdown 0, it steps to frame 1 with
     * countdown 2, then after two ticks wraps to frame 0 with countdown 5.
     */
    public void run() {
        int[] LocalData, LocalTiming;
        Image[] LocalPics;

        // Exits when RepaintOffScreenImage has set the reference to null or emptied the vector; an
        // interrupt during the sleep ends it too.
        while (TerrainAnnimator != null && !AnimationDetails.isEmpty()) {
            for (int i = 0; i < AnimationDetails.size(); i += 3) {
                LocalData = (int[])AnimationDetails.elementAt(i);
                if (LocalData[1] > 0)
                    --LocalData[1];
                else {
                    ++LocalData[0];
                    LocalPics = (Image[])AnimationDetails.elementAt(i + 1);
                    LocalTiming = (int[])AnimationDetails.elementAt(i + 2);
                    // Wrapping happens after the increment, so the index stays within 0..frames-1
                    // before it is used for the timing lookup and the draw.
                    if (LocalData[0] == LocalTiming.length)
                        LocalData[0] = 0;
                    LocalData[1] = LocalTiming[LocalData[0]];
                    TEGraph.drawImage(LocalPics[LocalData[0]], LocalData[2], LocalData[3], null);
                    repaint(LocalData[2], LocalData[3], 32, 32);
                }
            }
            try {
                Thread.currentThread();
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

  	/**
  	 * Rebuilds the per-team and per-band fields after the team count or movement band count may
  	 * have changed, then clears the key and selector state and redraws. The old fields must be
  	 * removed from the panel first; otherwise they would stay added with no array slot pointing at
  	 * them.
  	 */
  	protected void Reset() {
      for (int i=0; i<tfVP.length; i++) {
        remove(tfVP[i]);
        remove(tfM[i]);
      }

      tfVP = new TextField[lsse.Teams.length];
      tfM  = new TextField[lsse.Teams.length];
      for (int i=0; i<tfVP.length; i++) {
        tfVP[i] = new TextField(3);
        tfVP[i].setFont(LaserSquadScenarioEditor.font);
        tfVP[i].addKeyListener(this);
        tfVP[i].addTextListener(this);
        add(tfVP[i]);

        tfM[i]  = new TextField(3);
        tfM[i].setFont(LaserSquadScenarioEditor.font);
        tfM[i].addKeyListener(this);
        tfM[i].addTextListener(this);
        add(tfM[i]);
      }

      for (int i=0; i<tfMov.length; i++)
        remove(tfMov[i]);
      tfMov = new TextField[lsse.Terrains[0].MovementCost.length];
      for (int i=0; i<tfMov.length; i++) {
        tfMov[i] = new TextField(3);
        tfMov[i].setFont(LaserSquadScenarioEditor.font);
        tfMov[i].addKeyListener(this);
        tfMov[i].addTextListener(this);
        add(tfMov[i]);
      }

      // Forces NotifyClick to reload the key pulldown even if the same index is selected again.
      iLastSelected = -1;
    	ipdKey.reset(null, 0);
      ts.reset();
      RepaintOffScreenImage();
    	repaint();
   	}

    /**
     * Lays out every child component on each paint and then copies the off-screen image. The right
     * column starts 176 pixels from the right edge to match the image width chosen in setBounds.
     */
    public void paint(Graphics g) {
        int iWidth = TEWidth;
        int iHeight = TEHeight;
        butAdd.setBounds((iWidth - (176)), 3, 170, 25);
        butCopy.setBounds((iWidth - (176)), 31, 170, 25);
        butRemove.setBounds((iWidth - (176)), 59, 170, 25);
        iHeight -= 87;
        // The selector is given a whole number of 34-pixel rows below the three buttons. For
        // example, a height of 500 leaves 413 pixels, which gives 12 rows and 408 pixels.
        int iNumLines = iHeight / 34;
        ts.setBounds((iWidth - (176)), 87, 174, iNumLines * 34);
        TEGraph.setColor(new Color(240, 240, 240));
        TEGraph.drawLine(0, 0, 0, 1);
        g.drawImage(TEImage, 0, 0, null);
        taName.setBounds(86,1,90,41);
        butAnimMap.setBounds(190, 47, 170, 30);
        butAnimTarget.setBounds(190, 83, 170, 30);
        tfStrength.setBounds(115, 122, 60, 20);
        tfProtect.setBounds(115, 142, 60, 20);
        tfAbsorbed.setBounds(340, 122, 60, 20);
        tfExplode.setBounds(340, 142, 60, 20);
        tfMaxHideSize.setBounds(340, 162, 60, 20);
        cbIsOpenable.setBounds(5,182,125,20);
        cbWillExplode.setBounds(140,182,125,20);
        cbCanMoveThrough.setBounds(275,182,160,20);
        cbCanSeeThrough.setBounds(5,202,125,20);
        cbCanHide.setBounds(140,202,125,20);
        cbCanShootThrough.setBounds(275,202,160,20);
        cbIsOpen.setBounds(5,222,125,20);
        cbIsClosed.setBounds(5,242,125,20);
        cbIsLocked.setBounds(5,262,125,20);
        cbIsUnlocked.setBounds(5,282,125,20);
        ipdKey.setBounds(60, 302, 182, 34);
        butAddKey.setBounds(251, 303, 60, 32);
        butRemoveKey.setBounds(321, 303, 80, 32);

        // Uses the xPos/yPos left by the last RepaintOffScreenImage; the +19 offsets line up the
        // fields under the drawn column headers.
        for (int i=0; i<lsse.Teams.length; i++) {
            tfVP[i].setBounds(xPos, yPos + 19 + i * 20, 45, 20);
            tfM[i].setBounds(xPos + 88,yPos + 19 + i * 20, 45, 20);
        }
        for (int i=0; i<tfMov.length; i++)
            tfMov[i].setBounds(xPos + 288, yPos + 19 + i*20, 45, 20);
    }

    /**
     * Called when the selector's choice changes. The key pulldown is reloaded only when a
     * different terrain is picked, so re-clicking the same terrain keeps the chosen key.
     */
    protected void NotifyClick() {
      if (iLastSelected != ts.GetPointer()) {
        iLastSelected = ts.GetPointer();
        ipdKey.reset(lsse.Terrains[iLastSelected].Keys, 0);
      }
      RepaintOffScreenImage();
      repaint();
    }

    /**
     * Stores a new destroyed target for the selected terrain and redraws so the box shows it. The
     * open/close and lock/unlock variants below do the same for their own links.
     */
    protected void NotifyDestroyedTerrainChange(int ix) {
  		lsse.Terrains[ts.GetPointer()].WhatItBecomesWhenDestroyed = ix;
  		RepaintOffScreenImage();
  		repaint();
  	}

    protected void NotifyOCTerrainChange(int ix) {
  		lsse.Terrains[ts.GetPointer()].ChangesToWhenOpenedOrClosed = ix;
  		RepaintOffScreenImage();
  		repaint();
  	}

    protected void NotifyLUTerrainChange(int ix) {
  		lsse.Terrains[ts.GetPointer()].ChangesToWhenLockedOrUnlocked = ix;
  		RepaintOffScreenImage();
  		repaint();
  	}

    /**
     * A newly chosen single picture replaces any map animation, so the animation frames are
     * dropped.
     */
    protected void ChangeMapPic(Image newImage) {
  	    lsse.Terrains[ts.GetPointer()].MapPic = newImage;
  		lsse.Terrains[ts.GetPointer()].AnnimationPics = null;
  		lsse.CheckCAEChange(1, ts.GetPointer());
  		ts.adjustmentValueChanged(null);
  		RepaintOffScreenImage();
  		repaint();
  	}

    protected void ChangeTargetPic(Image newImage) {
  	    lsse.Terrains[ts.GetPointer()].TargetPic = newImage;
  		lsse.Terrains[ts.GetPointer()].TargettingAnnimationPics = null;
  		ts.adjustmentValueChanged(null);
  		RepaintOffScreenImage();
  		repaint();
  	}

    /**
     * The first frame becomes the static map picture. A one-frame result is stored as a plain
     * picture with no animation arrays, so run never animates it. With pics null, the picture is
     * kept and only the arrays are replaced.
     */
    protected void ChangeMapAnnimation(Image[] pics, int[] times) {
  	    lsse.Terrains[ts.GetPointer()].AnnimationPics = pics;
  	    if (pics != null) { lsse.Terrains[ts.GetPointer()].MapPic = pics[0]; }
  	    lsse.Terrains[ts.GetPointer()].AnnimationTimes = times;
  	    if ((pics != null) && (pics.length == 1)) {
  	  		lsse.Terrains[ts.GetPointer()].AnnimationPics = null;
  	  		lsse.Terrains[ts.GetPointer()].AnnimationTimes = null;
  	    }
  	    ts.adjustmentValueChanged(null);
  	    RepaintOffScreenImage();
  	    repaint();
  	}

    /**
     * Same handling as the map animation, applied to the target picture and its animation arrays.
     */
    protected void ChangeTargetAnnimation(Image[] pics, int[] times) {
  	    lsse.Terrains[ts.GetPointer()].TargettingAnnimationPics = pics;
  	    if (pics != null) { lsse.Terrains[ts.GetPointer()].TargetPic = pics[0]; }
  	    lsse.Terrains[ts.GetPointer()].TargettingAnnimationTimes = times;
  	    if ((pics != null) && (pics.length == 1)) {
  	  		lsse.Terrains[ts.GetPointer()].TargettingAnnimationPics = null;
  	  		lsse.Terrains[ts.GetPointer()].TargettingAnnimationTimes = null;
  	    }
  	    ts.adjustmentValueChanged(null);
  	    RepaintOffScreenImage();
  	    repaint();
  	}

    protected void ChangeScannerPic(Image newImage) {
  	    lsse.Terrains[ts.GetPointer()].ScannerPic = newImage;
  	    ts.adjustmentValueChanged(null);
  	    RepaintOffScreenImage();
  	    repaint();
  	}

    /**
     * Adds key ix to the selected terrain's key list, creating a one-element list when it has
     * none. A key already present is not added again. The pulldown is reloaded with the same
     * selected index.
     */
    protected void NotifyAddKeyChange(int ix) {
        int selectedTerrain = ts.GetPointer();

        if (lsse.Terrains[selectedTerrain].Keys == null) {
            lsse.Terrains[selectedTerrain].Keys = new int[1];
            lsse.Terrains[selectedTerrain].Keys[0] = ix;
        }
        else {
            int i;
            for (i=0; i<lsse.Terrains[selectedTerrain].Keys.length; i++)
                if (lsse.Terrains[selectedTerrain].Keys[i] == ix)
                    break;
            if (i == lsse.Terrains[selectedTerrain].Keys.length)
                lsse.Terrains[selectedTerrain].Keys =
                        ScenarioEditorUtility.arrayAdd(lsse.Terrains[selectedTerrain].Keys, ix);
        }
    	ipdKey.reset(lsse.Terrains[selectedTerrain].Keys, ipdKey.GetSelected());
    }

    /**
     * Handles all button presses for the selected terrain; the source checks are independent, so
     * each press runs exactly the block for its button.
     */
    public void actionPerformed(ActionEvent ae) {
        int selectedTerrain = ts.GetPointer();
        int i,j;
        EditorTerrain ET;

        if (ae.getSource() == butAnimMap) {
            // With no animation yet, the editor is seeded with a one-frame animation made from the
            // current map picture and a time of 0.
            if (lsse.Terrains[selectedTerrain].AnnimationPics == null) {
                Image[] newIA = new Image[1];
                int[]   newTA = new int[1];
                newIA[0] = lsse.Terrains[selectedTerrain].MapPic;
                newTA[0] = 0;
                new AnnimationEditor(lsse, this, 1, "Animate Map Picture", newIA, newTA);
            }
            else
                new AnnimationEditor(lsse, this, 1, "Animate Map Picture", lsse.Terrains[selectedTerrain].AnnimationPics, lsse.Terrains[selectedTerrain].AnnimationTimes);
        }
        if (ae.getSource() == butAnimTarget) {
            if (lsse.Terrains[selectedTerrain].TargettingAnnimationPics == null) {
                Image[] newIA = new Image[1];
                int[]   newTA = new int[1];
                newIA[0] = lsse.Terrains[selectedTerrain].TargetPic;
                newTA[0] = 0;
                new AnnimationEditor(lsse, this, 2, "Animate Targeting Picture", newIA, newTA);
            }
            else
                new AnnimationEditor(lsse, this, 2, "Animate Targeting Picture", lsse.Terrains[selectedTerrain].TargettingAnnimationPics, lsse.Terrains[selectedTerrain].TargettingAnnimationTimes);
        }

  		// Appends a fresh terrain: a blank 32x32 picture used for both map and target, a 6x6
  		// scanner picture, the two-line name "NEW//TERRAIN", no strength (0xFFF), no linked
  		// terrains, no keys, zero points and morale for every team, and a movement cost of 4 in
  		// every band.
  		if (ae.getSource() == butAdd) {
  			ET = new EditorTerrain();
  			ET.MapPic = createImage(32, 32);
  			ET.MapPic.getGraphics().setColor(Color.BLACK);
  			ET.MapPic.getGraphics().fillRect(0, 0, 32, 32);
  			ET.TargetPic = ET.MapPic;
  			lsse.AddImageToPool(ET.MapPic);
  			ET.ScannerPic = createImage(6, 6);
  			ET.ScannerPic.getGraphics().setColor(Color.BLACK);
  			ET.ScannerPic.getGraphics().fillRect(0, 0, 6, 6);
  			lsse.AddImageToScannerPool(ET.ScannerPic);
  			ET.name = new String("NEW//TERRAIN");
  			ET.Strength = 0xFFF;
  			ET.WhatItBecomesWhenDestroyed = 0xFFFF;
  			ET.ForceAbsorbed = 0;
  			ET.ProtectionToUnit = 0;
  			ET.flags = 0;
  			ET.MaxHideSize = 0;
  			ET.ExplosionForce = 0;
  			ET.ChangesToWhenOpenedOrClosed = 0xFFFF;
  			ET.ChangesToWhenLockedOrUnlocked = 0xFFFF;
  			ET.Keys = null;
  			ET.VictoryPoints = new int[lsse.Teams.length];
  			Arrays.fill(ET.VictoryPoints, 0);
  			ET.Morrale = new int[lsse.Teams.length];
  			Arrays.fill(ET.Morrale, 0);
  			ET.MovementCost = new int[lsse.Terrains[0].MovementCost.length];
  			Arrays.fill(ET.MovementCost, 4);
  			ET.AnnimationPics = null;
  			ET.AnnimationTimes = null;
  			ET.TargettingAnnimationPics = null;
  			ET.TargettingAnnimationTimes = null;
  			lsse.AddTerrainToPool(ET);
  			// This runs after AddTerrainToPool, so the old terrain count is Terrains.length - 1:
  			// item codes from there up (generic item 0 included) move up past the new terrain.
  			for (i=0; i<lsse.Map.length; i++) if (lsse.Map[i] >= lsse.Terrains.length - 1) lsse.Map[i]++;
  			ts.RepaintOffScreenImage();
  			ts.repaint();
  		}

  		if (ae.getSource() == butCopy) {
  			ET = new EditorTerrain(lsse.Terrains[selectedTerrain]);
  			lsse.AddTerrainToPool(ET);
  			// A copy is also appended at the end, so map codes at or above the old terrain count
  			// shift up by one, as for Add.
  			for (i=0; i<lsse.Map.length; i++) if (lsse.Map[i] >= lsse.Terrains.length - 1) lsse.Map[i]++;
  			ts.RepaintOffScreenImage();
  			ts.repaint();
  		}

  		// Terrain 0 cannot be removed. Every reference is remapped before the terrain leaves the
  		// pool, while indexes still match the old table. A reference to the removed index becomes
  		// 0, and a higher index drops by one. For example, removing 3 turns 3 into 0 and 5 into 4,
  		// and leaves 2 as it is.
  		if (ae.getSource() == butRemove) {
  			if (selectedTerrain == 0) { return; }
  			for (i=0; i<lsse.Map.length; i++) {
  			  if (lsse.Map[i] == selectedTerrain) lsse.Map[i] = 0;
  			  if (lsse.Map[i] > selectedTerrain) lsse.Map[i]--;
  			}
  			// For items and terrain links the value 0xFFFF means none and is left unchanged by the
  			// shift.
  			if (lsse.Items != null)
  				for (i=0; i<lsse.Items.length; i++) {
  					if (lsse.Items[i].TerrainUnder == selectedTerrain) lsse.Items[i].TerrainUnder = 0;
  					if (lsse.Items[i].TerrainUnder > selectedTerrain && lsse.Items[i].TerrainUnder < 0xFFFF) lsse.Items[i].TerrainUnder--;
  				}
  			for (i=0; i<lsse.Terrains.length; i++) {
  				if (lsse.Terrains[i].WhatItBecomesWhenDestroyed == selectedTerrain) lsse.Terrains[i].WhatItBecomesWhenDestroyed = 0;
  				if (lsse.Terrains[i].WhatItBecomesWhenDestroyed > selectedTerrain && lsse.Terrains[i].WhatItBecomesWhenDestroyed < 0xFFFF) lsse.Terrains[i].WhatItBecomesWhenDestroyed--;
  				if (lsse.Terrains[i].ChangesToWhenOpenedOrClosed == selectedTerrain) lsse.Terrains[i].ChangesToWhenOpenedOrClosed = 0;
  				if (lsse.Terrains[i].ChangesToWhenOpenedOrClosed > selectedTerrain && lsse.Terrains[i].ChangesToWhenOpenedOrClosed < 0xFFFF) lsse.Terrains[i].ChangesToWhenOpenedOrClosed--;
  				if (lsse.Terrains[i].ChangesToWhenLockedOrUnlocked == selectedTerrain) lsse.Terrains[i].ChangesToWhenLockedOrUnlocked = 0;
  				if (lsse.Terrains[i].ChangesToWhenLockedOrUnlocked > selectedTerrain && lsse.Terrains[i].ChangesToWhenLockedOrUnlocked < 0xFFFF) lsse.Terrains[i].ChangesToWhenLockedOrUnlocked--;
  			}
  			// The removed terrain is dropped from each team's destroy-to-pass list and higher
  			// entries are shifted down; a list left empty is stored as null.
  			for (i=0; i<lsse.Teams.length; i++)
  				if (lsse.Teams[i].TerrainsCanDestroyToMoveThrough != null) {
  					lsse.Teams[i].TerrainsCanDestroyToMoveThrough =
  					ScenarioEditorUtility.arrayDeleteItem(lsse.Teams[i].TerrainsCanDestroyToMoveThrough, selectedTerrain);
  					if (lsse.Teams[i].TerrainsCanDestroyToMoveThrough.length == 0)
  						lsse.Teams[i].TerrainsCanDestroyToMoveThrough = null;
  					else
  						for (j=0; j<lsse.Teams[i].TerrainsCanDestroyToMoveThrough.length; j++)
  							if (lsse.Teams[i].TerrainsCanDestroyToMoveThrough[j] > selectedTerrain)
                                lsse.Teams[i].TerrainsCanDestroyToMoveThrough[j]--;
                }
  			lsse.RemoveTerrainFromPool(lsse.Terrains[selectedTerrain]);
            lsse.CheckCAEChange(0, selectedTerrain);
  			// Runs after removal so the selector's index is checked against the shortened table
  			// before anything is redrawn.
  			ts.RecheckPointer();
  			ts.RepaintOffScreenImage();
  			ts.repaint();
  			RepaintOffScreenImage();
  			repaint();
		}

  		if (ae.getSource() == butAddKey)
  			new ItemSelectorWindow(lsse, this, 0, "Select New Key", 0);
  		// With one key the list becomes null. With more, the selected key is deleted, and if it
  		// was the last entry the selection moves back one. For example, keys {4,7,9} with index 2
  		// selected become {4,7} with index 1 selected.
  		if (ae.getSource() == butRemoveKey) {
  			i = 0;
  			if (lsse.Terrains[selectedTerrain].Keys == null) {
  				//Nothing to remove, just repaint the pulldown menu
  			}
  			else if (lsse.Terrains[selectedTerrain].Keys.length == 1)
  				lsse.Terrains[selectedTerrain].Keys = null;
  			else {
  				i = ipdKey.GetSelected();
  				lsse.Terrains[selectedTerrain].Keys =
  				ScenarioEditorUtility.arrayDeleteElementAt(lsse.Terrains[selectedTerrain].Keys, i);
  				if (i == lsse.Terrains[selectedTerrain].Keys.length) i--;
  			}
  			ipdKey.reset(lsse.Terrains[selectedTerrain].Keys, i);
  		}
	}

  	/**
  	 * Writes edited text back into the selected terrain. Each source is handled and returned from
  	 * separately; numeric fields map unparsable input to a default instead of rejecting it.
  	 */
  	public void textValueChanged(TextEvent te) {
  		int i=0;
  		int value;
  		int selectedTerrain = ts.GetPointer();

  		// The name is kept uppercase as two lines, joined by "//" in the model and by "\n" in the
  		// text area. The first line wraps at 8 characters. The part after "//" is cut to 8
  		// characters, since "//" itself takes two of the 10 kept past its index. For example,
  		// "NEW//TERRAIN" has "//" at index 3 and may be at most 13 characters long.
  		if (te.getSource() == taName && te.getID() == TextEvent.TEXT_VALUE_CHANGED) {
  			// The caret is saved because setText below moves it; it is restored afterwards,
  			// shifted by one if a line break was inserted before it.
  			int caretPos = taName.getCaretPosition();
  			StringBuffer SB = new StringBuffer(taName.getText().toUpperCase());
  			// Inserts a break after 8 characters when the first line is too long. For example,
  			// "ABCDEFGHI" with no break becomes "ABCDEFGH\nI" and then "ABCDEFGH//I".
  			if ((SB.indexOf("\n")>8) || (SB.indexOf("\n")==-1) && (SB.length()>8)) {
  				SB.insert(8, "\n");
  				if (caretPos > SB.indexOf("\n")) caretPos++;
  			}
  			if (SB.indexOf("\n")!=-1) SB.replace(SB.indexOf("\n"), SB.indexOf("\n")+1, "//");
  			// When the rebuilt name equals the stored one, nothing is written and the text area
  			// keeps its text as typed.
  			if (!SB.toString().equals(lsse.Terrains[selectedTerrain].name)) {
  				while (SB.indexOf("\n")!=-1) SB.delete(SB.indexOf("\n"), SB.indexOf("\n")+1);
  				if ((SB.indexOf("//")!=-1)&&(SB.length() > (SB.indexOf("//")+10))) SB.setLength(SB.indexOf("//")+10);
  				lsse.Terrains[selectedTerrain].name = SB.toString();
  				StringTokenizer StT = new StringTokenizer(lsse.Terrains[selectedTerrain].name, "//", false);
  				String s = new String(((StT.hasMoreTokens())?StT.nextToken():"")+((SB.indexOf("//")!=-1)?"\n":"")+((StT.hasMoreTokens())?StT.nextToken():""));
  				taName.setText(s);
  				ts.RepaintOffScreenImage();
  				ts.repaint();
  				taName.setCaretPosition(caretPos);
  			}
  			return;
  		}
  		// Strength maps empty, unparsable, negative or too-large values (0xFFF and above) to
  		// 0xFFF. Crossing between 0xFFF and a real strength sets the destroyed target to terrain 0
  		// or clears it to 0xFFFF, and redraws so the destroyed box appears or disappears.
  		if (te.getSource() == tfStrength && te.getID() == TextEvent.TEXT_VALUE_CHANGED) {
  			try {
                i = Integer.parseInt(tfStrength.getText());
            }
            catch (NumberFormatException nfe) {
                i = 0xFFF;
            }
            if (i >= 0xFFF || i < 0)
                i = 0xFFF;
  			int oldStrength = lsse.Terrains[selectedTerrain].Strength;
  			int caretPos = tfStrength.getCaretPosition();
  			lsse.Terrains[selectedTerrain].Strength = i;
  			if ((oldStrength == 0xFFF) && (i != 0xFFF)) {
  				lsse.Terrains[selectedTerrain].WhatItBecomesWhenDestroyed = 0;
  				RepaintOffScreenImage();
  				repaint();
  			}
  			if ((i == 0xFFF) && (oldStrength != 0xFFF)) {
  				lsse.Terrains[selectedTerrain].WhatItBecomesWhenDestroyed = 0xFFFF;
  				RepaintOffScreenImage();
  				repaint();
  			}
  			// RepaintOffScreenImage resets this field's text, so the caret is put back to keep
  			// typing in place.
  			tfStrength.setCaretPosition(caretPos);
  			return;
  		}
  		// Protection, absorbed force, explosive force and hide size map unparsable, negative or
  		// above-0xFFE values to 0.
  		if (te.getSource() == tfProtect && te.getID() == TextEvent.TEXT_VALUE_CHANGED) {
  			try {
                i = Integer.parseInt(tfProtect.getText());
            }
            catch(NumberFormatException nfe) {
                i = 0;
            }
            if (i > 0xFFE || i < 0)
                i = 0;
  			lsse.Terrains[selectedTerrain].ProtectionToUnit = i;
  			return;
  		}
  		if (te.getSource() == tfAbsorbed && te.getID() == TextEvent.TEXT_VALUE_CHANGED) {
  			try {
                i = Integer.parseInt(tfAbsorbed.getText());
            }
            catch(NumberFormatException nfe) {
                i = 0;
            }
            if (i > 0xFFE || i < 0)
                i = 0;
  			lsse.Terrains[selectedTerrain].ForceAbsorbed = i;
  			return;
  		}
  		if (te.getSource() == tfExplode && te.getID() == TextEvent.TEXT_VALUE_CHANGED) {
  			try {
                i = Integer.parseInt(tfExplode.getText());
            }
            catch(NumberFormatException nfe) {
                i = 0;
            }
            if (i > 0xFFE || i < 0)
                i = 0;
  			lsse.Terrains[selectedTerrain].ExplosionForce = i;
  			return;
  		}
  		if (te.getSource() == tfMaxHideSize && te.getID() == TextEvent.TEXT_VALUE_CHANGED) {
  			try {
                i = Integer.parseInt(tfMaxHideSize.getText());
            }
            catch(NumberFormatException nfe) {
                i = 0;
            }
            if (i > 0xFFE || i < 0)
                i = 0;
  			lsse.Terrains[selectedTerrain].MaxHideSize = i;
  			return;
  		}
  		// Victory points and morale accept any parsable int, negatives included, with 0 for bad
  		// input. Movement costs map bad or negative input to 0xFFF, which is shown as "-".
  		if (te.getID() == TextEvent.TEXT_VALUE_CHANGED) {
  			for (i=0; i<tfVP.length; i++)
  				if (te.getSource() == tfVP[i]) {
  					try {
                        value = Integer.parseInt(tfVP[i].getText());
                    }
                    catch(NumberFormatException nfe) {
                        value = 0;
                    }
  					lsse.Terrains[selectedTerrain].VictoryPoints[i] = value;
  					return;
  				}
  			for (i=0; i<tfM.length; i++)
  				if (te.getSource() == tfM[i]) {
  					try {
                        value = Integer.parseInt(tfM[i].getText());
                    }
                    catch(NumberFormatException nfe) {
                        value = 0;
                    }
  					lsse.Terrains[selectedTerrain].Morrale[i] = value;
  					return;
  				}
  			for (i=0; i<tfMov.length; i++)
  				if (te.getSource() == tfMov[i]) {
  					try {
                        value = Integer.parseInt(tfMov[i].getText());
                    }
                    catch(NumberFormatException nfe) {
                        value = 0xFFF;
                    }
                    if (value < 0)
                        value = 0xFFF;
  					lsse.Terrains[selectedTerrain].MovementCost[i] = value;
  					return;
  				}
  		}
  	}

  	/**
  	 * Applies a checkbox change to the selected terrain's flags and links, then redraws so
  	 * dependent controls update. A mask with the low bits cleared drops just those bits: 0xFFFFC
  	 * clears the door state, 0xFFFF7 the explode bit, and so on.
  	 */
  	public void itemStateChanged(ItemEvent ie) {
  		int selectedTerrain = ts.GetPointer();

  		if (ie.getID() != ItemEvent.ITEM_STATE_CHANGED) {return;}
  		if (ie.getSource() == cbIsOpenable) {
  			if (ie.getStateChange() == ItemEvent.SELECTED) {
                // Making a terrain openable starts it open with open/close target 0. Unchecking
                // clears both links, which is what makes it count as not openable; the door state
                // bits are left as they were.
                lsse.Terrains[selectedTerrain].flags &= 0xFFFFC;
  			  	lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed = 0;
            }
  			else
  			  	lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed = 0xFFFF;
  			lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked = 0xFFFF;
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		// Toggling bit 8 takes effect in the redraw, which makes the explosive force field
  		// editable or zeroes it.
  		if (ie.getSource() == cbWillExplode) {
  			if (ie.getStateChange() == ItemEvent.SELECTED)
  				lsse.Terrains[selectedTerrain].flags |= 8;
  			else
  				lsse.Terrains[selectedTerrain].flags &= 0xFFFF7;
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		// Checked means the blocking bit is cleared, the inverse of the other flag boxes;
  		// see-through and shoot-through below work the same way.
  		if (ie.getSource() == cbCanMoveThrough) {
  			if (ie.getStateChange() == ItemEvent.SELECTED)
  				lsse.Terrains[selectedTerrain].flags &= 0xFFFEF;
  			else
  				lsse.Terrains[selectedTerrain].flags |= 16;
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		if (ie.getSource() == cbCanSeeThrough) {
  			if (ie.getStateChange() == ItemEvent.SELECTED)
  				lsse.Terrains[selectedTerrain].flags &= 0xFFFBF;
  			else
  				lsse.Terrains[selectedTerrain].flags |= 64;
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		if (ie.getSource() == cbCanHide) {
  			if (ie.getStateChange() == ItemEvent.SELECTED)
  				lsse.Terrains[selectedTerrain].flags |= 4;
  			else
  				lsse.Terrains[selectedTerrain].flags &= 0xFFFFB;
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		if (ie.getSource() == cbCanShootThrough) {
  			if (ie.getStateChange() == ItemEvent.SELECTED)
  				lsse.Terrains[selectedTerrain].flags &= 0xFFFDF;
  			else
  				lsse.Terrains[selectedTerrain].flags |= 32;
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		// Unchecking Open makes the terrain closed and lockable, with lock target 0. Checking it
  		// makes the terrain open with no lock target; if the open/closed target was none (a
  		// locked door), it is set to 0 so the terrain stays openable.
  		if (ie.getSource() == cbIsOpen) {
  			lsse.Terrains[selectedTerrain].flags &= 0xFFFFC;
  			if (ie.getStateChange() == ItemEvent.DESELECTED) {
                lsse.Terrains[selectedTerrain].flags |= 1;
  			  	lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked = 0;
            }
  			else {
  			  	lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked = 0xFFFF;
  				if (lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed == 0xFFFF)
  					lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed = 0;
  			}
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		// Mirror of the Open box: checking Closed gives state 1 with lock target 0, and unchecking
  		// gives the open state with no lock target, setting open/close target 0 if none was set.
  		if (ie.getSource() == cbIsClosed) {
  			lsse.Terrains[selectedTerrain].flags &= 0xFFFFC;
  			if (ie.getStateChange() == ItemEvent.SELECTED) {
  				lsse.Terrains[selectedTerrain].flags |= 1;
  				lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked = 0;
  			} else {
  				lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked = 0xFFFF;
  				if (lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed == 0xFFFF)
  					lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed = 0;
  			}
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		// Always starts from closed. Checking it gives state 3, removes the open/close target and
  		// ensures a lock target; unchecking leaves the terrain closed and unlocked with open/close
  		// target 0.
  		if (ie.getSource() == cbIsLocked) {
  			lsse.Terrains[selectedTerrain].flags &= 0xFFFFC;
  			lsse.Terrains[selectedTerrain].flags |= 1;
  			if (ie.getStateChange() == ItemEvent.SELECTED) {
                lsse.Terrains[selectedTerrain].flags |= 2;
  			  	lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed = 0xFFFF;
  			  	if (lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked == 0xFFFF)
  					lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked = 0;
  		  } else
  		  	  lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed = 0;
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
  		// The inverse of Locked: unchecking locks the terrain, and checking gives closed-unlocked
  		// with open/close target 0 and a lock target ensured.
  		if (ie.getSource() == cbIsUnlocked) {
  			lsse.Terrains[selectedTerrain].flags &= 0xFFFFC;
  			lsse.Terrains[selectedTerrain].flags |= 1;
  			if (ie.getStateChange() == ItemEvent.DESELECTED) {
  				lsse.Terrains[selectedTerrain].flags |= 2;
  				lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed = 0xFFFF;
  		  } else {
  		  	  lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed = 0;
			  if (lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked == 0xFFFF)
				lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked = 0;
		  }
  			RepaintOffScreenImage();
  			repaint();
  			return;
  		}
	}

    /**
     * Lets through only digits, '-' and backspace. '-' is also blocked in the four fields whose
     * values must not be negative, so only strength, points, morale and movement cost can take a
     * sign.
     */
    public void keyTyped(KeyEvent ke) {
        char c = ke.getKeyChar();
        if (!(Character.isDigit(c) || c == '-' || c == '\b'))
            ke.consume();
        if (c=='-' && (ke.getSource() == tfProtect || ke.getSource() == tfAbsorbed || ke.getSource() == tfExplode || ke.getSource() == tfMaxHideSize))
            ke.consume();
        ts.adjustmentValueChanged(null);
    }

	public void keyPressed(KeyEvent ke) {}

	public void keyReleased(KeyEvent ke) {}

  	/**
  	 * Opens a picker when a click lands in one of the boxes drawn by RepaintOffScreenImage; each
  	 * hit region repeats that box's drawn position and size.
  	 */
  	public void mouseClicked(MouseEvent me) {
  		int selectedTerrain = ts.GetPointer();

  		if (me.isPopupTrigger())
  			return;
  		// The destroyed-terrain picker opens only when the terrain has a strength, since without
  		// one no destroyed target is kept.
  		if (me.getX() >= 299 && me.getX() < 299 + 150 && me.getY() >= 0 && me.getY() < 33) {
  			if (lsse.Terrains[selectedTerrain].Strength != 0xFFF)
  	  			new TerrainSelectorWindow(lsse, this, lsse.Terrains[selectedTerrain].WhatItBecomesWhenDestroyed, "Select Destroyed terrain", 299, 0, 1);
  	  		repaint();
  	  		return;
  		}
  		if (me.getX() >= 150 && me.getX() < 150 + 32 && me.getY() >= 46 && me.getY() < 46 + 32)
  			new ImageSelector(lsse, this, 1, "Select map picture", lsse.Terrains[selectedTerrain].MapPic);
		if (me.getX() >= 520 && me.getX() < 520 + 12 && me.getY() >= 58 && me.getY() < 58 + 12)
			new ImageSelector(lsse, this, 9, "Select Terrain Scanner picture", lsse.Terrains[selectedTerrain].ScannerPic);
  		if (me.getX() >= 150 && me.getX() < 150 + 32 && me.getY() >= 82 && me.getY() < 82+32)
  			new ImageSelector(lsse, this, 2, "Select target picture", lsse.Terrains[selectedTerrain].TargetPic);
  		// The open/close and lock/unlock pickers open only when the matching link is set, and
  		// their titles follow the same flag bits as the drawn labels.
  		if (me.getX() >= 275 && me.getX() < 275 + 150 && me.getY() >= 224 && me.getY() < 224 + 33) {
  			if (lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed != 0xFFFF)
  	  			new TerrainSelectorWindow(lsse, this, lsse.Terrains[selectedTerrain].ChangesToWhenOpenedOrClosed,
  	  			                          ((lsse.Terrains[selectedTerrain].flags & 1) == 1) ? "Becomes when opened" : "Becomes when closed", 275, 0, 2);
  	  		repaint();
  		}
  		if (me.getX() >= 275 && me.getX() < 275 + 150 && me.getY() >= 264 && me.getY() < 264 + 33) {
  			if (lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked != 0xFFFF)
  	  			new TerrainSelectorWindow(lsse, this, lsse.Terrains[selectedTerrain].ChangesToWhenLockedOrUnlocked,
  	  			                          ((lsse.Terrains[selectedTerrain].flags & 2) == 2) ? "Becomes when unlocked" : "Becomes when locked", 275, 0, 3);
  	  		repaint();
  		}
  	}

	public void mouseEntered(MouseEvent me) {}

	public void mouseExited(MouseEvent me) {}

	public void mousePressed(MouseEvent me) {}

	public void mouseReleased(MouseEvent me) {}
}
