/*
 * Nodes for the cheapest-route search in the type database: each holds a type, its cost from the
 * source, the node it was reached from and the transformation taking it there. The ordering sorts
 * by cost and then by type key, so a sorted set hands out the cheapest unsettled node first. The
 * search removes a node from that set before lowering its cost and adds it back afterwards,
 * because the node's position depends on the cost.
 */
package net.sf.evvovia.xml.type;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Type {@link TypeDatabase type database} internal embedding class. Holds a type, the stuff
 * around costing and impements the rest to provide compareable type-nodes. 
 * 
 */
class TypeNode implements Comparable {
    
    private static Log log = LogFactory.getLog(TypeNode.class); 
    
    protected TypeNode previous;
    protected Type typ;
    protected TypeTransformation transFromPrevious;
    protected double costsFromSource;
    /**
     * Set once the node has been taken as pivot; its cost is final from then on.
     */
    protected boolean wasPivot;
    public TypeNode (Type t) {
        this.typ = t;
        this.transFromPrevious = null;
        // Infinite, so the first route found to this type is always cheaper.
        this.costsFromSource = Double.POSITIVE_INFINITY;
        this.previous = null;
        this.wasPivot = false;
    }
    public TypeNode(Type t, TypeTransformation ts) {
        this(t);
        this.transFromPrevious = ts;
    }
    public boolean equals(Object o) {
        TypeNode tn = (TypeNode)o;
        return this.typ.equals(tn.typ);
    }
    public int hashCode() {
        return this.typ.hashCode();
    }
    public int compareTo(Object o) {
        TypeNode te = (TypeNode)o;
        // Nodes of the same type compare as 0, so a sorted set keeps one node per type.
        if (equals(te)) {
            return 0;
        }
        // The cheaper node comes first, however small the difference: 2.2 before 2.7.
        int diff = Double.compare(this.costsFromSource, te.costsFromSource);
        // Equal costs fall back to the "typeType:identification" key, so distinct types with cost
        // 1.0 are both kept.
        if (diff == 0) {
            return (
                this.typ.getTypeType()+":"
                    +this.typ.getIdentification()
            ).compareTo(
                te.typ.getTypeType()+":"
                    +te.typ.getIdentification()
            );
        } else {
            return diff;
        }
    }
    public String toString() {
        return "TypeNode[typ="
            +this.typ
            +" previousTyp="
            +(this.previous==null?null:this.previous.typ)
            +" transFromPrevious="
            +this.transFromPrevious
            +" costsFromSource="
            +this.costsFromSource;
    }
}
