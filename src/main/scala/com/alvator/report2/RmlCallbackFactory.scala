/*
 * Maps format names to report callbacks, building the table lazily on first use with an RTF entry
 * and an HTML entry whose class depends on HTMLCallback2 being enabled.
 */
package com.alvator.report2

import com.alvator.arch.LoggingHelper
import com.alvator.report2.logical.callback.{Callback, HTMLCallback, RTFCallback2}
import com.alvator.report2.logical.callback.html2.HTMLCallback2

import collection.mutable.HashMap

object RmlCallbackFactory extends IRmlCallbackFactory with LoggingHelper {

  lazy val callbackMap: HashMap[String, Callback] = buildMap()

  /**
   * Unknown names return null rather than throwing, so callers must check.
   */
  def getCallback(name: String): Callback = callbackMap.getOrElse(name, null)

  def registerCallback(name: String, callback: Callback): Unit = {
    // Registering an existing name replaces its callback.
    callbackMap += (name -> callback)
  }

  private def buildMap(): HashMap[String, Callback] = {
    val map = new HashMap[String, Callback]
    map.put("RTF", new RTFCallback2)
    if (HTMLCallback2.isEnabled()) {
      map.put("HTML", new HTMLCallback2)
    } else {
      map.put("HTML", new HTMLCallback)
    }
    map
  }
}
