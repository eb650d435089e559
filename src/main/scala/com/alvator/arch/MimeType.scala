/*
 * Wraps a mime-type string whose toString is the bare value.
 */
package com.alvator.arch

final case class MimeType(value: String) {
  override def toString: String = value
}
