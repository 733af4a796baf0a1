/*
 * Applies one derivation command at a time to a fixed source and compares the result, checking how
 * each DerivationFilter command treats the element whose id matches.
 */
package net.sf.evvovia.lxp;

import static org.junit.Assert.*;

import net.sf.evvovia.xtcl.XtclRun;

import org.junit.Test;

/**
 * A derivation document read into DerivationFilter by CHAIN, then applied to a source.
 */
public class DerivationFilterTest {

    private static String derived(String command, String content) throws Exception {
        XtclRun x = new XtclRun();
        x.write("source.xml", "<doc><p id='a'>first <b>bold</b></p><p id='z'>last</p></doc>");
        // a processing instruction before the root element is no element's content
        x.write("derivation.xml", "<?note before?><derivation xmlns:d='http://lxp.cz/derive'><q id='a' d:do='" + command + "'>"
                + content + "</q></derivation>");
        // The same filter instance first reads the derivation document, writing no output, and
        // then transforms the source.
        x.run("FILTER $d=net.sf.evvovia.lxp.DerivationFilter\nCHAIN derivation.xml $d\nCHAIN source.xml $d out.xml\n");
        String out = x.read("out.xml");
        // the marks: original-id for new copies, derivation id, author and date
        assertTrue(out, command.startsWith("delete") || out.contains(" d:done=\"" + command + "\""));
        // Dropping the namespace declaration and the marks and evening out the copy id leaves only
        // the structural result to compare.
        return out.substring(out.indexOf("<doc>")).replaceAll(" xmlns:d=\"[^\"]*\"| d:(done|id|author|date)=\"[^\"]*\"", "")
                .replaceAll("id=\"a\\.[0-9]+\"", "id=\"a.1\""); // the counter is shared by all documents
    }

    @Test
    public void everyCommandAppliesAtTheElementWithTheSameId() throws Exception {
        String rest = "<p id=\"z\">last</p></doc>";
        // Insert and append add a copy with a new id and original-id before or after element a;
        // the -node forms drop the copied content.
        assertEquals("<doc><q id=\"a.1\" d:original-id=\"a\">new &amp; <i>text</i></q><p id=\"a\">first <b>bold</b></p>" + rest,
                derived("insert-tree", "new &amp; <i>text</i>"));
        assertEquals("<doc><p id=\"a\">first <b>bold</b></p><q id=\"a.1\" d:original-id=\"a\">new</q>" + rest,
                derived("append-tree", "new"));
        assertEquals("<doc><q id=\"a.1\" d:original-id=\"a\"/><p id=\"a\">first <b>bold</b></p>" + rest,
                derived("insert-node", "dropped"));
        assertEquals("<doc><p id=\"a\">first <b>bold</b></p><q id=\"a.1\" d:original-id=\"a\"/>" + rest,
                derived("append-node", "dropped"));
        // Replace-tree swaps in the new content under the old id, replace-node only renames the
        // element, and the delete forms remove the whole tree or just the element tags.
        assertEquals("<doc><q id=\"a\">new</q>" + rest, derived("replace-tree", "new"));
        assertEquals("<doc>" + rest, derived("delete-tree", ""));
        assertEquals("<doc><q id=\"a\">first <b>bold</b></q>" + rest, derived("replace-node", "dropped"));
        assertEquals("<doc>first <b>bold</b>" + rest, derived("delete-node", ""));
    }
}
