package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Character run, copied from the given array, since a SAX parser reuses its buffer.
 */
public class Characters extends Node {

	protected char[] chars;
	protected int start, len;
	
	public Characters(char[] c, int s, int l) {
		chars = new char[l];
		System.arraycopy(c, s, chars, 0, l);
		start = 0;
		len = l;
	}
	
	/**
	 * Returns 1 because a text node fills one slot in the document list.
	 */
	public int send(ContentHandler dh) throws SAXException {
		dh.characters(chars, start, len);
		return 1;
	}

	public String toString() {
		return new StringBuilder().append("characters=").append(new String(chars, start, len)).toString();
	}
}
