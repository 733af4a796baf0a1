/*
 * Runs HrefReplacerFilter as a FILTER in a CHAIN. It checks that the filter reports its parsed
 * context patterns and copies the document through unchanged. It also checks that a pattern
 * without an expression makes the script fail.
 */
package net.sf.evvovia.docbook.sax;

import static org.junit.Assert.*;

import net.sf.evvovia.xtcl.XtclRun;

import org.junit.Test;

/**
 * HrefReplacerFilter as FILTER in a CHAIN.
 */
public class HrefReplacerFilterTest {

    @Test
    public void takesContextPatternsAndPassesTheDocument() throws Exception {
        XtclRun x = new XtclRun();
        x.write("in.xml", "<doc><a href='http://x'>link<!--note--></a></doc>");
        // The quotes keep the comma- and semicolon-separated list together as a single word of the
        // parameter list.
        String out = x.run("FILTER $h=net.sf.evvovia.docbook.sax.HrefReplacerFilter (context-pattern=\"/doc/a/@href,/doc/img/@src;^http\")\n"
                + "CHAIN in.xml $h out.xml\n");
        // The script's report lists each parsed context pattern; this checks the second one, with
        // its attribute and expression.
        assertTrue(out, out.contains("ContextPattern[context=TypeContextImpl[/doc/img] attribute={}src(src) pattern=^http"));
        // The filter leaves the document unchanged, including the comment inside the link.
        assertTrue(x.read("out.xml").endsWith("<doc><a href=\"http://x\">link<!--note--></a></doc>"));
        // a pattern without ';' has no expression
        assertTrue(x.fail("FILTER $h=net.sf.evvovia.docbook.sax.HrefReplacerFilter (context-pattern=/doc/a/@href)\n").endsWith("code 1"));
    }
}
