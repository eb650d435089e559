/*
 * Checks that JobLogging keeps only entries added inside a run, returns the body's result and lets
 * the body's exception through.
 */
package com.alvator.arch.job

import com.alvator.arch.util.ThrowableInfo
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class JobLoggingTest {
  @Test def recordsEntriesOfTheRunningJobOnly(): Unit = {
    val failure = new IllegalStateException("broken")
    JobLogging add JobDescription("outside any job")
    val (log, result) = JobLogging run "job" apply {
      JobLogging add JobException(ThrowableInfo(failure))
      42
    }
    assertEquals(42, result)
    // The comparison holds because both entries hold the same throwable instance, and the entry
    // added outside the run was dropped.
    assertEquals(Seq(JobException(ThrowableInfo(failure))), log.entries)
    assertThrows(classOf[IllegalStateException], () => JobLogging run "failing" apply { throw failure })
  }
}
