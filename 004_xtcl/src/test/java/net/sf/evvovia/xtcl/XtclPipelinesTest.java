/*
 * Runs CHAIN, FILTER, SAXSOURCE and the resolver options through whole scripts and compares the
 * files they write. wrap.xsl copies the document inside an element named by its tag parameter, w
 * by default, and count.xsl writes the number of elements as text.
 */
package net.sf.evvovia.xtcl;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * CHAIN, FILTER, SAXSOURCE and the resolvers, run through Main.
 */
public class XtclPipelinesTest {

    /**
     * Shared opening of every stylesheet the tests write.
     */
    private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";

    private XtclRun x;

    @Before
    public void files() throws Exception {
        x = new XtclRun();
        x.write("a.xml", "<doc><p>hello</p></doc>");
        x.write("wrap.xsl", XSL + "<xsl:param name='tag' select=\"'w'\"/><xsl:template match='/'>"
                + "<xsl:element name='{$tag}'><xsl:copy-of select='.'/></xsl:element></xsl:template></xsl:stylesheet>");
        x.write("count.xsl", XSL + "<xsl:output method='text'/><xsl:template match='/'>"
                + "elements=<xsl:value-of select='count(//*)'/></xsl:template></xsl:stylesheet>");
    }

    @Test
    public void chainsRunThroughStylesheetsIntoFilesAndDocuments() throws Exception {
        // The chains take their input as a file name, a FILE variable or a loaded document, their
        // stylesheets as file names or a loaded document, and their target as a file or a
        // DOCUMENT. A chain with no stylesheet copies its input.
        String out = x.run("FILE $f=a.xml\nLOAD $style=wrap.xsl\nDOCUMENT $d\n"
                + "CHAIN a.xml wrap.xsl one.xml\nCHAIN $f $style count.xsl two.txt\n"
                + "CHAIN $f wrap.xsl $d\nSAVE $d=dom.xml\nCHAIN $f copy.xml\nLOAD $a=a.xml\nCHAIN $a wrap.xsl loaded.xml\n");
        assertTrue(x.read("one.xml").endsWith("<w><doc><p>hello</p></doc></w>"));
        // count.xsl runs after wrap.xsl, so it counts w, doc and p, giving 3. The exact match
        // holds only if the last stylesheet's text output method reaches the writer, which leaves
        // out any XML declaration.
        assertEquals("elements=3", x.read("two.txt"));
        assertTrue(x.read("dom.xml").endsWith("<w><doc><p>hello</p></doc></w>"));
        assertTrue(x.read("copy.xml").endsWith("<doc><p>hello</p></doc>"));
        assertTrue(x.read("loaded.xml").endsWith("<w><doc><p>hello</p></doc></w>"));
        assertFalse(out, out.contains("ERR"));

        x.write("broken.xsl", XSL + "<xsl:template match='/'><xsl:value-of select='1 +'/>"
                + "</xsl:template></xsl:stylesheet>");
        // A stylesheet that does not compile and an undefined input variable both give code 1.
        assertTrue(x.fail("CHAIN a.xml broken.xsl out.xml").endsWith("code 1"));
        assertTrue(x.fail("CHAIN $undefined out.xml").endsWith("code 1"));
    }

