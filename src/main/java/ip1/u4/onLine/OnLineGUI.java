/*
 * Window that lists the users OnLine reports, one per line, with the group address and port in the
 * title. The constructor lays out the frame and shows it. Closing the window calls OnLine.close(),
 * which stops the networking and exits the program. uppdateUsers replaces all of the text each
 * time, so it needs the full current list, and OnLine calls it on the Swing event thread.
 */
package ip1.u4.onLine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class OnLineGUI extends JFrame {

  private OnLine onLine = null;

  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JTextArea users;

  public OnLineGUI(OnLine onLine) {
    this.onLine = onLine;
    initComponents();
    // show() makes the frame visible like setVisible(true), before OnLine has set up any
    // networking.
    show();
  }

  private void initComponents() {
    jPanel1 = new JPanel();
    jPanel2 = new JPanel();
    jPanel3 = new JPanel();
    users = new JTextArea();

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    });

    jPanel1.setLayout(new GridBagLayout());

    jPanel1.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
    jPanel1.setPreferredSize(new Dimension(640, 480));
    // jPanel2 is a 1x1 filler in row 0 that stretches only sideways. Row 1 (jPanel3) takes all the
    // vertical weight, so the text area fills almost the whole 640x480 panel.
    jPanel2.setPreferredSize(new Dimension(1, 1));
    jPanel2.setMinimumSize(new Dimension(1, 1));
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    jPanel1.add(jPanel2, gridBagConstraints1);

    jPanel3.setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.fill = GridBagConstraints.BOTH;
    gridBagConstraints2.weightx = 1.0;
    gridBagConstraints2.weighty = 1.0;
    jPanel3.add(users, gridBagConstraints2);

    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.fill = GridBagConstraints.BOTH;
    gridBagConstraints3.weightx = 1.0;
    gridBagConstraints3.weighty = 1.0;
    jPanel1.add(jPanel3, gridBagConstraints3);

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    pack();
  }

  /** Exit the Application */
  final void exitForm(WindowEvent evt) {
    onLine.close();
  }

  protected void uppdateUsers(Object[] la) {
    users.setText("");
    // Each entry's toString, which for a User is the "name --- host --- comment" line, followed by
    // a newline.
    for (int i = 0; i < la.length; i++) users.append(new StringBuffer().
      append(la[i].toString()).append('\n').toString());
  }

  protected void uppdateTitle(String address, int port) {
    setTitle(new StringBuffer().append("address: ").append(address).append(", port: ").append(port).toString());
  }
}
