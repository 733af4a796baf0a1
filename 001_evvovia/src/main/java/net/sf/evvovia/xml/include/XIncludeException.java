package net.sf.evvovia.xml.include;

/**
 * General XIncludeException, base class of the include exceptions.
 * <p>Consider subclasses before deciding for this class for solutions of individual cases.
 * </p>
 */

public class XIncludeException extends Exception {

	/**
	 * Wrapped rootCause (i.e.: the exception that initiates that XIncludeException)
	 */
	private Throwable rootCause = null;

    /**
     * Constructor for XIncludeException
	 */
    public XIncludeException()
	{
		super();
	}

    /**
     * Constructor for XIncludeException
     *
     * @param message the detail message for this exception.
	 */
    public XIncludeException(String message)
	{
		super(message);
	}

	/**
	 * Set the rootCause of this XIncludeException
	 *
	 * @param nestedException The exception causing this XIncludeException
	 */
	public void setRootCause(Throwable nestedException)
	{
		// Replaces any earlier cause; null clears it. Kept apart from Throwable's own cause, so
		// getCause() does not return it.
		rootCause = nestedException;
	}

	/**
	 * Get the rootCause of this <code>XIncludeException</code>
	 *
	 * @return the exception causing this XIncludeException
	 */
	public Throwable getRootCause()
	{
		// Null unless setRootCause was called.
		return rootCause;
	}
}
