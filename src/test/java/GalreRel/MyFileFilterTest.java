/*
 * Checks that the filter accepts a folder and files with the added extension in either case. It
 * also checks that a bare "mkr" with no dot and another extension are rejected, and that the
 * description appears with and without its extension list.
 */
package GalreRel;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class MyFileFilterTest
{
  @Test
  public void acceptsFoldersAndTheAddedExtensionInAnyCase ()
  {
    MyFileFilter filter = new MyFileFilter ();
    filter.addExtension ("mkr");
    filter.setDescription ("Файлы сверловки");
    assertTrue (filter.accept (new File (System.getProperty ("java.io.tmpdir"))));
    assertTrue (filter.accept (new File ("board.mkr")));
    assertTrue (filter.accept (new File ("BOARD.MKR")));
    assertFalse (filter.accept (new File ("board.scr")));
    // The name has no dot, so it has no extension, even though it equals one.
    assertFalse (filter.accept (new File ("mkr")));
    assertEquals ("Файлы сверловки", filter.getDescription ());
    filter.setExtensionListInDescription (true);
    assertEquals ("Файлы сверловки (*.mkr)", filter.getDescription ());
  }
}
