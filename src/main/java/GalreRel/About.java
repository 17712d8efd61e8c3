/*
 * A modal "About" dialog owned by the given frame. It shows the frame's title, one fixed line of
 * text and an OK button, stacked in a raised-bevel panel. The constructor builds and packs the
 * components before it positions the dialog, so centring uses the packed size. Both OK and the
 * window's close box end in dispose. The parent must not be null, because its title is read for
 * the first label.
 */
package GalreRel;

public class About extends javax.swing.JDialog
{
  public About (java.awt.Frame a_parent)
  {
    // The true flag makes the dialog modal, so a setVisible(true) call on it blocks until OK or
    // the close box dismisses it.
    super (a_parent, "About", true);
    initComponents (a_parent.getTitle ());
    // Centring needs the final size, and that is only known after the pack() call at the end of
    // initComponents.
    setLocationRelativeTo (a_parent);
  }

  private void initComponents (String a_name)
  {
    MainPanel = new javax.swing.JPanel();
    NameLabel = new javax.swing.JLabel();
    TextLabel = new javax.swing.JLabel();
    OkButton = new javax.swing.JButton();

    // Closing from the title bar disposes the dialog, just as OK does.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);
    MainPanel.setLayout(new java.awt.GridBagLayout());
    MainPanel.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));

    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    // REMAINDER ends the row after each component, so all three components share this one
    // constraints object and stack in a single column.
    gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    // Gives 5 pixels above and below each component and 10 at each side.
    gridBagConstraints1.insets = new java.awt.Insets(5, 10, 5, 10);

    NameLabel.setText(a_name);
    MainPanel.add(NameLabel, gridBagConstraints1);

    TextLabel.setText("Расстановка пробников по тестовым точкам из файла сверловки и скрипт для CAM350");
    MainPanel.add(TextLabel, gridBagConstraints1);

    OkButton.setText("OK");
    OkButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        OkButtonActionPerformed(evt);
      }
    }
                              );
    MainPanel.add(OkButton, gridBagConstraints1);

    getContentPane().add(MainPanel, java.awt.BorderLayout.CENTER);

    pack();
  }

  private void OkButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // The dialog is hidden before it is disposed, so a modal setVisible call in the caller
    // returns.
    setVisible(false);
    dispose();
  }

  private javax.swing.JPanel MainPanel;
  private javax.swing.JLabel NameLabel;
  private javax.swing.JLabel TextLabel;
  private javax.swing.JButton OkButton;
}
