/*
 * Base for the filters: it forwards content events as XMLFilterImpl does, keeps its own copies of
 * the content handler, lexical handler and locator for subclasses, and adds the lexical events,
 * which go to lexicalHandler or are dropped when none is set. parse registers the filter as its
 * parent's lexical handler so that those events reach it at all.
 */
package net.sf.evvovia.xtcl.filter;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.LocatorImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Base class of the XML filters: passes every event on, lexical events to the handler set as
 * property http://xml.org/sax/properties/lexical-handler.
 */
public class XTFilterImpl extends XMLFilterImpl implements XTFilter, LexicalHandler
{
  protected static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";

  /**
   * Kept alongside XMLFilterImpl's own handler because subclasses build their results from it, as
   * TransformerFilter does.
   */
  protected ContentHandler contentHandler;
  protected LexicalHandler lexicalHandler;
  /**
   * Starts as an empty LocatorImpl so it is never null before a parser supplies a real one.
   */
  protected Locator locator = new LocatorImpl();

  public XTFilterImpl()
  {
    super();
  }

  public XTFilterImpl( XMLReader parent )
  {
    super( parent );
  }

  /**
   * A filter without parameters of its own refuses every one.
   */
  public void setParameter( String k, Object v )
  {
    throw new IllegalArgumentException( "Cannot set parameter '" + k + "' to " + this );
  }

  public void setContentHandler( ContentHandler handler )
  {
    contentHandler = handler;
    super.setContentHandler( handler );
  }

  public void setProperty( String name, Object value ) throws SAXNotRecognizedException, SAXNotSupportedException
  {
    // Intercepted rather than passed to XMLFilterImpl, which would forward it to the parent reader
    // and so bypass this filter.
    if( LEXICAL_HANDLER.equals( name ) ) lexicalHandler = (LexicalHandler)value;
    else super.setProperty( name, value );
  }

  /**
   * Reads from the parent with this filter as its lexical handler too.
   */
  public void parse( InputSource input ) throws SAXException, IOException
  {
    if( getParent() != null )
    {
      try
      {
        // A parent that does not know the property raises SAXNotRecognizedException, which is
        // ignored. SAXNotSupportedException still propagates.
        getParent().setProperty( LEXICAL_HANDLER, this );
      }
      catch( SAXNotRecognizedException e )
      {
        // the parent reports no lexical events
      }
    }
    super.parse( input );
  }

  public void setDocumentLocator( Locator locator )
  {
    this.locator = locator;
    super.setDocumentLocator( locator );
  }

  public void startDTD( String name, String publicId, String systemId ) throws SAXException
  {
    if( lexicalHandler != null ) lexicalHandler.startDTD( name, publicId, systemId );
  }

  public void endDTD() throws SAXException
  {
    if( lexicalHandler != null ) lexicalHandler.endDTD();
  }

  public void startEntity( String name ) throws SAXException
  {
    if( lexicalHandler != null ) lexicalHandler.startEntity( name );
  }

  public void endEntity( String name ) throws SAXException
  {
    if( lexicalHandler != null ) lexicalHandler.endEntity( name );
  }

  public void startCDATA() throws SAXException
  {
    if( lexicalHandler != null ) lexicalHandler.startCDATA();
  }

  public void endCDATA() throws SAXException
  {
    if( lexicalHandler != null ) lexicalHandler.endCDATA();
  }

  public void comment( char[] ch, int start, int length ) throws SAXException
  {
    if( lexicalHandler != null ) lexicalHandler.comment( ch, start, length );
  }
}
