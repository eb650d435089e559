/*
 * Keeps one render container per thread, holding an ElixirContainer of components together with
 * the output MIME type. Building one installs it on the current thread and registers it under its
 * own class, so get can find it; dispose or release clears the thread's slot. Installing over an
 * existing container logs errors and then replaces it.
 */
package com.alvator.report2;

import com.alvator.arch.ElixirContainer;
import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.LoggingHelper;
import com.alvator.arch.MimeType;

/** Container that holds together items related to a Render. */
public class RenderContainer {
  public static RenderContainer current() {
    return m_Current.get();
  }

  /** Retrieve requested component. Throws exception if the render service is not
   * installed. */
  public static <T> T get(Class<T> clazz) {
    RenderContainer rc = m_Current.get();
    // Unlike getOrNull, a thread with no container gets an IllegalThreadStateException.
    if (rc == null) {
      throw new IllegalThreadStateException("This thread doesn't have a RenderContainer");
    }
    // A wrong registration shows up as a ClassCastException at the caller.
    return rc.m_Container.get(clazz);
  }

  public static <T> T getOrNull(Class<T> clazz) {
    RenderContainer rc = m_Current.get();
    // Returns null when this thread has no container.
    if (rc == null) return null;
    return rc.m_Container.get(clazz);
  }

  /** Install specified render service in current thread. */
  public static void install(RenderContainer rc) {
    if (m_Current.get() != null) {
      m_Log.error("Constructor: This thread already has a RenderContainer");
      RenderContainer old = m_Current.get();
      m_Log.error("old RenderContainer is: " + old.m_Id);
      m_Log.error("Thread is: " + Thread.currentThread());
      m_Log.error("Call tree: " + LoggingHelper.callTree(15));
    }
    // Replaces any previous container, even after the errors above were logged.
    m_Current.set(rc);
    if (m_Log.isDebugEnabled()) {
      m_Log.debug("installed " + rc.m_Id + " " + Thread.currentThread());
    }
  }

  /** Release render service associated with current thread. */
  public static void release() {
    RenderContainer rc = m_Current.get();
    // Clears the slot without disposing the container's components.
    m_Current.set(null);
    if (rc != null && m_Log.isDebugEnabled()) {
      m_Log.debug("released " + rc.m_Id + " " + Thread.currentThread());
    }
  }

  /** Install new render service. */
  public RenderContainer(MimeType format) {
    if (m_Current.get() != null) {
      m_Log.error("Constructor: This thread already has a RenderContainer");
      RenderContainer rc = m_Current.get();
      m_Log.error("old RenderContainer is: " + rc.m_Id);
      m_Log.error("Thread is: " + Thread.currentThread());
    }
    // Ids start at 0 and go up by one with each construction.
    m_Id = nextId();
    m_Container = new ElixirContainer();
    m_MimeType = format;
    // Construction also installs the container, so calling install again is not needed.
    m_Current.set(this);
    m_Container.register(RenderContainer.class, this);
    if (m_Log.isDebugEnabled()) {
      m_Log.debug("created " + m_Id + " " + Thread.currentThread());
    }
  }

  public MimeType getMimeType() {
    return m_MimeType;
  }

  public void dispose() {
    m_Container.dispose();
    // Clears the thread's slot even if another container was installed there after this one.
    m_Current.set(null);
    if (m_Log.isDebugEnabled()) {
      m_Log.debug("disposed " + m_Id + " " + Thread.currentThread());
    }
  }

  /** Internal access to inner container. */
  protected ElixirContainer getContainer() {
    return m_Container;
  }

  /**
   * Synchronized on the class, so concurrent constructions get distinct ids.
   */
  private static synchronized int nextId() {
    return m_NextId++;
  }

  protected ElixirContainer m_Container;

  protected MimeType m_MimeType;

  private static ThreadLocal<RenderContainer> m_Current = new ThreadLocal<RenderContainer>();

  private static int m_NextId;

  protected int m_Id;

  private final static ElxLoggerJ m_Log = ElxLoggerJ.getLogger(RenderContainer.class);
}
