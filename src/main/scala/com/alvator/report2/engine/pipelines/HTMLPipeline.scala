package com.alvator.report2.engine.pipelines

import java.util.zip.ZipOutputStream

import com.alvator.report2.engine.{Pipeline, RMLSource, StreamedResult}
import com.alvator.report2.html.{HTMLPageWriter, TOCBuilder}
import com.alvator.report2.logical.{LogicalRenderContext, PagedLogicalRenderContext, ReportRenderer}
import com.alvator.report2.{IRenderFactory, IRmlCallbackFactory, RenderFactory, RenderScope, RmlCallbackFactory}

/**
 * Renders a report to a zip of HTML pages (page1..N.html) with pageList.js, index.html and the
 * navigation files. The result's stream is finished as a zip but not closed: the caller owns it.
 */
class HTMLPipeline extends Pipeline {

  private var scope: RenderScope = _

  override def process(source: RMLSource, result: StreamedResult): Unit = {
    scope = new RenderScope(result.getMimeType)
    scope.register(classOf[IRenderFactory], new RenderFactory)
    scope.register(classOf[IRmlCallbackFactory], RmlCallbackFactory)

    val writer = new HTMLPageWriter(new ZipOutputStream(result.getOutputStream), new TOCBuilder)
    val context = new PagedLogicalRenderContext(writer, result)
    scope.register(classOf[LogicalRenderContext], context)
    new ReportRenderer(context, source.rawReport, source.dataSourceManager, source.getParameters).render()
  }

  override def dispose(): Unit = if (scope != null) {
    scope.dispose()
    scope = null
  }
}
