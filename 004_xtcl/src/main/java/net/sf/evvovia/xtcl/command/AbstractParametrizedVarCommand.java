/*
 * Gathers a command's parameters from two places: the $props names recorded by addPropertiesRef,
 * whose entries propertiesToParameters hands to setParameter, and a parameter map that
 * initParameters resolves against the context and passes to a Parametrized target while recording
 * what was actually passed.
 */
package net.sf.evvovia.xtcl.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.evvovia.general.Parametrized;
import net.sf.evvovia.xtcl.Context;

/**
 * Base class of commands that set a variable and take a parameter list, in which a bare $props
 * names a PROPERTIES variable whose entries all become parameters.
 */
public abstract class AbstractParametrizedVarCommand extends VarCommand
{
  /** The $props variables of the parameter list. */
  protected List propertiesRefs = new ArrayList();

  public abstract void setParameter( String k, Object v );

  public void addPropertiesRef( String ref )
  {
    propertiesRefs.add( ref );
  }

  /**
   * Passes the entries of every $props variable of the list to setParameter.
   */
  protected void propertiesToParameters( Context context )
  {
    for( Iterator i = propertiesRefs.iterator(); i.hasNext(); )
    {
      // The variable must hold a Properties. References are read in the order they were added, so
      // a key in a later one reaches setParameter after the same key from an earlier one.
      Properties props = (Properties)context.get( i.next() );
      for( Iterator e = props.entrySet().iterator(); e.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)e.next();
        setParameter( (String)entry.getKey(), entry.getValue() );
      }
    }
  }

  /**
   * Passes every parameter to p, resolving $ references from the context first. With strict
   * passing, returns 1 at the first unresolved reference.
   */
  protected int initParameters( Map params, Map realParams, Parametrized p, Context context )
  {
    for( Iterator i = params.keySet().iterator(); i.hasNext(); )
    {
      String k = (String)i.next();
      Object v = params.get( k );
      // Only String values that start with $ are looked up, by the whole name including the $;
      // every other value passes unchanged.
      if( (v instanceof String) && ((String)v).startsWith( "$" ) )
      {
        v = context.get( v );
        // Without strict passing, an unresolved reference goes on as null. With strict passing the
        // loop stops here, and parameters set before it stay set.
        if( (v == null) && context.isStrictPassing() ) return 1;
      }
      p.setParameter( k, v );
      // realParams gets the resolved value, so file=$f is recorded with the File held in $f rather
      // than the text "$f".
      realParams.put( k, v );
    }
    return 0;
  }
}
