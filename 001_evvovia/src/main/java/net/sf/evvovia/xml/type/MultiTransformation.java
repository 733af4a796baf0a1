/*
 * Declares a transformation that also accepts further transformation steps added to it.
 */
package net.sf.evvovia.xml.type;

/**
 * A transformation made of several steps, applied in the order they are added.
 */
public interface MultiTransformation extends TypeTransformation {

    public void addTransformation(TypeTransformation transformation);
}
