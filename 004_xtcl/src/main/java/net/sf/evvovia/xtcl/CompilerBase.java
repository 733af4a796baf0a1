/*
 * Turns XTCL text into a Script, a list of commands run in order. compile(String) scans the text
 * one character at a time, gathering words, quoted words, brace bodies and parenthesis tokens. A
 * newline outside parentheses ends a command, and addCommand hands its tokens to newCommand.
 * newCommand picks a command class from the keyword and the number of tokens, then fills it
 * through word, words, body, assign, list and parameters. Any RuntimeException thrown while
 * building becomes an IllegalArgumentException naming the line where the command began.
 */
package net.sf.evvovia.xtcl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.evvovia.xml.include.xtcl.AdaptiveFilterCommand;
import net.sf.evvovia.xml.include.xtcl.AdaptiveXIncluderCommand;
import net.sf.evvovia.xml.type.xtcl.TypeDatabaseFilterCommand;
import net.sf.evvovia.xml.type.xtcl.TypeDetectorFilterCommand;
import net.sf.evvovia.xtcl.command.AbstractParametrizedVarCommand;
import net.sf.evvovia.xtcl.command.Cd;
import net.sf.evvovia.xtcl.command.Chain;
import net.sf.evvovia.xtcl.command.Do;
import net.sf.evvovia.xtcl.command.Doc;
import net.sf.evvovia.xtcl.command.DumpContext;
import net.sf.evvovia.xtcl.command.DumpContexts;
import net.sf.evvovia.xtcl.command.End;
import net.sf.evvovia.xtcl.command.Err;
import net.sf.evvovia.xtcl.command.ExeCommand;
import net.sf.evvovia.xtcl.command.Fil;
import net.sf.evvovia.xtcl.command.FileCommand;
import net.sf.evvovia.xtcl.command.FilterCommand;
import net.sf.evvovia.xtcl.command.JavaCommand;
import net.sf.evvovia.xtcl.command.Load;
import net.sf.evvovia.xtcl.command.PropertiesCommand;
import net.sf.evvovia.xtcl.command.Remove;
import net.sf.evvovia.xtcl.command.Ret;
import net.sf.evvovia.xtcl.command.SAXSourceCommand;
import net.sf.evvovia.xtcl.command.Save;
import net.sf.evvovia.xtcl.command.Template;

/**
 * Compiles XTCL text, one command a line, into a Script. Words are split on white space, "..."
 * quotes a word, { ... } is a body kept as it is and ( ... ) a list; lines starting with # are
 * skipped.
 */
public class CompilerBase implements Compiler
{
  /** A body between braces, kept exactly. */
  protected static class Body
  {
    /**
     * Text between the outermost braces, with nested braces and newlines kept. Because it is a
     * separate type, word() rejects it and body() accepts only it.
     */
    final String text;

    Body( String text )
    {
      this.text = text;
    }
  }

  /**
   * Compiled commands run in order. END, RET and ERR end the script with their code; otherwise its
   * code is that of its last command.
   */
  public static class Script implements Command
  {
    /**
     * Commands in source order, appended by addCommand; Main reads it to skip input that compiled
     * to nothing.
     */
    protected List commands = new ArrayList();

    /** Whether the last run ended at END, RET or ERR. */
    public boolean ended;

    public int execute( Context context ) throws Exception
    {
      int code = 0;
      // Reset on each run, so a reused Script reports only how its latest run ended.
      ended = false;
      for( int i = 0; i < commands.size() && !ended; i++ )
      {
        Command c = (Command)commands.get( i );
        code = c.execute( context );
        PrintStream out = context.getOut();
        // After every command, a blank line goes to the output unless the context is quiet.
        if( out != null ) out.println();
        // Checked after the command runs, so the code returned is END's, RET's or ERR's own, and
        // no later command runs.
        ended = (c instanceof End) || (c instanceof Ret) || (c instanceof Err);
      }
      return code;
    }
  }

  /**
   * Reads the whole file and compiles it as text decoded with the platform's default charset.
   */
  public Command compile( File file ) throws Exception
  {
    InputStream in = new FileInputStream( file );
    try
    {
      byte[] b = new byte[(int)file.length()];
      int n = 0;
      // read may return fewer bytes than asked, so it loops; at end of stream it stops, and only
      // the n bytes read are decoded.
      while( n < b.length )
      {
        int r = in.read( b, n, b.length - n );
        if( r < 0 ) break;
        n += r;
      }
      return compile( new String( b, 0, n ) );
    }
    finally
    {
      in.close();
    }
  }

