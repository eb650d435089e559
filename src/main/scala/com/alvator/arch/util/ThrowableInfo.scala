/*
 * Wraps a throwable for job logs, exposing its class name and message.
 */
package com.alvator.arch.util

final case class ThrowableInfo(throwable: Throwable) {
  def className: String = throwable.getClass.getName

  def message: String = throwable.getMessage
}
