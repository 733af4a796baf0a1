package net.sf.evvovia.xtcl.filter;

import net.sf.evvovia.general.Parametrized;

import org.xml.sax.XMLFilter;

/**
 * An XMLFilter that takes parameters.
 */
public interface XTFilter extends XMLFilter, Parametrized
{
}
