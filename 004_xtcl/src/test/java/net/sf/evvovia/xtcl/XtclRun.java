/*
 * Gives each test its own temporary folder and runs Main on script text written there, returning
 * everything Main printed to System.out. run passes the text through script, which puts a CHDIR
 * line naming the folder first, then hands the options, followed by -f and the script path, to
 * main. main calls Main.main inside capture. capture swaps System.out and System.in for in-memory
 * streams and puts the originals back in finally, so one run's output never leaks into the next.
 * fail turns a thrown exception into its message.
 */
package net.sf.evvovia.xtcl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: a temporary folder, and runs of Main on scripts that start in it.
 */
public class XtclRun {

    public final File dir;

    public XtclRun() throws IOException {
        dir = Files.createTempDirectory("xtcl").toFile();
    }

    public File write(String name, String text) throws IOException {
        File f = new File(dir, name);
        // mkdirs lets name hold subfolders, such as "sub/a.txt"; it does nothing when the folder
        // already exists.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** A script file that first changes to the folder. */
    public String script(String name, String text) throws IOException {
        return write(name, "CHDIR " + dir.getAbsolutePath() + "\n" + text).getAbsolutePath();
    }

    /** Runs Main with -f on the script and returns what it printed. */
    public String run(String text, String... options) throws Exception {
        // Options come first and -f with the script path last, so options {"a"} give the arguments
        // a, -f, dir/run.xtcl.
        List args = new ArrayList(Arrays.asList(options));
        args.add("-f");
        // Every run overwrites the same run.xtcl in the folder.
        args.add(script("run.xtcl", text));
        return main((String[]) args.toArray(new String[0]), "");
    }

    /** The exception message of a run that fails. */
    public String fail(String text, String... options) {
        try {
            run(text, options);
        } catch (Exception e) {
            return e.getMessage();
        }
        // Reached only when run returned normally; AssertionError is an Error, not an Exception,
        // so the catch above never swallows it.
        throw new AssertionError("the script did not fail");
    }

    public static String main(final String[] args, String input) throws Exception {
        return capture(input, () -> Main.main(args));
    }

    /** A program run by a test. */
    public interface Program {
        void run() throws Exception;
    }

    /** Runs the program with the input and returns what it printed. */
    public static String capture(String input, Program program) throws Exception {
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // With auto-flush on, everything printed is already in b when it is read; toString decodes
        // it with the platform default charset.
        System.setOut(new PrintStream(b, true));
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        try {
            program.run();
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        return b.toString();
    }
}
