/*
 * Declares how an object receives named parameters as key and value pairs before use.
 */
package net.sf.evvovia.general;

/**
 * Something that takes named parameters before it is used.
 */
public interface Parametrized
{
  public void setParameter( String key, Object value );
}
