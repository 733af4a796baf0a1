/*
 * SAX handler that turns a parse into a Document list, using a stack of open elements. Each start
 * tag appends an Element whose index is the list size before the add. Each text run, whitespace
 * run, instruction or skipped entity bumps the current element's followingSiblingIndex, and
 * endElement passes that value up to the parent. Prefix mappings collect between start tags and
 * attach to the next element. End-of-mapping events are not kept, because Element.sendEnd produces
 * them from the element's own chain.
 */
package net.sf.evvovia.xml.tree;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TreeBuilder extends DefaultHandler
{

	protected Document q;
	protected PrefixMapping mapping = null;
	protected Element top;
	protected List st;

	public TreeBuilder(Document q)
	{
		this.q = q;
	}

	public TreeBuilder()
	{
		this(new Document());
	}

	public Document getDocument()
	{
		return q;
	}

	protected void push(Element e)
	{
		st.add(e);
	}

	/**
	 * Removes the current element and returns the new innermost open one, or null once the root
	 * has closed.
	 */
	protected Element pop()
	{
		int origSize = st.size();
		st.remove(origSize-1);
		if (origSize > 1) {
			return (Element)st.get(origSize - 2);
		}
		else {
			return null;
		}
	}

	/**
	 * Must run before any start tag, since the stack is created here; the Document is not cleared,
	 * so a second parse appends to the same list.
	 */
	public void startDocument() throws SAXException
	{
		st = new ArrayList();
		mapping = null;
		top = null;
	}

	public void endDocument() throws SAXException
	{
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		mapping = new PrefixMapping(mapping, prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException
	{
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		top = newElement(q, q.size(), top, mapping, uri, localName, qName, atts);
		q.add(top);
		push(top);
		mapping = null;
	}

    public Element newElement(Document d, int i, Element p, PrefixMapping m, String n, String l, String q, Attributes a) {
        return new Element(d, i, p, m, n, l, q, a);
    }
    
	/**
	 * For <a>x<b>y</b></a>: a is at 0, x at 1, b at 2 and y at 3; ending b hands its 4 up to a, so
	 * a covers positions 0 to 3.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		int i = top.followingSiblingIndex;
		top = pop();
		if (top != null) {
			top.followingSiblingIndex = i;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		q.add(new Characters(ch, start, length));
		top.followingSiblingIndex ++;
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		q.add(new IgnorableWhitespace(ch, start, length));
		top.followingSiblingIndex ++;
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
		q.add(new ProcessingInstruction(target, data));
		// Before the root element or after it there is no current element.
		if (top != null) top.followingSiblingIndex ++;
	}

	public void skippedEntity(String name) throws SAXException
	{
		q.add(new SkippedEntity(name));
		top.followingSiblingIndex ++;
	}

}
