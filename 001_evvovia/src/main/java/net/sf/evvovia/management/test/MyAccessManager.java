/*
 * Implements the access manager on top of two collaborators passed to the constructor: its name
 * joins the database manager's DB name with the plain manager's name.
 */
package net.sf.evvovia.management.test;

public class MyAccessManager implements AccessManager {

	private Manager manager;

	private DatabaseManager dbManager;

	public MyAccessManager(Manager manager, DatabaseManager dbManager) {
		super();
		this.manager = manager;
		this.dbManager = dbManager;
	}

	public String getAccessName() {
		return "MAM: Access Name ";
	}

	public String getName() {
		// Both collaborators must be non-null, or this throws NullPointerException.
		return "[MAM: Name " + dbManager.getDBName() + manager.getName() + "]";
	}

}
