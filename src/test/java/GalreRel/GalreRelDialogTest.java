/*
 * Each test starts the program through GalreRelDialog.main, finds its fields and buttons by
 * searching the component tree, and presses them on the event thread. The expected message boxes
 * and file choosers are then polled for and answered. Fields and buttons are picked by their order
 * in that tree. Each test writes its files to its own temporary folder, and all windows are
 * disposed after each test.
 */
package GalreRel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

// The real window under Xvfb, started by main; its message boxes and choosers are answered here.
public class GalreRelDialogTest
{
  private File m_Dir;

  public GalreRelDialogTest () throws Exception
  {
    // JUnit 4 makes a new instance for every test method, so no two tests share this folder.
    m_Dir = Files.createTempDirectory ("galrerel").toFile ();
  }

  @After
  public void disposeWindows () throws Exception
  {
    // Disposal runs on the event thread and is waited for, so the next test cannot find this
    // test's windows.
    SwingUtilities.invokeAndWait (() -> { for (Window w : Window.getWindows ()) w.dispose (); });
  }

  @Test
  public void convertsFromTheWindow () throws Exception
  {
    // the point farthest from the origin has neither the largest x nor the largest y
    File in = write ("board.mkr", "T01D020\nT02D080F200\nG90\nX10.0Y10.0T1\nX20.0\nY28.0T2\nX40.0Y5.0\n$\n");
    // Lines that set only X or only Y keep the other coordinate, so the input holds the four
    // points listed at the end of the test.
    File out = new File (m_Dir, "board.scr");
    Window window = startWindow ();
    // Index 0 is the input field and index 1 the output field, in component-tree order.
    field (window, 0).setText (in.getPath ());
    field (window, 1).setText (out.getPath ());
    List<Throwable> thrown = new ArrayList<Throwable> ();
    // Collects exceptions thrown on any thread during the double click, the event thread included.
    Thread.setDefaultUncaughtExceptionHandler ((t, e) -> thrown.add (e));
    // a double click: the second press comes while the conversion runs
    AbstractButton go = button (window, "Преобразовать", 0);
    // Both clicks go in one event-thread task, so the second comes before the first conversion can
    // report. The test expects one success message and no exception.
    SwingUtilities.invokeLater (() -> { go.doClick (); go.doClick (); });
    assertEquals ("Преобразование успешно завершено!", answer ());
    // Gives a second message or a late exception time to appear before the handler is removed.
    Thread.sleep (500);
    Thread.setDefaultUncaughtExceptionHandler (null);
    assertEquals (List.of (), thrown);
    for (Window w : Window.getWindows ())
    {
      assertFalse ("a second message", w.isShowing () && !all (w, JOptionPane.class).isEmpty ());
    }

    List<String> lines = Files.readAllLines (out.toPath ());
    assertEquals ("util_bned@", lines.get (0));
    assertEquals ("view_close@", lines.get (1));
    assertEquals ("view_all@", lines.get (lines.size () - 1));
    // That is 2 header lines, 5 lines for each of the 4 points and 1 closing line, 23 in all.
    assertEquals (2 + 4 * 5 + 1, lines.size ());
    Set<String> points = new HashSet<String> ();
    Set<String> probes = new HashSet<String> ();
    // Each block is 5 lines: the pin command, a line not checked here, the point, the probe and
    // back@.
    for (int i = 2; i < lines.size () - 1; i += 5)
    {
      assertEquals ("bn_addtoppin@", lines.get (i));
      assertEquals ("back@", lines.get (i + 4));
      // substring(5) drops the 5 characters "axy@ ", which leaves "x,y".
      String[] point = lines.get (i + 2).substring (5).split (",");
      String[] probe = lines.get (i + 3).substring (5).split (",");
      points.add (lines.get (i + 2));
      // Set.add returns false for a duplicate, so no probe position may serve two points.
      assertTrue ("probe used twice", probes.add (lines.get (i + 3)));
      double dx = Double.parseDouble (probe [0]) - Double.parseDouble (point [0]);
      double dy = Double.parseDouble (probe [1]) - Double.parseDouble (point [1]);
      assertTrue (Math.sqrt (dx * dx + dy * dy) <= 9.0);
      for (String c : probe)
      {
        double steps = Double.parseDouble (c) / 2.54;
        // Each probe coordinate must be a whole multiple of 2.54, within 1e-9. For example, 5.08 /
        // 2.54 = 2.
        assertEquals (Math.round (steps), steps, 1e-9);
      }
    }
    assertEquals (Set.of ("axy@ 10.0,10.0", "axy@ 20.0,10.0", "axy@ 20.0,28.0", "axy@ 40.0,5.0"), points);
  }

