/*
 * Checks that PDFConfig reads the font encoding map and the font selector list under
 * elixir.rml.pdf of the registered Config, and that a wrongly typed entry gives empty results.
 */
package com.alvator.report2

import com.alvator.arch.Elixir
import com.typesafe.config.{Config, ConfigFactory}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class PDFConfigTest {
  /**
   * Registering null makes the next Elixir.get of Config fall back to ConfigFactory.load(), so
   * later tests see the default.
   */
  @AfterEach def restore(): Unit = Elixir.register(classOf[Config], null)

  @Test def readsFontMapAndSelectors(): Unit = {
    Elixir.register(classOf[Config], ConfigFactory.parseString(
      """elixir.rml.pdf { font-map { "Arial Bold" = "Cp1252", Symbol = Identity-H }, font-selector = [Arial, Arial] }"""))
    assertEquals(Map("Arial Bold" -> "Cp1252", "Symbol" -> "Identity-H"), PDFConfig.buildEncodings)
    // The repeated selector is kept, in order.
    assertEquals(List("Arial", "Arial"), PDFConfig.buildSelectors)
  }

  @Test def badKeysGiveEmpty(): Unit = {
    Elixir.register(classOf[Config], ConfigFactory.parseString("elixir.rml.pdf { font-map = 5 }"))
    assertEquals(Map.empty, PDFConfig.buildEncodings)
    assertEquals(Nil, PDFConfig.buildSelectors)
  }
}
