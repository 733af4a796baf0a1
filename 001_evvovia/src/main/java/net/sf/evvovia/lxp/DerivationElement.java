/*
 * Tree element that rewrites the attributes of elements carrying a derivation command when it is
 * replayed to a SAX ContentHandler. The command moves to the history attribute, and insert and
 * append commands also get a new id. Derivation id, author and date metadata are added. The prefix
 * and metadata values are static and shared by every instance.
 */
package net.sf.evvovia.lxp;

import net.sf.evvovia.xml.tree.Document;
import net.sf.evvovia.xml.tree.Element;
import net.sf.evvovia.xml.tree.PrefixMapping;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Node of the derivation tree.
 * 
 */

public class DerivationElement extends Element {
	public static final String ID_LOCALNAME = "id";
	public static final String ID_NAMESPACE = "";
	public static String derivationPrefixWithColon;
	public static String derivationId = "derivId";
	public static String derivationAuthor = "NN";
	/**
	 * Captured once, when the class is loaded, as milliseconds since the epoch.
	 */
	public static String derivationDate = String.valueOf(System.currentTimeMillis());


	/**
	 * Constructor for DerivationElement.
	 */

	public DerivationElement(
		Document document,
		int index,
		Element parent,
		PrefixMapping mapping,
		String nsURI,
		String localName,
		String qName,
		Attributes attributes) {
		super(document, index, parent, mapping, nsURI, localName, qName, attributes);
		
		// Every construction overwrites the shared prefix, so all output uses the prefix of the
		// element built last.
		derivationPrefixWithColon = getPrefixForURI(LXPConstants.DERIVE_NAMESPACE) + ":";
	}
	
	
	/**
	 * Sends the element's start to a ContentHandler.
	 * 
	 */
	public void sendStart(ContentHandler handler) throws SAXException {
		// Prefix mappings must reach the handler before the startElement that uses them.
		sendPrefixMappings(handler);
		final int commandIndex = attrs.getIndex(LXPConstants.DERIVE_NAMESPACE, LXPConstants.COMMAND_ATTRIBUTE);
		if (commandIndex >= 0) {
			final String cm = attrs.getValue(commandIndex);
			AttributesImpl atts2 = new AttributesImpl(attrs);
			if ( (cm != null) && (
					cm.startsWith("append") || cm.startsWith("insert"))) {
				// Insert and append commands expect an id attribute in no namespace; the copy gets
				// Document.nextId of it, while the original id is kept under HISTORY_ID.
				final int idIndex = attrs.getIndex(ID_NAMESPACE, ID_LOCALNAME);
				final String id = attrs.getValue(idIndex);
				atts2.setValue(idIndex, Document.nextId(id));
				atts2.addAttribute(LXPConstants.DERIVE_NAMESPACE,
								LXPConstants.HISTORY_ID,
								derivationPrefixWithColon + LXPConstants.HISTORY_ID,
								"CDATA",
								id);
			}

			// Replaces the command attribute in place, at the same index, so the command value
			// survives only under its history name.
			atts2.setAttribute(
				commandIndex,
				LXPConstants.DERIVE_NAMESPACE,
				LXPConstants.HISTORY_ATTRIBUTE,
				derivationPrefixWithColon + LXPConstants.HISTORY_ATTRIBUTE,
				"CDATA",
				cm);
			addMetadata(atts2);
			handler.startElement(nsURI, localName, qName, atts2);
		} else {
			handler.startElement(nsURI, localName, qName, attrs);
		}
	}		
	
	protected void addMetadata(AttributesImpl atts) {
		if (derivationId != null) {
			atts.addAttribute(
				LXPConstants.DERIVE_NAMESPACE,
				"id",
				derivationPrefixWithColon + "id",
				"CDATA",
				derivationId);
		}

		if (derivationAuthor != null) {
			atts.addAttribute(
				LXPConstants.DERIVE_NAMESPACE,
				"author",
				derivationPrefixWithColon + "author",
				"CDATA",
				derivationAuthor);
		}
		if (derivationDate != null) {
			atts.addAttribute(
				LXPConstants.DERIVE_NAMESPACE,
				"date",
				derivationPrefixWithColon + "date",
				"CDATA",
				derivationDate);
		}

				
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("Derivation");
		b.append(super.toString());
		return b.toString();
	}


}
