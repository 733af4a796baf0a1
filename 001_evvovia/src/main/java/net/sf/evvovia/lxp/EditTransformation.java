/*
 * Wraps a parsed derivation document as a type transformation with a fixed cost.
 */
package net.sf.evvovia.lxp;

import java.io.Serializable;

import net.sf.evvovia.xml.type.TypeTransformation;
import net.sf.evvovia.xml.type.TypeTransformationException;

import org.xml.sax.XMLFilter;

/**
 *  A type transformation that applies a derivation document through a DerivationFilter.
 *  
 */


public class EditTransformation implements TypeTransformation, Serializable {

    private static final long serialVersionUID = 3142230895464528688L;
    
    /** Cost of applying this transformation. */
    public static final double EDIT_COSTS=2.0;

    /**
     * Shared by every filter this object creates; each newFilter call returns a fresh
     * DerivationFilter over the same document and with no tree builder.
     */
    protected LXPDocument derivationDocument;

    public EditTransformation(LXPDocument derivDoc) {
        derivationDocument = derivDoc;
    }

    /**
     * Parameters are ignored.
     */
    public void setParameter(String key,Object value) {
    }
    
    public XMLFilter newFilter() throws TypeTransformationException {
        return new DerivationFilter(derivationDocument);
    }

    public double getCosts() {
        return EDIT_COSTS;
    }

    /**
     * Reports itself as never an identity transformation.
     */
    public boolean isIdentity() {
        return false;
    }
    
    public String toString() {
        return "EditTransformation[dd.element(0)="+derivationDocument.get(0)+"]";
    }
}
