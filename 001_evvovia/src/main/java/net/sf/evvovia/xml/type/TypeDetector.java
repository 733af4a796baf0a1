/*
 * Declares a detector that is given a type database and reports the detected document type.
 */
package net.sf.evvovia.xml.type;

/**
 * Detects the type of the document passing through it.
 */
public interface TypeDetector {

    public Type getType();

    /** The type of the part of the document at the current place. */
    public Type getTypeForCurrentContext();

    public void setTypeDatabase(TypeDatabase td);
}
