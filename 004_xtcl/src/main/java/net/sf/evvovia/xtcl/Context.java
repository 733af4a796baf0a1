/*
 * Holds XTCL variables and the shared XML settings for running scripts. Contexts form a chain
 * through previous: get searches back along it, while put and remove touch only the current
 * context. Transformer and filter factories are created lazily and passed to each following
 * context. The refTo methods turn a variable's value into the Source, Result, Templates, filter,
 * File or InputSource a command needs.
 */
package net.sf.evvovia.xtcl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.evvovia.xtcl.command.Template;
import net.sf.evvovia.xtcl.filter.XTFilterFactory;
import net.sf.evvovia.xtcl.filter.XTFilterImpl;
import net.sf.evvovia.xtcl.result.HasResult;
import net.sf.evvovia.xtcl.source.XTSourceFactory;

import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;

/**
 * The variables and settings an XTCL script runs with. A variable is looked up here, then in the
 * contexts before this one; put and remove work on this one only.
 */
public class Context
{
  /**
   * Null only for a first context; get walks this link.
   */
  protected Context previous;
  /**
   * This context's own variables, keyed by the reference as written, such as $db.
   */
  protected Map variables = new HashMap();
  /**
   * Null means quiet; callers check before printing.
   */
  protected PrintStream out;
  protected File realPath;
  protected boolean strictPassing = false;
  protected XMLReader xmlReader;
  protected URIResolver uriResolver;
  /**
   * Created on first use by getTransformerFactory and cleared by setURIResolver.
   */
  protected TransformerFactory transformerFactory;
  protected Compiler compiler;
  protected XTFilterFactory xtFilterFactory;
  protected XTSourceFactory xtSourceFactory;

  /**
   * A first context: output to System.out, files relative to the current directory.
   */
  public Context()
  {
    // Files resolve against the current directory, and the compiler is a CompilerBase, which Main
    // depends on.
    out = System.out;
    realPath = new File( "." );
    compiler = new CompilerBase();
  }

  /**
   * A context run after previous, with its settings and its directory.
   */
  public Context( Context previous )
  {
    // Settings are copied at creation, so later changes to the previous context do not reach this
    // one.
    this.previous = previous;
    out = previous.out;
    realPath = previous.realPath;
    strictPassing = previous.strictPassing;
    xmlReader = previous.xmlReader;
    uriResolver = previous.uriResolver;
    // The getters create the factories in the previous context if needed, so both contexts share
    // the same instances.
    transformerFactory = previous.getTransformerFactory();
    compiler = previous.compiler;
    xtFilterFactory = previous.getXTFilterFactory();
    xtSourceFactory = previous.getXTSourceFactory();
  }

  public Context getPrevious()
  {
    return previous;
  }

  public Object get( Object key )
  {
    for( Context c = this; c != null; c = c.previous )
    {
      // containsKey is used, so a key set to null here hides an earlier definition and get returns
      // null.
      if( c.variables.containsKey( key ) ) return c.variables.get( key );
    }
    return null;
  }

  public void put( String key, Object value )
  {
    // Only this context changes; an earlier context with the same key is shadowed, not changed.
    variables.put( key, value );
  }

  public Object remove( String key )
  {
    // An earlier definition of the key becomes visible again after removal.
    return variables.remove( key );
  }

  /** The output for reports, null when quiet. */
  public PrintStream getOut()
  {
    return out;
  }

  public void setOut( PrintStream out )
  {
    this.out = out;
  }

  /** A name relative to the current directory; an absolute name stays as it is. */
  public File getFile( String name )
  {
    File f = new File( name );
    // A relative name is resolved against realPath; the result need not exist.
    return f.isAbsolute() ? f : new File( realPath, name );
  }

  public void setRealPath( File realPath )
  {
    this.realPath = realPath;
  }

  public boolean isStrictPassing()
  {
    return strictPassing;
  }

  /** The reader XML files are read with, and the entity resolver of LOAD. */
  public void setXMLReader( XMLReader xmlReader )
  {
    this.xmlReader = xmlReader;
  }

  /** The URIResolver of the transformer factory. */
  public void setURIResolver( URIResolver uriResolver )
  {
    this.uriResolver = uriResolver;
    // Both factories are cleared so the next getter rebuilds them with the new resolver. The
    // filter factory is cleared because it is built over the transformer factory.
    transformerFactory = null;
    xtFilterFactory = null;
  }

  public Compiler getCompiler()
  {
    return compiler;
  }

  public DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
  {
    // A new namespace-aware builder is made on each call.
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware( true );
    DocumentBuilder db = dbf.newDocumentBuilder();
    // The reader lends its entity resolution only when it also implements EntityResolver.
    if( xmlReader instanceof EntityResolver ) db.setEntityResolver( (EntityResolver)xmlReader );
    return db;
  }

  public TransformerFactory getTransformerFactory()
  {
    if( transformerFactory == null )
    {
      transformerFactory = TransformerFactory.newInstance();
      if( uriResolver != null ) transformerFactory.setURIResolver( uriResolver );
      // a stylesheet's errors throw, instead of giving null Templates
      transformerFactory.setErrorListener( new ErrorListener()
      {
        public void warning( TransformerException e )
        {
          System.err.println( e.getMessageAndLocation() );
        }

        public void error( TransformerException e ) throws TransformerException
        {
          throw e;
        }

        public void fatalError( TransformerException e ) throws TransformerException
        {
          throw e;
        }
      } );
    }
    return transformerFactory;
  }

  /** An identity transformer. */
  public Transformer getEmptyTransformer() throws TransformerConfigurationException
  {
    return getTransformerFactory().newTransformer();
  }

