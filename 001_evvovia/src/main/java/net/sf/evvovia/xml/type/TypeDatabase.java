/*
 * Declares lookups of a type by root element namespace and name, by doctype name and ids, or by
 * combined id, plus the transformation search between two types.
 */
package net.sf.evvovia.xml.type;

/**
 * The types and the transformations between them.
 */
public interface TypeDatabase {

    /** The transformation, or null if none is needed or found. */
    public TypeTransformation getTransformation(Type source, Type target, Variant variant);

    public Type getTypeForRootElement(String ns, String localName);

    public Type getTypeForDoctype(String name, String dtPublic, String dtSystem);

    /** The type of an identification "typeType:identification". */
    public Type getType(String id);
}
