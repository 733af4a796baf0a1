/*
 * Declares a document place that can be matched against another and walked up toward the root.
 */
package net.sf.evvovia.xml.type;

/**
 * A place in a document, given as a path of element names.
 */
public interface TypeContext {

    public boolean matches(TypeContext other);

    /** The enclosing context, or null for the root. */
    public TypeContext getParent();
}
