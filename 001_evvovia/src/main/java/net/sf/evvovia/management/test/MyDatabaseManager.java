/*
 * Implements the database manager with a fixed DB name; its name wraps the name of the manager
 * passed in within brackets.
 */
package net.sf.evvovia.management.test;

public class MyDatabaseManager implements DatabaseManager {

	private Manager manager;

	public MyDatabaseManager(Manager mgr) {
		super();
		manager = mgr;
	}

	public String getDBName() {
		return "MDBM: DB Name ";
	}

	public String getName() {
		return "[MDBM: Name " + manager.getName() + "]";
	}

}
