package com.alvator.example

import java.io.{File, FileOutputStream}
import java.util.zip.ZipFile

import scala.jdk.CollectionConverters._

import com.alvator.arch.{Elixir, MimeType}
import com.alvator.data2.DataSourceManager
import com.alvator.report2.ReportEngine
import com.alvator.repository.{FolderRepository, RMLRepository}
import com.typesafe.config.{Config, ConfigFactory}

/**
 * Renders a report of a folder repository to a zipped HTML bundle.
 * Arguments (all optional): repository folder, report path, output zip, SQL script of the H2 pool "sales".
 */
object RenderExample {
  def main(args: Array[String]): Unit = {
    val folder = new File(args.lift(0).getOrElse("examples/repository"))
    val report = args.lift(1).getOrElse("/reports/sales.rml")
    val output = new File(args.lift(2).getOrElse("target/sales-report.zip"))
    val script = new File(args.lift(3).getOrElse("examples/sales.sql")).getAbsolutePath

    // The data source's pool "sales" is an in-memory H2 database that its URL fills from the script.
    val pool = Map("elixir.data.pool.sales.url" -> s"jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '$script'")
    Elixir.register(classOf[Config], ConfigFactory.parseMap(pool.asJava).withFallback(ConfigFactory.load()))
    Elixir.register(classOf[RMLRepository], new FolderRepository(folder))
    Elixir.register(classOf[DataSourceManager], new DataSourceManager)

    output.getAbsoluteFile.getParentFile.mkdirs()
    val out = new FileOutputStream(output)
    val jobLog =
      try ReportEngine.renderReport(report, MimeType("text/html"), out, Map("minAmount" -> "500"), Map.empty)
      finally out.close()

    jobLog.entries foreach println
    val zip = new ZipFile(output)
    try println(s"Wrote $output: " + zip.entries.asScala.map(_.getName).mkString(", "))
    finally zip.close()
  }
}
