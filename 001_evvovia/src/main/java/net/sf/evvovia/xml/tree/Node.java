package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * An entry of a Document's list that can be replayed as SAX events.
 */
public abstract class Node {

    /**
     * Sends this node's events to the handler and returns the number of list slots it fills.
     */
    public abstract int send(ContentHandler dh) throws SAXException;
}
