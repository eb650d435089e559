/*
 * Renders test reports through ReportEngine into an in-memory zip and checks the HTML pages,
 * pageList.js, index.html and the job log. Each test registers a fresh Config with an H2 pool
 * "render" filled from orders.sql on the classpath, a folder repository of test resources and a
 * new DataSourceManager in the process-wide Elixir registry, and clears them afterwards. The
 * render helper fails on any logged JobException and turns the zip into a map of entry name to
 * UTF-8 text.
 */
package com.alvator.report2

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, FileNotFoundException}
import java.nio.charset.StandardCharsets
import java.util.zip.ZipInputStream

import com.alvator.arch.job.JobException
import com.alvator.arch.{Elixir, MimeType}
import com.alvator.data2.{DataException, DataSourceManager}
import com.alvator.repository.{FolderRepository, RMLRepository}
import com.typesafe.config.{Config, ConfigFactory}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, BeforeEach, Test}

class ReportEngineTest {

  /**
   * The pool URL is layered over ConfigFactory.load() so the other settings stay;
   * DB_CLOSE_DELAY=-1 is the H2 option that keeps the in-memory database alive between
   * connections.
   */
  @BeforeEach def setUp(): Unit = {
    Elixir.register(classOf[Config], ConfigFactory.parseString(
      "elixir.data.pool.render.url = \"jdbc:h2:mem:render;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:render/orders.sql'\"")
      .withFallback(ConfigFactory.load()))
    Elixir.register(classOf[RMLRepository], new FolderRepository(new File(getClass.getResource("/render/repo").toURI)))
    Elixir.register(classOf[DataSourceManager], new DataSourceManager)
  }

  /**
   * Nulling the entries keeps this test's services out of later tests; Config then falls back to
   * ConfigFactory.load() on the next get.
   */
  @AfterEach def tearDown(): Unit = {
    Elixir.register(classOf[Config], null)
    Elixir.register(classOf[RMLRepository], null)
    Elixir.register(classOf[DataSourceManager], null)
  }

