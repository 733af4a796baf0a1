/*
 * Command-line entry that sets up one Context from the options and runs XTCL in it. Scripts given
 * with -f and -F run one after the other in that same context. Without them, standard input is
 * read line by line and each finished command is compiled and run at once. A final code other than
 * 0 is thrown as an exception.
 */
package net.sf.evvovia.xtcl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import javax.xml.transform.URIResolver;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.xml.sax.XMLReader;

/**
 * Runs XTCL scripts: -f FILE, then -F FILE in the same context; with neither, commands typed on
 * standard input until END, RET or ERR. Calls no System.exit: a last code other than 0 is thrown.
 */
public class Main
{
  public static void main( String[] args ) throws Exception
  {
    Options opts = new Options();
    opts.addOption( "f", true, "run this script" );
    opts.addOption( "F", true, "run this script after the first one, in the same context" );
    opts.addOption( "q", false, "quiet: report nothing" );
    opts.addOption( "r", true, "XMLReader class to read XML files with" );
    opts.addOption( "u", true, "URIResolver class of the transformer factory" );
    CommandLine cl;
    try
    {
      cl = new PosixParser().parse( opts, args );
    }
    catch( ParseException e )
    {
      // The usage is printed and the parse error is still thrown.
      new HelpFormatter().printHelp( "xtcl [-q] [-r class] [-u class] [-f file] [-F file]", opts );
      throw e;
    }

    Context context = new Context();
    // -q makes the context quiet, so Script prints no blank lines and commands report nothing.
    if( cl.hasOption( 'q' ) ) context.setOut( null );
    // The reader and resolver are built before any script runs, so every command sees them.
    if( cl.hasOption( 'r' ) ) context.setXMLReader( (XMLReader)newObject( cl.getOptionValue( 'r' ), context ) );
    if( cl.hasOption( 'u' ) ) context.setURIResolver( (URIResolver)newObject( cl.getOptionValue( 'u' ), context ) );

    // The cast relies on the Context constructor installing a CompilerBase; typed also needs its
    // Script internals.
    CompilerBase compiler = (CompilerBase)context.getCompiler();
    int code = 0;
    if( cl.hasOption( 'f' ) || cl.hasOption( 'F' ) )
    {
      // Both scripts use this context, not a child, so variables set by -f are visible to -F. -F
      // runs even after -f fails, and the code is that of the last script run.
      if( cl.hasOption( 'f' ) ) code = compiler.compile( context.getFile( cl.getOptionValue( 'f' ) ) ).execute( context );
      if( cl.hasOption( 'F' ) ) code = compiler.compile( context.getFile( cl.getOptionValue( 'F' ) ) ).execute( context );
    }
    else
    {
      code = typed( compiler, context );
    }
    if( code != 0 ) throw new Exception( "XTCL ended with code " + code );
  }

  /**
   * Runs each command as soon as its lines are complete (its braces, parentheses and quotes closed,
   * counted as the compiler reads them). Unfinished text at the end of the input is compiled too.
   */
  private static int typed( CompilerBase compiler, Context context ) throws Exception
  {
    BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
    StringBuffer text = new StringBuffer();
    // Parenthesis depth, brace depth and quote state carry over between lines, mirroring the
    // compiler's rules.
    int open = 0;
    int braces = 0;
    boolean quoted = false;
    int code = 0;
    for( String line = in.readLine(); line != null; line = in.readLine() )
    {
      text.append( line ).append( '\n' );
      // A # line at top level is not scanned, so quotes or braces in it do not change the counts.
      boolean comment = open == 0 && braces == 0 && !quoted && line.trim().startsWith( "#" );
      for( int i = 0; i < line.length() && !comment; i++ )
      {
        char c = line.charAt( i );
        // Inside braces only braces are counted, and quotes are ignored, as in the compiler's body
        // scan.
        if( braces > 0 ) braces += (c == '{') ? 1 : (c == '}') ? -1 : 0;
        else if( c == '"' ) quoted = !quoted;
        else if( quoted ) continue;
        else if( c == '{' ) braces++;
        else if( c == '(' ) open++;
        else if( c == ')' ) open--;
      }
      // The command is still open, so it waits for more lines.
      if( open > 0 || braces > 0 || quoted ) continue;
      CompilerBase.Script script = (CompilerBase.Script)compiler.compile( text.toString() );
      text.setLength( 0 );
      // braces and quoted are already zero here; open is reset because a stray ')' can leave it
      // below zero.
      open = 0;
      // Blank or comment-only input compiles to no commands and is not run.
      if( script.commands.isEmpty() ) continue;
      code = script.execute( context );
      // END, RET or ERR stops reading further input.
      if( script.ended ) break;
    }
    // Only text left open when input ran out reaches here, since after every complete command the
    // text is cleared.
    if( text.length() > 0 ) code = compiler.compile( text.toString() ).execute( context );
    return code;
  }

  /**
   * Makes an object of the class and hands it the context when it has setContext(Context).
   */
  private static Object newObject( String className, Context context ) throws Exception
  {
    // The class needs a public no-argument constructor.
    Object o = Class.forName( className ).newInstance();
    try
    {
      // A class without setContext(Context) is used as it is.
      Method m = o.getClass().getMethod( "setContext", new Class[] { Context.class } );
      m.invoke( o, new Object[] { context } );
    }
    catch( NoSuchMethodException e )
    {
      // nothing to hand on
    }
    return o;
  }
}
