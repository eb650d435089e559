package com.alvator.glint.imageio;

/*
 * STAND-IN: the image reader provider for the Glint image format. No Glint image is read
 * anywhere in this code, so the provider is registered but claims no input and reads nothing.
 */

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;

public class GlintImageReaderSpi extends ImageReaderSpi
{
    private static boolean m_Registered;

    public GlintImageReaderSpi()
    {
        super("alvator", "1.0", new String[] {"glint"}, new String[] {"glint"},
              new String[] {"image/x-glint"}, GlintImageReaderSpi.class.getName() + "$Reader",
              new Class<?>[] {javax.imageio.stream.ImageInputStream.class}, null,
              false, null, null, null, null, false, null, null, null, null);
    }

    /** Registers the provider with ImageIO, once. */
    public static synchronized void register()
    {
        if (!m_Registered)
        {
            IIORegistry.getDefaultInstance().registerServiceProvider(new GlintImageReaderSpi());
            m_Registered = true;
        }
    }

    @Override
    public boolean canDecodeInput(Object source)
    {
        return false;
    }

    @Override
    public ImageReader createReaderInstance(Object extension) throws IOException
    {
        throw new IOException("Glint images are not read here");
    }

    @Override
    public String getDescription(Locale locale)
    {
        return "Glint image reader (stand-in)";
    }
}
