/*
 * Declares one step or route between types. It is configured by key-value parameters, builds a
 * fresh filter for each use, reports a cost for comparing routes, and says whether it changes
 * nothing.
 */
package net.sf.evvovia.xml.type;

import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.XMLFilter;

/**
 * A transformation from one type to another, made of filters.
 */
public interface TypeTransformation {

    /**
     * The identity step, of cost 0.1, from a sub type to its parent: its filter passes events
     * unchanged.
     */
    public static final TypeTransformation IDENTITY_COSTS_01 = new TypeTransformation() {

        public void setParameter(String key, Object value) {
        }

        public XMLFilter newFilter() {
            // A new pass-through filter on every call, so no filter is shared between uses.
            return new XTFilterImpl();
        }

        public double getCosts() {
            // Three identity steps add up to 0.3, still below a single step of cost 1.
            return 0.1d;
        }

        public boolean isIdentity() {
            return true;
        }

        public String toString() {
            return "IDENTITY_COSTS_01";
        }
    };

    public void setParameter(String key, Object value);

    /** A new filter that transforms the events pushed into it. */
    public XMLFilter newFilter() throws TypeTransformationException;

    public double getCosts();

    public boolean isIdentity();
}
