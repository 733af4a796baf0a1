package net.sf.evvovia.xtcl.command;

import java.io.File;

import net.sf.evvovia.xtcl.Context;

/**
 * CHDIR [$\var;] fileName <br>
 * sets real path root for FILE opearation and returns 0 or 1 depending whether file exists or not <br>
 */
public class Cd extends FileCommand
{
  public int execute( Context context )
       throws Exception
  {
    // Resolve the new path
  	File newPath = context.getFile(fileName);
    // set it as the real path root
  	context.setRealPath(newPath);
  	// The real path root is changed before the existence check, so it moves even when the target
  	// is missing; only the return code reports that.
  	boolean ok = newPath.exists(); 
  	// return 0 (OK) or 1 (Does not exist) 

    return done( context, ok ? 0 : 1); 
  }


   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "CHDIR " ).append( fileName ).toString();
  }

}
