/*
 * Declares turning XTCL script text into one runnable Command.
 */
package net.sf.evvovia.xtcl;

/**
 * Compiles XTCL text into a runnable command.
 */
public interface Compiler
{
  public Command compile( String script ) throws Exception;
}
