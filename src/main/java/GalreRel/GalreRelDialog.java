/*
 * Converts a drill file into a probe-placement script, either from a Swing form or straight from
 * command-line arguments. The Go button or main sets the file names and the side, then Compute
 * runs: on a worker thread when started from the form, on the event thread when started from main.
 * Compute calls readFile to fill m_List with TestPoints and lays a 2.54 grid of FixProbe
 * candidates in m_Grid. Each point then gets a free candidate within a widening radius, crossing
 * pairs are swapped, and writeFile produces the result. Both lists are cleared at the start of
 * each run, so two runs must not overlap.
 */
package GalreRel;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class GalreRelDialog extends javax.swing.JFrame implements Runnable
{
  private String m_InputFileName = "";
  private String m_OutputFileName = "";
  /**
   * True for bottom-side output. From the form it is the inverse of the top-side checkbox; from
   * main a third argument of -B or -b sets it. Only writeFile reads it.
   */
  private boolean m_BottomSide ;
  /**
   * TestPoints read from the input file and sorted in Compute. The same objects receive their
   * assigned probe coordinates and are then written out.
   */
  private List m_List = new ArrayList ();
  /**
   * FixProbe candidates. An entry is removed when no point lies within 9.0 of it, and again when
   * it is assigned, so one probe is never given to two points.
   */
  private List m_Grid = new ArrayList ();

  /**
   * Worker started by the Go button; its run method calls Compute.
   */
  private Thread selfThread =  null ;
  public void run ()
  {
    Compute ();
  }

  public GalreRelDialog()
  {
    initComponents();
  }

  /**
   * Lays out the form on a GridBagLayout where a REMAINDER constraint ends a row. The rows are:
   * input file; output file; checkbox, status label and About; then Go, Close and the progress
   * bar, each on a row of its own.
   */
  private void initComponents()
  {
    jFrame1 = new javax.swing.JFrame();
    MainPanel = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    InFile = new javax.swing.JTextField();
    SelectInFileButton = new javax.swing.JButton();
    jLabel2 = new javax.swing.JLabel();
    OutFile = new javax.swing.JTextField();
    SelectOutFileButton = new javax.swing.JButton();
    CheckTopSide = new javax.swing.JCheckBox();
    LabelStatus = new javax.swing.JLabel();
    AboutButton = new javax.swing.JButton();
    GoButton = new javax.swing.JButton();
    CloseButton = new javax.swing.JButton();
    Progress = new javax.swing.JProgressBar();

    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    setTitle("GalreRel - Java");
    setResizable(false);
    MainPanel.setLayout(new java.awt.GridBagLayout());

    MainPanel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
    MainPanel.setMinimumSize(new java.awt.Dimension(500, 137));
    jLabel1.setLabelFor(InFile);
    jLabel1.setText("Исходный файл");
    MainPanel.add(jLabel1, new java.awt.GridBagConstraints());

    InFile.setColumns(40);

    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    MainPanel.add(InFile, gridBagConstraints1);

    SelectInFileButton.setText("...");
    SelectInFileButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        SelectInFileButtonActionPerformed(evt);
      }
    }
                                        );

    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    MainPanel.add(SelectInFileButton, gridBagConstraints2);

    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    jLabel2.setLabelFor(OutFile);
    jLabel2.setText("Файл Результата");
    MainPanel.add(jLabel2, new java.awt.GridBagConstraints());

    OutFile.setColumns(40);

    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
    MainPanel.add(OutFile, gridBagConstraints3);

    SelectOutFileButton.setText("...");
    SelectOutFileButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        SelectOutFileButtonActionPerformed(evt);
      }
    }
                                         );

    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    MainPanel.add(SelectOutFileButton, gridBagConstraints4);

    CheckTopSide.setText("Верхняя сторона");
    MainPanel.add(CheckTopSide, new java.awt.GridBagConstraints());

    LabelStatus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    LabelStatus.setText("0 из 0");
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
    MainPanel.add(LabelStatus, gridBagConstraints5);

    AboutButton.setText("About");
    AboutButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        AboutButtonActionPerformed(evt);
      }
    }
                                 );

    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
    MainPanel.add(AboutButton, gridBagConstraints6);

    GoButton.setText("Преобразовать");
    GoButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        GoButtonActionPerformed(evt);
      }
    }
                              );

    java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
    gridBagConstraints7.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
    MainPanel.add(GoButton, gridBagConstraints7);

    CloseButton.setText("Закрыть");
    CloseButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        CloseButtonActionPerformed(evt);
      }
    }
                                 );

    java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
    gridBagConstraints8.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
    MainPanel.add(CloseButton, gridBagConstraints8);

    Progress.setFocusable(false);
    Progress.setOpaque(true);
    Progress.setStringPainted(true);
    java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
    gridBagConstraints9.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
    MainPanel.add(Progress, gridBagConstraints9);

    getContentPane().add(MainPanel, java.awt.BorderLayout.CENTER);

    pack();
  }

  private void GoButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // a conversion is still running: it keeps the lists and file names to itself
    if (selfThread != null && selfThread.isAlive ())
    {
      return;
    }

    m_InputFileName = InFile.getText();
    if (m_InputFileName.equals (""))
    {
      JOptionPane.showMessageDialog(jFrame1,
                                    "Не указан входной файл!",
                                    "Error!!!",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    m_OutputFileName = OutFile.getText();
    if (m_OutputFileName.equals (""))
    {
      JOptionPane.showMessageDialog(jFrame1,
                                    "Не указан выходной файл!",
                                    "Error!!!",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The side is captured here, and writeFile uses this field rather than the checkbox.
    m_BottomSide = !CheckTopSide.isSelected ();
    // Compute runs off the event thread, so the form is not blocked during the conversion.
    selfThread = new Thread ( this );
    selfThread.start ();
  }

  private void AboutButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    new About(this).setVisible(true);
  }

  private void CloseButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Releases both this window and jFrame1, the hidden frame that parents the message dialogs.
    setVisible(false);
    dispose();
    jFrame1.dispose();
  }

  private void SelectOutFileButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    JFileChooser fc = new JFileChooser();
    // The chooser starts in the working directory and offers a .scr filter next to the default
    // all-files filter.
    fc.setDialogType (JFileChooser.OPEN_DIALOG);
    MyFileFilter mff = new MyFileFilter();
    mff.addExtension("scr");
    mff.setDescription("Файлы скриптов для CAM350");
    mff.setExtensionListInDescription(true);
    fc.addChoosableFileFilter (mff);
    String dir = System.getProperty("user.dir");
    fc.setCurrentDirectory(new File (dir));
    fc.setControlButtonsAreShown (true);
    int returnValue = fc.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION)
    {
      String outputname = fc.getSelectedFile().getName();
      // Any dot counts as an extension: "plan" becomes "plan.scr", while "plan.v2" is kept as it
      // is.
      int index = outputname.indexOf (".");
      // no extension given: append the default one
      if (index == -1)
      {
        outputname += ".scr";
      }
      // The full path is rebuilt from the chosen file's parent directory, so the possibly extended
      // name stays in that directory.
      outputname = fc.getSelectedFile().getParent () + File.separator + outputname;
      OutFile.setText (outputname);
    }
  }

  private void SelectInFileButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    JFileChooser fc = new JFileChooser();
    fc.setDialogType (JFileChooser.SAVE_DIALOG);
    MyFileFilter mff = new MyFileFilter();
    mff.addExtension("mkr");
    mff.setDescription("Файлы сверловки");
    mff.setExtensionListInDescription(true);
    String dir = System.getProperty("user.dir");
    fc.setCurrentDirectory(new File (dir));
    fc.addChoosableFileFilter (mff);
    int returnValue = fc.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION)
    {
      // The full path goes into the field; the Go button later copies it into m_InputFileName.
      InFile.setText (fc.getSelectedFile().getPath());
    }
  }

  /**
   * The arguments are the input file, the output file and an optional side flag; each file name is
   * taken relative to the working directory.
   */
  public static void main (final String args[])
  {
    try
    {
      UIManager.setLookAndFeel ( UIManager.getSystemLookAndFeelClassName () );
    }
    catch ( Exception e )
    {
      System.err.println ( "Error loading L&F: " + e );
    }
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        GalreRelDialog sd = new GalreRelDialog();
        String currentPath = System.getProperty("user.dir");
        sd.m_InputFileName = ((args.length > 0) ? currentPath + File.separator + args[0]: "");
        sd.m_OutputFileName = ((args.length > 1) ? currentPath + File.separator + args[1]: "") ;
        // Only -B or -b selects the bottom side; any other third argument, or none, means the top
        // side and leaves the checkbox ticked.
        sd.m_BottomSide = ( (args.length > 2) ? (args[2].equals ("-B") || args[2].equals ("-b") ): false) ;
        sd.InFile.setText  (sd.m_InputFileName);
        sd.OutFile.setText  (sd.m_OutputFileName);
        sd.CheckTopSide.setSelected (!sd.m_BottomSide);
        // all three arguments given: convert without showing the window
        if (args.length == 3)
        {
          // Compute runs to the end here, including its modal message dialog, before the frames
          // are disposed. With one, two or four or more arguments, the form is shown with the
          // fields filled in instead.
          sd.Compute ();
          sd.dispose ();
          sd.jFrame1.dispose ();
        }
        else
        {
          sd.setVisible(true);
        }
      }
    });
  }

  /**
   * Needs m_InputFileName, m_OutputFileName and m_BottomSide set beforehand. An input that cannot
   * be read, or that yields no points, stops the run with an error dialog before any grid is built
   * or anything is written.
   */
  private void Compute ()
  {
    m_List.clear ();
    m_Grid.clear ();
    
    if (! readFile () || m_List.isEmpty ())
    {
      JOptionPane.showMessageDialog(jFrame1,
                                    "Не удалось прочитать входной файл!",
                                    "Error!!!",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
 
    int NumberOfItems = m_List.size ();
    LabelStatus.setText ("0 из "+ NumberOfItems);
 
    // Points claim probes in this sorted order, so earlier points get first pick at every radius
    // step below.
    Collections.sort (m_List);

    // The maxima are seeded from the last sorted point; the loop then takes the true maximum over
    // all points.
    double MaxX = ((TestPoint)(m_List.get (NumberOfItems - 1))).x;
    double MaxY = ((TestPoint)(m_List.get (NumberOfItems - 1))).y;
    for (Iterator it = m_List.iterator(); it.hasNext(); )
    {
      TestPoint  temp = (TestPoint) it.next();
      MaxX = Math.max (MaxX, temp.x);
      MaxY = Math.max (MaxY, temp.y);
    }

    // candidate probe positions on a 2.54 grid covering all points
    for (int i = -5; i < MaxX/2.54 + 5; i++)
    {
      for (int j = -5; j < MaxY/2.54 + 5; j++)
      {
        // Example: MaxX = 10 gives 10/2.54 + 5 ≈ 8.94, so i runs from -5 to 8 and x from -12.7 to
        // 20.32. On both axes the grid starts five steps below zero.
        m_Grid.add (new FixProbe (i * 2.54, j * 2.54));
      }
    }
    
    // Counts, for each candidate, the points within 9.0. This is the largest reach the assignment
    // loop below can use, since its radius stays under 9.0.
    for (Iterator it = m_List.iterator(); it.hasNext(); )
    {
      TestPoint  temp = (TestPoint) it.next();
      for (Iterator itGrid = m_Grid.iterator(); itGrid.hasNext(); )
      {
        FixProbe  probe = (FixProbe) itGrid.next();
        if (probe.test (temp, 9.0))
        {
          probe.m_number ++;
        }
      }
    }

    // drop grid positions that are not near any point
    for (Iterator itGrid = m_Grid.iterator(); itGrid.hasNext(); )
    {
      FixProbe  probe = (FixProbe) itGrid.next();
      if (probe.m_number == 0)
      {
        // A removed position could never match in the assignment loop, whose radius stays below
        // 9.0, so removing it only shortens every later scan of m_Grid.
        itGrid.remove ();
      }
    }

    int NumberOfProbe = 0;
    // The radius loop runs about 44 times (0.2 up to about 8.8), so each pass adds a 1/44 share of
    // the point count and fills roughly the first half of the bar. The crossing pass adds one per
    // point for the second half. Example: 440 points give a step of 10. With fewer than 44 points
    // the step is 0, and only the second half moves the bar.
    int progressStep = NumberOfItems / 44;

    Progress.setMinimum (0);
    Progress.setMaximum (NumberOfItems * 2);
    Progress.setValue (0);

    // assign the nearest free probe, widening the search radius step by step
    for (double radius = 0.2; radius < 9.0; radius+= 0.2)
    {
      for (Iterator it = m_List.iterator(); it.hasNext(); )
      {
        TestPoint  temp = (TestPoint) it.next();
        if (temp.isprobed())
        {
          continue;
        }
        // At each radius, every unprobed point takes the first remaining candidate within reach,
        // in grid order, which is not always the nearest. Removing that candidate from m_Grid
        // keeps it from every later point. Points still unmatched after the last radius stay
        // unprobed.
        for (Iterator itGrid = m_Grid.iterator(); itGrid.hasNext(); )
        {
          FixProbe  probe = (FixProbe) itGrid.next();
          // Example: a point at (1.0, 1.0) is 1.414 from (0, 0) and 1.84 from (2.54, 0) and from
          // (0, 2.54). It is therefore first matched at the radius step near 1.6, and takes (0, 0)
          // if that is still free.
          if (probe.test (temp, radius))
          {
            NumberOfProbe ++;
            LabelStatus.setText (NumberOfProbe + " из " + NumberOfItems);
            temp.m_Probe.x = probe.x;
            temp.m_Probe.y = probe.y;
            itGrid.remove ();
            break;
          }
        }
      }
      Progress.setValue (Progress.getValue() + progressStep);
    }

    // swap probes of nearby points whose connections cross
    for (Iterator it = m_List.iterator(); it.hasNext(); )
    {
      TestPoint temp = (TestPoint) it.next();
      // The bar moves once for every point, probed or not, so this pass adds exactly the point
      // count.
      Progress.setValue (Progress.getValue() + 1);
      if (!temp.isprobed())
      {
        continue;
      }

      for (Iterator it1 = m_List.iterator(); it1.hasNext(); )
      {
        TestPoint other = (TestPoint) it1.next();
        if (it != it1 &&  other.isprobed ())
        {
          // Distance is measured from temp to a temporary TestPoint placed at the other point's
          // assigned probe. Only pairs within 9.0 whose connections cross are passed to swap.
          if (temp.Dist (new TestPoint (other.m_Probe.x, other.m_Probe.y)) <= 9.0)
          {
            if (!temp.isCross (other))
            {
              continue;
            }
            else
            {
              temp.swap (other);
            }
          }
        }
      }
    }

    // Fills the bar completely, covering the remainder lost when progressStep was rounded down.
    Progress.setValue (NumberOfItems * 2); 

    if (!writeFile ())
    {
      JOptionPane.showMessageDialog(jFrame1,
                                    "Не удалось записать выходной файл!",
                                    "Error!!!",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    JOptionPane.showMessageDialog(jFrame1,
                                  "Преобразование успешно завершено!");
    
  }

  /**
   * Reads the file twice. The first pass builds the whole tool table, so a coordinate line can
   * name any tool, wherever that tool is defined in the file. Only an IOException yields false; a
   * malformed number or a tool number outside 0 to 19 throws out to the caller.
   */
  private boolean readFile ()
  {
    try
    {
      BufferedReader bf = new BufferedReader (new FileReader ( m_InputFileName));
      String temp;
      int f = 0;
      double[] thickness = new double [ 20 ];
      // first pass: tool table
      while((temp = bf.readLine ()) != null)
      {
        if (temp.startsWith ("T"))
        {
          f= temp.indexOf ("D");
          int f2= temp.indexOf ("F");
          f2 = f2 == -1 ? temp.length () : f2;
          // Example: "T3D125" stores 1.25 as thickness[3], and "T3D125F40" stores the same value
          // because the digits stop at F.
          thickness [Integer.parseInt (temp.substring (1, f))] =  Integer.parseInt(temp.substring(f+1, f2))/100.0;
        }
      }
      bf.close ();

      // second pass: coordinates after G90; missing values repeat the previous point
      bf = new BufferedReader (new FileReader ( m_InputFileName));
      TestPoint currentPoint = new TestPoint ();
      double x=0.0 ;
      double y=0.0 ;
      double t=0.0 ;
      int f2 = -1;
      while((temp = bf.readLine ()) != null && !temp.equals ("G90"));
      // Reading stops at end of file or at the first line starting with $. Every line in between
      // adds a point; a line starting with neither X nor Y leaves x, y and t unchanged and so
      // repeats the previous point.
      while((temp = bf.readLine ()) != null && !temp.startsWith("$"))
      {
        if (temp.startsWith ("X"))
        {
          f = temp.indexOf ("Y");
          if (f == -1)
          {
            // An X with no Y changes only x; for example "X5.0" keeps the previous y and
            // thickness.
            x = Double.parseDouble(temp.substring(1, temp.length()));
            y = currentPoint.y;
            t = currentPoint.thickness;
          }
          else
          {
            f2= temp.indexOf ("T");
            if (f2 == -1)
            {
              x = Double.parseDouble(temp.substring(1, f));
              y = Double.parseDouble(temp.substring(f+1));
              t = currentPoint.thickness;
            }
            else
            {
              // Example: "X1.5Y2.0T3" gives x 1.5, y 2.0 and the thickness stored for tool 3.
              x = Double.parseDouble(temp.substring(1, f));
              y = Double.parseDouble(temp.substring(f+1, f2));
              t = thickness [Integer.parseInt (temp.substring(f2+1))];
            }
          }
        }
        else if (temp.startsWith ("Y"))
        {
          // A line starting with Y carries x over from the previous point; an optional T selects a
          // new thickness as above.
          x = currentPoint.x;
          f2= temp.indexOf ("T");
          if (f2 == -1)
          {
            y = Double.parseDouble(temp.substring(1));
            t = currentPoint.thickness;
          }
          else
          {
            y = Double.parseDouble(temp.substring(1, f2));
            t = thickness [Integer.parseInt (temp.substring(f2+1))];
          }
        }
        // A new object for each line keeps earlier points intact, and currentPoint supplies the
        // values that the next line omits.
        currentPoint = new TestPoint (x, y, t);
        m_List.add (currentPoint);
      }
      bf.close ();
    }
    catch (IOException ex)
    {
      return false;
    }

    return true;
  }


  private boolean writeFile ()
  {
    // Every command line written here ends with @ and a newline. Point lines are appended exactly
    // as Outstr returns them, in sorted order, and only for points whose probe x is above -9.0.
    final char COMMAND_END = '@';
    try
    {
      BufferedWriter bf = new BufferedWriter (new FileWriter ( m_OutputFileName));
      bf.write ("util_bned" +COMMAND_END +"\n");
      bf.write ("view_close" +COMMAND_END +"\n");
      for (Iterator it = m_List.iterator(); it.hasNext(); )
      {
        TestPoint temp = (TestPoint) it.next();
        if (temp.m_Probe.x > -9.0)
        {
          bf.write (temp.Outstr (m_BottomSide));
        }
      }
      bf.write ("view_all" +COMMAND_END +"\n");
      bf.close ();
    }
    catch (IOException ex)
    {
      return false;
    }

    return true;
  }

  private javax.swing.JButton AboutButton;
  private javax.swing.JCheckBox CheckTopSide;
  private javax.swing.JButton CloseButton;
  private javax.swing.JButton GoButton;
  private javax.swing.JTextField InFile;
  private javax.swing.JLabel LabelStatus;
  private javax.swing.JPanel MainPanel;
  private javax.swing.JTextField OutFile;
  private javax.swing.JProgressBar Progress;
  private javax.swing.JButton SelectInFileButton;
  private javax.swing.JButton SelectOutFileButton;
  /**
   * jFrame1 is never shown; it only parents the message dialogs and is disposed together with the
   * form.
   */
  private javax.swing.JFrame jFrame1;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
}
