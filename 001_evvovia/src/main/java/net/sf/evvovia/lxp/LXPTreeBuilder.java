/*
 * Builds a parsed tree into an LXPDocument, creating a DerivationElement for every start tag that
 * carries the command attribute in the derive namespace.
 */
package net.sf.evvovia.lxp;

import net.sf.evvovia.xml.tree.Document;
import net.sf.evvovia.xml.tree.Element;
import net.sf.evvovia.xml.tree.PrefixMapping;
import net.sf.evvovia.xml.tree.TreeBuilder;

import org.xml.sax.Attributes;

public class LXPTreeBuilder
        extends TreeBuilder {
  public LXPTreeBuilder() {
    super(new LXPDocument());
  }

  public LXPDocument getLXPDocument() {
    return (LXPDocument) q;
  }

  public Element newElement(Document q, int loc, Element par, PrefixMapping mapping, String namespaceURI,
          String localName, String qName, Attributes attrs) {
    String doValue = attrs.getValue(LXPConstants.DERIVE_NAMESPACE, LXPConstants.COMMAND_ATTRIBUTE);
    // Only the attribute's presence is tested here. An unrecognised value still yields a
    // DerivationElement, although LXPDocument.extractCommand returns null for it.
    if (doValue == null) {
      return super.newElement(q, loc, par, mapping, namespaceURI, localName, qName, attrs);
    } else {
      return new DerivationElement(q, loc, par, mapping, namespaceURI, localName, qName, attrs);
    }
  }
}
