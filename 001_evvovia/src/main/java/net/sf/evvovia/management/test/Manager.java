/*
 * Root manager interface: each implementation reports its name as a string.
 */
package net.sf.evvovia.management.test;

public interface Manager {
	public String getName();
}
