/*
 * Reads and writes an element's id as one attribute, found by namespace and local name; by default
 * this is an unqualified "id". Writing copies the attributes, removes any existing id and appends
 * the new one.
 */
package net.sf.evvovia.xml.id;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Very simple id-getter-setter dealing only in String ids.
 */
public class SimpleIdGetterSetter implements IdGetterSetter{

	public final String idLocalName;

	public final String idNS;

	public final String idNSPrefix;


	/**
	 * Returns null when the attribute is missing, and the detector treats that as the element
	 * having no id.
	 */
	protected String getId(Attributes atts) {
		return atts.getValue(idNS, idLocalName);
	}

	protected int getIdIndex(Attributes atts) {
		return atts.getIndex(idNS, idLocalName);
	}

	public SimpleIdGetterSetter() {
		this("id");
	}

	public SimpleIdGetterSetter(String localName) {
		this("", localName);
	}

	public SimpleIdGetterSetter(String ns, String localName) {
		this(ns, localName, "");
	}

	public SimpleIdGetterSetter(String ns, String localName, String nsPrefix) {
		this.idNS = ns;
		this.idLocalName = localName;
		this.idNSPrefix = nsPrefix;
	}

	/* (non-Javadoc)
	 * @see net.sf.evvovia.xml.id.IdGetterSetter#getId(net.sf.evvovia.xml.id.Element)
	 */
	public String getId(Element e) {
		return this.getId(e.getAttributes());
	}

	/* (non-Javadoc)
	 * @see net.sf.evvovia.xml.id.IdGetterSetter#setId(org.xml.sax.Attributes, java.lang.String)
	 */
	public Attributes setId(Attributes atts, String newId) {
		// Works on a copy, so the caller's attribute list is never changed.
		final AttributesImpl atts2 = new AttributesImpl(atts);
		final int idIndex = this.getIdIndex(atts2);
		// Removing the old id first keeps the result from holding two id attributes.
		if (idIndex > -1) {
			atts2.removeAttribute(idIndex);
		}
		// With the prefix "x", the qualified name becomes "x:id"; with an empty or null prefix it
		// is just the local name.
		if (idNSPrefix != null && idNSPrefix.length() != 0) {
			atts2.addAttribute(idNS, idLocalName, idNSPrefix + ":" + idLocalName, "CDATA",
					newId);
		} else {
			atts2.addAttribute(idNS, idLocalName, idLocalName, "CDATA",
					newId);
		}

		return atts2;
	}

}
