/*
 * SAX filter that adds generated id attributes to chosen elements as events pass through.
 * Parameters pick the targets, either by local name or by a depth level. For each start tag, the
 * filter asks the detector whether the element needs an id, swaps in new attributes if it does,
 * and then forwards the event. Every end tag must reach the detector so that its depth count stays
 * in step with the document.
 */
package net.sf.evvovia.xml.id;

import java.util.StringTokenizer;

import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IdAdderFilter extends XTFilterImpl {
	private IdRegisterDetectorGeneratorBase rdg;

	public IdAdderFilter() {
		super();
		rdg = new IdRegisterDetectorGeneratorBase();
	}

	public void setParameter(String k, Object v) {
		// A whitespace-separated value such as "para note" registers two targets, each in the
		// empty namespace.
		if ("elements".equalsIgnoreCase(k)) {
			StringTokenizer st = new StringTokenizer((String) v);
			while (st.hasMoreTokens()) {
				rdg.addTargetElement(new Element(st.nextToken()));
			}
		} else if ("element".equalsIgnoreCase(k)) {
			rdg.addTargetElement(new Element((String) v));
		} else if ("level".equalsIgnoreCase(k)) {
			// A value that is not a number throws NumberFormatException.
			rdg.setLevel(Integer.parseInt((String) v));
		} else {
			throw new IllegalArgumentException("Cannot set parameter '" + k
					+ "' to " + this);
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		Element e = new Element(uri, localName, qName, atts);
		if (rdg.elementNeedsId(e)) {
			String newId = rdg.nextId(e);
			atts = rdg.getIdGetterSetter().setId(atts, newId);
		}
		super.startElement(uri, localName, qName, atts);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		rdg.endElement();
		super.endElement(uri, localName, qName);
	}
}
