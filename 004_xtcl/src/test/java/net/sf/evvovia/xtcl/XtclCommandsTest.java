/*
 * Runs whole XTCL scripts and checks the printed OK and ERR lines, the files written and the exit
 * codes carried in failure messages. Each test starts from the files set up in files(): a
 * well-formed a.xml, a truncated bad.xml and a sub directory.
 */
package net.sf.evvovia.xtcl;

import static org.junit.Assert.*;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Test;

/**
 * The XTCL commands, run through Main as a user runs them.
 */
public class XtclCommandsTest {

    private XtclRun x;

    @Before
    public void files() throws Exception {
        x = new XtclRun();
        x.write("a.xml", "<doc><p>hello</p></doc>");
        x.write("bad.xml", "<doc>");
        // The empty file creates the sub directory that CHDIR sub moves into.
        x.write("sub/.keep", "");
    }

    @Test
    public void documentsAreLoadedCreatedAndSaved() throws Exception {
        // The script copies a.xml to copy.xml, moves into sub, reloads the copy through ../ and
        // saves it over the file named by $f.
        String out = x.run("LOAD $doc=a.xml\nDOCUMENT $new\nFILE $f=a.xml\nSAVE $doc=copy.xml\n"
                + "CHDIR sub\nLOAD $again=../copy.xml\nSAVE $again=$f\nDUMP CONTEXT\n");
        assertTrue(out, out.contains("OK DOCUMENT $new\n"));
        assertTrue(out, out.contains("$new : "));
        assertTrue(x.read("copy.xml").contains("<doc><p>hello</p></doc>"));
        // a $ file name names a FILE variable, which keeps the directory it was made in
        assertTrue(out, out.contains("OK SAVE $again -> $f"));
        // a.xml was written without a declaration, so finding one shows that SAVE replaced it in
        // the original directory.
        assertTrue(x.read("a.xml").contains("<?xml"));
    }

    @Test
    public void loadAndChdirReportTheirErrorCodes() throws Exception {
        String missing = x.fail("LOAD $m=missing.xml");
        // A missing file gives code 1, and a file that does not parse gives code 2.
        assertTrue(missing, missing.endsWith("code 1"));
        assertTrue(x.fail("LOAD $b=bad.xml").endsWith("code 2"));
        assertTrue(x.fail("CHDIR nowhere").endsWith("code 1"));
        String out = x.run("CHDIR nowhere\nLOAD $d=a.xml\nEND\n");
        // the directory moves even when it does not exist
        assertTrue(out, out.contains("nowhere" + File.separator + "a.xml"));
    }

    @Test
    public void templatesAndScriptsRunWithParametersAndReturnValues() throws Exception {
        x.write("inner.xtcl", "LOAD $x=a.xml\nFILE $y=b.xml\nRET ($x $y)\nERR 9\n");
        // %unset% has no value and drops out, so FILE $g=%name%%unset%.xml becomes given.xml.
        String out = x.run("TEMPLATE $t={\nFILE $g=%name%%unset%.xml\nRET ($g)\n}\n"
                + "DO $t (name=given)\nDUMP CONTEXT DEEP\nDO inner.xtcl\nDUMP CONTEXT\n");
        assertTrue(out, out.contains("OK FILE $g=given.xml\n"));
        assertTrue(out, out.contains("given.xml"));
        // RET values appear as $1 and $2 in the caller's context. Either DOM implementation's
        // class name is accepted.
        assertTrue(out, out.contains("$1 : org.w3c.dom") || out.contains("$1 : com.sun.org.apache.xerces"));
        assertTrue(out, out.contains("$2 : java.io.File"));
        assertFalse("RET ends the script", out.contains("CODE=9"));
        // a file template runs as written, without substitution
        x.write("raw.xtcl", "FILE $h=%name%.xml\n");
        assertTrue(x.run("DO raw.xtcl (name=x)\n").contains("OK FILE $h=%name%.xml"));
    }

    @Test
    public void errAndEndEndAScriptWithTheirCode() throws Exception {
        // ERR 3 stops the script before the LOAD, and its code becomes the failure's code.
        String message = x.fail("ERR 3\nLOAD $never=a.xml\n");
        assertTrue(message, message.endsWith("code 3"));
        // END stops the script before ERR 5, so that code never shows.
        String out = x.run("LOAD $m=missing.xml\nEND\nERR 5\n");
        assertFalse(out, out.contains("CODE=5"));
        // a failing command does not stop the script; its last command's code counts
        assertTrue(x.run("LOAD $m=missing.xml\nLOAD $d=a.xml\n").contains("OK LOAD $d"));
    }

    @Test
    public void propertiesBecomeTemplateParameters() throws Exception {
        x.write("p.properties", "name=fromfile\n");
        // $p is read from a file and $q from an inline body. Passing both to DO fills %name% from
        // one and %other% from the other.
        String out = x.run("PROPERTIES $p=p.properties\nPROPERTIES $q={\nother=frombody\n}\n"
                + "TEMPLATE $t={\nFILE $a=%name%-%other%\n}\nDO $t ($p $q)\n");
        assertTrue(out, out.contains("OK FILE $a=fromfile-frombody"));
    }

