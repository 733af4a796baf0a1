package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

/**
 * FILE $var=fileName <br>
 * constructs a File object representing the file mentioned in fileName and stores it <br> 
 * into the string var. It can be later referenced by $var;<br>
 * this is useful if we want to allow some proces operate on the file as source document <br>  
 */
public class Fil extends FileCommand {

  /**
   * Stores the resolved File under var without checking that it exists, and always returns 0.
   * Unlike Load, a $ fileName is passed straight to getFile.
   */
  public int execute( Context context )
       throws Exception
  {
    PrintStream out = context.getOut();
    // put the file into variable ref
    context.put( var, context.getFile(fileName) );
    if( out != null ) out.print(new StringBuffer("OK ").append( this ).toString());
    return 0;
  }


   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "FILE " ).append( var ).append("=").append(fileName).toString();
  }

}
