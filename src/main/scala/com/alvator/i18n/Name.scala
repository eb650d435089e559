package com.alvator.i18n

/** A name within a namespace ("" by default). */
final case class Name(name: String, namespace: String) {
  def getName: String = name

  override def toString: String = name
}
