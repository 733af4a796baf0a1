package net.sf.evvovia.xtcl.command;

import net.sf.evvovia.xtcl.Context;

/**
 * ERR  return_value  <br>
 * return proces control to calling level with the  <br>  
 * defined number as return code <br>
 */
public class Err extends AbstractCommand {

	protected int err;
	
	/**
	 * @param r return code
	 */
	public void setError(int r) {
		this.err = r;
	}

  /**
   * Finishes through done with the configured code. The code is 0 when setError was never called.
   */
  public int execute(Context context) throws Exception 
  {
  	return done(context, err);
  }

   /** 
    * Returns textual representation of command
    * @return textual command
    */
  public String toString()
  {
    return new StringBuffer( "CODE=" ).append( err ).toString();
  }
}
