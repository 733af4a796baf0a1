package uk.co.selvetec.vienna;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.TreeMap;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

import uk.co.selvetec.framework.ActionFactory;
import uk.co.selvetec.framework.ExceptionDialog;
import uk.co.selvetec.framework.FrameView;
import uk.co.selvetec.framework.ModelEvent;
import uk.co.selvetec.framework.StatusBar;

/**
 * A frame that displays the structure of a
 * particular Schema.
 * The left side lists the tables in this schema. The right side
 * is a JTabbedPane whose tabs display the columns, the primary key
 * and the foreign keys of the currently selected table.
 * There is a status line at the bottom of the window. 
 * 
 * Package private for now. 
 */
class SchemaView extends FrameView implements ActionListener, ChangeListener
{
    private TreeMap viewMap = new TreeMap();

    /** The list of tables that can be selected.*/
    private TableTable tableTable = null;

    /** Displays the names, data types etc.*/
    private JTable columnTable = null;
	
    /** The columns participating in the primary key.*/
    private JTable primaryTable = null;

    /** The columns participating in outgoing foreign keys.*/
    private JTable foreignTable = null;

    /** Contains the column, primary key and foreign key tabs.*/
    private JTabbedPane tabbedPane = null;

    /** Displays the current status.*/
    private StatusBar statusBar = null;

    /** Saved mouse cursor while waiting for query.*/
    private Cursor originalCursor = null;

    /** New Schema window action. */
    private ActionFactory.DefaultAction newAction = null;

    /** Close this Schema window action. */
    private ActionFactory.DefaultAction closeAction = null;

    /** View tables in list? */
    private ActionFactory.DefaultAction tableAction = null;

    /** View views in list? */
    private ActionFactory.DefaultAction viewAction = null;

    /** View synonyms in list? */
    private ActionFactory.DefaultAction synonymAction = null;

    /** View sequences in list? */
    private ActionFactory.DefaultAction sequenceAction = null;

    /** Which tab is visible?*/
    public int getSelectedTab()
    {
	return tabbedPane.getSelectedIndex();
    }
    
    /** Sets the current status displayed in status bar.*/ 
    public void setStatus(String status)
    {
	statusBar.setText(status);
    }
    
    /** Returns name of the table selected in the tableList.*/ 
    public String getSelectedName()
    {
	String selected = null;
	// getSelectedRow returns -1 when nothing is selected. The upper bound guards against a
	// selection left over from a model with more rows.
	int i = tableTable.getSelectedRow();
	if(i >= 0 && i < tableTable.getRowCount())
	{
	    // Column 0 holds the name and column 1 the type, as laid out by SchemaTableModel.
	    selected = (String)tableTable.getModel().getValueAt(i, 0);
	}
	return selected;
    }
    
    /** Returns type of the table selected in the tableList.*/ 
    public String getSelectedType()
    {
	String selected = null;
	int i = tableTable.getSelectedRow();
	if(i >= 0 && i < tableTable.getRowCount())
	{
	    // Column 1 is the object type, for example TABLE or VIEW.
	    selected = (String)tableTable.getModel().getValueAt(i, 1);
	}
	return selected;
    }
    
    /** Deselects all tables in the table list.*/ 
    public void clearTableSelection()
    {
	tableTable.clearSelection();
    }
    
    /** Deselects all tables in the column list.*/ 
    public void clearColumnSelection()
    {
	columnTable.clearSelection();
	primaryTable.clearSelection();
	foreignTable.clearSelection();
    }
    
    /** Sets the model of the table list.*/
    public void setTableModel(TableModel tableModel)
    {
	tableTable.setModel(tableModel);
    }

    /** Sets the model of the column list.*/
    public void setColumnModel(TableModel columnModel)
    {
	columnTable.setModel(columnModel);
    }

    /** Sets the model of the primary key list.*/
    public void setPrimaryModel(TableModel primaryModel)
    {
	primaryTable.setModel(primaryModel);
    }

    /** Sets the model of the foreign key list.*/
    public void setForeignModel(TableModel foreignModel)
    {
	foreignTable.setModel(foreignModel);
    }

