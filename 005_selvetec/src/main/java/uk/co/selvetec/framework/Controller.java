package uk.co.selvetec.framework;

import java.util.Observable;
import java.util.Observer;

/**
 * Abstract base class for all Controller object.
 * Subclass should implement the modelEvent(ModelEvent) and viewEvent(ViewEvent)
 * methods to do actions associated with those events.
 */
public abstract class Controller extends Observable implements Observer {

  /**
   * Constructor.
   */
  public Controller() {}

  /**
   * Routes model events and view events to their handlers. Any other argument, including null, is
   * ignored.
   */
  @Override
  public void update( final Observable o, final Object arg ) {
    // Dispatch model and view events to their handlers
    if( arg instanceof ModelEvent ) {
      modelEvent( (ModelEvent) arg );
    } else if( arg instanceof ViewEvent ) {
      viewEvent( (ViewEvent) arg );
    }
  }

  /**
   * Does any processing required when an event from a model is fired.
   * Intended to be implemented by concrete subclasses.
   * @param arg   The event.
   */
  public abstract void modelEvent( ModelEvent arg );
  
  /**
   * Does any processing required when an event from a view is fired.
   * Intended to be implemented by concrete subclasses.
   * @param arg   The event.
   */
  public abstract void viewEvent( ViewEvent arg );
 
  /**
   * Fires an event to observers of this controller.
   * @param arg   An arbitrary string representing the event. It should normally
   *              have some special meaning to the observer or the observer
   *              won't know what to do with it.
   * @param data  Arbitrary data associated with the event.
   */  
  protected void fireEvent( final String arg, final String data ) {
    // notifyObservers does nothing unless the changed flag is set, so this must come first.
    setChanged();
    // The event names this controller as initiator, so observers can tell which controller sent
    // it.
    notifyObservers( new ViewEvent( this, arg, data ) );
  }

}