  /**
   * The token list holds Strings for words and for single "(" or ")", and Body objects for braces.
   * For example, DO t (a=1 newline b=2) newline END gives the tokens DO, t, (, a=1, b=2, ) and
   * then a separate END, because the newline inside the parentheses does not end the command.
   */
  public Command compile( String text ) throws Exception
  {
    Script script = new Script();
    List tokens = new ArrayList();
    StringBuffer word = null;
    boolean quoted = false;
    int parens = 0;
    int line = 1;
    int commandLine = 1;
    for( int i = 0; i < text.length(); i++ )
    {
      char ch = text.charAt( i );
      // Inside quotes every character, including white space, #, braces and parentheses, joins the
      // word. The closing quote does not end the word, so a"b c"d is the single word ab cd.
      if( quoted )
      {
        if( ch == '"' ) quoted = false;
        else word.append( ch );
        if( ch == '\n' ) line++;
      }
      else if( ch == '#' && word == null && tokens.isEmpty() )
      {
        while( i + 1 < text.length() && text.charAt( i + 1 ) != '\n' ) i++;
      }
      else if( ch == '"' )
      {
        quoted = true;
        // Creating the buffer here means "" gives an empty word rather than none.
        if( word == null ) word = new StringBuffer();
      }
      else if( ch == '{' )
      {
        // A brace ends the pending word, and the body is scanned by depth only; quotes inside it
        // are not special, so {a{b}c} gives the body a{b}c.
        word = endWord( tokens, word );
        int depth = 1;
        int start = i + 1;
        while( depth > 0 )
        {
          // Running out of text before depth returns to zero reports the line where the command
          // began.
          if( ++i >= text.length() ) throw error( commandLine, "no } for {" );
          char c = text.charAt( i );
          if( c == '{' ) depth++;
          else if( c == '}' ) depth--;
          else if( c == '\n' ) line++;
        }
        // i is left on the closing brace, and the loop's i++ moves past it.
        tokens.add( new Body( text.substring( start, i ) ) );
      }
      else if( ch == '(' || ch == ')' )
      {
        word = endWord( tokens, word );
        tokens.add( String.valueOf( ch ) );
        // The depth is counted so that newlines inside a ( ... ) list do not end the command.
        parens += (ch == '(') ? 1 : -1;
      }
      else if( Character.isWhitespace( ch ) )
      {
        word = endWord( tokens, word );
        if( ch == '\n' )
        {
          line++;
          if( parens == 0 )
          {
            // A newline at depth zero ends the command; a blank line has no tokens and adds
            // nothing.
            addCommand( script, tokens, commandLine );
            commandLine = line;
          }
        }
      }
      else
      {
        if( word == null ) word = new StringBuffer();
        word.append( ch );
      }
      // While nothing of a command is collected, its start line follows the current line, so blank
      // and comment lines before it do not shift the line an error reports.
      if( tokens.isEmpty() && word == null ) commandLine = line;
    }
    // Text without a final newline still yields its last word and command.
    endWord( tokens, word );
    addCommand( script, tokens, commandLine );
    return script;
  }

  /**
   * Always returns null, so callers end the word and reset it in one assignment.
   */
  private StringBuffer endWord( List tokens, StringBuffer word )
  {
    if( word != null ) tokens.add( word.toString() );
    return null;
  }

  private void addCommand( Script script, List tokens, int line )
  {
    if( tokens.isEmpty() ) return;
    try
    {
      script.commands.add( newCommand( tokens ) );
    }
    catch( RuntimeException e )
    {
      // Wraps any RuntimeException from building, including a NumberFormatException or
      // IndexOutOfBoundsException, with the command's start line and tokens. The tokens are
      // cleared only after a success.
      throw error( line, tokens + " is no command (" + e.getMessage() + ")" );
    }
    tokens.clear();
  }

  private IllegalArgumentException error( int line, String message )
  {
    return new IllegalArgumentException( "XTCL line " + line + ": " + message );
  }

