package com.alvator.report2.engine

import java.util

import scala.jdk.CollectionConverters._

import com.alvator.data2.DataSourceManager
import com.alvator.report2.raw.model.RawReport

/** What a pipeline renders: the report, the data sources its sections read, and the render's parameters. */
class RMLSource(val rawReport: RawReport, val dataSourceManager: DataSourceManager) {

  private val parameters = new util.LinkedHashMap[String, String]
  // The report's enabled parameters are the defaults; the first enabled one of a key counts, as in getParameter.
  rawReport.getParameterList.asScala foreach { p => if (p.isEnabled) parameters.putIfAbsent(p.getKey, p.getValue) }

  /** Adds the parameters; a later value replaces an earlier one, or the report's own, of the same name. */
  def addParameters(params: Map[String, String]): Unit =
    params foreach { case (k, v) => parameters.put(k, v) }

  def getParameters: util.Map[String, String] = parameters
}
