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
        Type article = db.getType("name:article");
        Type draft = db.getType("name:draft");
        Type book = db.getType("name:book");
        Type html = db.getType("name:html");
        assertEquals(6, db.getTypesCount());

        assertTrue(db.getTransformation(article, book, Variant.NO_VARIANT) instanceof StyleTypeTransformation);
        assertNotSame(db.getTransformation(article, book, Variant.NO_VARIANT),
                db.getTransformation(article, book, new VariantImpl("short")));
        assertNull(db.getTransformation(book, book, Variant.NO_VARIANT));

        // draft -> book by filter (1) -> html by stylesheet (10) beats draft -> article -> book -> html
        TypeTransformation route = db.getTransformation(draft, html, Variant.NO_VARIANT);
        assertTrue(route instanceof MultiTransformationImpl);
        assertEquals(1 + 1 + 10, route.getCosts(), 0.001);
        assertSame(route, db.getTransformation(draft, html, Variant.NO_VARIANT));
        // a sub type reaches its parent's targets through the identity step
        assertEquals(1 + 0.1 + (1 + 1 + 1), db.getTransformation(draft, db.getType("name:section"), Variant.NO_VARIANT).getCosts(), 0.001);

        assertNull(db.getTransformation(db.getType("name:poem"), html, Variant.NO_VARIANT));
        assertNull(db.getTransformation(html, article, Variant.NO_VARIANT));
    }

    @Test
    public void detectorFindsTypesByDoctypeRootAndNamespace() throws Exception {
        x.write("article.xml", "<!--before-->" + TypeFixture.ARTICLE + "<article><!--in-->text</article>");
        x.write("book.xml", "<book/>");
        x.write("page.xml", "<page xmlns='http://www.w3.org/1999/xhtml'/>");
        x.write("other.xml", "<other/>");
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
        assertTrue(x.read("out.xml"), x.read("out.xml").endsWith("<article><!--in-->text</article>"));
    }

    @Test
    public void partOfContextGivesThePartsType() throws Exception {
        TypeDatabaseImpl db = x.database();
        Type book = db.getType("name:book");
        assertEquals(db.getType("name:section"), book.getTypeForContext(new TypeContextImpl("/book/chapter/")));
        assertNull(book.getTypeForContext(new TypeContextImpl("/book")));
    }
}
