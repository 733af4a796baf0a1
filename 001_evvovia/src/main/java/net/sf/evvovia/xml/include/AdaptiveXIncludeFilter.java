/*
 * Expands include elements inline while the document passes through the adaptive filter it
 * extends. For each include the href is resolved against the current document, and a new filter of
 * this class parses the target with the type at this place as its target type. Its events,
 * stripped of document start and end, join this filter's output. A set of including documents,
 * copied down each level, stops include cycles.
 */
package net.sf.evvovia.xml.include;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Replaces each include element (href, optional variant) by the content of the document it
 * names, converted to the type of the including document at that place. The included document
 * is read by a new filter of this kind, so its own includes are expanded too.
 */
public class AdaptiveXIncludeFilter extends AdaptiveFilterImpl {

    public static final String DEFAULT_NAMESPACE = "http://evvovia.sf.net/ns/axi/1.0";

    protected String xIncludeNamespace = DEFAULT_NAMESPACE;

    /** The documents that include this one. */
    protected Set includingDocuments = new HashSet();

    public AdaptiveXIncludeFilter() {
        super();
    }

    public AdaptiveXIncludeFilter(XMLReader parent) {
        super(parent);
    }

    public void setXIncludeNamespace(String ns) {
        this.xIncludeNamespace = ns;
    }

    protected boolean isInclude(String uri, String localName) {
        return xIncludeNamespace.equals(uri) && "include".equals(localName);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (depth > 0 && isInclude(uri, localName)) {
            include(atts.getValue("href"), atts.getValue("variant"));
        } else {
            super.startElement(uri, localName, qName, atts);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The end of an include element is always dropped, matching the start that include()
        // replaced.
        if (!isInclude(uri, localName)) {
            super.endElement(uri, localName, qName);
        }
    }

    /**
     * Sends the content of the document at href here.
     */
    protected void include(String href, String variantName) throws SAXException {
        URI base;
        URI uri;
        try {
            String systemId = locator.getSystemId();
            // With no system id the current directory is the base; otherwise the id is normalized
            // first, so "." segments don't hide a repeated document.
            base = (systemId == null) ? new File(".").toURI() : new URI(systemId).normalize();
            uri = base.resolve(href);
        } catch (Exception e) {
            throw new SAXException(new UnavailableResourceException(href + ": " + e));
        }
        // For example one.xml including two.xml gives two's filter the set {one.xml}; when two.xml
        // includes one.xml again, the URI is found there. A document including itself is caught by
        // the base comparison.
        if (uri.equals(base) || includingDocuments.contains(uri)) {
            throw new SAXException(new CircularIncludeException(uri + " is included in itself"));
        }

        AdaptiveXIncludeFilter included = new AdaptiveXIncludeFilter(XMLReaderFactory.createXMLReader());
        included.setTypeDatabase(typeDatabase);
        included.setXIncludeNamespace(xIncludeNamespace);
        included.includingDocuments.addAll(includingDocuments);
        included.includingDocuments.add(base);
        // The included document is converted to the type expected at this place; with no type here
        // it gets no target and passes unconverted.
        Type here = getTypeForCurrentContext();
        if (here != null) included.setParameter("target-" + here.getTypeType(), here.getIdentification());
        if (variantName != null) included.setParameter("variant", variantName);

        // The included content goes on here, without its own document events.
        XTFilterImpl content = new XTFilterImpl() {
            public void setDocumentLocator(Locator l) {
            }

            public void startDocument() {
            }

            public void endDocument() {
            }
        };
        // The content goes to the same handlers this filter writes to, so it follows this
        // document's own route.
        content.setContentHandler(contentHandler);
        content.setProperty(LEXICAL_HANDLER, lexicalHandler);
        included.setContentHandler(content);
        included.setProperty(LEXICAL_HANDLER, content);
        try {
            // Failures inside the nested parse, such as a deeper circular include, are not caught
            // here and reach the outermost caller unchanged.
            included.parse(uri.toString());
        } catch (IOException e) {
            throw new SAXException(new UnavailableResourceException(uri + ": " + e));
        }
    }
}
