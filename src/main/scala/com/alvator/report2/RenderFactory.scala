/*
 * Supplies logical renderers, PDF font settings and config properties through IRenderFactory,
 * taking font data from PDFConfig and properties from the shared Config. Creating an instance
 * registers the Glint image reader first.
 */
package com.alvator.report2

import com.alvator.arch.{Elixir, LoggingHelper2}
import com.typesafe.config.Config
import com.alvator.glint.imageio.GlintImageReaderSpi
import com.alvator.report2.logical.renderer.ILogicalRenderer

import java.util

class RenderFactory extends IRenderFactory with LoggingHelper2 {
  GlintImageReaderSpi.register()

  override def getLogicalRenderer(name: String): ILogicalRenderer = {
    ILogicalRenderer.getJ(name)
  }

  override def getPDFFontEncodingMap: util.Map[String, String] = PDFConfig.getPDFFontEncodingMapJ

  override def getPDFSelectorFontNames: util.Set[String] = PDFConfig.getPDFSelectorFontNamesJ

  override def getProperty(name: String): String = {
    // legacy property names are mapped to their config keys
    val newName = name match {
      case "alvator.fonts.path" => "elixir.rml.fonts.path"
      case "elx.xlspipeline.merge-trailer" => "elixir.rml.xlspipeline.merge-trailer"
      case "javascript.debug" => "elixir.rml.javascript.debug"
      case x => x
    }
    // Config.getString throws if the key is absent, so an unknown name fails here; for example
    // "javascript.debug" is read as "elixir.rml.javascript.debug".
    Elixir.get[Config].getString(newName)
  }
}
