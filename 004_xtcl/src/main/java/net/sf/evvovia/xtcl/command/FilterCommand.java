/*
 * Creates an XML filter by class name through the context's filter factory and stores it in the
 * context under var. Filters of the XTFilter kind first receive every parameter, with string
 * values beginning with $ replaced by the context value they name; realParams keeps those resolved
 * values.
 */
package net.sf.evvovia.xtcl.command;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.evvovia.xtcl.Context;
import net.sf.evvovia.xtcl.filter.XTFilter;
import net.sf.evvovia.xtcl.filter.XTFilterFactory;

import org.xml.sax.XMLFilter;

public class FilterCommand extends AbstractParametrizedVarCommand {

	protected String className;
  protected Map params = new HashMap();
  protected Map realParams = new HashMap(); 

	public void setParameter( String k, Object v)
	{
		params.put(k,v);
	}


	/**
	 * @param r The className to set.
	 */
	public void setClassName(String r) {
		className = r;
	}


  public int execute( Context context )
       throws Exception
  {
    propertiesToParameters(context);
    XTFilterFactory factory = context.getXTFilterFactory();
    int retCode = 0;
    try
    {
      XMLFilter filter = factory.newXMLFilter( className );
      if (filter instanceof XTFilter)
      {
      	retCode = initFilter((XTFilter)filter, context);
      	listMap(this.realParams);
      }
      // The filter is stored here even when initFilter returned 1.
      context.put(var, filter);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any exception in this block, including a failed filter creation, is printed and turns into
      // code 1.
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
    return new StringBuffer( "FILTER ").append(var).append("=").append( className ).append( " (")
    	.append(listMap(params)).append(")").toString();
  }	


  protected int initFilter(XTFilter f, Context context)
  {
  	Iterator i = params.keySet().iterator();
  	while (i.hasNext())
  	{
  		String k = (String)i.next();
  		Object v = params.get(k);
  		
  		if ((v instanceof String) && (((String)v).startsWith("$")))
  		{
  			v = context.get(v);
  			
				// Under strict passing an unresolved reference stops at once with 1, and
				// parameters handled before it stay set on the filter; otherwise the null is
				// passed on, so "$missing" becomes null.
				if ((v == null) && context.isStrictPassing()) return 1;
			} 
			
		  f.setParameter(k, v);
		  realParams.put(k, v);
  	}
		return 0;
  }

}
