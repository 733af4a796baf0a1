/*
 * Declares a manager type that also reports a database name as a string.
 */
package net.sf.evvovia.management.test;

public interface DatabaseManager extends Manager {
	public String getDBName();
}
