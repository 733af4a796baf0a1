package net.sf.evvovia.xml.wiki;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.evvovia.xml.CharReader;
import net.sf.evvovia.xml.sax.AbstractXMLReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class AbstractWikiReader extends AbstractXMLReader {

	/** An empty Attributes. Useful to avoid passing a null Attributes
	 * to SAX2 handlers. */
	static protected final AttributesImpl EMPTY_ATTRS = new AttributesImpl();
	
	/** Append Attributes b to a. Return a. */
	static public AttributesImpl appendAttributes(AttributesImpl a, Attributes b) {
		
		// A null b leaves a unchanged. a itself is modified and returned, not a copy.
		if (b != null)
			for (int i = 0; i < b.getLength(); ++i)
				a.addAttribute(b.getURI(i), 
					b.getLocalName(i),
					b.getQName(i), b.getType(i), b.getValue(i));

		return a;
		}

	/** Begin stack implementation */

	private List stack = new ArrayList();
		
	protected String top = null;
	
	protected void pop() {
		// Throws on an empty stack. top is kept equal to the last entry, or null when the stack is
		// empty.
		stack.remove(stack.size() - 1);
		if (stack.isEmpty()) {
			top = null;
			}
		else {
			top = (String) stack.get(stack.size() - 1);
			}
		}

	/** Append a new element to the top of the stack.*/
	protected void push(String element) {
		stack.add(element);
		top = element;
		}
	
	/** Return true if the stack is empty. */
	protected boolean isEmpty() {
		return stack.isEmpty();
		}
	
	/** return the top element. */
	protected String top() {
		return top;
		}

	/** Return true if elt1 should be considered to be deeper than elt2
	 * in a XML element tree.
	 */
	protected boolean isDeeperThan(String elt1, String elt2) {
		// Only null is handled here: an empty stack (null top) lets any element start. Two real
		// names throw, so startElement fails once an element is open unless a subclass overrides
		// this.
		if (elt1 == null)
			return true;
		else if (elt2 == null)
			return false;
		else
			throw new IllegalArgumentException(
				"Don't know how to compare depth of '" +
				elt1 + "' and '" + elt2 + "'");
		}

	/** End stack implementation */

	private boolean verbose = true;
	
	
	/**
	 * Stands for a literal brace pair. It writes "{" and "}" as text and never touches the element
	 * stack, so closing it pops nothing.
	 */
	protected class Brackets extends Element {
		
		public Brackets() {
			super("{");
			}
		
		public void startTag() throws SAXException {
			AbstractWikiReader.this.characters("{");
			}
		
		public void endTag() throws SAXException {
			AbstractWikiReader.this.characters("}");
			}
		
		public void emptyTag() throws SAXException {
			AbstractWikiReader.this.characters("{");
			}
		}
	
	
	/**
	 * An inline element. depth counts the named elements opened before it in the same run of %
	 * tags.
	 */
	protected class Element {
		
		private String name;
		private String attrName;
		private String attrValue;
		private char avDelim;
		private int depth;
		private AttributesImpl attrs = new AttributesImpl();
		
		public Element(String name) {
			this.name = name;
			}
		
		public Element(String name, int depth) {
			this(name);
			this.depth = depth;
			}
		
		/**
		 * Uses the name from the last newAttrName call, so a name must be set before each value.
		 */
		protected void addAttribute() {
			attrs.addAttribute("", attrName, attrName,
				"CDATA", attrValue);
			}
		
		public int depth() { return depth; }
		
		public void emptyTag() throws SAXException {
			startTag();
			endTag();
			}
		
		/**
		 * Ends whatever is on top of the reader stack, not necessarily this name. It relies on
		 * EStack and the reader stack being popped in the same order.
		 */
		public void endTag() throws SAXException {
			AbstractWikiReader.this.endElement();
			}
		
		public Attributes getAttributes() {
			return attrs;
			}
		
		public String getName() {
			return name;
			}
		
		public void newAttrName(String s) {
			this.attrName = s;
			}
		
		public void newAttrValue(String s) {
			this.attrValue = s;
			addAttribute();
			}
		
		public void startTag() throws SAXException {
			startElement(name, attrs);
			}
		}
	
	public class EStack {
		
		List st = new ArrayList();
		
		public boolean isEmpty() {
			return st.isEmpty();
			}

		/**
		 * Like top(), this throws on an empty stack, so callers check isEmpty first.
		 */
		public Element pop() {
			int top = st.size() - 1;
			return (Element) st.remove(top);
			}
		
		public void push(Element e) {
			st.add(e);
			}
		
		public Element top() {
			int top = st.size() - 1;
			return (Element) st.get(top);
			}
		}

	/* XML stuff ... */

	/** Used to accumulate element attributes. */
	private AttributesImpl currentAttributes;

	/** Used to accumulate element attributes. */
	private String currentAttributeName;
	
	private String namespaceURI;
	
	private String namespacePrefix;
	
	/** Constuct an empty AbstractWikiReader. */
	public AbstractWikiReader() {
		namespaceURI = "";
		namespacePrefix = "";
		currentAttributes = null;
		currentAttributeName = null;
		}
	
	/** Close elements on the estack down to and including the first one with depth == 0 */
	public void closeNesting(EStack es) throws SAXException {
		// Elements with depth > 0 were nested inside the same run. The loop stops at the outermost
		// one (or a Brackets, depth 0) and closes it too.
		while(!es.isEmpty() && es.top().depth() > 0)
			es.pop().endTag();
			
		if (!es.isEmpty())
			es.pop().endTag();
		}

	/** Close at most depth elements on the estack */
	public void closeNesting(EStack es, int depth) throws SAXException {
		// For example, depth 2 closes the two most recently opened elements.
		while(!es.isEmpty() && depth > 0) {
			es.pop().endTag();
			--depth;
			}
		}

	/**
	 * Reads top, so it must run before pop(). The qName gets the prefix only when one is set.
	 */
	protected void doEndElement() throws SAXException {
		if ("".equals(namespacePrefix))
			contentHandler.endElement(namespaceURI, top, top);
		else
			contentHandler.endElement(namespaceURI, top,
				namespacePrefix + ":" + top);

		System.out.println("Element " + top + " ended");
		}
	
	protected void doStartElement(String element, Attributes atts)
	throws SAXException {
		if ("".equals(namespacePrefix))
			contentHandler.startElement(
				namespaceURI,
				element,
				element,
				atts);
		else
			contentHandler.startElement(
				namespaceURI,
				element,
				namespacePrefix + ":" + element,
				atts);
		
		System.out.println("Element " + element + " started");
		}
	
	protected void endElement() throws SAXException {
		doEndElement();
		pop();
		}
		
	protected void endElementsOnStack() throws SAXException {
		while (!isEmpty()) {
			doEndElement();
			pop();
			}
		}
	
	/** Get the current attribute name. */
	public String getCurrentAttributeName() { return this.currentAttributeName; }
	
	/** Get the current attribute set, or null if none is pending. */
	public AttributesImpl getCurrentAttributes() { return this.currentAttributes; }
	
	/** Output String s as text.  A specialization of <b>text</b> */
	protected void characters(String s) throws SAXException {
		char[] cha = s.toCharArray();
		contentHandler.characters(cha, 0, cha.length);
		}
	
	/** Return true if character c may appear in an element name
	 * or an attribute name.
	 */
	public boolean isNamechar(char c) {
		return (Character.isLetterOrDigit(c) || 
			c == '_' || c == ':' ||
			c == '-' || c == '.');
		}
	
	/** Return true if character c is a quote.
	 */
	public boolean isQuote(char c) {
		return (c == '\'' || c == '"');
		}
	
	/** Return true if character c marks the opening or closing of a tag. */
	public boolean isTagMark(char c) {
		return (c == '%');
		}
	
	/** Return true if character c is a whitespace character. */
	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
		}
	
	/** Return true if character c is recognised "%{}_*[" markup. */
	public boolean markup(char c) {
		return (c == '%' || c == '{' || c == '}' || c == '_' || c == '*' || c == '[');
		}
	
	public void msg(String s) {
		if (verbose)
			System.err.print(s);
		}
	
	protected void newAttrName(String s) {
		setCurrentAttributeName(s);
		}
	
	/**
	 * Values with no pending name are dropped. currentAttributes must already exist, which
	 * processAttributes ensures.
	 */
	protected void newAttrValue(String s) {
		if (this.currentAttributeName != null) {
			System.out.println("attribute: " + currentAttributeName
				+ "='" + s + "'");
			currentAttributes.addAttribute("", currentAttributeName,
				currentAttributeName, "CDATA", s);
			}
		}
	
	/** Return true if character c is not markup. */
	public boolean notMarkup(char c) {
		return !markup(c);
		}
	
	public void parse(InputSource input) throws IOException, SAXException {
		
		// With no handler the input is not read at all.
		if (contentHandler == null)
			return;
		
		BufferedReader br = getBufferedReader(input);
		contentHandler.startDocument();
		
		// The root element wraps every line. Elements still open at the end are closed before
		// endDocument.
		startElement(rootElement(), EMPTY_ATTRS);
		
		String line = br.readLine();
		
		while (line != null) {
			
			System.out.println("Line:" + line);
			
			// A line starting with "." holds attributes for the next element started, not text.
			if (line.startsWith("."))
				processAttributes(line);
			else
				process(line);
			
			line = br.readLine();
			}

		endElementsOnStack();
		contentHandler.endDocument();
		}
	
	/** Process the line of wiki text and send
	 * the events to contentHandler.
	 */
	protected abstract void process(String line) throws SAXException;
	
	/** Process the line of wiki text as element attributes 
	 * to set for subsequently opened tag. */
	protected void processAttributes(String line) throws SAXException {
		// Attributes from several "." lines collect in one set until startElement takes them.
		if (currentAttributes == null)
			setCurrentAttributes(new AttributesImpl());
		
		CharReader r = new CharReader(line);
		
		// Ignoring first '.'
		r.next();
		// c already holds the first name character, so the name begins one before the reader
		// index.
		char c = r.next();
		
		while (!r.eof()) {
			
			// Scanning for attribute name
			int anBegin = r.index() - 1;
			
			for (; !r.eof() && c != '=' && !isWhitespace(c); c = r.next())
				;
				
			newAttrName(r.substring(anBegin, r.index() - 1));
			
			// Scanning for quote character
			for (; !r.eof() && !isQuote(c); c = r.next())
				;
			
			// Step back and re-read the quote so the value ends at the same quote kind.
			r.pushback();
			char quote = r.next();
			
			// Scaning for attribute value
			c = ' ';
			int avBegin = r.index();
			
			for (; !r.eof() && c != quote; c = r.next())
				;
			
			newAttrValue(r.substring(avBegin, r.index() - 1));
			
			// Skeep spaces at the end
			c = r.next();
			c = r.nextNonspace(c);
			}
		}


	/**
	 * Inline syntax: "%name attrs {" opens an element, "%%name" is an empty one, and chained tags
	 * like "%a%b" nest. Elements opened on this line are closed when it ends, even if scanning
	 * runs past the end of the string.
	 */
	protected void processInline(String s) throws SAXException {
		
		CharReader r = new CharReader(s);
		EStack es = new EStack();
		Element e = null;
		
		boolean emptyElt = false;
		boolean isInText = true;
		char c;
		int depth = 0;
		int textBegin = r.index();
		int afterName = 0;

		try {
			while (!r.eof()) {
				
				textBegin = r.index();
				
				c = r.next();
				
				// Looking for next element
				if (c == '%' && (isNamechar(r.at()) || r.at() == '%')) {
					
					do {
						
						int afterPercent = r.index();
						
						// Flush text preceding the percent sign
						if (isInText) {
							if (afterPercent - 1 > textBegin) {
								text(r.substring(textBegin, afterPercent - 1));
								}
							}
						
						isInText = false;
						
						c = r.next();
						
						if (c == '%') {
							
							emptyElt = true;
							
							// Scanning for end of element name
							c = r.next();
							
							for (; !r.eof() && isNamechar(c); c = r.next())
								;

							// At end of input the last character was read but not tested, so the
							// end moves one further to include it.
							afterName = (r.eof()) ? r.index() + 1 : r.index();
							
							// afterPercent + 1 skips the second "%".
							e = new Element(r.substring(afterPercent + 1, afterName - 1), depth);
							e.emptyTag();
							r.pushback();
							
							// An empty element closes the elements opened before it in the same
							// run.
							closeNesting(es, e.depth());

							// After an empty element, text resumes unless the next character is
							// markup other than "{".
							if (markup(r.at())) { // only '{' among markup resumes text
								if (r.at() == '{')
									isInText = true;
								}
							else // non markup resumes text
								isInText = true;
							
							if (isInText)
								textBegin = r.index();

							break; // Go to next element
							}
						
						else if (isNamechar(c)) {
							
							// Scanning for end of element name
							
							for (c = r.next(); !r.eof() && isNamechar(c); c = r.next())
								;
							
							afterName = (r.eof()) ? r.index() + 1 : r.index();
							
							e = new Element(r.substring(afterPercent, afterName - 1), depth);
							es.push(e);
							++depth;
							
							c = r.nextNonspace(c);
							
							// Attributes follow unless the name is directly followed by { or %
							if (c == '{' || c == '%') {
								e.startTag();
								}
							else {
								
								// Parse attributes:
								// After name comes attribute name sequence,
								// that is open name, closing name, then quoted
								// value.
								
								for (; !r.eof() && c != '{' && c != '%'; c = r.next(), c = r.nextNonspace(c)) {
									
									// Scanning for attribute name
									int anBegin = r.index() - 1;
									
									for (; !r.eof() && c != '=' && !isWhitespace(c); c = r.next())
										;
										
									e.newAttrName(r.substring(anBegin, r.index() - 1));
									
									// Scanning for quote character
									for (; !r.eof() && !isQuote(c); c = r.next())
										;
									
									r.pushback();
									
									char quote = r.next();
									
									// Scaning for attribute value
									c = ' ';
									int avBegin = r.index();
									
									for (; !r.eof() && c != quote; c = r.next()) {
										}
									
									e.newAttrValue(r.substring(avBegin, r.index() - 1));
									}

								e.startTag();
								}
							}
						else
							isInText = true; // not a percent tag, continue text
						}
					while(c == '%' && !r.eof());
					
					// Each run of tags starts counting depth from 0 again.
					depth = 0;
					}
					
				else if (c == '{') {
					// A "{" not following a tag is literal and is echoed by a Brackets.
					e = new Brackets();
					es.push(e);
					e.startTag();
					}
				
				else if (c == '}') {
					closeNesting(es);
					isInText = true;
					}
				
				// Plain text up to the next markup character
				else {
					
					// A lone "%" stays in the text.
					if (c == '%' && !r.eof())
						c = r.next();
					
					for (; !r.eof() && notMarkup(c); c = r.next())
						;
					
					// Leave the markup character for the next pass. At end of input the end is
					// moved one further so the last character is kept.
					r.pushback();
					
					int firstMarkup = (r.eof()) ? r.index() + 1 : r.index();
					text(r.substring(textBegin, firstMarkup));
					}
				}
				
			while (!es.isEmpty())
				es.pop().endTag();
			}
		
		catch (StringIndexOutOfBoundsException aioob) {
			while (!es.isEmpty())
				es.pop().endTag();
			}
		}
	
	/** Return the root element corresponding to type. */
	protected abstract String rootElement() throws SAXException;
	
	/** Set the current attribute name. */
	public void setCurrentAttributeName(String currentAttributeName) {
		this.currentAttributeName = currentAttributeName;
		}
	
	/** Set the current attribute set. */
	public void setCurrentAttributes(AttributesImpl currentAttributes) {
		this.currentAttributes = currentAttributes;
		}
	
	/** Ignore any parameters. */
	public void setParameter(String k, Object v) {}
	
	// Specializations of startElement and endElement
	
	/** Start a new element without attributes.  This event will
	 * be reported to the XML handler.
	 */
	protected void startElement(String element) throws SAXException {
		startElement(element, null);
		}
	
	/** Start a new element with attributes.  This event will
	 * be reported to the XML handler.
	 */
	protected void startElement(String element, Attributes atts) throws SAXException {
		// Closes open elements until top counts as deeper than the new one.
		while (! isDeeperThan(top, element)) {
			doEndElement();
			pop();
			}
		
		// Pending "." attributes are merged in and cleared, so they apply to exactly one element.
		// The merge adds atts into the pending set.
		AttributesImpl currentAttributes = getCurrentAttributes();
		if (currentAttributes == null) {
			if (atts == null) {
				atts = EMPTY_ATTRS;
				}
			}
		else {
			atts = appendAttributes(currentAttributes, atts);
			setCurrentAttributes(null);
			}
		
		doStartElement(element, atts);
		push(element);
		}
	
	/** Output String s as text.  A generalization of <b>characters</b> */
	public void text(String s) throws SAXException {
		characters(s);
		}
	
	/** Output String s as a XML element enclosed text. */
	protected void textElement(String element, String text) throws SAXException {
		textElement(element, text, null);
		}
	
	/** Output String s as a XML element enclosed text. */
	protected void textElement(String element, String text, Attributes atts) throws SAXException {
		startElement(element, atts);
		characters(text);
		endElement();
		}
	}
