/*
 * Lets tests drive real Swing windows: find showing windows by title, search their component
 * trees, press buttons and menu items, and poll for state. Every read and click runs on the event
 * dispatch thread through invokeAndWait, while the test thread sleeps between polls, so the GUI
 * keeps working during a wait. It also points user.home at a new temporary folder and writes a
 * vienna.xml there, so the configuration code reads test data.
 */
package uk.co.selvetec.framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper for the Swing windows, run under Xvfb.
 */
public class SwingRun {

    /** Polls until the value is there (not null, not false). */
    public static <T> T waitFor(String what, Callable<T> value) throws Exception {
        // Twenty-second limit; each poll costs one round trip to the event thread plus a 50 ms
        // sleep.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The one-element array lets the lambda hand out its result, since a lambda can only
            // read effectively final locals.
            final Object[] v = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    v[0] = value.call();
                } catch (Exception e) {
                    // An exception, such as an index out of range while a table is still empty,
                    // counts as not ready yet.
                    v[0] = null;
                }
            });
            // Both null and Boolean.FALSE mean keep waiting, so value can be a condition or the
            // awaited object itself.
            if (v[0] != null && !Boolean.FALSE.equals(v[0])) {
                return (T) v[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("waited in vain for " + what);
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The showing windows with the title. */
    public static List<Window> windows(String title) {
        List<Window> found = new ArrayList<Window>();
        for (Window w : Window.getWindows()) {
            // Only frames and dialogs have titles; other windows get null and never match.
            String t = (w instanceof Frame) ? ((Frame) w).getTitle() : (w instanceof Dialog) ? ((Dialog) w).getTitle() : null;
            // Hidden and disposed windows are skipped, so a closed dialog drops out of the result.
            if (w.isShowing() && title.equals(t)) {
                found.add(w);
            }
        }
        return found;
    }

    public static Window window(String title) throws Exception {
        return waitFor("window " + title, () -> windows(title).isEmpty() ? null : windows(title).get(0));
    }

    /** The components of the type in the container, in tree order. */
    public static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth first, with each child listed before its descendants; the tests look tables up by
        // index in this order.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add((T) child);
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        // A JMenu's items live in its popup, not among its children, so they are added here; they
        // are not searched any deeper.
        if (c instanceof javax.swing.JMenu) {
            for (Component child : ((javax.swing.JMenu) c).getMenuComponents()) {
                if (type.isInstance(child)) {
                    found.add((T) child);
                }
            }
        }
        return found;
    }

    /** Clicks the button or menu item with the text. */
    public static void click(Container c, String text) throws Exception {
        // When several buttons have the same text, the first one in tree order is clicked.
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                // invokeAndWait returns only after doClick has run on the event thread, so the
                // button's listeners have run when click returns.
                edt(() -> b.doClick());
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + c);
    }

    public static void closeAll() throws Exception {
        edt(() -> {
            // Disposes every window the JVM knows, shown or not, so nothing carries over into the
            // next test.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** A new home folder for the configuration file. */
    public static File home() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // Changes user.home for the whole JVM and all code that runs after this.
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /** A vienna.xml in the home folder, with the given connections. */
    public static File config(File home, String connections) throws Exception {
        File f = new File(home, "vienna.xml");
        // Fixed options: passwords saved, 50 maximum rows, table font Serif bold italic 14, text
        // font Monospaced plain 11; ConfigModelTest asserts these values.
        Files.write(f.toPath(), ("<vienna><options><savepassword>true</savepassword><maxrows>50</maxrows>"
                + "<tablefont><family>Serif</family><style>bold,italic</style><size>14</size></tablefont>"
                + "<textfont><family>Monospaced</family><style>plain</style><size>11</size></textfont>"
                + "</options>" + connections + "</vienna>").getBytes("UTF-8"));
        return f;
    }

    public static String connection(String name, String url, String driver, String user, String password) {
        // Values are inserted as they are, with no XML escaping, so they must hold no markup
        // characters such as < or &.
        return "<connection><name>" + name + "</name><url>" + url + "</url><driver>" + driver + "</driver>"
                + "<username>" + user + "</username><password>" + password + "</password></connection>";
    }
}
