/*
 * Checks which elements SlidesUnwrapFilter unwraps and which subtrees it drops, with default and
 * set parameters, and that an unknown parameter stops the script.
 */
package net.sf.evvovia.docbook.sax;

import static org.junit.Assert.*;

import net.sf.evvovia.xtcl.XtclRun;

import org.junit.Test;

/**
 * SlidesUnwrapFilter as FILTER in a CHAIN.
 */
public class SlidesUnwrapFilterTest {

    @Test
    public void subtreesAreDroppedAndElementsUnwrapped() throws Exception {
        XtclRun x = new XtclRun();
        x.write("in.xml", "<all><slides><foil>one</foil><slidesinfo><title>Info</title></slidesinfo>"
                + "<foil><title>A</title></foil></slides></all>");
        x.run("FILTER $s=net.sf.evvovia.docbook.sax.SlidesUnwrapFilter\nCHAIN in.xml $s default.xml\n"
                + "FILTER $n=net.sf.evvovia.docbook.sax.SlidesUnwrapFilter (ignored-elements=\"all foil\" ignored-tree-roots=title)\n"
                + "CHAIN in.xml $n named.xml\n"
                + "FILTER $t=net.sf.evvovia.docbook.sax.SlidesUnwrapFilter (ignored-tree-roots=\"slidesinfo title\")\n"
                + "CHAIN in.xml $t nested.xml\n");
        // By default slides is unwrapped, keeping its children, and the slidesinfo tree is
        // dropped.
        assertTrue(x.read("default.xml"), x.read("default.xml").endsWith("<all><foil>one</foil><foil><title>A</title></foil></all>"));
        // Set lists replace the defaults: all and foil are unwrapped and title trees dropped,
        // while slides and an emptied slidesinfo are kept.
        assertTrue(x.read("named.xml"), x.read("named.xml").endsWith("<slides>one<slidesinfo/></slides>"));
        // a listed root inside a removed tree does not end the removal early
        assertTrue(x.read("nested.xml"), x.read("nested.xml").endsWith("<all><foil>one</foil><foil/></all>"));
        // An unknown parameter makes the script exit with code 1.
        assertTrue(x.fail("FILTER $s=net.sf.evvovia.docbook.sax.SlidesUnwrapFilter (other=1)\n").endsWith("code 1"));
    }
}
