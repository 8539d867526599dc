/*
 * Edits one cause-and-effect program inside an AWT panel. The program is a list of packed
 * instruction words, each with one argument object. The right side shows the instructions as an
 * off-screen image built from parallel static tables. The left side shows the controls for the
 * selected instruction, and paint picks them by a flag from iFlags. Choosing an instruction in
 * cMain or cSub goes through UpdateCAE, which writes the word and a default argument, then through
 * SetEditor, which loads the controls from that argument and redraws. The other listeners and the
 * Notify methods write straight into cae.vArguments at position, and a thread started from paint
 * animates the pictures that paint registers.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The panel is the listener for every control it owns and is its own Runnable, so each handler
 * tells controls apart by event source. Every edit applies to the instruction at position, whose
 * argument sits in cae.vArguments at the same index as its word in cae.iInstructions.
 */
class CauseAndEffectPanel extends Panel implements Runnable, AdjustmentListener, MouseListener, ItemListener,
		ActionListener, KeyListener, TextListener {
	private LaserSquadScenarioEditor lsse;
	private CauseAndEffectWindow parent;
	/**
	 * Replaced by a new, empty CauseAndEffect when Clear Effects is confirmed, so handlers read
	 * this field each time rather than keeping their own reference.
	 */
	protected CauseAndEffect cae = null;
	/**
	 * Flat list that run reads in groups of three: an int[] holding frame index, countdown, x and
	 * y, then the Image[] frames, then the int[] delays. paint swaps in a new Vector on every
	 * call.
	 */
	private Vector AnimationDetails = new Vector(10, 1);
	/**
	 * Off-screen picture of the instruction list, 327 pixels wide (343 minus the 16-pixel
	 * scrollbar) and as tall as the panel.
	 */
	private Image CEImage = null;
	private Graphics CEGraph;
	/**
	 * Starting at -1 makes the first setBounds call always build the image.
	 */
	private int CEWidth = -1;
	private int CEHeight = -1;
	/**
	 * The current animation thread; run keeps looping only while this is non-null, and paint
	 * interrupts it and sets it to null.
	 */
	private Thread Annimator = null;

	private Scrollbar sb;

	private Choice cMain;
	private Choice cSub = null;
	private Choice cTeams;
	private Choice cUnitAtribPush;
	private Choice cUnitAtribPop;
	private Choice cItemAtrib;
	private Choice cHeadding;
	private Choice cSquare;
	private Choice cReadUnitBehaviour;
	private Choice cSetUnitBehaviour;
	private Choice cActionKey;
	private Choice cMenu;
	private Checkbox cbMoveCost;
	private Checkbox cbMoveNoise;
	private Checkbox cbDamageVisible;
	/**
	 * Checkboxes for the array instructions. They come in pairs (pop, set value) or threes (pop,
	 * set value, counter), and paint places them by sub instruction while itemStateChanged keeps
	 * each group exclusive.
	 */
	private Checkbox[] cbArray = new Checkbox[10];
	private TextField tfText;
	private TextField tfX;
	private TextField tfY;
	/**
	 * Operand fields for the array instructions, one after each checkbox group; tfArray[k] belongs
	 * to the group that starts at cbArray[2k].
	 */
	private TextField[] tfArray = new TextField[5];
	/**
	 * Index of the selected instruction in both cae.iInstructions and cae.vArguments; every editor
	 * control reads and writes the entry at this index.
	 */
	private int position = 0;

	private Font fPlain, fBold;

	private AnimationPanel apTerrain = null;

	private Button butInsertAbove, butInsertBelow;
	private Button butRemove;
	private Button butEditUnit;
	private Button butAddMenuOption;
	private Button butRemoveMenuOption;
	private Button butClearAll;

	private Button butLoadArray;
	private List lArray;

	/**
	 * The index chosen here is the Integer argument of flag 24 and is shown through the %CKEY
	 * template.
	 */
	private static String[] sActionKeys = { "LEFT", "RIGHT", "UP", "DOWN",
			"FIRE" };

	/**
	 * The index in this array is the high 16 bits of an instruction word, so "Array" at index 29
	 * gives words of the form (29 << 16) | sub.
	 */
	private static String[] sInstructions = { "Exit Processor", "Multiply",
			"Divide", "Add", "Subtract", "Remainder", "Binary AND",
			"Binary XOR", "Binary OR", "Manipulate Stack", "TRUE/FALSE",
			"Set Compare Mode", "Compare", "Jump", "Push", "Pop", "Flag",
			"Counter", "Position", "Current Item", "Display", "Sound",
			"Unit Visibility", "Wait", "Explosion", "Change Terrain", "Unit",
			"Load Scenario", "Subroutine", "Array" };
	/**
	 * List-display templates indexed [main][sub] like iFlags, sText and sMenuArguments, so a row
	 * added to one table needs matching rows in the others. Inline placeholders take the argument
	 * as an Integer (%i), a String (%s), a team index (%t), a terrain index (%T), a generic item
	 * index (%I) or an EditorUnit (%u). Whole-text tokens such as %DAM or %SF name argument
	 * layouts that RepaintOffScreenImage expands.
	 */
	private static String[][] sArguments = {
			{ "Return: %i", "Return: 1st on Stack", "Throw Error \"%s\"",
					"Force End Game", "Check for End of Game" },
			{ "Top 2 Stack items", "1st on Stack with %i" },
			{ "1st on Stack by 2nd", "1st on Stack by %i", "%i by 1st on Stack" },
			{ "Top 2 Stack items", "1st on Stack to %i" },
			{ "1st on Stack from 2nd", "%i from 1st on Stack",
					"1st on Stack from %i" },
			{ "2nd on Stack % 1st", "1st on Stack % %i", "%i % 1st on Stack" },
			{ "Top 2 Stack Items", "1st on Stack with %i" },
			{ "Top 2 Stack Items", "1st on Stack with %i" },
			{ "Top 2 Stack Items", "1st on Stack with %i" },
			{ "Delete 1st on Stack", "Duplicate 1st on Stack",
					"Swap Top 2 Stack items", "Clear Stack" },
			{ "Set TRUE, ZERO, EQUAL", "Set FALSE, NOT ZERO, NOT EQUAL",
					"Invert TRUE/FALSE", "Current position is terrain",
					"Current position is item", "Current position is unit",
					"Value of flag 1st on Stack", "Flag %i", "Team %t is Human",
					"Team %t is Computer", "Team if %t is Wiped out",
					"Team %t has units", "Position is on map",
					"Is holding generic item 1st on Stack", "Is holding \"%I\"",
					"Is generic item 1st on Stack in inventory",
					"Is \"%I\" in inventory", "Is unit currently in play",
					"Current Item is valid",
					"Current Item is Hand-to-Hand weapon",
					"Current Item can shoot", "Current Item Explodes on impact",
					"Current Item is primable", "Current Item is ammo",
					"%UNITBEHAVIOUR", "Is \"%I\" at current position",
					"Item (on Stack) at current position" },
			{ "AND", "OR", "NOT" },
			{ "1st on Stack with 0", "1st on Stack with 0 and delete 1st",
					"1st on Stack with 2nd",
					"1st on Stack with 2nd and delete 1st",
					"1st on Stack with %i",
					"1st on Stack with %i and delete 1st", "\"%s\" with unit",
					"1st on Stack with \"%T\"",
					"1st on Stack with \"%T\" and delete 1st",
					"1st on Stack with \"%I\"",
					"1st on Stack with \"%I\" and delete 1st",
					"1st on Stack with %t",
					"1st on Stack with %t and delete 1st", "%KEY", "%CKEY" },
			{ "to %i", "if ZERO/EQUAL/TRUE to %i",
					"if NOT ZERO/NOT EQUAL/FALSE to %i",
					"if GREATER THAN to %i", "if LESS THAN to %i",
					"if GREATER THAN or EQUAL to %i",
					"if LESS THAN or EQUAL to %i" },
			{ "%i", "0 if TRUE, 1 if FALSE", "Counter (Pop)", "Counter %i",
					"Victory Points of Team %t", "Current turn number",
					"Difficulty", "Current X position", "Current Y position",
					"Current unit number", "Terrain at current position",
					"Current team number", "Max number of units", "%UAPUSH",
					"%IA", "number of \"%s\"", "Random(1st on Stack)",
					"Random(%i)", "Number of %t", "Number of %T",
					"Number of Regions", "Time in miliseconds",
					"Number of Items", "Current Item number",
					"Large number (%i)", "Key pressed", "Number of Way-points",
					"Sound %i length", "Maximum Turns" },
			{ "Victory Points of Team %t", "Current X position",
					"Current Y position", "Current unit number", "%UAPOP",
					"%IA", "Number of current item", "Maximum Turns" },
			{ "Flag 2nd on Stack to 1st", "Flag 2nd on Stack to TRUE/FALSE",
					"Flag %i to TRUE/FALSE" },
			{ "counter 2nd on Stack set to 1st", "counter %i set to 1st on Stack",
					"Increment counter %i", "Decrement counter %i" },
			{ "Position to current unit", "current unit to Position",
					"Position to current unit facing",
					"Position to unit 1st on Stack",
					"unit 1st on Stack to Position",
					"Position to unit 1st on Stack facing",
					"Position to current item", "current item to Position" },
			{ "Current item is item held", "item held to current item",
					"Create new \"%I\"", "Create new Item from stack",
					"Current item=item at current pos",
					"Current item=next item at current pos", },
			{ "\"%s\"", "Animate terrain", "Map", "Border", "Refresh",
					"Error \"%s\"", "Run Menu", "Number on stack",
					"Current Unit name", "Current Item name",
					"Name of Terrain on stack" },
			{ "%SF", "Start sound %i", "Stop sound %i", "Loop sound %i",
					"%COPYSOUND", "Play sound %i and wait",
					"Reload system sound %i" },
			{ "Put all units on map", "Remove all units from map",
					"Make current unit vissible",
					"Make current unit invissible" },
			{ "%i 100ths of a second" },
			{ "Force %i at current position", "%E@" },
			{ "%CT", "Set current position to \"%T\"" },
			{ "Remove unit", "Check Action points", "Add %u", "Move",
					"%DAM", "Damage unit by top on stack", "%UNITBEHAVIOUR",
					"Current unit=unit at current pos" },
			{ "Load Scenario \"%s\"" },
			{ "Return", "Gosub %i", "Gosub if ZERO/EQUAL/TRUE to %i",
					"Gosub if NOT ZERO/NOT EQUAL/FALSE to %i",
					"Gosub if GREATER THAN to %i", "Gosub if LESS THAN to %i",
					"Gosub if GREATER THAN or EQUAL to %i",
					"Gosub if LESS THAN or EQUAL to %i",
					"Return if ZERO/EQUAL/TRUE",
					"Return if NOT ZERO/NOT EQUAL/FALSE",
					"Return if GREATER THAN", "Return if LESS THAN",
					"Return if GREATER THAN or EQUAL",
					"Return if LESS THAN or EQUAL", "Call \"%s\"",
					"Call if ZERO/EQUAL/TRUE to \"%s\"",
					"Call if NOT ZERO/NOT EQUAL/FALSE to \"%s\"",
					"Call if GREATER THAN to \"%s\"",
					"Call if LESS THAN to \"%s\"",
					"Call if GREATER THAN or EQUAL to \"%s\"",
					"Call if LESS THAN or EQUAL to \"%s\"" },
			{ "Create Empty Array", "Create Filled Array", "Delete Array %i",
					"Delete Variable Array", "Copy Array", "Set Array Value",
					"Get Array Value", "Increment Array Value",
					"Decrement Array Value", "Push Array %i Size",
					"Push Variable Array Size" } };

/**
 * Labels for the cSub choice, one row per main instruction. The length of a row sets how many sub
 * instructions that main instruction offers, and the chosen index becomes the low 16 bits of the
 * word.
 */
private static String[][] sMenuArguments = { { "Return int", "Return: 1st on Stack", "Throw Error",
"Force End Game", "Check End of Game" },
{ "Top 2 Stack items", "Stack with int" },
{ "1st on Stack / 2nd", "1st on Stack / int", "int / 1st on Stack" },
{ "Top 2 Stack items", "1st on Stack to int" },
{ "2nd on Stack - 1st", "1st on Stack - int","int - 1st on Stack"},
{ "2nd on Stack % 1st", "1st on Stack % int", "int % 1st on Stack" },
{ "Top 2 Stack Items", "1st on Stack with int" },
{ "Top 2 Stack Items", "1st on Stack with int" },
{ "Top 2 Stack Items","1st on Stack with int" },
{ "Delete 1st on Stack", "Duplicate 1st on Stack","Swap Top 2 Stack items", "Clear Stack" },
{ "Set TRUE, ZERO, EQUAL", "Set FALSE, NOT ZERO, NOT EQUAL",
		"Invert TRUE/FALSE", "Current position is terrain",
		"Current position is item", "Current position is unit",
		"Value of flag 1st on Stack", "Flag", "Team is Human",
		"Team is Computer", "Team is Wiped out",
		"Team has units", "Position is on map",
		"Holding generic item on Stack", "Holding Generic Item",
		"Has Generic item on Stack", "Has Generic item",
		"Is unit currently in play",
		"Current Item is valid",
		"Current Item is Hand-to-Hand weapon",
		"Current Item can shoot", "Current Item Explodes on impact",
		"Current Item is primable", "Current Item is ammo",
		"Current Unit behaviour", "Generic item at current position",
		"Item (on Stack) at current position" },
{ "AND", "OR", "NOT" },
{ "Stack with 0", "Stack with 0, delete", "1st on Stack with 2nd",
		"1st on Stack with 2nd, delete",
		"Stack with int",
		"Stack with int, delete", "Current unit with named unit",
		"Stack with Terrain",
		"Stack with Terrain, delete", "Stack with Generic Item",
		"Stack with Generic Item, delete",
		"Stack with Team", "Stack with Team, delete",
		"Stack with key", "Stack with defined key" },
{ "Always", "if ZERO/EQUAL/TRUE",
		"if NOT ZERO/NOT EQUAL/FALSE",
		"if GREATER THAN", "if LESS THAN",
		"if GREATER THAN or EQUAL", "if LESS THAN or EQUAL" },
{ "Int", "0 if TRUE, 1 if FALSE", "Counter (Pop number)",
		"Counter", "Victory Points of Team",
		"Current turn number", "Difficulty",
		"Current X position", "Current Y position",
		"Current unit number", "Terrain at current position",
		"Current team number", "Max number of units",
		"unit atribute",
		"Item atribute", "unit number",
		"Random (1st on Stack)", "Random (int)","Team Number",
		"Terrain Number", "Number of Regions",
		"Time in miliseconds", "Number of Items",
		"Current Item number", "Large Int", "Key pressed",
		"Number of Way-points", "Sound length (milliseconds)",
		"Maximum Turns" },
{ "Victory Points of Team", "Current X position",
		"Current Y position", "Current unit number",
		"Unit atribute",
		"Item atribute",
		"Current item number", "Maximum Turns" },
{ "Flag 2nd on Stack to 1st",
		"Flag 1st on Stack to TRUE/FALSE",
		"Flag to TRUE/FALSE" },
{ "counter 2nd on Stack set to 1st",
		"counter to 1st on Stack", "Increment counter","Decrement counter" },
{ "Position to current unit",
		"current unit to Position",
		"Position to current unit facing",
		"Position to Stack Unit", "Stack Unit to Position",
		"Position to Stack Unit facing",
		"Position to Current item", "Current item to Position" },
{ "Current item is item held",
		"item held to current item",
		"Create new generic item",
		"Create new item from Stack",
		"Current item to item at pos",
		"Current item to next item at pos", },
{ "Message", "Animate terrain",
		"Map", "Border", "Refresh",
		"Error Message", "Menu",
		"Number on stack",
		"Current Unit name",
		"Current Item name", "Name of Terrain on stack" },
{ "Load Sound", "Start sound",
		"Stop sound", "Loop sound", "Copy Sound",
		"Play sound & wait", "Reload sound" },
{ "Put all units on map",
		"Remove all units from map",
		"Make current unit visible",
		"Make current unit invisible" },
{ "Wait" },
{ "At current position", "At defined position" },
{ "Change Terrain",
		"Set Terrain at current position" },
{ "Remove unit", "Check Has Action points", "Add New Unit",
		"Move Unit", "Damage unit by int",
		"Damage unit by 1st on Stack",
		"Set unit behaviour", "Current unit to unit at pos" },
{ "Load Scenario" },
{ "Return from subroutine", "Gosub Always",
		"Gosub if ZERO/EQUAL/TRUE",
		"Gosub if NOT ZERO/NOT EQUAL/FALSE",
		"Gosub if GREATER THAN",
		"Gosub if LESS THAN",
		"Gosub if GREATER THAN or EQUAL",
		"Gosub if LESS THAN or EQUAL",
		"Return if ZERO/EQUAL/TRUE",
		"Return if NOT ZERO/NOT EQUAL/FALSE",
		"Return if GREATER THAN",
		"Return if LESS THAN",
		"Return if GREATER THAN or EQUAL",
		"Return if LESS THAN or EQUAL", "Call Always",
		"Call if ZERO/EQUAL/TRUE",
		"Call if NOT ZERO/NOT EQUAL/FALSE",
		"Call if GREATER THAN",
		"Call if LESS THAN",
		"Call if GREATER THAN or EQUAL",
	"Call if LESS THAN or EQUAL" },
{ "Create Empty Array", "Create Filled Array",
		"Delete Defined Array",
		"Delete Variable Array", "Copy Array", "Set Array Value",
		"Get Array Value", "Increment Array Value",
		"Decrement Array Value", "Push Defined Array Size",
		"Push Variable Array Size" }
};

	/**
	 * Caption drawn by paint at (5,80) above the argument control for each [main][sub]; a null
	 * entry draws no caption.
	 */
	private static String[][] sText = { { "Return value:", null,
		"Error text:", null, null }, { null, "Value to multiply by:" }, {
		null, "Divide by:", "Value to divide by top of stack:" }, { null,
		"Value to add:" }, { null, "Value to subtract from top of Stack:",
		"Value to subtract top of stack from:" }, { null,
		"Value to divide top of stack by:", "Value to be divided by top of stack:" },
		{ null, "Value:" }, { null, "Value:" }, { null, "Value:" }, { null,
				null, null, null }, { null, null, null, null, null, null,
				null, "Flag number:", "Team:", "Team:", "Team:", "Team:",
				null, null, "Generic Item:", null, "Generic Item:", null,
				null, null, null, null, null, null, "Unit behaviour:",
				"Item to look for:", null }, { null, null, null }, { null,
				null, null, null, "Value:", "Value:", "Unit name:",
				"Terrain:", "Terrain:", "Generic Item:", "Generic Item:",
				"Team:", "Team:", "Key:", "Action Key:" }, { "To:", "To:",
				"To:", "To:", "To:", "To:", "To:" }, { "Value:", null,
				null, "Counter number", "Team:", null, null, null, null,
				null, null, null, null, "Atribute:", "Atribute:",
				"Unit Name:", null, "Value:", "Team:", "Terrain:", null,
				null, null, null, "Int:", null, null, "Sound Number:", null }, {
				"Team:", null, null, null, "Atribute:", "Atribute:", null,
				null }, { null, null, "Flag number:" }, { null,
				"Counter number:", "Counter number:", "Counter number:" }, {
				null, null, null, null, null, null, null, null }, { null,
				null, "Item to create:", null, null, null }, {
				"Text to display:", "Annimation:", null, null, null,
				"Error text:", "Menu entries:", null, null, null, null },
				{ "Sound File Name:", "Sound number:", "Sound number:",
						"Sound number:", "From:", "Sound number:",
						"Sound number:" }, { null, null, null, null }, {
						"Delay in 100ths of a second:" }, {
						"Explosion Force:", "Explosion details:" }, {
						"From:", "Terrain to change to:" }, { null,
						"Fraction of Action Points must have (MAX/value):",
						null, "Face after move:", "Damage:", null,
						"Unit behaviour:", null }, {
						"Name of scenario file:" }, { null, "To:", "To:",
						"To:", "To:", "To:", "To:", "To:", null, null,
						null, null, null, null, "To:", "To:", "To:", "To:",
						"To:", "To:", "To:" }, { "Array Number:",
						"Array Number:", "Array Number:", null,
						"From Array:", "Array Number:", "Array Number:",
						"Array Number:", "Array Number:", "Array Number:",
						null } };

	/**
	 * Editor kind for each [main][sub], which fixes the argument object type and the controls
	 * paint shows. 0 is none; 1 and 21 are an Integer typed in tfText; 2 is a String; 3 a team; 4
	 * a generic item; 5 a terrain; 6 and 14 a unit attribute to push or pop; 7 an item attribute;
	 * 8 an Object[] terrain animation; 9 an Object[] sound number and file; 10 an int[3]
	 * explosion; 11 an int[2] terrain change; 12 an EditorUnit; 13 an int[4] move. 15, 17 and 18
	 * are int[2]; 16 and 20 are behaviours; 19 is an Integer; 22 a String[] menu; 23 a key code;
	 * 24 an action key; 25 and 26 are array operands.
	 */
	private static int[][] iFlags = { { 1, 0, 2, 0, 0 }, { 0, 1 },
		{ 0, 1, 1 }, { 0, 1 }, { 0, 1, 1 }, { 0, 1, 1 }, { 0, 1 },
		{ 0, 1 }, { 0, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 1,
				3, 3, 3, 3, 0, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0, 0, 16, 4,
				0 }, { 0, 0, 0 }, { 0, 0, 0, 0, 1, 1, 2, 5, 5, 4, 4, 3, 3,
				23, 24 }, { 1, 1, 1, 1, 1, 1, 1 }, { 1, 0, 0, 1, 3, 0, 0,
					0, 0, 0, 0, 0, 0, 6, 7, 2, 0, 1, 3, 5, 0, 0, 0, 0,
					21, 0, 0, 1, 0 }, { 3, 0, 0, 0, 14, 7, 0, 0 }, { 0, 0,
						1 }, { 0, 1, 1, 1 }, { 0, 0, 0, 0, 0, 0, 0, 0 },
					{ 0, 0, 4, 0, 0, 0 }, { 2, 8, 0, 0, 0, 2, 22, 0, 0, 0, 0 },
					{ 9, 1, 1, 1, 17, 1, 1 }, { 0, 0, 0, 0 }, { 1 }, { 1, 10 },
					{ 11, 5 }, { 0, 15, 12, 13, 18, 19, 20, 0 }, { 2 },
					{ 0, 21, 21, 21, 21, 21, 21, 21, 0, 0, 0, 0, 0, 0, 2,
						2, 2, 2, 2, 2, 2 }, { 25, 25, 1, 0, 25, 26, 26, 26,
						26, 1, 0 } };

	/**
	 * The stored argument for flag 6 is an index into this list. The pop list that follows is
	 * shorter and ordered differently, so indices from one list do not carry over to the other.
	 */
	private static String[] sUnitAtribsPush = { "Item when dead", "Unit Type",
			"Current Action Points", "Max Action Points",
			"Burdon Adjusted Action Points", "Current Stamina", "Max Stamina",
			"Toughness", "Current Constitution", "Max Constitution",
			"Current Morrale", "Max Morrale", "Strength", "Agility",
			"Weapon Skill", "Close Combat Damage", "Burdon", "Fatigue",
			"Victory Point (Pop team)", "Morrale Value (Pop team)",
			"Target Patrol WayPoint Number", "Number of Waypoints",
			"Patrol WayPoint (Pop number)", "Region Threat Value(Pop region)",
			"Number of Terrains to destroy", "Terrain To Destroy (Pop number)",
			"Min Range Aimed Shot Attempted", "Min Range Snap Shot Attempted",
			"Visible Enemies", "Number of MaxThreat Unit",
			"Rounds 'til Forgotten(Pop team)", "Team number", "Flags",
			"User Defined Flags", "Size", "Terrain Band", "Deploy X",
			"Deploy Y", "Deploy Width", "Deploy Height", "Start Round",
			"Start Levels", "Item number held", "Headding", "Underneath Unit",
			"Unit Xpos", "Unit Ypos", "Weight Carried", "Size Carried",
			"Max Size Carried", "Armour Front", "Armour Right", "Armour Rear",
			"Armour Left", "Armour Weight" };

	/**
	 * Index list for flag 14, the attributes a value can be popped into.
	 */
	private static String[] sUnitAtribsPop = { "Item when dead", "Unit Type",
			"Current Action Points", "Max Action Points", "Current Stamina",
			"Max Stamina", "Toughness", "Current Constitution",
			"Max Constitution", "Current Morrale", "Max Morrale", "Strength",
			"Agility", "Weapon Skill", "Close Combat Damage", "Burdon",
			"Fatigue", "Victory Point Value (first pop team)",
			"Morrale Value (first pop team)", "Target Patrol WayPoint Number",
			"Patrol WayPoint (first pop number)",
			"Region Threat Value(first pop region)",
			"Terrains To Destroy(first pop number)",
			"Min Range Aimed Shot Attempted", "Min Range Snap Shot Attempted",
			"Number of Unit that is MaxThreat",
			"Rounds til Forgotten (first pop team)", "Team number", "Flags",
			"User Defined Flags", "Size", "Terrain Band", "Deploy X",
			"Deploy Y", "Deploy Width", "Deploy Height", "Start Round",
			"Start Levels", "Item number held", "Headding", "Underneath Unit",
			"Unit Xpos", "Unit Ypos", "Max Size Carried", "Armour Front",
			"Armour Right", "Armour Rear", "Armour Left", "Armour Weight" };

	/**
	 * Index list for flag 7; the same index is shown through %IA in the instruction list.
	 */
	private static String[] sItemAtribs = { "Ammo", "Generic Item Number",
			"X Position", "Y Position", "Owner", "Terrain Underneath" };

	/**
	 * Index list for reading (flag 16) and setting (flag 20) behaviours; the set choice offers
	 * every entry except the last.
	 */
	private static String[] sUnitBehaviour = { "can be equipped",
			"can't pickup or drop", "can't change, drop, or pickup",
			"items destroyed when killed", "imune to damage morale loss",
			"ignore armour burdon in threat", "ignores items threat value",
			"is Autodeployed", "patrol: no AP opportunity fire reserve",
			"always reserve opportunity fire APs",
			"is always cautious about moving",
			"doesn't move towards threatening units",
			"Move to nearest visible enemy", "automatically reloads when empty",
			"goes for terrain rather than enemys",
			"ignore the threat value of a region",
			"ignore enemy with 0 threat value",
			"has not opportunity fired this turn", "is dead", "is panicked",
			"is visible to enemies" };

	/**
	 * Constructor. This will setup the GUI objects and animation components
	 * for this panel. It manages all the checkboxes, buttons, etc.
	 * 
	 * @param lsse the main LSSE class
	 * @param parent the parent frame for the external editor
	 * @param cae the Cause&Effect class that is being edited
	 */
	public CauseAndEffectPanel(LaserSquadScenarioEditor lsse,
			CauseAndEffectWindow parent, CauseAndEffect cae) {
		super();

		this.lsse = lsse;
		this.parent = parent;
		this.cae = cae;

		// The visible amount stays 1 until paint sets it to the row count. The maximum is the
		// instruction count, so scroll values run over the first instruction that can be shown.
		sb = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, cae.iInstructions.length);
		sb.addAdjustmentListener(this);
		add(sb);

		cMain = new Choice();

		for (int i = 0; i < sInstructions.length; i++)
			cMain.add(sInstructions[i]);

		cMain.setFont(lsse.font);
		// Requires at least one instruction. The first word's high half preselects the main
		// instruction, and its low half preselects the sub instruction below.
		cMain.select(cae.iInstructions[0] >> 16);
		cMain.addItemListener(this);
		add(cMain);

		tfText = new TextField("", 100);
		tfText.setFont(lsse.font);
		tfText.addKeyListener(this);
		tfText.addTextListener(this);
		add(tfText);

		cSub = new Choice();
		cSub.setFont(lsse.font);

		// The sub choice lists only the labels of the selected main instruction; SetEditor
		// rebuilds it whenever the selection moves.
		for (int i = 0; i < sMenuArguments[cae.iInstructions[0] >> 16].length; i++)
			cSub.add(sMenuArguments[cae.iInstructions[0] >> 16][i]);

		cSub.select(cae.iInstructions[0] & 0x0000FFFF);
		cSub.addItemListener(this);
		add(cSub);

		cTeams = new Choice();
		cTeams.setFont(lsse.font);

		// Teams are added in array order, so the selected index is the team number stored as the
		// argument.
		for (int i = 0; i < lsse.Teams.length; i++)
			cTeams.add(lsse.Teams[i].name);

		cTeams.addItemListener(this);
		add(cTeams);

		cUnitAtribPush = new Choice();
		cUnitAtribPush.setFont(lsse.font);

		for (int i = 0; i < sUnitAtribsPush.length; i++)
			cUnitAtribPush.add(sUnitAtribsPush[i]);

		cUnitAtribPush.addItemListener(this);
		add(cUnitAtribPush);

		cUnitAtribPop = new Choice();
		cUnitAtribPop.setFont(lsse.font);

		for (int i = 0; i < sUnitAtribsPop.length; i++)
			cUnitAtribPop.add(sUnitAtribsPop[i]);

		cUnitAtribPop.addItemListener(this);
		add(cUnitAtribPop);

		cItemAtrib = new Choice();
		cItemAtrib.setFont(lsse.font);

		for (int i = 0; i < sItemAtribs.length; i++)
			cItemAtrib.add(sItemAtribs[i]);

		cItemAtrib.addItemListener(this);
		add(cItemAtrib);

		// Preview of the terrain animation for flag 8. Its own mouse listener lets mouseClicked
		// open the animation editor.
		apTerrain = new AnimationPanel(null, null);
		apTerrain.addMouseListener(this);
		add(apTerrain);

		tfX = new TextField("", 100);
		tfX.setFont(lsse.font);
		tfX.addKeyListener(this);
		tfX.addTextListener(this);
		add(tfX);

		tfY = new TextField("", 100);
		tfY.setFont(lsse.font);
		tfY.addKeyListener(this);
		tfY.addTextListener(this);
		add(tfY);

		cHeadding = new Choice();
		cHeadding.setFont(lsse.font);
		// Index 0 means no change and is stored as -1; the eight directions are stored as index
		// minus one, 0 to 7.
		cHeadding.add("Unchanged");
		cHeadding.add("North");
		cHeadding.add("NorthEast");
		cHeadding.add("East");
		cHeadding.add("SouthEast");
		cHeadding.add("South");
		cHeadding.add("SouthWest");
		cHeadding.add("West");
		cHeadding.add("NorthWest");
		cHeadding.addItemListener(this);
		add(cHeadding);

		cSquare = new Choice();
		cSquare.setFont(lsse.font);
		// The three modes map onto bits 0x02 and 0x04 of the move flags in itemStateChanged.
		cSquare.add("Absolute");
		cSquare.add("Relative to Move");
		cSquare.add("Relative to current pos");
		cSquare.addItemListener(this);
		add(cSquare);

		// The ten checkboxes and five fields below are created once; paint only shows, hides,
		// relabels and moves them.
		for (int i = 0; i < 10; i++) {
			cbArray[i] = new Checkbox();
			cbArray[i].addItemListener(this);
			add(cbArray[i]);
		}

		for (int i = 0; i < 5; i++) {
			tfArray[i] = new TextField("", 10);
			tfArray[i].setFont(lsse.font);
			tfArray[i].addKeyListener(this);
			tfArray[i].addTextListener(this);
			add(tfArray[i]);
		}

		butInsertAbove = new Button("New Instruction Above");
		butInsertAbove.addActionListener(this);
		add(butInsertAbove);

		butInsertBelow = new Button("New Instruction Below");
		butInsertBelow.addActionListener(this);
		add(butInsertBelow);

		butRemove = new Button("Remove Instruction");
		butRemove.addActionListener(this);
		add(butRemove);

		butClearAll = new Button("Clear Effects");
		butClearAll.addActionListener(this);
		add(butClearAll);

		cbMoveCost = new Checkbox("Deduct Action Point cost");
		cbMoveCost.addItemListener(this);
		add(cbMoveCost);

		cbMoveNoise = new Checkbox("Make move noise");
		cbMoveNoise.addItemListener(this);
		add(cbMoveNoise);

		butEditUnit = new Button("Edit Unit");
		butEditUnit.addActionListener(this);
		add(butEditUnit);

		cReadUnitBehaviour = new Choice();
		cReadUnitBehaviour.setFont(lsse.font);

		for (int i = 0; i < sUnitBehaviour.length; i++)
			cReadUnitBehaviour.add(sUnitBehaviour[i]);

		cReadUnitBehaviour.addItemListener(this);
		add(cReadUnitBehaviour);

		cSetUnitBehaviour = new Choice();
		cSetUnitBehaviour.setFont(lsse.font);

		// Stops one short, so the last behaviour can be read but not set.
		for (int i = 0; i < sUnitBehaviour.length - 1; i++)
			cSetUnitBehaviour.add(sUnitBehaviour[i]);

		cSetUnitBehaviour.addItemListener(this);
		add(cSetUnitBehaviour);

		cbDamageVisible = new Checkbox("Display Damage");
		cbDamageVisible.addItemListener(this);
		add(cbDamageVisible);

		cActionKey = new Choice();
		cActionKey.setFont(lsse.font);

		for (int i = 0; i < sActionKeys.length; i++)
			cActionKey.add(sActionKeys[i]);

		cActionKey.addItemListener(this);
		add(cActionKey);

		// Gets no listener here; SetEditor replaces it with a filled, listening Choice for menu
		// instructions.
		cMenu = new Choice();
		cMenu.setFont(lsse.font);
		add(cMenu);

		lArray = new List(0, false);
		lArray.setFont(lsse.font);
		lArray.addItemListener(this);
		add(lArray);

		butLoadArray = new Button("Load Array Data");
		butLoadArray.addActionListener(this);
		add(butLoadArray);

		butAddMenuOption = new Button("Add Menu Option");
		butAddMenuOption.addActionListener(this);
		add(butAddMenuOption);

		butRemoveMenuOption = new Button("Remove Menu Option");
		butRemoveMenuOption.addActionListener(this);
		add(butRemoveMenuOption);

		// Clicks on the panel itself select list rows and open the item and terrain selectors.
		addMouseListener(this);

	}

	/**
	 * Change the dimensions of the panel and rebuild the off-screen image of
	 * the instruction list, in which each instruction takes a row 34 pixels
	 * high.
	 * 
	 * @param x the new left position
	 * @param y the new top position
	 * @param width 
	 * the new width
	 * @param height 
	 * the new height
	 */
	public void setBounds(int x, int y, int width, int height) {
		// Only a size change rebuilds the image, so repeated calls with the same size keep the
		// current picture.
		if (width != CEWidth || height != CEHeight) {
			CEWidth = width;
			CEHeight = height;
			CEImage = createImage(343 - 16, height);
			CEGraph = CEImage.getGraphics();
			// The plain and bold fonts come from the image's own Graphics, so list text uses that
			// default font and not lsse.font.
			fPlain = CEGraph.getFont();
			fBold = fPlain.deriveFont(Font.BOLD);
			// A new image starts blank, so the list is drawn into it straight away.
			RepaintOffScreenImage();
		}
		super.setBounds(x, y, width, height);
	}

	/**
	 * This routine updates the off-screen image onto which the instruction
	 * list is drawn
	 */
	protected void RepaintOffScreenImage() {
		// One row is 34 pixels, so a 340-pixel panel shows 10 rows and any remainder is left
		// blank.
		int visibleRows = CEHeight / 34;

		// Nothing can be drawn before setBounds has created the image.
		if (CEImage == null)
			return;

		CEGraph.setColor(Color.WHITE);
		CEGraph.fillRect(0, 0, 343 - 16, CEHeight);

		// The scroll value is the index of the instruction drawn in the top row.
		int value = sb.getValue();
		row: for (int row = 0; row < visibleRows; row++) {
			// Rows past the last instruction stay white.
			if (row + value >= cae.iInstructions.length)
				break row;

			CEGraph.setColor(Color.BLACK);
			CEGraph.setFont(fBold);

			int instruction = cae.iInstructions[row + value];

			// The bold instruction name goes at y = row*34+14 and the instruction number at x = 2,
			// y = row*34+22, beside the name.
			CEGraph.drawString(sInstructions[(instruction >> 16) & 0x0000FFFF],
					44, row * 34 + 14);
			CEGraph.drawString(Integer.toString(row + value), 2, row * 34 + 22);

			CEGraph.setFont(fPlain);

			// The template is chosen by the low half of the word and is then rewritten from the
			// stored argument.
			String text = sArguments[instruction >> 16][instruction & 0x0000FFFF];

			// Whole-text tokens are replaced before the inline placeholders because "%IA" contains
			// "%I" and would otherwise be read as a generic item index. %DAM expects an int[]
			// whose first element is the damage.
			if (text.equals("%DAM"))
				text = new String("Damage unit by ").concat(Integer
						.toString(((int[]) cae.vArguments.elementAt(row + value))[0]));

			// %COPYSOUND expects an int[] of source and target sound numbers.
			if (text.equals("%COPYSOUND"))
				text = new String("Copy from ").concat(Integer
						.toString(((int[]) cae.vArguments.elementAt(row + value))[0]))
						.concat(" to ").concat(
								Integer.toString(((int[]) cae.vArguments.elementAt(row
										+ value))[1]));

			// The Integer argument indexes sUnitBehaviour; the same token serves both reading and
			// setting behaviours.
			if (text.equals("%UNITBEHAVIOUR"))
				text = new String("Unit: ").concat(sUnitBehaviour[((Integer) cae.vArguments
						.elementAt(row + value)).intValue()]);

			if (text.equals("%UAPUSH"))
				text = new String("Unit Atribute (").concat(sUnitAtribsPush[((Integer) cae.vArguments
						.elementAt(row + value)).intValue()]).concat(")");

			if (text.equals("%UAPOP"))
				text = new String("Unit Atribute (").concat(sUnitAtribsPop[((Integer) cae.vArguments
						.elementAt(row + value)).intValue()]).concat(")");

			if (text.equals("%IA"))
				text = new String("Item Atribute (").concat(sItemAtribs[((Integer) cae.vArguments
						.elementAt(row + value)).intValue()]).concat(")");

			// The Integer argument is a key code, turned into its key name by KeyEvent.getKeyText.
			if (text.equals("%KEY"))
				text = new String("1st on Stack with '").concat(
						KeyEvent.getKeyText(((Integer) cae.vArguments
								.elementAt(row + value)).intValue())).concat("'");

			// The Integer argument indexes sActionKeys.
			if (text.equals("%CKEY"))
				text = new String("1st on Stack with defined key (").concat(sActionKeys[((Integer) cae.vArguments
						.elementAt(row + value)).intValue()]).concat(")");

			// Only the first occurrence of each placeholder is replaced. Every placeholder reads
			// the same argument of this instruction.
			if (text.indexOf("%i") != -1)
				text = text.substring(0, text.indexOf("%i")).concat(
						((Integer) cae.vArguments.elementAt(row + value)).toString())
						.concat(text.substring(text.indexOf("%i") + 2));

			if (text.indexOf("%s") != -1)
				text = text.substring(0, text.indexOf("%s")).concat(
						(String) cae.vArguments.elementAt(row + value)).concat(
						text.substring(text.indexOf("%s") + 2));

			if (text.indexOf("%t") != -1)
				text = text
						.substring(0, text.indexOf("%t"))
						.concat(
								lsse.Teams[((Integer) cae.vArguments
										.elementAt(row + value)).intValue()].name)
						.concat(text.substring(text.indexOf("%t") + 2));

			if (text.indexOf("%u") != -1)
				text = text.substring(0, text.indexOf("%u")).concat(
						((EditorUnit) cae.vArguments.elementAt(row + value)).name)
						.concat(text.substring(text.indexOf("%u") + 2));

			if (text.indexOf("%T") != -1)
				text = text
						.substring(0, text.indexOf("%T"))
						.concat(
								lsse.Terrains[((Integer) cae.vArguments
										.elementAt(row + value)).intValue()].name)
						.concat(text.substring(text.indexOf("%T") + 2));

			if (text.indexOf("%I") != -1)
				text = text
						.substring(0, text.indexOf("%I"))
						.concat(
								lsse.GenericItems[((Integer) cae.vArguments
										.elementAt(row + value)).intValue()].name)
						.concat(text.substring(text.indexOf("%I") + 2));

			// The sound argument keeps the number at index 0 and the file name at index 1, but the
			// text shows the name first.
			if (text.equals("%SF"))
				text = new String("Load \"").concat(
						(String) ((Object[]) cae.vArguments.elementAt(row + value))[1])
						.concat("\" into ").concat(
								((Integer) ((Object[]) cae.vArguments
										.elementAt(row + value))[0]).toString());

			// For an explosion argument of {3,4,50} this gives "Force 50 at (3,4)".
			if (text.equals("%E@")) {
				int[] ints = (int[]) cae.vArguments.elementAt(row + value);
				text = new String("Force ").concat(Integer.toString(ints[2]))
						.concat(" at (").concat(Integer.toString(ints[0])).concat(",").concat(
								Integer.toString(ints[1])).concat(")");
			}

			// Both elements are terrain indices, shown as "from to to" by name.
			if (text.equals("%CT")) {
				int[] ints = (int[]) cae.vArguments.elementAt(row + value);
				text = (new String(lsse.Terrains[ints[0]].name)).concat(" to ").concat(
						lsse.Terrains[ints[1]].name);
			}

			// The argument line goes at y = row*34+30, under the name.
			CEGraph.drawString(text, 44, row * 34 + 30);

			// The red frame covers the full 34-pixel row, 327 pixels wide, to mark the selected
			// instruction.
			if (row + value == position) {
				CEGraph.setColor(Color.RED);
				CEGraph.drawRect(0, row * 34, 343 - 17, 33);
			}
		}
	}

	public void run() {
		// The list this thread was started for; paint gives the next thread a new one.
		Vector AnimationDetails = this.AnimationDetails;

		// The loop stops when paint clears Annimator, when the window is gone, or when the sleep
		// is interrupted.
		while (Annimator != null && !AnimationDetails.isEmpty() && isDisplayable()) {
			// Steps by three because each animation takes three consecutive elements.
			for (int i = 0; i < AnimationDetails.size(); i += 3) {
				int[] details = (int[]) AnimationDetails.elementAt(i);

				// One pass takes about 10 ms of sleep, so a countdown of 100 holds a frame for
				// about 100 passes.
				if (details[1] > 0)
					details[1]--;
				else {
					details[0]++;

					Image[] images = (Image[]) AnimationDetails.elementAt(i + 1);
					int[] delays = (int[]) AnimationDetails.elementAt(i + 2);

					// Wraps to frame 0 after the last frame; for delays {100,200}, frame 1 is
					// followed by frame 0 again.
					if (details[0] == delays.length)
						details[0] = 0;

					// The new frame's delay becomes its countdown.
					details[1] = delays[details[0]];

					// The frame goes straight onto the panel at the detail box, as paint would
					// start the animation again.
					Graphics graphics = getGraphics();

					if (graphics != null) {
						graphics.drawImage(images[details[0]], details[2],
								details[3], null);
						graphics.dispose();
					}
				}
			}

			// An interrupt from paint ends the thread here instead of finishing the sleep.
			try {
				Thread.currentThread().sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void paint(Graphics graphics) {
		// Animations are registered again by the DisplayDetails calls below, so the old thread is
		// stopped and a new list started first. A new thread starts at the end only if something
		// registered.
		if (Annimator != null)
			Annimator.interrupt();

		Annimator = null;
		AnimationDetails = new Vector(10, 1);

		// The scrollbar sits at the right edge, and its visible amount is the number of whole
		// rows.
		sb.setBounds(CEWidth - 16, 0, 16, CEHeight);
		sb.setVisibleAmount(CEHeight / 34);

		CEGraph.setColor(Color.WHITE);
		CEGraph.drawLine(1, 1, 2, 1);

		// The list image is drawn 343 pixels from the right edge, so the list and its scrollbar
		// fill the rightmost 343 pixels.
		if (CEImage != null)
			graphics.drawImage(CEImage, CEWidth - 343, 0, null);

		cMain.setLocation(5, 5);
		cSub.setLocation(5, 35);
		cSub.setSize(cSub.getPreferredSize());

		// The flag comes from the two choices rather than from the stored word; the two agree once
		// UpdateCAE or SetEditor has run.
		int flag = iFlags[cMain.getSelectedIndex()][cSub.getSelectedIndex()];

		if (sText[cMain.getSelectedIndex()][cSub.getSelectedIndex()] != null)
			graphics.drawString(sText[cMain.getSelectedIndex()][cSub.getSelectedIndex()], 5, 80);

		// The main text field serves the integer, string, sound, explosion, action-point,
		// copy-sound, damage, number, menu and key editors.
		tfText.setVisible(flag == 1 || flag == 2 || flag == 9 || flag == 10
				|| flag == 15 || flag == 17 || flag == 18 || flag == 21
				|| flag == 22 || flag == 23);

		// For menus the field moves right, beside cMenu, to edit the selected entry.
		if (flag == 22)
			tfText.setBounds(200, 85, 170, 22);
		else
			tfText.setBounds(5, 85, 290, 22);

		// Re-enabled on every paint because the menu editor disables it when there are no entries.
		tfText.setEnabled(true);

		if (flag == 3) {
			cTeams.setVisible(true);
			cTeams.setLocation(5, 85);
		} else
			cTeams.setVisible(false);

		// The box at (5,85), 181 by 33, is the same rectangle mouseClicked tests to open the
		// generic item selector. DisplayDetails receives AnimationDetails so that it can register
		// animated pictures.
		if (flag == 4) {
			graphics.setColor(Color.WHITE);
			graphics.fillRect(5, 85, 181, 32 + 1);
			graphics.setColor(Color.BLACK);
			graphics.drawRect(5, 85, 181, 32 + 1);

			lsse.GenericItems[((Integer) cae.vArguments
					.elementAt(position)).intValue()].DisplayDetails(graphics, 6,
							86, AnimationDetails);
		}

		if (flag == 5) {
			graphics.setColor(Color.WHITE);
			graphics.fillRect(5, 85, 181, 32 + 1);
			graphics.setColor(Color.BLACK);
			graphics.drawRect(5, 85, 181, 32 + 1);

			lsse.Terrains[((Integer) cae.vArguments.elementAt(position)).intValue()].DisplayDetails(
					graphics, 6, 86, AnimationDetails);
		}

		if (flag == 6) {
			cUnitAtribPush.setVisible(true);
			cUnitAtribPush.setLocation(5, 85);
		} else
			cUnitAtribPush.setVisible(false);

		if (flag == 14) {
			cUnitAtribPop.setVisible(true);
			cUnitAtribPop.setLocation(5, 85);
		} else
			cUnitAtribPop.setVisible(false);

		if (flag == 7) {
			cItemAtrib.setVisible(true);
			cItemAtrib.setLocation(5, 85);
		} else
			cItemAtrib.setVisible(false);

		// For a terrain animation, the start terrain box at (100,85) and the end terrain box at
		// (100,140) match the click areas in mouseClicked.
		if (flag == 8) {
			apTerrain.setVisible(true);
			apTerrain.setBounds(5, 85, 32, 32);

			graphics.drawString("Change From:", 100, 80);
			graphics.drawString("To:", 100, 135);

			graphics.setColor(Color.WHITE);
			graphics.fillRect(100, 85, 181, 32 + 1);
			graphics.fillRect(100, 140, 181, 32 + 1);

			graphics.setColor(Color.BLACK);
			graphics.drawRect(100, 85, 181, 32 + 1);
			graphics.drawRect(100, 140, 181, 32 + 1);

			Object[] objects = (Object[]) cae.vArguments.elementAt(position);

			lsse.Terrains[((Integer) objects[0]).intValue()].DisplayDetails(
					graphics, 101, 86, AnimationDetails);
			lsse.Terrains[((Integer) objects[1]).intValue()].DisplayDetails(
					graphics, 101, 141, AnimationDetails);
		} else
			apTerrain.setVisible(false);

		// The word (29 << 16) | 1 is Array / Create Filled Array, which uses tfX for the array
		// size and tfY for the selected element value.
		tfX.setVisible(flag == 9
				|| flag == 10
				|| flag == 13
				|| flag == 15
				|| flag == 17
				|| cae.iInstructions[position] == ((29 << 16) | 1));

		tfY.setVisible(flag == 10
				|| flag == 13
				|| cae.iInstructions[position] == ((29 << 16) | 1));

		if (flag == 9) {
			graphics.drawString("Sound Number:", 5, 130);
			tfX.setBounds(5 + 90, 115, 60, 22);
		}

		if (flag == 10) {
			graphics.drawString("Explosion X:", 5, 130);
			graphics.drawString("Explosion Y:", 5, 152);
			tfX.setBounds(5 + 70, 115, 60, 22);
			tfY.setBounds(5 + 70, 137, 60, 22);
		}

		// The from and to boxes at (5,85) and (220,85) match the two terrain-change click areas in
		// mouseClicked.
		if (flag == 11) {
			graphics.drawString("To:", 220, 80);

			graphics.setColor(Color.WHITE);
			graphics.fillRect(5, 85, 181, 32 + 1);
			graphics.fillRect(220, 85, 181, 32 + 1);

			graphics.setColor(Color.BLACK);
			graphics.drawRect(5, 85, 181, 32 + 1);
			graphics.drawRect(220, 85, 181, 32 + 1);

			lsse.Terrains[((int[]) cae.vArguments.elementAt(position))[0]].DisplayDetails(
					graphics, 6, 86, AnimationDetails);
			lsse.Terrains[((int[]) cae.vArguments.elementAt(position))[1]].DisplayDetails(
					graphics, 221, 86, AnimationDetails);
		}

		if (flag == 12) {
			butEditUnit.setBounds(5, 85 - 15, 100, 25);
			butEditUnit.setVisible(true);
		} else
			butEditUnit.setVisible(false);

		cHeadding.setVisible(flag == 13);
		cSquare.setVisible(flag == 13);
		cbMoveCost.setVisible(flag == 13);
		cbMoveNoise.setVisible(flag == 13);

		// Bit 0x02 of the move flags marks a relative move, so the captions read "Move by";
		// without it they read "Move to".
		if (flag == 13) {
			int[] ints = (int[]) cae.vArguments.elementAt(position);

			cHeadding.setLocation(5, 85);
			graphics.drawString("Move Destination:", 140, 80);
			cSquare.setLocation(140, 85);

			graphics.drawString((ints[0] & 0x02) == 2 ? "X Move by:"
					: "X Move to:", 5, 130);

			graphics.drawString((ints[0] & 0x02) == 2 ? "Y Move by:"
					: "Y Move to:", 5, 152);

			tfX.setBounds(5 + 70, 115, 60, 22);
			tfY.setBounds(5 + 70, 137, 60, 22);

			cbMoveCost.setLocation(5 + 155, 115);
			cbMoveNoise.setLocation(5 + 155, 137);
		}

		if (flag == 15) {
			graphics.drawString("Return Value if don't have enough Action Points:",
					5, 130);
			tfX.setBounds(5 + 265, 115, 60, 22);
		}

		if (flag == 16) {
			cReadUnitBehaviour.setVisible(true);
			cReadUnitBehaviour.setLocation(5, 85);
		} else
			cReadUnitBehaviour.setVisible(false);

		if (flag == 17) {
			graphics.drawString("To:", 5, 130);
			tfX.setBounds(5, 137, 290, 22);
		}

		cbDamageVisible.setVisible(flag == 18 || flag == 19);

		// The damage checkbox sits under the damage field (y 115) for flag 18 and at the top (y
		// 80) for flag 19, which has no field.
		if (flag == 18 || flag == 19)
			cbDamageVisible.setLocation(5, flag == 18 ? 85 + 30 : 85 - 5);

		if (flag == 20) {
			cSetUnitBehaviour.setVisible(true);
			cSetUnitBehaviour.setLocation(5, 85);
		} else
			cSetUnitBehaviour.setVisible(false);

		if (flag == 22) {
			cMenu.setVisible(true);
			cMenu.setLocation(5, 85);
			cMenu.setSize(cMenu.getPreferredSize());

			butAddMenuOption.setVisible(true);
			butRemoveMenuOption.setVisible(true);

			butAddMenuOption.setBounds(5, 85 + 30, 150, 25);
			butRemoveMenuOption.setBounds(5, 85 + 60, 150, 25);

			// With no entries there is nothing to select, edit or remove, so those controls are
			// disabled until an entry is added.
			if (((String[]) cae.vArguments.elementAt(position)).length == 0) {
				cMenu.setEnabled(false);
				tfText.setEnabled(false);
				butRemoveMenuOption.setEnabled(false);
			} else {
				cMenu.setEnabled(true);
				tfText.setEnabled(true);
				butRemoveMenuOption.setEnabled(true);
			}
		} else {
			cMenu.setVisible(false);
			butAddMenuOption.setVisible(false);
			butRemoveMenuOption.setVisible(false);
		}

		if (flag == 24) {
			cActionKey.setVisible(true);
			cActionKey.setLocation(5, 85);
		} else
			cActionKey.setVisible(false);

		// The data list and the load button exist only for Create Filled Array.
		lArray.setVisible(cae.iInstructions[position] == ((29 << 16) | 1));
		butLoadArray.setVisible(cae.iInstructions[position] == ((29 << 16) | 1));

		// Array layouts by sub index: 0 Create Empty Array (array number and size), 1 Create
		// Filled Array, 4 Copy Array (five operands), and 5 to 8 Set, Get, Increment and Decrement
		// (array number and position, plus a value for Set).
		if (flag == 25 || flag == 26) {
			int index = cSub.getSelectedIndex();

			if (index == 0) {
				cbArray[0].setVisible(true);
				cbArray[0].setLabel("pop value");
				cbArray[0].setBounds(5, 85, 70, 22);

				cbArray[1].setVisible(true);
				cbArray[1].setLabel("set value:");
				cbArray[1].setBounds(5 + 80, 85, 70, 22);

				tfArray[0].setVisible(true);
				tfArray[0].setBounds(5 + 155, 85, 60, 22);

				graphics.drawString("Array Size:", 5, 130);

				cbArray[2].setVisible(true);
				cbArray[2].setLabel("pop value");
				cbArray[2].setBounds(5, 85 + 50, 70, 22);

				cbArray[3].setVisible(true);
				cbArray[3].setLabel("set value:");
				cbArray[3].setBounds(5 + 80, 85 + 50, 70, 22);

				tfArray[1].setVisible(true);
				tfArray[1].setBounds(5 + 155, 85 + 50, 60, 22);

				for (int i = 4; i < 10; i++)
					cbArray[i].setVisible(false);

				for (int i = 2; i < 5; i++)
					tfArray[i].setVisible(false);
			}

			if (index == 1) {
				cbArray[0].setVisible(true);
				cbArray[0].setLabel("pop value");
				cbArray[0].setBounds(5, 85, 70, 22);

				cbArray[1].setVisible(true);
				cbArray[1].setLabel("set value:");
				cbArray[1].setBounds(5 + 80, 85, 70, 22);

				tfArray[0].setVisible(true);
				tfArray[0].setBounds(5 + 155, 85, 60, 22);

				graphics.drawString("Array Size:", 5, 130);
				tfX.setBounds(5, 85 + 50, 100, 22);

				butLoadArray.setBounds(5, 85 + 75, 150, 25);

				graphics.drawString("Element Value:", 5, 130 + 75);
				tfY.setBounds(5, 85 + 75 + 50, 100, 22);

				graphics.drawString("Array Data:", 250, 80);
				// The width CEWidth - 598 makes the list end at CEWidth - 348, five pixels left of
				// the instruction list image.
				lArray.setBounds(250, 85, CEWidth - 598, CEHeight - 230);

				for (int i = 2; i < 10; i++)
					cbArray[i].setVisible(false);

				for (int i = 1; i < 5; i++)
					tfArray[i].setVisible(false);
			}

			if (index == 4) {
				cbArray[0].setVisible(true);
				cbArray[0].setLabel("pop value");
				cbArray[0].setBounds(5 + 95, 85 - 18, 70, 22);

				cbArray[1].setVisible(true);
				cbArray[1].setLabel("set value:");
				cbArray[1].setBounds(5 + 175, 85 - 18, 70, 22);

				tfArray[0].setVisible(true);
				tfArray[0].setBounds(5 + 245, 85 - 18, 60, 22);
				graphics.drawString("From offset:", 5, 130 - 20);

				cbArray[2].setVisible(true);
				cbArray[2].setLabel("pop value");
				cbArray[2].setBounds(5 + 95, 85 + 7, 70, 22);

				cbArray[3].setVisible(true);
				cbArray[3].setLabel("set value:");
				cbArray[3].setBounds(5 + 175, 85 + 7, 70, 22);

				tfArray[1].setVisible(true);
				tfArray[1].setBounds(5 + 245, 85 + 7, 60, 22);
				graphics.drawString("To Array:", 5, 130 + 5);

				cbArray[4].setVisible(true);
				cbArray[4].setLabel("pop value");
				cbArray[4].setBounds(5 + 95, 85 + 32, 70, 22);

				cbArray[5].setVisible(true);
				cbArray[5].setLabel("set value:");
				cbArray[5].setBounds(5 + 175, 85 + 32, 70, 22);

				tfArray[2].setVisible(true);
				tfArray[2].setBounds(5 + 245, 85 + 32, 60, 22);
				graphics.drawString("To offset:", 5, 130 + 5 + 25);

				cbArray[6].setVisible(true);
				cbArray[6].setLabel("pop value");
				cbArray[6].setBounds(5 + 95, 85 + 57, 70, 22);

				cbArray[7].setVisible(true);
				cbArray[7].setLabel("set value:");
				cbArray[7].setBounds(5 + 175, 85 + 57, 70, 22);

				tfArray[3].setVisible(true);
				tfArray[3].setBounds(5 + 245, 85 + 57, 60, 22);
				graphics.drawString("Amount to copy:", 5, 130 + 5 + 25 + 25);

				cbArray[8].setVisible(true);
				cbArray[8].setLabel("pop value");
				cbArray[8].setBounds(5 + 95, 85 + 82, 70, 22);

				cbArray[9].setVisible(true);
				cbArray[9].setLabel("set value:");
				cbArray[9].setBounds(5 + 175, 85 + 82, 70, 22);

				tfArray[4].setVisible(true);
				tfArray[4].setBounds(5 + 245, 85 + 82, 60, 22);
			}

			// The position operand can also come from a counter, so it gets a third checkbox; Set
			// (index 5) adds a value group built the same way.
			if (index >= 5 && index <= 8) {
				cbArray[0].setVisible(true);
				cbArray[0].setLabel("pop value");
				cbArray[0].setBounds(5, 85, 70, 22);

				cbArray[1].setVisible(true);
				cbArray[1].setLabel("set value:");
				cbArray[1].setBounds(5 + 80, 85, 70, 22);

				tfArray[0].setVisible(true);
				tfArray[0].setBounds(5 + 155, 85, 60, 22);

				graphics.drawString("Position:", 5, 130);

				cbArray[2].setVisible(true);
				cbArray[2].setLabel("pop value");
				cbArray[2].setBounds(5, 85 + 50, 70, 22);

				cbArray[3].setVisible(true);
				cbArray[3].setLabel("set value:");
				cbArray[3].setBounds(5 + 80, 85 + 50, 70, 22);

				cbArray[4].setVisible(true);
				cbArray[4].setLabel("Counter:");
				cbArray[4].setBounds(5 + 80 + 80, 85 + 50, 70, 22);

				tfArray[1].setVisible(true);
				tfArray[1].setBounds(5 + 155 + 80, 85 + 50, 60, 22);

				if (index == 5) {
					graphics.drawString("Value:", 5, 130 + 50);

					cbArray[5].setVisible(true);
					cbArray[5].setLabel("pop value");
					cbArray[5].setBounds(5, 85 + 50 + 50, 70, 22);

					cbArray[6].setVisible(true);
					cbArray[6].setLabel("set value:");
					cbArray[6].setBounds(5 + 80, 85 + 50 + 50, 70, 22);

					cbArray[7].setVisible(true);
					cbArray[7].setLabel("Counter:");
					cbArray[7]
							.setBounds(5 + 80 + 80, 85 + 50 + 50, 70, 22);

					tfArray[2].setVisible(true);
					tfArray[2]
							.setBounds(5 + 155 + 80, 85 + 50 + 50, 60, 22);
				}

				// Hides every control past the ones used: from checkbox 8 and field 3 for Set, or
				// from checkbox 5 and field 2 for the others.
				for (int i = index == 5 ? 8 : 5; i < 10; i++)
					cbArray[i].setVisible(false);

				for (int i = index == 5 ? 3 : 2; i < 5; i++)
					tfArray[i].setVisible(false);
			}
		} else {
			for (int i = 0; i < 10; i++)
				cbArray[i].setVisible(false);

			for (int i = 0; i < 5; i++)
				tfArray[i].setVisible(false);
		}

		// A thread is started only when something registered an animation during this paint.
		if (!AnimationDetails.isEmpty()) {
			Annimator = new Thread(this, "CauseAndEffectAnnimator");
			Annimator.start();
		}

		// The buttons are anchored to the bottom edge; with a height of 400, Clear Effects sits at
		// y 260 and Remove Instruction at y 355.
		butClearAll.setBounds(5, CEHeight - 60 - 60 - 20, 80, 25);
		butInsertAbove.setBounds(160, CEHeight - 60, 150, 25);
		butInsertBelow.setBounds(160, CEHeight - 30, 150, 25);
		butRemove.setBounds(5, CEHeight - 45, 150, 25);
	}

	/**
	 * The sub choice is rebuilt rather than edited because its labels depend on the main
	 * instruction of the word at position.
	 */
	protected void SetEditor() {
		if (cSub != null)
			remove(cSub);

		cMain.select(cae.iInstructions[position] >> 16);

		cSub = new Choice();

		for (int i = 0; i < sMenuArguments[cae.iInstructions[position] >> 16].length; i++)
			cSub.add(sMenuArguments[cae.iInstructions[position] >> 16][i]);

		cSub.select(cae.iInstructions[position] & 0x0000FFFF);

		cSub.setFont(lsse.font);
		cSub.addItemListener(this);
		add(cSub);

		// Loads the controls from the stored argument by flag. Flags 0, 4, 5, 11 and 12 have
		// nothing to load, because paint draws them from the argument directly or offers only a
		// button.
		switch (iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF]) {
		case 1:
			tfText.setText(((Integer) cae.vArguments.elementAt(position)).toString());
			break;
		case 2:
			tfText.setText((String) cae.vArguments.elementAt(position));
			break;
		case 3:
			cTeams.select(((Integer) cae.vArguments.elementAt(position)).intValue());
			break;
		case 6:
			cUnitAtribPush.select(((Integer) cae.vArguments.elementAt(position)).intValue());
			break;
		case 7:
			cItemAtrib.select(((Integer) cae.vArguments.elementAt(position)).intValue());
			break;
		case 21:
			tfText.setText(((Integer) cae.vArguments.elementAt(position)).toString());
			break;
		case 8: {
			Object[] objects = (Object[]) cae.vArguments.elementAt(position);
			apTerrain.reset((Image[]) objects[2], (int[]) objects[3]);
		}
			break;
		case 9: {
			Object[] objects = (Object[]) cae.vArguments.elementAt(position);
			tfText.setText((String) objects[1]);
			tfX.setText(((Integer) objects[0]).toString());
		}
			break;
		case 10: {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			tfText.setText(Integer.toString(ints[2]));
			tfX.setText(Integer.toString(ints[0]));
			tfY.setText(Integer.toString(ints[1]));
		}
			break;
		case 13: {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			// Stored headings run from -1 to 7, so adding one gives the choice index, with -1
			// becoming "Unchanged".
			cHeadding.select(ints[1] + 1);
			// Move flags 0x09 give "Absolute", 0x02 gives "Relative to Move", and 0x06 gives ((6 &
			// 4) >> 2) + 1 = 2, "Relative to current pos".
			cSquare.select((ints[0] & 0x02) == 0 ? 0 : ((ints[0] & 0x04) >> 2) + 1);
			tfX.setText(Integer.toString(ints[2]));
			tfY.setText(Integer.toString(ints[3]));
			cbMoveCost.setState((ints[0] & 0x01) == 1);
			cbMoveNoise.setState((ints[0] & 0x08) == 8);
		}
			break;
		case 14:
			cUnitAtribPop.select(((Integer) cae.vArguments.elementAt(position)).intValue());
			break;
		case 15: {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			tfText.setText(Integer.toString(ints[0]));
			tfX.setText(Integer.toString(ints[1]));
		}
			break;
		case 16:
			cReadUnitBehaviour.select(((Integer) cae.vArguments.elementAt(position)).intValue());
			break;
		case 17: {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			tfText.setText(Integer.toString(ints[0]));
			tfX.setText(Integer.toString(ints[1]));
		}
			break;
		case 18: {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			tfText.setText(Integer.toString(ints[0]));
			cbDamageVisible.setState(ints[1] == 1);
		}
			break;
		case 19:
			cbDamageVisible.setState(((Integer) cae.vArguments.elementAt(position)).intValue() == 1);
			break;
		case 20:
			cSetUnitBehaviour.select(((Integer) cae.vArguments.elementAt(position)).intValue());
			break;
		case 22: {
			String[] items = (String[]) cae.vArguments.elementAt(position);

			// The menu choice is replaced by a new one filled from the String[] argument. When the
			// argument is empty, the choice is left empty and the field blank.
			remove(cMenu);
			cMenu = new Choice();
			cMenu.setFont(lsse.font);

			if (items.length > 0) {
				for (int i = 0; i < items.length; i++)
					cMenu.add(items[i]);

				cMenu.select(0);
			}

			tfText.setText(items.length == 0 ? "" : items[0]);

			cMenu.addItemListener(this);
			add(cMenu);
		}
			break;
		case 23:
			tfText.setText(KeyEvent.getKeyText(((Integer) cae.vArguments
					.elementAt(position)).intValue()));
			break;
		case 24:
			cActionKey
					.select(((Integer) cae.vArguments.elementAt(position)).intValue());
			break;
		// In flag-25 arguments, -1 means the operand is popped. The pop box is then ticked and the
		// field shows a disabled "-".
		case 25: {
			int[] ints = (int[]) cae.vArguments.elementAt(position);

			if ((cae.iInstructions[position] & 0x000000FF) == 0) {
				cbArray[0].setState(ints[0] == -1);
				cbArray[1].setState(ints[0] != -1);

				tfArray[0].setEnabled(ints[0] != -1);
				tfArray[0].setText(ints[0] == -1 ? "-" : Integer
						.toString(ints[0]));

				cbArray[2].setState(ints[1] == -1);
				cbArray[3].setState(ints[1] != -1);

				tfArray[1].setEnabled(ints[1] != -1);
				tfArray[1].setText(ints[1] == -1 ? "-" : Integer
						.toString(ints[1]));
			}

			if ((cae.iInstructions[position] & 0x000000FF) == 1) {
				cbArray[0].setState(ints[0] == -1);
				cbArray[1].setState(ints[0] != -1);

				tfArray[0].setEnabled(ints[0] != -1);
				tfArray[0].setText(ints[0] == -1 ? "-" : Integer
						.toString(ints[0]));

				// ints[0] is the array number, so the element count is length - 1 and the first
				// element is ints[1].
				tfX.setText(Integer.toString(ints.length - 1));
				tfY.setText(Integer.toString(ints[1]));

				lArray.removeAll();

				// Entries read "index=value" with 0-based indices, so {-1,5,7} lists "0=5" and
				// "1=7".
				for (int i = 1; i < ints.length; i++)
					lArray.add((new StringBuffer()).append(
							Integer.toString(i - 1)).append("=").append(
							Integer.toString(ints[i])).toString());

				lArray.select(0);
			}

			if ((cae.iInstructions[position] & 0x000000FF) == 4) {
				cbArray[0].setState(ints[0] == -1);
				cbArray[1].setState(ints[0] != -1);
				tfArray[0].setEnabled(ints[0] != -1);
				tfArray[0].setText(ints[0] == -1 ? "-" : Integer
						.toString(ints[0]));

				cbArray[2].setState(ints[1] == -1);
				cbArray[3].setState(ints[1] != -1);
				tfArray[1].setEnabled(ints[1] != -1);
				tfArray[1].setText(ints[1] == -1 ? "-" : Integer
						.toString(ints[1]));

				cbArray[4].setState(ints[2] == -1);
				cbArray[5].setState(ints[2] != -1);
				tfArray[2].setEnabled(ints[2] != -1);
				tfArray[2].setText(ints[2] == -1 ? "-" : Integer
						.toString(ints[2]));

				cbArray[6].setState(ints[3] == -1);
				cbArray[7].setState(ints[3] != -1);
				tfArray[3].setEnabled(ints[3] != -1);
				tfArray[3].setText(ints[3] == -1 ? "-" : Integer
						.toString(ints[3]));

				cbArray[8].setState(ints[4] == -1);
				cbArray[9].setState(ints[4] != -1);
				tfArray[4].setEnabled(ints[4] != -1);
				tfArray[4].setText(ints[4] == -1 ? "-" : Integer
						.toString(ints[4]));
			}
		}
			break;
		// ints[0] holds pop bits and ints[1..3] hold values. Bit 0x01 pops the array number,
		// otherwise ints[1] is used. Bits 0x06 give 2 for pop, 0 for a value in ints[2] and 4 for
		// a counter in ints[2]. Bits 0x18 do the same for Set's value with 8, 0 and 16 and
		// ints[3].
		case 26: {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			int info = ints[0];

			cbArray[0].setState((info & 0x01) == 1);
			cbArray[1].setState((info & 0x01) == 0);

			tfArray[0].setEnabled((info & 0x01) != 1);
			tfArray[0].setText((info & 0x01) == 1 ? "-" : Integer
					.toString(ints[1]));

			cbArray[2].setState((info & 0x06) == 2);
			cbArray[3].setState((info & 0x06) == 0);
			cbArray[4].setState((info & 0x06) == 4);

			tfArray[1].setEnabled((info & 0x06) != 2);
			tfArray[1].setText((info & 0x06) == 2 ? "-" : Integer
					.toString(ints[2]));

			if ((cae.iInstructions[position] & 0x000000FF) == 5) {
				cbArray[5].setState((info & 0x18) == 8);
				cbArray[6].setState((info & 0x18) == 0);
				cbArray[7].setState((info & 0x18) == 16);

				tfArray[2].setEnabled((info & 0x18) != 8);
				tfArray[2].setText((info & 0x18) == 8 ? "-" : Integer
						.toString(ints[3]));
			}
		}
			break;
		}

		// The list text may have changed, and repaint lets paint show and place the controls for
		// the new flag.
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Packs the two choice indices as main << 16 plus sub; Jump with sub 2 gives 0x000D0002, which
	 * is 851970.
	 */
	private void UpdateCAE() {
		cae.iInstructions[position] = (cMain.getSelectedIndex() << 16)
		+ cSub.getSelectedIndex();

		// The previous argument is always discarded and replaced by a default whose type matches
		// the new flag. Paint and the other handlers cast the argument to that type.
		switch (iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF]) {
		case 0: // no arguments
			cae.vArguments.setElementAt(null, position);
			break;
		case 1: // integer argument
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 14:
		case 16:
		case 20:
		case 21:
		case 24:
			cae.vArguments.setElementAt(new Integer(0), position);
			break;
		case 2: // string
			cae.vArguments.setElementAt(new String(""), position);
			break;
		case 8: // terrain animation
		{
			// The animation default runs from terrain 0 to terrain 0, with two frames of terrain
			// 0's picture held for 100 and 200 passes.
			Object[] objects = new Object[4];
			objects[0] = new Integer(0);
			objects[1] = new Integer(0);
			objects[2] = new Image[2];
			((Image[]) objects[2])[0] = lsse.Terrains[0].MapPic;
			((Image[]) objects[2])[1] = lsse.Terrains[0].MapPic;
			objects[3] = new int[2];
			((int[]) objects[3])[0] = 100;
			((int[]) objects[3])[1] = 200;
			cae.vArguments.setElementAt(objects, position);
		}
		break;
		case 9: // sound
		{
			Object[] objects = new Object[2];
			objects[0] = new Integer(0);
			objects[1] = new String("");
			cae.vArguments.setElementAt(objects, position);
		}
		break;
		case 10: // explosion
			cae.vArguments.setElementAt(new int[3], position);
			break;
		case 11: // ground change
			cae.vArguments.setElementAt(new int[2], position);
			break;
		case 12: {
			// The placeholder unit gets per-team arrays sized to the current team count, no region
			// threat array when there are no regions, and its own empty death effects.
			EditorUnit unit = new EditorUnit(lsse);
			unit.name = new String("NEW//UNIT");
			unit.UnitType = 0;
			unit.MorraleValue = new int[lsse.Teams.length];
			unit.VictoryPoint = new int[lsse.Teams.length];
			unit.TerrainMovementBand = 0;
			unit.TeamNumber = 0;
			unit.Strength = 0;
			unit.Agility = 0;
			unit.WeaponSkill = 0;
			unit.CloseCombatDamage = 0;
			unit.Toughness = 0;
			unit.Size = 0;
			unit.MaxSizeCanCarry = 0;
			unit.Fatigue = 0;
			unit.CurrentActionPoints = 0;
			unit.MaxActionPoints = 0;
			unit.CurrentConstitution = 0;
			unit.MaxConstitution = 0;
			unit.CurrentStamina = 0;
			unit.MaxStamina = 0;
			unit.CurrentMorrale = 0;
			unit.MaxMorrale = 0;
			unit.ArmourFront = 0;
			unit.ArmourRight = 0;
			unit.ArmourRear = 0;
			unit.ArmourLeft = 0;
			unit.ArmourWeight = 0;
			unit.StartRound = 0;
			unit.DifficultyLevelsAllowedOn = 0;
			unit.StartY = 0;
			unit.StartX = 0;
			unit.StartDY = 1;
			unit.StartDX = 1;
			unit.Flags = 129;
			unit.UserDefinedFlags = 0;
			unit.RegionThreatValue = (lsse.NumberOfRegions == 0) ? null : new int[lsse.NumberOfRegions];
			unit.DeathEffects = (new CauseAndEffect(lsse));

			unit.ItemHeld = null;
			cae.vArguments.setElementAt(unit, position);
			break;
		}
		case 13:  // unit move
		{
			int[] ints = new int[4];
			// 9 is 0x01 (deduct Action Points) plus 0x08 (make noise) with an absolute
			// destination, and -1 leaves the heading unchanged.
			ints[0] = 9;
			ints[1] = -1;
			cae.vArguments.setElementAt(ints, position);
		}
		break;
		case 15: // unit - check action points
		{
			int[] ints = new int[2];
			// 2 means the unit must have at least MAX/2 Action Points, as the caption in sText
			// describes.
			ints[0] = 2;
			cae.vArguments.setElementAt(ints, position);
		}
		break;
		case 17: // sound - copy
		{
			int[] ints = new int[2];
			ints[0] = 0;
			ints[1] = 0;
			cae.vArguments.setElementAt(ints, position);
		}
		break;
		case 18: // unit - damage
		{
			int[] ints = new int[2];
			ints[0] = 0;
			// The second element 1 starts the damage display ticked.
			ints[1] = 1;
			cae.vArguments.setElementAt(ints, position);
		}
		break;
		case 19:  // unit - damage
			cae.vArguments.setElementAt(new Integer(1), position);
			break;
		case 22: // menu entries
			cae.vArguments.setElementAt(new String[0], position);
			break;
		case 23: // key - make 'A'
			cae.vArguments.setElementAt(new Integer(65), position);
			break;
		case 25:  //array change

			// iFlags gives flag 25 only to Array subs 0, 1 and 4, which are the three cases here.
			// Every operand starts popped (-1), and Create Filled Array starts with one element of
			// 0.
			if ((cae.iInstructions[position] & 0x000000FF) == 0) {
				int[] ints = new int[2];
				ints[0] = -1;
				ints[1] = -1;
				cae.vArguments.setElementAt(ints, position);
			}

			if ((cae.iInstructions[position] & 0x000000FF) == 1) {
				int[] ints = new int[2];
				ints[0] = -1;
				ints[1] = 0;
				cae.vArguments.setElementAt(ints, position);
			}

			if ((cae.iInstructions[position] & 0x000000FF) == 4) {
				int[] ints = new int[5];
				ints[0] = -1;
				ints[1] = -1;
				ints[2] = -1;
				ints[3] = -1;
				ints[4] = -1;
				cae.vArguments.setElementAt(ints, position);
			}
			break;
		case 26: {
			// Three ints, or four for Set. Info 3 pops the array number (0x01) and the position
			// (0x02); 11 also pops Set's value (0x08).
			int[] ints = new int[(cae.iInstructions[position] & 0x000000FF) == 5 ? 4 : 3];
			ints[0] = (cae.iInstructions[position] & 0x000000FF) == 5 ? 11 : 3;
			ints[1] = 0;
			ints[2] = 0;

			if ((cae.iInstructions[position] & 0x000000FF) == 5)
				ints[3] = 0;

			cae.vArguments.setElementAt(ints, position);
		}
		break;
		default:
			cae.vArguments.setElementAt(null, position);
			break;
		}

		// Loads the new defaults into the controls and redraws.
		SetEditor();
	}

	/**
	 * Stores the unit handed back for the current position and redraws the list, which shows the
	 * unit's name.
	 */
	protected void NotifyUnitUpdate(EditorUnit unit) {
		cae.vArguments.setElementAt(unit, position);
		RepaintOffScreenImage();
		repaint();
	}

	private void UpdateInstructionList() {
		int value = sb.getValue();
		// Scrolls only when position is at or below the last visible row, putting it on the bottom
		// row. With 10 rows, scroll value 0 and position 12, the top becomes 12 + 1 - 10 = 3.
		int top = (position >= value + (CEHeight / 34)) ? position + 1
				- (CEHeight / 34) : value;
				// Also sets the maximum to the new instruction count after an insert or remove.
				sb.setValues(top, CEHeight / 34, 0, cae.iInstructions.length);
	}

	public void actionPerformed(ActionEvent e) {
		// insert above
		if (e.getSource() == butInsertAbove) {
			// Word 0 is Exit Processor / "Return: %i", whose flag 1 expects an Integer, which is
			// why the argument is Integer 0.
			cae.InsertInstruction(position, 0, new Integer(0));
			UpdateInstructionList();
			SetEditor();

			return;
		}

		// insert below
		if (e.getSource() == butInsertBelow) {
			// Inserts after the selection and moves the selection onto the new instruction.
			cae.InsertInstruction(position + 1, 0, new Integer(0));
			position++;
			UpdateInstructionList();
			SetEditor();

			return;
		}

		// remove instruction
		if (e.getSource() == butRemove) {
			cae.RemoveInstruction(position);

			// After removing the last instruction, the selection steps back to the new last one.
			if (position == cae.iInstructions.length)
				position--;

			UpdateInstructionList();
			SetEditor();

			return;
		}

		// clear all instructions
		if (e.getSource() == butClearAll) {
			MessageBox mb = new MessageBox(lsse,
					"Warning!",
					"You will loose all Effects.\nDo you want to continue?",
					MessageBox.MB_YES + MessageBox.MB_CANCEL);

			// The answer is read straight after the dialog is built, so the dialog has to have
			// been answered by then.
			if (mb.returnValue == MessageBox.MB_CANCEL)
				return;

			position = 0;
			// Starts a new empty program and selects its first instruction.
			cae = new CauseAndEffect(lsse);

			UpdateInstructionList();
			SetEditor();

			return;
		}

		// Opens the unit editor on the EditorUnit stored at position, passing this panel along.
		if (e.getSource() == butEditUnit)
			new CAEUnitEditorWindow(lsse, this,
					(EditorUnit) cae.vArguments.elementAt(position));

		if (e.getSource() == butAddMenuOption) {
			String[] items = (String[]) cae.vArguments.elementAt(position);
			// Arrays cannot grow, so a longer copy with a fixed default entry at the end is stored
			// in place of the old one.
			String[] newItems = new String[items.length + 1];

			System.arraycopy(items, 0, newItems, 0, items.length);
			newItems[items.length] = new String("/Q0D0DOPTION");
			cae.vArguments.setElementAt(newItems, position);

			SetEditor();

			return;
		}

		if (e.getSource() == butRemoveMenuOption) {
			String[] items = (String[]) cae.vArguments.elementAt(position);
			// Removing index 1 from {A,B,C} copies A into slot 0 and then C into slot 1, giving
			// {A,C}.
			String[] newItems = new String[items.length - 1];
			int selectedIndex = cMenu.getSelectedIndex();

			if (selectedIndex != 0)
				System.arraycopy(items, 0, newItems, 0, selectedIndex);

			if (selectedIndex != newItems.length)
				System.arraycopy(items, selectedIndex + 1, newItems,
						selectedIndex, items.length - selectedIndex - 1);

			cae.vArguments.setElementAt(newItems, position);

			SetEditor();

			return;
		}

		if (e.getSource() == butLoadArray) {
			FileDialog fd = new FileDialog(lsse,
					"Select data file", FileDialog.LOAD);
			fd.setFile("*.*");
			fd.show();

			if (fd.getFile() == null)
				return;

			StringTokenizer tokenizer = null;

			try {
				File file = new File((new StringBuffer()).append(
						fd.getDirectory()).append(fd.getFile()).toString());
				// The buffer is sized from the file length, and the bytes are decoded with the
				// platform's default character set.
				byte[] bytes = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);

				try {
					in.read(bytes);
				} finally {
					in.close();
				}

				tokenizer = new StringTokenizer(new String(bytes));
			} catch (IOException e2) {
				new MessageBox(lsse, "Error!", "Could not read the data file.",
						MessageBox.MB_OK);
				return;
			}

			// Every token becomes one element after the array number, which is set to -1 (popped).
			// Non-numeric tokens are stored as 0, so "3 x 7" gives {-1,3,0,7}, and an empty file
			// gives one element, {-1,0}.
			int[] ints = new int[Math.max(1, tokenizer.countTokens()) + 1];
			ints[0] = -1;

			int i = 0;
			int j = 1;

			while (tokenizer.hasMoreTokens()) {
				try {
					i = Integer.parseInt(tokenizer.nextToken());
				} catch (NumberFormatException e3) {
					i = 0;
				}

				ints[j++] = i;
			}

			cae.vArguments.setElementAt(ints, position);

			SetEditor();

			return;
		}
	}

	/**
	 * Scrolling changes only which rows are drawn, so the list image is rebuilt.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {

		RepaintOffScreenImage();
		repaint();
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == cMain) {
			// Sub 0 is selected first because the old sub index may not exist for the new main
			// instruction; Jump has seven subs but Multiply has only two.
			cSub.select(0);
			UpdateCAE();

			return;
		}

		if (e.getSource() == cSub) {
			UpdateCAE();

			return;
		}

		if (e.getSource() == cTeams) {
			// The team index is stored directly, and the list is redrawn because %t shows the team
			// name.
			cae.vArguments.setElementAt(
					new Integer(cTeams.getSelectedIndex()), position);
			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == cUnitAtribPush) {
			cae.vArguments.setElementAt(new Integer(cUnitAtribPush
					.getSelectedIndex()), position);
			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == cUnitAtribPop) {
			cae.vArguments.setElementAt(new Integer(cUnitAtribPop
					.getSelectedIndex()), position);
			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == cItemAtrib) {
			cae.vArguments.setElementAt(new Integer(cItemAtrib
					.getSelectedIndex()), position);
			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == cHeadding) {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			// Choice index minus one gives the stored heading, so "Unchanged" becomes -1.
			ints[1] = cHeadding.getSelectedIndex() - 1;
			cae.vArguments.setElementAt(ints, position);

			return;
		}

		if (e.getSource() == cSquare) {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			// Index 0, 1 or 2 doubles to 0, 2 or 4, and 4 is stored as 0x06 (relative to current
			// position). Masking with 0x09 keeps the cost and noise bits.
			int i = cSquare.getSelectedIndex() * 2;
			ints[0] &= 0x09;
			ints[0] += i == 4 ? 0x06 : i;
			cae.vArguments.setElementAt(ints, position);

			return;
		}

		if (e.getSource() == cbMoveCost) {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			// Masking with 0x0E keeps the mode and noise bits and clears only the cost bit.
			ints[0] &= 0x0E;
			ints[0] += cbMoveCost.getState() ? 0x01 : 0x00;
			cae.vArguments.setElementAt(ints, position);

			return;
		}

		if (e.getSource() == cbMoveNoise) {
			int[] ints = (int[]) cae.vArguments.elementAt(position);
			// Masking with 0x07 keeps the cost and mode bits and clears only the noise bit.
			ints[0] &= 0x07;
			ints[0] += cbMoveNoise.getState() ? 0x08 : 0x00;
			cae.vArguments.setElementAt(ints, position);

			return;
		}

		if (e.getSource() == cReadUnitBehaviour) {
			cae.vArguments.setElementAt(new Integer(cReadUnitBehaviour
					.getSelectedIndex()), position);
			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == cSetUnitBehaviour) {
			cae.vArguments.setElementAt(new Integer(cSetUnitBehaviour
					.getSelectedIndex()), position);
			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == cbDamageVisible) {
			int report = cbDamageVisible.getState() ? 1 : 0;

			// One checkbox serves both damage forms: flag 18 keeps the setting in the second int,
			// and flag 19 stores it as the whole Integer argument.
			if (iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 18) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[1] = report;
				cae.vArguments.setElementAt(ints, position);
			}

			if (iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 19)
				cae.vArguments.setElementAt(new Integer(report), position);
		}

		if (e.getSource() == cActionKey) {
			cae.vArguments.setElementAt(new Integer(cActionKey
					.getSelectedIndex()), position);
			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == cMenu) {
			// Copies the selected menu entry into the text field for editing; textValueChanged
			// writes edits back to that entry.
			tfText
			.setText(((String[]) cae.vArguments.elementAt(position))[cMenu
			                                                        .getSelectedIndex()]);

			return;
		}

		if (e.getSource() == lArray) {
			// Adds 1 because ints[0] is the array number and the elements start at ints[1].
			tfY.setText(Integer
					.toString(((int[]) cae.vArguments.elementAt(position))[1 + lArray
					                                                        .getSelectedIndex()]));

			return;
		}

		for (int i = 0; i < 10; i++)
			if (e.getSource() == cbArray[i]) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);

				// Sub 4 and below are the flag-25 pairs. The partner of box i is i ^ 1, so box 3
				// clears box 2 and box 2 clears box 3. ints[i/2] becomes -1 when the even (pop)
				// box is ticked and 0 otherwise, and the field is disabled showing "-" while
				// popped.
				if ((cae.iInstructions[position] & 0x000000FF) <= 4) {
					cbArray[(i & 0x0E) + 1 - (i & 0x01)]
					                                    .setState(!cbArray[i].getState());
					ints[i / 2] = cbArray[i & 0x0E].getState() ? -1
							: 0;
					tfArray[i / 2].setEnabled(ints[i / 2] != -1);
					tfArray[i / 2].setText(ints[i / 2] == -1 ? "-"
							: Integer
							.toString(ints[i / 2]));
				} else {
					// The first flag-26 pair toggles bit 0x01 and resets the array number value to
					// 0.
					if (i < 2) {
						cbArray[1 - (i & 0x01)].setState(!cbArray[i]
						                                          .getState());
						ints[0] = (ints[0] & 0xFE)
						+ (cbArray[0].getState() ? 1 : 0);
						ints[1] = 0;
						tfArray[0].setEnabled((ints[0] & 0x01) != 1);
						tfArray[0]
						        .setText((ints[0] & 0x01) == 1 ? "-"
						        		: Integer
						        		.toString(ints[1]));
					} else {
						// Each trio acts as a radio group. For box 7, base is (7-2)/3 = 1 and 7 %
						// 3 = 1, which is counter; boxes 6 and 5 are cleared, and ints[0] =
						// (ints[0] & 231) + 2 * 8, so bits 0x18 become 16.
						cbArray[i].setState(true);

						int base = (i - 2) / 3;

						cbArray[2 + base * 3 + (i % 3)].setState(false);
						cbArray[2 + base * 3 + ((i - 1) % 3)]
						             .setState(false);
						ints[0] = (ints[0] & (255 - (base * 18 + 6)))
						+ (i % 3 == 0 ? 0 : 3 - i % 3)
						* (base * 6 + 2);

						// A popped operand has no value, so its stored number is reset to 0.
						if (i % 3 == 2)
							ints[2 + base] = 0;

						tfArray[1 + base].setEnabled(i % 3 != 2);
						tfArray[1 + base]
						        .setText(i % 3 == 2 ? "-"
						        		: Integer
						        		.toString(ints[2 + base]));
					}
				}

				cae.vArguments.setElementAt(ints, position);

				return;
			}
	}

	/**
	 * Stores the generic item or terrain index handed back for flag 4 or 5 and redraws the list,
	 * whose text shows the name.
	 */
	protected void NotifyGenericItemOrTerrainChange(int ChangedFor) {
		cae.vArguments.setElementAt(new Integer(ChangedFor), position);
		RepaintOffScreenImage();
		repaint();
	}

	/**
	 * Type 0 sets the start terrain and replaces the first frame, and Type 1 sets the end terrain
	 * and replaces the last frame. With three frames and Type 1, frame 2 becomes the chosen
	 * terrain's map picture.
	 */
	protected void NotifyAnimTerrainChange(int ChangedFor, int Type) {
		Object[] objects = (Object[]) cae.vArguments.elementAt(position);
		objects[Type] = new Integer(ChangedFor);
		((Image[]) objects[2])[(Type == 0) ? 0 : ((Image[]) objects[2])
		                                                             .length - 1] = lsse.Terrains[ChangedFor].MapPic;
		cae.vArguments.setElementAt(objects, position);
		// Rebuilds the controls so apTerrain is reset with the changed frames.
		SetEditor();
	}

	/**
	 * This stores the From (Type 0) or To (Type 1) terrain of a Change Terrain argument.
	 */
	protected void NotifyChangeTerrainChange(int ChangedFor, int Type) {
		((int[]) cae.vArguments.elementAt(position))[Type] = ChangedFor;
		// Reloads the controls and redraws, so the list text and the two terrain boxes show the
		// new terrain.
		SetEditor();
	}

	/**
	 * Replaces the frames and delays together, keeping the two arrays of equal length as run
	 * expects.
	 */
	protected void ChangeTerrainAnnimation(Image[] images, int[] delays) {
		Object[] objects = (Object[]) cae.vArguments.elementAt(position);
		objects[2] = images;
		objects[3] = delays;
		cae.vArguments.setElementAt(objects, position);
		SetEditor();
	}

	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		// select instruction
		if (x > CEWidth - (343 + 14) && x < CEWidth) {
			int index = (y / 34) + sb.getValue();

			// Clicks below the last instruction, or on the row already selected, change nothing.
			if (index < cae.iInstructions.length && index != position) {
				position = index;
				SetEditor();
			}

			return;
		}

		// The box at (5,85) holds a generic item, a terrain, or the from terrain of a terrain
		// change, depending on the flag.
		if (x > 5 && x < (5 + 181) && y > 85 && y < (85 + 32 + 1)) {
			if (iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 4)
				new ItemSelectorWindow(lsse,
						this,
						6,
						"Select Generic Item",
						(Integer) cae.vArguments.elementAt(position));

			if (iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 5)
				new TerrainSelectorWindow(lsse, this,
						(Integer) cae.vArguments.elementAt(position),
						"Select Terrain", 0, 0,
						5);

			if (iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 11)
				new TerrainSelectorWindow(lsse, this,
						((int[]) cae.vArguments.elementAt(position))[0],
						"From Terrain", 0, 0,
						8);
		}

		// The terrain to change to, drawn at (220,85) in paint.
		if (x > 220 && x < (220 + 181)
				&& y > 85 && y < (85 + 32 + 1)
				&& iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 11)
			new TerrainSelectorWindow(lsse, this,
					((int[]) cae.vArguments.elementAt(position))[1],
					"To Terrain", 0, 0,
					9);

		// The start terrain box of a terrain animation.
		if (x > 100 && x < (100 + 181)
				&& y > 85 && y < (85 + 32 + 1)
				&& iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 8) {
			Object[] objects = (Object[]) cae.vArguments.elementAt(position);
			new TerrainSelectorWindow(lsse, this,
					(Integer) objects[0], "Start Terrain", 0, 0,
					6);
		}

		// The end terrain box of a terrain animation.
		if (x > 100 && x < (100 + 181)
				&& y > 140 && y < (140 + 32 + 1)
				&& iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 8) {
			Object[] objects = (Object[]) cae.vArguments.elementAt(position);
			new TerrainSelectorWindow(lsse, this,
					(Integer) objects[1], "End Terrain", 0, 0,
					7);
		}

		// Clicking the animation preview opens the animation editor on the stored frames and
		// delays.
		if (e.getSource() == apTerrain
				&& iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 8) {
			Object[] objects = (Object[]) cae.vArguments.elementAt(position);
			new AnnimationEditor(lsse, this,
					4, "Terrain Annimation",
					(Image[]) objects[2], (int[]) objects[3]);
		}
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void keyTyped(KeyEvent e) {
		char keyChar = e.getKeyChar();
		int flag = iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF];

		// Typed characters are consumed for key capture, so the field shows only the key name that
		// keyReleased writes.
		if (flag == 23) {
			e.consume();

			return;
		}

		// Integer and array operand fields accept only digits, backspace and minus.
		if ((flag == 1 || flag == 25 || flag == 26) && !Character.isDigit(keyChar)
				&& keyChar != '\b' && keyChar != '-')
			e.consume();

		// tfX and tfY accept only digits, backspace and minus, whatever the flag.
		if ((e.getSource() == tfX || e.getSource() == tfY)
				&& !Character.isDigit(keyChar) && keyChar != '\b' && keyChar != '-')
			e.consume();

		// A minus sign in tfX is allowed only for moves, where relative moves can go backwards.
		if (e.getSource() == tfX && keyChar == '-' && flag != 13)
			e.consume();

		// tfY also allows a minus sign for array element values.
		if (e.getSource() == tfY && keyChar == '-' && flag != 13 && flag != 25)
			e.consume();
	}

	public void keyPressed(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {
		// Pressing A stores key code 65 and shows "A" in the field; the list shows the key the
		// same way.
		if (iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF] == 23) {
			cae.vArguments.setElementAt(new Integer(e.getKeyCode()),
					position);
			tfText.setText(KeyEvent.getKeyText(e.getKeyCode()));
			e.consume();
			RepaintOffScreenImage();
			repaint();
		}
	}

	public void textValueChanged(TextEvent e) {
		// The flag comes from the stored word. Each field writes only its own part of the
		// argument, and text that does not parse is stored as 0.
		int flag = iFlags[cae.iInstructions[position] >> 16][cae.iInstructions[position] & 0x0000FFFF];

		if (e.getSource() == tfText && e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
			// Empty text and a lone "-" both fail to parse and are stored as 0.
			if (flag == 1 || flag == 21) {
				int i;

				try {
					i = Integer.parseInt(tfText.getText());
				} catch (NumberFormatException e2) {
					i = 0;
				}

				cae.vArguments.setElementAt(new Integer(i), position);
			}

			if (flag == 2)
				cae.vArguments.setElementAt(tfText.getText(), position);

			if (flag == 9) {
				Object[] objects = (Object[]) cae.vArguments.elementAt(position);
				objects[1] = new String(tfText.getText());
				cae.vArguments.setElementAt(objects, position);
			}

			if (flag == 10) {
				int i;

				try {
					i = Integer.parseInt(tfText.getText());
				} catch (NumberFormatException e2) {
					i = 0;
				}

				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[2] = i;
				cae.vArguments.setElementAt(ints, position);
			}

			if (flag == 15 || flag == 17 || flag == 18) {
				int i;

				try {
					i = Integer.parseInt(tfText.getText());
				} catch (NumberFormatException e2) {
					i = 0;
				}

				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[0] = i;
				cae.vArguments.setElementAt(ints, position);
			}

			// Menu entries are stored in upper case, and the edited text replaces the selected
			// entry in the same array.
			if (flag == 22) {
				int selectedIndex = cMenu.getSelectedIndex();
				String[] items = (String[]) cae.vArguments.elementAt(position);
				int caret = tfText.getCaretPosition();

				// Nothing is stored when no entry is selected or the field has no caret.
				if (caret == -1 || selectedIndex == -1)
					return;

				items[selectedIndex] = new String(tfText.getText().toUpperCase());

				cae.vArguments.setElementAt(items, position);

				// The choice is rebuilt only when its text no longer matches, so the drop-down
				// shows the upper-cased entry.
				if (!cMenu.getItem(selectedIndex).equals(items[selectedIndex])) {
					tfText.setText(items[selectedIndex]);
					// setText moves the caret, so the caret is put back where the user was typing.
					tfText.setCaretPosition(caret);

					remove(cMenu);
					cMenu = new Choice();
					cMenu.setFont(lsse.font);

					for (int i = 0; i < items.length; i++)
						cMenu.add(items[i]);

					cMenu.select(selectedIndex);

					cMenu.addItemListener(this);
					add(cMenu);
				}
			}

			// The list text shows the arguments, so it is redrawn after each edit.
			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == tfX
				&& e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
			int i;

			try {
				i = Integer.parseInt(tfX.getText());
			} catch (NumberFormatException e2) {
				i = 0;
			}

			// tfX holds the sound number for flag 9, explosion X for flag 10, move X for flag 13,
			// the return value for flag 15 and the target sound for flag 17.
			if (flag == 9) {
				Object[] objects = (Object[]) cae.vArguments.elementAt(position);
				objects[0] = new Integer(i);
				cae.vArguments.setElementAt(objects, position);
			}

			if (flag == 10) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[0] = i;
				cae.vArguments.setElementAt(ints, position);
			}

			if (flag == 13) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[2] = i;
				cae.vArguments.setElementAt(ints, position);
			}

			if (flag == 15) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[1] = i;
				cae.vArguments.setElementAt(ints, position);
			}

			if (flag == 17) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[1] = i;
				cae.vArguments.setElementAt(ints, position);
			}

			// The array size is at least 1. A size of 0, or an empty field, becomes 1.
			if (flag == 25) {
				if (i < 1)
					i = 1;

				int[] ints = (int[]) cae.vArguments.elementAt(position);

				// Resizing keeps the existing elements and pads with zeros. Going from 5 elements
				// to 3 copies ints[0..3] into a new int[4], keeping the array number and the first
				// three elements.
				if (i + 1 != ints.length) {
					int[] copy = new int[i + 1];

					System.arraycopy(ints, 0, copy, 0, Math.min(ints.length, copy.length));
					cae.vArguments.setElementAt(copy, position);

					// Keeps the list selection inside the new size, falling back to element 0 when
					// nothing was selected.
					i = Math.min(i - 1, Math.max(lArray.getSelectedIndex(), 0));

					lArray.removeAll();

					for (int j = 1; j < copy.length; j++)
						lArray.add((new StringBuffer()).append(
								Integer.toString(j - 1)).append("=").append(
								Integer.toString(copy[j])).toString());

					lArray.select(i);
					tfY.setText(Integer.toString(copy[i + 1]));
				}
			}

			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getSource() == tfY
				&& e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
			int i;

			try {
				i = Integer.parseInt(tfY.getText());
			} catch (NumberFormatException e2) {
				i = 0;
			}

			// tfY holds explosion Y for flag 10 and move Y for flag 13.
			if (flag == 10) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[1] = i;
				cae.vArguments.setElementAt(ints, position);
			}

			if (flag == 13) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);
				ints[3] = i;
				cae.vArguments.setElementAt(ints, position);
			}

			// Writes the selected element and relabels its list entry in the same "index=value"
			// form.
			if (flag == 25) {
				int[] ints = (int[]) cae.vArguments.elementAt(position);
				int selectedIndex = lArray.getSelectedIndex();

				ints[selectedIndex + 1] = i;
				cae.vArguments.setElementAt(ints, position);

				lArray.removeActionListener(this);
				lArray.replaceItem((new StringBuffer()).append(
						Integer.toString(selectedIndex)).append("=")
						.append(Integer.toString(i)).toString(),
						selectedIndex);

				lArray.select(selectedIndex);
				lArray.addActionListener(this);
			}

			RepaintOffScreenImage();
			repaint();

			return;
		}

		if (e.getID() == TextEvent.TEXT_VALUE_CHANGED
				&& (flag == 25 || flag == 26)) {
			int[] ints = (int[]) cae.vArguments.elementAt(position);

			// Only the five array operand fields reach this point, because tfText, tfX and tfY
			// returned above.
			for (int i = 0; i < 5; i++)
				if (tfArray[i] == e.getSource()) {
					int j;

					// A popped operand's field is disabled and shows "-", which is no value.
					if (!tfArray[i].isEnabled())
						break;

					try {
						j = Integer.parseInt(tfArray[i].getText());
					} catch (NumberFormatException e2) {
						j = 0;
					}

					// Flag-25 arguments start with the operands, but flag-26 arguments start with
					// the info bits, so field 1 writes ints[1] for flag 25 and ints[2] for flag
					// 26.
					ints[flag == 25 ? i : i + 1] = j;

					break;
				}

			cae.vArguments.setElementAt(ints, position);

			RepaintOffScreenImage();
			repaint();

			return;
		}
	}
}
