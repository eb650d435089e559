package com.alvator.report2.engine

import java.io.OutputStream
import java.util

import com.alvator.arch.MimeType

/** A result written to a stream that the caller owns; features (e.g. "Result.Filter") steer the output. */
class StreamedResult(outputStream: OutputStream, mimeType: MimeType) extends Result {

  private val features = new util.HashMap[String, String]

  def setFeature(name: String, value: String): Unit = features.put(name, value)

  override def getFeature(name: String): String = features.get(name)

  def getOutputStream: OutputStream = outputStream

  def getMimeType: MimeType = mimeType
}
