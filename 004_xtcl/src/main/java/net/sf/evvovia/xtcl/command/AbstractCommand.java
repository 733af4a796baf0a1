/*
 * Gives every command the same ending: done prints OK or ERR followed by the command's own
 * toString to the context's output and returns the code unchanged, so an execute can end with
 * return done(context, code). The list helpers build the space-separated text that subclasses put
 * into toString.
 */
package net.sf.evvovia.xtcl.command;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.evvovia.xtcl.Command;
import net.sf.evvovia.xtcl.Context;

/**
 * Base class of all commands: reports the outcome and lists values for toString().
 */
public abstract class AbstractCommand implements Command
{
  /**
   * A command with nothing to do reports OK.
   */
  public int execute( Context context ) throws Exception
  {
    // With nothing to do, the result is always code 0.
    return done( context, 0 );
  }

  /**
   * Prints OK or ERR with the command's text to the context's output, when there is one, and
   * returns the code.
   */
  protected int done( Context context, int code )
  {
    PrintStream out = context.getOut();
    // print adds no line break of its own, and any code other than 0, negative ones included,
    // prints ERR.
    if( out != null ) out.print( new StringBuffer( code == 0 ? "OK " : "ERR " ).append( this ).toString() );
    return code;
  }

  protected String listList( List l )
  {
    // Every element must be a String, or toArray throws ArrayStoreException.
    return listArray( (String[])l.toArray( new String[0] ) );
  }

  protected String listArray( String[] a )
  {
    StringBuffer b = new StringBuffer();
    // A null or empty array gives an empty string; {"a","b"} gives "a b".
    for( int i = 0; a != null && i < a.length; i++ )
    {
      if( i > 0 ) b.append( ' ' );
      b.append( a[i] );
    }
    return b.toString();
  }

  public static String listMap( Map m )
  {
    StringBuffer b = new StringBuffer();
    for( Iterator i = m.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry e = (Map.Entry)i.next();
      if( b.length() > 0 ) b.append( ' ' );
      // Entries follow the map's own iteration order: a map that yields k=v and then x=y gives
      // "k=v x=y".
      b.append( e.getKey() ).append( '=' ).append( e.getValue() );
    }
    return b.toString();
  }
}
