package net.sf.evvovia.xml.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Container for transformations from a defined type in the model.
 * 
 * 
 */
public class TransformationsFromType {

    /** The type these transformations start. */
    protected Type typ;

    /** Map containing the transformations. */
    protected Map transformations;

    /**
     * Creates a Container for Transfromations from the given type
     * 
     * @param type
     *            the typ, these transformations start
     */
    public TransformationsFromType(Type type) {
        typ = type;
        transformations = new HashMap();
    }

    /**
     * Gets an Iterator to the Types, there are transformations defined. Each element of this Iterator
     * returns a Type for which there is a possible transformation.
     */
    public Iterator typesIterator() {
        // Iterates the target types only. The variants sit in the inner map of each type.
        return transformations.keySet().iterator();
    }

    /**
     * Gets the Transformation from this.typ to the given one.
     * 
     * @param type
     *            the termination type.
     * @param variant
     *            the requested variant
     * @return a TypeTransformation, or null, if the transformation is not defined.
     */
    public TypeTransformation getTransformationTo(Type type, Variant variant) {
        // A two-level lookup, first by target type and then by variant. It returns null if either
        // level has no entry.
        Map transformationsTo = (Map) transformations.get(type);
        if (transformationsTo == null) {
            return null;
        }
        return (TypeTransformation) transformationsTo.get(variant);
    }

    /**
     * Puts a new Transformation to the internal map.
     * 
     * @param type
     *            The termination type.
     * @param variant
     *            the requested Variant.
     * @param transformation
     *            the TypeTransformation mapping the elements.
     */
    public void putTransformationTo(Type type, Variant variant, TypeTransformation transformation) {
        // The inner map is created on the first put for a type, so typesIterator only lists types
        // that have at least one transformation.
        Map transformationsTo = (Map) transformations.get(type);
        if (transformationsTo == null) {
            transformationsTo = new HashMap();
            transformations.put(type, transformationsTo);
        }
        // The same type and variant replaces the previous transformation.
        transformationsTo.put(variant, transformation);
    }

    public String toString() {
        // The count is the number of target types, not the number of transformations.
        return "TransformationsFromType[typ=" + typ + " #" + transformations.entrySet().size() + "]";
    }

    /**
     * Returns the stored type
     * 
     * @return the stored type
     */
    public Type getTyp() {
        return typ;
    }

}
