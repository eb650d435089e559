package com.alvator.report2.engine

/** Renders a source into a result of one output format. dispose is called once, after process. */
trait Pipeline {
  def process(source: RMLSource, result: StreamedResult): Unit

  def dispose(): Unit
}
