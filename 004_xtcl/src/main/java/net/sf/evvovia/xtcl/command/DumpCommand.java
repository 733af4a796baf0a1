/*
 * Holds the DEEP switch of the DUMP commands, which stays false until setDeep turns it on.
 */
package net.sf.evvovia.xtcl.command;

/**
 * Base class of the DUMP commands.
 */
public abstract class DumpCommand extends AbstractCommand
{
  /** Whether the variables' contents are printed too. */
  protected boolean deep = false;

  public void setDeep( boolean deep )
  {
    this.deep = deep;
  }
}
