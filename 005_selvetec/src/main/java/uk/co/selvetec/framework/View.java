package uk.co.selvetec.framework;

import java.util.Observable;
import java.util.Observer;

/**
 * Abstract base class for all View objects.
 * Subclass should implement the modelEvent(ModelEvent) method to do any processing
 * required.
 * Subclass should implement the content field to do hold the JPanel being
 * displayed by the view.
 * Events on the view (eg. button pushes) should call the fireEvent(String)
 * method to tell the observers about the event.
 */
public abstract class View extends Observable implements Observer {

  /**
   * Only model events are handled. View events and any other arguments are ignored.
   */
  @Override
  public void update( final Observable o, final Object arg ) {
    // For events from the model, update the screen
    if( arg instanceof ModelEvent ) {
      modelEvent( (ModelEvent) arg );
    }
  }
    
  /**
   * Does any processing required when an event from a model is fired.
   * Intended to be implemented by the concrete subclass. This method should
   * extract the data from the event object and decide what to do with it.
   */
  protected abstract void modelEvent( final ModelEvent arg );
  
  /**
   * Clears up after a view.
   * Intended to be implemented by the concrete subclass. This method should
   * release any Observers to the model and call the Observable's deleteObservers
   * method. This ensures that the per this object being a listener it doesn't
   * remain in memory.
   */
  protected abstract void cleanUp();

  /**
   * Fires an event to observers of this view.
   * @param arg   An arbitrary string representing the event. It should normally
   *              have some special meaning to the observer or the observer
   *              won't know what to do with it.
   */
  public void fireEvent( final String arg ) {
    // An event with no data.
    fireEvent( arg, null );
  }
  
  /**
   * Fires an event to observers of this view.
   * @param arg1   An arbitrary string representing the event. It should normally
   *              have some special meaning to the observer or the observer
   *              won't know what to do with it.
   * @param arg2  Arbitrary data associated with the event.
   */
  protected void fireEvent( final String arg1, final Object arg2 ) {
    // notifyObservers does nothing unless the changed flag is set. Observers run synchronously on
    // the calling thread, which need not be the EDT.
    setChanged();
    notifyObservers( new ViewEvent( this, arg1, arg2 ) );
  }

}
