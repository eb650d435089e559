/*
 * Checks that a FolderRepository rooted at a temp directory resolves slash-prefixed paths under
 * that root, reads file contents, and yields null or None for a missing file or a directory.
 */
package com.alvator.repository

import java.nio.file.Files

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class FolderRepositoryTest {
  @Test def findsFilesUnderItsFolderOnly(): Unit = {
    val root = Files.createTempDirectory("repo")
    Files.createDirectories(root.resolve("reports"))
    Files.writeString(root.resolve("reports/sales.rml"), "<report/>")
    val repository = new FolderRepository(root.toFile)

    // The leading slash maps to the temp root, so this resolves root/reports/sales.rml.
    val fo = repository.getFile("/reports/sales.rml").get
    assertEquals("sales.rml", fo.getName)
    assertEquals("/reports/sales.rml", fo.getPathString)
    assertEquals("<report/>", new String(fo.getInputStream.readAllBytes))
    // getFileJ reports a missing file as null rather than as an Option.
    assertNull(repository.getFileJ("/reports/missing.rml"))
    // The path names an existing directory, not a file, so no file object is returned.
    assertEquals(None, repository.getFile("/reports"))
  }
}
