/*
 * Resolves an image name to a java.awt.Image by trying sources in turn, and returns null instead
 * of throwing when none yields one. A "resource:" name is tried on the classpath, then in the
 * repository. Any other name is read as a URL, then as an existing file, then as a repository
 * path. Repository lookups need the provider to be a RawReport. Descriptor carries either a loaded
 * image or only its name.
 */
package com.alvator.report2.util;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.util.URLUtil;
import com.alvator.report2.raw.model.IResourceProvider;
import com.alvator.report2.raw.model.RawReport;
import com.alvator.repository.RMLFileObject;

import javax.imageio.ImageIO;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** Loads images by name: "resource:" paths (classpath, then repository), URLs, files, repository paths. */
public class ImageLoader {

    /** An image, or the name of one when it is not loaded. */
    public static class Descriptor {
        public java.awt.Image image;
        public String name;
    }

    /** @return the image, or null when it cannot be found or read. */
    public static java.awt.Image getImage(IResourceProvider provider, String url) {
        if (url == null)
            return null;
        try {
            if (url.startsWith("resource:")) {
                String path = url.substring("resource:".length());
                // Classpath paths are made absolute: "resource:img/a.png" and
                // "resource:/img/a.png" both ask for "/img/a.png"; the repository fallback gets
                // the path without the added slash.
                InputStream in = ImageLoader.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
                if (in != null)
                    return read(in);
                return fromRepository(provider, path);
            }
            if (URLUtil.isURL(url))
                return ImageIO.read(new URL(url));
            File file = new File(url);
            if (file.isFile())
                return ImageIO.read(file);
            return fromRepository(provider, url);
        } catch (Exception ex) {
            // Any exception while opening or decoding is logged as a warning and becomes null.
            m_Log.warn("Can't load image " + url + ": " + ex);
            return null;
        }
    }

    private static java.awt.Image fromRepository(IResourceProvider provider, String path) throws Exception {
        if (!(provider instanceof RawReport))
            return null;
        RMLFileObject fo = ((RawReport) provider).getFile(path);
        return fo == null ? null : read(fo.getInputStream());
    }

    /**
     * Closes the stream even when decoding throws.
     */
    private static java.awt.Image read(InputStream in) throws Exception {
        try {
            return ImageIO.read(in);
        } finally {
            in.close();
        }
    }

    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(ImageLoader.class);
}
