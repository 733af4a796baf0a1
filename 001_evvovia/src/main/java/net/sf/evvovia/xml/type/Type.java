/*
 * Declares a node of the type graph: it has parent types, answers ancestor queries, and maps
 * document contexts to the types of the parts found there.
 */
package net.sf.evvovia.xml.type;

/**
 * An xml document type of the type database, identified by a type type and an identification.
 */
public interface Type {

    public String getTypeType();

    public String getIdentification();

    public void addParent(Type p);

    /**
     * Registers t as the type of the part of this type's documents at context c.
     */
    public void addTypeForContext(TypeContext c, Type t);

    public Type getTypeForContext(TypeContext c);

    public boolean hasAncestor(Type t);
}
