package com.alvator.arch.job

import com.alvator.arch.util.ThrowableInfo

import scala.util.DynamicVariable

/** An entry of a job log. */
sealed trait JobLogEntry

final case class JobDescription(description: String) extends JobLogEntry

/** A failure recorded in the job log; not itself a Throwable. */
final case class JobException(info: ThrowableInfo) extends JobLogEntry

/** What a job recorded while it ran. */
trait IJobLog {
  def name: String

  def entries: Seq[JobLogEntry]
}

/**
 * Runs a job with a job log of its own on the current thread: `JobLogging run "name" apply body`
 * gives the log and the body's result. Exceptions of the body pass through.
 */
object JobLogging {

  class JobCancelledException(msg: String) extends RuntimeException(msg)

  private class JobLog(val name: String) extends IJobLog {
    private val buffer = Seq.newBuilder[JobLogEntry]

    def add(entry: JobLogEntry): Unit = buffer.synchronized(buffer += entry)

    def entries: Seq[JobLogEntry] = buffer.synchronized(buffer.result())
  }

  private val current = new DynamicVariable[Option[JobLog]](None)

  final class Runner private[JobLogging] (name: String) {
    def apply[T](body: => T): (IJobLog, T) = {
      val log = new JobLog(name)
      val result = current.withValue(Some(log))(body)
      (log, result)
    }
  }

  def run(name: String): Runner = new Runner(name)

  /** Adds to the running job's log; outside any job the entry is dropped. */
  def add(entry: JobLogEntry): Unit = current.value.foreach(_.add(entry))
}
