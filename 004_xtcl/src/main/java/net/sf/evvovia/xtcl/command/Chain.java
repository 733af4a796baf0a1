package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.filter.HasOutputProperties;
import net.sf.evvovia.xtcl.filter.HasOutputPropertiesWrapper;
import net.sf.evvovia.xtcl.filter.TransformerFilter;

import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.LocatorImpl;

/**
 * CHAIN sourceRef (style!filter)+ resultRef  <br>
 * Processes XML document within sourceRef file using all stylesheets and filters given within styleRefs
 * and stores result into resultRef
 */
public class Chain extends AbstractCommand 
{

	protected String sourceRef;
	protected List filterStyleRefs = new ArrayList();
	protected String resultRef;
	
	
	
	/**
	 * @param sourceRef file or $var reference
	 */
	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}
	
	/**
	 * @param filterStyles filter or style file or $var reference
	 */
	public void addFilterStyleRef(String filterStyles) {
		this.filterStyleRefs.add(filterStyles);
	}
		
	/**
	 * @param resultRef file or $var reference
	 */
	public void setResultRef(String resultRef) {
		this.resultRef = resultRef;
	}
	

	/**
	 * Builds a SAX pipeline: every entry except the last becomes an XMLFilter whose parent is the
	 * previous reader. The last entry feeds a TransformerHandler that writes the result. With no
	 * entries, an identity transform copies source to result.
	 */
	public int execute(Context context) throws Exception
	{
		try
		{
	    // Get the 	TransformerFactory
	    TransformerFactory tf = context.getTransformerFactory();
	    // Check if this is Sax Transformer Factory
	    if( ! tf.getFeature(SAXSource.FEATURE) )
	    {
	      throw new TransformerException( "Not a SAXTransformerFactory" );
	    }
	    	   	
	    // This cast is valid only because the SAXSource feature was checked above.
	    SAXTransformerFactory stf = (SAXTransformerFactory) tf;

	    SAXParserFactory spf = context.getSAXParserFactory(); // Get Sax Parserfactory from context
	    // Stylesheets and filters in the chain expect namespace-aware SAX events.
	    spf.setNamespaceAware(true);
	    XMLReader xr = spf.newSAXParser().getXMLReader(); // get XMLReader from Sax Parser

	    // get a SAX Source from original XML file or from context
	    // var wins
	    Source source = sourceRef.startsWith("$") ? 
	    		context.refToSource(sourceRef) : 
	    			new StreamSource(context.getFile(sourceRef));	
			
	    // get a SAX Result from target XML file or from context
	    // var wins
	    Result result = resultRef.startsWith("$") ? 
	    		context.refToResult(resultRef) : 
	    			new StreamResult(context.getFile(resultRef));
			
	    // If Source is a SAX Source get it's XMLReader
	    if (source instanceof SAXSource)
	    {
	    	// A SAXSource supplies its own reader, which then becomes the head of the chain.
	    	xr = ((SAXSource)source).getXMLReader();
	    }
	    
	    XMLReader f = xr; 
	    XMLReader prev = xr;
		
			// Process all Styles and filters given as filter/style 
			// references 
			// creating a filter chain of XMLFilter-s (f, prev)
				Iterator i = filterStyleRefs.iterator();
 	      if (i.hasNext())
 	      {		
					while ( i.hasNext() )
					{
						// get stylesheet/filter reference
						Templates t = null;
						TransformerHandler th = null;
						String ref = (String)i.next();
						
						Object value = null;
						// A $ reference holding an XMLFilter leaves t null and is chained as a
						// filter. Any other value is treated as a stylesheet.
						if (ref.startsWith("$"))
						{
							value = context.get(ref);
							
							if ( !(value instanceof XMLFilter))
							{
								t = context.refToStyle(ref);									
							}
						}
						else
						{
							// load stylesheet from file
							t = stf.newTemplates( new StreamSource( context.getFile(ref) ) );
						}
						
						// Example: entries [a, b, c] give reader -> a -> b, and c becomes the
						// final handler that receives the output.
						if (i.hasNext())
						{
							// set the f to the filter
							f = (t == null) ? 
									context.refToXMLFilter(ref) :
							 			new TransformerFilter( stf, t );			

							// add filter to the chain next position
									((XMLFilter)f).setParent( prev );

						}
						else
						{
							// Only a $ value can be an XMLFilter here. It gets an identity
							// TransformerHandler, and its output properties can be forwarded to
							// that handler.
							if (value instanceof XMLFilter) 
				      {
				        // if the final XMLFilter is the one, we don't have to chain another
				        f = context.refToXMLFilter(ref);			
				        ((XMLFilter)f).setParent(prev);
				        th = stf.newTransformerHandler();
				      	if (f instanceof HasOutputProperties)
				      	{
				      		((HasOutputProperties)f).setOutputPropertiesListener(
				      				new HasOutputPropertiesWrapper(th, result));
				      	}
				      }
				      else
				      {
				        th = stf.newTransformerHandler( t );
				        th.getTransformer().setErrorListener( stf.getErrorListener() );
				      }
							f.setContentHandler(th);
			        // Registering the lexical handler passes comments and CDATA through to the
			        // output as well.
			        f.setProperty("http://xml.org/sax/properties/lexical-handler", 
			        		th);
							th.setResult(result);
					    // Parsing starts only once, on the last filter; each filter passes parse
					    // up through setParent to the head reader.
					    f.parse(SAXSource.sourceToInputSource(source));
						}
							
						prev = f;
						 
						
					}	
 	      }
 	      else
 	      {
 	        Transformer transf = tf.newTransformer();
 	        transf.transform(source, result);
 	      }
				
				
		
		}
		catch (TransformerException te ) 
		{
			// Only a TransformerException becomes return code 1. Other exceptions propagate to the
			// caller.
			PrintStream out = context.getOut();
		  if (out != null) te.printStackTrace(out);
		  return done(context,1);
		}
		
		return done(context,0);
	}

   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "CHAIN " ).append( sourceRef )
    		.append( " -> ").append(resultRef).append(" STYLES/FILTERS (")
    		.append( listList( filterStyleRefs )).append(")") 
    	.toString();
  }

  /**
   * A locator with the system id also used as the public id. Line and column are unknown, so they
   * are set to -1.
   */
  static class SimpleLocator extends LocatorImpl
  {
  	public SimpleLocator(String systemId)
  	{
  		setSystemId(systemId);
  		setPublicId(systemId);
  		setColumnNumber(-1);
  		setLineNumber(-1);
  	}
  	
    public String toString()
    {
    	return new StringBuffer("SimpleLocator.systemId=").append(getSystemId()).toString();
    }
  }
  
}
