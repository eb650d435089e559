/*
 * Renders an RML report into an output stream in a requested mime type, starting from a repository
 * file name or an already-read RawReport. Methods without the external-job-log suffix wrap the
 * work in a JobLogging run and return its job log; the suffixed variants expect the caller to
 * supply that logging context. The render path merges optional render-detail parameters into the
 * report, picks a pipeline by mime type, passes properties to the source, and streams output
 * through a StreamedResult. Processing errors are recorded in the job log, while unsupported mime
 * types and setup failures are thrown as RenderException.
 */
package com.alvator.report2

import java.io.{FileNotFoundException, OutputStream}

import com.alvator.arch.job.{IJobLog, JobDescription, JobException, JobLogging}
import com.alvator.arch.util.ThrowableInfo
import com.alvator.arch.{Elixir, LoggingHelper, MimeType}
import com.alvator.data2.{DataException, DataSourceManager}
import com.alvator.report2.engine.{RMLSource, StreamedResult}
import com.alvator.report2.raw.model.{RawReport, RenderDetails}
import com.alvator.report2.raw.{CacheBuilder, RMLUtil}
import com.alvator.repository.{RMLFileObject, RMLRepository}
import com.typesafe.config.Config

object ReportEngine extends LoggingHelper {

    def renderReport(report: String, mimeType: MimeType, outputStream: OutputStream,
                     props: Map[String, String], rdMap: Map[String, String]): IJobLog = {
        // The run yields a pair; the block's Unit result is dropped and only the job log is
        // returned.
        val (jobLog, _) = JobLogging run "elx.ReportEngine.Rml" apply renderReportWithExternalJobLog(report, mimeType, outputStream, props, rdMap)
        jobLog
    }

    def renderRML(rawReport: RawReport, mimeType: MimeType, outputStream: OutputStream,
                  props: Map[String, String], rdMap: Map[String, String]): IJobLog = {
        val (jobLog, _) = JobLogging run "elx.ReportEngine.Rml" apply renderRMLWithExternalJobLog(rawReport, mimeType, outputStream, props, rdMap)
        jobLog
    }

    def renderRML(rawReport: RawReport, mimeType: MimeType, outputStream: OutputStream,
                  props: Map[String, String]): IJobLog = {
        val (jobLog, _) = JobLogging run "elx.ReportEngine.Rml" apply renderRMLWithExternalJobLog(rawReport, mimeType, outputStream, props)
        jobLog
    }

    def renderReportWithExternalJobLog(report: String, mimeType: MimeType, outputStream: OutputStream, props: Map[String, String],
                                       rdMap: Map[String, String]): Unit = {
        // A missing file raises FileNotFoundException here, before the try in the render step, so
        // it is not wrapped as a RenderException.
        val rawReport = getRawReport(report)
        renderRMLWithExternalJobLog(rawReport, mimeType, outputStream, props, rdMap)
    }

    def renderRMLWithExternalJobLog(rawReport: RawReport, mimeType: MimeType,
                                    outputStream: OutputStream, props: Map[String, String],
                                    rdMap: Map[String, String]): Unit = {
        // The report is changed in place; the returned value is the same instance.
        val fixedReport = setRenderDetails(mimeType, rdMap)(rawReport)
        renderRMLWithExternalJobLog(fixedReport, mimeType, outputStream, props)
    }

    def renderRMLWithExternalJobLog(rawReport: RawReport, mimeType: MimeType,
                                    outputStream: OutputStream, props: Map[String, String]): Unit =
        try {
            DefaultPipelineFactory.newPipeline(mimeType) match {
                case Some(pipeline) =>
                    try {
                        val result = new StreamedResult(outputStream, mimeType)
                        // Of all the properties, only "Result.Filter" also becomes a result
                        // feature; every property still reaches the source as a parameter below.
                        props.get("Result.Filter") foreach { rf => result.setFeature("Result.Filter", rf) }

                        val reportName = rawReport.getFileObject.getPathString
                        // The description is added before processing, so any exception recorded
                        // afterwards appears under this report's path.
                        JobLogging add JobDescription(s"report=$reportName")
                        try {
                            // The cache is built before the source is created from the report.
                            if (rawReport.isCacheAllProperties)
                                CacheBuilder build rawReport

                            val source = new RMLSource(rawReport, getDataSourceManager)
                            source.addParameters(props)
                            pipeline.process(source, result)
                        } catch {
                            case ex: RenderException =>
                                JobLogging add JobException(ThrowableInfo(ex))
                                error(s"doRenderReport RenderException: $ex", ex)
                            case ex: DataException =>
                                JobLogging add JobException(ThrowableInfo(ex))
                                error(s"doRenderReport DataException: $ex", ex)
                            case ex: RuntimeException =>
                                JobLogging add JobException(ThrowableInfo(ex))
                                error(s"doRenderReport Exception: $ex", ex)
                            case ex: Throwable =>
                                JobLogging add JobException(ThrowableInfo(ex))
                                error(s"Unanticipated error in renderReport: $ex", ex)
                        }
                    } finally {
                        // Runs whether processing succeeded or failed, since the inner catch takes
                        // every Throwable.
                        pipeline.dispose()
                    }
                case None =>
                    error(s"Unsupported mime-type: $mimeType")
                    // This throw is caught by the outer handler, logged a second time and rethrown
                    // wrapped in another RenderException.
                    throw new RenderException(s"renderReport Unsupported mime-type: $mimeType")
            }
        } catch {
            case ex: Throwable =>
                error(s"Unanticipated error in renderReport: $ex", ex)
                throw new RenderException("renderReport exception", ex)
        }

    def getRawReport(reportName: String): RawReport =
        // The file is read with validation off.
        RMLUtil readRML(getFO(reportName), validate = false)

    def getFO(filename: String): RMLFileObject =
        // An empty result from the repository becomes a FileNotFoundException naming the file.
        Elixir.get[RMLRepository] getFile filename getOrElse {
            throw new FileNotFoundException(s"File $filename not found")
        }

    // Finds or creates the report's render details for the mime type and applies the given parameters to them
    def setRenderDetails(mimeType: MimeType, rdMap: Map[String, String])(rawReport: RawReport): RawReport = {

        // Null from the lookup means no details exist yet; new ones are attached to the report.
        // For rdMap Map("a" -> "1"), parameter a is set to "1" and other existing parameters keep
        // their values.
        val renderDetails = Option(rawReport.getRenderDetails(mimeType.value)) match {
            case Some(rd) => rd
            case None =>
                val rd = new RenderDetails(mimeType.value)
                rawReport addRenderDetails rd
                rd
        }
        rdMap.foreach(param => renderDetails setParameterValue(param._1, param._2))
        rawReport
    }

    private def getDataSourceManager: DataSourceManager = Elixir.get(classOf[DataSourceManager])

    /**
     * Read from config on first access only; a missing key makes Config throw at that moment.
     */
    lazy val ScriptedImageCanGrow: Boolean = Elixir.get[Config] getBoolean "elixir.rml.image.scripted-can-grow"
}
