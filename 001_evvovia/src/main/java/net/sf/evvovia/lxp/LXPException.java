package net.sf.evvovia.lxp;

/**
 * Exception for profiling support
 */
public class LXPException
        extends Exception {
  /**
   * Fixed so serialized instances stay readable while the class is unchanged.
   */
  private static final long serialVersionUID = 5975049756854113084L;

  /**
   * Constructor.
   */
  public LXPException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param msg
   *          error message
   */
  public LXPException(String msg) {
    super(msg);
  }

  /**
   * Constructor.
   * 
   * @param msg
   *          error message
   * @param t
   *          cause
   */
  public LXPException(String msg, Throwable t) {
    super(msg, t);
  }
}
