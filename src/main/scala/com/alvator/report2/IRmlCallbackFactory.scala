package com.alvator.report2

import com.alvator.report2.logical.callback.Callback

/** The callbacks that render a report's `callback` elements, by callback type. */
trait IRmlCallbackFactory {
  /** The callback registered for the name, or null. */
  def getCallback(name: String): Callback

  def registerCallback(name: String, callback: Callback): Unit
}
