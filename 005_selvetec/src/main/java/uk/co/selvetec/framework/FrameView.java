package uk.co.selvetec.framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Abstract base class for all JFrame dialogs.
 * Should be subclassed and methods implemented for specific views.
 */
public abstract class FrameView extends View {
  
  /** The JFrame this View controlls. */
  protected JFrame content = null;
  /**
   * Fires a view event named by the action command of every action it receives.
   */
  protected AllActionListener actionListener = null;
  
  /**
   * Get the content modelled by this view.
   * @return  The JFrame for this view.
   */
  public JFrame getContent() {
    return content;
  }
  
  /** Close the dialog. */
  public void closeDialog() {
    // Hidden first, then the subclass cleans up while the frame still exists, then the window's
    // resources are released.
    content.setVisible(false);
    cleanUp();
    content.dispose();
  }
  
  /**
   * Create the frame. Closing it from the window decoration does nothing.
   */
  @SuppressWarnings("LeakingThisInConstructor")
  public FrameView() {
    content = new JFrame();
    // Closing from the title bar is ignored. Subclasses must close the frame through closeDialog
    // or their own listener.
    content.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    actionListener = new AllActionListener();    
  }

  // Inner class for actions.
  private class AllActionListener implements ActionListener {
    @Override
    public void actionPerformed( ActionEvent e ) {
      fireEvent( e.getActionCommand() );
    }
  }

}
