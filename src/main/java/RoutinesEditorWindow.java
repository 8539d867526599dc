/*
 * Runs a modal dialog for listing, adding, deleting, renaming and editing the scenario's named
 * Routines. The constructor builds the parallel arrays sNames and caeRoutines from the
 * name/CauseAndEffect pairs in lsse.CAERoutines. Every button works on those arrays, keeping index
 * i of both and list item i in step. getCAEtoEdit and setCAEChanged read and replace a working
 * entry by list index. Nothing reaches lsse until OK or Apply Changes writes a new Vector of
 * pairs, while Cancel or closing the window drops the arrays.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

class RoutinesEditorWindow extends Dialog implements WindowListener, ActionListener, ItemListener
  {
  //Window for displaying, editing and adding Routines to the scenario
  
  private LaserSquadScenarioEditor lsse; //Main App reference
  private Panel parent; //Parent Panel
    
  /**
   * Working entries; index i pairs with sNames[i] and list item i.
   */
  private CauseAndEffect[] caeRoutines;    
  private String sNames[];
  private List lRoutines;
  private TextField tfNewName;
  private Button butApply;
  
  public RoutinesEditorWindow(LaserSquadScenarioEditor lsse, Panel parent)
    {
    //Constructor
    
    super(lsse,"Routine Editor",true);
    
    this.lsse = lsse;
    this.parent = parent;
    addWindowListener(this);
    
    lRoutines = new List(0,false);
    caeRoutines = new CauseAndEffect[lsse.CAERoutines.size()];
    sNames = new String[lsse.CAERoutines.size()];
    if (lsse.CAERoutines.size()>0)
      for (int i=0; i<lsse.CAERoutines.size(); i++)
        {
        // Each stored entry is an Object[] holding the name at 0 and the CauseAndEffect at 1; new
        // objects are built from both rather than keeping the stored references.
        Object[] oa = (Object[]) lsse.CAERoutines.elementAt(i);
        sNames[i] = new String((String) oa[0]);
        caeRoutines[i] = new CauseAndEffect((CauseAndEffect) oa[1]);
        lRoutines.add(sNames[i]);
        }
    lRoutines.setFont(lsse.font);
    lRoutines.addItemListener(this);
    // Dialog uses BorderLayout by default, so the list sits on the right, the action buttons in
    // the center and OK/Cancel/Apply at the bottom.
    add("East",lRoutines);
    
    Panel p, pp;
    Button b;
    
    p = new Panel(new FlowLayout(FlowLayout.LEFT));
    
    pp = new Panel();
    b = new Button("New Routine");
    b.addActionListener(this);
    pp.add(b);
    b = new Button("Delete Routine");
    b.addActionListener(this);
    pp.add(b);
    p.add(pp);
    
    pp = new Panel();
    tfNewName = new TextField(20);
    pp.add(tfNewName);
    b = new Button("Rename");
    b.addActionListener(this);
    pp.add(b);
    p.add(pp);
    
    pp = new Panel();
    b = new Button("Edit Routine");
    b.addActionListener(this);
    pp.add(b);
    p.add(pp);
    
    add("Center",p);
    
    p = new Panel();
    b = new Button("OK");
    b.addActionListener(this);
    p.add(b);
    b = new Button("Cancel");
    b.addActionListener(this);
    p.add(b);
    butApply = new Button("Apply Changes");
    // Apply stays disabled until a change is made, and is disabled again after each save.
    butApply.setEnabled(false);
    butApply.addActionListener(this);
    p.add(butApply);
    
    add("South",p);
    
    // Centers a 450x300 window over the main frame; because the dialog is modal, show() does not
    // return until it is hidden.
    setBounds(lsse.getX()+(lsse.getWidth()-450)/2,lsse.getY()+(lsse.getHeight()-300)/2,450,300);
    show();
    }//RoutinesEditorWindow(LaserSquadScenarioEditor,Panel)
    
  
  /**
   * Copies the selected name into the text field so Rename starts from the current name.
   */
  public void itemStateChanged(ItemEvent evt)
    {
    int c = lRoutines.getSelectedIndex();
    if (evt.getStateChange()==ItemEvent.SELECTED && c != -1)
      {
      tfNewName.setText(sNames[c]);
      }
    }//itemStateChanged(ItemEvent)
    
  
  protected CauseAndEffect getCAEtoEdit(int c)
    {
    return caeRoutines[c];  
    }//getCAEtoEdit(int)
    
  
  /**
   * Stores the replacement and enables Apply; lsse is not updated until OK or Apply.
   */
  protected void setCAEChanged(int c, CauseAndEffect cae)
    {
    caeRoutines[c] = cae;
    butApply.setEnabled(true);
    }//setCAEChanged(int,CauseAndEffect)
    
    
  public void actionPerformed(ActionEvent evt)
    {
    // Selected index, -1 when nothing is selected, read once for all commands; dispatch is by
    // button label.
    int c = lRoutines.getSelectedIndex();
    if (evt.getActionCommand().equals("New Routine"))
      {
      int number = 1;
      // Finds the lowest unused "New Routine n": each time a match bumps n, i is reset to -1 so
      // the scan restarts and every name is checked against the new candidate; e.g. "New Routine
      // 1" and "New Routine 2" give 3.
      for (int i=0; i<sNames.length; i++)
        if (sNames[i].equals("New Routine "+number))
          {
          number++;
          i=-1;
          }
      lRoutines.add("New Routine "+number);
      String[] sNewNames = new String[sNames.length+1];
      System.arraycopy(sNames,0,sNewNames,0,sNames.length);
      sNewNames[sNames.length] = "New Routine "+number;
      sNames = sNewNames;
      CauseAndEffect[] caeNewRoutines = new CauseAndEffect[caeRoutines.length+1];
      System.arraycopy(caeRoutines,0,caeNewRoutines,0,caeRoutines.length);
      caeNewRoutines[caeRoutines.length] = new CauseAndEffect(lsse);
      caeRoutines = caeNewRoutines;
      
      butApply.setEnabled(true);
      }
      
    else if (evt.getActionCommand().equals("Delete Routine"))
      {
      if (c == -1)
        {
        new MessageBox(lsse,"Error!","Select a Routine to Delete.",MessageBox.MB_OK);
        return;
        }
        
      // Copies the parts before and after c into arrays one shorter; e.g. deleting c = 1 of 4
      // copies element 0, then elements 2 and 3 into slots 1 and 2.
      lRoutines.remove(c);
      String[] sNewNames = new String[sNames.length-1];
      CauseAndEffect[] caeNewRoutines = new CauseAndEffect[caeRoutines.length-1];
      if (c!=0)
        {
        System.arraycopy(sNames,0,sNewNames,0,c);
        System.arraycopy(caeRoutines,0,caeNewRoutines,0,c);
        }
      if (c!=sNewNames.length)
        {
        System.arraycopy(sNames,c+1,sNewNames,c,sNewNames.length-c);
        System.arraycopy(caeRoutines,c+1,caeNewRoutines,c,caeNewRoutines.length-c);
        }
      
      sNames = sNewNames;
      caeRoutines = caeNewRoutines;
      butApply.setEnabled(true);
      }
      
      else if (evt.getActionCommand().equals("Rename"))
        {
        if (c == -1)
          {
          new MessageBox(lsse,"Error!","Select a Routine to Rename.",MessageBox.MB_OK);
          return;
          }
        if (tfNewName.getText().equals(""))
          {
          new MessageBox(lsse,"Error!","Need a new name for Routine.",MessageBox.MB_OK);
          return;
          }
        
        // Only other entries are checked, so keeping the same name is allowed.
        for (int i=0; i<sNames.length; i++)
          if (i!=c && sNames[i].equals(tfNewName.getText()))
            {
            new MessageBox(lsse,"Error!","That name is already used for another Routine.",MessageBox.MB_OK);
            return;
            }
        
        sNames[c] = tfNewName.getText();
        lRoutines.replaceItem(sNames[c],c);
        
        butApply.setEnabled(true);
        }
        
    else if (evt.getActionCommand().equals("Edit Routine"))
      {
      if (c == -1)
        {
        new MessageBox(lsse,"Error!","Select a Routine to Edit.",MessageBox.MB_OK);
        return;
        }
      
      new CauseAndEffectWindow(lsse,this,"Edit \""+sNames[c]+"\"",13,c);
      }//Edit Routine
    
    else if (evt.getActionCommand().equals("Cancel"))
      {
      // Closes without saving, dropping all working changes.
      hide();
      dispose();
      return;
      }
    
    else if (evt.getActionCommand().equals("OK") || evt.getActionCommand().equals("Apply Changes"))
      {
      // Replaces lsse.CAERoutines with a new Vector of name/CauseAndEffect pairs in list order,
      // holding the working objects themselves. Apply Changes keeps the dialog open; OK also
      // closes it.
      Vector v = new Vector();
      for (int i=0; i<sNames.length; i++)
        {
        Object oa[] = new Object[2];
        oa[0] = sNames[i];
        oa[1] = caeRoutines[i];
        v.add(oa);
        }
      lsse.CAERoutines = v;
      
      butApply.setEnabled(false);
      
      if (evt.getActionCommand().equals("OK"))
        {
        hide();
        dispose();
        }
      }
    }//actionPerformed(ActionEvent)
    
  public void windowActivated(WindowEvent evt) { }
  public void windowClosed(WindowEvent evt) { }
  /**
   * Closing the window behaves like Cancel.
   */
  public void windowClosing(WindowEvent evt) 
    { 
    hide();
    dispose();
    }
  public void windowDeactivated(WindowEvent evt) { }
  public void windowDeiconified(WindowEvent evt) { }
  public void windowIconified(WindowEvent evt) { }
  public void windowOpened(WindowEvent evt) { }
  
  }//RoutinesEditorWindow
