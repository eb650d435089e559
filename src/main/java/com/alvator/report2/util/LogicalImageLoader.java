package com.alvator.report2.util;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.renderer.FieldRenderer;
import com.alvator.report2.raw.model.ControlSource;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Resolves a non-URL image control source in the current state of the render: binary data becomes
 * the image, anything else names the picture.
 */
public class LogicalImageLoader {

    /** @return the image or its name, or null when the source gives nothing usable. */
    public static ImageLoader.Descriptor resolve(LogicalRenderContext context, ControlSource source) {
        Object value = FieldRenderer.getValue(context, source);
        if (value == null)
            return null;
        ImageLoader.Descriptor descriptor = new ImageLoader.Descriptor();
        if (value instanceof java.awt.Image) {
            descriptor.image = (java.awt.Image) value;
        } else if (value instanceof byte[]) {
            try {
                descriptor.image = ImageIO.read(new ByteArrayInputStream((byte[]) value));
            } catch (IOException ex) {
                m_Log.warn("Can't read image data: " + ex);
            }
            if (descriptor.image == null)
                return null;
        } else {
            descriptor.name = value.toString();
        }
        return descriptor;
    }

    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(LogicalImageLoader.class);
}
