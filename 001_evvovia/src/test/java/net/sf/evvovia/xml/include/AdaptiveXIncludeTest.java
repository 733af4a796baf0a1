/*
 * Exercises adaptive conversion and include expansion on a small set of files: an article that
 * includes a draft from a subdirectory, and a book that includes the article in a chapter and a
 * section at its top level. The tests check targets and variants, reuse of a filter, expansion
 * through both the program and a chain, failures for circular and missing includes, and the type
 * database test program.
 */
package net.sf.evvovia.xml.include;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import net.sf.evvovia.xml.type.TypeFixture;
import net.sf.evvovia.xtcl.XtclRun;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * ADAPTIVEFILTER, ADAPTIVEXINCLUDER, the AdaptiveXIncluder program and the type database test
 * program.
 */
public class AdaptiveXIncludeTest {

    /**
     * The include namespace declaration put on the root of each test document.
     */
    private static final String AXI = " xmlns:axi='http://evvovia.sf.net/ns/axi/1.0'";
    /**
     * Script lines that build the type database $db from the fixture's types.xml.
     */
    private static final String DB = "TYPEDATABASE $db\nCHAIN types.xml $db\n";

    private final TypeFixture x;

    /** The file's text without its include namespace declarations. */
    private String read(String name) throws Exception {
        return x.read(name).replaceAll(" xmlns:axi=\"[^\"]*\"", "");
    }

    public AdaptiveXIncludeTest() throws Exception {
        x = new TypeFixture();
        // The href is relative, so it is resolved against article.xml's own location.
        x.write("article.xml", TypeFixture.ARTICLE + "<article" + AXI + ">text<axi:include href='sub/draft.xml'/></article>");
        x.write("sub/draft.xml", "<draft>early</draft>");
        x.write("book.xml", "<book" + AXI + "><chapter><axi:include href='article.xml'/></chapter>"
                + "<axi:include href='section.xml'/></book>");
        x.write("section.xml", "<section>part</section>");
    }

    @Test
    public void adaptiveFilterConvertsAlongTheRouteWithTheOutputProperties() throws Exception {
        x.run(DB + "ADAPTIVEFILTER $html type-database=$db (target-name=html)\nCHAIN article.xml $html out.html\n"
                + "ADAPTIVEFILTER $short type-database=$db (target-name=book variant=short)\nCHAIN article.xml $short short.xml\n"
                + "CHAIN article.xml $short again.xml\n"
                + "ADAPTIVEFILTER $book type-database=$db (target-name=book)\nCHAIN book.xml $book same.xml\n"
                + "ADAPTIVEFILTER $none type-database=$db\nCHAIN article.xml $none none.xml\n");
        String html = x.read("out.html");
        // The html target takes its output properties from the transformation, so no XML
        // declaration is written and line breaks appear.
        assertFalse(html, html.startsWith("<?xml"));
        assertTrue(html, html.contains("\n") && html.contains(">none</body>"));
        assertTrue(read("short.xml"), read("short.xml").contains("<book title=\"short\"><chapter>text<axi:include"));
        // a filter used again routes the next document afresh
        assertEquals(x.read("short.xml"), x.read("again.xml"));
        // The book already has the target type, so nothing is converted, and this filter does not
        // expand includes.
        assertTrue(read("same.xml"), read("same.xml").endsWith("<book><chapter><axi:include href=\"article.xml\"/></chapter><axi:include href=\"section.xml\"/></book>"));
        // the root's namespace declarations pass on with it
        assertTrue(x.read("none.xml"), x.read("none.xml").endsWith("<article" + AXI.replace('\'', '"') + ">text<axi:include href=\"sub/draft.xml\"/></article>"));
        // An unset database variable ends the script with code 1.
        assertTrue(x.fail("ADAPTIVEFILTER $a type-database=$nodb\n").endsWith("code 1"));
    }

    @Test
    public void includesAreReplacedByConvertedContentInProgramAndChain() throws Exception {
        // The article in the chapter and the draft it includes both arrive converted to the
        // chapter's context type, while the top-level section comes through unchanged.
        String expected = "<book><chapter><article converted=\"section\" twice=\"yes\">text"
                + "<draft converted=\"section\" twice=\"yes\">early</draft></article></chapter><section>part</section></book>";
        String out = new File(x.dir, "out.xml").getPath();
        String printed = XtclRun.capture("", () -> AdaptiveXIncluder.main(
                new String[] { "-d", x.types.getPath(), "-v", new File(x.dir, "book.xml").getPath(), out }));
        assertTrue(printed, printed.contains("NOW PARSING"));
        assertTrue(read("out.xml"), read("out.xml").endsWith(expected));

        // The same expansion run as a chain step must give the same result.
        x.run(DB + "ADAPTIVEXINCLUDER $x type-database=$db\nCHAIN book.xml $x chained.xml\n");
        assertTrue(read("chained.xml"), read("chained.xml").endsWith(expected));
    }

    private static Throwable includeFailure(TypeFixture x, String file) throws Exception {
        try {
            AdaptiveXIncluder.main(new String[] { "-d", x.types.getPath(), new File(x.dir, file).getPath(),
                    new File(x.dir, "out.xml").getPath() });
        } catch (SAXException e) {
            // The cause carried inside the SAXException tells the kinds of failure apart.
            return e.getException();
        }
        throw new AssertionError("no failure");
    }

    @Test
    public void circularAndMissingIncludesFail() throws Exception {
        x.write("one.xml", "<book" + AXI + "><axi:include href='two.xml'/></book>");
        x.write("two.xml", "<book" + AXI + "><axi:include href='one.xml'/></book>");
        x.write("self.xml", "<book" + AXI + "><axi:include href='self.xml'/></book>");
        x.write("lost.xml", "<book" + AXI + "><axi:include href='nothere.xml'/></book>");
        // one.xml and two.xml include each other, so the cycle is caught one level down.
        assertTrue(includeFailure(x, "one.xml") instanceof CircularIncludeException);
        assertTrue(includeFailure(x, "self.xml") instanceof CircularIncludeException);
        assertTrue(includeFailure(x, "lost.xml") instanceof UnavailableResourceException);
        // Without arguments the program prints its usage.
        assertTrue(XtclRun.capture("", () -> AdaptiveXIncluder.main(new String[0])).contains("usage"));
    }

    @Test
    public void typeDatabaseTestProgramReadsItsFixedFile() throws Exception {
        File fixed = new File("/c:/devel/xtclbrowser/type-database.xml");
        fixed.getParentFile().mkdirs();
        // The test program reads its database only from this fixed location, so the fixture's file
        // is copied there and deleted afterwards.
        Files.copy(x.types.toPath(), fixed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        try {
            String printed = XtclRun.capture("", () -> net.sf.evvovia.xml.include.test.Main.main(new String[0]));
            assertTrue(printed, printed.contains("=== testGetTransformationsFrom Type["));
            assertTrue(printed, printed.contains("Type[draft] -> Type[html]\nMultiTransformationImpl"));
        } finally {
            fixed.delete();
        }
    }
}
