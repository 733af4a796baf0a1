package uk.co.selvetec.framework;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JToolBar;

/**
 * Subclass of DialogView for dialogs with buttons on the bottom edge.
 */
public abstract class ButtonView extends DialogView {
  /** Panel for the buttons. */
  protected ButtonPanel buttonPanel;
  
  /**
   * Panel for the buttons.
   * A non-floatable tool bar laying its buttons out in a single row.
   */
  public static class ButtonPanel extends JToolBar {
    private final ButtonView view;
    
    public ButtonPanel( final ButtonView view ) {
      this.view = view;
      // One row with as many columns as buttons added, and 4 pixel gaps, so every button gets the
      // same width.
      setLayout(new GridLayout(1, 0, 4, 4));
      setFloatable(false);
    }
  }  

  /**
   * Create a dialog with a button panel.
   * @param parent   The JFrame that owns the dialog.
   * @param modal    <code>true</code> if the dialog is modal.
   */
  @SuppressWarnings("LeakingThisInConstructor")
  public ButtonView( final JFrame parent, boolean modal ) {
    super( parent, modal );
    
    // Created after super() has built the dialog, because the panel goes into that dialog's
    // content pane.
    buttonPanel = new ButtonPanel( this );
    final Container container = content.getContentPane();
    final GridBagLayout gbl = new GridBagLayout();
    container.setLayout( gbl );
    
    final GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    // Row 1, so the buttons sit below anything placed in row 0 of the same layout.
    gbc.gridy = 1;
    gbc.insets = new Insets(4, 4, 4, 4);
    // No fill and zero weights keep the panel at its preferred size on the left, leaving extra
    // space to other cells.
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    container.add( buttonPanel, gbc );    
  }

}
