package net.sf.evvovia.xml.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerConfigurationException;

import net.sf.evvovia.xtcl.filter.XTFilter;
import net.sf.evvovia.xtcl.filter.XTFilterFactory;

import org.xml.sax.XMLFilter;

/**
 * A transformation defined by an XSLT style sheet. Uses a XTFilterFactory to create a
 * filter according to the stylesheet definition.
 * 
 * 
 */
public class StyleTypeTransformation implements TypeTransformation {

    /** Costs approximation for a style sheet. */
    public static final double STYLE_COSTS = 10d;

    /** The factory to produce the transformer. */
    protected XTFilterFactory factory;

    /** The system id of the style sheet. */
    protected String styleSystemId;

    /** Parameters to set. */
    protected Map params = new HashMap();

    /**
     * Creates a new StyleTypeTransformation.
     * 
     * @param factory
     *            the factory, which is used to create new filter instances.
     * @param styleSystemId
     *            the systemId for loading the style.
     */
    public StyleTypeTransformation(XTFilterFactory factory, String styleSystemId)
            throws TransformerConfigurationException {
        // The stylesheet is not loaded here. Problems with styleSystemId show up only when
        // newFilter is called.
        this.factory = factory;
        this.styleSystemId = styleSystemId;
    }

    /**
     * Stores parameter for later setting to a new filter instance.
     */
    public void setParameter(String key, Object value) {
        // Stored without checks. A repeated key replaces the earlier value.
        params.put(key, value);
    }

    /**
     * Produces a new filter using the factory with the stored parameters set.
     */
    public XMLFilter newFilter() throws TypeTransformationException {
        try {
            // The factory is asked for a new filter on every call, so each filter gets its own
            // copy of the stored parameters.
            XMLFilter filter = factory.newTransformerFilter(styleSystemId);
            // Setting parameters requires the factory's filter to be an XTFilter. With no stored
            // parameters, no cast is made.
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                ((XTFilter) filter).setParameter(key, value);
            }
            return filter;
        } catch (TransformerConfigurationException e) {
            // Configuration failures are wrapped so callers only handle
            // TypeTransformationException.
            throw new TypeTransformationException(e);
        }
    }

    public double getCosts() {
        // At 10, a stylesheet costs as much as ten filter steps when costs are compared.
        return STYLE_COSTS;
    }

    public String toString() {
        return "StyleTypeTransformation@" + Integer.toHexString(hashCode()) + "(" + styleSystemId + ")";
    }

    /**
     * Returns false, because this is never identical.
     * 
     * @return false
     */
    public boolean isIdentity() {
        return false;
    }
}
