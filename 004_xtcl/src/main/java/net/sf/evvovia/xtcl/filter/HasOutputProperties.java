/*
 * Lets a filter be told where to send the output properties of the stylesheets it applies.
 */
package net.sf.evvovia.xtcl.filter;

/**
 * A filter that hands the output properties of the stylesheets it applies to a listener.
 */
public interface HasOutputProperties
{
  public void setOutputPropertiesListener( HasOutputPropertiesWrapper listener );
}
