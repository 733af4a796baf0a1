/*
 * Stores a processing instruction's target and data and replays them; it fills one slot in the
 * node list, so send returns 1.
 */
package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ProcessingInstruction extends Node
{
    protected String target, data;
    
    public ProcessingInstruction(String t, String d)
    {
        target = t;
        data = d;
    }
    
    public int send(ContentHandler dh) throws SAXException
    {
        dh.processingInstruction(target, data);
        return 1;
    }
}