    /**
     * Displays a mouse cursor suitable for waiting.
     * Call with true before starting an action that may take some time and
     * with false as soon as the action completes.
     */
    public void busyCursor(boolean busy)
    {
	if(busy)
	{
	    // originalCursor being non-null means "already busy". A second busy(true) therefore keeps
	    // the first saved cursor instead of saving the wait cursor.
	    if(originalCursor == null)
	    {
		originalCursor = content.getCursor();
		content.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    }
	}
	else
	{
	    // If busyCursor(true) was never called, this sets a null cursor, which makes the component
	    // inherit its parent's cursor.
	    content.setCursor(originalCursor);
	    originalCursor = null;
	}
    }

    
    /**
     * Creates this SchemaView's menu items, tool buttons and keyboard accelerators.
     * This should be called before createWindow() since some of these objects
     * are placed in the menus and toolBar by createWindow().
     */ 
    private void createActions()
    {
	// Resource names of the menus and buttons
	SchemaActionFactory factory = new SchemaActionFactory("/uk/co/selvetec/images");
	// The names are resource keys for SchemaActionFactory. These fields must exist before
	// createWindow, which puts them in menus and the tool bar.
	newAction = factory.createAction("new");
	closeAction = factory.createAction("close");

	sequenceAction = factory.createAction("sequence");
	synonymAction = factory.createAction("synonym");
	tableAction = factory.createAction("table");
	viewAction = factory.createAction("view");

	// We register with all the menu items AND buttons
	newAction.addActionListener(actionListener);
	closeAction.addActionListener(actionListener);
	sequenceAction.addActionListener(actionListener);
	synonymAction.addActionListener(actionListener);
	tableAction.addActionListener(actionListener);
	viewAction.addActionListener(actionListener);
    }

    /**
     * Builds the menus, the tool bar, the table list, the tabbed pane
     * and the status bar.
     *
     * We expect the actions to already have been created.
     */ 
    private void createWindow(DatabaseMetaData metaData, 
			      TableModel tableModel,
			      TableModel columnModel,
			      TableModel primaryModel,
			      TableModel foreignModel,
			      JRootPane root, 
			      Container content)
	throws SQLException
    {
	// Set up the layout
	content.setLayout(new BorderLayout());
	
	// createMenus and createToolbar dereference the action fields, so createActions must already
	// have run.
	createMenus(metaData, root, content);

	createToolbar(metaData, root, content);

	JSplitPane splitter = new JSplitPane();
	content.add(splitter, BorderLayout.CENTER);
	
	// Then add the components to it. A JSplitPane can contain exactly two
	// components.
	tableTable = new TableTable(this, tableModel);
	JScrollPane tableScroller = new JScrollPane(tableTable);

	columnTable = new JTable(columnModel);
	JScrollPane columnScroller = new JScrollPane(columnTable);
	
	tabbedPane = new JTabbedPane();
	tabbedPane.add("Columns", columnScroller);
	// Registered after tableTable is built, because stateChanged reads it. The first tab is added
	// before this, so its automatic selection fires no event.
	tabbedPane.addChangeListener(this);

	primaryTable = new JTable(primaryModel);
	JScrollPane primaryScroller = new JScrollPane(primaryTable);
	tabbedPane.add("Primary", primaryScroller);

	foreignTable = new JTable(foreignModel);
	JScrollPane foreignScroller = new JScrollPane(foreignTable);
	tabbedPane.add("Foreign", foreignScroller);

	splitter.add(tableScroller, JSplitPane.LEFT);
	splitter.add(tabbedPane, JSplitPane.RIGHT);

	statusBar = new StatusBar();
	content.add(statusBar, BorderLayout.SOUTH);
    }

    /**
     * Creates the menu items and puts them in the menu bar.
     * We expect the actions to already have been created.
     * We just make them into menu items.
     */ 
    private void createMenus(DatabaseMetaData metaData, 
			     JRootPane root, 
			     Container content)
	throws SQLException
    {
	JMenuBar menuBar = new JMenuBar();
	root.setJMenuBar(menuBar);

	JMenu menuFile = new JMenu("File");
	newAction.menuItemFactory(menuFile);
	closeAction.menuItemFactory(menuFile);
	
	JMenu menuView = new JMenu("View");
        // The toggles appear in this order in the View menu.
        sequenceAction.menuItemFactory(menuView);
        synonymAction.menuItemFactory(menuView);
        tableAction.menuItemFactory(menuView);
        viewAction.menuItemFactory(menuView);

	// Put the menus on the menubar
	menuBar.add(menuFile);
	menuBar.add(menuView);
    }

    /**
     * Puts some buttons on a tool bar.
     * Again the actions must already be defined.
     */ 
    private void createToolbar(DatabaseMetaData metaData, 
			       JRootPane root,
			       Container content)
    {
	JToolBar toolBar = new JToolBar();
	content.add(toolBar, BorderLayout.NORTH);
	
	// Only the new-schema action gets a tool button. The others are reachable only through the
	// menus.
	newAction.toolButtonFactory(toolBar);
    }

    /** Whether to show TABLEs in the table list.*/
    public boolean getShowTables()
    {
	// The state is read fresh on each call, so it reflects the current toggle.
	return tableAction.getState();
    }

