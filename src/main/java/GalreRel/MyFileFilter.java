/*
 * Filters a Swing file chooser to folders and to files whose last extension is in an added list.
 * Extensions are lowercased when they are added and the file's suffix is lowercased when it is
 * checked, so matching ignores case. The description is either the plain text or that text
 * followed by the extension list.
 */
package GalreRel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class MyFileFilter extends FileFilter
{
  private List m_Extensions = new ArrayList ();
  private String m_Description = "";
  private boolean m_ExtensionListInDescription = false;

  public void addExtension (String a_extension)
  {
    m_Extensions.add (a_extension.toLowerCase ());
  }

  public void setDescription (String a_description)
  {
    m_Description = a_description;
  }

  public void setExtensionListInDescription (boolean a_inDescription)
  {
    m_ExtensionListInDescription = a_inDescription;
  }

  public boolean accept (File a_file)
  {
    if (a_file.isDirectory ())
    {
      return true;
    }
    String name = a_file.getName ();
    // Only the text after the last dot counts, so "a.old.mkr" is checked as "mkr". A name without
    // a dot, such as "mkr", is rejected.
    int index = name.lastIndexOf (".");
    return index != -1 && m_Extensions.contains (name.substring (index + 1).toLowerCase ());
  }

  public String getDescription ()
  {
    if (!m_ExtensionListInDescription)
    {
      return m_Description;
    }
    String list = "";
    for (Iterator it = m_Extensions.iterator(); it.hasNext(); )
    {
      // With "mkr" and then "scr" added, the list is "*.mkr, *.scr". With no extensions, the
      // result ends in " ()".
      list += (list.equals ("") ? "*." : ", *.") + it.next();
    }
    return m_Description + " (" + list + ")";
  }
}
