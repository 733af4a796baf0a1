package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.List;

import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Detect the {@link TypeImpl xml document type} from the doctype public id
 * or the root element namespace and localname.
 * <br/>
 * Type detection provides:
 *  - the {@link TypeDatabase type database} for resolving the {@link Type types} of xml documents,<br/>
 *  - {@link TypeImpl#UNKNOWN} if type detection fails,<br/>
 *  - a {@link Type type} for the actual {@link TypeContext context} during processing.<br/>
 * The startDocument event is passed on when the root element starts, the root's prefix mappings
 * right after it.
 */
public class TypeDetectorFilter extends XTFilterImpl implements TypeDetector {

    private Log log = LogFactory.getLog(TypeDetectorFilter.class);

    protected boolean wasDD;

    protected boolean inDTD;

    protected String dtName;

    protected String dtPublicId;

    protected String dtSystemId;
    
    protected int depth;

    protected Type type;

    protected TypeDatabase typeDatabase;

    protected TypeContextImpl context;

    /** The root's prefix mappings, held back with startDocument: prefix, uri, ... */
    protected List heldPrefixMappings = new ArrayList();
    
    public TypeDetectorFilter() {
        // NOP
    }
    
    public TypeDetectorFilter(XMLReader parent) {
        super(parent);
    }
    
    
    public void setParameter(String k, Object v) {
        super.setParameter(k, v);
    }

    /**
     * Get the currently detected {@link net.sf.evvovia.xml.type.TypeImpl xml document type}:<br/>
     * - if uri and localname have been set<br/>
     * - if a standard doctype has been read<br/>
     */
    public Type getType() {
        return this.type;
    }
    
    /**
     * Get the current {@link TypeContext TypeContext} during processing xml document.
     */
    public TypeContext getTypeContext() {
        return context;
    }
    
    /**
     * Get the type registered for the current {@link TypeContext TypeContext}
     * in the current type.
     * @return	type for current {@link TypeContext TypeContext} or the current type,
     * 			null if no current xml type
     */
    public Type getTypeForCurrentContext() {
        if (this.type == null) return null;
        TypeContext tc = getTypeContext();
        if (tc == null) return this.type;
        Type t = this.type.getTypeForContext(tc);
        log.info("base type="+this.type+" context "+tc+" type="+t);
        // A context with no registered type falls back to the detected type.
        return t==null?this.type:t;
    }
    /**
     * Get the currently used {@link net.sf.evvovia.xml.type.TypeImpl xml document type database}.
     */
    public TypeDatabase getTypeDatabase() {
        return this.typeDatabase;
    }

    /**
     * Set the {@link net.sf.evvovia.xml.type.TypeImpl xml document type database} for use during type detection.
     */
    public void setTypeDatabase(TypeDatabase td) {
        this.typeDatabase = td;
    }
    
    /**
     * The type database must be set before parsing, since startDTD and the root element use it
     * without a null check.
     */
    public void startDocument() throws SAXException {
        this.wasDD = false;
        this.type = null;
        depth = 0;
        this.context = TypeContextImpl.ROOT;
        heldPrefixMappings.clear();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (depth == 0) {
            heldPrefixMappings.add(prefix);
            heldPrefixMappings.add(uri);
        } else {
            super.startPrefixMapping(prefix, uri);
        }
    }

    /**
     * Comments must not be shipped thru when reading dtd or before a type is known!
     */
    public void comment(char[] ch, int start, int length) throws SAXException {
        // Comments inside the DTD or before the root element are dropped.
        if (type != null && ! inDTD) {
            super.comment(ch, start, length);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (depth == 0) {
            // startDTD comes before the root element, so a doctype match wins and the root lookup
            // is only a fallback. UNKNOWN makes the type non-null from the root element on.
            if (type == null) {
                type = typeDatabase.getTypeForRootElement(uri, localName);
                if (type == null) {
                    type = TypeImpl.UNKNOWN;
                }
            }
            log.warn("will setDocLoc="+locator.getSystemId()+" line="+locator.getLineNumber());
            contentHandler.setDocumentLocator(locator);
            // startDocument was held back in startDocument() and is sent here at the root element.
            // Downstream handlers therefore see it only once the type is settled and can query
            // getType().
            super.startDocument();
            for (int i = 0; i < heldPrefixMappings.size(); i += 2) {
                super.startPrefixMapping((String) heldPrefixMappings.get(i), (String) heldPrefixMappings.get(i + 1));
            }
        }
        depth++;
        // The context path is pushed per element and popped in endElement, starting from ROOT.
        context = new TypeContextImpl(context, qName);
        super.startElement(uri, localName, qName, atts);
    }

    public void endElement(
        String uri,
        String localName,
        String qName
    ) throws SAXException {
        // Popped before forwarding, so downstream handlers already see the parent's context during
        // this end event.
        context = (TypeContextImpl)context.getParent();
        super.endElement(uri, localName, qName);
        depth--;
    }
    
    /**
     * Detect the type from the doctype if not yet known and keep the doctype ids.
     */
    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        this.inDTD = true;
        if (this.type == null) {
            this.type = this.typeDatabase.getTypeForDoctype(name, publicId, systemId);
        }
        this.wasDD = true;
        this.dtName = name;
        this.dtPublicId = publicId;
        this.dtSystemId = systemId;
        log.debug("DTD systemId="+systemId);
    }
    
    public void endDTD() {
        this.inDTD = false;
    }
}