  /**
   * props fill renderReport's fourth argument, which carries both report parameters such as who
   * and the Result.Filter setting.
   */
  private def render(props: Map[String, String], mime: String = "text/html", report: String = "/reports/orders.rml"): Map[String, String] = {
    val out = new ByteArrayOutputStream
    val log = ReportEngine.renderReport(report, MimeType(mime), out, props, Map.empty)
    // A render failure can end in the job log instead of being thrown, so any JobException fails
    // the test here.
    assertEquals(Nil, log.entries.collect { case e: JobException => e })
    val zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray))
    // getNextEntry gives null after the last entry, and readAllBytes stops at the end of the
    // current entry, so each name pairs with its own text.
    Iterator.continually(zip.getNextEntry).takeWhile(_ != null)
      .map(e => e.getName -> new String(zip.readAllBytes, StandardCharsets.UTF_8)).toMap
  }

  /**
   * The orders come out on two pages: East with ann and 20.50 on the first, West with cid on the
   * second.
   */
  @Test def rendersTheReportToZippedHtmlPages(): Unit = {
    val zip = render(Map("who" -> "Sales"))
    val (page1, page2) = (zip("page1.html"), zip("page2.html"))
    assertTrue(page1.contains("Orders of Sales") && page1.contains("<b>Hello</b>") && page1.contains("Plain bold text"), page1)
    assertTrue(page1.contains(">East<") && page1.contains(">ann<") && page1.contains(">20.50<") && page1.contains(">Page 1<"), page1)
    assertFalse(page1.contains(">cid<"))
    assertTrue(page2.contains(">West<") && page2.contains(">cid<") && page2.contains(">Page 2<"), page2)
    // pageList.js numbers pages from 1, and index.html links page2.html under the name West.
    assertTrue(zip("pageList.js").contains("pages[2] = 'page2.html';"))
    assertTrue(zip("index.html").contains("<a href=\"page2.html\">West</a>"), zip("index.html"))
    assertTrue(zip.contains("navigation.js") && zip.contains("navigation.css") && zip.contains("toc.html"))
  }

  /**
   * Without parameters stock.rml uses its enabled defaults (Depot North); passing site and minQty
   * replaces them, as RMLSource.addParameters does.
   */
  @Test def absentTablePartsParameterDefaultsRenderIfAndGroupBandStyles(): Unit = {
    val page = render(Map.empty, report = "/reports/stock.rml")("page1.html")
    assertTrue(page.contains(">Table body text<") && page.contains(">Stock at Depot North<"), page)
    assertTrue(page.contains(">nut<") && page.contains(">pin<"), page)
    assertFalse(page.contains(">bolt<") || page.contains(">gear<") || page.contains("Never shown"), page)
    // Checks line by line that the cell A1 carries the Serif font family taken from a style.
    assertTrue(page.linesIterator.exists(l => l.contains(">A1<") && l.contains("font-family:'Serif'")), page)
    val other = render(Map("site" -> "Depot South", "minQty" -> "20"), report = "/reports/stock.rml")("page1.html")
    assertTrue(other.contains(">Stock at Depot South<") && other.contains(">pin<") && !other.contains(">nut<"), other)
  }

  /**
   * A page count reset splits pages.rml into segments of 3 and 2 pages; pageList.js holds one
   * total per segment, and each page writes its segment's total by script when it loads.
   */
  @Test def pagesShowTheTotalOfTheirPageCountSegment(): Unit = {
    val zip = render(Map.empty, report = "/reports/pages.rml")
    assertTrue(zip("pageList.js").contains("totals[0] = 3;") && zip("pageList.js").contains("totals[1] = 2;"), zip("pageList.js"))
    assertFalse(zip("pageList.js").contains("totals[2]"))
    // Page 2 lies in segment 0, while page 4 is the first page of segment 1 and so shows Page 1 of
    // totals[1].
    assertTrue(zip("page2.html").contains(">Page 2 of <script>document.write(typeof totals == 'undefined' ? '' : totals[0])</script><"), zip("page2.html"))
    assertTrue(zip("page4.html").contains(">Page 1 of <script>document.write(typeof totals == 'undefined' ? '' : totals[1])</script><"), zip("page4.html"))
  }

  /**
   * The first image keeps its natural size, placed top left, while the second is stretched to fill
   * its box.
   */
  @Test def imagesAndTextTakeTheirSizeModeAndAlignment(): Unit = {
    val page = render(Map.empty, report = "/reports/pages.rml")("page1.html")
    // Right-aligned text becomes a flex box whose content ends at the right.
    assertTrue(page.contains("justify-content:flex-end\">low<"), page)
    val images = "<img [^>]*>".r.findAllIn(page).toList
    assertEquals(2, images.size)
    assertTrue(images.head.contains("object-fit:none;object-position:left top"), images.head)
    assertTrue(images(1).contains("object-fit:fill"), images(1))
  }

  /**
   * Result.Filter 2 keeps only page 2 of orders.rml; it is written as page1.html with the West
   * data, so pageList.js lists a single page.
   */
  @Test def resultFilterKeepsTheSelectedPages(): Unit = {
    val zip = render(Map("Result.Filter" -> "2"))
    assertTrue(zip("page1.html").contains(">cid<"))
    assertFalse(zip.contains("page2.html"))
    assertFalse(zip("pageList.js").contains("pages[2]"))
    // the written pages show their segments' full totals, left-out pages counted
    val pages = render(Map("Result.Filter" -> "2,4"), report = "/reports/pages.rml")
    // Filtering pages 2 and 4 still gives totals 3 and 2, and the former page 4, now page2.html,
    // shows Page 1 of totals[1].
    assertTrue(pages("pageList.js").contains("totals[0] = 3;") && pages("pageList.js").contains("totals[1] = 2;"), pages("pageList.js"))
    assertTrue(pages("page2.html").contains(">Page 1 of <script>document.write(typeof totals == 'undefined' ? '' : totals[1])"), pages("page2.html"))
    // a filter that does not parse is ignored
    assertTrue(render(Map("Result.Filter" -> "x")).contains("page2.html"))
  }

  /**
   * Pointing the orders data source at a missing file makes the render log one JobException
   * instead of throwing; its cause is a DataException.
   */
  @Test def aFailingDataSourceEndsInTheJobLog(): Unit = {
    // getRawReport gives a report the test can change before rendering it with renderRML.
    val report = ReportEngine.getRawReport("/reports/orders.rml")
    report.getDataSource("orders").setDataSourceName("/data/missing.ds")
    val log = ReportEngine.renderRML(report, MimeType("text/html"), new ByteArrayOutputStream, Map.empty)
    val errors = log.entries.collect { case JobException(info) => info.throwable }
    assertEquals(1, errors.size)
    assertEquals(classOf[DataException], errors.head.getCause.getClass)
  }

  /**
   * A PDF request throws RenderException whose cause names the mime type, since
   * DefaultPipelineFactory has only an HTML pipeline; an unknown report path throws
   * FileNotFoundException directly.
   */
  @Test def otherMimeTypesAndUnknownReportsFail(): Unit = {
    val ex = assertThrows(classOf[RenderException], () => render(Map.empty, "application/pdf"))
    assertEquals("renderReport Unsupported mime-type: application/pdf", ex.getCause.getMessage)
    assertThrows(classOf[FileNotFoundException],
      () => ReportEngine.renderReport("/reports/none.rml", MimeType("text/html"), new ByteArrayOutputStream, Map.empty, Map.empty))
  }
}
