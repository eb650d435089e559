package com.alvator.arch

trait LoggingHelper {
  lazy val logger: ElxLoggerJ = ElxLoggerJ.getLogger(getClass)

  def error(msg: String): Unit = logger.error(msg)

  def error(msg: String, t: Throwable): Unit = logger.error(msg, t)
}

object LoggingHelper {
  /** The current thread's stack, up to depth frames, one frame a line. */
  def callTree(depth: Int): String =
    Thread.currentThread.getStackTrace.slice(2, 2 + depth).mkString("\n  ", "\n  ", "")
}
