/*
 * Checks the type database built from the fixture: how transformations are chosen between types by
 * cost and variant, how failing steps are skipped, how a detector filter recognizes a document's
 * type, and how a context inside a type maps to a part type.
 */
package net.sf.evvovia.xml.type;

import static org.junit.Assert.*;

import net.sf.evvovia.xtcl.Context;

import org.junit.Test;

/**
 * The type database filled by XTCL, and type detection by TYPEDETECTORFILTER.
 */
public class TypeDatabaseTest {

    private final TypeFixture x;

    public TypeDatabaseTest() throws Exception {
        x = new TypeFixture();
    }

    @Test
    public void transformationsAreFoundDirectlyByTheCheapestRouteOrNotAtAll() throws Exception {
        TypeDatabaseImpl db = x.database();
        // Types are fetched by their combined typeType:identification id.
        Type article = db.getType("name:article");
        Type draft = db.getType("name:draft");
        Type book = db.getType("name:book");
        Type html = db.getType("name:html");
        // The fixture's types.xml defines six types.
        assertEquals(6, db.getTypesCount());

        assertTrue(db.getTransformation(article, book, Variant.NO_VARIANT) instanceof StyleTypeTransformation);
        // A named variant gets a different transformation object from the unnamed one.
        assertNotSame(db.getTransformation(article, book, Variant.NO_VARIANT),
                db.getTransformation(article, book, new VariantImpl("short")));
        // From a type to itself no transformation is needed, so the result is null.
        assertNull(db.getTransformation(book, book, Variant.NO_VARIANT));

        // draft -> book by filter (1) -> html by stylesheet (10) beats draft -> article -> book -> html
        TypeTransformation route = db.getTransformation(draft, html, Variant.NO_VARIANT);
        assertTrue(route instanceof MultiTransformationImpl);
        assertEquals(1 + 1 + 10, route.getCosts(), 0.001);
        // A second lookup returns the same object, so a route is kept once found.
        assertSame(route, db.getTransformation(draft, html, Variant.NO_VARIANT));
        // a sub type reaches its parent's targets through the identity step
        assertEquals(1 + 0.1 + (1 + 1 + 1), db.getTransformation(draft, db.getType("name:section"), Variant.NO_VARIANT).getCosts(), 0.001);

        // No route exists from poem to html, nor back from html to article.
        assertNull(db.getTransformation(db.getType("name:poem"), html, Variant.NO_VARIANT));
        assertNull(db.getTransformation(html, article, Variant.NO_VARIANT));
    }

    @Test
    public void routesWeighSmallCostsKeepOpenTypesAndSkipStepsThatFail() throws Exception {
        // Types a, z, m, b and s form a sub type chain with one filter step from s to b. v1 to v4
        // are linked by single filter steps of variants v and w. The step from v4 to a mixes a
        // loadable filter, a missing class and a style of unknown type.
        x.write("routes.xml", "<types><type by-name='a'/><type by-name='z'><subtype-of by-name='a'/></type>"
                + "<type by-name='m'><subtype-of by-name='z'/></type><type by-name='b'><subtype-of by-name='a'/></type>"
                + "<type by-name='s'><subtype-of by-name='m'/></type>"
                + "<transformation source-name='s' target-name='b'><filter class='" + TypeFixture.FILTER + "'/></transformation>"
                + "<type by-name='v1'/><type by-name='v2'/><type by-name='v3'/><type by-name='v4'/>"
                + "<transformation source-name='v1' target-name='v2' variant='v'><filter class='" + TypeFixture.FILTER + "'/></transformation>"
                + "<transformation source-name='v1' target-name='v3' variant='v'><filter class='" + TypeFixture.FILTER + "'/></transformation>"
                + "<transformation source-name='v2' target-name='v4' variant='v'><filter class='" + TypeFixture.FILTER + "'/></transformation>"
                + "<transformation source-name='v3' target-name='v4' variant='w'><filter class='" + TypeFixture.FILTER + "'/></transformation>"
                + "<transformation source-name='v4' target-name='a'><filter class='" + TypeFixture.FILTER + "'/>"
                + "<filter class='no.such.Filter'/><style href='x.xsl' type='unknown'/></transformation></types>");
        // The database is taken from the script's context after CHAIN has filled it.
        TypeDatabaseImpl db = (TypeDatabaseImpl) x.context("TYPEDATABASE $db\nCHAIN routes.xml $db\n").get("$db");
        // s -> m -> z -> a by three identity steps (0.3) beats s -> b by filter -> a (1.1)
        assertEquals(1 + 0.3, db.getTransformation(db.getType("name:s"), db.getType("name:a"), Variant.NO_VARIANT).getCosts(), 0.001);
        // v4 is open through v2 when v3, with a step to v4 of another variant only, becomes the pivot
        TypeTransformation variant = db.getTransformation(db.getType("name:v1"), db.getType("name:v4"), new VariantImpl("v"));
        assertNotNull(variant);
        // Only the route through v2 uses steps of variant v all the way; v3's step to v4 belongs
        // to w.
        assertEquals(1 + 1 + 1, variant.getCosts(), 0.001);
        // the filter that loads is kept once; the class that does not and the unknown style type add nothing
        assertEquals(1 + 1, db.getTransformation(db.getType("name:v4"), db.getType("name:a"), Variant.NO_VARIANT).getCosts(), 0.001);
    }

    @Test
    public void detectorFindsTypesByDoctypeRootAndNamespace() throws Exception {
        // Comments before TypeFixture.ARTICLE and inside the root must not disturb detection.
        x.write("article.xml", "<!--before-->" + TypeFixture.ARTICLE + "<article><!--in-->text</article>");
        x.write("book.xml", "<book/>");
        x.write("page.xml", "<page xmlns='http://www.w3.org/1999/xhtml'/>");
        x.write("other.xml", "<other/>");
        // Detection by doctype or root name, by the XHTML namespace, and a fallback to
        // UNKNOWN:UNKNOWN for an unknown root.
        String[][] cases = { { "article.xml", "name:article" }, { "book.xml", "name:book" },
                { "page.xml", "name:html" }, { "other.xml", "UNKNOWN:UNKNOWN" } };
        for (int i = 0; i < cases.length; i++) {
            Context c = x.context("TYPEDATABASE $db\nCHAIN types.xml $db\n"
                    + "TYPEDETECTORFILTER $t type-database=$db\nCHAIN " + cases[i][0] + " $t out.xml\n");
            Type t = ((TypeDetectorFilter) c.get("$t")).getType();
            assertEquals(cases[i][0], cases[i][1], t.getTypeType() + ":" + t.getIdentification());
        }
        // quiet, the filter is stored all the same
        assertEquals("", x.run("TYPEDATABASE $db\nCHAIN types.xml $db\nTYPEDETECTORFILTER $t type-database=$db\nCHAIN article.xml $t out.xml\n", "-q"));
        // The detector passes the document on, comments included.
        assertTrue(x.read("out.xml"), x.read("out.xml").endsWith("<article><!--in-->text</article>"));
    }

    @Test
    public void partOfContextGivesThePartsType() throws Exception {
        TypeDatabaseImpl db = x.database();
        Type book = db.getType("name:book");
        // The chapter context of a book holds a section, while the root context alone has no part
        // type.
        assertEquals(db.getType("name:section"), book.getTypeForContext(new TypeContextImpl("/book/chapter/")));
        assertNull(book.getTypeForContext(new TypeContextImpl("/book")));
    }
}
