/*
 * Builds a test folder holding a DTD, two stylesheets and a type database file, and runs XTCL
 * scripts against it. The constructor writes all files before anything reads them, and the
 * database file points at the stylesheets through absolute file URIs. It defines six types and
 * five transformations between them, some through stylesheets and some through parameter filters.
 * context() runs a script in a fresh Context rooted at the folder, with its reports thrown away.
 * database() uses context() to build and fill a type database from the written file and returns
 * it.
 */
package net.sf.evvovia.xml.type;

import java.io.File;

import net.sf.evvovia.xtcl.CompilerBase;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.XtclRun;

/**
 * Test helper: a type database file with its stylesheets and documents, and XTCL run on them.
 * Types: article (doctype), draft (root, subtype of article), book (root), section (root, part
 * of book at /book/chapter), html (any root in the xhtml namespace), poem (no transformations).
 */
public class TypeFixture extends XtclRun {

    /**
     * Opening tag shared by both stylesheets; each one appends its templates and the closing
     * </xsl:stylesheet>.
     */
    public static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";
    /**
     * Its public identifier is the one the article type is matched by in the types file, so
     * documents with this declaration belong to article.
     */
    public static final String ARTICLE = "<!DOCTYPE article PUBLIC '-//evvovia//DTD Article//EN' 'article.dtd'>";
    /**
     * Filter class used by three transformations, each with its own name and value parameter.
     */
    public static final String FILTER = "net.sf.evvovia.xtcl.ParameterFilter";

    /**
     * The database file written by the constructor, as returned by write.
     */
    public final File types;

    public TypeFixture() throws Exception {
        write("article.dtd", "<!ELEMENT article ANY>");
        // Wraps the root's children in book/chapter and sets the title attribute from the title
        // parameter, which is 'none' unless the transformation passes one.
        write("a2b.xsl", XSL + "<xsl:param name='title' select=\"'none'\"/><xsl:template match='/'>"
                + "<book title='{$title}'><chapter><xsl:copy-of select='/*/node()'/></chapter></book>"
                + "</xsl:template></xsl:stylesheet>");
        // Turns a book into an XHTML page whose body is the book's title.
        write("b2h.xsl", XSL + "<xsl:output method='html' indent='yes'/><xsl:template match='/'>"
                + "<html xmlns='http://www.w3.org/1999/xhtml'><body><xsl:value-of select='/book/@title'/></body></html>"
                + "</xsl:template></xsl:stylesheet>");
        // The plain article to book transformation leaves the title at 'none', while variant
        // 'short' passes title=short. Article to section runs its two filters in the order
        // written.
        types = write("types.xml", "<types>"
                + "<type by-name='article'><doctype public='-//evvovia//DTD Article//EN'/></type>"
                + "<type by-name='draft'><root name='draft'/><subtype-of by-name='article'/></type>"
                + "<type by-name='book'><root name='book'/></type>"
                + "<type by-name='section'><root name='section'/><part-of by-name='book' context='/book/chapter'/></type>"
                + "<type by-name='html'><root ns='http://www.w3.org/1999/xhtml'/></type>"
                + "<type by-name='poem'><root name='poem'/></type>"
                + "<transformation source-name='article' target-name='book'><style href='" + url("a2b.xsl") + "'/></transformation>"
                + "<transformation source-name='article' target-name='book' variant='short'>"
                + "<style href='" + url("a2b.xsl") + "'><param name='title' value='short'/></style></transformation>"
                + "<transformation source-name='draft' target-name='book'>"
                + "<filter class='" + FILTER + "'><param name='draft' value='yes'/></filter></transformation>"
                + "<transformation source-name='book' target-name='html'><style href='" + url("b2h.xsl") + "'/></transformation>"
                + "<transformation source-name='article' target-name='section'>"
                + "<filter class='" + FILTER + "'><param name='converted' value='section'/></filter>"
                + "<filter class='" + FILTER + "'><param name='twice' value='yes'/></filter></transformation>"
                + "</types>");
    }

    /**
     * Absolute file URI of a name in the fixture folder, so stylesheet hrefs resolve no matter
     * which base the database reader uses.
     */
    public String url(String name) {
        return new File(dir, name).toURI().toString();
    }

    /** Runs XTCL in a context of the folder, as Main joins compiler and context, and returns it. */
    public Context context(String script) throws Exception {
        // A first Context; setRealPath makes relative names in the script resolve inside the
        // fixture folder.
        Context context = new Context();
        context.setRealPath(dir);
        // Output goes to an in-memory stream, so the blank line Script prints after each command,
        // and any report, is dropped.
        context.setOut(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
        // The script runs directly in this context rather than through Context.execute, so the
        // variables it puts stay readable on the returned context.
        new CompilerBase().compile(script).execute(context);
        return context;
    }

    /** A context whose $db holds the type database, filled by CHAIN. */
    public TypeDatabaseImpl database() throws Exception {
        // TYPEDATABASE creates $db and CHAIN fills it from types.xml. The cast throws
        // ClassCastException if $db holds any other class.
        return (TypeDatabaseImpl) context("TYPEDATABASE $db\nCHAIN types.xml $db\n").get("$db");
    }
}
