/*
 * Splices a type transformation into a SAX chain while a document is being parsed. The type
 * detector this class extends writes to an inner router. At the document start, once the source
 * type is known, route() links the router either to a newly made transformation filter or straight
 * to the caller's handlers. The caller's handlers are only stored here and never wired in
 * directly, so every document is routed afresh.
 */
package net.sf.evvovia.xml.include;

import net.sf.evvovia.xml.type.Type;
import net.sf.evvovia.xml.type.TypeDetectorFilter;
import net.sf.evvovia.xml.type.TypeTransformation;
import net.sf.evvovia.xml.type.TypeTransformationException;
import net.sf.evvovia.xml.type.Variant;
import net.sf.evvovia.xml.type.VariantImpl;
import net.sf.evvovia.xtcl.filter.HasOutputProperties;
import net.sf.evvovia.xtcl.filter.HasOutputPropertiesWrapper;
import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * Detects the type of the passing document and sends it through the type database's
 * transformation to the target type, if there is one. Parameters: target-TYPETYPE=IDENTIFICATION
 * names the target type, variant the variant; without a target the events pass unchanged.
 */
public class AdaptiveFilterImpl extends TypeDetectorFilter implements HasOutputProperties {

    /**
     * Built as "typeType:identification" from a target- parameter, the form getType expects; null
     * means no conversion.
     */
    protected String targetId;
    protected Variant variant = Variant.NO_VARIANT;
    protected HasOutputPropertiesWrapper outputPropertiesListener;
    /**
     * The caller's handler; the detector itself always writes to the router instead.
     */
    protected ContentHandler target;
    protected LexicalHandler targetLexicalHandler;

    /**
     * Gets the document from the type detection, which holds startDocument back until the type
     * is known, and passes it through the transformation found then.
     */
    protected XTFilterImpl router = new XTFilterImpl() {
        public void startDocument() throws SAXException {
            route();
            super.startDocument();
        }
    };

    public AdaptiveFilterImpl() {
        super();
    }

    public AdaptiveFilterImpl(XMLReader parent) {
        super(parent);
    }

    public void setParameter(String k, Object v) {
        if (k.startsWith("target-")) {
            // For example key target-name with value html gives "name:html"; a later target-
            // parameter replaces an earlier one.
            targetId = k.substring("target-".length()) + ":" + v;
        } else if ("variant".equals(k)) {
            variant = new VariantImpl((String) v);
        } else {
            super.setParameter(k, v);
        }
    }

    public void setOutputPropertiesListener(HasOutputPropertiesWrapper listener) {
        this.outputPropertiesListener = listener;
    }

    public void setContentHandler(ContentHandler handler) {
        target = handler;
        // Detector output goes to the router; the real handler is linked behind it by route().
        super.setContentHandler(router);
    }

    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        if (LEXICAL_HANDLER.equals(name)) {
            targetLexicalHandler = (LexicalHandler) value;
            // Lexical events go to the router as well, so comments and similar events follow the
            // same route as content.
            lexicalHandler = router;
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Links the router to the filter of the transformation from the detected type to the target
     * type, or straight to the target when there is none.
     */
    protected void route() throws SAXException {
        ContentHandler next = target;
        LexicalHandler nextLexical = targetLexicalHandler;
        // A missing target, an unknown target id or no transformation (also the case of the same
        // type) leaves next as the caller's handlers, so events pass unchanged.
        Type targetType = (targetId == null) ? null : typeDatabase.getType(targetId);
        TypeTransformation tt = (targetType == null) ? null : typeDatabase.getTransformation(getType(), targetType, variant);
        if (tt != null) {
            XMLFilter f;
            try {
                // A new filter for every document, so a reused AdaptiveFilterImpl never shares
                // filter state between documents.
                f = tt.newFilter();
            } catch (TypeTransformationException e) {
                // Wrapped so the failure can leave through the SAX signature of startDocument.
                throw new SAXException(e);
            }
            if (outputPropertiesListener != null && f instanceof HasOutputProperties) {
                ((HasOutputProperties) f).setOutputPropertiesListener(outputPropertiesListener);
            }
            f.setContentHandler(target);
            if (targetLexicalHandler != null) f.setProperty(LEXICAL_HANDLER, targetLexicalHandler);
            next = (ContentHandler) f;
            // A filter that does not handle lexical events leaves the router with no lexical
            // handler.
            nextLexical = (f instanceof LexicalHandler) ? (LexicalHandler) f : null;
        }
        router.setContentHandler(next);
        router.setProperty(LEXICAL_HANDLER, nextLexical);
        // Passed only after the links are set, because they are replaced at every document start.
        router.setDocumentLocator(locator);
    }
}
