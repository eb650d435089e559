/*
 * Turns a raw image element into a logical image inside a clipping rectangle and adds it to the
 * render context. The picture comes from one of two places. A URL control source is used as
 * substituted text, with a resource: prefix when it is not a URL. Otherwise the image loader's
 * descriptor supplies either a ready image or a name. When the element has a script, an image is
 * loaded or a blank one is made, and the script draws on it through a graphics proxy bound to the
 * names g and rc. UseAlt, read once when the class loads, picks which of the two render methods
 * runs.
 */
package com.alvator.report2.logical.renderer;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.util.URLUtil;
import com.alvator.data2.ArgumentMap;
import com.alvator.graphics.Graphics2DWrapper;
import com.alvator.graphics.IGraphics2D;
import com.alvator.js.BasicScope;
import com.alvator.js.PrivilegedJavaProxy;
import com.alvator.js.ScriptException;
import com.alvator.js.ScriptManager;
import com.alvator.report2.ReportEngine;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.ReportSubstitution;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.raw.model.ControlSource;
import com.alvator.report2.raw.model.Image;
import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.raw.model.Script;
import com.alvator.report2.util.ImageLoader;
import com.alvator.report2.util.LogicalImageLoader;
import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageRenderer extends BasicLogicalRenderer
{
    @Override
    public void render(LogicalRenderContext context, RawModelElement element)
    {
        if(UseAlt)
        {
            renderAlt(context, element);
        }else{
            renderOriginal(context,element);
        }

    }

    /**
     * Does nothing for an invisible element. Any failure is logged and the element is left out of
     * the context, not rethrown.
     */
    public void renderOriginal(LogicalRenderContext context, RawModelElement element)
    {
        Image raw = (Image) element;
        if (!raw.isVisible())
        {
            return;
        }

        try
        {
            // One substitution object serves all the text fields of this element.
            ReportSubstitution sub  = new ReportSubstitution();
            // Here the rectangle is built and the border inset before any scripted drawing.
            Rectangle          rect = buildRect(raw);
            rect.setCurvedClip(true);
            rect.setPaddedClip(true);

            com.alvator.report2.logical.model.Image deco = new com.alvator.report2.logical.model.Image();
            deco.setRaw(raw);

            insetBorder(raw, deco);

            deco.setSizeMode(raw.getSizeMode());
            deco.setHorizontalAlign(raw.getHorizontalAlign());
            deco.setVerticalAlign(raw.getVerticalAlign());
            deco.setURL(ArgumentMap.substitute(raw.getURL(), sub));
            deco.setURLDescription(ArgumentMap.substitute(raw.getURLDescription(), sub));
            deco.setURLTarget(ArgumentMap.substitute(raw.getURLTarget(), sub));

            ControlSource source = raw.getControlSource();
            // The constant comes first, so a null type takes the loader branch.
            if ("URL".equals(source.getType()))
            {
                String url = ArgumentMap.substitute(source.getURL(), sub);
                if (!URLUtil.isURL(url))
                {
                    // For example, a substituted value of logo.png, if not recognised as a URL,
                    // becomes resource:logo.png.
                    url = "resource:" + url;
                }
                deco.setPicture(url);
            }

            else
            {
                ImageLoader.Descriptor descriptor = LogicalImageLoader.resolve(context, source);
                // With no descriptor, nothing is added for this element.
                if (descriptor == null)
                {
                    return;
                }
                if (descriptor.image != null)
                {
                    deco.setImage(descriptor.image);
                }
                else
                {
                    deco.setPicture(ArgumentMap.substitute(descriptor.name, sub));
                }
            }

            // Drawing might be scripted.
            Script script = raw.getScript();
            if (!Script.isEmpty(script))
            {
                // Runs after the picture or image is set, because drawScriptedImage falls back to
                // loading from the picture.
                drawScriptedImage(raw, deco, script, sub);
            }

            rect.addLogicalElement(deco);
            context.addElement(rect);
        }
        catch (Throwable ex)
        {
            m_Log.error("Can't render image " +
                               raw.getControlSource().getDisplayNameValue() + ": " + ex.getMessage());
            m_Log.warn("Stack Trace", ex);
        }
    }

    /**
     * Like renderOriginal, but builds the enclosing rectangle and insets the
     * border only after any scripted drawing has been done.
     */
    public void renderAlt(LogicalRenderContext context, RawModelElement element)
    {
        Image raw = (Image) element;
        if (!raw.isVisible())
        {
            return;
        }

        try
        {
            ReportSubstitution sub  = new ReportSubstitution();
            // Keeps the raw height from before drawing and insetting; it is written back to the
            // raw element after the inset.
            int h = raw.getHeight();

            com.alvator.report2.logical.model.Image deco = new com.alvator.report2.logical.model.Image();
            deco.setRaw(raw);

            deco.setSizeMode(raw.getSizeMode());
            deco.setHorizontalAlign(raw.getHorizontalAlign());
            deco.setVerticalAlign(raw.getVerticalAlign());
            deco.setURL(ArgumentMap.substitute(raw.getURL(), sub));
            deco.setURLDescription(ArgumentMap.substitute(raw.getURLDescription(), sub));
            deco.setURLTarget(ArgumentMap.substitute(raw.getURLTarget(), sub));

            ControlSource source = raw.getControlSource();
            if ("URL".equals(source.getType()))
            {
                String url = ArgumentMap.substitute(source.getURL(), sub);
                if (!URLUtil.isURL(url))
                {
                    url = "resource:" + url;
                }
                deco.setPicture(url);
            }
            else
            {
                ImageLoader.Descriptor descriptor = LogicalImageLoader.resolve(context, source);
                if (descriptor == null)
                {
                    return;
                }
                if (descriptor.image != null)
                {
                    deco.setImage(descriptor.image);
                }
                else
                {
                    deco.setPicture(ArgumentMap.substitute(descriptor.name, sub));
                }
            }

            // Drawing might be scripted.
            Script script = raw.getScript();
            if (!Script.isEmpty(script))
            {
                drawScriptedImage(raw, deco, script, sub);
            }

            Rectangle rect = buildRect(raw);
            rect.setCurvedClip(true);
            rect.setPaddedClip(true);

            insetBorder(raw, deco);
            // Whatever the steps above did to the raw element's height, the value read at the
            // start is put back.
            raw.setHeight(h);
            rect.addLogicalElement(deco);
            m_Log.info("rect height = " + rect.getHeight() + " im height = " + deco.getHeight());
            context.addElement(rect);
        }
        catch (Throwable ex)
        {
            m_Log.error("Can't render image " +
                                raw.getControlSource().getDisplayNameValue() + ": " + ex.getMessage());
            m_Log.warn("Stack Trace", ex);
        }
    }
    /**
     * Draws onto the image's own pixels. An image already set is used directly; otherwise one is
     * loaded from the picture or made blank. The script sees g, a proxied wrapper of the image's
     * Graphics2D, and rc, the full image bounds in pixels. For example, a picture
     * resource:logo.png with the counter at 3 becomes resource:logo.png3.
     */
    private void drawScriptedImage(Image rawImage, com.alvator.report2.logical.model.Image image,
                                   Script script, ReportSubstitution sub)
        throws IOException
    {
        java.awt.Image img = image.getImage();
        if (img == null)
        {
            loadImage(rawImage, image);
            img = image.getImage();
        }
        // The load-error flag is checked after any loading; when set, the script is skipped and
        // the image stays as it is.
        if (rawImage.isLoadError())
        {
            m_Log.warn("Load image error" + rawImage.getName());
            return;
        }
        // The graphics context is disposed in the finally block, even when the script throws.
        Graphics2D g = (Graphics2D) img.getGraphics();
        try
        {
            int h = img.getHeight(null);
            int w = img.getWidth(null);

            Map<String, Object> objects = new HashMap<>();
            IGraphics2D g2d = PrivilegedJavaProxy.getProxy(IGraphics2D.class,
                                                            new Graphics2DWrapper(g));
            java.awt.Rectangle rc = new java.awt.Rectangle(0, 0, w, h);
            objects.put("g", g2d);
            objects.put("rc", rc);
            execute(new BasicScope(objects),
                    "ImagePaint", ArgumentMap.substitute(script.getText(), sub));
            image.setPicture(image.getPicture()+scriptedImageCount++); // Give each scripted image a unique picture name.
        }
        finally
        {
            if (g != null)
            {
                g.dispose();
            }
        }
    }

    /**
     * The scope is passed as the only element of the list given to the script manager. A
     * ScriptException is logged on the JavaScript logger and yields null; other exceptions reach
     * the caller.
     */
    public Object execute(BasicScope scope, String name, String script)
    {
        try
        {
            List list = new ArrayList<>();
            list.add(scope);
            return new ScriptManager(name).evaluate(list, name, script);
        }
        catch (ScriptException ex)
        {
            m_JSLog.warn(name + ": " + ex);
            return null;
        }
    }

    /**
     * Replaces the logical image with one loaded through the raw element's resource provider, by
     * the current picture name. If that fails, it uses a blank image filled with the background
     * colour, with white as the lookup default. The previous image is flushed only when it is
     * replaced by a different object.
     */
    public static void loadImage(Image rawImage, com.alvator.report2.logical.model.Image image)
    {
        java.awt.Image old = image.getImage();
        java.awt.Image img = null;

        // The picture is the URL or name that the render resolved: substituted, with "resource:"
        // before a plain path of a URL source. Without one, the blank image is drawn on.
        img = ImageLoader.getImage(rawImage.getResourceProvider(), image.getPicture());
        if (img == null)
        {
            // Fall back to a blank image filled with the background colour.
            Color color = StandardColor.lookup(rawImage.getBackgroundColor(),
                                               Color.WHITE);
            // The raw sizes are divided by 20 to get pixels. For example, a width of 2000 with
            // padding of 100 and 100 and a border of 0 gives 90 pixels. Width subtracts the left
            // and right padding, and height subtracts the top and bottom padding.
            int width = (rawImage.getWidth() -
                         rawImage.getPaddingLeft() - rawImage.getPaddingRight() -
                         rawImage.getBorderWidth()) / 20;
            int height = (rawImage.getHeight() -
                          rawImage.getPaddingTop() - rawImage.getPaddingBottom() -
                          rawImage.getBorderWidth()) / 20;

            // A content size under 20 raw units gives 0 pixels. BufferedImage then throws
            // IllegalArgumentException, which the render methods catch and log.
            BufferedImage buffer = new BufferedImage(width, height,
                                                     BufferedImage.TYPE_INT_ARGB);
            Graphics g = buffer.getGraphics();
            Color save = g.getColor();
            g.setColor(color);
            g.fillRect(0, 0, width, height);
            g.setColor(save);
            g.dispose();
            img = buffer;

        }

        if (old != null)
        {
            if (old != img)
            {
                old.flush();
            }
        }
        image.setImage(img);
    }
    @Override
    protected ElxLoggerJ getLog()
    {
        return m_Log;
    }

    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger(ImageRenderer.class);
    private static final ElxLoggerJ m_JSLog = ElxLoggerJ.getLogger("JavaScript");
    /**
     * A static counter shared by all renderers, incremented once per scripted image.
     */
    public static long scriptedImageCount = 0;


    /**
     * Fixed when the class loads; later changes to the engine setting do not switch the path.
     */
    public static boolean UseAlt=ReportEngine.ScriptedImageCanGrow();
}
