package com.alvator.arch

import com.typesafe.config.{Config, ConfigFactory}

import scala.reflect.ClassTag

/**
 * The process-wide registry of services. The application registers its services (the
 * RMLRepository, the DataSourceManager, ...); a service nobody registered is null, except
 * Config, which defaults to ConfigFactory.load().
 */
object Elixir {
  private val container = new ElixirContainer

  def get[T](implicit ct: ClassTag[T]): T = get(ct.runtimeClass.asInstanceOf[Class[T]])

  def get[T](cls: Class[T]): T = container.get(cls) match {
    case null if cls == classOf[Config] =>
      register(classOf[Config], ConfigFactory.load())
      container.get(cls)
    case value => value
  }

  def register[T](cls: Class[T], value: T): Unit = container.register(cls, value)
}
