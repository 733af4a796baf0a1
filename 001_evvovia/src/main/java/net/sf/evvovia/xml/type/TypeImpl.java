package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Xml document type according to type database, identified by a type type
 * and an identification.
 */
public class TypeImpl implements Type {
    
    public final static boolean SHOW_PARENTS = false;
    
    /**
     * Fallback used by TypeDetectorFilter when nothing matches.
     */
    public final static Type UNKNOWN = new TypeImpl("UNKNOWN","UNKNOWN");
    
    protected String identification;
    protected String type;
    protected List parents;
    protected Map typesForContext;
    
    /**
     * Create xml document type from a type type and an identification string.
     */
    public TypeImpl(String t, String i) {
        this.parents = new ArrayList();
        this.typesForContext = new HashMap();
        this.type = t;
        this.identification = i;
    }
    
    /**
     * Equality uses only type type and identification; parents and context types are ignored.
     * Separately created instances with the same pair therefore act as one key in the type maps
     * and the route search.
     */
    public boolean equals(Object o) {
        Type t = (Type)o;
        if (
            getIdentification().equals(t.getIdentification())
            && getTypeType().equals(t.getTypeType())
        ) {
            return true;
        } else { 
            return false;
        }
    }
    
    /**
     * XOR of the same two fields keeps hashCode consistent with equals.
     */
    public int hashCode() {
        return getIdentification().hashCode() 
               ^ getTypeType().hashCode();
    }

	/**
	 * Get identification for this xml document type.
	 */
    public String getIdentification() {
        return this.identification;
    }
    
    /**
     * Get the kind of identification of this xml document type.
     */
    public String getTypeType() {
        return this.type;
    }
    
    public void addParent(Type p) {
        this.parents.add(p);
    }
    
    public Iterator parentIterator() {
        return this.parents.iterator();
    }

    /**
     * Currently returns the direct parents only.
     */
    public Iterator ancestorIterator() {
        return this.parents.iterator();
    }

    /**
     * If type is content of a <b>whole</b> parent document 
     * we store the type for this context.
     */
    public void addTypeForContext(TypeContext c, Type t) {
        this.typesForContext.put(c, t);
    }

    /**
     * If type is content of a parent document 
     * during {@link net.sf.evvovia.xml.type.TypeDetectorFilter TypeDetectorFilter}.
     */
    public Type getTypeForContext(TypeContext c) {
        return (Type)typesForContext.get(c);
    }
    
    /**
     * Checks if a type is found as an ancestor within this
     * types {@link #parentIterator() hierarchy}.
     */
    public boolean hasAncestor(Type t) {
        Iterator i = parentIterator();
        while (i.hasNext()) {
            final Type parent = (Type)i.next();
            // Searches depth-first through parents and their parents.
            if (parent.equals(t) || parent.hasAncestor(t)) return true;
        }
        return false;
    }

    
	public String toString() {
		// Shows the identification only, so types differing only in type type print alike.
		return "Type["+this.identification+""+"]";
	}
}
