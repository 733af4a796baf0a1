/*
 * Checks that JavaResolver serves java: hrefs from the class path, resolves relative hrefs under a
 * java: base, and hands other hrefs on elsewhere.
 */
package net.sf.evvovia.xml.resolver;

import static org.junit.Assert.*;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class JavaResolverTest {

    private static final String RESOURCE = "net/sf/evvovia/xml/resolver/JavaResolver.class";

    /**
     * Reads only the first byte of the served stream and always closes it; a missing stream fails
     * the test.
     */
    private static int firstByte(Source s) throws Exception {
        InputStream in = ((StreamSource) s).getInputStream();
        assertNotNull("resource not served", in);
        try {
            return in.read();
        } finally {
            in.close();
        }
    }

    @Test
    public void servesJavaHrefsFromTheClassPathAndHandsOthersToTheCatalog() throws Exception {
        JavaResolver resolver = new JavaResolver();
        // a class file starts with 0xCAFEBABE
        assertEquals(0xCA, firstByte(resolver.resolve("java:" + RESOURCE + "#part", null)));
        // under a java: base a relative href is resolved against it, and the source keeps its java: URI
        Source relative = resolver.resolve("resolver/JavaResolver.class", "java:net/sf/evvovia/xml/base.xsl");
        assertEquals("java:" + RESOURCE, relative.getSystemId());
        assertEquals(0xCA, firstByte(relative));

        // A file: href is not served from the class path; its source keeps the given system id.
        Source other = resolver.resolve("file:/tmp/other.xml", null);
        assertEquals("file:/tmp/other.xml", other.getSystemId());
    }
}
