package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

/**
 * DUMP ALL CONTEXT [DEEP] <br>
 * dumps all contexts to current output stream <br> 
 */
public class DumpContexts extends DumpCommand 
{

  /**
   * Uses the deep flag inherited from DumpCommand. Nothing is dumped without an output stream, and
   * the result is always 0.
   */
  public int execute( Context context )
       throws Exception
  {
    PrintStream out = context.getOut();
   	if (out == null) return 0;
    // Display all contexts
    context.dumpAll(deep);
    return 0;
  }


   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "DUMP ALL CONTEXTS " ).append(deep ? "WITH VARIABLE CONTENT" : "").toString();
  }

}
