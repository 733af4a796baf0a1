/*
 * Declares a manager type that also reports an access name as a string.
 */
package net.sf.evvovia.management.test;

public interface AccessManager extends Manager {
	public String getAccessName();
}
