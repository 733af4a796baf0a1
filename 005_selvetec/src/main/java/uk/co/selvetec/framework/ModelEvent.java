package uk.co.selvetec.framework;

/**
 * Represents an event from a model to it's observers.
 * Used to describe a group of data fields that have been changed.
 */
public class ModelEvent {
  /**
   * The constructor overwrites these defaults, so any field holds null if null was passed.
   */
  private Object initiator = null;
  private String field = "";
  private Object value = "";
  
  /** 
   * Get the initiator of the event.
   * Used in the view to check if it was the cause of the change.
   * @return The initiator of the change or <code>null</code> if no initiator set.
   */
  public Object getInitiator() {
    return initiator;
  }
  
  /** 
   * The field in the model that has changed. 
   * Used in the view with a switch statement to decide what action to take.
   * @return The field that has changed.
   */
  public String getField() {
    return field;
  }
  
  /**
   * The new value for the field.
   * It is up to the initiator to know what type of object to cast this to.
   * @return The value.
   */
  public Object getValue() {
    return value;
  }
  
  /**
   * Stored as given and not copied. Observers therefore see later changes to a mutable value
   * object.
   */
  public ModelEvent( final Object initiator, final String field, final Object value ) {
    this.initiator = initiator;
    this.field = field;
    this.value = value;
  }
  
}
