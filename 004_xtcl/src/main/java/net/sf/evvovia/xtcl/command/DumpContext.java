package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

/**
 * DUMP CONTEXT [DEEP] <br>
 * dumps context to current output stream <br>
 */
public class DumpContext extends DumpCommand 
{

  protected boolean deep = false;

  
	/**
	 * @param v should dump with content of map values deep ?
	 */
	public void setDeep(boolean v) {
		this.deep = v;
	}


  /**
   * Nothing is dumped when the context has no output stream. The return code is always 0, whatever
   * deep is set to.
   */
  public int execute( Context context )
       throws Exception
  {
    PrintStream out = context.getOut();
   	if (out == null) return 0;
    // Display the context
    context.dump(deep);
    return 0;
  }


   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "DUMP CONTEXT " ).append(deep ? "WITH VARIABLE CONTENT" : "").toString();
  }

}
