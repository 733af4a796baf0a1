package net.sf.evvovia.xml.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.XMLFilter;

/**
 * A filter defining a transformation from one type to another.
 * 
 */
public class FilterTypeTransformation implements TypeTransformation {

    /** Costs approximation for a filter. */
    public static final double FILTER_COSTS = 1d;

    /** Class to instantiate new filter instance. */
    protected Class filterClass;

    /** Parameters to set. */
    protected Map params = new HashMap();

    /**
     * Creates a transformation from a filter class to a new filter instance next time
     * <code>newFilter()</code> is called.
     * 
     * @param filterClassName
     *            the name of the filter class to create new instances from.
     * @throws InstantiationException
     *             declared, not thrown here.
     * @throws IllegalAccessException
     *             declared, not thrown here.
     * @throws ClassNotFoundException
     *             if thrown by <code>Class.forName()</code>.
     */
    public FilterTypeTransformation(String filterClassName) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        // The class name is resolved once, here, so an unknown name fails at construction.
        // Instances are only created, and cast to XMLFilter, later in newFilter.
        filterClass = Class.forName(filterClassName);
    }

    /**
     * Stores parameter for later setting to a new filter instance.
     * 
     * @throws UnsupportedOperationException
     *             if the filter class is not an instance of Parametrized.
     */
    public void setParameter(String key, Object value) {
        // Parameters are refused up front for a class that is not Parametrized, because newFilter
        // would never apply them.
        if (!Parametrized.class.isAssignableFrom(filterClass))
            throw new UnsupportedOperationException("Cannot set parameters to " + "non-parametrized filter " + this);
        // A repeated key replaces the earlier value. Every later filter receives the latest
        // values.
        params.put(key, value);
    }

    /**
     * Creates a new filter instance and sets the stored parameters to it, if it implements
     * <code>Parametrized</code>.
     */
    public XMLFilter newFilter() throws TypeTransformationException {
        try {
            // Each call makes a fresh instance through the no-argument constructor and copies all
            // stored parameters into it. Instances share only the parameter values.
            XMLFilter filter = (XMLFilter) filterClass.newInstance();
            if (filter instanceof Parametrized) {
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    ((Parametrized) filter).setParameter(key, value);
                }
            }
            return filter;
        } catch (InstantiationException ie) {
            // Both reflective failures are wrapped, so callers only handle
            // TypeTransformationException.
            throw new TypeTransformationException(ie);
        } catch (IllegalAccessException ie) {
            throw new TypeTransformationException(ie);
        }

    }

    public double getCosts() {
        // A fixed cost of 1, against 10 for a stylesheet step.
        return FILTER_COSTS;
    }

    public String toString() {
        return "FilterTypeTransformation@" + Integer.toHexString(hashCode()) + "(filterClass=" + filterClass + ")";
    }

    /**
     * Returns false, because this is surely nothing very identical.
     * 
     * @return false
     */
    public boolean isIdentity() {
        return false;
    }
}
