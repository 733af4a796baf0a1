/*
 * Builds two kinds of filters: any XMLFilter class by name through its no-argument constructor,
 * and TransformerFilters over stylesheets compiled by the given factory.
 */
package net.sf.evvovia.xtcl.filter;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.XMLFilter;

/**
 * Makes the filters of FILTER and of the type database.
 */
public class XTFilterFactory
{
  protected final SAXTransformerFactory factory;

  public XTFilterFactory( TransformerFactory factory )
  {
    // The factory must be a SAXTransformerFactory, or this cast throws ClassCastException.
    this.factory = (SAXTransformerFactory)factory;
  }

  /** A new filter of the class. */
  public XMLFilter newXMLFilter( String className ) throws Exception
  {
    return (XMLFilter)Class.forName( className ).newInstance();
  }

  /** A filter that applies the stylesheet to the events pushed into it. */
  public XTFilter newTransformerFilter( String styleSystemId ) throws TransformerConfigurationException
  {
    // The stylesheet is compiled once, here. A compile error throws
    // TransformerConfigurationException before any filter exists.
    return new TransformerFilter( factory, factory.newTemplates( new StreamSource( styleSystemId ) ) );
  }
}
