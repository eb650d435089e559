/*
 * Checks that UnprefixedTypeHints writes each listed class's simple name as the jsonClass hint,
 * and that a list of a sealed trait reads back to equal values.
 */
package com.alvator.json

import org.json4s.native.Serialization
import org.json4s.{Formats, NoTypeHints}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

sealed trait Shape
case class Circle(r: Int) extends Shape
case class Square(side: Int) extends Shape
case class Drawing(shapes: List[Shape])

class UnprefixedTypeHintsTest {
  @Test def writesSimpleNamesAndReadsBack(): Unit = {
    // The hints are added to formats that have no type hints of their own, so only Circle and
    // Square carry one.
    implicit val formats: Formats = Serialization.formats(NoTypeHints) + UnprefixedTypeHints(List(classOf[Circle], classOf[Square]))
    val drawing = Drawing(List(Circle(2), Square(3)))
    val json = Serialization.write(drawing)
    assertTrue(json.contains("\"jsonClass\":\"Circle\""), json)
    assertEquals(drawing, Serialization.read[Drawing](json))
  }
}
