/*
 * Filters a SAX stream. An element named in ignoredTreeRoots is dropped along with everything
 * beneath it, while an element named in ignoredElements loses only its own tags and its content
 * passes up. A depth counter and the depth where a dropped subtree began are shared by
 * startElement, endElement and characters.
 */
package net.sf.evvovia.docbook.sax;

import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XTFilter removing all subtrees whose root element names are given.
 * Nodes in these subtrees are not passed to their parent filter,
 * nor they are stored in the user-supplied Result object.
 * 
 * Also XTFilter removing all elements whose name is given.
 * When such an element is removed, everything below it is delivered to parent. 
 * 
 */

public class SlidesUnwrapFilter extends XTFilterImpl {
	
	/**
	 * Both lists end with a space so that listed() can find every name, including the last, in the
	 * form " name ".
	 */
	private String ignoredTreeRoots = "slidesinfo ";
	private String ignoredElements = "slides ";
	
	// Level of the root of the subtree being removed, -1 if none.
	private int blockedAt = -1;
	
	// Current tree level, document element level is 0
	private int level = -1;
	
	
	/**
	 * Set filter's parameter. Name may be either
	 * <pre>
	 * "ignored-elements"
	 * </pre>
	 * or
	 * <pre>
	 * "ignored-tree-roots"
	 * </pre>
	 * Value should be a string of element names delimited with spaces.
	 */

	public void setParameter(String k, Object v) {
		if ("ignored-elements".equalsIgnoreCase(k)) {
			ignoredElements = v + " ";
		} else if ("ignored-tree-roots".equalsIgnoreCase(k)) {
			ignoredTreeRoots = v + " ";
		} else {
			throw new IllegalArgumentException("Cannot set parameter '" + k + "' to " + this);
		}
	}

	/**
	 * Checks, if the element starts an ignored tree or is itself ignored.
	 * Only propagate its start in the other case.
	 */

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Increment first so the document element sits at level 0. Example: in
		// <slides><slidesinfo><title/></slidesinfo><foil/></slides>, slides (0) is unwrapped,
		// slidesinfo (1) sets blockedAt to 1, title (2) is dropped, and foil (1) passes once the
		// block ends.
		level++;
		// Only the outermost ignored root is recorded; a nested root inside a blocked subtree
		// leaves the mark alone.
		if (blockedAt < 0 && listed(ignoredTreeRoots, localName)) {
			blockedAt = level;
		}

		if (blockedAt < 0 || level < blockedAt) {
			if (!listed(ignoredElements, localName)) {
				super.startElement(uri, localName, qName, atts);
			}
		}
	}
	

	/**
	 * Checks, if the element is the root of an ignored tree or is itself ignored.
	 * Only propagate its end in the other case.
	 */
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (blockedAt < 0 || level < blockedAt) {
			if (!listed(ignoredElements, localName)) {
				super.endElement(uri, localName, qName);
			}
		} else if (level == blockedAt) {
			// Closing the recorded root ends the block; level is lowered after this test, so here
			// it still equals the root's depth.
			blockedAt = -1;
		}
		level--;
	}

	/**
	 * Text inside a removed subtree is removed with it.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (blockedAt < 0) {
			super.characters(ch, start, length);
		}
	}

	// Whole names only: "slides" is not in "slidesinfo ".
	private static boolean listed(String names, String localName) {
		return (" " + names).indexOf(" " + localName + " ") >= 0;
	}

}
