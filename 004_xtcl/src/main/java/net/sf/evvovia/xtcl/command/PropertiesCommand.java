package net.sf.evvovia.xtcl.command;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.sf.evvovia.xtcl.Context;

/**
 * PROPERTIES ($var=fromFileNameRef | $var={ ... body ... }) <br>
 * loads property set given into the target variable $var of type java.util.Properties<br> 
 * from the name-value file specified as SOURCEPATH relativ file or contained inline as body of the command <br> 
 * That document can be later referenced by $var;<br> 
 */
public class PropertiesCommand extends VarCommand
{
  private String body;
  private String fileNameOrRef;
  
  /**
   * Reads from the inline body when no file or reference is given, otherwise from the referenced
   * or resolved file. var is set only after a successful load, and an I/O error during load
   * returns 1.
   */
  public int execute( Context context )
       throws Exception
  {
    Properties props = new Properties();
    InputStream is = null;
    if (fileNameOrRef == null)
    {
    	is = new ByteArrayInputStream(body.getBytes());
    }
    else if (fileNameOrRef.startsWith("$"))
    {
      is = new FileInputStream(context.refToFile(fileNameOrRef));
    }
    else
    {
      is = new FileInputStream(context.getFile(fileNameOrRef));
    }
    
    
    // A missing file throws FileNotFoundException before this try, so it propagates instead of
    // returning 1.
    try
    {
      props.load(is);
      
    }
    catch( IOException ioe)
    {
      return done(context, 1);
    }
    finally
    {
      is.close();
    }
    context.put(var, props);
  	return done(context, 0);
   }


	/**
	 * Get the value of body.
	 * @return value of body.
	 */
	public String getBody()
	{
		return this.body;
	}
	


	/**
	 * Get the value of fileNameOrRef.
	 * @return value of fileNameOrRef.
	 */
	public String getFileNameOrRef()
	{
		return this.fileNameOrRef;
	}
	
	

	/**
	 * Set the value of body.
	 * @param v  Value to assign to body.
	 */
	public void setBody(String  v) 
	{
		this.body = v;
	}
	

	/**
	 * Set the value of fileNameOrRef.
	 * @param v  Value to assign to fileNameOrRef.
	 */
	public void setFileNameOrRef(String  v) 
	{
		this.fileNameOrRef = v;
	}
	

   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "PROPERTIES " ).append( var ).append(" <- " ).append(fileNameOrRef == null ? "{...}" : fileNameOrRef).toString();
  }
}
