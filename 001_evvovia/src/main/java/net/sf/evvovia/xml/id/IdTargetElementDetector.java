package net.sf.evvovia.xml.id;

/**
 * Decides which elements get a new id, following the element nesting.
 */
public interface IdTargetElementDetector {

    /** Called at each element's start. */
    public boolean elementNeedsId(Element e);

    /** Called at each element's end. */
    public void endElement();
}