  /**
   * Builds one command from its words.
   */
  protected Command newCommand( List t )
  {
    // last is the index of the last token, so it counts tokens after the keyword, with parentheses
    // and bodies included. For CHAIN in.xml $h out.xml, last is 3: the source is in.xml, the
    // filter is $h and the result is out.xml.
    String keyword = word( t, 0 );
    int last = t.size() - 1;
    if( "CHDIR".equals( keyword ) && last == 1 )
    {
      Cd c = new Cd();
      c.setFile( word( t, 1 ) );
      return c;
    }
    if( "CHAIN".equals( keyword ) && last >= 2 )
    {
      Chain c = new Chain();
      c.setSourceRef( word( t, 1 ) );
      // Every token between the source and the result is taken as a filter or style reference.
      for( int i = 2; i < last; i++ ) c.addFilterStyleRef( word( t, i ) );
      c.setResultRef( word( t, last ) );
      return c;
    }
    if( "DO".equals( keyword ) && last >= 1 )
    {
      Do c = new Do();
      c.setTemplateName( word( t, 1 ) );
      // The optional parameter list runs from the third token to the end; parameters takes an
      // exclusive end.
      parameters( t, 2, last + 1, c );
      return c;
    }
    if( "DOCUMENT".equals( keyword ) && last == 1 )
    {
      Doc c = new Doc();
      c.setVar( word( t, 1 ) );
      return c;
    }
    if( "DUMP".equals( keyword ) )
    {
      // The accepted forms are DUMP CONTEXT and DUMP ALL CONTEXT or CONTEXTS, each optionally
      // followed by DEEP. For DUMP ALL CONTEXTS DEEP, next is 2, what is CONTEXTS and last is 3,
      // so deep is true and DumpContexts is built. A bare DUMP throws "word 1 missing", and any
      // other form falls through to the final exception.
      boolean all = "ALL".equals( word( t, 1 ) );
      int next = all ? 2 : 1;
      String what = word( t, next );
      boolean deep = (last == next + 1) && "DEEP".equals( word( t, last ) );
      if( (all ? ("CONTEXTS".equals( what ) || "CONTEXT".equals( what )) : "CONTEXT".equals( what ))
          && (last == next || deep) )
      {
        if( all )
        {
          DumpContexts c = new DumpContexts();
          c.setDeep( deep );
          return c;
        }
        DumpContext c = new DumpContext();
        c.setDeep( deep );
        return c;
      }
    }
    if( "END".equals( keyword ) && last == 0 ) return new End();
    if( "ERR".equals( keyword ) && last == 1 )
    {
      Err c = new Err();
      // A non-numeric code throws NumberFormatException, which addCommand reports with the line.
      c.setError( Integer.parseInt( word( t, 1 ) ) );
      return c;
    }
    if( "EXEC".equals( keyword ) && last >= 1 )
    {
      ExeCommand c = new ExeCommand();
      // All tokens after the keyword become the command array; a parenthesis or body among them
      // throws.
      c.setCmdArray( words( t, 1, last + 1 ) );
      return c;
    }
    if( "FILE".equals( keyword ) && last == 1 ) return fileCommand( new Fil(), word( t, 1 ) );
    if( "LOAD".equals( keyword ) && last == 1 ) return fileCommand( new Load(), word( t, 1 ) );
    if( "SAVE".equals( keyword ) && last == 1 ) return fileCommand( new Save(), word( t, 1 ) );
    if( "FILTER".equals( keyword ) && last >= 1 )
    {
      FilterCommand c = new FilterCommand();
      // $h=some.Class sets the variable $h and returns the class name.
      c.setClassName( assign( c, word( t, 1 ) ) );
      parameters( t, 2, last + 1, c );
      return c;
    }
    if( "JAVA".equals( keyword ) && last >= 1 )
    {
      JavaCommand c = new JavaCommand();
      c.setClassName( word( t, 1 ) );
      c.setArgs( words( t, 2, last + 1 ) );
      return c;
    }
    if( "PROPERTIES".equals( keyword ) && last >= 1 )
    {
      PropertiesCommand c = new PropertiesCommand();
      String from = assign( c, word( t, 1 ) );
      // PROPERTIES $p={ body } has an empty value after '=' and a body token; PROPERTIES $p=file
      // has only the one word. Any other shape throws.
      if( last == 2 && from.length() == 0 ) c.setBody( body( t, 2 ) );
      else if( last == 1 ) c.setFileNameOrRef( from );
      else throw new IllegalArgumentException( "PROPERTIES $var=file or $var={ body }" );
      return c;
    }
    if( "REMOVE".equals( keyword ) )
    {
      Remove c = new Remove();
      // REMOVE and RET need the rest of the line to be one ( ... ) list of plain words.
      c.setRemoves( list( t, 1 ) );
      return c;
    }
    if( "RET".equals( keyword ) )
    {
      Ret c = new Ret();
      c.setReturns( list( t, 1 ) );
      return c;
    }
    if( "SAXSOURCE".equals( keyword ) && last >= 2 )
    {
      SAXSourceCommand c = new SAXSourceCommand();
      c.setClassName( assign( c, word( t, 1 ) ) );
      // Parameters sit between the class word and the last word, which is the input source. When
      // last is 2 the range is empty, so there are none.
      parameters( t, 2, last, c );
      c.setInputSource( word( t, last ) );
      return c;
    }
    // The first assign, with null, only checks for $name= with nothing after '='; the second call
    // then sets the variable on the Template.
    if( "TEMPLATE".equals( keyword ) && last == 2 && assign( null, word( t, 1 ) ).length() == 0 )
    {
      Template c = new Template();
      assign( c, word( t, 1 ) );
      c.setBody( body( t, 2 ) );
      return c;
    }
    if( "TYPEDATABASE".equals( keyword ) && last == 1 )
    {
      TypeDatabaseFilterCommand c = new TypeDatabaseFilterCommand();
      c.setVar( word( t, 1 ) );
      return c;
    }
    // The three detector-style commands are recognised by a third word starting with
    // type-database=. Another keyword with that word falls through to the final exception.
    if( last >= 2 && word( t, 2 ).startsWith( "type-database=" ) )
    {
      TypeDetectorFilterCommand c = null;
      if( "TYPEDETECTORFILTER".equals( keyword ) ) c = new TypeDetectorFilterCommand();
      else if( "ADAPTIVEFILTER".equals( keyword ) ) c = new AdaptiveFilterCommand();
      else if( "ADAPTIVEXINCLUDER".equals( keyword ) ) c = new AdaptiveXIncluderCommand();
      if( c != null )
      {
        c.setVar( word( t, 1 ) );
        // The type database variable is what follows type-database=, for example $db from
        // type-database=$db.
        c.setTypeDatabaseVar( word( t, 2 ).substring( "type-database=".length() ) );
        parameters( t, 3, last + 1, c );
        return c;
      }
    }
    throw new IllegalArgumentException( "unknown command or wrong arguments" );
  }

