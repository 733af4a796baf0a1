package uk.co.selvetec.vienna;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.table.TableModel;

import uk.co.selvetec.framework.ExceptionDialog;
import uk.co.selvetec.framework.Model;
import uk.co.selvetec.framework.SwingThread;
import uk.co.selvetec.framework.VectorTableModel;

/**
 * The TableModel used by the JTable that displays the list of
 * tables in the database.
 *
 * package private for now
 */
class SchemaTableModel extends Model
{
    /**
     * Read by TableLoader threads through their owner reference, so it is set in the constructor
     * before the first loader starts.
     */
    private Connection connection = null;

    // The schema whose tables are listed
    private String schemaName = null;

    // The current table loading thread. May be null.
    private TableLoader tableLoader = null;

    // The VectorTableModel we actually use
    private VectorTableModel tableModel = new VectorTableModel();
    /** The table we actually use.*/
    public TableModel getTableModel()
    {
	return tableModel;
    }

    /**
     * Empties the current table list and repopulates
     * it with tables matching the parameters.
     */
    public void load(boolean showTables, 
		     boolean showViews,
		     boolean showSynonyms,
		     boolean showSequences)
    {
	// Kill any previous loader
	if(tableLoader != null)
	{
	    // The previous loader is told to stop before a replacement starts, so tableLoader always
	    // refers to the most recent load.
	    tableLoader.interrupt();
	}

	// Create and start a new one
	tableLoader = new TableLoader(this,
				      showTables, 
				      showViews,
				      showSynonyms,
				      showSequences);
	tableLoader.start();
    }
    
    /**
     * Creates this SchemaTableModel.
     * This creates a new SchemaTableModel with an empty table list.
     * The table list is then filled asynchronously.
     */
    public SchemaTableModel(Connection theConnection, String theSchemaName)
    {
	connection = theConnection;
	schemaName = theSchemaName;

	// These columns must match the ones TableLoader gives newTableModel, because a finished load
	// replaces this model outright.
	tableModel.addName("Name", 32);
	tableModel.addName("Type", 32);
	// The first load lists every kind of object, whatever the View menu toggles show.
	load(true, true, true, true);
    }
    
    /**
     * This class reads the table names from the database.
     * It is run as a SwingThread so that the reading can occur
     * in a separate thread.
     */ 
    private static class TableLoader extends SwingThread
    {
	// Which types of object we want to display.
	private boolean showTables;
	private boolean showViews;
	private boolean showSynonyms;
	private boolean showSequences;
	
	private VectorTableModel newTableModel;

	// We need a pointer back to the model we own
	private final SchemaTableModel owner;

	/**
	 * Reads the table names from the database
	 * and fills the newTableModel.
	 */
	public void construct()
	{
	    try
	    {
		// A SQLException here or while reading rows is reported in a dialog. Rows already added
		// stay in newTableModel.
		DatabaseMetaData metaData = owner.connection.getMetaData();

		// BUGBUG what about case-sensitivity issues?
		// Deal with this for all DatabaseMetaData calls
		ResultSet tableAccess = metaData.getTables(null, 
							   owner.schemaName,
							   "%", null);

		// Read all tables matching our parameters
		boolean show;
		// getTables was asked for every name ("%") and every type (null), so filtering happens
		// here. Checking stopped on each row ends a cancelled load early.
		while(tableAccess.next() && ! stopped)
		{			
		    String tableName = tableAccess.getString("TABLE_NAME");
		    String tableType = tableAccess.getString("TABLE_TYPE");
		    show = true;
		    // Type names are compared case-insensitively. Any type other than these four, such as
		    // "SYSTEM TABLE", is always shown.
		    if(tableType.equalsIgnoreCase("TABLE"))
		    {
			if(! showTables)
			{
			    show = false;
			}
		    }
		    else if(tableType.equalsIgnoreCase("VIEW"))
		    {
			if(! showViews)
			{
			    show = false;
			}
		    }
		    else if(tableType.equalsIgnoreCase("SYNONYM"))
		    {
			if(! showSynonyms)
			{
			    show = false;
			}
		    }
		    else if(tableType.equalsIgnoreCase("SEQUENCE"))
		    {
			if(! showSequences)
			{
			    show = false;
			}
		    }
		    if(show)
		    {
			Vector row = newTableModel.addRow();
			row.add(tableName);
			row.add(tableType);
		    }
		}
		tableAccess.close();
	    }
	    catch(SQLException ex)
	    {
		new ExceptionDialog(ex);
	    }
	}

	/**
	 * Puts valid newTableModel into SchemaTableModel.
	 */
	public void finished()
	{
	    // Don't publish something we failed to load
	    // properly.
	    if(! stopped)
	    {
		// The whole model is swapped rather than edited in place. Listeners to the "table"
		// "updated" event must call getTableModel() again to see it.
		owner.tableModel = newTableModel;
		owner.fireEvent(owner, "table", "updated");
	    }
	    // A newer load may have replaced this loader already; that one stays to be stopped.
	    if(owner.tableLoader == this)
	    {
		owner.tableLoader = null;
	    }
	}

	/**
	 * Creates this TableLoader.
	 * This creates a new empty table.
	 * The rows of the table are loaded asynchronously
	 * when the loader is started.
	 *
	 * @param model SchemaTableModel
	 *	that owns us. We need the connection and
	 *	schemaName fields from it.
	 * @param showTables whether to show tables
	 * @param showViews whether to show views
	 * @param showSynonyms whether to show synonyms
	 * @param showSequences whether to show sequences
	 */
	public TableLoader(SchemaTableModel model,
			   boolean showTables, 
			   boolean showViews,
			   boolean showSynonyms,
			   boolean showSequences)
	{
	    owner = model;
	    newTableModel = new VectorTableModel();
	    this.showTables = showTables;
	    this.showViews = showViews;
	    this.showSynonyms = showSynonyms;
	    this.showSequences = showSequences;
	    // These must match the columns set up in the SchemaTableModel constructor.
	    newTableModel.addName("Name", 32);
	    newTableModel.addName("Type", 32);
	}
    }
}
