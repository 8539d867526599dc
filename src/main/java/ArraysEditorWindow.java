/*
 * Modal dialog for editing the numbered integer arrays held in lsse.CAEArrays, each stored as an
 * Object pair of an Integer ID and an int array. The constructor copies every array into the
 * parallel fields aNumbers and aData and fills the Choice with the IDs in the same order, so a
 * Choice index is also an index into both fields. The button handlers change only these copies. OK
 * or Apply Changes writes a new Vector back to lsse.CAEArrays, while Cancel or closing the window
 * drops any edits not yet applied.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

class ArraysEditorWindow extends Dialog implements WindowListener, ActionListener, ItemListener {
	private LaserSquadScenarioEditor	lsse;
	private Panel						parent;
	/**
	 * Working copies of the arrays, parallel to aNumbers: aData[i] holds the values of the array
	 * whose ID is aNumbers[i], and i is also that array's index in cArray.
	 */
	private int							aData[][];
	private int							aNumbers[];
	private List						lData;
	private TextField					tfSize, tfValue, tfMove, tfNew;
	private Choice						cArray;
	/**
	 * Enabled while there are edits not yet written back; each successful change enables it and OK
	 * or Apply Changes disables it again.
	 */
	private Button						butApply;

	// --	ArraysEditorWindow --------------------------------------------------
	public ArraysEditorWindow (LaserSquadScenarioEditor lsse, Panel parent) {
		// Passing true makes the dialog modal, so the show at the end of the constructor blocks
		// until the dialog is hidden.
		super (lsse, "Array Editor", true);
		Panel		paTemp;
		this.lsse	= lsse;
		this.parent	= parent;
		addWindowListener (this);
		cArray		= new Choice ();
		aData		= new int[lsse.CAEArrays.size ()][];
		aNumbers	= new int[lsse.CAEArrays.size ()];

		//get array data
		{
			if (lsse.CAEArrays.size () > 0)
				for (int a = 0; a < lsse.CAEArrays.size (); a++) {
					Object o[] = (Object[])lsse.CAEArrays.elementAt (a);
					aNumbers[a] = ((Integer)o[0]).intValue ();
					int	temp[] = (int[])o[1];
					aData[a] = new int[temp.length];
					// The values are copied so that edits stay out of lsse.CAEArrays until OK or
					// Apply Changes.
					System.arraycopy (temp, 0, aData[a], 0, temp.length);
					cArray.add (Integer.toString (aNumbers[a]));
				}
		}

		//create list of data
		{
			lData = new List (0, false);
			lData.setFont (LaserSquadScenarioEditor.font);
			lData.addItemListener (this);
			add ("East", lData);
		}

		//build rest of GUI
		{
			Panel	panel = new Panel (new FlowLayout (FlowLayout.LEFT));
			//array
			paTemp = new Panel ();
			paTemp.add (new Label ("Array:"));
			cArray.addItemListener (this);
			paTemp.add (cArray);
			panel.add (paTemp);
			//set value
			paTemp		= new Panel ();
			Button bSet	= new Button ("Set Value");
			bSet.addActionListener (this);
			paTemp.add (bSet);
			tfValue = new TextField (20);
			paTemp.add (tfValue);
			panel.add (paTemp);
			//set Size
			paTemp			= new Panel ();
			Button bSetSize	= new Button ("Set Size");
			bSetSize.addActionListener (this);
			paTemp.add (bSetSize);
			tfSize = new TextField (20);
			paTemp.add (tfSize);
			panel.add (paTemp);
			//move
			paTemp			= new Panel ();
			Button bMove	= new Button ("Move to");
			bMove.addActionListener (this);
			paTemp.add (bMove);
			tfMove = new TextField (20);
			paTemp.add (tfMove);
			panel.add (paTemp);
			//delete and load data
			paTemp			= new Panel ();
			Button bDelete	= new Button ("Delete Array");
			bDelete.addActionListener (this);
			paTemp.add (bDelete);
			Button bLoad	= new Button ("Load Array Data");
			bLoad.addActionListener (this);
			paTemp.add (bLoad);
			panel.add (paTemp);
			//new
			paTemp			= new Panel ();
			Button bNew		= new Button ("New Array");
			bNew.addActionListener (this);
			paTemp.add (bNew);
			tfNew = new TextField (20);
			paTemp.add (tfNew);
			panel.add (paTemp);
			//add it all
			add ("Center", panel);
		}

		//select first array, if possible
		if (aData.length > 0)
			SelectArray (0, 0);

		//last, but not least, buttons & display
		paTemp				= new Panel ();
		Button bOK			= new Button ("OK");
		bOK.addActionListener (this);
		paTemp.add (bOK);
		Button bCancel		= new Button ("Cancel");
		bCancel.addActionListener (this);
		paTemp.add (bCancel);
		butApply			= new Button ("Apply Changes");
		butApply.setEnabled (false);
		butApply.addActionListener (this);
		paTemp.add (butApply);
		add ("South", paTemp);
		// Centres a 450 by 350 dialog over the editor frame; for a frame at x 100 that is 1050
		// wide, x is 100 + (1050 - 450) / 2 = 400.
		setBounds (lsse.getX () + (lsse.getWidth () - 450) / 2,
				lsse.getY () + (lsse.getHeight () - 350) / 2, 450, 350);
		show ();
	}

	/**
	 * Shows array arrayID in the list as one "index=value" line per element, puts its length in
	 * the size field and element id's value in the value field, then highlights element id, so id
	 * must be a valid index of that array.
	 */
	private void SelectArray (int arrayID, int id) {
		tfSize.setText (Integer.toString (aData[arrayID].length));
		tfValue.setText (Integer.toString (aData[arrayID][id]));
		// The list is emptied first so lines from the previously shown array do not remain.
		lData.removeAll ();
		int	listID;
		for (listID = 0; listID < aData[arrayID].length; listID++)
			lData.add (new StringBuffer ().append (listID).append ("=")
					.append (aData[arrayID][listID]).toString ());
		lData.select (id);
	}

	/**
	 * Inserts number and data at the first position whose ID is greater than or equal to number,
	 * grows both fields by one and returns that position. With IDs {2, 7, 9} and number 8 the loop
	 * stops at index 2, giving {2, 7, 8, 9}; a number above every ID is appended at the end.
	 */
	private int InsertArray (int number, int data[]) {
		int	array;
		for (array = 0; array < aNumbers.length; array++)
			if (number <= aNumbers[array])
				break;

		int	aNewNumbers[] = new int[aNumbers.length + 1];
		int	aNewData[][] = new int[aData.length + 1][];
		//copy old data to start of new data
		if (array != 0) {
			// Entries before the insert point keep their indexes.
			System.arraycopy (aNumbers, 0, aNewNumbers, 0, array);
			System.arraycopy (aData, 0, aNewData, 0, array);
		}
		//copy old data to end of new data
		if (array != aNumbers.length) {
			// Entries from the insert point on shift up one slot, leaving index array free for the
			// new entry.
			System.arraycopy (aNumbers, array, aNewNumbers, array + 1,
					aNumbers.length - array);
			System.arraycopy (aData, array, aNewData, array + 1,
					aData.length - array);
		}
		//copy new data to aNumbers & aData
		aNumbers = aNewNumbers;
		aData = aNewData;
		aNumbers[array] = number;
		aData[array] = data;
		return array;
	}

	/**
	 * Removes index array from both fields by building arrays one shorter; with IDs {2, 7, 9} and
	 * array 1 the result is {2, 9}. The Choice and list are left alone, so callers rebuild them.
	 */
	private void DeleteArray (int array) {
		int	aNewNumbers[] = new int[aNumbers.length - 1];
		int	aNewData[][] = new int[aData.length - 1][];
		//copy old data to start of new data
		if (array != 0) {
			System.arraycopy (aNumbers, 0, aNewNumbers, 0, array);
			System.arraycopy (aData, 0, aNewData, 0, array);
		}
		//copy old data to end of new data
		if (array != aNumbers.length - 1) {
			// Entries after the removed one move down one slot.
			System.arraycopy (aNumbers, array + 1, aNewNumbers, array,
					aNumbers.length - array - 1);
			System.arraycopy (aData, array + 1, aNewData, array,
					aData.length - array - 1);
		}
		//copy new data to aNumbers & aData
		aNumbers = aNewNumbers;
		aData = aNewData;
	}

	// --	ItemListener ------------------------------------
	public void itemStateChanged (ItemEvent e) {
		// Choosing an array shows it from element 0; clicking a list line redisplays the same
		// array with that element selected, which loads its value into the value field for Set
		// Value.
		int	arrayID = cArray.getSelectedIndex ();
		if (e.getSource () == cArray
				&& e.getStateChange () == ItemEvent.SELECTED && arrayID != -1)
			SelectArray (arrayID, 0);
		if (e.getSource () == lData
				&& e.getStateChange () == ItemEvent.SELECTED && arrayID != -1
				&& lData.getSelectedIndex () != -1)
			SelectArray (arrayID, lData.getSelectedIndex ());
	}

	// --	ActionListener ----------------------------------
	public void actionPerformed (ActionEvent e) {
		// Buttons are told apart by their label as the action command; arrayID is the Choice
		// index, -1 when the Choice is empty.
		int	arrayID	= cArray.getSelectedIndex ();
		int	number	= 0, aNumber;
		if (e.getActionCommand ().equals ("New Array")) {
			try {
				number = Integer.parseInt (tfNew.getText ());
			} catch (NumberFormatException nfe) {
				new MessageBox (lsse, "Error!",
						"Need an ID number for the new Array.",
						MessageBox.MB_OK);
				return;
			}
			// IDs must lie in 0 to 4095 inclusive, the same range Move to accepts.
			if (number < 0 || number >= 4096) {
				new MessageBox (lsse, "Error!",
						"Need an ID number between 0 and 4095 inclusive.",
						MessageBox.MB_OK);
				return;
			}
			// An ID already in use is refused, so each ID appears once in aNumbers.
			for (aNumber = 0; aNumber < aNumbers.length; aNumber++)
				if (aNumbers[aNumber] == number) {
					new MessageBox (lsse, "Error!",
							"Need an unused ID number for the new Array.",
							MessageBox.MB_OK);
					return;
				}
			// A new array starts with a single element of value 0.
			arrayID = InsertArray (number, new int[1]);
			// The Choice is rebuilt from aNumbers so its indexes match the fields again after the
			// insert shifted entries.
			cArray.removeAll ();
			for (aNumber = 0; aNumber < aNumbers.length; aNumber++)
				cArray.add (Integer.toString (aNumbers[aNumber]));
			cArray.select (arrayID);
			SelectArray (arrayID, 0);
			show ();
			butApply.setEnabled (true);
		} else if (e.getActionCommand ().equals ("Set Value")) {
			if (arrayID == -1) {
				new MessageBox (lsse, "Error!", "No Array selected to alter.",
						MessageBox.MB_OK);
				return;
			}
			int	elementID = lData.getSelectedIndex ();
			if (elementID == -1) {
				new MessageBox (lsse, "Error!",
						"No Array entry selected to alter.",
						MessageBox.MB_OK);
				return;
			}
			try {
				number = Integer.parseInt (tfValue.getText ());
			} catch (NumberFormatException nfe) {
				new MessageBox (lsse, "Error!",
						"Need a valid number.\n(between -2147483648"
						+ " and 2147483647)", MessageBox.MB_OK);
				return;
			}
			// Only the working copy changes; the list line is replaced and reselected so the
			// display matches it.
			aData[arrayID][elementID] = number;
			lData.replaceItem (new StringBuffer ().append (elementID)
					.append ("=").append (number).toString (), elementID);
			lData.select (elementID);
			butApply.setEnabled (true);
		} else if (e.getActionCommand ().equals ("Set Size")) {
			if (arrayID == -1) {
				new MessageBox (lsse, "Error!",
						"No Array selected to resize.", MessageBox.MB_OK);
				return;
			}
			int	arraySize;
			try {
				arraySize = Integer.parseInt (tfSize.getText ());
				// A size below 1 is handled like unparsable input, so every array keeps at least
				// one element.
				if (arraySize < 1)
					throw new NumberFormatException ();
			} catch (NumberFormatException nfe) {
				new MessageBox (lsse, "Error!",
						"Need a valid array size.\n(between 1 "
						+ "and 2147483647)", MessageBox.MB_OK);
				return;
			}
			// Resizing keeps the leading values and pads with 0 or cuts the tail: {5, 6, 7}
			// resized to 5 gives {5, 6, 7, 0, 0}, and to 2 gives {5, 6}. The shown element is
			// capped at the new last index.
			if (arraySize != aData[arrayID].length) {
				int	temp[] = new int[arraySize];
				System.arraycopy (aData[arrayID], 0, temp, 0,
						Math.min (aData[arrayID].length, arraySize));
				aData[arrayID] = temp;
				SelectArray (arrayID,
						Math.min (lData.getSelectedIndex (), arraySize - 1));
				butApply.setEnabled (true);
			}
		} else if (e.getActionCommand ().equals ("Move to")) {
			if (arrayID == -1) {
				new MessageBox (lsse, "Error!",
						"No Array selected to move.", MessageBox.MB_OK);
				return;
			}
			try {
				number = Integer.parseInt (tfMove.getText ());
				if (number < 0 || number > 4095)
					throw new NumberFormatException ();
			} catch (NumberFormatException nfe) {
				new MessageBox (lsse, "Error!",
						"Need an ID number between"
						+ " 0 and 4095 inclusive.", MessageBox.MB_OK);
				return;
			}
			// Moving an array to its own ID changes nothing.
			if (aNumbers[arrayID] == number)
				return;
			// The array being moved is skipped, so only an ID held by another array is refused.
			for (aNumber = 0; aNumber < aNumbers.length; aNumber++)
				if (aNumber == arrayID)
					continue;
				else if (aNumbers[aNumber] == number) {
					new MessageBox (lsse, "Error!",
							new StringBuffer ().append ("Need an ID number ")
							.append (number).append (" is already")
							.append ("\nin use by another array.").toString (),
							MessageBox.MB_OK);
					return;
				}
			// A move is a delete followed by an insert that places the array by its new ID; the
			// data is held in temp first because DeleteArray drops it from aData.
			int	temp[]	= aData[arrayID];
			DeleteArray (arrayID);
			arrayID		= InsertArray (number, temp);
			cArray.removeAll ();
			for (aNumber = 0; aNumber < aNumbers.length; aNumber++)
				cArray.add (Integer.toString (aNumbers[aNumber]));
			cArray.select (arrayID);
			SelectArray (arrayID, 0);
			show ();
			butApply.setEnabled (true);
		} else if (e.getActionCommand ().equals ("Delete Array")) {
			if (arrayID == -1) {
				new MessageBox (lsse, "Error!",
						"No Array selected to move.", MessageBox.MB_OK);
				return;
			}
			// After a delete the first remaining array is shown; when none remain the list is
			// cleared and the Choice stays empty.
			DeleteArray (arrayID);
			cArray.removeAll ();
			if (aNumbers.length > 0) {
				for (aNumber = 0; aNumber < aNumbers.length; aNumber++)
					cArray.add (Integer.toString (aNumbers[aNumber]));
				cArray.select (0);
				SelectArray (0, 0);
			} else
				lData.removeAll ();
			show ();
			butApply.setEnabled (true);
		} else if (e.getActionCommand ().equals ("Load Array Data")) {
			if (arrayID == -1) {
				new MessageBox (lsse, "Error!",
						"No Array selected to load data into.",
						MessageBox.MB_OK);
				return;
			}
			FileDialog	fd = new FileDialog (lsse, "Select data file",
					FileDialog.LOAD);
			fd.setFile ("*.*");
			fd.show ();
			// A null file name means the file dialog was cancelled.
			if (fd.getFile () == null)
				return;
			StringTokenizer		st;
			try {
				File	file = new File (new StringBuffer ()
						.append (fd.getDirectory ()).append (fd.getFile ())
						.toString ());
				// The whole file is read into a buffer sized from the file length. If opening or
				// reading throws, the error is shown and the array is unchanged.
				byte[]	fileData = new byte[(int)file.length ()];
				FileInputStream	in = new FileInputStream (file);
				try {
					in.read (fileData);
				} finally {
					in.close ();
				}
				// The bytes are decoded with the platform default charset before being split at
				// whitespace.
				st = new StringTokenizer (new String (fileData));
			} catch (IOException e2) {
				new MessageBox (lsse, "Error!", "Could not read the data file.",
						MessageBox.MB_OK);
				return;
			}
			// The array is resized to the number of whitespace-separated tokens, but at least one
			// element, and tokens that are not integers become 0. For example, "4 x 9" gives {4,
			// 0, 9} and an empty file gives {0}.
			aData[arrayID] = new int[Math.max (1, st.countTokens ())];
			int	element = 0;
			while (st.hasMoreTokens ()) {
				try {
					number = Integer.parseInt (st.nextToken ());
				} catch (NumberFormatException nfe) {
					number = 0;
				}
				aData[arrayID][element++] = number;
			}
			SelectArray (arrayID, 0);
			butApply.setEnabled (true);
		} else if (e.getActionCommand ().equals ("Cancel")) {
			// Cancel leaves lsse.CAEArrays as it was last written.
			hide ();
			dispose ();
		} else if (e.getActionCommand ().equals ("OK")
				|| e.getActionCommand ().equals ("Apply Changes")) {
			// Builds a new Vector of [Integer ID, int array] pairs in the current order, the same
			// shape the constructor reads.
			Vector	temp = new Vector ();
			int		element = 0;
			while (element < aNumbers.length) {
				Object	o[] = new Object[2];
				o[0] = new Integer (aNumbers[element]);
				// A copy, so later edits here stay out of lsse.CAEArrays until the next apply.
				o[1] = aData[element++].clone ();
				temp.add (o);
			}
			lsse.CAEArrays = temp;
			butApply.setEnabled (false);
			// Apply Changes keeps the dialog open; OK also closes it.
			if (e.getActionCommand ().equals ("OK")) {
				hide ();
				dispose ();
			}
		}
	}

	// --	WindowListener ----------------------------------
	public void windowActivated (WindowEvent e) {
	}

	public void windowClosed (WindowEvent e) {
	}

	/**
	 * Closing the window acts like Cancel.
	 */
	public void windowClosing (WindowEvent e) {
		hide ();
		dispose ();
	}

	public void windowDeactivated (WindowEvent e) {
	}

	public void windowDeiconified (WindowEvent e) {
	}

	public void windowIconified (WindowEvent e) {
	}

	public void windowOpened (WindowEvent e) {
	}
}
