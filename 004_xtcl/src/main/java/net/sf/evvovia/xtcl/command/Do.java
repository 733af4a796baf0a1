package net.sf.evvovia.xtcl.command;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.evvovia.xtcl.Command;
import net.sf.evvovia.xtcl.CompilerBase;
import net.sf.evvovia.xtcl.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Executes or includes body of the given template (a $var reference or a file)<br>
 * substituting all variables enclosed in % characters with the parameter values
 */
public class Do extends AbstractParametrizedVarCommand
{
  private static Log log = LogFactory.getLog(Do.class);
  
	/**
	 * Holds value of property templateName.
	 */
	private String templateName;

	/**
	 * Get the value of templateName.
	 * @return value of templateName.
	 */
	public String getTemplateName()
	{
		return templateName;
	}

	private Map params = new HashMap(); 
	/**
	 * Matches %name% with any characters except % between the delimiters, including an empty name
	 * (%%).
	 */
	private Pattern varPattern = Pattern.compile("\\%([^\\%]*)\\%");


	/**
	 * Returns 1 without running anything when no template name is set. A $ template has its %name%
	 * placeholders substituted before compiling. A file template is compiled as it is, with no
	 * substitution.
	 */
	public int execute(Context context) throws Exception
	{
		propertiesToParameters(context);
		Command c = null;
		net.sf.evvovia.xtcl.Compiler compiler = context.getCompiler();
		// create the template representation
		Template template = null;
		
		if (this.templateName == null) return done(context,1);
				
			// if template name starts with $ then template is already within context
			if (this.templateName.startsWith("$"))
			{
					template = context.refToTemplate(this.templateName);
					String body = template.getBody();
					String finished = removeNonsubstituted( substitute(body) );
					c = compiler.compile(finished);
			}
			else
			{
					c = ((CompilerBase)compiler).compile( context.getFile(templateName));
			} 	
		    
      return done(context, context.execute(c));
	}

	/**
	 * Replaces each %name% with the value of parameter name; placeholders with no value stay in
	 * the text. Example: "a %x% b" with x=1 gives "a 1 b".
	 */
	protected String substitute(String body)
	{
		Matcher m = varPattern.matcher(body);
		StringBuffer replaced = new StringBuffer();
		while (m.find())
		{
			String paramName = m.group(1);
			// Parameter values must be Strings at this point.
			String paramValue = (String)params.get(paramName);
			if (paramValue != null)
			{
				// do not allow special character in values
			  // Backslash and dollar sign have special meaning in the replacement
				paramValue = Matcher.quoteReplacement(paramValue);
			  m.appendReplacement(replaced,paramValue );
			}
		}	
		m.appendTail(replaced);
		return replaced.toString();
	}
	
	// Removes all left substitution variables % ... % from the 
	// template as there was no value to be substituted for them
	protected String removeNonsubstituted(String body)
	{
	  // Only names made of word characters, dots and hyphens are removed, so "%a b%" stays in the
	  // text.
	  return body.replaceAll("\\%([\\w\\.\\-]+)\\%", "");
	}

	public void setParameter( String k, Object v)
	{
		params.put(k,v);
	}

	/**
	 * Set the value of templateName.
	 * @param v  Value to assign to templateName.
	 */
	public void setTemplateName(String  v) 
	{
		this.templateName = v;
	}

   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "DO-TEMPLATE " ).append( templateName ).append(" {").append(listMap(params)).append("}").toString();
  }
  
}
