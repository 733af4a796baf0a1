/*
 * Stores the command object itself, body included, under its variable and reports OK, so a later
 * command reaches the body through getBody on the stored object. toString shows only {...}, so the
 * body is never echoed to the output.
 */
package net.sf.evvovia.xtcl.command;

import net.sf.evvovia.xtcl.Context;

/**
 * TEMPLATE $var={ body } <br>
 * stores the body under var, to be run by DO with its %name% placeholders substituted <br>
 */
public class Template extends VarCommand
{
  private String body;

  public String getBody()
  {
    return body;
  }

  public void setBody( String body )
  {
    this.body = body;
  }

  public int execute( Context context ) throws Exception
  {
    context.put( var, this );
    return done( context, 0 );
  }

  public String toString()
  {
    return new StringBuffer( "TEMPLATE " ).append( var ).append( "={...}" ).toString();
  }
}
