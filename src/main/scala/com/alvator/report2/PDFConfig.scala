/*
 * Reads the PDF font-encoding map and font-selector list from the application config once each, on
 * first use, and returns them as Scala or Java collections. A failed config lookup is logged and
 * replaced by an empty map or list, so callers never see the exception.
 */
package com.alvator.report2

import com.alvator.arch.util.ConfigUtil
import com.alvator.arch.{Elixir, LoggingHelper2}
import com.typesafe.config.Config

import java.util
import scala.jdk.CollectionConverters._
import scala.util.{Failure, Success, Try}

object PDFConfig extends LoggingHelper2 {

  lazy val encodings: Map[String, String] = buildEncodings

  lazy val selectors: List[String] = buildSelectors

  def getPDFFontEncodingMap: Map[String, String] = encodings

  def getPDFSelectorFontNames: List[String] = selectors

  def getPDFFontEncodingMapJ: util.Map[String, String] = getPDFFontEncodingMap.asJava

  /**
   * Converting to a set drops duplicate selector names and their order.
   */
  def getPDFSelectorFontNamesJ: util.Set[String] = getPDFSelectorFontNames.toSet.asJava

  def buildEncodings: Map[String, String] = Try(ConfigUtil.getStringMap(Elixir.get[Config].getConfig("elixir.rml.pdf.font-map"))) match {
    case Success(map) => map
    case Failure(ex) =>
      log.error("Cannot load pdf font-map: " + ex)
      Map.empty
  }

  def buildSelectors: List[String] = Try(Elixir.get[Config].getStringList("elixir.rml.pdf.font-selector").asScala.toList) match {
    case Success(list) => list
    case Failure(ex) =>
      log.error("Cannot load pdf font-selector: " + ex)
      Nil
  }
}
