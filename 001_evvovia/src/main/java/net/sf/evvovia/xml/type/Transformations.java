package net.sf.evvovia.xml.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Container for transformations. In simple words: A two-dimensional HashMap.
 * 
 * 
 */
public class Transformations {

    /** Container for all transformationsFromType. */
    protected Map transformations = new HashMap();

    /**
     * Gets an iterator for all types, there are defined transformations from.
     * 
     * @see TransformationsFromType.typesIterator
     */
    public Iterator typesIterator() {
        // The keys are the Types returned by getTyp of each stored container.
        return transformations.keySet().iterator();
    }

    /**
     * Gets all transformations for a defined type.
     * 
     * @param type
     *            the start type to get all transformations for.
     * @returns a TransformationsFromType or null if no transformations for the type have been
     *          defined.
     */
    public TransformationsFromType getTransformationsFrom(Type type) {
        // The lookup relies on equals and hashCode of Type. It returns null for a type that was
        // never put.
        return (TransformationsFromType) transformations.get(type);
    }

    /**
     * Puts a TransformationsFromType to this collection.
     * 
     * @param transformationsFromType
     *            the TransformationsFromType to put.
     */
    public void putTransformationsFrom(TransformationsFromType transformationsFromType) {
        // Keyed by the container's own type. A second container for an equal type replaces the
        // first, and the two are not merged.
        transformations.put(transformationsFromType.getTyp(), transformationsFromType);
    }
}
