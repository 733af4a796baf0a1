package net.sf.evvovia.xml.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.evvovia.xtcl.filter.DynamicMultiFilterImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;

/**
 * An implementation of MultiTransformation
 */
public class MultiTransformationImpl implements MultiTransformation {

    private static Log log = LogFactory.getLog(MultiTransformationImpl.class);

    /** Base costs of this concatenation. */
    protected double costs = 1.0;

    /** The transformations in this concatenation. */
    protected List transformations = new ArrayList();

    /** Parameters to set. */
    protected Map params = new HashMap();

    /**
     * Creates a new MultiTransformationImpl.
     */
    public MultiTransformationImpl() {
    }

    /**
     * creatres a new MultiTransfromation as a 1:1 copy from the given list, will not be a deep
     * copy.
     */
    public MultiTransformationImpl(List transformationList) {

        // Unlike addTransformation, this keeps every entry, including identities, and skips no
        // nulls. Costs add to the base of 1.0, so a filter step plus a stylesheet step gives 1 + 1
        // + 10 = 12.
        int size = transformationList.size();
        for (int i = 0; i < size; i++) {
            TypeTransformation transformation = (TypeTransformation) transformationList.get(i);
            costs += transformation.getCosts();
            transformations.add(transformation);

        }
    }

    /**
     * Sets the parameter to all child transformations.
     */
    public void setParameter(String key, Object value) {
        log.debug("MTT Setting param " + key + "=" + value);
        // Every child gets the parameter. A filter child that is not Parametrized throws
        // UnsupportedOperationException partway, after the earlier children have already been set.
        for (int i = 0; i < transformations.size(); i++) {
            TypeTransformation transformation = (TypeTransformation) transformations.get(i);
            transformation.setParameter(key, value);
        }
    }

    /**
     * Adds a transformation step to this concatenation.
     * 
     * @param transformation
     *            the transformation to add.
     */
    public void addTransformation(TypeTransformation transformation) {
        // Null and identity steps are dropped without adding cost, so a concatenation of only such
        // steps stays an identity.
        if ((transformation == null) || transformation.isIdentity())
            return;
        costs += transformation.getCosts();
        transformations.add(transformation);
    }

    public XMLFilter newFilter() throws TypeTransformationException {
        DynamicMultiFilterImpl dmf = new DynamicMultiFilterImpl();
        XMLFilter filter = null;
        int size = transformations.size();
        for (int i = 0; i < size; i++) {
            TypeTransformation transformation = (TypeTransformation) transformations.get(i);

            // Reset on each pass so the error message never names the previous step's filter.
            filter = null;
            try {
                filter = transformation.newFilter();
                // Each filter is added at its list index, so the chain keeps the order in which
                // the steps were added.
                dmf.addFilter(i, filter);
            } catch (SAXException se) {
                throw new TypeTransformationException("Cannot add filter " + filter + " to " + dmf, se);
            }
        }

        // A new multi-filter is returned on every call, even when there are no steps.
        return dmf;
    }

    public double getCosts() {
        return costs;
    }

    public String toString() {
        return "MultiTransformationImpl@" + Integer.toHexString(hashCode()) + "(transformations=" + transformations
                + ")";
    }

    /**
     * Returns true, if this concatenation contains no transformations.
     * 
     * @return true if empty
     */
    public boolean isIdentity() {
        // Only emptiness counts here. The base cost of 1.0 stays even when the list is empty.
        if (transformations.size() == 0)
            return true;
        else
            return false;
    }
}
