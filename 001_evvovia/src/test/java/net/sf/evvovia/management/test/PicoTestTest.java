/*
 * Runs PicoTest's main method, captures what it prints, and expects the report of one passed test.
 */
package net.sf.evvovia.management.test;

import static org.junit.Assert.*;

import net.sf.evvovia.xtcl.XtclRun;

import org.junit.Test;

/**
 * PicoTest run as the program it is.
 */
public class PicoTestTest {

    @Test
    public void reportsItsTestOk() throws Exception {
        String out = XtclRun.capture("", () -> PicoTest.main(new String[0]));
        assertTrue(out, out.contains("OK (1 test)"));
    }
}
