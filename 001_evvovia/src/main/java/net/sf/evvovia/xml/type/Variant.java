/*
 * Declares a named variant of a transformation; NO_VARIANT is built from a null name.
 */
package net.sf.evvovia.xml.type;

/**
 * A variant of a transformation between two types.
 */
public interface Variant {

    /** The variant of no name. */
    public static final Variant NO_VARIANT = new VariantImpl(null);

    public String getId();
}
