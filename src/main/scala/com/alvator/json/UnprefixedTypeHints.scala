package com.alvator.json

import org.json4s.TypeHints

//
// this class will use the class name, without package or enclosing class
// prefix, as type information
//
case class UnprefixedTypeHints(hints: List[Class[_]]) extends TypeHints {
  /**
   * Classes sharing a simple name collide here; toMap keeps the one listed later.
   */
  val lookup = hints.flatMap {
    cls => hintFor(cls).map(hint => (hint, cls))
  }.toMap
  
  def hintFor(clazz: Class[_]): Option[String] = {
      val name = clazz.getName.substring(clazz.getName.lastIndexOf(".") + 1)
      // For example, a.b.Outer$Inner becomes Outer$Inner, then Inner.
      Some(name.substring(name.lastIndexOf("$") + 1))
  }
  
  def classFor(hint: String, parent: Class[_]) = lookup.get(hint)
}
