package net.sf.evvovia.xtcl.command;

import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.sax.SAXSource;

import net.sf.evvovia.general.Parametrized;
import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.source.XTSourceFactory;

import org.xml.sax.InputSource;

/**
 * SAXSOURCE var=className (param*) readingFromFileRef <br>
 * creates a SAXSource readily prepared for readind SAX events <br> 
 */
public class SAXSourceCommand extends AbstractParametrizedVarCommand {

	protected String className;
	protected String inputSourceRef;
  protected Map params = new HashMap();
  protected Map realParams = new HashMap(); 

	
	/**
	 * Set classname.
	 * @param className  classname to set.
	 */
	public void setClassName(String className) {
		this.className = className;
	}


	/**
	 * Set inputSourceRef
	 * @param inputSourceRef  inputSourceRef to set.
	 */
	public void setInputSource(String inputSourceRef) {
		this.inputSourceRef = inputSourceRef;
	}
	

	public void setParameter( String k, Object v)
	{
		params.put(k,v);
	}


	/**
	 * Builds a SAXSource of className reading from inputSourceRef and applies parameters if it is
	 * Parametrized. It is stored under var even when parameter setup returns nonzero. Any
	 * exception gives code 1, and var is then left unset.
	 */
	public int execute( Context context )
       throws Exception
  {
    propertiesToParameters(context);
    XTSourceFactory factory = context.getXTSourceFactory();
    int retCode = 0;
    try
    {
    	// get the input Source Reference

    	InputSource is = inputSourceRef.startsWith("$") ? 
    			context.refToInputSource(inputSourceRef) : 
    				new InputSource( context.getFile(inputSourceRef).getCanonicalPath() ) ;

      // create the new instance
      SAXSource xr = factory.newSAXSource( className, is);
      
      // initialize the instance with parameters
      if (xr instanceof Parametrized)
      {
      	retCode = initParameters(params, realParams, (Parametrized)xr, context );
      }
      
      // put the instance reference into variable
      context.put(var, xr);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      retCode = 1;      
    }
    return done(context, retCode);

  }

   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "SAXSOURCE ").append(var).append("=").append( className ).append(" reading from '")
    	.append(this.inputSourceRef)
    	.append( "' (").append(listMap(params)).append(")").toString();
  }	


}
