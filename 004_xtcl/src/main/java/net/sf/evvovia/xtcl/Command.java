package net.sf.evvovia.xtcl;

/**
 * A compiled XTCL command or script.
 */
public interface Command
{
  /**
   * Runs the command in the given context.
   * @return 0 for success, any other code for a failure
   */
  public int execute( Context context ) throws Exception;
}