  private String word( List t, int i )
  {
    // A missing index, a Body or a parenthesis all throw, so every structural mistake surfaces as
    // an IllegalArgumentException that addCommand reports.
    Object o = (i < t.size()) ? t.get( i ) : null;
    if( !(o instanceof String) || "(".equals( o ) || ")".equals( o ) )
    {
      throw new IllegalArgumentException( "word " + i + " missing" );
    }
    return (String)o;
  }

  private String[] words( List t, int from, int to )
  {
    // from is inclusive and to is exclusive.
    String[] a = new String[to - from];
    for( int i = from; i < to; i++ ) a[i - from] = word( t, i );
    return a;
  }

  private String body( List t, int i )
  {
    Object o = t.get( i );
    if( !(o instanceof Body) ) throw new IllegalArgumentException( "{ body } expected" );
    return ((Body)o).text;
  }

  /**
   * Splits $var=value, sets var on c (when given) and returns the value.
   */
  private String assign( net.sf.evvovia.xtcl.command.VarCommand c, String w )
  {
    // Splits at the first '='; the variable keeps its $, so $h=a=b gives the variable $h and the
    // value a=b. A word without a leading $ or without '=' throws.
    int eq = w.indexOf( '=' );
    if( !w.startsWith( "$" ) || eq < 0 ) throw new IllegalArgumentException( "$var=... expected" );
    if( c != null ) c.setVar( w.substring( 0, eq ) );
    return w.substring( eq + 1 );
  }

  private Command fileCommand( FileCommand c, String w )
  {
    c.setFile( assign( c, w ) );
    return c;
  }

  /** The names of a ( ... ) list starting at word from, which must be the last one. */
  private String[] list( List t, int from )
  {
    // The list must start at from and end with the last token. With no token at from, t.get throws
    // IndexOutOfBoundsException, which addCommand also reports.
    if( !"(".equals( t.get( from ) ) || !")".equals( t.get( t.size() - 1 ) ) )
    {
      throw new IllegalArgumentException( "( ... ) expected" );
    }
    return words( t, from + 1, t.size() - 1 );
  }

  /** An optional ( name=value ... $props ) list in words from to to. */
  private void parameters( List t, int from, int to, AbstractParametrizedVarCommand c )
  {
    // An empty range means no list was given.
    if( from == to ) return;
    if( !"(".equals( t.get( from ) ) || !")".equals( t.get( to - 1 ) ) )
    {
      throw new IllegalArgumentException( "( parameters ) expected" );
    }
    String[] p = words( t, from + 1, to - 1 );
    for( int i = 0; i < p.length; i++ )
    {
      int eq = p[i].indexOf( '=' );
      // A word is split at its first '=', so ( a=1 $props ) sets a to 1 and adds $props as a
      // properties reference. A word starting with '=' has eq 0 and is not taken as name=value.
      if( eq > 0 ) c.setParameter( p[i].substring( 0, eq ), p[i].substring( eq + 1 ) );
      else if( p[i].startsWith( "$" ) ) c.addPropertiesRef( p[i] );
      else throw new IllegalArgumentException( "name=value or $props expected: " + p[i] );
    }
  }
}
