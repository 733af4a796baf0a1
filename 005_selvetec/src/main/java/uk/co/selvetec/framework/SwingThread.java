package uk.co.selvetec.framework;

import javax.swing.SwingUtilities;

/**
 * Provides a wrapper to perform an operation on an independent thread and
 * be able to stop it on demand from the Swing event dispatch thread (EDT).
 * <p>The construct() method should be overridden to do the thread work.
 * Within this method isInterrupted() can be called to determine if the thread
 * should be stopped. When construct() returns, the finished() method is
 * called on the Swing EDT.
 * <p>All components are instantiated in the constructor which should be called
 * from the EDT. This is the same as calling the AWT constructors from the
 * EDT.
 */
public abstract class SwingThread {
  private HelperThread helper;
  /**
   * Read and written under this object's lock. construct() polls it through isInterrupted().
   */
  protected boolean stopped = false;
  
  /**
   * Holds the worker thread. It is cleared once the work has ended or been stopped, which makes
   * later start and interrupt calls do nothing.
   */
  private static class HelperThread {
    private Thread thread;
    
    public synchronized void clear() {
      thread = null;
    }
    
    public synchronized Thread get() {
      return thread;
    }
    
    public HelperThread( final Thread thread ) {
      this.thread = thread;
    }
    
  }
  
  /** Check if the thread has requested to be interrupted.
   * @return <code>true</code> if thread has been request to stop.
   */
  public synchronized boolean isInterrupted() {
    return stopped;
  }
  
  /** 
   * Requests the thread to stop and waits for the process to complete.
   */
  public void interrupt() {
    // Null after the work has finished or after an earlier interrupt, leaving nothing to stop.
    final Thread t = helper.get();
    if( t != null ) {
      synchronized( this ) {
        stopped = true;
      }
      try {
        // Blocks the caller until construct() sees the flag and returns.
        t.join();
      } catch( final InterruptedException ex ) {
        return;
      } finally {
        helper.clear();
      }
    }
  }
  
  /** Performs the thread code. */
  public abstract void construct();
  
  /** Performs any processing required after the thread code has completed. */
  public abstract void finished();
  
  /** The start of the thread. Does nothing if the thread has already
   * completed or been interrupted.
   */
  public void start() {
    Thread t = helper.get();
    if( t != null ) {
      // A Thread can be started only once. Calling this again while the work is still running
      // throws IllegalThreadStateException.
      t.start();
    }
  }
  
  @SuppressWarnings("LeakingThisInConstructor")
  public SwingThread() {
    final Runnable doFinished = new Runnable() {
      @Override
      public void run() {
        finished();
      };
    };
    
    final Runnable doConstruct = new Runnable() {
      @Override
      public void run() {
        try {
          construct();
        } finally {
          // Cleared even if construct() throws, so later start and interrupt calls find no thread.
          helper.clear();
        }
        // Not reached if construct() throws, so finished() runs on the EDT only after a normal
        // return, including one after an interrupt.
        SwingUtilities.invokeLater( doFinished );
      }
    };
    
    helper = new HelperThread( new Thread( doConstruct ) );
  }
  
}
