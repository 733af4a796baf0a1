package net.sf.evvovia.xml.resolver;

import java.io.InputStream;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;

/**
 * Catalog resolver that also serves "java:" URIs from the class loader that loaded this class;
 * other URIs use normal catalog lookup.
 */
public class JavaResolver extends CatalogResolver {

    /**
     * URI prefix to detect java resources
     */
    protected static final String JAVA_PREFIX = "java:";

    /**
     * Constructs a JavaResolver object.
     */
    public JavaResolver() {
        super();
    }

    /**
     * Constructs a JavaResolver object with an optional private
     * catalog.
     *
     * @param privateCatalog Whether a private catalog is used.
     */
    public JavaResolver(boolean privateCatalog) {
        super(privateCatalog);
    }

    /**
     * Constructs a JavaResolver object with the given catalog manager.
     *
     * @param manager is a reference to a CatalogManager.
     */
    public JavaResolver(CatalogManager manager) {
        super(manager);
    }

     /**
     * Resolve a PUBLIC identifier.
     *
     * <p>This method delegates to CatalogResolver.getResolvedEntity.</p>
     *
     * @param publicId The public identifier of the entity to be resolved.
     * @param systemId The system identifier of the entity to be resolved
     * (if available, may be null).
     * @return The result of CatalogResolver.getResolvedEntity.
     */
    public String getResolvedEntity(String publicId, String systemId) {
        return super.getResolvedEntity(publicId,systemId);
    }
    
    /**
     * Resolve a URI.
     *
     * <p>This method overrides CatalogResolver.resolve to resolve
     * Java resources pointed to by a URI. If the URI represents a
     * Java resource, a source is returned that provides the resource
     * from the class loader. Otherwise, the URI is passed to
     * CatalogResolver.resolve</p>
     *
     * @param href The URI of the item to be retrieved.
     * @param base The base URI in effect for the item.
     *
     * @return The source corresponding to the specified href and base URIs.
     *
     * @exception TransformerException If CatalogResolver.resolve fails.
     */
    public Source resolve(String href, String base) throws TransformerException {
        String uri = href;
        if (isJavaURI(uri, base)) {
            uri = href;
            int hashPos = uri.indexOf("#");
            if (hashPos >= 0) {
                uri = href.substring(0, hashPos);
            }
            // The prefix is cut after any fragment is split off, e.g. "java:xsl/a.xsl#top" gives
            // the resource name "xsl/a.xsl". Without the prefix the href is
            // resolved against the java: base: "b.xsl" under "java:xsl/a.xsl" gives "xsl/b.xsl".
            if (uri.startsWith(JAVA_PREFIX)) uri = uri.substring(JAVA_PREFIX.length());
            else uri = URI.create(base.substring(JAVA_PREFIX.length())).resolve(uri).toString();
            // The Class is looked up by name once and kept in the static field, so later calls
            // reuse it.
            Class myClass = resolverClass;
            if (myClass == null) {
                try {
                    resolverClass = Class.forName("net.sf.evvovia.xml.resolver.JavaResolver");
                } catch (ClassNotFoundException e) {
                    // This cannot happen
                    throw new NoClassDefFoundError(e.getMessage());
                }
                myClass = resolverClass;
            }

            // Class loader resource names carry no leading slash, so the text after "java:" must
            // be a path like "xsl/a.xsl".
            InputStream istr = myClass.getClassLoader().getResourceAsStream(uri);
            if (istr == null) throw new TransformerException("Cannot find resource " + JAVA_PREFIX + uri);
            // The source keeps its java: URI, the base of the hrefs inside it.
            return new StreamSource(istr, JAVA_PREFIX + uri);
        } else {
            return super.resolve(href, base);
        }
    }

    /**
     * Decides if href or base is a URI referencing a Java resource
     */
    private boolean isJavaURI(String href, String base) {
         // A "java:" base routes the call to the class loader even when href lacks the prefix; the
         // match is case-sensitive.
         return ((base != null && base.startsWith(JAVA_PREFIX))
                || (href.startsWith(JAVA_PREFIX)));
    }

    /** 
     * Cached Class object representing the JavaResolver class, used to
     * obtain the class loader for loading resources.
     */
    static Class resolverClass;
}
