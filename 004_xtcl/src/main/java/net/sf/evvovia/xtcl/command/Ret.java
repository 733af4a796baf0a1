package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;

import net.sf.evvovia.xtcl.Context;

/**
 * RET (var1 ... varN) - return value  <br>
 * return proces control to calling level and propagates named variables to the parent context <br>
 */
public class Ret extends AbstractCommand {

	protected String[] returns;
	
	
	public void setReturns(String[] r) {
		returns = r;
	}

    /**
     * Copies each named variable into the parent context as $1, $2 and so on, in order. Example:
     * RET (a b) sets $1 from a and $2 from b. Returns 0 without calling done.
     */
    public int execute(Context c) throws Exception
    {
    	Context prev = c.getPrevious();
    	for (int i=0; i < returns.length; i++)
    	{
    		String k = returns[i];
    		Object v = c.get(k);
    		prev.put(new StringBuffer("$").append(i+1).toString(), v);
    	}
    	PrintStream out = c.getOut();
    	if (out != null) out.print(new StringBuffer("OK ").append(this).toString());
    	return 0;
    }

	/** 
	 * Returns textual representation of command
	 * @return textual command
	 */
	public String toString()
	{
		return new StringBuffer("RETURN ").append( "(" ).append(listArray(returns)).append(")" ).toString();
	}	


}
