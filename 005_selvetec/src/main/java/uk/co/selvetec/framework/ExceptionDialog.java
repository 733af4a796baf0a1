package uk.co.selvetec.framework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog to show exceptions.
 */
public class ExceptionDialog extends JDialog {
  private JTextArea textArea = new JTextArea();
 
  private void createComponents() {
     JScrollPane jsp = new JScrollPane( textArea );
     getContentPane().add( jsp, BorderLayout.CENTER );
     textArea.setEditable( false );
     // Packing first and then setting the size gives a fixed 600 by 400 window whatever the trace
     // length.
     pack();
     setSize( new Dimension( 600, 400 ) );
     // The dialog has no owner and is not modal, so this returns at once and the trace text is
     // filled in afterwards.
     setVisible( true );
  }
 
  private void showTrace( final Throwable ex ) {
     // The trace is printed into memory so that it can be shown as text.
     ByteArrayOutputStream baos = new ByteArrayOutputStream();
     PrintStream ps = new PrintStream( baos );
     ex.printStackTrace( ps );
     // toString decodes the bytes with the platform default charset.
     textArea.setText( baos.toString() );
     ps.close();
     setTitle( "Serious error" );
  }
 
  /**
   * Instantiate an ExceptionDialog to display the trace of an Exception.
   * @param ex  The exception to be displayed.
   * @param quitOnExit  <code>true</code> to exit the application when the dialog is closed.
   */
  public ExceptionDialog( final Throwable ex, boolean quitOnExit ) {
      super();
      createComponents();
      showTrace( ex );
      if( quitOnExit ) {
        // Closing this dialog ends the whole application with status 0.
        addWindowListener( new DeadlyWindowListener( this ) );
      }
  }
  
  /**
   * Instantiate an ExceptionDialog to display the trace of an Exception.
   * @param ex  The exception to be displayed.
   */
  public ExceptionDialog( final Throwable ex ) {
    this( ex, false );
  }
  
  private static class DeadlyWindowListener extends WindowAdapter {
    private final ExceptionDialog dialog;
    @Override
    public void windowClosing( WindowEvent evt ) {
      System.exit( 0 );
    }

    DeadlyWindowListener( final ExceptionDialog dialog ) {
      this.dialog = dialog;
    }
  }
  
}
