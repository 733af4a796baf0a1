package uk.co.selvetec.framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Abstract base class for all JDialog dialogs.
 * Should be subclassed and methods implemented for specific views.
 */
public abstract class DialogView extends View {
  
  /** The JDialog this View controlls. */
  protected JDialog content = null;
  /**
   * Fires a view event named by the action command of every action it receives.
   */
  protected AllActionListener actionListener = null;
  
  /** Close the dialog. */
  public void closeDialog() {
    // Hidden first, then the subclass cleans up while the dialog still exists, then the window's
    // resources are released.
    content.setVisible(false);
    cleanUp();
    content.dispose();
  }
  
  /**
   * Get the content modelled by this view.
   * @return  The JDialog for this view.
   */
  public JDialog getContent() {
    return content;
  }
  
  /**
   * Is the dialog visible.
   * @return <code>true</code> if the dialog is visible.
   * @see javax.swing.JDialog
   */
  public boolean isVisible() {
    return content.isVisible();
  }
  
  /**
   * Make the dialog visible or invisible.
   * @param visible   <code>true</code> if the dialog sould be visible.
   */
  public void setVisible( boolean visible ) {
    content.setVisible( visible );
  }

  /**
   * Create a modal dialog window without a parent.
   */  
  public DialogView() {
    // No owner frame and modal.
    this( null, true );
  }
  
  /**
   * Create a dialog window that is the parent of the dialog and whether it is
   * a modal dialog or not
   * @param parent   The JFrame that owns the dialog.
   * @param modal    <code>true</code> if the dialog is modal.
   */
  @SuppressWarnings("LeakingThisInConstructor")
  public DialogView( final JFrame parent, boolean modal ) {
    content = new JDialog( parent, modal );
    actionListener = new AllActionListener();
    // Closing from the title bar fires "cancel", so observers see it the same way as a cancel
    // action.
    WindowAdapter listener = new DeadlyWindowListener( this );
    content.addWindowListener( listener );
  }
  
  /** Inner class for dialog close. */
  private static class DeadlyWindowListener extends WindowAdapter {
    private final DialogView dialogView;
    
    public void windowClosing(WindowEvent evt) {
      dialogView.fireEvent( "cancel" );
    }

    DeadlyWindowListener( final DialogView dialogView ) {
      this.dialogView = dialogView;
    }
  }

  /** Inner class fir actions. */
  private class AllActionListener implements ActionListener {
    @Override
    public void actionPerformed( ActionEvent e ) {
      // The action command becomes the event name, so each source must carry a command its
      // observers understand.
      fireEvent( e.getActionCommand() );
    }
  }
  
  
}
