/*
 * Creates a reader by class name through its no-argument constructor and wraps it, together with
 * an input, in a SAXSource that also accepts parameters.
 */
package net.sf.evvovia.xtcl.source;

import javax.xml.transform.sax.SAXSource;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Makes the sources of SAXSOURCE.
 */
public class XTSourceFactory
{
  /**
   * A source over a new reader of the class; its parameters go to a reader that is Parametrized.
   */
  public SAXSource newSAXSource( String className, InputSource input ) throws Exception
  {
    // The class must implement XMLReader, or the cast throws ClassCastException.
    return new ParametrizedSAXSource( (XMLReader)Class.forName( className ).newInstance(), input );
  }

  static class ParametrizedSAXSource extends SAXSource implements Parametrized
  {
    ParametrizedSAXSource( XMLReader reader, InputSource input )
    {
      super( reader, input );
    }

    public void setParameter( String key, Object value )
    {
      // Parameters are dropped without error when the reader is not Parametrized.
      if( getXMLReader() instanceof Parametrized ) ((Parametrized)getXMLReader()).setParameter( key, value );
    }
  }
}
