package net.sf.evvovia.xml.id;

import org.xml.sax.Attributes;

/**
 * Reads and writes the id of an element.
 */
public interface IdGetterSetter {

    /** The element's id, or null. */
    public String getId(Element e);

    /** A copy of the attributes with the id set to newId. */
    public Attributes setId(Attributes atts, String newId);
}
