/*
 * Marks an unavailable included resource; both constructors only forward to XIncludeException and
 * add no fields.
 */
package net.sf.evvovia.xml.include;

/**
 * Included resource is unavailable.
 */

public class UnavailableResourceException extends XIncludeException {


    public UnavailableResourceException()
	{
		super();
	}

    public UnavailableResourceException(String message)
	{
		super(message);
	}
}
