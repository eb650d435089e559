/*
 * Checks that RenderFactory finds logical renderers by element tag, gives null for an unknown tag,
 * reads a legacy alvator property name from its elixir.rml key, and throws for a missing key.
 */
package com.alvator.report2

import com.alvator.arch.Elixir
import com.alvator.report2.logical.renderer.{CallbackRenderer, ImageRenderer}
import com.typesafe.config.{Config, ConfigException}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class RenderFactoryTest {
  @Test def findsRenderersByTagAndMapsLegacyPropertyNames(): Unit = {
    val factory = new RenderFactory
    assertTrue(factory.getLogicalRenderer("image").isInstanceOf[ImageRenderer])
    assertTrue(factory.getLogicalRenderer("callback").isInstanceOf[CallbackRenderer])
    assertNull(factory.getLogicalRenderer("no-such-tag"))
    // No Config is registered here, so both sides read the one that Elixir loads with
    // ConfigFactory.load().
    assertEquals(Elixir.get[Config].getString("elixir.rml.fonts.path"), factory.getProperty("alvator.fonts.path"))
    assertThrows(classOf[ConfigException.Missing], () => factory.getProperty("no.such.key"))
  }
}
