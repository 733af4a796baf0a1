package net.sf.evvovia.xtcl.command;

import java.io.InputStream;
import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

/**
 * EXEC command args...<br>
 * runs a platform dependant native command <br> 
 * and sets prints 'OK' or 'ERR' string to output stream <br>
 * 'ERR' in case the command returns a code greater than zero. <br>
 * and returns this code depending on the native command.<br> 
 */
public class ExeCommand extends AbstractCommand 
{

	protected String[] cmdarray;
	
	
	/**
	 * @param r array of command elements [command] [args..]
	 */
	public void setCmdArray(String[] r) {
		this.cmdarray = r;
	}


	public int execute(Context c) throws Exception
	{
		PrintStream out = c.getOut();
		int retCode = 0;
		Process p = null;
		try
		{
			// The process gets no input, and its output, with its errors, is read to the end and
			// dropped, so a full pipe cannot stop it.
			p = new ProcessBuilder(cmdarray).redirectErrorStream(true).start();
			p.getOutputStream().close();
			InputStream in = p.getInputStream();
			while (in.read() != -1);
			in.close();
			// Waits for the native process to finish. A failure to start it, or an interrupt, is
			// reported as code 1, and the process is ended.
			retCode = p.waitFor();
		}
		catch (Exception e)
		{
			if (p != null) p.destroy();
			retCode = 1;
		}
		// print output
		if (out != null)
		{
			// A negative exit code also prints OK. The exit code is returned without calling done.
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
    return new StringBuffer( "RUN ").append(listArray(cmdarray )).toString();
  }
}
