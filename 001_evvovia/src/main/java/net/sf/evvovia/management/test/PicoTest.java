/*
 * JUnit test that registers the three manager implementations in a PicoContainer, each keyed by
 * its interface, then checks that the container can build an access manager. The container fills
 * constructor arguments by type: MyAccessManager needs a Manager and a DatabaseManager, and
 * MyDatabaseManager needs a Manager.
 */
package net.sf.evvovia.management.test;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.picocontainer.MutablePicoContainer;
import org.picocontainer.defaults.DefaultPicoContainer;

public class PicoTest extends TestCase {

	public static void main(String[] args) {
		TestRunner.run(PicoTest.class);
	}

	MutablePicoContainer pico;

	protected void setUp() throws Exception {
		super.setUp();
		pico = new DefaultPicoContainer();
		pico.registerComponentImplementation(Manager.class, MyManager.class);
		pico.registerComponentImplementation(DatabaseManager.class,
				MyDatabaseManager.class);
		pico.registerComponentImplementation(AccessManager.class,
				MyAccessManager.class);

	}

	public void testGetComponentInstance() {
		// Asking for the access manager makes the container build its dependencies first.
		AccessManager am = (AccessManager) pico
				.getComponentInstance(AccessManager.class);
		Assert.assertNotNull("cannot get MyAccessManager", am);
	}

}
