/*
 * Replays one element of the flat node list as SAX events, together with its descendants. Each
 * element knows its own list position and followingSiblingIndex, the position just past its last
 * descendant, so its subtree is the range between the two. send walks that range, and each child
 * reports how many entries it covered. The element's prefix-mapping chain is emitted around it,
 * and ancestors' chains can be resent to give a detached subtree its namespaces.
 */
package net.sf.evvovia.xml.tree;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class Element extends Node {

	protected Document doc;
	public int index;
	public int followingSiblingIndex;
	protected String nsURI, localName, qName;
	protected Attributes attrs;
	protected PrefixMapping mapping;
	protected Element parent;

	public Element(Document d, int i, Element p, PrefixMapping m, String n, String l, String q, Attributes a) {
		doc = d;
		index = i;
		// Starts as an empty subtree; TreeBuilder moves it forward as content arrives.
		followingSiblingIndex = i + 1;
		parent = p;
		mapping = m;
		nsURI = n;
		localName = l;
		qName = q;
		// Copied because the Attributes object a SAX parser passes in is only valid during that
		// startElement call.
		attrs = new AttributesImpl(a);
	}

    /**
     * Example: an element at 2 has text at 3 and a child element at 4 holding text at 5, so its
     * followingSiblingIndex is 6. The text moves the counter from 3 to 4, the child returns 2 to
     * reach 6, and send returns 4.
     */
    public int send(ContentHandler dh) throws SAXException
    {
        int childCounter = index + 1;
        
        sendStart(dh);
        while(childCounter < followingSiblingIndex)
        {
            Node child = doc.get(childCounter);
            int at = child.send(dh);
            childCounter += at;
        }
        sendEnd(dh);
        
        return childCounter - index;
    }
    
	public void sendStart(ContentHandler dh) throws SAXException {
		sendPrefixMappings(dh);
		dh.startElement(nsURI, localName, qName, attrs);
	}

	public void sendEnd(ContentHandler dh) throws SAXException {
		dh.endElement(nsURI, localName, qName);
		// The mappings sendStart began end with the element.
		for (PrefixMapping pm = mapping; pm != null; pm = pm.previous) {
			dh.endPrefixMapping(pm.prefix);
		}
	}

	public void setFollowingSiblingIndex(int i) {
		followingSiblingIndex = i;
	}

	public Attributes getAttributes() {
		return attrs;
	}

	public PrefixMapping getPrefixMapping() {
		return mapping;
	}

	public Element getParent() {
		return parent;
	}

	public Document getDocument() {
		return doc;
	}

	public void sendPrefixMappings(ContentHandler handler) throws SAXException {
		for (PrefixMapping pm = mapping; pm != null; pm = pm.previous) {
			handler.startPrefixMapping(pm.prefix, pm.uri);
		}
	}

    /**
     * Emits the outermost ancestor's mappings first, then each nearer one, but not this element's
     * own, which sendStart sends.
     */
    public void sendAncestorsPrefixMappings(ContentHandler handler) throws SAXException {
        if (parent != null) {
            parent.sendAncestorsPrefixMappings(handler);
            parent.sendPrefixMappings(handler);
        }
    }

    /**
     * The nearest declaration wins: this element's chain is searched before its parent's, and the
     * result is null when no ancestor maps the URI.
     */
    public String getPrefixForURI(String uri) {
        String prefix = null;
        if (mapping != null) prefix = mapping.getPrefixForURI(uri);
        if (prefix == null) {
            if (parent == null) return null;
            else return parent.getPrefixForURI(uri);
        }
        else {
            return prefix;
        }
    }
    
    public void dumpAllMappings() {
        
        for(PrefixMapping pm = mapping; pm != null; pm = pm.previous) {
            
        }
        if (parent != null) {
            parent.dumpAllMappings();
        }
    }
    
	public String toString() {
		return new StringBuilder().append("Element[").append(index).append("], followingSiblingIndex=").append(
				followingSiblingIndex).append(", uri=").append(nsURI).append(", localname=").append(localName).append(", attrs=").append(attrs)
				.append(", mappings=").append(mapping).toString();
	}
}