  public SAXParserFactory getSAXParserFactory()
  {
    // A new factory is made on each call; none is cached.
    return SAXParserFactory.newInstance();
  }

  public XTFilterFactory getXTFilterFactory()
  {
    // Built over this context's transformer factory, so it follows the URIResolver set before its
    // first use.
    if( xtFilterFactory == null ) xtFilterFactory = new XTFilterFactory( getTransformerFactory() );
    return xtFilterFactory;
  }

  public XTSourceFactory getXTSourceFactory()
  {
    if( xtSourceFactory == null ) xtSourceFactory = new XTSourceFactory();
    return xtSourceFactory;
  }

  /**
   * Runs a compiled script in a new context after this one.
   */
  public int execute( Command command ) throws Exception
  {
    // Variables the command puts go into the new context and are dropped afterwards, while reads
    // still fall back to this one.
    return command.execute( new Context( this ) );
  }

  /** Prints the variables of this context. */
  public void dump( boolean deep ) throws TransformerException
  {
    dump( out, deep );
  }

  /** Prints the variables of this context and of every one before it. */
  public void dumpAll( boolean deep ) throws TransformerException
  {
    // Level 0 is this context, and the count rises going back through previous.
    int level = 0;
    for( Context c = this; c != null; c = c.previous )
    {
      out.println( "CONTEXT " + level++ );
      c.dump( out, deep );
    }
  }

  protected void dump( PrintStream o, boolean deep ) throws TransformerException
  {
    // Copied into a TreeMap so variables print sorted by key. A shallow dump shows only each key
    // and class; a deep dump also serialises DOM nodes or prints toString().
    for( Iterator i = new TreeMap( variables ).entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry e = (Map.Entry)i.next();
      Object v = e.getValue();
      o.println( e.getKey() + " : " + (v == null ? "null" : v.getClass().getName()) );
      if( deep && v instanceof Node )
      {
        getEmptyTransformer().transform( new DOMSource( (Node)v ), new StreamResult( o ) );
        o.println();
      }
      else if( deep )
      {
        o.println( v );
      }
    }
  }

  protected Object getDefined( String ref ) throws TransformerException
  {
    Object v = get( ref );
    // An absent variable and one set to null both throw.
    if( v == null ) throw new TransformerException( "No value in " + ref );
    return v;
  }

  /**
   * A DOM node (as a SAXSource whose reader sends its events, so that a chain can parse it), a File
   * (read with the context's reader, if any) or a Source as it is.
   */
  public Source refToSource( String ref ) throws TransformerException
  {
    final Object v = getDefined( ref );
    if( v instanceof Node )
    {
      // The anonymous reader ignores the InputSource it is given. It replays the node through an
      // identity transform into itself, as both content and lexical handler, so comments are
      // passed on as well.
      XMLReader nodeReader = new XTFilterImpl()
      {
        public void parse( InputSource input ) throws SAXException
        {
          SAXResult events = new SAXResult( this );
          events.setLexicalHandler( this );
          try
          {
            getEmptyTransformer().transform( new DOMSource( (Node)v ), events );
          }
          catch( TransformerException e )
          {
            // parse cannot throw TransformerException, so it is wrapped in a SAXException.
            throw new SAXException( e );
          }
        }
      };
      // The empty InputSource only fills the SAXSource, since parse never reads it.
      return new SAXSource( nodeReader, new InputSource() );
    }
    if( v instanceof File )
    {
      String uri = ((File)v).toURI().toString();
      // With no reader set, the transformer parses the file URI itself.
      return xmlReader == null ? new StreamSource( uri ) : new SAXSource( xmlReader, new InputSource( uri ) );
    }
    if( v instanceof Source ) return (Source)v;
    // v is never null here, since getDefined rejects null.
    throw new TransformerException( ref + " is no source: " + v.getClass().getName() );
  }

  /** A DOM node, a File, a HasResult's result or a Result as it is. */
  public Result refToResult( String ref ) throws TransformerException
  {
    Object v = getDefined( ref );
    if( v instanceof Node ) return new DOMResult( (Node)v );
    if( v instanceof File ) return new StreamResult( (File)v );
    // Checked before Result, so an object that is both gives its getResult().
    if( v instanceof HasResult ) return ((HasResult)v).getResult();
    if( v instanceof Result ) return (Result)v;
    throw new TransformerException( ref + " is no result: " + v.getClass().getName() );
  }

  /** Templates as they are, or ones built from the variable's source. */
  public Templates refToStyle( String ref ) throws TransformerException
  {
    Object v = getDefined( ref );
    if( v instanceof Templates ) return (Templates)v;
    // Anything that is not Templates is compiled on each call with no caching; stylesheet errors
    // throw through the error listener.
    return getTransformerFactory().newTemplates( refToSource( ref ) );
  }

  public XMLFilter refToXMLFilter( String ref )
  {
    // Returns null when the variable is unset and throws ClassCastException when it is not an
    // XMLFilter.
    return (XMLFilter)get( ref );
  }

  /** A File as it is, or a name relative to the current directory. */
  public File refToFile( String ref ) throws FileNotFoundException
  {
    Object v = get( ref );
    if( v instanceof File ) return (File)v;
    // A String is resolved against the current directory by getFile.
    if( v instanceof String ) return getFile( (String)v );
    throw new FileNotFoundException( "No file in " + ref );
  }

  public InputSource refToInputSource( String ref ) throws FileNotFoundException
  {
    Object v = get( ref );
    if( v instanceof InputSource ) return (InputSource)v;
    // Anything other than an InputSource is taken as a file, passed by its URI.
    return new InputSource( refToFile( ref ).toURI().toString() );
  }

  public Template refToTemplate( String ref )
  {
    return (Template)get( ref );
  }
}
