/*
 * Runs IdAdderFilter with element lists, a single element or a level, checking which ids are given
 * and replaced, and rejects an unknown parameter.
 */
package net.sf.evvovia.xml.id;

import static org.junit.Assert.*;

import net.sf.evvovia.xtcl.XtclRun;

import org.junit.Test;

/**
 * IdAdderFilter as FILTER in a CHAIN.
 */
public class IdAdderFilterTest {

    @Test
    public void namedElementsOrLevelsGetNewIds() throws Exception {
        XtclRun x = new XtclRun();
        x.write("in.xml", "<doc><sec><p>one</p><p id='p2'>two</p><p id='p2'>dup</p></sec><sec><p>three</p></sec></doc>");
        x.run("FILTER $e=net.sf.evvovia.xml.id.IdAdderFilter (elements=\"p sec\")\nCHAIN in.xml $e elements.xml\n"
                + "FILTER $one=net.sf.evvovia.xml.id.IdAdderFilter (element=sec)\nCHAIN in.xml $one element.xml\n"
                + "FILTER $l=net.sf.evvovia.xml.id.IdAdderFilter (level=1)\nCHAIN in.xml $l level.xml\n");
        // p2 is in use, so the counter skips it; the repeated p2 is replaced
        assertTrue(x.read("elements.xml"), x.read("elements.xml").endsWith("<doc><sec id=\"sec1\"><p id=\"p1\">one</p>"
                + "<p id=\"p2\">two</p><p id=\"p3\">dup</p></sec><sec id=\"sec2\"><p id=\"p4\">three</p></sec></doc>"));
        // With element=sec only sec elements get ids, yet the repeated p2 is still replaced,
        // taking p1 from the p counter.
        assertTrue(x.read("element.xml").endsWith("<doc><sec id=\"sec1\"><p>one</p><p id=\"p2\">two</p><p id=\"p1\">dup</p></sec>"
                + "<sec id=\"sec2\"><p>three</p></sec></doc>"));
        // With level=1 the root and the sec elements get ids, while the p elements keep theirs
        // except the duplicate.
        assertTrue(x.read("level.xml").endsWith("<doc id=\"doc1\"><sec id=\"sec1\"><p>one</p><p id=\"p2\">two</p><p id=\"p1\">dup</p>"
                + "</sec><sec id=\"sec2\"><p>three</p></sec></doc>"));
        // An unknown parameter ends the script with code 1.
        assertTrue(x.fail("FILTER $bad=net.sf.evvovia.xml.id.IdAdderFilter (colour=red)\n").endsWith("code 1"));
    }
}
