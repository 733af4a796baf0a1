/*
 * Keeps an ordered chain of SAX filters between itself and a target handler. It relinks the whole
 * chain whenever a filter is added or the target's content or lexical handler changes, so those
 * calls may come in any order. Events entering this filter reach the first filter through the
 * handlers that link sets.
 */
package net.sf.evvovia.xtcl.filter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLFilter;
import org.xml.sax.ext.LexicalHandler;

/**
 * Passes the events through its filters in index order, then to its own content handler.
 */
public class DynamicMultiFilterImpl extends XTFilterImpl implements HasOutputProperties
{
  protected List filters = new ArrayList();
  protected ContentHandler target;
  protected LexicalHandler targetLexicalHandler;

  public void addFilter( int index, XMLFilter filter ) throws SAXException
  {
    filters.add( index, filter );
    // Inserting at an index shifts the later filters on, so index 0 puts the new filter first in
    // line.
    link();
  }

  public void setContentHandler( ContentHandler handler )
  {
    target = handler;
    try
    {
      link();
    }
    catch( SAXException e )
    {
      // The exception is wrapped because setContentHandler cannot throw a checked SAXException.
      throw new IllegalStateException( e.toString() );
    }
  }

  public void setProperty( String name, Object value ) throws SAXNotRecognizedException, SAXNotSupportedException
  {
    if( LEXICAL_HANDLER.equals( name ) )
    {
      // The target's lexical handler is kept apart from the inherited lexicalHandler, because link
      // points that one at the first filter.
      targetLexicalHandler = (LexicalHandler)value;
      try
      {
        link();
      }
      catch( SAXException e )
      {
        throw new SAXNotSupportedException( e.toString() );
      }
    }
    else super.setProperty( name, value );
  }

  /** Every filter's listener is the listener; the last stylesheet's properties count. */
  public void setOutputPropertiesListener( HasOutputPropertiesWrapper listener )
  {
    for( int i = 0; i < filters.size(); i++ )
    {
      if( filters.get( i ) instanceof HasOutputProperties )
      {
        ((HasOutputProperties)filters.get( i )).setOutputPropertiesListener( listener );
      }
    }
  }

  /**
   * Links this filter to its first filter, each filter to the next, and the last to the target.
   */
  protected void link() throws SAXException
  {
    Object next = target;
    LexicalHandler nextLexical = targetLexicalHandler;
    // Walks backwards from the target. With filters A and B, B gets the target, A gets B and this
    // filter gets A, and A receives B as its lexical handler only if B is a LexicalHandler. With
    // no filters, this filter feeds the target directly.
    for( int i = filters.size() - 1; i >= 0; i-- )
    {
      XMLFilter f = (XMLFilter)filters.get( i );
      f.setContentHandler( (ContentHandler)next );
      if( nextLexical != null ) f.setProperty( LEXICAL_HANDLER, nextLexical );
      next = f;
      nextLexical = (f instanceof LexicalHandler) ? (LexicalHandler)f : null;
    }
    // super is needed here, because this class's own setContentHandler would record the filter as
    // the target and call link again.
    super.setContentHandler( (ContentHandler)next );
    lexicalHandler = nextLexical;
  }
}
