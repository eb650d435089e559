package com.alvator.arch.util

import com.typesafe.config.Config

import scala.jdk.CollectionConverters._

object ConfigUtil {
  /** The object's own entries as strings; keys are taken whole, dots and spaces included. */
  def getStringMap(c: Config): Map[String, String] =
    c.root.asScala.map { case (key, value) => key -> value.unwrapped.toString }.toMap
}
