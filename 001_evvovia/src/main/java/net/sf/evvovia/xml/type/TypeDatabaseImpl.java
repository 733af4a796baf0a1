package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXResult;

import net.sf.evvovia.xtcl.filter.XTFilterFactory;
import net.sf.evvovia.xtcl.result.HasResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Database holding details about {@link net.sf.evvovia.xml.type.TypeImpl xml document types} and 
 * {@link net.sf.evvovia.xml.type.TypeTransformation transformations} into (an)other type(s).<br/>
 * The database is filled by parsing an xml database definition through {@link #getResult()}.
 */
public class TypeDatabaseImpl extends DefaultHandler implements TypeDatabase, TypeTransformationFactory, HasResult {

    private static Log log = LogFactory.getLog(TypeDatabaseImpl.class);

    protected XTFilterFactory xff;
    protected TypeDatabase parentDatabase;
    
    protected Type currentType;
    protected Type currentSrcType;
    protected Type currentTargetType;
    protected String currentSource;
    protected String currentTarget;
    protected TypeTransformation currentTransformation;
    protected MultiTransformationImpl currentMultiTransformation;
    protected Variant currentVariant;
    
    protected Map identification2type = new HashMap();
    protected Map root2type = new HashMap();
    protected Map doctype2type = new HashMap();
    protected Transformations transformations = new Transformations();

    
    /**
     * You should set this method before start parsing during
     * {@link #getResult()} {@link javax.xml.transform.sax.SAXResult result}
     * if you need this component for xsl(t) transformations.
     */
    public void setXTFilterFactory(XTFilterFactory x) {
        this.xff = x;
    }

    /**
     * Get parent for this database. Parent databases may provide transformations
     * which are missing in this database.
     * @return	parent database or null if none
     */
    public TypeDatabase getParent() {
        return this.parentDatabase;
    }
    
    /**
     * Set parent for this database. Parent databases may provide transformations
     * which are missing in this database.
     */
    public void setParent(TypeDatabase td) {
        this.parentDatabase = td;
    }
    
    /**
     * You can use returned result to parse a types xml document into this
     * database thru {@link TransformerFactory#newTransformer()} and 
     * {@link Transformer#transform(Source, javax.xml.transform.Result)}.
     */
    public Result getResult() {
        return new SAXResult(this);
    }

    /**
     * Get number of {@link net.sf.evvovia.xml.type.TypeImpl} in db.
     */
    public int getTypesCount() {
        // Counts distinct "typeType:identification" keys. A type declared again with the same key
        // replaces the earlier one.
        return identification2type.entrySet().size();
    }
    
	/**
	 * Get all transformations stored in this database.
	 */
	public Transformations getTransformations() {
		return transformations;
	}

	/**
	 * Add a transformation from a (source) type to a (target) type for a variant.
	 */
	public void addTransformation(Type source,
								Type target,
								Variant variant,
								TypeTransformation tt) {
		TransformationsFromType tft = transformations.getTransformationsFrom(source);
		if (tft == null) {
			tft = new TransformationsFromType(source);
			transformations.putTransformationsFrom(tft);
		}
		tft.putTransformationTo(target, variant, tt);
	}
	
    /**
     * Get a transformation from a source type to a target type for a variant.
     * If no direct transformation is stored, the cheapest sequence of transformations
     * is searched and cached as a multi transformation.
     * @return	transformation or null if none is needed or found
     */
    public TypeTransformation getTransformation(Type source, Type target, Variant variant) {

        // The same type without a variant needs no transformation. With a variant, a route is
        // still looked up.
        if (
            source.equals(target)
            && variant.equals(Variant.NO_VARIANT)
        ) {
            return null;
        }

        TransformationsFromType tft = transformations.getTransformationsFrom(source);
        // The parent is only asked when this database has no transformations at all from the
        // source. If some exist but none leads to the target, the parent is not consulted.
        if (tft == null) {
            if (this.parentDatabase == null) {
                return null;
            } else {
                return this.parentDatabase.getTransformation(source, target, variant);
            }
        }
        TypeTransformation tt = tft.getTransformationTo(target, variant);
        if (tt == null) {
            log.debug("+++ SEARCHING transformationSequence to="+target+" variant="+variant);
            List transformationSequence = getTransformationSequence(source, target, variant);
            log.fatal("+++ FOUND transformationSequence="+transformationSequence);
            if (transformationSequence == null || transformationSequence.size() == 0) {
                return null;
            } else {
                final MultiTransformationImpl mt = new MultiTransformationImpl(transformationSequence);
                // The found route is cached under target and variant, so later calls return it
                // without searching.
                tft.putTransformationTo(target, variant, mt);
                return mt;
            }
        }
        return tt;
    }
    
	/**
	 * Get a {@link net.sf.evvovia.xml.type.TypeImpl xml document type} for a
	 * root element, falling back to wildcard name or namespace entries.
	 */
    public Type getTypeForRootElement(String ns, String localName) {
        // Lookup order: exact "{ns}localName", then any local name in that namespace "{ns}*", then
        // that local name in any namespace "{*}localName". Keys are written by the root element
        // handler.
        Object t = this.root2type.get("{"+ns+"}"+localName);
        if (t == null) {
            t = root2type.get("{"+ns+"}*");
        }
        if (t == null) {
            t = root2type.get("{*}"+localName);
        }
        return (Type)t;
    }
    
    /**
     * Get the {@link net.sf.evvovia.xml.type.TypeImpl xml document type} for a docType.
     * Only the public id is used for the lookup.
     */
    public Type getTypeForDoctype(String name, String dtPublic, String dtSystem) {
        // Name and system id are not used, so types are keyed by public id alone.
        return (Type)doctype2type.get(dtPublic);
    }
    
    /**
     * Get {@link net.sf.evvovia.xml.type.TypeImpl xml document type} from an identification string.
     */
    public Type getType(String id) {
        return (Type)identification2type.get(id);
    }
    
    /**
     * Returns iterator over the values ({@link net.sf.evvovia.xml.type.TypeImpl types})
     * of this database.
     */
    public Iterator getTypesIterator() {
        return identification2type.values().iterator();
    }
    
    /**
     * @see net.sf.evvovia.xml.type.TypeTransformation
     */
    public TypeTransformation newTransformationForFilterClassName(
        String fn
    ) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return new FilterTypeTransformation(fn);
    }
    
    /**
     * @see net.sf.evvovia.xml.type.TypeTransformation
     */
    public TypeTransformation newTransformationForStyleSystemId(String ssi) throws TransformerConfigurationException {
        // The filter factory must be set before a style element is parsed, because it is passed on
        // here.
        return new StyleTypeTransformation(this.xff, ssi);
    }
    
    /**
     * @see net.sf.evvovia.xml.type.TypeTransformation
     */
    public TypeTransformation newTransformationForSTXStyleSystemId(String ssi) throws TransformerConfigurationException {
        // Built the same way as newTransformationForStyleSystemId.
        return new StyleTypeTransformation(this.xff, ssi);
    }
    
    /**
     * Filter events in order to get 
     *  - types (call to {@link #addType(net.sf.evvovia.xml.type.Type)})<br/>
     *  - parent types and context parts<br/>
     *  - doctype-type and root-type mappings<br/>
     *  - transformations (call to {@link #addTransformation(net.sf.evvovia.xml.type.Type, net.sf.evvovia.xml.type.Type, net.sf.evvovia.xml.type.Variant, net.sf.evvovia.xml.type.TypeTransformation)})<br/>
     */
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    
        // Only the first by- attribute counts. For example, by-public="X" gives type type
        // "public", stored under "public:X".
        if ("type".equals(qName)) {
            for (int i = 0; i < atts.getLength(); i++) {
                final String aName = atts.getQName(i);    // [by-][identification]
                if (aName.startsWith("by-")) {
                    String typeType = aName.substring("by-".length());
                    String identification = atts.getValue(i);
                    this.currentType = new TypeImpl(typeType, identification);
                    // Following root, doctype, subtype-of and part-of elements attach to this type
                    // until its end tag.
                    addType(this.currentType);
                    break;
                }
            }
        } else if ("subtype-of".equals(qName) || "parent-is".equals(qName)) {
            String typeIdentification = null;
            for (int i = 0; i < atts.getLength(); i++) {
                final String aName = atts.getQName(i);    // by-
                if (aName.startsWith("by-")) {
                    String typeType = aName.substring("by-".length());
                    String identification = atts.getValue(i);
                    typeIdentification = typeType+":"+identification;
                    break;
                }
            }
            if (typeIdentification != null) {
                // The parent must be declared earlier in the document, because it is looked up
                // while this element is read.
                final Type parentType = getType(typeIdentification);
                // A type is never registered as its own parent.
                if (this.currentType != null && parentType != null && this.currentType != parentType) {
                    this.currentVariant = new VariantImpl(atts.getValue("variant"));  // [variant]
                    this.currentType.addParent(parentType);
                    log.debug(">>> add IDENTITY from  currentType="+this.currentType+" to "+parentType);
                    // An identity transformation from the sub type to its parent is registered so
                    // the route search can pass from a sub type to its parent type.
                    addTransformation(this.currentType, parentType, this.currentVariant, TypeTransformation.IDENTITY_COSTS_01);
                } else {
                    System.err.println("Parent type '"+typeIdentification+"' does not exists yet or is same as current: "+this.currentType);
                }
            }
        } else if ("part-of".equals(qName)) {
            String typeIdentification = null;
            for (int i = 0; i < atts.getLength(); i++) {
                final String aName = atts.getQName(i);    // by-
                if (aName.startsWith("by-")) {
                    String typeType = aName.substring("by-".length());
                    String identification = atts.getValue(i);
                    typeIdentification = typeType+":"+identification;
                    break;
                }
            }
            final String contextIdentification = atts.getValue("context"); // [context]
            if (typeIdentification != null && contextIdentification != null) {
                final TypeContextImpl context = new TypeContextImpl(contextIdentification);
                final Type parentType = getType(typeIdentification);
                if (this.currentType != null && parentType != null && context!=null && this.currentType != parentType) {
                    log.debug(">>> parentType= "+parentType+" storing context="+context+" currentType="+this.currentType);
                    // The current type is stored in the parent's context map, not the other way
                    // round. TypeDetectorFilter reads it back through getTypeForContext.
                    parentType.addTypeForContext(context, this.currentType);
                } else {
                    log.debug("Whole-doc type '"+typeIdentification+"' does not exists yet or is same as current: "+this.currentType+"for context "+context);
                }
            }
        } else if ("root".equals(qName)) {
            String name = atts.getValue("name");    // [name]
            // A missing name or ns becomes "*", matching the wildcard keys that
            // getTypeForRootElement tries.
            if (name == null) name = "*";
            String ns = atts.getValue("ns");        // [ns]
            if (ns == null) ns = "*";
            if (this.currentType != null) {
                root2type.put("{"+ns+"}"+name, this.currentType);
            }
        } else if ("doctype".equals(qName)) {
            String name = atts.getValue("name");    // [name]
            if (name == null) name = "";
            String pub = atts.getValue("public");   // [public]
            if (pub == null) pub = "";
            String syst = atts.getValue("system");  // [system]
            if (syst == null) syst = "";
            if (this.currentType != null) {
                doctype2type.put(pub, this.currentType);
            }
        } else if ("transformation".equals(qName)) {
            for (int i = 0; i < atts.getLength(); i++) {
                // The rest after "source-" or "target-" is the type type. For example,
                // source-public="X" looks up "public:X", and an unknown key leaves null.
                final String aName = atts.getQName(i);    // source-[by-] or target-[by-]
                if (aName.startsWith("source-")) {
                    String typeType = aName.substring("source-".length());
                    String identification = atts.getValue(i);
                    String typeIdentification = typeType+":"+identification;
                    currentSrcType = getType(typeIdentification);
                } else if (aName.startsWith("target-")) {
                    String typeType = aName.substring("target-".length());
                    String identification = atts.getValue(i);
                    String typeIdentification = typeType+":"+identification;
                    currentTargetType = getType(typeIdentification);
                }
            }
            this.currentVariant = new VariantImpl(atts.getValue("variant"));  // [variant]
            // Reset here so the steps of an earlier transformation element do not carry over.
            this.currentTransformation = null;
            this.currentMultiTransformation = null;
        } else if ("filter".equals(qName)) {
            String className = atts.getValue("class");    // [class]
            try {
                // Each new step pushes the previous one into the multi transformation. The last
                // step stays in currentTransformation until the end tag appends it, so a single
                // step is never wrapped.
                if (this.currentTransformation != null) {
                    if (this.currentMultiTransformation == null) {
                        this.currentMultiTransformation = new MultiTransformationImpl();
                    }
                    this.currentMultiTransformation.addTransformation(this.currentTransformation);
                    // Moved, so a step that fails to load below does not leave it to be added again.
                    this.currentTransformation = null;
                }
                this.currentTransformation = newTransformationForFilterClassName(className);
            } catch (Exception cnfe) {
                cnfe.printStackTrace();
            }
        } else if ("style".equals(qName)) {
            String styleHref = atts.getValue("href");    // [href]
            String styleType = atts.getValue("type");    // [type]
            try {
                if (this.currentTransformation != null) {
                    if (this.currentMultiTransformation == null) {
                        this.currentMultiTransformation = new MultiTransformationImpl();
                    }
                    this.currentMultiTransformation.addTransformation(this.currentTransformation);
                    this.currentTransformation = null;
                }
                // A missing type attribute means XSLT. Another type leaves no step.
                if (styleType == null || styleType.startsWith("xsl")) {
                    this.currentTransformation = newTransformationForStyleSystemId(styleHref);
                } else if (styleType.startsWith("stx") || styleType.startsWith("joost")) {
                    this.currentTransformation = newTransformationForSTXStyleSystemId(styleHref);
                }
            } catch (TransformerConfigurationException tce) {
                tce.printStackTrace();
            }
        } else if ("param".equals(qName)) {
            // Parameters go to the most recently opened filter or style step.
            if (this.currentTransformation != null) {
                final String pName  = atts.getValue("name");    // [name] 
                final String pValue = atts.getValue("value");   // [value]
                this.currentTransformation.setParameter(pName, pValue);
            }
        }

        super.startElement(uri, localName, qName, atts);
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("type".equals(qName)) {
            // Cleared so that elements after the end tag are not attached to this type.
            this.currentType = null;
        } else if ("transformation".equals(qName)) {
            // A single step is stored directly. Several steps are stored as one multi
            // transformation in document order.
            if (this.currentMultiTransformation == null) {
                addTransformation(this.currentSrcType, this.currentTargetType, this.currentVariant, this.currentTransformation);
            } else {
                this.currentMultiTransformation.addTransformation(this.currentTransformation);
                addTransformation(this.currentSrcType, this.currentTargetType, this.currentVariant, this.currentMultiTransformation);
            }
        } else if ("filter".equals(qName) || "style".equals(qName) ) {
        } else if ("param".equals(qName)) {
        }
        super.endElement(uri, localName, qName);
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
    }

    protected void addType(Type type) {
        this.identification2type.put(type.getTypeType()+":"+type.getIdentification(), type);
    }

	/**
	 * Search the cheapest sequence of transformations from source to target type
	 * (shortest path by transformation costs).
	 * @return	list of transformations, empty if no sequence is found
	 */
	public List getTransformationSequence(Type source, Type target, Variant variant) {
		List sequence = new ArrayList();
		SortedSet typeNodes = new java.util.TreeSet();
		// Keeps one node per type, so costs and back links are updated in place.
		Map types2TypeNodes = new java.util.HashMap();
		TypeNode pivot = new TypeNode(source);
		// Only the source starts at cost 0. Every other node starts at positive infinity, meaning
		// not reached yet.
		pivot.costsFromSource = 0;
		pivot.wasPivot = true;
		types2TypeNodes.put(source, pivot);

// for each pivot check for transformations to other types
do { // new pivot
			TransformationsFromType transFromPivot = transformations.getTransformationsFrom(pivot.typ);
			log.info("\n\nEXAMINING transf from pivot="+pivot.typ+" costs to pivot="+pivot.costsFromSource+" ... transFromPivot="+transFromPivot);
if (transFromPivot != null) {
	Iterator i = transFromPivot.typesIterator();
	while (i.hasNext()) {
		Type tg = (Type)i.next();
log.fatal("tfp to "+tg);
		TypeTransformation ts = transFromPivot.getTransformationTo(tg, variant);
		// Every step of a route must exist for the requested variant. A target without a
		// transformation for that variant is not reached through this pivot, and stays as it is.
		if (ts == null) continue; // don't care if no transformation for variant is found  
		TypeNode tnOrig = (TypeNode)types2TypeNodes.get(tg);
		if (tnOrig != null) {
			// The node is taken out of the sorted set before its cost can change. A TreeSet orders
			// by cost and cannot find or re-sort an entry whose cost changed while it was inside.
			// The node is added back further down.
			typeNodes.remove(tnOrig);
		}
		TypeNode tn = tnOrig;
		if (tn == null) {
			tn = new TypeNode(tg);
		}
log.info("   tnOrig="+tnOrig+" tn.wasPivot="+tn.wasPivot);
		log.info("   TRANSF TO "+tg+" is "+ts);
		// A type that was already a pivot has its final cheapest cost and is never reopened. This
		// holds only while transformation costs are not negative.
		if (tn.wasPivot == false) {
			// Relaxation step: a cheaper route through the pivot replaces the stored cost and back
			// link. Example: a pivot at cost 1.0 with a step of cost 0.5 lowers a node stored at
			// 2.0 to 1.5.
			if (pivot.costsFromSource+ts.getCosts() < tn.costsFromSource) {
				tn.costsFromSource = pivot.costsFromSource+ts.getCosts();
				tn.previous = pivot;
				tn.transFromPrevious = ts;
			}
log.info("typeNodes.size="+typeNodes.size()+" add tn="+tn);
			typeNodes.add(tn);
			types2TypeNodes.put(tg, tn);
		}
	} // next possible transformation
}

			if (typeNodes.isEmpty() ) {
				// The target cannot be reached, and the empty list means no route.
				return sequence; // no pivot available
			}
			// The cheapest open node becomes the next pivot. The loop ends as soon as the target
			// is picked, because its cost is final at that point.
			pivot = (TypeNode)typeNodes.first();
			pivot.wasPivot = true;
			typeNodes.remove(pivot);
		} while (!pivot.typ.equals(target));
        
		if (pivot.typ.equals(target)) {
log.info("\n&&& found transf to type "+target+" costs="+pivot.costsFromSource+"...");
// found => create transformations sequence
			TypeNode p = pivot;
			// Follow the back links from the target to the source, inserting at the front so the
			// list runs from source to target. The source node has no previous link, which ends
			// the walk.
			while (p != null && p.previous != null) {
				sequence.add(0, p.transFromPrevious);
				p = p.previous;
			}
		}
		
		return sequence;
	}    
}
