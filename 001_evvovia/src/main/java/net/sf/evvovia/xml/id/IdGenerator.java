package net.sf.evvovia.xml.id;

/**
 * Makes new ids.
 */
public interface IdGenerator {

    /** A new id, not in use yet, for the element. */
    public String nextId(Element e);
}
