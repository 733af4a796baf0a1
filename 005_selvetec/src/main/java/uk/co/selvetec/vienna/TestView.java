package uk.co.selvetec.vienna;

import java.awt.BorderLayout;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import uk.co.selvetec.framework.ActionFactory;
import uk.co.selvetec.framework.ModelEvent;
import uk.co.selvetec.framework.PanelDialogView;

/**
 * A dialog used to show the result of a connection test.
 *
 * We display a scrolling text area that explains the
 * tests being conducted and their progress.
 *
 * There is no model and no communication with other windows.
 *
 * Package private for now.
 */
class TestView extends PanelDialogView implements Runnable
{
    /**
     * The result of the tests.
     * While the tests are running, this tells the user what
     * tests are being done and reports the results. At the end,
     * there is a message telling whether the test or tests
     * failed and, if appropriate, advice on how to fix it.
     */
    private JTextArea resultText = new JTextArea(15, 40); 

    /** The close window action. */
    private ActionFactory.DefaultAction dismissAction = null;

    /**
     * The thread that runs the tests. null if stopped or not started.
     */ 
    private Thread testThread = null;

    /**
     * Whether to continue the test. We set this to false when the
     * dialog is closed.
     */
    private boolean continueTest = true;

    // The connection parameters to test
    private String url = null;
    private String driverClass = null;
    private String userName = null;
    private String password = null;

    /**
     * Starts the test in a separate thread.
     * This method returns immediately, leaving the test
     * running in the background.
     */
    public void startTest()
    {
	// A daemon thread means a test blocked in a driver call does not keep the JVM running.
	Thread t = testThread = new Thread(this);
	t.setDaemon(true);
	t.start();
    }

    /**
     * The actual test.
     * Tries to load the driver class.
     * Reports success or failure. If it failed, explains why it failed
     * and how to fix it.
     * Tries to connect using the given connection data.
     * Reports success or failure. If it failed, explains why it failed
     * and how to fix it.
     * Adds an all tests passed message so the user can be sure he didn't just miss
     * it while reading the first test.
     */
    public void run()
    {
	// The dialog is shown from the test thread, not the caller's thread.
	content.setVisible(true);
	boolean testPassed = true;
	// Each stage runs only if the earlier stages passed and the dialog is still open. continueTest
	// is checked only between stages, so a stage already running is not cut short.
	if(continueTest && testPassed)
	{
	    // All appends are made while holding the text area's lock.
	    synchronized(resultText)
	    {
		resultText.append("Test 1: Load JDBC driver\n\n");
	    }
	    
	    try
	    {
		Class.forName(driverClass);
		synchronized(resultText)
		{
		resultText.append("TEST 1 PASSED\n");
		}
	    }
		catch(ClassNotFoundException ex)
	    {
		testPassed = false;
		synchronized(resultText)
		{
		    resultText.append("TEST FAILED\n");
		    resultText.append("Cannot load the JDBC driver ");
		    resultText.append(driverClass);
		    resultText.append(". Please make sure the JDBC driver's");
		    resultText.append(" .zip or .jar file is correctly");
		    resultText.append(" installed in ");
		    // Names the java.ext.dirs system property as the place to install the driver.
		    resultText.append(System.getProperty("java.ext.dirs"));
		}
	    }
	}
	if(continueTest && testPassed)
	{
	    synchronized(resultText)
	    {
		resultText.append("\nTest 2: Connect to the database\n\n");
	    }
	    try
	    {
		// Only whether getConnection succeeds matters here. The returned connection is closed
		// again at once.
		DriverManager.getConnection(url,
					    userName,
					    password).close();
		synchronized(resultText)
		{
		    resultText.append("TEST 2 PASSED\n");
		}
	    }
	    catch(SQLException ex)
	    {
		testPassed = false;
		synchronized(resultText)
		{
		    resultText.append("TEST FAILED\n");
		    resultText.append("Cannot connect to the database using ");
		    resultText.append("the specified user name and password.");
		    resultText.append(" Please check the URL, user name and ");
		    resultText.append("password are correct.\n\n");
		    resultText.append("Messaged returned by the driver");
		    // For example, " is Login failed" follows the text above.
		    resultText.append(new StringBuffer(" is ").append(ex.getMessage()).toString());
		}
	    }
	}
	if(continueTest && testPassed)
	{
	    synchronized(resultText)
	    {
		resultText.append("\nALL TESTS PASSED\n");
	    }
	}
    }
   
    /**
     * Called by ModelReceiver when a model we are listening to fires a 
     * ModelEvent.
     *
     * @param e The ModelEvent that was fired by the other Model.
     */ 
    protected void modelEvent(ModelEvent e)
    {
    }
    
    /**
     * Not used.
     */ 
    protected void cleanUp()
    {
    }

    /**
     * Called when the user clicks the dismiss button.
     * We want to make sure that the test is stopped
     * before the window disappears.
     */ 
    public void closeDialog()
    {
	// The test is stopped first so it cannot keep appending text after the dialog closes.
	stopThread();
	super.closeDialog();
    }

    /**
     * Stops the test and returns when the thread is
     * finished.
     */
    private synchronized void stopThread()
    {
	if(testThread != null)
	{
	    // The flag is cleared before interrupting, so the thread sees the stop request once it
	    // wakes. join then blocks until run returns.
	    stopTest();
	    testThread.interrupt();
	    try
	    {
		testThread.join();
		// If join is interrupted, testThread stays set.
		testThread = null;
	    }
	    catch(InterruptedException ex)
	    {
	    }
	}
    }

    /**
     * Stops the test and returns immediately.
     */ 
    private synchronized void stopTest()
    {
	continueTest = false;
    }

    /**
     * Creates this TestView as a modeless dialog box.
     */
    public TestView(String theUrl, 
		    String theDriverClass,
		    String theUserName,
		    String thePassword)
    {
	// false makes the dialog modeless, so the test output can be watched while other windows stay
	// usable.
	super(null, false);
	
	// Set up the basic connection information
	content.setTitle("Connection test");
	url = theUrl;
	driverClass = theDriverClass;
	userName = theUserName;
	password = thePassword;
	
	// We put the text area in a scroller so we can track its progress
	JScrollPane scroller = new JScrollPane(resultText);
	
	// The text area starts empty and wraps at word boundaries
	resultText.setLineWrap(true);
	resultText.setWrapStyleWord(true);
	// The text area is output only, so the user cannot edit it.
	resultText.setEditable(false);
	// Text added by the test thread shows up in the scroller in the centre of the panel.
	panel.add(scroller, BorderLayout.CENTER);

	// Keyboard/button
	ActionFactory factory = new ActionFactory("/uk/co/selvetec/images");
	dismissAction = factory.createAction("dismiss");
	dismissAction.toolButtonFactory(buttonPanel);	
        dismissAction.addActionListener(actionListener);

	// Do it after the view has been added
        content.pack();
    }
}