  @Test
  public void errorsAreShownAndCloseEndsTheProgram () throws Exception
  {
    // This file must never be written, because every conversion in this test fails.
    File out = new File (m_Dir, "none.scr");
    Window window = startWindow ();
    click (button (window, "Преобразовать", 0));
    // The checks come in this order: a missing input name, then a missing output name, then an
    // unreadable file.
    assertEquals ("Не указан входной файл!", answer ());
    field (window, 0).setText (new File (m_Dir, "none.mkr").getPath ());
    click (button (window, "Преобразовать", 0));
    assertEquals ("Не указан выходной файл!", answer ());
    field (window, 1).setText (out.getPath ());
    click (button (window, "Преобразовать", 0));
    // none.mkr does not exist yet at this point.
    assertEquals ("Не удалось прочитать входной файл!", answer ());
    // the conversion's thread ends just after its message; till then a press is ignored
    Thread.sleep (300);
    // A file with a header but no points is expected to fail with the same read message.
    field (window, 0).setText (write ("none.mkr", "T01D020\nG90\n$\n").getPath ());
    click (button (window, "Преобразовать", 0));
    assertEquals ("Не удалось прочитать входной файл!", answer ());
    assertFalse (out.exists ());

    click (button (window, "Закрыть", 0));
    assertNoWindowLeft ();
  }

  @Test
  public void convertsFromTheCommandLineAndSwapsCrossingProbes () throws Exception
  {
    // With an input, an output and -B, the test expects a message box but no window left behind.
    // The script also uses bn_addbotpin where the windowed run used bn_addtoppin.
    File in = new File ("target/swap.mkr");
    Files.writeString (in.toPath (), "T01D020\nG90\nX6.1Y4.0T1\nX6.5Y4.7\nX7.4Y4.8\n$\n");
    GalreRelDialog.main (new String [] {"target/swap.mkr", "target/swap.scr", "-B"});
    assertEquals ("Преобразование успешно завершено!", answer ());
    assertNoWindowLeft ();

    String script = Files.readString (new File ("target/swap.scr").toPath ());
    // Point (6.1,4.0) gets probe (5.08,2.54) and point (6.5,4.7) gets (5.08,5.08). That is the
    // reverse of the crossing pair in TestPointTest.
    assertEquals ("util_bned@\nview_close@\n"
                  + "bn_addbotpin@\nsetsnap@ 1\naxy@ 6.1,4.0\naxy@ 5.08,2.54\nback@\n"
                  + "bn_addbotpin@\nsetsnap@ 1\naxy@ 6.5,4.7\naxy@ 5.08,5.08\nback@\n"
                  + "bn_addbotpin@\nsetsnap@ 1\naxy@ 7.4,4.8\naxy@ 7.62,5.08\nback@\n"
                  + "view_all@\n", script);
  }

  @Test
  public void fileChoosersFillTheFields () throws Exception
  {
    // An empty file is enough here, because only the choosers are exercised.
    File in = write ("board.mkr", "");
    Window window = startWindow ();
    click (button (window, "...", 0));
    choose (new File (m_Dir, "board.mkr"));
    assertEquals (in.getPath (), field (window, 0).getText ());
    click (button (window, "...", 1));
    // A name given without an extension comes back in the field with ".scr" added.
    choose (new File (m_Dir, "result"));
    assertEquals (new File (m_Dir, "result.scr").getPath (), field (window, 1).getText ());
  }

  @Test
  public void aboutOpensOverTheWindow () throws Exception
  {
    Window window = startWindow ();
    click (button (window, "About", 0));
    // waitFor returns the window itself when the window is of the requested type.
    About about = (About) waitFor (About.class);
    assertTrue (about.isModal ());
    assertSame (window, about.getOwner ());
    assertEquals ("About", about.getTitle ());
    // The first label carries the owner's title.
    assertEquals ("GalreRel - Java", ((JLabel) all (about, JLabel.class).get (0)).getText ());
    // invokeAndWait returns only after the OK handler has run, so the dialog is already hidden
    // when it is checked next.
    SwingUtilities.invokeAndWait (() -> button (about, "OK", 0).doClick ());
    assertFalse (about.isShowing ());
  }

