/*
 * Shows a single line of read-only status text that stretches across the full width of the panel.
 */
package uk.co.selvetec.framework;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Status bar for applications to show status and help information.
 */
public class StatusBar extends JPanel {
  private JTextField statusText = new JTextField();
  
  public void setText( final String text ) {
    statusText.setText( text );
  }
  
  public void clear() {
    setText( "" );
  }
  
  public StatusBar() {
    setLayout( new GridBagLayout() );
    final GridBagConstraints gbc = new GridBagConstraints();
    // HORIZONTAL fill with a weightx of 1.0 makes the field take all of the panel's width.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    add( statusText, gbc );
    // Read-only, so only setText and clear change the text.
    statusText.setEditable( false );
  }
  
}
