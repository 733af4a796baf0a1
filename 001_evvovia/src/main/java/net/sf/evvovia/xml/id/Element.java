/*
 * Holds an XML element name as SAX reports it, with optional attributes. Equality and hashing use
 * only the namespace URI and the local name, so the qualified name and the attributes play no part
 * when elements are compared or kept in sets. Two elements in the same namespace with different
 * prefixes therefore match.
 */
package net.sf.evvovia.xml.id;

import org.xml.sax.Attributes;

public class Element {
	private String namespaceURI;

	private String localName;

	private String qName;
	
	private Attributes atts;

	/**
	 * @return Returns the atts.
	 */
	public Attributes getAttributes() {
		return atts;
	}

	public Element(String localN) {
		// A bare local name gets the empty namespace URI, so it equals only elements reported with
		// an empty URI.
		this("", localN);
	}

	public Element(String nsURI, String localN) {
		this(nsURI, localN, localN);
	}

	public Element(String nsURI, String localN, String qN) {
		this(nsURI, localN, qN, null);
	}

	public Element(String nsURI, String localN, String qN, Attributes ats) {
		this.namespaceURI = nsURI;
		this.localName = localN;
		this.qName = qN;
		this.atts = ats;
	}

	/**
	 * The namespace URI and local name must be non-null, or this method and hashCode throw.
	 */
	public boolean equals(Object o) {
		if (o instanceof Element) {
			Element e = (Element) o;
			if (namespaceURI.equals(e.namespaceURI)
					&& localName.equals(e.localName)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public int hashCode() {
		return namespaceURI.hashCode() ^ localName.hashCode();
	}

	/**
	 * @return Returns the localName.
	 */
	public String getLocalName() {
		return localName;
	}

	/**
	 * @return Returns the namespace.
	 */
	public String getNamespaceURI() {
		return namespaceURI;
	}

	/**
	 * @return Returns the qName.
	 */
	public String getQName() {
		return qName;
	}
}
