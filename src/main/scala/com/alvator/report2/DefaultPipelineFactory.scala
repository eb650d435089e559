package com.alvator.report2

import com.alvator.arch.MimeType
import com.alvator.report2.engine.Pipeline
import com.alvator.report2.engine.pipelines.HTMLPipeline

/** Chooses the pipeline for an output mime type; only `text/html` has one. */
object DefaultPipelineFactory {
  def newPipeline(mimeType: MimeType): Option[Pipeline] = mimeType.value match {
    case "text/html" => Some(new HTMLPipeline)
    case _ => None
  }
}
