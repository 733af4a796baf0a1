package uk.co.selvetec.framework;

import java.lang.reflect.InvocationTargetException;
import java.util.Observable;

import javax.swing.SwingUtilities;

/**
 * Abstract base class for all Model object.
 * Use fireEvent() to inform Observers of events.
 */
public abstract class Model extends Observable {
  /**
   * The last event fired, replaced on every call.
   */
  private ModelEvent modelEvent = null;
  
  // Notifies observers of the event it was created with.
  private class FireThread implements Runnable {
    /**
     * Captured when the runnable is built, because modelEvent may be replaced before the queued
     * run executes.
     */
    private final ModelEvent event;

    FireThread( final ModelEvent event ) {
      this.event = event;
    }

    @Override
    public void run() {
      // Needed on every run: notifyObservers clears the changed flag and does nothing without it.
      setChanged();
      notifyObservers( event );      
    }
  }
  
  /**
   * Fires a model event to observers.
   * This method returns as soon as the event is sent to the observers.
   * All observers are executed in one invocation of invokeLater().
   * If you need to fire an event and wait until the observers have acted on it
   * before continuing use waitEvent().
   * 
   * @param initiator  The initiator of the event.
   * @param arg1       An arbitrary string representing the event. It should normally
   *                   have some special meaning to the observer or the observer
   *                   won't know what to do with it.
   * @param arg2       Arbitrary data associated with the event.
   */
  protected void fireEvent( final Object initiator, final String arg1, final Object arg2 ) {
    // On the EDT, observers run before this method returns. On any other thread they run later, so
    // callers must not expect the update to have happened yet.
    modelEvent = new ModelEvent( initiator, arg1, arg2 );
    if( SwingUtilities.isEventDispatchThread() ) {
      setChanged();
      notifyObservers( modelEvent );      
    } else {
      // Call on EDT
      SwingUtilities.invokeLater( new FireThread( modelEvent ) );
    }
  }

  /**
   * Fires a model event to observers.
   * This method returns as soon as the event is sent to the observers.
   * All observers are executed in one invocation of invokeLater().
   * If you need to fire an event and wait until the observers have acted on it
   * before continuing use waitEvent().
   * 
   * @param arg1       An arbitrary string representing the event. It should normally
   *                   have some special meaning to the observer or the observer
   *                   won't know what to do with it.
   * @param arg2       Arbitrary data associated with the event.
   */
  protected void fireEvent( final String arg1, final Object arg2 ) {
    fireEvent( this, arg1, arg2 );
  }
  
  /**
   * Fires a model event to observers and waits for observation.
   * This method returns after the observers have executed.
   * @param initiator  The initiator of the event.
   * @param arg1       An arbitrary string representing the event. It should normally
   *                   have some special meaning to the observer or the observer
   *                   won't know what to do with it.
   * @param arg2       Arbitrary data associated with the event.
   */
  protected void waitEvent( final Object initiator, final String arg1, final Object arg2 ) {
    // invokeAndWait cannot be called from the EDT, so on the EDT the observers are run directly.
    modelEvent = new ModelEvent( initiator, arg1, arg2 );
    if( SwingUtilities.isEventDispatchThread() ) {
      setChanged();
      notifyObservers( modelEvent );      
    } else {
      // Blocks until every observer has finished on the EDT.
      try {
        // Call on EDT
        SwingUtilities.invokeAndWait( new FireThread( modelEvent ) );
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      } catch( InvocationTargetException ex ) {
        // An observer failed: the caller learns it, as it would on the EDT.
        throw new RuntimeException( ex.getCause() );
      }
    }
  }
  
  /**
   * Fires a model event to observers and waits for observation.
   * This method returns after the observers have executed.
   * @param arg1       An arbitrary string representing the event. It should normally
   *                   have some special meaning to the observer or the observer
   *                   won't know what to do with it.
   * @param arg2       Arbitrary data associated with the event.
   */
  protected void waitEvent( final String arg1, final Object arg2 ) {
    waitEvent( this, arg1, arg2 );
  }
  
}