  private File write (String a_name, String a_text) throws Exception
  {
    File file = new File (m_Dir, a_name);
    Files.writeString (file.toPath (), a_text);
    return file;
  }

  private static Window startWindow () throws Exception
  {
    GalreRelDialog.main (new String [0]);
    // The test polls for the window instead of assuming it is already showing.
    return (Window) waitFor (GalreRelDialog.class);
  }

  private static void click (AbstractButton a_button)
  {
    // invokeLater is used because a click may open a modal box, which would block an invokeAndWait
    // here until the box is answered.
    SwingUtilities.invokeLater (() -> a_button.doClick ());
  }

  private static void choose (File a_file) throws Exception
  {
    JFileChooser fc = (JFileChooser) waitFor (JFileChooser.class);
    // Approving on the event thread closes the chooser and returns its result to the button's
    // handler.
    SwingUtilities.invokeAndWait (() -> { fc.setSelectedFile (a_file); fc.approveSelection (); });
    // the button's handler fills its field once the chooser has returned
    SwingUtilities.invokeAndWait (() -> { });
  }

  // answers the message box that is shown and returns its text
  private static String answer () throws Exception
  {
    // The pane keeps its message after it closes, so the text is read after OK is pressed.
    JOptionPane pane = (JOptionPane) waitFor (JOptionPane.class);
    SwingUtilities.invokeAndWait (() -> button (pane, "OK", 0).doClick ());
    return pane.getMessage ().toString ();
  }

  private static void assertNoWindowLeft () throws Exception
  {
    List<Window> left = new ArrayList<Window> ();
    // Polls for up to 50 × 100 ms, about 5 seconds.
    for (int i = 0; i < 50; i++)
    {
      left.clear ();
      for (Window w : Window.getWindows ())
      {
        // Disposed windows can still be listed by getWindows, so only displayable ones count as
        // left.
        if (w.isDisplayable ())
        {
          left.add (w);
        }
      }
      if (left.isEmpty ())
      {
        return;
      }
      Thread.sleep (100);
    }
    fail ("displayable windows left: " + left);
  }

  // the first component of the type that is shown: a window, or one inside a window
  private static Component waitFor (Class<?> a_type) throws Exception
  {
    // Polls for up to 100 × 100 ms, about 10 seconds.
    for (int i = 0; i < 100; i++)
    {
      for (Window w : Window.getWindows ())
      {
        if (w.isShowing () && a_type.isInstance (w))
        {
          return w;
        }
        List<Component> found = all (w, a_type);
        // Hidden windows are skipped, so a pane from a box that has already closed is not returned
        // again.
        if (w.isShowing () && !found.isEmpty ())
        {
          return found.get (0);
        }
      }
      Thread.sleep (100);
    }
    throw new AssertionError ("no window with " + a_type.getSimpleName ());
  }

  /**
   * Searches depth first in add order, and the index-based lookups in field and button rely on
   * that order.
   */
  private static List<Component> all (Container a_root, Class<?> a_type)
  {
    List<Component> found = new ArrayList<Component> ();
    for (Component c : a_root.getComponents ())
    {
      if (a_type.isInstance (c))
      {
        found.add (c);
      }
      if (c instanceof Container)
      {
        found.addAll (all ((Container) c, a_type));
      }
    }
    return found;
  }

  private static JTextField field (Window a_window, int a_index)
  {
    return (JTextField) all (a_window, JTextField.class).get (a_index);
  }

  private static AbstractButton button (Container a_root, String a_text, int a_index)
  {
    for (Component c : all (a_root, AbstractButton.class))
    {
      // Thanks to &&, a_index counts down only on a text match, so index 1 picks the second button
      // with that text.
      if (a_text.equals (((AbstractButton) c).getText ()) && a_index-- == 0)
      {
        return (AbstractButton) c;
      }
    }
    throw new AssertionError ("no button " + a_text);
  }
}
