package uk.co.selvetec.framework;

/**
 * Represents an event from a view to it's observers.
 */
public class ViewEvent {
  /**
   * The constructor overwrites these defaults, so null may be stored.
   */
  private Object initiator = null;
  private String arg1 = "";
  private Object arg2 = "";
  
  /** 
   * Get the initiator of the event.
   * @return The initiator of the change or <code>null</code> if no initiator set.
   */
  public Object getInitiator() {
    return initiator;
  }
  
  /** 
   * The event.
   * @return The event.
   */
  public String getArg1() {
    return arg1;
  }
  
  /**
   * Arbitrary data associated with the event.
   * It is up to the initiator and the controller to know what type of object 
   * to cast this to.
   * @return The data.
   */
  public Object getArg2() {
    return arg2;
  }
  
  /**
   * Stored as given without copying. arg1 names the event and arg2 carries optional data.
   */
  public ViewEvent( final Object initiator, final String arg1, final Object arg2 ) {
    this.initiator = initiator;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }
  
}
