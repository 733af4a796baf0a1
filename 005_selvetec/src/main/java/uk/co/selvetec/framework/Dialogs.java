/*
 * Shows JOptionPane message, confirm and option dialogs from any thread and blocks the caller
 * until the user closes them. Each public method puts its arguments into a small Runnable helper.
 * The helper runs directly when the caller is already on the event dispatch thread, and is
 * otherwise handed to invokeAndWait. The confirm and option helpers keep the dialog's return value
 * in a field, which the caller reads once the helper has run. The three message methods differ
 * only in the message type they pass.
 */
package uk.co.selvetec.framework;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Wrapper for JOptionPane dialogs that ensures they are called on the
 * EDT using invokeAndWait().
 */
public class Dialogs {
  
  public static void showError( final String title, final String text ) {
    MessageHelper message = new MessageHelper( title, text, JOptionPane.ERROR_MESSAGE );
    // Running inline here is required, because invokeAndWait throws an Error when called on the
    // event dispatch thread.
    if( SwingUtilities.isEventDispatchThread() ) {
      message.run();
    } else {
      try {
        SwingUtilities.invokeAndWait( message );
      } catch (InterruptedException ex) {
        // The dialog is not waited for; the interrupt stays for the caller to see.
        Thread.currentThread().interrupt();
      } catch( InvocationTargetException ex ) {
      }
    }
  }
  
  public static void showWarning( final String title, final String text ) {
    MessageHelper message = new MessageHelper( title, text, JOptionPane.WARNING_MESSAGE );
    if( SwingUtilities.isEventDispatchThread() ) {
      message.run();
    } else {
      try {
        SwingUtilities.invokeAndWait( message );
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      } catch( InvocationTargetException ex ) {
      }
    }
  }
  
  public static void showInformation( final String title, final String text ) {
    MessageHelper message = new MessageHelper( title, text, JOptionPane.INFORMATION_MESSAGE );
    if( SwingUtilities.isEventDispatchThread() ) {
      message.run();
    } else {
      try {
        SwingUtilities.invokeAndWait( message );
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      } catch( InvocationTargetException ex ) {
      }
    }
  }
  
  /**
   * Offers Yes, No and Cancel buttons and returns JOptionPane.YES_OPTION, NO_OPTION or
   * CANCEL_OPTION, or CLOSED_OPTION when the dialog is closed without a choice.
   */
  public static int getConfirm( final String title, final String text ) {
    ConfirmHelper confirm = new ConfirmHelper( title, text, JOptionPane.YES_NO_CANCEL_OPTION );
    if( SwingUtilities.isEventDispatchThread() ) {
      confirm.run();
    } else {
      try {
        SwingUtilities.invokeAndWait( confirm );
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      } catch( InvocationTargetException ex ) {
      }
    }
    // Read after run() has finished on either path, because invokeAndWait waits for it; when the
    // wait is cut short it is still CLOSED_OPTION.
    return confirm.get();
  }
  
  /**
   * Shows one button per entry in options, with defaultOption as the initial choice, and returns
   * the index of the pressed button. For options {"Save", "Discard"}, a press on Discard gives 1;
   * closing the dialog gives CLOSED_OPTION.
   */
  public static int getOption( final String title,
                               final String text,
                               final Object[] options,
                               final Object defaultOption ) {
    OptionHelper option = new OptionHelper( title, text, options, defaultOption );
    if( SwingUtilities.isEventDispatchThread() ) {
      option.run();
    } else {
      try {
        SwingUtilities.invokeAndWait( option );
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      } catch( InvocationTargetException ex ) {
      }
    }
    return option.get();
  }
  
  /**
   * Holds the arguments shared by the helpers; type is the JOptionPane message type for messages
   * and the option type for confirms.
   */
  private static class Helper {
    protected String title = null;
    protected String text = null;
    protected int type = 0;
    
    protected Helper( final String title, final String text, final int type ) {
      this.title = title;
      this.text = text;
      this.type = type;
    }
  }
  
  private static class MessageHelper extends Helper implements Runnable {
    @Override
    public void run() {
      // A null parent gives the dialog no owner window.
      JOptionPane.showMessageDialog( null, text, title, type );
    }
    
    public MessageHelper( final String title, final String text, final int type ) {
      super( title, text, type );
    }
  }
  
  private static class ConfirmHelper extends Helper implements Runnable {
    // Stays CLOSED_OPTION, no choice, when the dialog is not seen to its end.
    private int result = JOptionPane.CLOSED_OPTION;
    
    @Override
    public void run() {
      // showConfirmDialog blocks until the dialog closes, so result is set before run returns.
      result = JOptionPane.showConfirmDialog( null, text, title, type );
    }
    
    public int get() {
      return result;
    }
    
    public ConfirmHelper( final String title, final String text, final int type ) {
      super( title, text, type );
    }
  }

  private static class OptionHelper extends Helper implements Runnable {
    private int result = JOptionPane.CLOSED_OPTION;
    Object[] options = null;
    Object defaultOption = null;
    
    @Override
    public void run() {
      // Always uses DEFAULT_OPTION and the warning icon; the 0 stored as type by the constructor
      // is not read here.
      result = JOptionPane.showOptionDialog( null, text, title, 
              JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, 
              options, defaultOption );
    }
    
    public int get() {
      return result;
    }
    
    public OptionHelper( final String title, final String text, 
            final Object[] options, final Object defaultOption ) {
      super( title, text, 0 );
      this.options = options;
      this.defaultOption = defaultOption;
    }
  }
  
}
