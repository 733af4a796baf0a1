/*
 * Holds a copied whitespace run like Characters but replays it through ignorableWhitespace; it
 * occupies one list entry, so send returns 1.
 */
package net.sf.evvovia.xml.tree;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class IgnorableWhitespace extends Characters
{
	public IgnorableWhitespace(char[] c, int s, int l)
	{
		super(c, s, l);
	}
	
	public int send(ContentHandler dh) throws SAXException
	{
		dh.ignorableWhitespace(chars, start, len);
		return 1;
	}
	
	public String toString()
	{
		return new StringBuilder().append("ignorable-whitespace=").append(new String(chars, start, len)).toString();
	}
}
