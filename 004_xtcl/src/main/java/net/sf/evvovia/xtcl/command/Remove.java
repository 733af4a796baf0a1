package net.sf.evvovia.xtcl.command;

import net.sf.evvovia.xtcl.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REMOVE (removes*) <br>
 * removes the given variables from the context <br>
 */

public class Remove extends AbstractCommand 
{
  private static Log log = LogFactory.getLog(Remove.class);
  
	protected String[] removes;


	public void setRemoves(String[] r) {
		removes = r;
	}


  public int execute( Context context)
       throws Exception
  {
  	// Stops at the first name for which remove returns null and returns 1. Names earlier in the
  	// list are already removed by then.
  	for (int i=0; i < removes.length; i++)
  	  if (context.remove(removes[i]) == null) return done(context,1);
  	  
  	return done(context, 0);     
  }

  /** 
   * Returns textual representation of command
   * @return textual command
   */
 public String toString()
 {
   return new StringBuffer( "REMOVE " ).append("(").append(listArray(removes)).append(")" ).toString();
 }

}
