/*
 * Drives one ConfigModel through loading, refused and accepted changes, event reporting and
 * saving, then reads the saved file back with new ConfigModel instances. The file that config
 * writes into the folder from home() decides what the first model loads.
 */
package uk.co.selvetec.vienna;

import static org.junit.Assert.*;
import static uk.co.selvetec.framework.SwingRun.*;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import uk.co.selvetec.framework.ModelEvent;

/**
 * The configuration model, loaded from and saved to ~/vienna.xml.
 */
public class ConfigModelTest {

    private static void refused(ConfigModel m, String name, String url, String driver) {
        try {
            // Any ConfigException counts as a refusal; an add that is accepted ends the test
            // through fail.
            m.addConnection(name, url, driver, "u", "p");
            fail("accepted " + name + " " + url + " " + driver);
        } catch (ConfigException e) {
            // refused
        }
    }

    @Test
    public void connectionsOptionsAndFontsAreChangedWithEventsAndSaved() throws Exception {
        config(home(), connection("one", "jdbc:a", "d.A", "u", "p"));
        ConfigModel m = new ConfigModel();
        assertEquals(50, m.getMaxRows());
        assertTrue(m.getSavePasswords());
        assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 14), m.getTableFont());
        assertEquals("p", m.getConnectionPassword("one"));

        final List<String> events = new ArrayList<String>();
        // Records each event as "field value", for example "add two".
        m.addObserver((o, arg) -> events.add(((ModelEvent) arg).getField() + " " + ((ModelEvent) arg).getValue()));
        // An empty name, an empty URL, an empty driver and a name already in use are all refused,
        // and none of them adds to events.
        refused(m, "", "jdbc:b", "d.B");
        refused(m, "two", "", "d.B");
        refused(m, "two", "jdbc:b", "");
        refused(m, "one", "jdbc:b", "d.B");
        m.addConnection("two", "jdbc:b", "d.B", "v", "q");
        // Keeping the name while changing the settings gives a single "amend two" event.
        m.amendConnection("two", "two", "jdbc:c", "d.C", "w", "r");
        try {
            m.amendConnection("two", "one", "jdbc:d", "d.D", "w", "r");
            fail("renamed to a name in use");
        } catch (ConfigException e) {
            // The failed rename leaves the URL jdbc:c from the previous amend.
            assertEquals("the connection stays as it was", "jdbc:c", m.getConnectionUrl("two"));
        }
        // longer than the parser's buffer, so it is read in pieces
        String url = "jdbc:c" + new String(new char[300]).replace('\0', 'c');
        // The URL is "jdbc:c" followed by 300 more c's, 306 characters in all; the rename shows up
        // as "add three" and then "remove two".
        m.amendConnection("two", "three", url, "d.C", "w", "r");
        m.removeConnection("one");
        m.setMaxRows(99);
        m.setSavePasswords(false);
        m.setTextFont(new Font("Serif", Font.BOLD, 20));
        // Running an empty task on the event dispatch thread and waiting for it means anything
        // already queued there has run before events is read.
        edt(() -> { });
        assertEquals("[add two, amend two, add three, remove two, remove one, maxrows 99, password false, textfont "
                + new Font("Serif", Font.BOLD, 20) + "]", events.toString());
        ConnectionListModel names = m.getConnectionListModel();
        // Two entries remain after the changes, with "three" at index 1.
        assertEquals(2, names.getSize());
        assertEquals("three", names.getElementAt(1));

        m.save();
        ConfigModel saved = new ConfigModel();
        assertEquals(99, saved.getMaxRows());
        assertEquals(url, saved.getConnectionUrl("three"));
        assertEquals("w", saved.getConnectionUserName("three"));
        // The file was saved after setSavePasswords(false), so it holds no password and the
        // reloaded value is null.
        assertNull("no passwords unless they are saved", saved.getConnectionPassword("three"));
        assertNull(saved.getConnectionModel("one"));
        assertEquals(new Font("Serif", Font.BOLD, 20), saved.getTextFont());
        // The table font, unchanged since loading, comes back from the file the same.
        assertEquals(m.getTableFont(), saved.getTableFont());

        m.setSavePasswords(true);
        // With the flag on again, the next save writes the password that m still holds.
        m.save();
        assertEquals("r", new ConfigModel().getConnectionPassword("three"));
    }
}
