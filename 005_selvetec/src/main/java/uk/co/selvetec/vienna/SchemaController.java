/*
 * Handles the events of one schema window. Model events refresh the object list. View events
 * reload the list, fill a detail tab, open another window or close this one. All windows opened
 * from one start share the same Connection and the same windows list: each controller adds itself
 * on creation and removes itself on close, and the connection is closed only when that list
 * becomes empty. Column, primary-key and foreign-key details are read through JDBC
 * DatabaseMetaData, and fill turns each result into a VectorTableModel.
 */
package uk.co.selvetec.vienna;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import uk.co.selvetec.framework.Controller;
import uk.co.selvetec.framework.ExceptionDialog;
import uk.co.selvetec.framework.ModelEvent;
import uk.co.selvetec.framework.VectorTableModel;
import uk.co.selvetec.framework.ViewEvent;

/**
 * Joins a SchemaView to its SchemaTableModel: fills the table list and the tabs of the chosen
 * table, and opens and closes the schema windows of one connection.
 */
class SchemaController extends Controller
{
    private final Connection connection;
    private final String schemaName;
    /** The controllers of the open windows on this connection. */
    private final List windows;
    private final SchemaTableModel model;
    private final SchemaView view;

    /** Tabs of the SchemaView. */
    private static final int COLUMNS = 0;
    /**
     * showTable treats any tab index other than these two as the foreign keys tab.
     */
    private static final int PRIMARY = 1;

    /**
     * Opens a schema window on the connection; call on the event dispatch thread.
     */
    public SchemaController(Connection connection, String schemaName, List windows)
    {
	this.connection = connection;
	this.schemaName = schemaName;
	this.windows = windows;
	// Added before the model and view are built, so the shared list counts this window from the
	// start.
	windows.add(this);
	model = new SchemaTableModel(connection, schemaName);
	view = new SchemaView(connection, model.getTableModel(), new VectorTableModel(),
			      new VectorTableModel(), new VectorTableModel(), schemaName);
	model.addObserver(this);
	view.addObserver(this);
    }

    public void modelEvent(ModelEvent e)
    {
	// Only an "updated" table event counts; other model events are ignored. The status shows the
	// row count, for example "3 objects" for three rows.
	if ("table".equals(e.getField()) && "updated".equals(e.getValue()))
	{
	    view.setTableModel(model.getTableModel());
	    view.setStatus(model.getTableModel().getRowCount() + " objects");
	}
    }

    public void viewEvent(ViewEvent e)
    {
	String event = e.getArg1();
	// A toggle event carries no second argument, while a table selection carries the table name in
	// getArg2. So "table" with null reloads the list with all four toggle states, and "table" with
	// a name shows that table.
	if ("sequence".equals(event) || "synonym".equals(event) || "view".equals(event)
	    || ("table".equals(event) && e.getArg2() == null))
	{
	    view.setStatus("Loading schema");
	    model.load(view.getShowTables(), view.getShowViews(),
		       view.getShowSynonyms(), view.getShowSequences());
	}
	else if ("table".equals(event))
	{
	    showTable((String)e.getArg2());
	}
	else if ("new".equals(event))
	{
	    // The new window shares this connection and windows list, so closing either window keeps
	    // the connection open for the other.
	    new SchemaController(connection, schemaName, windows);
	}
	else if ("close".equals(event))
	{
	    view.closeDialog();
	    windows.remove(this);
	    // Only the last window on the connection closes it; a failure to close is shown in a
	    // dialog rather than thrown.
	    if (windows.isEmpty())
	    {
		try
		{
		    connection.close();
		}
		catch (SQLException ex)
		{
		    new ExceptionDialog(ex);
		}
	    }
	}
    }

    /**
     * Fills the chosen tab with the columns, the primary key or the foreign keys of the table.
     */
    private void showTable(String table)
    {
	// The busy cursor is set before any metadata call and cleared in finally, even when a call
	// throws.
	view.busyCursor(true);
	try
	{
	    DatabaseMetaData metaData = connection.getMetaData();
	    // Only the tab selected now is filled; the other tabs keep their earlier models.
	    int tab = view.getSelectedTab();
	    if (tab == COLUMNS)
	    {
		// In JDBC a null catalog does not narrow the search, and "%" matches every column name.
		view.setColumnModel(fill(metaData.getColumns(null, schemaName, table, "%"),
		    new String[] { "Name", "COLUMN_NAME", "Type", "TYPE_NAME", "Size", "COLUMN_SIZE", "Nullable", "IS_NULLABLE" }));
	    }
	    else if (tab == PRIMARY)
	    {
		view.setPrimaryModel(fill(metaData.getPrimaryKeys(null, schemaName, table),
		    new String[] { "Column", "COLUMN_NAME", "Sequence", "KEY_SEQ", "Key", "PK_NAME" }));
	    }
	    else
	    {
		// Imported keys are this table's foreign keys, one row per key column, each naming the
		// referenced table and column.
		view.setForeignModel(fill(metaData.getImportedKeys(null, schemaName, table),
		    new String[] { "Column", "FKCOLUMN_NAME", "References", "PKTABLE_NAME", "Column", "PKCOLUMN_NAME" }));
	    }
	    view.setStatus(table);
	}
	catch (SQLException ex)
	{
	    new ExceptionDialog(ex);
	}
	finally
	{
	    view.busyCursor(false);
	}
    }

    /**
     * A table of the result set's columns; names holds pairs of title and column label.
     */
    private static VectorTableModel fill(ResultSet rs, String[] names) throws SQLException
    {
	VectorTableModel table = new VectorTableModel();
	// Even indexes hold titles and odd indexes hold result-set column labels. For the columns tab
	// this gives the titles Name, Type, Size, Nullable, with values from COLUMN_NAME, TYPE_NAME,
	// COLUMN_SIZE, IS_NULLABLE.
	for (int i = 0; i < names.length; i += 2)
	{
	    table.addName(names[i], 32);
	}
	while (rs.next())
	{
	    Vector row = table.addRow();
	    for (int i = 1; i < names.length; i += 2)
	    {
		// Every value is read as a String, so sizes and key sequence numbers appear as text.
		row.add(rs.getString(names[i]));
	    }
	}
	rs.close();
	return table;
    }
}
