/*
 * Checks that RmlCallbackFactory gives a callback by type name and null for an unknown name, and
 * that a registered callback replaces the built-in one.
 */
package com.alvator.report2

import com.alvator.report2.logical.callback.{HTMLCallback, RTFCallback2}
import com.alvator.report2.logical.callback.html2.HTMLCallback2
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class RmlCallbackFactoryTest {
  @Test def givesTheCallbacksByNameAndARegisteredOneInstead(): Unit = {
    assertEquals(classOf[HTMLCallback], RmlCallbackFactory.getCallback("HTML").getClass)
    val rtf = RmlCallbackFactory.getCallback("RTF")
    assertTrue(rtf.isInstanceOf[RTFCallback2])
    assertNull(RmlCallbackFactory.getCallback("XLS"))
    val mine = new HTMLCallback2
    RmlCallbackFactory.registerCallback("RTF", mine)
    // RmlCallbackFactory is a shared object, so the original RTF callback is put back even when
    // the assertion fails.
    try assertSame(mine, RmlCallbackFactory.getCallback("RTF"))
    finally RmlCallbackFactory.registerCallback("RTF", rtf)
  }
}
