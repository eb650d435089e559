package com.alvator.repository

import java.io.{File, FileInputStream, InputStream}

/** A file of the repository. */
trait RMLFileObject {
  def getInputStream: InputStream

  /** The file's name, with its extension. */
  def getName: String

  def lastModified: Long

  def getRepository: RMLRepository

  /** The file's path in the repository, as "/reports/sales.rml". */
  def getPathString: String
}

/** Where reports, data sources and scripts are kept. */
trait RMLRepository {
  def getFile(path: String): Option[RMLFileObject]

  /** The file, or null when there is none. */
  def getFileJ(path: String): RMLFileObject = getFile(path).orNull
}

/** A repository that is a folder on disk; paths are relative to it, a leading '/' being the folder. */
class FolderRepository(root: File) extends RMLRepository {
  private val base = root.getCanonicalFile

  def getFile(path: String): Option[RMLFileObject] = {
    val file = new File(base, path.stripPrefix("/")).getCanonicalFile
    if (file.isFile) {
      val pathString = "/" + base.toPath.relativize(file.toPath).toString.replace(File.separatorChar, '/')
      Some(new FolderFileObject(file, pathString))
    } else None
  }

  private class FolderFileObject(file: File, pathString: String) extends RMLFileObject {
    def getInputStream: InputStream = new FileInputStream(file)

    def getName: String = file.getName

    def lastModified: Long = file.lastModified

    def getRepository: RMLRepository = FolderRepository.this

    def getPathString: String = pathString
  }
}