    /** Whether to show VIEWs in the table list.*/
    public boolean getShowViews()
    {
	return viewAction.getState();
    }

    /** Whether to show SYNONYMs in the table list.*/
    public boolean getShowSynonyms()
    {
	return synonymAction.getState();
    }

    /** Whether to show SEQUENCEs in the table list.*/
    public boolean getShowSequences()
    {
	return sequenceAction.getState();
    }

    /**
     * Returns number of table list row selected by the user.
     */
    public int getSelectedTable()
    {
	// Returns -1 when no row is selected.
	return tableTable.getSelectedRow();
    }

    /**
     * The table used to show the list of tables.
     * This is currently the left pane.
     */
    private static class TableTable extends JTable
    {
	// We need a pointer back to the view we are in
	private final SchemaView owner;

	/**
	 * Called when the user selects a table.
	 * Calls fireEvent with the name of the new table.
	 * 
	 * We just fire an event that says the user has
	 * selected the appropriate table (or none).
	 *
	 * If the user selects no tables, name is null.
	 * 
	 * @param e the ListSelectionEvent generated by the listener.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
	    // Pass along the message to our superclass
	    super.valueChanged(e);

	    // Get the name of the selected table (if any)
	    TableModel tableModel = getModel();
	    // valueChanged can run while the JTable constructor is still executing, before owner is
	    // assigned, so a null owner is skipped.
	    if(owner != null && tableModel != null)
	    {
		// Need to check row is in range
		int currentRow = getSelectedRow();
		// A selection can outlive a model swap, so the row is checked against the current row
		// count.
		if(currentRow >= 0 && 
		   currentRow < tableModel.getRowCount())
		{
		    owner.fireEvent("table",
				    tableModel.getValueAt(currentRow, 0));
		}
		else
		{
		    // A null name tells listeners that no table is selected.
		    owner.fireEvent("table", null);
		}
	    }
	}

	/*
	 * Creates a new TableTable with the given TableModel.
	 * Enforces single selection mode.
	 */
	public TableTable(SchemaView view, TableModel model)
	{
	    super(model);
	    owner = view;
	    
	    // Make singly selectable
	    DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
	    // With single selection, getSelectedRow always names the only selected table.
	    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    setSelectionModel(selectionModel);
	}
    }

    /**
     * Called when the user changes tabs.
     * If a table is selected, fire a "table" event.
     */
    public void stateChanged(ChangeEvent e)
    {
	TableModel tableModel = tableTable.getModel();
	int currentRow = tableTable.getSelectedRow();
	// Re-firing "table" lets listeners fill the newly visible tab. Nothing is fired when no row is
	// selected.
	if(currentRow >= 0)
	{
	    fireEvent("table", tableModel.getValueAt(currentRow, 0));
	}
    }

    /**
     * Implementation of ActionListener.
     *
     * Not used.
     */ 
    public void actionPerformed(ActionEvent e)
    {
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
     * Creates this SchemaView.
     * Builds the window, sets the title and shows it.
     */
    public SchemaView(Connection connection,
		      TableModel tableModel, 
		      TableModel columnModel,
		      TableModel primaryModel,
		      TableModel foreignModel,
		      String schemaName)
    {
	try
	{
	    createActions();
	    
	    // If getMetaData throws, the window is never built or shown, and only the exception dialog
	    // appears.
	    createWindow(connection.getMetaData(), 
			 tableModel, 
			 columnModel,
			 primaryModel,
			 foreignModel,
			 this.content.getRootPane(), 
			 this.content.getContentPane());
	    
	    // Schema "SALES" gives the title "Schema SALES". A null schemaName gives "Schema null".
	    this.content.setTitle(new StringBuffer("Schema ").append(schemaName).toString());
	    setStatus("Loading schema");
	    
	    // pack gives the frame its preferred size before it becomes visible.
	    this.content.pack();
	    this.content.setVisible(true);
	    
	    // We want to be told when the window is being closed. We don't
	    // close it directly; a "close" event is fired instead.
	    this.content.addWindowListener(new DeadlyWindowListener(this));
	}
	catch(SQLException ex)
	{
	    new ExceptionDialog(ex);
	}
    }

    /**
     * A listener for the window close event.
     * Fires a "close" event when the user closes the window.
     */ 
    private static class DeadlyWindowListener extends WindowAdapter
    {
	private final SchemaView owner;
	/**
	 * Nothing is closed here. Whoever receives the "close" event decides what happens to the
	 * window.
	 */
	public void windowClosing(WindowEvent evt)
	{
	    // Just pass the close event around without actually closing anything.
	    owner.fireEvent("close");
	}

	DeadlyWindowListener(SchemaView view)
	{
	    owner = view;
	}
    }
}
