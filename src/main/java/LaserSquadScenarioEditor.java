import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class LaserSquadScenarioEditor extends Frame implements WindowListener, ActionListener, FilenameFilter, ComponentListener, ClipboardOwner, Runnable,
          ItemListener
{
  private String debug=null;    //use this to load in a scenario at start up (must be a .class) (for debug mode)
  private String sFileName;
  //data
  protected String ScenarioName;
  protected int MapHeight;
  protected int MapWidth;
  protected int iScenarioFlags;
  protected int MaxNumberOfTurns;
  protected int MaxDifficultyLevel;
  protected int NumberOfRegions;
  protected String sIntroductionText;
  /**
   * One int per map cell, with length MapHeight*MapWidth, stored row by row.
   */
  protected int[] Map;
  protected int[] DeploymentMap;
  protected EditorTeam[] Teams;
  protected EditorGenericItem[] GenericItems=null;
  protected EditorUnit[] Units;
  /**
   * A null Items means no items; Units is an empty array instead.
   */
  protected EditorItem[] Items;
  protected EditorArmour[] Armours;
  protected EditorTerrain[] Terrains;
  protected EditorGenericUnit[] GenericUnits;
  /**
   * Nodes and NodeLinks are parallel arrays. Both are null when there are no nodes.
   */
  protected java.awt.Point[] Nodes;
  protected int[][] NodeLinks;
  /**
   * RegionBlocks and RegionNumbers are parallel arrays. Both are null when there are no regions.
   */
  protected java.awt.Rectangle[] RegionBlocks;
  protected int[] RegionNumbers;
  /**
   * ImagePool holds 32x32 map images; ScannerImagePool holds 6x6 scanner images.
   */
  protected java.util.Vector ImagePool=new java.util.Vector();
  protected java.util.Vector ScannerImagePool=new java.util.Vector();
  //Fonts
  protected static final Font font=new Font("Monospaced",Font.BOLD,16);
 //editor pages
  private int ViewPoint=-1;
  private MapEditor MapSheet;
  private UnitEditor UnitSheet;
  private TeamEditor TeamSheet;
  private ItemEditor ItemSheet;
  private TerrainEditor TerrainsSheet;
  private GenericUnitEditor GenericUnitSheet;
  private GenericItemEditor GenericItemsSheet;
  private ScenarioEditor ScenarioSheet;
  private RegionEditor RegionSheet;
  private NodeEditor NodeSheet;
 //menu
  private MenuBar menuBar=new MenuBar();
  private Menu editMenu=new Menu("Edit");
 //variables
  protected boolean bHasChanged=false;    //has the scenario changed from how it was opened or imported?
  //extra scenario info
  protected CauseAndEffect PreMoveCauseAndEffects;
  protected CauseAndEffect EndOfTurnCauseAndEffects;
  protected int iPathNodeLimit;
  protected CauseAndEffect SetupEffects;
  /**
   * Each element is Object[3]: a name followed by two CauseAndEffect objects.
   */
  protected java.util.Vector ExtraPlayerOptions=new java.util.Vector();
 //extra item info
  protected CauseAndEffect AfterPickupItem;
  protected CauseAndEffect AfterDropItem;
  protected CauseAndEffect ChangeItem;
  protected CauseAndEffect EndGameItem;
  protected CauseAndEffect SelectUnitItem;
  protected CauseAndEffect ItemDestroyed;
  protected CauseAndEffect TerrainDestroyed;
 //extra terrain info
  protected CauseAndEffect[] CallableRoutines=new CauseAndEffect[0];
  /**
   * CAEArrays elements are {Integer, int[]}; CAERoutines elements are {String, CauseAndEffect}.
   */
  protected java.util.Vector CAEArrays=new java.util.Vector();
  protected java.util.Vector CAERoutines=new java.util.Vector();
 //Images
  protected java.awt.Image[] IHitImages=new java.awt.Image[4];
  protected java.awt.Image[] IDamageImages=new java.awt.Image[2];
  protected java.awt.Image ICursor;
 //imageloader dialog boxes
  //general purpose imageloader and writer
  private LoadSaveMessageDialog lsmd;
  //image pool loader and saver
  protected LoadSaveMessageDialog lsmdImagePool;
  //update dialog box
  protected LoadSaveMessageDialog lsmdImagePoolUpdate;
  //image pool saving variables
  private boolean bImagePoolsHaveChanged=false;
  protected boolean bImagePoolsHaveLoaded=false;
  protected volatile boolean bImagePoolsAreSaveing=false;
  /**
   * This is true while no background pool update is running.
   */
  protected boolean bImagePoolsAreUpdated=true;
  //this is to update the Image pool with images ONLY when needed
  private Vector vImagePoolBuffer=new Vector();
  //settings
  private boolean bImportImages=true; //determines if new images are added to permanent profile
  private boolean bRememberState=true; //determines if position and/or state is saved between shut downs
 //error dialog box
  private ErrorLoggerOutputStream elos=null;
 //destroy
  public void finalize() throws Throwable
  {
	// Points stderr back at stdout before the frame goes away.
	System.setErr(System.out);    //stop listening to stderr
	super.finalize();
  }//end destroy
 //constructor
  public LaserSquadScenarioEditor()
  {
	//send stderr to the error log beside EditorSettings.dat
	elos=new ErrorLoggerOutputStream(GetJarPath()+"ErrorLog.txt");
	System.setErr(new java.io.PrintStream(elos,true));
	//START NEW SCENARIO
	  //get settings
	RandomAccessFile raf=null;
	try
	{
	  // A missing or short settings file lands in the IOException handler, so the window gets the
	  // default size and both options stay on.
	  raf=new RandomAccessFile(GetJarPath()+"EditorSettings.dat","r");
	  raf.seek(1);    //skip past version
	  byte c;
	  c=raf.readByte();   //get flags
	  int x=raf.readInt();    //location
	  int y=raf.readInt();
	  raf.close();
	  bImportImages=(c&1)==1; //import images
	  bRememberState=(c&2)==2;    //remember window state between restarts
	  if(bRememberState)  //what state is remembered between restarts
	  {
		// Only the position is remembered; the size is always reset to 800x600.
		this.setBounds(x,y,800,600);
		// c&12 keeps only the window state bits. A value of 12 matches no case, so the state is
		// left as it is.
		switch(c&12)
		{
		  case 0: //normal
			this.setExtendedState(Frame.NORMAL);
			break;
		  case 4: //iconfied
			this.setExtendedState(Frame.ICONIFIED);
			break;
		  case 8: //maximized
			this.setExtendedState(Frame.MAXIMIZED_BOTH);
			break;
		}
	  }
	  else
		this.setSize(800,600);
	}
	catch(IOException e){this.setSize(800,600); try{ if(raf!=null) raf.close(); }catch(IOException e2){} }
	this.setBackground(new Color(240,240,240)); //lighten up the background
	// The frame is shown before NewScenario because createImage returns null on a component that
	// is not displayable yet.
	this.show();
	this.NewScenario(); //reset
	// NewScenario adds its default images to the pool, which sets this flag. It is cleared so the
	// startup defaults alone do not force a pool save.
	this.bImagePoolsHaveChanged=false;
	//END NEW SCENARIO
	//create menu
	//File
	Menu mFile=new Menu("File");
	  MenuItem miNewScenario;
	  mFile.add(miNewScenario=new MenuItem("New Scenario"));
	  miNewScenario.addActionListener(this);
	  MenuItem miOpenScenario;
	  mFile.add(miOpenScenario=new MenuItem("Open Scenario"));
	  miOpenScenario.addActionListener(this);
	  MenuItem miSave;
	  mFile.add(miSave=new MenuItem("Save"));
	  miSave.addActionListener(this);
	  MenuItem miSaveAs;
	  mFile.add(miSaveAs=new MenuItem("Save As"));
	  miSaveAs.addActionListener(this);
	  mFile.addSeparator();
	  MenuItem miImportScenario;
	  mFile.add(miImportScenario=new MenuItem("Import Scenario"));
	  miImportScenario.addActionListener(this);
	  MenuItem miExportScenario;
	  mFile.add(miExportScenario=new MenuItem("Export Scenario"));
	  miExportScenario.addActionListener(this);
	  mFile.addSeparator();
	  MenuItem miQuit;
	  mFile.add(miQuit=new MenuItem("Exit"));
	  miQuit.addActionListener(this);
	menuBar.add(mFile);
	menuBar.add(editMenu);
	//View
	Menu mView=new Menu("View");
	  MenuItem miMapView;
	  mView.add(miMapView=new MenuItem("Map"));
	  miMapView.addActionListener(this);
	  MenuItem miUnitView;
	  mView.add(miUnitView=new MenuItem("Units"));
	  miUnitView.addActionListener(this);
	  MenuItem miItemView;
	  mView.add(miItemView=new MenuItem("Items"));
	  miItemView.addActionListener(this);
	  MenuItem miTeamView;
	  mView.add(miTeamView=new MenuItem("Teams"));
	  miTeamView.addActionListener(this);
	  MenuItem miScenarioView;
	  mView.add(miScenarioView=new MenuItem("Scenario Details"));
	  miScenarioView.addActionListener(this);
	  mView.addSeparator();
	  MenuItem miTerrainsView;
	  mView.add(miTerrainsView=new MenuItem("Terrains"));
	  miTerrainsView.addActionListener(this);
	  MenuItem miGenericUnitView;
	  mView.add(miGenericUnitView=new MenuItem("Generic Units"));
	  miGenericUnitView.addActionListener(this);
	  MenuItem miGenericItemsView;
	  mView.add(miGenericItemsView=new MenuItem("Generic Items"));
	  miGenericItemsView.addActionListener(this);
	  mView.addSeparator();
	  MenuItem miRegionsView;
	  mView.add(miRegionsView=new MenuItem("Regions"));
	  miRegionsView.addActionListener(this);
	  MenuItem miNodesView;
	  mView.add(miNodesView=new MenuItem("Nodes"));
	  miNodesView.addActionListener(this);
	menuBar.add(mView);
	//Options
	Menu mOptions=new Menu("Options");
	  CheckboxMenuItem cbmiImport;
	  mOptions.add(cbmiImport=new CheckboxMenuItem("Import Images",bImportImages));
	  cbmiImport.addItemListener(this);
	  CheckboxMenuItem cbmiRemember;	//remember state
	  mOptions.add(cbmiRemember=new CheckboxMenuItem("Remember state",bRememberState));
	  cbmiRemember.addItemListener(this);
	menuBar.add(mOptions);
	this.setMenuBar(menuBar);
	//set up the editing sheet
	ChangeEditorSheet(0);   //the map sheet
	//adding listeners
	this.addWindowListener(this);
	this.addComponentListener(this);
	//a mouse press or typed key in the sheets of this window may edit the scenario
	getToolkit().addAWTEventListener(new java.awt.event.AWTEventListener()
	{
	  public void eventDispatched(java.awt.AWTEvent e)
	  {
		if(e.getID()!=java.awt.event.MouseEvent.MOUSE_PRESSED&&e.getID()!=java.awt.event.KeyEvent.KEY_TYPED) return;
		java.awt.Component c=(java.awt.Component)e.getSource();
		while(c!=null&&!(c instanceof java.awt.Window)) c=c.getParent();
		if(c==LaserSquadScenarioEditor.this) bHasChanged=true;
	  }
	},java.awt.AWTEvent.MOUSE_EVENT_MASK|java.awt.AWTEvent.KEY_EVENT_MASK);
  }//end constructor
 //selection toggles for many of the menu items
  public void itemStateChanged(ItemEvent ie)
  {
	// Options are told apart by label text, which must match the labels given in the constructor.
	if(((CheckboxMenuItem)ie.getSource()).getLabel().equals("Import Images"))
	  bImportImages=((CheckboxMenuItem)ie.getSource()).getState();
	if(((CheckboxMenuItem)ie.getSource()).getLabel().equals("Remember state"))
	  bRememberState=((CheckboxMenuItem)ie.getSource()).getState();
  }
 //reset all to a basic level
  private void NewScenario()
  {
	sFileName=new String("");
	bHasChanged=false;
	this.setTitle("Laser Squad Scenario Editor (new scenario)");
	//Terrains
	Terrains=new EditorTerrain[1];
	Terrains[0]=new EditorTerrain();
	Terrains[0].MapPic=createImage(32,32);
	Terrains[0].MapPic.getGraphics().setColor(Color.BLACK);
	Terrains[0].MapPic.getGraphics().fillRect(0,0,32,32);
	Terrains[0].TargetPic=Terrains[0].MapPic;
	this.AddImageToPool(Terrains[0].MapPic);
	Terrains[0].ScannerPic=createImage(6,6);
	Terrains[0].ScannerPic.getGraphics().setColor(Color.BLACK);
	Terrains[0].ScannerPic.getGraphics().fillRect(0,0,6,6);
	this.AddImageToScannerPool(Terrains[0].ScannerPic);
	Terrains[0].name=new String("");
	Terrains[0].Strength=4095;
	Terrains[0].WhatItBecomesWhenDestroyed=65535;
	Terrains[0].ForceAbsorbed=0;
	Terrains[0].ProtectionToUnit=0;
	Terrains[0].flags=0;
	Terrains[0].MaxHideSize=0;
	Terrains[0].ExplosionForce=0;
	Terrains[0].ChangesToWhenOpenedOrClosed=65535;
	Terrains[0].ChangesToWhenLockedOrUnlocked=65535;
	Terrains[0].Keys=null;
	Terrains[0].VictoryPoints=new int[2];
	  Terrains[0].VictoryPoints[0]=0;
	  Terrains[0].VictoryPoints[1]=0;
	Terrains[0].Morrale=new int[2];
	  Terrains[0].Morrale[0]=0;
	  Terrains[0].Morrale[1]=0;
	Terrains[0].MovementCost=new int[1];
	  Terrains[0].MovementCost[0]=4;
	Terrains[0].AnnimationPics=null;
	Terrains[0].AnnimationTimes=null;
	Terrains[0].TargettingAnnimationPics=null;
	Terrains[0].TargettingAnnimationTimes=null;
	//initialize
	ScenarioName=new String("NEW SCENARIO");
	MapHeight=50;
	MapWidth=80;
	MaxNumberOfTurns=65535;
	MaxDifficultyLevel=0;
	NumberOfRegions=0;
	sIntroductionText=new String("");
	Map=new int[MapHeight*MapWidth];
	DeploymentMap=new int[MapHeight*MapWidth];
	Arrays.fill(Map,0);
	Arrays.fill(DeploymentMap,0);
	Teams=new EditorTeam[2];
	  Teams[0]=new EditorTeam();
	  Teams[0].name=new String("TEAM 1");
	  Teams[0].flags=1;
	  Teams[0].ColourOfBorders=14;
	  Teams[0].VictoryPointsForWipeingOutEntirelyTeam=100;
	  Teams[0].StartCredits=200;
	  Teams[0].CreditsAtDifficultyLevel=null;
	  Teams[0].MemoryLength=null;
	  Teams[0].iDeployPic=createImage(32,32);
	  Teams[0].iDeployPic.getGraphics().setColor(Color.BLACK);
	  Teams[0].iDeployPic.getGraphics().fillRect(0,0,32,32);
	  Teams[0].ScannerPic=createImage(6,6);
	  Teams[0].ScannerPic.getGraphics().setColor(Color.BLACK);
	  Teams[0].ScannerPic.getGraphics().fillRect(0,0,6,6);
	  AddImageToScannerPool(Teams[0].ScannerPic);
	  Teams[1]=new EditorTeam();
	  Teams[1].name=new String("TEAM 2");
	  Teams[1].flags=1;
	  Teams[1].ColourOfBorders=12;
	  Teams[1].VictoryPointsForWipeingOutEntirelyTeam=100;
	  Teams[1].StartCredits=200;
	  Teams[1].CreditsAtDifficultyLevel=null;
	  Teams[1].MemoryLength=null;
	  Teams[1].iDeployPic=createImage(32,32);
	  Teams[1].iDeployPic.getGraphics().setColor(Color.BLACK);
	  Teams[1].iDeployPic.getGraphics().fillRect(0,0,32,32);
	  Teams[1].ScannerPic=createImage(6,6);
	  Teams[1].ScannerPic.getGraphics().setColor(Color.BLACK);
	  Teams[1].ScannerPic.getGraphics().fillRect(0,0,6,6);
	Units=new EditorUnit[0];
	GenericItems=new EditorGenericItem[1];
	  GenericItems[0]=new EditorGenericItem();
	  GenericItems[0].name=new String("ITEM");
	  GenericItems[0].MapPic=createImage(32,32);
	  GenericItems[0].MapPic.getGraphics().setColor(Color.BLACK);
	  GenericItems[0].MapPic.getGraphics().fillRect(0,0,32,32);
	  GenericItems[0].TargetPic=Terrains[0].MapPic;
	  this.AddImageToPool(GenericItems[0].MapPic);
	  GenericItems[0].ScannerPic=createImage(6,6);
	  GenericItems[0].ScannerPic.getGraphics().setColor(Color.BLACK);
	  GenericItems[0].ScannerPic.getGraphics().fillRect(0,0,6,6);
	  this.AddImageToScannerPool(GenericItems[0].ScannerPic);
	  GenericItems[0].flags=0;
	  GenericItems[0].Weight=0;
	  GenericItems[0].Size=0;
	  GenericItems[0].Strength=0;
	  GenericItems[0].ActionPointsToGetPastItem=0;
	  GenericItems[0].FractionOfAPsForHTH=0;
	  GenericItems[0].BaseAccuracyHTH=0;
	  GenericItems[0].BaseDamageHTH=0;
	  GenericItems[0].ExtraDamageHTH=0;
	  GenericItems[0].ExtraAccuracyHTH=0;
		  GenericItems[0].APDivisorSnap=0;
		  GenericItems[0].APDivisorAimed=0;
		  GenericItems[0].APDivisorAuto=0;
		  GenericItems[0].AccuracySnap=0;
		  GenericItems[0].AccuracyAimed=0;
		  GenericItems[0].AccuracyAuto=0;
		  GenericItems[0].DamageShot=0;
		  GenericItems[0].Ammo=0;
		  GenericItems[0].MaxRange=0;
		  GenericItems[0].RangedDifficulty=0;
	  GenericItems[0].Cost=new int[2];
		GenericItems[0].Cost[0]=0;
		GenericItems[0].Cost[1]=0;
	  GenericItems[0].ThreatValue=new int[2];
		GenericItems[0].ThreatValue[0]=0;
		GenericItems[0].ThreatValue[1]=0;
	  GenericItems[0].HitEffects=new CauseAndEffect(this);
	Items=null;
	GenericUnits=new EditorGenericUnit[1];
	GenericUnits[0]=new EditorGenericUnit(this);
	 GenericUnits[0].name=new String("UNKNOWN");
	 GenericUnits[0].DeathPics=null;
	 GenericUnits[0].GenericItemNumberOfCorpse=-1;
	 GenericUnits[0].UnitPics=new Image[1][16];
	  // All 16 pictures of the default unit reuse generic item 0's map picture.
	  for(int c=0;c<16;c++){ GenericUnits[0].UnitPics[0][c]=GenericItems[0].MapPic; }
	 GenericUnits[0].Items=new int[1][];
	  GenericUnits[0].Items[0]=new int[1];
	  GenericUnits[0].Items[0][0]=0;
	// There are always exactly five armours; loading and saving depend on that count.
	Armours=new EditorArmour[5];
	Armours[0]=new EditorArmour();
	 Armours[0].Front=0;
	 Armours[0].Left=0;
	 Armours[0].Right=0;
	 Armours[0].Rear=0;
	 Armours[0].Weight=0;
	 Armours[0].Carry=110;
	 Armours[0].Cost=new int[2];
	  Armours[0].Cost[0]=0;
	  Armours[0].Cost[1]=0;
	Armours[1]=new EditorArmour();
	 Armours[1].Front=10;
	 Armours[1].Left=8;
	 Armours[1].Right=8;
	 Armours[1].Rear=6;
	 Armours[1].Weight=1;
	 Armours[1].Carry=96;
	 Armours[1].Cost=new int[2];
	  Armours[1].Cost[0]=6;
	  Armours[1].Cost[1]=6;
	Armours[2]=new EditorArmour();
	 Armours[2].Front=20;
	 Armours[2].Left=16;
	 Armours[2].Right=16;
	 Armours[2].Rear=12;
	 Armours[2].Weight=2;
	 Armours[2].Carry=90;
	 Armours[2].Cost=new int[2];
	  Armours[2].Cost[0]=10;
	  Armours[2].Cost[1]=10;
	Armours[3]=new EditorArmour();
	 Armours[3].Front=30;
	 Armours[3].Left=22;
	 Armours[3].Right=22;
	 Armours[3].Rear=18;
	 Armours[3].Weight=4;
	 Armours[3].Carry=80;
	 Armours[3].Cost=new int[2];
	  Armours[3].Cost[0]=14;
	  Armours[3].Cost[1]=14;
	Armours[4]=new EditorArmour();
	 Armours[4].Front=40;
	 Armours[4].Left=30;
	 Armours[4].Right=30;
	 Armours[4].Rear=26;
	 Armours[4].Weight=2;
	 Armours[4].Carry=80;
	 Armours[4].Cost=new int[2];
	  Armours[4].Cost[0]=19;
	  Armours[4].Cost[1]=19;
	Nodes=null;
	NodeLinks=null;
	RegionBlocks=null;
	RegionNumbers=null;
	PreMoveCauseAndEffects=new CauseAndEffect(this);
	EndOfTurnCauseAndEffects=new CauseAndEffect(this);
	iPathNodeLimit=-1;
	SetupEffects=new CauseAndEffect(this);
	ExtraPlayerOptions.clear();
	AfterPickupItem=new CauseAndEffect(this);
	AfterDropItem=new CauseAndEffect(this);
	ChangeItem=new CauseAndEffect(this);
	EndGameItem=new CauseAndEffect(this);
	SelectUnitItem=new CauseAndEffect(this);
	ItemDestroyed=new CauseAndEffect(this);
	TerrainDestroyed=new CauseAndEffect(this);
	CAEArrays=new java.util.Vector();
	CAERoutines=new java.util.Vector();
	IHitImages[0]=GenericItems[0].MapPic;
	IHitImages[1]=GenericItems[0].MapPic;
	IHitImages[2]=GenericItems[0].MapPic;
	IHitImages[3]=GenericItems[0].MapPic;
	IDamageImages[0]=GenericItems[0].MapPic;
	IDamageImages[1]=GenericItems[0].MapPic;
	ICursor=GenericItems[0].MapPic;
	iScenarioFlags=0;
  }//end NewScenario
 //File IO
  private void OpenScenario(String sFileName)
  {
	lsmd=new LoadSaveMessageDialog(this,"Open scenario","Opening file.");
	// The thread closes lsmd when it finishes or fails.
	Thread t=new Thread(this,new StringBuffer().append("0").append(sFileName).toString());
	t.start();
	lsmd.show();
	this.setTitle("Laser Squad Scenario Editor ("+sFileName+")");
  }//end openscenario
  
  private void ImportScenario()
  {
	File f;
	if(debug!=null){f=new File(debug);}
	else
	{
	  FileDialog fd=new FileDialog(this,"Select .class file",FileDialog.LOAD);
	  fd.setFilenameFilter(new LSScenarioEditorFileFilter(".class",fd));
	  fd.setFile("*.class");
	  fd.show();
	  if(fd.getFile()==null){ return; }
	  f=new File(new StringBuffer().append(fd.getDirectory()).append(fd.getFile()).toString());
	}
	lsmd=new LoadSaveMessageDialog(this,"Import scenario","Opening file.");
	Thread t=new Thread(this,new StringBuffer().append("2").append(f.getAbsolutePath()).toString());
	t.start();
	lsmd.show();
	this.setTitle("Laser Squad Scenario Editor (imported scenario)");
	//add the imported images to the image pool in the background
	Thread t2=new Thread(this,"7");
	// Action 7 moves the images queued through DelayedAddImageToPool into the pools once they are
	// ready.
	t2.start();
  }//end importscenario

  private void SaveScenario(String sFileName)
  {
	// An empty name, used for a new or imported scenario and for Save As, opens the file dialog.
	if(sFileName.equals(""))
	{
	  FileDialog fd=new FileDialog(this,"Save scenario",FileDialog.SAVE);
	  fd.setFilenameFilter(new LSScenarioEditorFileFilter(".scenario",fd));
	  fd.setFile("*.scenario");
	  fd.show();
	  if(fd.getFile()==null){ return; }
	  sFileName=fd.getDirectory().concat(fd.getFile());
	}
	lsmd=new LoadSaveMessageDialog(this,"Save scenario","Opening file.");
	Thread t=new Thread(this,new StringBuffer().append("1").append(sFileName).toString());
	t.start();
	lsmd.show();
	this.setTitle("Laser Squad Scenario Editor ("+sFileName+")");
  }//end savescenario

  private void ExportScenario()
  {
	  String sFileName;
	  FileDialog fd=new FileDialog(this,"Select .class file",FileDialog.SAVE);
	  fd.setFilenameFilter(new LSScenarioEditorFileFilter(".class",fd));
	  fd.setFile("*.class");
	  fd.show();
	  if(fd.getFile()==null){ return; }
	  sFileName=fd.getDirectory().concat(fd.getFile());
	  //check filename
	  if(!sFileName.endsWith(".class")){ new MessageBox(this,"Export Error","Must be a .class file.",MessageBox.MB_OK); return; }
	  String sClassName;
	  // Strips the six characters of ".class". Then the directory is removed, whichever separator
	  // it uses, so "C:\out\Mission1.class" and "/out/Mission1.class" give "Mission1".
	  sClassName=sFileName.substring(0,sFileName.length()-6);
	  sClassName=sClassName.substring(Math.max(sClassName.lastIndexOf('\\'),sClassName.lastIndexOf('/'))+1);
	  // The class name becomes part of the exported file. A name containing *, ? or a space is
	  // rejected.
	  if(sClassName.indexOf('*')==-1&&sClassName.indexOf('?')==-1&&sClassName.indexOf(' ')==-1)
	  {
		lsmd=new LoadSaveMessageDialog(this,"Export scenario","Opening file.");
		Thread t=new Thread(this,new StringBuffer().append("3").append(sFileName.concat("\n").concat(sClassName)).toString());
		t.start();
		lsmd.show();
	  }
	  else new MessageBox(this,"Export Error","Can't have a filename\nwith *, ? or a space in it.",MessageBox.MB_OK);
  }//end exportscenario
 //image pool saving
  protected synchronized void CheckAndSaveImagePool()
  {
	if(bImagePoolsHaveChanged==false) return;   //don't save images if the pool hasn't changed
	// Waits for a save already in progress, then starts a new one in its own thread and returns
	// without waiting for it.
	while(this.bImagePoolsAreSaveing)
	{
	  try{Thread.currentThread().sleep(100);}
	  catch(InterruptedException e){}
	}
	//start a new thread to write the images
	bImagePoolsAreSaveing=true;
	// The dialog is created before the thread starts, because the thread closes it.
	lsmdImagePool=new LoadSaveMessageDialog(this,"Working","Saving image pool.");
	Thread t=new Thread(this,"4");
	t.start();
  }//end checkandsaveimagepool
 //----NON-INTERFACE STUFF----
  //saving and loading threads
  /**Thread body; the first character of the thread name selects the action, the rest is its argument*/
  public void run()
  {
	//get thread action
	String TA=Thread.currentThread().getName();
	// The thread name encodes the job. Its first character is a digit; subtracting 48 (the code of
	// '0') gives the action, and the rest of the name is the argument. 0 opens a scenario, 1
	// saves, 2 imports, 3 exports, 4 saves the image pool, 5 loads the image pool, 6 opens a
	// scenario and then loads the pool, and 7 drains the image buffer. For example,
	// "1C:/maps/a.scenario" saves to C:/maps/a.scenario.
	int iTA=TA.charAt(0)-48;
	TA=TA.substring(1);
	//execute
	if(iTA==0||iTA==6)	//load
	{
	  //open file, start up streams
	  FileInputStream fis=null;
	  try{fis=new FileInputStream(TA);}
	  catch(FileNotFoundException e)
	  {
		this.lsmd.CloseDialog();	//close dialog
		if(iTA==6) new Thread(this,"5").start();	//still load the image pool
		new MessageBox(this,"Open Error","Can't open file",MessageBox.MB_OK);
		return;
	  }
	  //create new data structures
	  String ScenarioName;
	  int MapHeight,MapWidth,MaxNumberOfTurns,MaxDifficultyLevel,NumberOfRegions;
	  EditorTeam[] Teams;
	  EditorGenericItem[] GenericItems;
	  EditorUnit[] Units=new EditorUnit[0];
	  EditorItem[] Items=null;
	  EditorGenericUnit[] GenericUnits;
	  EditorTerrain[] Terrains;
	  EditorArmour[] Armours=new EditorArmour[5];
	  String sIntroductionText;
	  int[] Map,DeploymentMap;
	  java.awt.Point[] Nodes=null;
	  int[][] NodeLinks=null;
	  java.awt.Rectangle[] RegionBlocks=null;
	  int[] RegionNumbers=null;
			CauseAndEffect PreMoveCauseAndEffects;
			CauseAndEffect EndOfTurnCauseAndEffects;
			int iPathNodeLimit;
			CauseAndEffect SetupEffects;
			java.util.Vector ExtraPlayerOptions=new java.util.Vector();
			CauseAndEffect AfterPickupItem;
			CauseAndEffect AfterDropItem;
  			CauseAndEffect ChangeItem;
 			CauseAndEffect EndGameItem;
  			CauseAndEffect SelectUnitItem;
  			CauseAndEffect ItemDestroyed;
  			CauseAndEffect TerrainDestroyed;
  			java.util.Vector CAEArrays=new java.util.Vector();
  			java.util.Vector CAERoutines=new java.util.Vector();
	Image[] IHitImages;
	Image[] IDamageImages;
	Image ICursor;
	int iVersion;
	int iScenarioFlags=0;
	Object[] ATemp;
	int iTemp,iTemp2;
	lsmd.ChangeMessage("Loading data.");
	//read data
	try
	{
	  //check version
	  iVersion=(fis.read()<<8);
	  // The four header bytes form a big-endian version number. The bytes 0,0,0,2 give 2, which is
	  // what the save block writes. The header is always raw; only the body after it may be
	  // deflated.
	  iVersion=(iVersion+fis.read())<<8;
	  iVersion=(iVersion+fis.read())<<8;
	  iVersion=(iVersion+fis.read());
	  //zipped read
	  DataInputStream dis;
	  // Version 0 files have an uncompressed body and no scenario flags int. Versions above 0 are
	  // deflated and carry the flags. Version 2 and later also carry CAEArrays and CAERoutines.
	  if(iVersion==0) dis=new DataInputStream(fis);
	  else dis=new DataInputStream(new InflaterInputStream(fis));
	  //read stuff
	  ScenarioName=dis.readUTF();
	  if(iVersion>0) iScenarioFlags=dis.readInt();
	  MapHeight=dis.readInt();
	  MapWidth=dis.readInt();
	  MaxNumberOfTurns=dis.readInt();
	  MaxDifficultyLevel=dis.readInt();
	  NumberOfRegions=dis.readInt();
	  sIntroductionText=dis.readUTF();
	  lsmd.SetProgres("Loading Map.",0,134);   //loading data now
	  Map=new int[MapHeight*MapWidth];
	  for(int c=0;c<Map.length;c++){ Map[c]=dis.readInt(); }
	  lsmd.SetPercent(1,134);
	  DeploymentMap=new int[MapHeight*MapWidth];
	  for(int c=0;c<DeploymentMap.length;c++){ DeploymentMap[c]=dis.readInt(); }
	  lsmd.SetProgres("Loading Teams.",2,134);
	  Teams=new EditorTeam[dis.readInt()];
	  for(int c=0;c<Teams.length;c++)
	  {
		Teams[c]=EditorTeam.read(dis);
		// (c+c)/Teams.length is 0 or 1, so this step moves from 2 to 3. With two teams, c=0 gives
		// 2 and c=1 gives 3.
		lsmd.SetPercent(2+(c+c)/Teams.length,134);  //move to 3 for now
		// Border colours above 7 are folded into 8..15 by keeping the low three bits and adding 8.
		// For example, 14 stays 14 and 20 becomes 12.
		if(Teams[c].ColourOfBorders>7){ Teams[c].ColourOfBorders=(Teams[c].ColourOfBorders&7)+8; }
	  }
	  lsmd.SetProgres("Loading Generic Items.",4,134);  //move to 4
	  GenericItems=new EditorGenericItem[dis.readInt()];
	  for(int c=0;c<GenericItems.length;c++)
	  {
		GenericItems[c]=EditorGenericItem.read(dis,this);
		lsmd.SetPercent(4+c*40/GenericItems.length,134);  //move to 44
	  }
	  lsmd.SetProgres("Loading Units.",24,134); //move to 24
	  if((iTemp=dis.readInt())!=0)
	  {
		Units=new EditorUnit[iTemp];
		for(int c=0;c<Units.length;c++)
		{
		  Units[c]=EditorUnit.read(dis,this);
		  lsmd.SetPercent(24+c*10/Units.length,134); //move to 34
		}
	  }
	  if((iTemp=dis.readInt())!=0)
	  {
		lsmd.SetProgres("Loading Items.",34,134); //move to 34
		Items=new EditorItem[iTemp];
		for(int c=0;c<Items.length;c++)
		{
		  Items[c]=EditorItem.read(dis);
		  lsmd.SetPercent(34+c*10/Items.length,134); //move to 44
		  //get item owner and owner position
		  iTemp=dis.readInt();
		  // The owner is an index into Units, which must already be read. -1 means unowned, and
		  // then no held flag follows. Otherwise a boolean says whether the owner holds this item.
		  if(iTemp!=-1)
		  {
			Items[c].Owner=Units[iTemp];
			if(dis.readBoolean()) Units[iTemp].ItemHeld=Items[c];
		  }
		}
	  }
	  // There are always exactly five armours, with no count in the file; the writer loops over
	  // five as well.
	  for(int c=0;c<5;c++) Armours[c]=EditorArmour.read(dis);
	  lsmd.SetProgres("Loading Terrains.",44,134);  //move to 44
	  Terrains=new EditorTerrain[dis.readInt()];
	  for(int c=0;c<Terrains.length;c++)
	  {
		Terrains[c]=EditorTerrain.read(dis);
		lsmd.SetPercent(44+c*40/Terrains.length,134);  //move to 84
	  }
	  lsmd.SetProgres("Loading Generic Units.",84,134); //move to 84
	  GenericUnits=new EditorGenericUnit[dis.readInt()];
	  for(int c=0;c<GenericUnits.length;c++)
	  { GenericUnits[c]=EditorGenericUnit.read(dis,this,lsmd,84+c*30/GenericUnits.length,GenericUnits.length); }
	  if((iTemp=dis.readInt())!=0)
	  {
		lsmd.SetProgres("Loading Nodes.",114,134);  //move to 114
		Nodes=new java.awt.Point[iTemp];
		NodeLinks=new int[Nodes.length][];
		for(int c=0;c<Nodes.length;c++)
		{
		  Nodes[c]=new java.awt.Point();
		  Nodes[c].x=dis.readInt();
		  Nodes[c].y=dis.readInt();
		  NodeLinks[c]=ScenarioEditorUtility.ReadArray(dis);
		  // A node with no link array gets an empty one, so NodeLinks[c] is never null after
		  // loading.
		  if(NodeLinks[c]==null) NodeLinks[c]=new int[0];
		}
	  }
	  lsmd.SetProgres("Loading Regions.",115,134);  //move to 115
	  // The RegionNumbers array also supplies the region block count. When it is null, no block
	  // data follows and RegionBlocks stays null.
	  if((RegionNumbers=ScenarioEditorUtility.ReadArray(dis))!=null)
	  {
		RegionBlocks=new java.awt.Rectangle[RegionNumbers.length];
		for(int c=0;c<RegionNumbers.length;c++)
		{
		  RegionBlocks[c]=new java.awt.Rectangle();
		  RegionBlocks[c].x=dis.readInt();
		  RegionBlocks[c].y=dis.readInt();
		  RegionBlocks[c].width=dis.readInt();
		  RegionBlocks[c].height=dis.readInt();
		  lsmd.SetPercent(115+c*5/RegionNumbers.length,134);  //move to 120
		}
	  }
	  lsmd.SetProgres("Loading Effects.",120,134);   //move to 120
	  PreMoveCauseAndEffects=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(121,134);  //move to 121
	  EndOfTurnCauseAndEffects=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(122,134);  //move to 122
	  iPathNodeLimit=dis.readInt();
	  SetupEffects=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(123,134);  //move to 123
	  iTemp2=dis.readInt();
	  while(iTemp2!=0)
	  {
		iTemp2--;
		// Each extra player option is Object[3]: its name, then two CauseAndEffect objects, in
		// that order.
		ATemp=new Object[3];
		  ATemp[0]=dis.readUTF();
		  ATemp[1]=CauseAndEffect.read(dis,this);
		  ATemp[2]=CauseAndEffect.read(dis,this);
		ExtraPlayerOptions.add(ATemp);
	  }
	  lsmd.SetPercent(124,134);  //move to 124
	  AfterPickupItem=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(125,134);  //move to 125
	  AfterDropItem=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(126,134);  //move to 126
	  ChangeItem=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(127,134);  //move to 127
	  EndGameItem=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(128,134);  //move to 128
	  SelectUnitItem=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(129,134);  //move to 129
	  ItemDestroyed=CauseAndEffect.read(dis,this);
	  lsmd.SetPercent(130,134);  //move to 130
	  TerrainDestroyed=CauseAndEffect.read(dis,this);
	  if(iVersion>=2)
	  {
		iTemp=dis.readInt();
		while(iTemp!=0)
		{
		  iTemp--;
		  // Each CAEArrays entry is Object[2]: an Integer, then an int array.
		  ATemp=new Object[2];
		    ATemp[0]=new Integer(dis.readInt());
		    ATemp[1]=ScenarioEditorUtility.ReadArray(dis);
		  CAEArrays.add(ATemp);
		}
		iTemp=dis.readInt();
		while(iTemp!=0)
		{
		  iTemp--;
		  // Each CAERoutines entry is Object[2]: a name, then its CauseAndEffect.
		  ATemp=new Object[2];
		    ATemp[0]=dis.readUTF();
		    ATemp[1]=CauseAndEffect.read(dis,this);
		  CAERoutines.add(ATemp);
		}
	  }
	  lsmd.SetProgres("Loading Images.",131,134);  //move to 131
	  IHitImages=ScenarioEditorUtility.ReadMapPicArray(dis);
	  lsmd.SetPercent(132,134);  //move to 132
	  IDamageImages=ScenarioEditorUtility.ReadMapPicArray(dis);
	  lsmd.SetPercent(133,134);  //move to 133
	  ICursor=ScenarioEditorUtility.ReadMapImage(dis);
	  lsmd.SetPercent(134,134);  //move to 134
	  //blow away streams
	  dis.close();
	  fis.close();
	}
	catch(IOException e)
	{
	  try{fis.close();}catch(IOException e2){}
	  this.lsmd.CloseDialog();	//close dialog
	  if(iTA==6) new Thread(this,"5").start();	//still load the image pool
	  new MessageBox(this,"Open Error","Can't read file",MessageBox.MB_OK);
	  return;
	}
	lsmd.ChangeMessage("Extracting data.");
	// The data is swapped and the sheet reset on the event thread, so that no sheet paints the new
	// data with its old fields.
	final String sNewFileName=TA;
	final int NewScenarioFlags=iScenarioFlags;
	final EditorUnit[] NewUnits=Units;
	final EditorItem[] NewItems=Items;
	final java.awt.Point[] NewNodes=Nodes;
	final int[][] NewNodeLinks=NodeLinks;
	final java.awt.Rectangle[] NewRegionBlocks=RegionBlocks;
	final int[] NewRegionNumbers=RegionNumbers;
	java.awt.EventQueue.invokeLater(new Runnable()
	{
	  public void run()
	  {
		sFileName=sNewFileName;
		LaserSquadScenarioEditor.this.iScenarioFlags=NewScenarioFlags;
		LaserSquadScenarioEditor.this.ScenarioName=ScenarioName;
		LaserSquadScenarioEditor.this.MapHeight=MapHeight;
		LaserSquadScenarioEditor.this.MapWidth=MapWidth;
		LaserSquadScenarioEditor.this.MaxNumberOfTurns=MaxNumberOfTurns;
		LaserSquadScenarioEditor.this.MaxDifficultyLevel=MaxDifficultyLevel;
		LaserSquadScenarioEditor.this.NumberOfRegions=NumberOfRegions;
		LaserSquadScenarioEditor.this.sIntroductionText=sIntroductionText;
		LaserSquadScenarioEditor.this.Map=Map;
		LaserSquadScenarioEditor.this.DeploymentMap=DeploymentMap;
		LaserSquadScenarioEditor.this.Teams=Teams;
		LaserSquadScenarioEditor.this.GenericItems=GenericItems;
		LaserSquadScenarioEditor.this.Units=NewUnits;
		LaserSquadScenarioEditor.this.Items=NewItems;
		LaserSquadScenarioEditor.this.Armours=Armours;
		LaserSquadScenarioEditor.this.Terrains=Terrains;
		LaserSquadScenarioEditor.this.GenericUnits=GenericUnits;
		LaserSquadScenarioEditor.this.Nodes=NewNodes;
		LaserSquadScenarioEditor.this.NodeLinks=NewNodeLinks;
		LaserSquadScenarioEditor.this.RegionBlocks=NewRegionBlocks;
		LaserSquadScenarioEditor.this.RegionNumbers=NewRegionNumbers;
		LaserSquadScenarioEditor.this.PreMoveCauseAndEffects=PreMoveCauseAndEffects;
		LaserSquadScenarioEditor.this.EndOfTurnCauseAndEffects=EndOfTurnCauseAndEffects;
		LaserSquadScenarioEditor.this.iPathNodeLimit=iPathNodeLimit;
		LaserSquadScenarioEditor.this.SetupEffects=SetupEffects;
		LaserSquadScenarioEditor.this.ExtraPlayerOptions=ExtraPlayerOptions;
		LaserSquadScenarioEditor.this.AfterPickupItem=AfterPickupItem;
		LaserSquadScenarioEditor.this.AfterDropItem=AfterDropItem;
		LaserSquadScenarioEditor.this.ChangeItem=ChangeItem;
		LaserSquadScenarioEditor.this.EndGameItem=EndGameItem;
		LaserSquadScenarioEditor.this.SelectUnitItem=SelectUnitItem;
		LaserSquadScenarioEditor.this.ItemDestroyed=ItemDestroyed;
		LaserSquadScenarioEditor.this.TerrainDestroyed=TerrainDestroyed;
		LaserSquadScenarioEditor.this.CAEArrays=CAEArrays;
		LaserSquadScenarioEditor.this.CAERoutines=CAERoutines;
		LaserSquadScenarioEditor.this.IHitImages=IHitImages;
		LaserSquadScenarioEditor.this.IDamageImages=IDamageImages;
		LaserSquadScenarioEditor.this.ICursor=ICursor;
		//reset
		LaserSquadScenarioEditor.this.bHasChanged=false;
		ResetChildren();
	  }
	});
	//clean up
	System.gc();
	//close dialog box
	lsmd.CloseDialog();
	//when started from the command line (6), go on to load the image pool
	if(iTA==0) return;
	}
	if(iTA==1) //save
	{
	  //open file, start up streams
	  FileOutputStream fos=null;
	  try{fos=new FileOutputStream(TA);}
	  catch(FileNotFoundException e)
	  {
		this.lsmd.CloseDialog();
		new MessageBox(this,"Save Error","Can't create output file!",MessageBox.MB_OK);
		return;
	  }
	  DeflaterOutputStream dos=new DeflaterOutputStream(fos);
	  DataOutputStream dios=new DataOutputStream(dos);
	  Object[] ATemp;
	  //write data
	  lsmd.ChangeMessage("Saving data.");
	  // The four version bytes are written to fos directly, before anything goes through the
	  // deflater. This matches the reader, which takes them from the raw stream before wrapping it
	  // in an InflaterInputStream.
	  try
	  {
		//version
		fos.write(0);   //first 4 bytes
		fos.write(0);
		fos.write(0);
		fos.write(2);
		dios.writeUTF(this.ScenarioName);
		dios.writeInt(this.iScenarioFlags);
		dios.writeInt(this.MapHeight);
		dios.writeInt(this.MapWidth);
		dios.writeInt(this.MaxNumberOfTurns);
		dios.writeInt(this.MaxDifficultyLevel);
		dios.writeInt(this.NumberOfRegions);
		dios.writeUTF(this.sIntroductionText);
		lsmd.SetProgres("Saving Map.",0,134);
		for(int c=0;c<this.Map.length;c++){ dios.writeInt(this.Map[c]); }
		lsmd.SetPercent(1,134);  //move to 1
		for(int c=0;c<this.DeploymentMap.length;c++){ dios.writeInt(this.DeploymentMap[c]); }
		lsmd.SetProgres("Saving Teams.",2,134);   //move to 2
		dios.writeInt(this.Teams.length);
		for(int c=0;c<this.Teams.length;c++)
		{
		  this.Teams[c].write(dios);
		  lsmd.SetPercent(2+(c+c)/this.Teams.length,134); //move to 3
		}
		lsmd.SetProgres("Saving Generic Items.",4,134);   //move to 4
		dios.writeInt(this.GenericItems.length);
		for(int c=0;c<this.GenericItems.length;c++)
		{
		  this.GenericItems[c].write(dios);
		  lsmd.SetPercent(4+c*40/this.GenericItems.length,134); //move to 44
		}
		lsmd.SetProgres("Saving Units.",24,134);  //move to 24
		dios.writeInt(this.Units.length);
		if(this.Units.length!=0)
		{
		  for(int c=0;c<this.Units.length;c++)
		  {
			this.Units[c].write(dios);
			lsmd.SetPercent(24+c*10/this.Units.length,134); //move to 34
		  }
		}
		// A null Items is written as a count of 0, and the reader turns a count of 0 back into
		// null. Units is written as an empty array instead.
		dios.writeInt((Items==null)?0:Items.length);
		lsmd.SetProgres("Saving Items.",34,134);  //move to 34
		if(Items!=null)
		{
		  for(int c=0;c<Items.length;c++)
		  {
			Items[c].write(dios);
			lsmd.SetPercent(34+c*10/Items.length,134);  //move to 44
			  //write index of owner (or -1 for unowned)
			  if(Items[c].Owner!=null)
			  {
				// The owner is written as its index in Units, followed by whether that unit holds
				// this item. The reader expects this index then boolean, or -1 alone.
				for(int c2=0;c2<this.Units.length;c2++)
				{
				  if(Units[c2]==Items[c].Owner)
				  {
					dios.writeInt(c2);
					dios.writeBoolean(Items[c]==Units[c2].ItemHeld);
					break;
				  }
				}
			  }
			  else dios.writeInt(-1);
		  }
		}
		for(int c=0;c<5;c++)
		{ Armours[c].write(dios); }
		lsmd.SetProgres("Saving Terrains.",44,134);   //move to 44
		dios.writeInt(this.Terrains.length);
		for(int c=0;c<this.Terrains.length;c++)
		{
		  this.Terrains[c].write(dios);
		  lsmd.SetPercent(44+c*40/this.Terrains.length,134); //move to 84
		}
		lsmd.SetProgres("Saving Generic Units.",84,134);  //move to 84
		dios.writeInt(this.GenericUnits.length);
		for(int c=0;c<this.GenericUnits.length;c++)
		{
		  this.GenericUnits[c].write(dios);
		  lsmd.SetPercent(84+c*30/this.GenericUnits.length,134); //move to 114
		}
		lsmd.SetProgres("Saving Nodes.",114,134);  //move to 114
		// Nodes are written like Items: null becomes a count of 0, and a count of 0 is read back
		// as null.
		dios.writeInt((Nodes==null)?0:Nodes.length);
		if(Nodes!=null)
		{
		  for(int c=0;c<Nodes.length;c++)
		  {
			dios.writeInt(Nodes[c].x);
			dios.writeInt(Nodes[c].y);
			ScenarioEditorUtility.WriteArray(dios,NodeLinks[c]);
		  }
		}
		lsmd.SetProgres("Saving Regions.",115,134);  //move to 115
		// The reader sizes RegionBlocks from RegionNumbers, so both arrays must have the same
		// length, or both be null.
		ScenarioEditorUtility.WriteArray(dios,RegionNumbers);
		if(RegionBlocks!=null)
		{
		  for(int c=0;c<RegionBlocks.length;c++)
		  {
			dios.writeInt(RegionBlocks[c].x);
			dios.writeInt(RegionBlocks[c].y);
			dios.writeInt(RegionBlocks[c].width);
			dios.writeInt(RegionBlocks[c].height);
			lsmd.SetPercent(115+c*5/RegionNumbers.length,134);  //move to 120
		  }
		}
		lsmd.SetProgres("Saving Effects.",120,134);   //move to 120
		PreMoveCauseAndEffects.write(dios);
		lsmd.SetPercent(121,134);  //move to 121
		EndOfTurnCauseAndEffects.write(dios);
		lsmd.SetPercent(122,134);  //move to 122
		dios.writeInt(iPathNodeLimit);
		SetupEffects.write(dios);
		lsmd.SetPercent(123,134);  //move to 123
		dios.writeInt(ExtraPlayerOptions.size());
		if(ExtraPlayerOptions.size()>0)
		{
		  for(int c=0;c<ExtraPlayerOptions.size();c++)
		  {
			ATemp=(Object[])ExtraPlayerOptions.elementAt(c);
			dios.writeUTF((String)ATemp[0]);
			((CauseAndEffect)ATemp[1]).write(dios);
			((CauseAndEffect)ATemp[2]).write(dios);
		  }
		}
		lsmd.SetPercent(124,134);  //move to 124
		AfterPickupItem.write(dios);
		lsmd.SetPercent(125,134);  //move to 125
		AfterDropItem.write(dios);
		lsmd.SetPercent(126,134);  //move to 126
		ChangeItem.write(dios);
		lsmd.SetPercent(127,134);  //move to 127
		EndGameItem.write(dios);
		lsmd.SetPercent(128,134);  //move to 128
		SelectUnitItem.write(dios);
		lsmd.SetPercent(129,134);  //move to 129
		ItemDestroyed.write(dios);
		lsmd.SetPercent(130,134);  //move to 130
		TerrainDestroyed.write(dios);
		dios.writeInt(CAEArrays.size());
		if(CAEArrays.size()>0)
		{
		  for(int c=0;c<CAEArrays.size();c++)
		  {
			ATemp=(Object[])CAEArrays.elementAt(c);
			  dios.writeInt(((Integer)ATemp[0]).intValue());
			  ScenarioEditorUtility.WriteArray(dios,(int[])(ATemp[1]));
		  }
		}
		dios.writeInt(CAERoutines.size());
		if(CAERoutines.size()>0)
		{
		  for(int c=0;c<CAERoutines.size();c++)
		  {
			ATemp=(Object[])CAERoutines.elementAt(c);
			dios.writeUTF((String)ATemp[0]);
			((CauseAndEffect)ATemp[1]).write(dios);
		  }
		}
		lsmd.SetProgres("Saving Images.",131,134);  //move to 131
		ScenarioEditorUtility.WriteMapPicArray(dios,IHitImages);
		lsmd.SetPercent(132,134);  //move to 132
		ScenarioEditorUtility.WriteMapPicArray(dios,IDamageImages);
		lsmd.SetPercent(133,134);  //move to 133
		ScenarioEditorUtility.WriteMapImage(dios,ICursor);
		lsmd.SetPercent(134,134);  //move to 134
		//blow away streams
		dos.finish();
		// dos.finish() above writes the last deflated data; fos is closed separately here.
		fos.close();
	  }
	  catch(IOException e)
	  {
		try{fos.close();}catch(IOException e2){}
		this.lsmd.CloseDialog();
		new MessageBox(this,"Save Error","Can't write output file!",MessageBox.MB_OK);
		return;
	  }
	  this.bHasChanged=false;
	  sFileName=TA;
	  //close dialog box
	  lsmd.CloseDialog();
	  //terminate thread
	  return;
	}
	if(iTA==2)  //import
	{
	  ScenarioIO sio=new ScenarioIO();
	  sio.ImportScenario(this,TA,lsmd);
	  lsmd.CloseDialog();
	  // An imported scenario has no file name, so the next Save asks for one.
	  this.sFileName=new String("");
	  System.gc();  //clean up
	  return;
	}
	if(iTA==3)  //export
	{
	  ScenarioIO sio=new ScenarioIO();
	  // The argument is "path\nclassname"; it is split at the first newline.
	  sio.ExportScenario(this,TA.substring(0,TA.indexOf('\n')),TA.substring(TA.indexOf('\n')+1,TA.length()),lsmd);
	  lsmd.CloseDialog();
	  System.gc();  //clean up
	  return;
	}
	if(iTA==4)  //save images
	{
	  //open file, start up streams
	  FileOutputStream fos=null;
	  try{fos=new FileOutputStream(this.GetJarPath()+"EditorSettings.dat");}
	  catch(FileNotFoundException e)
	  {
		this.lsmdImagePool.hide();
		new MessageBox(this,"Close Error","Failure to create\nEditorSettings.dat.",MessageBox.MB_OK);
		this.bImagePoolsAreSaveing=false;
		this.lsmdImagePool.CloseDialog();
		return;
	  }
	  DeflaterOutputStream dos=new DeflaterOutputStream(fos);
	  DataOutputStream dios=new DataOutputStream(dos);
	  //write data
	  try
	  {
		// The ten-byte header is written raw. Byte 0 is 1, which marks the body as deflated. Bytes
		// 1 to 9 are the flag byte and the window x and y that the constructor reads and
		// CloseEditor rewrites in place, so they are zero until the editor closes.
		int c;
		//version
		fos.write(1);   //first 10 bytes
		fos.write(0);
		fos.write(0);
		fos.write(0);
		fos.write(0);
		fos.write(0);
		fos.write(0);
		fos.write(0);
		fos.write(0);
		fos.write(0);
		Image[] IAImages=this.GetAllAvailableImages();
		Image[] IAScanner=this.GetAllAvailableScannerImages();
		dios.writeInt((IAImages!=null)?IAImages.length:0); //write out number of images available in pool
		if(IAImages!=null)
		{
		  for(c=0;c<IAImages.length;c++)
		  {
			ScenarioEditorUtility.WriteMapImage(dios,IAImages[c]);
			lsmdImagePool.SetPercent(c,IAImages.length+IAScanner.length);	//update progres
		  }
		}
		dios.writeInt((IAScanner!=null)?IAScanner.length:0);
		if(IAScanner!=null)
		{
		  for(c=0;c<IAScanner.length;c++)
		  {
			ScenarioEditorUtility.WriteScannerImage(dios,IAScanner[c]);
			lsmdImagePool.SetPercent(c+IAImages.length,IAImages.length+IAScanner.length);	//update progres
		  }
		}
		dios.flush();
		// Closing the deflater stream finishes it and closes fos as well.
		dos.close();
	  }
	  catch(IOException e)
	  {
		this.lsmdImagePool.hide();
		new MessageBox(this,"Close Error","Failure to save image pool.",MessageBox.MB_OK);
		this.bImagePoolsAreSaveing=false;
		this.lsmdImagePool.CloseDialog();
		return;
	  }
	  //change state variables, close messagebox
	  this.bImagePoolsAreSaveing=false;
	  this.bImagePoolsHaveChanged=false;
	  this.lsmdImagePool.CloseDialog();
	  return;
	}
	// Action 6 reaches this block after opening its scenario, because the open block returns early
	// only for action 0.
	if(iTA==5||iTA==6)  //load the image pool at start up
	{
	  //open file, start up streams
	  FileInputStream fis=null;
	  try{fis=new FileInputStream(this.GetJarPath()+"EditorSettings.dat");}
	  catch(FileNotFoundException e)
	  {
		//the editorsettings file does not exsist so write one with some default images
		this.bImagePoolsHaveLoaded=true;
		// With no settings file, each pool gets one black default image. The save that follows
		// creates the file. bImagePoolsHaveLoaded is set first so a waiting action 7 thread can
		// proceed.
		this.lsmdImagePool.CloseDialog();
		this.ImagePool.clear();
		Image img;
		img=createImage(32,32);
		  img.getGraphics().setColor(Color.BLACK);
		  img.getGraphics().fillRect(0,0,32,32);
		this.ImagePool.add(img);
		this.ScannerImagePool.clear();
		img=createImage(6,6);
		  img.getGraphics().setColor(Color.BLACK);
		  img.getGraphics().fillRect(0,0,6,6);
		this.ScannerImagePool.add(img);
		this.bImagePoolsHaveChanged=true;
		this.CheckAndSaveImagePool();
		return;
	  }
	  int c,c2;
	  try
	  {
		//get version
		c=fis.read();
		// Only the first byte decides compression. The next nine are the settings bytes, read and
		// discarded here.
		fis.read();
		fis.read();
		fis.read();
		fis.read();
		fis.read();
		fis.read();
		fis.read();
		fis.read();
		fis.read();
		//zipped read
		DataInputStream dis;
		// The image pool file written by action 4 always starts with 1, so it is read through the
		// inflater. 0 marks a raw body.
		if(c==0) dis=new DataInputStream(fis);
		else dis=new DataInputStream(new InflaterInputStream(fis));
		//read stuff
		this.ImagePool.clear();
		c2=dis.readInt(); //find out number of images
		// A count of 0 still leaves one black default image, and marks the pool changed so it gets
		// saved.
		if(c2==0)
		{
		  Image img=createImage(32,32);
		  img.getGraphics().setColor(Color.BLACK);
		  img.getGraphics().fillRect(0,0,32,32);
		  this.ImagePool.add(img);
		  this.bImagePoolsHaveChanged=true;
		}
		else
		{
		  //add images, updating progres as it happens
		  for(int c3=0;c3<c2;c3++)
		  {
			this.ImagePool.add(ScenarioEditorUtility.ReadMapImage(dis));
			// Main images fill the progress bar to 96 of 100.
			this.lsmdImagePool.SetPercent(c3*96/c2,100);
		  }
		}
		this.ScannerImagePool.clear();
		c2=dis.readInt(); //find out number of images
		if(c2==0)
		{
		  Image img=createImage(6,6);
		  img.getGraphics().setColor(Color.BLACK);
		  img.getGraphics().fillRect(0,0,6,6);
		  this.ScannerImagePool.add(img);
		  this.bImagePoolsHaveChanged=true;
		}
		else
		{
		  for(int c3=0;c3<c2;c3++)
		  {
			ScannerImagePool.add(ScenarioEditorUtility.ReadScannerImage(dis));
			// Scanner images move from 96 to 99. With c2=10, c3=0 gives 2800/290 = 96, and c3=9
			// gives 2890/290 = 99.
			lsmdImagePool.SetPercent((28*c2+c3)*100/(29*c2),100);
		  }
		}
		dis.close();
	  }
	  catch(IOException e)
	  {
		try{fis.close();}catch(IOException e2){}
		//check imagespools so that at least they exsist
		this.bImagePoolsHaveLoaded=true;
		// After a read failure, whatever images were read stay in the pools. Only an empty pool
		// gets a default image.
		this.lsmdImagePool.CloseDialog();
		//Normal Image Pool
		if(this.ImagePool.isEmpty())
		{
		  Image img=createImage(32,32);
		  img.getGraphics().setColor(Color.BLACK);
		  img.getGraphics().fillRect(0,0,32,32);
		  this.ImagePool.add(img);
		  this.bImagePoolsHaveChanged=true;
		}
		 //Scanner Image Pool
		if(this.ScannerImagePool.isEmpty())
		{
		  Image img=createImage(6,6);
		  img.getGraphics().setColor(Color.BLACK);
		  img.getGraphics().fillRect(0,0,6,6);
		  this.ScannerImagePool.add(img);
		  this.bImagePoolsHaveChanged=true;
		}
		//check if a new image pool was created
		if(this.bImagePoolsHaveChanged) this.CheckAndSaveImagePool();
		//complain that the image pool couldn't be loaded
		new MessageBox(this,"Startup Error","Failure to load image pool.",MessageBox.MB_OK);
		return;
	  }
	  //change state variables, close update messagebox
	  this.bImagePoolsHaveLoaded=true;
	  this.lsmdImagePool.CloseDialog();
	  //check if a new image pool was created
	  if(this.bImagePoolsHaveChanged) this.CheckAndSaveImagePool();
	  return;
	}
	// Action 7 waits until the pools have loaded and no save or other update is running. It then
	// moves queued images into the pools.
	if(iTA==7)   //background image pool adder
	{
	  //wait until the image pools have loaded and are neither being saved nor updated
	  while(this.bImagePoolsHaveLoaded==false||this.bImagePoolsAreSaveing||this.bImagePoolsAreUpdated==false)
	  {
		try
		{
		  Thread.sleep(100);
		}
		catch(InterruptedException e){}
	  }
	  //mark the pools as being updated and put up a dialog that says it is going on
	  this.lsmdImagePoolUpdate=new LoadSaveMessageDialog(this,"Image Pool","Adding new images.");
	  // This stays false while images are being moved, and CloseEditor checks it before exiting.
	  this.bImagePoolsAreUpdated=false;
	  //go through the list of updates
	  int c=0;
	  while(this.vImagePoolBuffer.size()>0)
	  {
		// Progress is done / (done + remaining). After 3 images with 2 left, it shows 3 of 5.
		this.lsmdImagePoolUpdate.SetPercent(c,c+this.vImagePoolBuffer.size());
		c++;
		Image img=(Image)this.vImagePoolBuffer.remove(0);
		// The image width picks the pool: 6 goes to the scanner pool and 32 to the main pool.
		// Images of any other width are dropped.
		if(img.getWidth(null)==6) this.AddImageToScannerPool(img);
		if(img.getWidth(null)==32) this.AddImageToPool(img);
	  }
	  this.vImagePoolBuffer.clear();
	  //return back to normal
	  this.bImagePoolsAreUpdated=true;
	  this.lsmdImagePoolUpdate.CloseDialog();
	  //save the image pool if it has changed
	  this.CheckAndSaveImagePool();
	}
  }//end run
  
  protected void AddRegion()
  {
	this.NumberOfRegions++;
	// A new region is signalled with -1, and a removed region with its index.
	if(Units.length!=0)
	{
	  for(int c=0;c<Units.length;c++) Units[c].AdjustRegions(-1);
	}
	//check the Cause and Effects
	this.CheckCAEChange(12,-1);
  }

  protected void RemoveRegion(int iNumber)
  {
	if(Units.length!=0)
	{
	  for(int c=0;c<Units.length;c++) Units[c].AdjustRegions(iNumber);
	}
	//check the Cause and Effects
	this.CheckCAEChange(12,iNumber);
  }

  protected void AddNode(java.awt.Point Position)
  {
	// NodeLinks is kept parallel to Nodes; each new node starts with no links.
	if(this.Nodes==null)
	{
	  Nodes=new java.awt.Point[1];
	  NodeLinks=new int[1][0];
	}
	else
	{
	  java.awt.Point[] NewNodes=new java.awt.Point[Nodes.length+1];
	  System.arraycopy(Nodes,0,NewNodes,0,Nodes.length);
	  Nodes=NewNodes;
	  int[][] NewNodeLinks=new int[Nodes.length][];
	  System.arraycopy(NodeLinks,0,NewNodeLinks,0,NodeLinks.length);
	  NewNodeLinks[NodeLinks.length]=new int[0];
	  NodeLinks=NewNodeLinks;
	}
	Nodes[Nodes.length-1]=Position;
  }

  protected void RemoveNode(int iNode)
  {
	//eliminate the node, links toward it, and all references to it
	if(Nodes==null) return;  //just for security
	java.awt.Point[] NewNodes=new java.awt.Point[Nodes.length-1];
	int[][] NewNodeLinks=new int[NewNodes.length][];
	int c2=0;
	for(int c=0;c<Nodes.length;c++)
	{
	  if(c!=iNode)
	  {
		NewNodes[c2]=Nodes[c];
		  //remove links
		  int x=0;  //number of links being kept
		  if(NodeLinks[c].length>0)
		  {
			for(int c4=0;c4<NodeLinks[c].length;c4++)
			{ if(NodeLinks[c][c4]!=iNode) x++; }
		  }
		  NewNodeLinks[c2]=new int[x];
		  if(x>0) //transfer those links
		  {
			x=0;
			for(int c4=0;c4<NodeLinks[c].length;c4++)
			{
			  // Links to the removed node are dropped, and higher indices shift down. Removing
			  // node 2 keeps 1, drops 2, and turns 4 into 3.
			  if(NodeLinks[c][c4]<iNode) NewNodeLinks[c2][x++]=NodeLinks[c][c4];
			  if(NodeLinks[c][c4]>iNode) NewNodeLinks[c2][x++]=NodeLinks[c][c4]-1;
			}
		  }
		c2++;
	  }
	}
	// Removing the last node leaves both arrays null, which is the same as having no nodes.
	Nodes=NewNodes.length==0?null:NewNodes;
	NodeLinks=NewNodes.length==0?null:NewNodeLinks;
	//get rid of refences to this node
	if(Units.length!=0)
	{
	  for(int c=0;c<Units.length;c++)
	  { Units[c].CheckPatrolRoute(iNode); }
	}
	//now, change references in the CaEs to accomidate for the absent node
	CheckCAEChange(11,iNode);
  }

  protected void AddGenericItemToPool(EditorGenericItem ei)
  {
	EditorGenericItem[] NewGenericItems=new EditorGenericItem[GenericItems.length+1];
	System.arraycopy(GenericItems,0,NewGenericItems,0,GenericItems.length);
	NewGenericItems[GenericItems.length]=ei;
	GenericItems=NewGenericItems;
	//add the new item to the first equipment list of every generic unit
	for(int c=0;c<GenericUnits.length;c++)
	{
	  // The new item's index is GenericItems.length-1. It is added only to each generic unit's
	  // first equipment list.
	  GenericUnits[c].Items[0]=ScenarioEditorUtility.arrayAdd(GenericUnits[c].Items[0],GenericItems.length-1);
	}
  }

  protected void RemoveGenericItemFromPool(EditorGenericItem ei)
  {
	for(int c=0;c<GenericItems.length;c++)
	{
	  // Only the first entry that equals ei is removed.
	  if(GenericItems[c].equals(ei))
	  {
		EditorGenericItem[] NewGenericItems=new EditorGenericItem[GenericItems.length-1];
		if(c!=0) System.arraycopy(GenericItems,0,NewGenericItems,0,c);
		if(c!=GenericItems.length-1) System.arraycopy(GenericItems,c+1,NewGenericItems,c,GenericItems.length-c-1);
		GenericItems=NewGenericItems;
		//remove the item from every generic unit's equipment lists and shift the higher indices down
		for(int c2=0;c2<GenericUnits.length;c2++)
		{
		  for(int c3=0;c3<GenericUnits[c2].Items.length;c3++)
		  {
			GenericUnits[c2].Items[c3]=ScenarioEditorUtility.arrayDeleteItem(GenericUnits[c2].Items[c3],c);
			if(GenericUnits[c2].Items[c3].length>0)
			{
			  for(int c4=0;c4<GenericUnits[c2].Items[c3].length;c4++)
			  {
				// The item's index is removed from every equipment list, and higher indices shift
				// down. Removing index 1 turns 3 into 2.
				if(GenericUnits[c2].Items[c3][c4]>c) GenericUnits[c2].Items[c3][c4]--;
			  }
			}
		  }
		}
		return;
	  }
	}
  }

  protected void AddItemToPool(EditorItem ei)
  {
	if(Items==null)
	{
	  Items=new EditorItem[1];
	  Items[0]=ei;
	  return;
	}
	EditorItem[] NewItems=new EditorItem[Items.length+1];
	System.arraycopy(Items,0,NewItems,0,Items.length);
	NewItems[Items.length]=ei;
	Items=NewItems;
  }

  protected void RemoveItemFromPool(int index)
  {
	// Removing the last item leaves Items null, the same as having no items.
	if(Items.length==1)
	{
	  Items=null;
	  return;
	}
	EditorItem[] NewItems=new EditorItem[Items.length-1];
	if(index!=0) System.arraycopy(Items,0,NewItems,0,index);
	if(index!=Items.length-1) System.arraycopy(Items,index+1,NewItems,index,Items.length-index-1);
	Items=NewItems;
  }

  protected int GetTerrainAt(int X,int Y)
  {
	if(Items!=null)
	{
	  for(int c=0;c<Items.length;c++)
	  {
		// An item standing on the cell, with a TerrainUnder that is a valid terrain index,
		// overrides the map cell. The first such item wins.
		if(Items[c].Position.x==X&&Items[c].Position.y==Y&&Items[c].TerrainUnder<Terrains.length) return Items[c].TerrainUnder;
	  }
	}
	// The map is stored row by row. With MapWidth 80, cell (3,2) is index 3+2*80 = 163.
	return Map[X+Y*this.MapWidth];
  }

  protected void AddTerrainToPool(EditorTerrain et)
  {
	EditorTerrain[] NewTerrains=new EditorTerrain[Terrains.length+1];
	System.arraycopy(Terrains,0,NewTerrains,0,Terrains.length);
	NewTerrains[Terrains.length]=et;
	Terrains=NewTerrains;
  }

  protected void RemoveTerrainFromPool(EditorTerrain et)
  {
	for(int c=0;c<Terrains.length;c++)
	{
	  if(Terrains[c]==et)
	  {
		EditorTerrain[] NewTerrains=new EditorTerrain[Terrains.length-1];
		if(c!=0) System.arraycopy(Terrains,0,NewTerrains,0,c);
		if(c!=Terrains.length-1) System.arraycopy(Terrains,c+1,NewTerrains,c,Terrains.length-c-1);
		Terrains=NewTerrains;
		return;
	  }
	}
  }

  protected Image[] GetAllAvailableImages()
  {
	Image[] Images=new Image[this.ImagePool.size()];
	for(int c=0;c<Images.length;c++)
	{ Images[c]=(Image)ImagePool.elementAt(c); }
	return Images;
  }
  
  protected void AddImageToPool(Image ai)
  {
	//determine if this image already exsist in the pool
	for(int q=0;q<this.ImagePool.size();q++) if(ScenarioEditorUtility.ImagesIdentical(ai,(Image)this.ImagePool.elementAt(q))) return;
	this.ImagePool.add(ai);
	this.bImagePoolsHaveChanged=true;
  }

  protected void DeleteImageFromPool(Image ai)
  {
	for(int c=0;c<this.ImagePool.size();c++)
	{
	  if(ScenarioEditorUtility.ImagesIdentical(ai,(Image)ImagePool.elementAt(c)))
	  { ImagePool.removeElementAt(c); this.bImagePoolsHaveChanged=true; return; }
	}
  }

  protected Image[] GetAllAvailableScannerImages()
  {
	Image[] Images=new Image[this.ScannerImagePool.size()];
	for(int c=0;c<Images.length;c++)
	{ Images[c]=(Image)ScannerImagePool.elementAt(c); }
	return Images;
  }
  
  protected void DeleteImageFromScannerPool(Image ai)
  {
	for(int c=0;c<this.ScannerImagePool.size();c++)
	{
	  if(ScenarioEditorUtility.ScannerImagesIdentical(ai,(Image)ScannerImagePool.elementAt(c)))
	  { ScannerImagePool.removeElementAt(c); this.bImagePoolsHaveChanged=true; return; }
	}
  }
  
  protected void AddImageToScannerPool(Image ai)
  {
	//determine if this image already exsist in the pool
	for(int q=0;q<this.ScannerImagePool.size();q++) if(ScenarioEditorUtility.ScannerImagesIdentical(ai,(Image)this.ScannerImagePool.elementAt(q))) return;
	this.ScannerImagePool.add(ai);
	this.bImagePoolsHaveChanged=true;
  }
  
  //if importing images is turned on, queues the image for the background
  //image pool updater thread instead of adding it to a pool directly
  protected void DelayedAddImageToPool(Image ai)
  {
	// When importing images is turned off, the image is dropped and the pools stay as they are.
	if(this.bImportImages==false) return;
	//Update the image pool with this image
	vImagePoolBuffer.add(ai);
  }

  private void ChangeEditorSheet(int iNextSheet)
  {
	// ViewPoint starts at -1, so the first call removes nothing. Sheet numbers follow the View
	// menu: 0 Map through 9 Nodes.
	if(ViewPoint==iNextSheet) return;   //no change nessesary
	//remove the current page
	switch(ViewPoint)
	{
	  // Only the current sheet field is non-null; the others are cleared when their page is
	  // removed.
	  case 0:
		remove(MapSheet);
		MapSheet=null;  //garbage collect ASAP
		break;
	  case 1:
		remove(UnitSheet);
		UnitSheet=null;
		break;
	  case 2:
		remove(ItemSheet);
		ItemSheet=null;
		break;
	  case 3:
		remove(TeamSheet);
		TeamSheet=null;
		break;
	  case 4:
		remove(ScenarioSheet);
		ScenarioSheet=null;
		break;
	  case 5:
		remove(TerrainsSheet);
		TerrainsSheet=null;
		break;
	  case 6:
		remove(GenericUnitSheet);
		GenericUnitSheet=null;
		break;
	  case 7:
		remove(GenericItemsSheet);
		GenericItemsSheet=null;
		break;
	  case 8:
		remove(RegionSheet);
		RegionSheet=null;
		break;
	  case 9:
		remove(NodeSheet);
		NodeSheet=null;
		break;
	}
	//create new page
	switch(iNextSheet)
	{
	  case 0:
		MapSheet=new MapEditor(this);
		add("Center",MapSheet);
		break;
	  case 1:
		UnitSheet=new UnitEditor(this);
		add("Center",UnitSheet);
		break;
	  case 2:
		ItemSheet=new ItemEditor(this);
		add("Center",ItemSheet);
		break;
	  case 3:
		TeamSheet=new TeamEditor(this);
		add("Center",TeamSheet);
		break;
	  case 4:
		ScenarioSheet=new ScenarioEditor(this);
		add("Center",ScenarioSheet);
		break;
	  case 5:
		TerrainsSheet=new TerrainEditor(this);
		add("Center",TerrainsSheet);
		break;
	  case 6:
		GenericUnitSheet=new GenericUnitEditor(this);
		add("Center",GenericUnitSheet);
		break;
	  case 7:
		GenericItemsSheet=new GenericItemEditor(this);
		add("Center",GenericItemsSheet);
		break;
	  case 8:
		RegionSheet=new RegionEditor(this);
		add("Center",RegionSheet);
		break;
	  case 9:
		NodeSheet=new NodeEditor(this);
		add("Center",NodeSheet);
		break;
	}
	//set new sheet number
	ViewPoint=iNextSheet;
	//toValidate
	validate();
	repaint();
  }
  
  /**The number of regions an exported .class file carries: none unless a team can be computer*/
  protected int ExportedRegions()
  {
	for(int a=0;a<Teams.length;a++)
	  if((Teams[a].flags&2)==2) return NumberOfRegions;
	return 0;
  }

  //re-read data and show chanages
  protected void ResetChildren()
  {
	//only the current sheet is reset
	switch(ViewPoint)
	{
	  case 0:   //map
		MapSheet.reset();
		break;
	  case 1:   //unit
		UnitSheet.reset();
		break;
	  case 2:   //item
		ItemSheet.reset();
		break;
	  case 3:   //team
		TeamSheet.reset();
		break;
	  // The scenario and generic item sheets are rebuilt rather than reset.
	  case 4:   //scenario
		this.remove(this.ScenarioSheet);
		ScenarioSheet=null;
		ScenarioSheet=new ScenarioEditor(this);
		add("Center",ScenarioSheet);
		validate();
		repaint();
		break;
	  case 5:   //terrain
		TerrainsSheet.Reset();
		break;
	  case 6:   //Generic Units
		GenericUnitSheet.reset();
		break;
	  case 7:   //Generic Items
		this.remove(this.GenericItemsSheet);
		GenericItemsSheet=null;
		GenericItemsSheet=new GenericItemEditor(this);
		add("Center",GenericItemsSheet);
		this.validate();
		this.repaint();
		break;
	  case 8:   //Region
		RegionSheet.reset();
		break;
	  case 9:   //Nodes
		NodeSheet.reset();
		break;
	}
  }

  protected void CheckCAEChange(int iType,int iNumber)
  {
	// Every CauseAndEffect the scenario owns is visited here, in the same set as
	// GetTargetTerrains. A new holder has to be added to both methods.
	PreMoveCauseAndEffects.CheckCAEChange(iType,iNumber);
	EndOfTurnCauseAndEffects.CheckCAEChange(iType,iNumber);
	SetupEffects.CheckCAEChange(iType,iNumber);
	if(this.ExtraPlayerOptions.size()>0)
	{
	  for(int c=0;c<ExtraPlayerOptions.size();c++)
	  {
		((CauseAndEffect)((Object[])ExtraPlayerOptions.elementAt(c))[1]).CheckCAEChange(iType,iNumber);
		((CauseAndEffect)((Object[])ExtraPlayerOptions.elementAt(c))[2]).CheckCAEChange(iType,iNumber);
	  }
	}
	AfterPickupItem.CheckCAEChange(iType,iNumber);
	AfterDropItem.CheckCAEChange(iType,iNumber);
	ChangeItem.CheckCAEChange(iType,iNumber);
	EndGameItem.CheckCAEChange(iType,iNumber);
	SelectUnitItem.CheckCAEChange(iType,iNumber);
	for(int c=0;c<this.GenericItems.length;c++)
	{ GenericItems[c].HitEffects.CheckCAEChange(iType,iNumber); }
	if(Units.length>0)
	{
	  for(int c=0;c<Units.length;c++)
	  {
		Units[c].DeathEffects.CheckCAEChange(iType,iNumber);
	  }
	}
	ItemDestroyed.CheckCAEChange(iType,iNumber);
	TerrainDestroyed.CheckCAEChange(iType,iNumber);
	for(int c=0;c<CAERoutines.size();c++)
	{ ((CauseAndEffect)((Object[])CAERoutines.elementAt(c))[1]).CheckCAEChange(iType,iNumber); }
  }

  //the target terrains are returned as an array of arrays, and it is up to the caller to process those terrains
  protected void GetTargetTerrains(int iType,int[][] a,java.awt.Point[][] b)
  {
	// Targets holds three parallel arrays, filled by each holder: [0] closest nodes, [1] x and
	// [2] y. a and b need at least iType+1 slots.
	int[][] Targets=new int[3][0];
	if(this.Units.length>0)
	{
	  for(int c=0;c<this.Units.length;c++)
	  {
		this.Units[c].GetTargetTerrains(iType,Targets);
	  }
	}
	//Pre move causes and effects
	PreMoveCauseAndEffects.GetTargetTerrains(iType,Targets);
	//end of turn cause and effects
	EndOfTurnCauseAndEffects.GetTargetTerrains(iType,Targets);
	//setup
	SetupEffects.GetTargetTerrains(iType,Targets);
	//ExtraPlayerOptions
	if(this.ExtraPlayerOptions.size()>0)
	{
	  for(int c=0;c<ExtraPlayerOptions.size();c++)
	  {
		((CauseAndEffect)((Object[])ExtraPlayerOptions.elementAt(c))[1]).GetTargetTerrains(iType,Targets);
		((CauseAndEffect)((Object[])ExtraPlayerOptions.elementAt(c))[2]).GetTargetTerrains(iType,Targets);
	  }
	}
	//AfterPickupItem
	AfterPickupItem.GetTargetTerrains(iType,Targets);
	//AfterDropItem
	AfterDropItem.GetTargetTerrains(iType,Targets);
	//ChangeItem
	ChangeItem.GetTargetTerrains(iType,Targets);
	//EndGameItem
	EndGameItem.GetTargetTerrains(iType,Targets);
	//SelectUnitItem
	SelectUnitItem.GetTargetTerrains(iType,Targets);
	//Generic Items
	for(int c=0;c<this.GenericItems.length;c++)
	{ GenericItems[c].HitEffects.GetTargetTerrains(iType,Targets); }
	//Units
	if(Units.length>0)
	{
	  for(int c=0;c<Units.length;c++)
	  {
		Units[c].DeathEffects.GetTargetTerrains(iType,Targets);
	  }
	}
	//Item Destroyed
	ItemDestroyed.GetTargetTerrains(iType,Targets);
	//Terrain Destroyed
	TerrainDestroyed.GetTargetTerrains(iType,Targets);
	//Routines
	for(int c=0;c<CAERoutines.size();c++)
	{ ((CauseAndEffect)((Object[])CAERoutines.elementAt(c))[1]).GetTargetTerrains(iType,Targets); }
	//check if any target terrains were found
	if(Targets[0].length==0){ a[iType]=null; b[iType]=null; }
	else
	{
	  // When nothing is found, both a[iType] and b[iType] are null, never empty arrays.
	  a[iType]=new int[Targets[0].length];
	  System.arraycopy(Targets[0],0,a[iType],0,Targets[0].length);
	  b[iType]=new java.awt.Point[a[iType].length];
	  for(int c0=0;c0<b[iType].length;c0++){ b[iType][c0]=new java.awt.Point(Targets[1][c0],Targets[2][c0]); }
	}
  }

  /**
   * Returns the directory holding the class or jar, with a trailing slash, so that
   * "EditorSettings.dat" can be appended. It returns null if decoding fails.
   */
  private String GetJarPath()
  {
	//load the jar name and directory
	Class c=this.getClass();
	ClassLoader c2=c.getClassLoader();
	String s=c2.getSystemResource("LaserSquadScenarioEditor.class").toString();	//jar:file:/... or file:/...
	// The URL is decoded so that escaped characters, such as %20 for a space, become a usable
	// path. Where paths use '/', five characters ("file:") are cut to keep the leading slash.
	// Elsewhere six are cut, so "file:/C:/ed/..." becomes "C:/ed/...".
	try{ s=java.net.URLDecoder.decode(s,"UTF-8"); }
	catch(UnsupportedEncodingException e){ return null; }
	//strip out everything before "file:/" in the above
	s=s.substring(s.indexOf("file:/")+(File.separatorChar=='/'?5:6));
	//remove jar filename if present
	int i;
	// Only a name at the very end of the string is stripped. The jar form
	// "LaserSquadScenarioEditor.jar!/LaserSquadScenarioEditor.class" is 60 characters, and the
	// plain class name is 30. For example,
	// "/opt/ed/LaserSquadScenarioEditor.jar!/LaserSquadScenarioEditor.class" becomes "/opt/ed/".
	if((i=s.indexOf("LaserSquadScenarioEditor.jar!/LaserSquadScenarioEditor.class"))!=-1 && i==s.length()-60) s=s.substring(0,i);
	//remove NON-jar filename if present
	if((i=s.indexOf("LaserSquadScenarioEditor.class"))!=-1 && i==s.length()-30) s=s.substring(0,i);
	return s;
  }

  public void CloseEditor()    //clean up and leave the program
  {
	//wait for image pool updates and saving to finish
	if(bImagePoolsAreUpdated==false){ lsmdImagePoolUpdate.show(); this.CheckAndSaveImagePool(); try{Thread.currentThread().sleep(100);}catch(InterruptedException e){} }
	// The settings are written only after any pool save has finished. The pool save rewrites bytes
	// 1 to 9 as zeros, so writing settings first would lose them.
	if(bImagePoolsAreSaveing){ lsmdImagePool.show();  while(bImagePoolsAreSaveing){ try{Thread.currentThread().sleep(100);}catch(InterruptedException e){} } }
	//write settings to file
	try
	{
	  // "rw" mode with a seek writes the flag byte and position in place, past byte 0, and leaves
	  // the rest of the image pool data in the file untouched.
	  RandomAccessFile raf=new RandomAccessFile(GetJarPath()+"EditorSettings.dat","rw");
	  raf.seek(1);    //skip past version
	  int i;
	  // Flag byte layout: bit value 1 is import images, 2 is remember state, 4 is iconified, and 8
	  // is maximized. For example, 11 = 1+2+8 means both options are on and the window is
	  // maximized.
	  i=(bImportImages?1:0)+(bRememberState?2:0);
	  switch(this.getExtendedState())
	  {
		case Frame.ICONIFIED: i+=4;
		  break;
		case Frame.MAXIMIZED_BOTH: i+=8;
		  break;
	  }
	  raf.writeByte(i);    //flag byte
	  Rectangle r=this.getBounds();
	  raf.writeInt(r.x);
	  raf.writeInt(r.y);
	  raf.close();
	}
	catch(IOException e){}
	System.exit(0);
  }

  public void StartEditor(String introMessage)
  {
	// An empty string counts as no file, so only the image pool is loaded (action 5).
	if(introMessage!=null&&introMessage.length()==0) introMessage=null;
	// Both dialogs are created before the thread starts, since action 6 uses lsmd right away and
	// both actions use lsmdImagePool.
	if(introMessage!=null) lsmd=new LoadSaveMessageDialog(this,"Open scenario","Opening file.");
	lsmdImagePool=new LoadSaveMessageDialog(this,"Opening","Loading image pool.");
	Thread t2=new Thread(this,introMessage==null?"5":new StringBuffer().append("6").append(introMessage).toString());
	t2.start();
	if(introMessage!=null)
	{
	  lsmd.show();
	  this.setTitle("Laser Squad Scenario Editor ("+introMessage+")");
	}
  }
 //---INTERFACE STUFF---
  //listning for window Close
  public void windowActivated(WindowEvent we){}
  public void windowClosed(WindowEvent we){}
  /**window close event*/
  public void windowClosing(WindowEvent we)
  {
	this.CloseEditor();
  }
  public void windowDeactivated(WindowEvent we){}
  public void windowDeiconified(WindowEvent we){}
  public void windowIconified(WindowEvent we){}
  public void windowOpened(WindowEvent we){}
  public void componentHidden(ComponentEvent ce){}
  public void componentMoved(ComponentEvent ce){}
  public void componentResized(ComponentEvent ce){}
  public void componentShown(ComponentEvent ce){}
  //listening for menu
  public void actionPerformed(ActionEvent ae)
  {
	// Menu items use their label as the action command, so these strings must match the labels.
	if(ae.getActionCommand().equals("New Scenario"))
	{
	  if(this.bHasChanged)
	  {
		MessageBox mb;
		mb=new MessageBox(this,"Warning!","Creating new scenario will loose current changes.\nDo you want to save file before loading?",MessageBox.MB_YES+MessageBox.MB_NO+MessageBox.MB_CANCEL);
		if(mb.returnValue==MessageBox.MB_CANCEL) return;
		if(mb.returnValue==MessageBox.MB_YES){ this.SaveScenario(this.sFileName); if(this.bHasChanged) return; }	//kept when the save is called off or fails
	  }
	  this.NewScenario();
	  this.ResetChildren();
	  this.repaint();
	  return;
	}
	if(ae.getActionCommand().equals("Open Scenario"))
	{
	  //check if this scenario should be saved before loading
	  if(this.bHasChanged)
	  {
		MessageBox mb=new MessageBox(this,"Warning!","Opening scenario will loose current changes.\nDo you want to save file before loading?",MessageBox.MB_YES+MessageBox.MB_NO+MessageBox.MB_CANCEL);
		if(mb.returnValue==MessageBox.MB_CANCEL) return;
		if(mb.returnValue==MessageBox.MB_YES){ this.SaveScenario(this.sFileName); if(this.bHasChanged) return; }	//kept when the save is called off or fails
	  }
	  FileDialog fd=new FileDialog(this,"Select .scenario file",FileDialog.LOAD);
	  fd.setFilenameFilter(new LSScenarioEditorFileFilter(".scenario",fd));
	  fd.setFile("*.scenario");
	  fd.show();
	  if(fd.getFile()==null){ return; }
	  this.OpenScenario(new StringBuffer().append(fd.getDirectory()).append(fd.getFile()).toString());
	  return;
	}
	if(ae.getActionCommand().equals("Save"))
	  this.SaveScenario(this.sFileName);
	// An empty name makes SaveScenario ask for a file.
	if(ae.getActionCommand().equals("Save As"))
	  this.SaveScenario("");
	if(ae.getActionCommand().equals("Import Scenario"))
	{
	  //check if this scenario should be saved before loading
	  if(this.bHasChanged)
	  {
		MessageBox mb=new MessageBox(this,"Warning!","Importing scenario will loose current changes.\nDo you want to save file before loading?",MessageBox.MB_YES+MessageBox.MB_NO+MessageBox.MB_CANCEL);
		if(mb.returnValue==MessageBox.MB_CANCEL) return;
		if(mb.returnValue==MessageBox.MB_YES){ this.SaveScenario(this.sFileName); if(this.bHasChanged) return; }	//kept when the save is called off or fails
	  }
	  this.ImportScenario();
	  this.repaint();
	  return;
	}
	if(ae.getActionCommand().equals("Export Scenario"))
	{ this.ExportScenario(); }
	if(ae.getActionCommand().equals("Exit"))
	{ this.CloseEditor(); return; }
	//View/Edit menu stuff
	if(ae.getActionCommand().equals("Map"))
	{ this.ChangeEditorSheet(0); return; }
	if(ae.getActionCommand().equals("Units"))
	{ this.ChangeEditorSheet(1); return; }
	if(ae.getActionCommand().equals("Items"))
	{ this.ChangeEditorSheet(2); return; }
	if(ae.getActionCommand().equals("Teams"))
	{ this.ChangeEditorSheet(3); return; }
	if(ae.getActionCommand().equals("Scenario Details"))
	{ this.ChangeEditorSheet(4); return; }
	if(ae.getActionCommand().equals("Terrains"))
	{ this.ChangeEditorSheet(5); return; }
	if(ae.getActionCommand().equals("Generic Units"))
	{ this.ChangeEditorSheet(6); return; }
	if(ae.getActionCommand().equals("Generic Items"))
	{ this.ChangeEditorSheet(7); return; }
	if(ae.getActionCommand().equals("Regions"))
	{ this.ChangeEditorSheet(8); return; }
	if(ae.getActionCommand().equals("Nodes"))
	{ this.ChangeEditorSheet(9); return; }
  }//------------------------
 //Filename filter for Loading saved scenarios
  public boolean accept(File dir,String name){
	//must be a java .class
	if(!name.toLowerCase().endsWith(".class")) return false;
	//perform validity tests to see if this is a laser squad scenario
	Class c;
	// A name is accepted only if it ends in .class, Class.forName resolves it without that suffix,
	// and its direct superclass is LaserSquadScenarioFile. Any load failure rejects it.
	try{
	  c=Class.forName(name.substring(0,name.length()-6));
	}
	catch(Exception e){return false;}
	//check the parent class
	String sn=c.getSuperclass().getName();
	return sn.equals("LaserSquadScenarioFile");
  }//end of filename filter
 //a transferable object
  private ClipboardImage clipImg=null;
  /**
   * The ClipboardImage is kept in a field while this frame owns the clipboard.
   */
  protected void SetClipboardContent(Image img){
	this.clipImg=new ClipboardImage(img);
	this.getToolkit().getSystemClipboard().setContents(clipImg,this);
  }
 //called when the clipboard content is replaced
  public void lostOwnership(Clipboard clp,Transferable t){
	  // Another owner has replaced the contents, so the reference is released.
	  clipImg=null;
  }
 //main
  public static void main(String[] args)
  {
	//start up editor
	LaserSquadScenarioEditor lsse=new LaserSquadScenarioEditor();
	lsse.show();
	//change argument from array to one long string
	if(args.length>0)
	{
	  String a=new String();
	  // The arguments are joined with single spaces, so a path split on its spaces is rebuilt as
	  // one string.
	  for(int c=0;c<args.length;c++){ if(c!=0) a=a.concat(" "); a=a.concat(args[c]); }
	  lsse.StartEditor(a);
	}
	else lsse.StartEditor(null);
	//import debug scenario
	if(lsse.debug!=null){ lsse.ImportScenario(); lsse.ChangeEditorSheet(5); lsse.repaint(); lsse.debug=null; }
  }//end main
}//eof
