/*
 * Simplest manager: no dependencies and a fixed name.
 */
package net.sf.evvovia.management.test;

public class MyManager implements Manager {

	public String getName() {
		return "MyManager name ";
	}

}
