package com.alvator.report2.engine

import java.util

import scala.jdk.CollectionConverters._

import com.alvator.data2.{DataGroup, DataListener, DataRecord, IDataSource, PushContext}
import com.alvator.report2.logical.model.BodyPart
import com.alvator.report2.logical.{PagedLogicalRenderContext, PagedSectionRenderer}
import com.alvator.report2.raw.model.{Chunk, Group, Section, SectionInvocation}

/**
 * Walks a report: each section (those of enabled section invocations, else all) with its page
 * header and footer, section header, one detail per record of its data source between the group
 * headers and footers, and its section footer, into the context's pages.
 */
class ReportRenderer(context: PagedLogicalRenderContext, source: RMLSource) {

  private val report = source.rawReport

  def render(): Unit = {
    context.setParameters(source.getParameters)
    context.startReport()
    sections foreach { case (section, dataSource) => renderSection(section, dataSource) }
    context.endReport()
  }

  /** The sections to render, each with the name of its data source in the report (or null). */
  private def sections: Seq[(Section, String)] = {
    val invocations = Option(report.getSequenceStepList).map(_.asScala.toSeq).getOrElse(Nil) collect {
      case si: SectionInvocation if si.isEnabled => si
    }
    if (invocations.isEmpty)
      report.getSectionList.asScala.toSeq.map(s => (s, s.getDataSource))
    else
      invocations flatMap { si =>
        Option(report.getSection(si.getSectionName)) map { s =>
          (s, Option(si.getDataSourceName).filter(_.nonEmpty).getOrElse(s.getDataSource))
        }
      }
  }

  private def renderSection(section: Section, dataSource: String): Unit = {
    val psr = new PagedSectionRenderer(context, section)
    context.pushScope(psr)
    if (section.isShowSectionHeader) add(psr, section.getSectionHeader)
    Option(dataSource).filter(_.nonEmpty).flatMap(ds => Option(report.getDataSource(ds))) match {
      case Some(ds) =>
        val dsm = source.dataSourceManager
        dsm.getDataSource(dsm, ds.getDataSourceName).pushTo(new PushContext(source.getParameters), new Listener(psr, section))
      case None =>
        add(psr, section.getDetail)
    }
    context.setCurrentRecord(null)
    if (section.isShowSectionFooter) add(psr, section.getSectionFooter)
    psr.endSection()
    context.popScope()
  }

  private def add(psr: PagedSectionRenderer, chunk: Chunk): Option[BodyPart] =
    Option(psr.renderBand(chunk)) map context.addBodyPart

  /** Lays out the records: a group ends and starts again where its field's value changes. */
  private class Listener(psr: PagedSectionRenderer, section: Section) extends DataListener {
    private val groups = section.getGroupList.asScala.toSeq
    private var keys: Option[Seq[AnyRef]] = None
    private var last: util.Map[String, AnyRef] = _

    override def startData(ds: IDataSource): Unit = ()

    override def startGroup(grp: DataGroup): Unit = ()

    override def endGroup(grp: DataGroup): Unit = ()

    override def processRecord(rec: DataRecord): Boolean = {
      val record = new util.LinkedHashMap[String, AnyRef]
      val schema = rec.getSchema
      for (i <- 0 until schema.getColumnCount) record.put(schema.getColumnName(i), rec.getData()(i))
      val newKeys = groups.map(g => record.get(g.getField))
      val changed = keys match {
        case None => 0
        case Some(old) => old.indices.find(i => old(i) != newKeys(i)).getOrElse(groups.size)
      }
      if (keys.isDefined) endGroups(changed)
      context.setCurrentRecord(record)
      for (g <- groups.drop(changed)) {
        if (g.isGroupHeaderVisible) add(psr, g.getGroupHeader)
        psr.startGroup(g.getGroupHeader)
      }
      add(psr, section.getDetail)
      keys = Some(newKeys)
      last = record
      true
    }

    override def endData(ds: IDataSource): Unit = if (keys.isDefined) endGroups(0)

    /** Ends the groups from the innermost out to the given level, with the previous record current. */
    private def endGroups(level: Int): Unit = {
      context.setCurrentRecord(last)
      for (g <- groups.drop(level).reverse) {
        if (g.isGroupFooterVisible) add(psr, g.getGroupFooter)
        psr.endGroup(g.getGroupHeader)
      }
    }
  }
}
