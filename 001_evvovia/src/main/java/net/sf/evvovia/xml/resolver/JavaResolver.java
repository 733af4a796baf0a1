/*
 * Resolves URIs for XML and XSLT processing. A java: href, or any href under a java: base, is
 * loaded as a class-path resource, and everything else goes to the inherited catalog resolver.
 * resolve picks the branch with isJavaURI. Sources it returns keep a java: system id, so hrefs
 * found inside them come back here with a java: base and resolve against the same resource
 * directory.
 */
package net.sf.evvovia.xml.resolver;

import java.io.InputStream;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;

public class JavaResolver extends CatalogResolver {

    private Log log = LogFactory.getLog(JavaResolver.class);

    protected static final String JAVA_PREFIX = "java:";

    public JavaResolver() {
    }

    public JavaResolver(boolean privateCatalog) {
        super(privateCatalog);
    }

    public JavaResolver(CatalogManager manager) {
        super(manager);
    }

    public String getResolvedEntity(String publicId, String systemId) {
        return super.getResolvedEntity(publicId, systemId);
    }

    /**
     * Resolves entities using
     * <ul>
     * <li>JavaResolver: supports java-URI
     * <li>CatalogResolver
     * </ul>
     */
    public Source resolve(String href, String base)
            throws TransformerException {
        if (isJavaURI(href, base)) {
            String ref = href;
            int hashPos = href.indexOf("#");
            if (hashPos >= 0) {
                ref = href.substring(0, hashPos);
            }
            // For example, "java:org/x/a.xml#p" loads resource "org/x/a.xml" through this class's
            // class loader; under the base "java:org/x/a.xsl" the href "b.xsl" loads "org/x/b.xsl".
            if (ref.startsWith(JAVA_PREFIX)) ref = ref.substring(JAVA_PREFIX.length());
            else ref = URI.create(base.substring(JAVA_PREFIX.length())).resolve(ref).toString();
            InputStream in = JavaResolver.class.getClassLoader().getResourceAsStream(ref);
            // A missing resource fails with TransformerException instead of falling back to the
            // catalog.
            if (in == null) throw new TransformerException("Cannot find resource " + JAVA_PREFIX + ref);
            // The source keeps its java: URI, the base of the hrefs inside it.
            return new StreamSource(in, JAVA_PREFIX + ref);
        }
        // Only non-java URIs reach the catalog lookup, and each result is logged at debug level
        // with its system id.
        Source src = super.resolve(href, base);
    	log.debug(new StringBuilder()
    					.append("CatalogResolver resolved href=")
    					.append(href)
    					.append(" base=")
    					.append(base)
    					.append(" to systemId=")
    					.append(src.getSystemId()).toString());
    	return src;
    }

    /**
     * base may be null, href may not; a java: prefix on either one is enough, so an absolute java:
     * href is loaded as a resource even under a non-java base.
     */
    private boolean isJavaURI(String href, String base) {
        if ((base != null && base.startsWith(JAVA_PREFIX)) || href.startsWith(JAVA_PREFIX)) {
            return true;
        } else {
            return false;
        }
    }
    
}
