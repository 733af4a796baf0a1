/*
 * Parses "context-pattern" parameters into ContextPattern records and tracks the current element
 * path while passing every SAX event on unchanged. startDocument resets the path to the root, each
 * startElement pushes a child named by the qName, and each endElement pops back to the parent, so
 * startDocument must run before any element event.
 */
package net.sf.evvovia.docbook.sax;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.evvovia.xml.type.TypeContext;
import net.sf.evvovia.xml.type.TypeContextImpl;
import net.sf.evvovia.xtcl.filter.XTFilterImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Filter that collects context patterns and tracks the element context
 * of the passing SAX events.
 */
public class HrefReplacerFilter extends XTFilterImpl {

	/**
	 * ContextPattern does not override equals, so adding the same pattern string twice stores two
	 * entries.
	 */
	private Set contextPatterns = new HashSet(); // ContextPattern objects.
	
	private TypeContextImpl context;

	/**
	 * Only the key "context-pattern" is accepted, in any letter case, and its value must be a
	 * String; any other key throws.
	 */
	public void setParameter(String k, Object v) {
		if("context-pattern".equalsIgnoreCase(k)) {
			addContextPattern((String)v);
		} else {
			throw new IllegalArgumentException("Cannot set parameter '"+k+"' to "+this);
		}
	}

	/** parse out a context pattern string.
	 * One or more comma-separated context elements, where each context 
	 * element is of the form:
	 *    /name/name/@attr
	 *  followed by a semicolon and a regular expression
	 *  (the part after the semicolon).
	 */
	protected void addContextPattern(String p) {
		String[] contextsPattern = p.split("\\;", 2);
		String[] contexts = contextsPattern[0].split("\\,");
		// Declared outside the loop, so an attribute carries over: "/a/@href,/b;x" gives "/a" and
		// "/b", both with attribute href.
		String attrName = null;

		for (int i=0;i<contexts.length;i++) {
			String context = contexts[i];
			int lastSlash = context.lastIndexOf('/');
			String c;
			// A single-step path such as "/@id" is kept whole and not split into an attribute.
			if (lastSlash == 0) {
				c = context;
			} else {
				String lastPart = context.substring(lastSlash+1);
				if (lastPart.startsWith("@")) {
					attrName = lastPart.substring(1);
					c = context.substring(0, lastSlash);
				} else {
					c = context;
				}
			}
			
			// The attribute namespace is empty, and the local and qualified names are both
			// attrName.
			ContextPattern cp = new ContextPattern(new TypeContextImpl(c), "", attrName, attrName, Pattern.compile(contextsPattern[1]));
			contextPatterns.add(cp);
			System.out.println("Adding "+cp);
		}
	}
	
	public HrefReplacerFilter() {}

	public void startDocument() throws SAXException {
		context = TypeContextImpl.ROOT;
	}


	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		context = new TypeContextImpl(context, qName);
		super.startElement(uri, localName, qName, atts);
	}


	public void endElement(String uri, String localName, String qName) throws SAXException {
		context = (TypeContextImpl)context.getParent();
		super.endElement(uri, localName, qName);
	}


	public void characters(char[] ch, int start, int len) throws SAXException {
		super.characters(ch, start, len);
	}


	public void comment(char[] ch, int start, int len) throws SAXException {
		super.comment(ch, start, len);
	}
	
	
	protected static class ContextPattern {
		private TypeContext context;
		private String attrNS;
		private String attrLocal;
		private String attrQName;
		private Pattern pattern; // to match against data. 
		
		public ContextPattern(TypeContext c, String aNS, String aLocal, String aQName, Pattern p) {
			context=c;
			attrNS=aNS;
			attrLocal=aLocal;
			attrQName=aQName;
			pattern=p;
		}
		
		public String toString() {
			return "ContextPattern[context="+context
					+" attribute={"+attrNS+"}"+attrLocal+"("+attrQName+")"
					+" pattern="+pattern;
		}
		
	}

}
