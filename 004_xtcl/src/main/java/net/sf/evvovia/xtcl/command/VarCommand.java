/*
 * Holds the $ name of the variable that a subclass's execute writes into.
 */
package net.sf.evvovia.xtcl.command;

/**
 * Base class of commands that set a variable.
 */
public abstract class VarCommand extends AbstractCommand
{
  /** The target variable, written with its $. */
  protected String var;

  public void setVar( String var )
  {
    this.var = var;
  }
}
