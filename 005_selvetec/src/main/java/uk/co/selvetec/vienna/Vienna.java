/*
 * Loads the configuration behind a splash screen, then either prints the usage with the configured
 * names or tests and opens the named connection. The TestView runs its connection test and reports
 * the outcome itself, while main opens a connection of its own with the same settings. Only if
 * that connection opens does main create a SchemaController on the event dispatch thread. That
 * controller gets a new, empty windows list, so this connection is closed when its last schema
 * window closes.
 */
package uk.co.selvetec.vienna;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import uk.co.selvetec.framework.Controller;
import uk.co.selvetec.framework.ModelEvent;
import uk.co.selvetec.framework.ViewEvent;

/**
 * Starts Vienna: Vienna NAME [SCHEMA] tests the configured connection NAME and opens a window on
 * SCHEMA, or on all schemas without one.
 */
public class Vienna
{
    public static void main(String[] args) throws Exception
    {
	ViennaSplash splash = new ViennaSplash();
	ConfigModel config;
	try
	{
	    config = new ConfigModel();
	}
	finally
	{
	    // finally disposes the splash even when loading fails; the exception still ends main.
	    splash.dispose();
	}

	// A missing NAME and a NAME with no configured connection both lead to the usage.
	final ConnectionModel connection = (args.length > 0) ? config.getConnectionModel(args[0]) : null;
	if (connection == null)
	{
	    System.out.println("usage: Vienna NAME [SCHEMA]");
	    System.out.println("configured connections:");
	    ConnectionListModel names = config.getConnectionListModel();
	    // Starts at index 1, so the list's first element is never printed; each name is indented
	    // by two spaces.
	    for (int i = 1; i < names.getSize(); i++)
	    {
		System.out.println("  " + names.getElementAt(i));
	    }
	    return;
	}

	final TestView test = new TestView(connection.getUrl(), connection.getDriverClass(),
					   connection.getUserName(), connection.getPassword());
	test.addObserver(new TestController(test));
	test.startTest();

	// The connection test shows what fails; only a connection that works gets a window.
	final Connection c;
	try
	{
	    Class.forName(connection.getDriverClass());
	    c = DriverManager.getConnection(connection.getUrl(), connection.getUserName(),
					    connection.getPassword());
	}
	catch (Exception ex)
	{
	    return;
	}
	final String schema = (args.length > 1) ? args[1] : null;
	// invokeAndWait builds the window on the event dispatch thread, and main returns only once
	// that is done.
	SwingUtilities.invokeAndWait(new Runnable()
	    {
		public void run()
		{
		    new SchemaController(c, schema, new ArrayList());
		}
	    });
    }

    /**
     * Closes the connection test when it is dismissed or cancelled.
     */
    private static class TestController extends Controller
    {
	private final TestView view;

	TestController(TestView view)
	{
	    this.view = view;
	}

	public void modelEvent(ModelEvent e)
	{
	}

	public void viewEvent(ViewEvent e)
	{
	    // Any other view event leaves the dialog open.
	    if ("dismiss".equals(e.getArg1()) || "cancel".equals(e.getArg1()))
	    {
		view.closeDialog();
	    }
	}
    }
}
