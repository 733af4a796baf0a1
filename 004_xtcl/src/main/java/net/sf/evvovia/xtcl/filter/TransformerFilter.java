/*
 * Runs a compiled stylesheet inside a SAX chain. Each startDocument makes a fresh
 * TransformerHandler from the shared Templates, gives it the stored parameters, reports the
 * stylesheet's output properties to the listener and points its result at this filter's
 * contentHandler and lexicalHandler. Every later event goes into that handler, so the handlers set
 * before startDocument decide where the transformed events go, and one filter can serve several
 * documents in turn.
 */
package net.sf.evvovia.xtcl.filter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Applies a stylesheet to the events pushed into it and passes the result on. Its parameters
 * are stylesheet parameters; the stylesheet's output properties go to its listener.
 */
public class TransformerFilter extends XTFilterImpl implements HasOutputProperties
{
  protected final SAXTransformerFactory factory;
  protected final Templates templates;
  /**
   * Parameters are only stored here and applied at each startDocument, so a change takes effect
   * with the next document.
   */
  protected Map params = new HashMap();
  protected HasOutputPropertiesWrapper listener;
  protected TransformerHandler handler;

  public TransformerFilter( SAXTransformerFactory factory, Templates templates )
  {
    this.factory = factory;
    this.templates = templates;
  }

  public void setParameter( String k, Object v )
  {
    params.put( k, v );
  }

  public void setOutputPropertiesListener( HasOutputPropertiesWrapper listener )
  {
    this.listener = listener;
  }

  public void setDocumentLocator( Locator locator )
  {
    // The locator is kept rather than passed on, and is handed to the transformer handler when a
    // document starts.
    this.locator = locator;
  }

  public void startDocument() throws SAXException
  {
    try
    {
      handler = factory.newTransformerHandler( templates );
      // Errors raised while transforming go to the same error listener as the factory's.
      handler.getTransformer().setErrorListener( factory.getErrorListener() );
    }
    catch( TransformerConfigurationException e )
    {
      throw new SAXException( e );
    }
    for( Iterator i = params.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry e = (Map.Entry)i.next();
      handler.getTransformer().setParameter( (String)e.getKey(), e.getValue() );
    }
    // The listener is called before the result is set and before any event reaches the handler, as
    // HasOutputPropertiesWrapper requires.
    if( listener != null ) listener.setOutputProperties( templates.getOutputProperties() );
    SAXResult result = new SAXResult( contentHandler );
    result.setLexicalHandler( lexicalHandler );
    handler.setResult( result );
    handler.setDocumentLocator( locator );
    handler.startDocument();
  }

  public void endDocument() throws SAXException
  {
    // These forwarding methods need startDocument to have run first, because handler stays null
    // until then.
    handler.endDocument();
  }

  public void startPrefixMapping( String prefix, String uri ) throws SAXException
  {
    handler.startPrefixMapping( prefix, uri );
  }

  public void endPrefixMapping( String prefix ) throws SAXException
  {
    handler.endPrefixMapping( prefix );
  }

  public void startElement( String uri, String localName, String qName, Attributes atts ) throws SAXException
  {
    handler.startElement( uri, localName, qName, atts );
  }

  public void endElement( String uri, String localName, String qName ) throws SAXException
  {
    handler.endElement( uri, localName, qName );
  }

  public void characters( char[] ch, int start, int length ) throws SAXException
  {
    handler.characters( ch, start, length );
  }

  public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException
  {
    handler.ignorableWhitespace( ch, start, length );
  }

  public void processingInstruction( String target, String data ) throws SAXException
  {
    handler.processingInstruction( target, data );
  }

  public void skippedEntity( String name ) throws SAXException
  {
    handler.skippedEntity( name );
  }

  public void startCDATA() throws SAXException
  {
    // CDATA markers and comments are overridden so that they enter the stylesheet instead of going
    // straight to lexicalHandler. DTD and entity events are not overridden and still take that
    // direct path.
    handler.startCDATA();
  }

  public void endCDATA() throws SAXException
  {
    handler.endCDATA();
  }

  public void comment( char[] ch, int start, int length ) throws SAXException
  {
    handler.comment( ch, start, length );
  }
}