    /**
     * The timeout keeps a stuck outside program from hanging the tests.
     */
    @Test(timeout = 60000)
    public void outsideProgramsRunWithTheirCodes() throws Exception {
        String inner = x.script("inner.xtcl", "LOAD $d=a.xml\nSAVE $d=java.xml\n");
        // more output than a pipe holds does not stop the program
        String out = x.run("EXEC true\nEXEC seq 100000\nJAVA net.sf.evvovia.xtcl.Main -q -f " + inner + "\n");
        // EXEC is reported as RUN.
        assertTrue(out, out.contains("OK RUN true"));
        assertTrue(out, out.contains("OK RUN seq 100000"));
        assertTrue(out, out.contains("OK JAVA net.sf.evvovia.xtcl.Main"));
        assertTrue(new File(x.dir, "java.xml").exists());
        // A nonzero exit from an outside program and a Java class that cannot be found both end in
        // code 1.
        assertTrue(x.fail("EXEC false").endsWith("code 1"));
        assertTrue(x.fail("JAVA no.such.Program").endsWith("code 1"));
    }

    @Test
    public void contextsAreDumpedAndVariablesRemoved() throws Exception {
        String out = x.run("LOAD $doc=a.xml\nTEMPLATE $t={\nFILE $inner=a.xml\nDUMP ALL CONTEXTS DEEP\n}\n"
                + "DO $t\nREMOVE ($doc)\nDUMP CONTEXT\n");
        // Inside the template, DUMP ALL CONTEXTS lists the template's own context as CONTEXT 0,
        // before the caller's as CONTEXT 1.
        int inner = out.indexOf("CONTEXT 0\n$inner : java.io.File");
        int outer = out.indexOf("CONTEXT 1\n$doc : ");
        assertTrue(out, inner >= 0 && outer > inner);
        // DEEP prints the loaded document's text.
        assertTrue(out, out.contains("<doc><p>hello</p></doc>"));
        assertTrue(out, out.substring(out.indexOf("OK REMOVE")).indexOf("$doc :") < 0);
        // Removing a variable that does not exist gives code 1.
        assertTrue(x.fail("LOAD $a=a.xml\nREMOVE ($a $nothere)").endsWith("code 1"));
    }

    @Test
    public void mainRunsFilesTypedCommandsAndQuietly() throws Exception {
        String first = x.script("first.xtcl", "LOAD $doc=a.xml\n");
        String after = x.script("after.xtcl", "SAVE $doc=after.xml\n");
        // -f runs first.xtcl before the empty typed input and -F runs after.xtcl after it, so $doc
        // carries over from one script to the other.
        XtclRun.main(new String[] { "-f", first, "-F", after }, "");
        assertTrue(x.read("after.xml").contains("hello"));

        // quiet, a failing CHAIN gives its code and the script goes on
        assertEquals("", x.run("CHAIN a.xml missing.xsl out.xml\nLOAD $doc=a.xml\nSAVE $doc=quiet.xml\n", "-q"));
        assertTrue(x.read("quiet.xml").contains("hello"));

        // The # line is skipped whole, so its lone ( opens no list, and END stops the script
        // before $late is loaded.
        String typed = XtclRun.main(new String[0], "CHDIR " + x.dir + "\n# a note (see below\nPROPERTIES $p={\na=1\n}\nEND\nLOAD $late=a.xml\n");
        assertTrue(typed, typed.contains("OK PROPERTIES $p <- {...}"));
        assertFalse(typed, typed.contains("$late"));
        try {
            XtclRun.main(new String[0], "TEMPLATE $t={\n");
            fail("unfinished typed text must not pass without a word");
        } catch (IllegalArgumentException e) {
            // An unclosed { in typed text fails with IllegalArgumentException instead of running.
            assertTrue(e.getMessage(), e.getMessage().endsWith("no } for {"));
        }
    }

    @Test
    public void commentsAreSkippedAndBodiesKeptWithTheirBraces() throws Exception {
        String out = x.run("# a comment\n   # and another\nTEMPLATE $t={\nPROPERTIES $in={\nk=%v%\n}\nDUMP CONTEXT DEEP\n}\n"
                + "DO $t (v=\"two words\")\n");
        // The quoted value keeps its space, and the nested PROPERTIES body survives inside the
        // template body with its braces.
        assertTrue(out, out.contains("{k=two words}"));
    }

    @Test
    public void aLineThatIsNoCommandStopsTheWholeScript() {
        // LOAD a.xml lacks the $var= part, so the whole script is rejected, and the message names
        // a line.
        String message = x.fail("LOAD $a=a.xml\nLOAD a.xml\n");
        assertTrue(message, message.startsWith("XTCL line 3:"));
        assertFalse(new File(x.dir, "never").exists());
    }

    @Test
    public void antTaskRunsScriptsAndFailsTheBuildOnAnError() throws Exception {
        String first = x.script("first.xtcl", "LOAD $doc=a.xml\n");
        String after = x.script("after.xtcl", "SAVE $doc=ant.xml\n");
        String fails = x.script("fails.xtcl", "ERR 1\n");
        // The build defines the task by class name, runs it with file, fileafter and quiet in one
        // target, and with a failing script in another.
        File build = x.write("build.xml", "<project default='run'>"
                + "<taskdef name='xtcl' classname='net.sf.evvovia.xtcl.ant.XtclTask'/>"
                + "<target name='run'><xtcl file='" + first + "' fileafter='" + after + "' quiet='true'/></target>"
                + "<target name='fail'><xtcl file='" + fails + "'/></target></project>");
        Project project = new Project();
        project.init();
        ProjectHelper.configureProject(project, build);
        project.executeTarget("run");
        assertTrue(x.read("ant.xml").contains("hello"));
        try {
            project.executeTarget("fail");
            fail("ERR 1 must fail the build");
        } catch (BuildException e) {
            // A nonzero script code fails the build with a BuildException that names the code.
            assertTrue(e.toString(), e.getMessage().contains("code 1"));
        }
    }
}
