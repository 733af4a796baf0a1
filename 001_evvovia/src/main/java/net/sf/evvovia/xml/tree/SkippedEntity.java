/*
 * Records the name of an entity the parser skipped and reports it again on send, counting as one
 * list entry.
 */
package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SkippedEntity extends Node
{
    protected String name;
    
    public SkippedEntity(String n)
    {
    	name = n;
    }
    
    public int send(ContentHandler dh) throws SAXException
    {
        dh.skippedEntity(name);
        return 1;
    }
}