    @Test
    public void filtersTakeResolvedParametersInAndAtTheEndOfAChain() throws Exception {
        // $f is resolved to its File when FILTER runs, and the filter writes that File as a path.
        String out = x.run("FILE $f=a.xml\nFILTER $p=net.sf.evvovia.xtcl.ParameterFilter (mark=yes file=$f)\n"
                + "CHAIN a.xml $p wrap.xsl mid.xml\nCHAIN a.xml wrap.xsl $p end.xml\n");
        assertTrue(out, out.contains("OK FILTER $p=net.sf.evvovia.xtcl.ParameterFilter"));
        String file = new java.io.File(x.dir, "a.xml").getPath();
        // Placed before wrap.xsl, the filter marks doc; placed after it, the filter marks w.
        assertTrue(x.read("mid.xml"), x.read("mid.xml").contains("<w><doc file=\"" + file + "\" mark=\"yes\"><p"));
        assertTrue(x.read("end.xml"), x.read("end.xml").contains("<w file=\"" + file + "\" mark=\"yes\"><doc"));

        String bad = x.run("FILTER $bad=no.such.Filter\nDUMP CONTEXT\nEND\n");
        assertTrue(bad, bad.contains("ERR FILTER $bad=no.such.Filter"));
        // A filter class that cannot be loaded leaves no variable behind.
        assertFalse(bad, bad.contains("$bad :"));
        assertTrue(x.fail("FILTER $bad=no.such.Filter\n").endsWith("code 1"));
    }

    @Test
    public void saxSourcesAreReadByChains() throws Exception {
        // The named reader parses a.xml, and CHAIN takes the SAXSOURCE as its input.
        x.run("SAXSOURCE $s=net.sf.evvovia.xtcl.resolver.XTResolvingReader a.xml\nCHAIN $s wrap.xsl s.xml\n");
        assertTrue(x.read("s.xml").endsWith("<w><doc><p>hello</p></doc></w>"));
    }

    @Test
    public void uriResolverServesContextVariablesAndClassPathStylesheets() throws Exception {
        // Through the resolver named by -u, the java: include is read from the class path and
        // document('xtcl:$doc') reads the loaded $doc.
        x.write("r.xsl", XSL + "<xsl:include href='java:net/sf/evvovia/xtcl/common.xsl'/><xsl:template match='/'>"
                + "<r><xsl:call-template name='greet'/><xsl:for-each select='other/q'><q n='{.}'>"
                + "<xsl:value-of select=\"document('xtcl:$doc')/doc/p\"/></q></xsl:for-each></r>"
                + "</xsl:template></xsl:stylesheet>");
        x.write("other.xml", "<other><q>1</q><q>2</q></other>");
        x.run("LOAD $doc=a.xml\nCHAIN other.xml r.xsl r.xml\nCHAIN other.xml r.xsl wrap.xsl w.xml\n", "-u", "net.sf.evvovia.xtcl.resolver.XTResolver");
        assertTrue(x.read("r.xml"), x.read("r.xml").endsWith("<r>from the class path<q n=\"1\">hello</q><q n=\"2\">hello</q></r>"));
        // The same resolution works when a second stylesheet follows in the chain.
        assertTrue(x.read("w.xml"), x.read("w.xml").endsWith("<w><r>from the class path<q n=\"1\">hello</q><q n=\"2\">hello</q></r></w>"));
        // Without LOAD $doc, the xtcl: lookup fails with a message naming the empty variable.
        assertTrue(x.fail("CHAIN other.xml r.xsl r.xml\n", "-u", "net.sf.evvovia.xtcl.resolver.XTResolver").contains("No value in $doc"));
    }

    @Test
    public void resolvingReaderReadsDoctypesThroughTheCatalog() throws Exception {
        // xml.catalog.files is set for the tests; it maps the public id to a local DTD
        x.write("g.xml", "<!DOCTYPE g PUBLIC '-//evvovia//DTD Greeting//EN' 'http://nowhere.invalid/g.dtd'><g>&who;</g>");
        // -r names the reader class, which is used both when CHAIN reads a FILE variable and when
        // LOAD reads a file.
        x.run("FILE $g=g.xml\nCHAIN $g chained.xml\nLOAD $l=g.xml\nSAVE $l=loaded.xml\n",
                "-r", "net.sf.evvovia.xtcl.resolver.XTResolvingReader");
        // The expansion of &who; shows that the DTD came through the catalog.
        assertTrue(x.read("chained.xml").endsWith("<g>the catalog</g>"));
        assertTrue(x.read("loaded.xml").endsWith("<g>the catalog</g>"));
    }
}
