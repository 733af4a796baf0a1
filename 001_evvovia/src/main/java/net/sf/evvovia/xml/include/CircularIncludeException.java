/*
 * Adds no state to XIncludeException; attach a cause afterwards through the inherited
 * setRootCause.
 */
package net.sf.evvovia.xml.include;

/**
 * Circular reference detected
 *
 */

public class CircularIncludeException extends XIncludeException {


    public CircularIncludeException()
	{
		super();
	}

    public CircularIncludeException(String message)
	{
		super(message);
	}
}
