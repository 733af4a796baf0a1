package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;
import java.lang.reflect.Method;

import net.sf.evvovia.xtcl.Context;

/**
 * JAVA className param <br>
 * launches Java application having its class given within className <br> 
 * with param given <br>
 */
public class JavaCommand extends AbstractCommand 
{

	protected String className;
	protected String[] args;
	
	
	/**
	 * @param r arguments passed to the main method
	 */
	public void setArgs(String[] r) {
		this.args = r;
	}


	/**
	 * @param r The className to set.
	 */
	public void setClassName(String r) {
		className = r;
	}

	/**
	 * Runs className's static main(String[]) inside this JVM. Any failure, including an exception
	 * thrown by main itself, gives code 1. The code is returned without calling done.
	 */
	public int execute(Context c) throws Exception
	{
		PrintStream out = c.getOut();
		int retCode = 0;
		try
		{
			Class toBeExecuted = Class.forName(className);
			Method main = toBeExecuted.getMethod("main", new String[0].getClass());
			// args is wrapped in an Object[] so invoke passes it as the single String[] argument
			// rather than spreading its elements.
			main.invoke(null, new Object[]{args});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			retCode = 1;      
		}
		// print output
		if (out != null)
		{
			out.print(new StringBuffer((retCode <=0) ? "OK " : "ERR ").append( this ).toString());
		}
		return retCode;
	}

   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer("JAVA ").append(className ).append("(").append(listArray(args)).append(")").toString();
  }
}
