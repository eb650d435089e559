/*
 * Mixes in a lazily created logger named after the runtime class.
 */
package com.alvator.arch

trait LoggingHelper2 {
  lazy val log: ElxLoggerJ = ElxLoggerJ.getLogger(getClass)
}
