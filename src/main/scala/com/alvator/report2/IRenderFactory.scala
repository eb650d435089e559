package com.alvator.report2

import java.util

import com.alvator.report2.logical.renderer.ILogicalRenderer

/** The renderer services of a render: renderers by element tag, PDF font settings and properties. */
trait IRenderFactory {
  def getLogicalRenderer(name: String): ILogicalRenderer

  def getPDFFontEncodingMap: util.Map[String, String]

  def getPDFSelectorFontNames: util.Set[String]

  def getProperty(name: String): String
}
