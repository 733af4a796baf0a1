/*
 * Runs Vienna.main as from the command line, inside XtclRun.capture to collect what it prints,
 * against an in-memory database built once for the class. SwingRun drives the windows that main
 * opens. The database holds two linked tables, a view and a user that the configured connections
 * log in as. Each test writes its own home folder and vienna.xml before starting Vienna, and
 * closeAll after each test disposes whatever windows remain.
 */
package uk.co.selvetec.vienna;

import static org.junit.Assert.*;
import static uk.co.selvetec.framework.SwingRun.*;

import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import net.sf.evvovia.xtcl.XtclRun;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Vienna started as a user starts it, against an HSQLDB database, under Xvfb.
 */
public class ViennaTest {

    private static final String URL = "jdbc:hsqldb:mem:vienna";
    private static final String DRIVER = "org.hsqldb.jdbcDriver";
    /**
     * Stays open for the whole test class; the objects it creates are what the connection test and
     * the schema windows read.
     */
    private static Connection keep;

    @BeforeClass
    public static void database() throws Exception {
        Class.forName(DRIVER);
        keep = DriverManager.getConnection(URL, "sa", "");
        Statement s = keep.createStatement();
        s.execute("CREATE TABLE AUTHOR (ID INTEGER PRIMARY KEY, NAME VARCHAR(40))");
        // BOOK has the columns ID, AUTHOR_ID and TITLE in that order, primary key ID, and one
        // foreign key to AUTHOR; with the view, the schema list shows three objects.
        s.execute("CREATE TABLE BOOK (ID INTEGER PRIMARY KEY, AUTHOR_ID INTEGER, TITLE VARCHAR(80),"
                + " FOREIGN KEY (AUTHOR_ID) REFERENCES AUTHOR (ID))");
        s.execute("CREATE VIEW TITLES AS SELECT TITLE FROM BOOK");
        // The configured connections log in as READER, created with ADMIN rights.
        s.execute("CREATE USER READER PASSWORD secret ADMIN");
        s.close();
    }

    @After
    public void close() throws Exception {
        closeAll();
    }

    private static String vienna(String... args) throws Exception {
        // Empty standard input; returns what main printed.
        return XtclRun.capture("", () -> Vienna.main(args));
    }

    @Test
    public void firstRunCreatesTheConfigurationAndUnknownNamesGetTheUsage() throws Exception {
        File home = home();
        final String[] out = new String[1];
        // main runs on its own thread because the first run shows a "Created configuration" dialog
        // that must be answered before main goes on; an exception becomes the output text so the
        // assertion below shows it.
        Thread start = new Thread(() -> {
            try {
                out[0] = vienna();
            } catch (Exception e) {
                out[0] = e.toString();
            }
        });
        start.start();
        click(window("Created configuration"), "OK");
        // Waits at most twenty seconds for main to end.
        start.join(20000);
        assertTrue(new File(home, "vienna.xml").exists());
        assertTrue(out[0], out[0].startsWith("usage: Vienna NAME [SCHEMA]"));

        config(home(), connection("library", URL, DRIVER, "READER", "secret"));
        // An unknown name prints the usage and the configured names, each indented by two spaces.
        String usage = vienna("unknown");
        assertTrue(usage, usage.contains("usage") && usage.contains("  library"));
    }

    private static JTable table(JFrame frame, int i) {
        // Index in tree order: 0 is the object list, 1 the columns, 2 the primary key and 3 the
        // foreign keys, as the waits below use them.
        return find(frame.getContentPane(), JTable.class).get(i);
    }

    @Test
    public void schemaWindowListsTablesAndShowsTheirColumnsAndKeys() throws Exception {
        config(home(), connection("library", URL, DRIVER, "READER", "secret"));
        // Returns once the schema window is built; the connection test window is still open.
        vienna("library", "PUBLIC");

        Window test = window("Connection test");
        JTextArea result = find(test, JTextArea.class).get(0);
        waitFor("all tests passed", () -> result.getText().contains("ALL TESTS PASSED"));
        assertTrue(result.getText().contains("TEST 1 PASSED") && result.getText().contains("TEST 2 PASSED"));
        click(test, "Dismiss");
        waitFor("test closed", () -> windows("Connection test").isEmpty());

        JFrame frame = (JFrame) window("Schema PUBLIC");
        JTable list = table(frame, 0);
        // Three objects: AUTHOR, BOOK and TITLES.
        waitFor("three objects", () -> list.getRowCount() == 3);
        // Turning the Tables toggle off reloads the list with only the view; turning it on again
        // brings back all three.
        click(frame.getJMenuBar(), "Tables");
        waitFor("only the view", () -> list.getRowCount() == 1 && "TITLES".equals(list.getValueAt(0, 0)));
        click(frame.getJMenuBar(), "Tables");
        waitFor("the tables again", () -> list.getRowCount() == 3);

        // The row order is not assumed, so BOOK is looked up by name.
        int book = 0;
        while (!"BOOK".equals(list.getValueAt(book, 0))) {
            book++;
        }
        final int row = book;
        edt(() -> list.setRowSelectionInterval(row, row));
        // Selecting BOOK fills the columns tab: three rows, with AUTHOR_ID second.
        waitFor("columns", () -> table(frame, 1).getRowCount() == 3 && "AUTHOR_ID".equals(table(frame, 1).getValueAt(1, 0)));
        JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class).get(0);
        // Selecting tab 1 makes the controller fill the primary key tab, which holds the single
        // key column ID.
        edt(() -> tabs.setSelectedIndex(1));
        waitFor("primary key", () -> table(frame, 2).getRowCount() == 1 && "ID".equals(table(frame, 2).getValueAt(0, 0)));
        edt(() -> tabs.setSelectedIndex(2));
        // On the foreign keys tab, column 1 is References, so the row for AUTHOR_ID names AUTHOR.
        waitFor("foreign key", () -> table(frame, 3).getRowCount() == 1 && "AUTHOR".equals(table(frame, 3).getValueAt(0, 1)));

        // New opens a second window on the same connection; Close on the first then leaves one,
        // and the connection stays open for it.
        click(frame.getJMenuBar(), "New");
        waitFor("a second window", () -> windows("Schema PUBLIC").size() == 2);
        click(frame.getJMenuBar(), "Close");
        waitFor("one window", () -> windows("Schema PUBLIC").size() == 1);
    }

    private static String failedTest(String driver, String password, String advice) throws Exception {
        // Only the driver or the password differs from a working connection.
        config(home(), connection("bad", URL, driver, "READER", password));
        vienna("bad", "PUBLIC");
        Window test = window("Connection test");
        JTextArea result = find(test, JTextArea.class).get(0);
        // the advice is appended after "TEST FAILED"
        waitFor("failure", () -> result.getText().contains("TEST FAILED") && result.getText().contains(advice));
        // main returns without a schema window when its own connection fails, so none is open once
        // the failure shows.
        assertTrue(windows("Schema PUBLIC").isEmpty());
        return result.getText();
    }

    @Test
    public void failingConnectionTestsGiveAdviceAndNoWindow() throws Exception {
        failedTest("no.such.Driver", "secret", "Cannot load the JDBC driver no.such.Driver");
        // Disposes the first test window so that the next window("Connection test") finds the new
        // one.
        closeAll();
        String wrong = failedTest(DRIVER, "wrong", "Cannot connect to the database");
        // With the right driver but the wrong password, TEST 1 still passes before the failure.
        assertTrue(wrong, wrong.contains("TEST 1 PASSED"));
    }
}
