/*
 * Adds to ButtonView a BorderLayout panel for subclasses to fill, placed in the first grid cell of
 * the dialog's content pane so it takes up the spare room.
 */
package uk.co.selvetec.framework;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A ButtonView with a panel above its buttons.
 */
public abstract class PanelDialogView extends ButtonView {
  /** The panel above the buttons, with a BorderLayout. */
  protected JPanel panel = new JPanel( new BorderLayout() );

  public PanelDialogView( final JFrame parent, boolean modal ) {
    super( parent, modal );
    // Cell 0,0 with BOTH fill, weight 1 in both directions and a 4-pixel margin lets the panel
    // grow and shrink with the dialog.
    final GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets( 4, 4, 4, 4 );
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    content.getContentPane().add( panel, gbc );
  }
}
