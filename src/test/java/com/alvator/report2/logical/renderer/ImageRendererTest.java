/*
 * Renders a single raw Image through ImageRenderer in a bare logical context and inspects the
 * model image it produces inside a Rectangle. URLs are kept as the picture, and absolute paths are
 * turned into resource references. A script draws on the loaded picture or, when the resource is
 * missing, on a blank image sized from the box and filled with its background colour.
 */
package com.alvator.report2.logical.renderer;

import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.raw.model.ControlSource;
import com.alvator.report2.raw.model.Image;
import com.alvator.report2.raw.model.Script;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.*;

class ImageRendererTest {

    static Image image(String url) {
        ControlSource source = new ControlSource();
        source.setType("URL");
        source.setText(url);
        Image raw = new Image();
        raw.setControlSource(source);
        raw.setWidth(2000);
        raw.setHeight(1000);
        return raw;
    }

    static com.alvator.report2.logical.model.Image render(Image raw) {
        LogicalRenderContext context = new LogicalRenderContext(null, null);
        BodyPart bp = new BodyPart();
        context.pushHolder(bp, 0, 0);
        new ImageRenderer().render(context, raw);
        // The renderer adds a Rectangle to the holder, with the image as its first child.
        Rectangle rect = (Rectangle) bp.getLogicalElementList().get(0);
        return (com.alvator.report2.logical.model.Image) rect.getLogicalElementList().get(0);
    }

    @Test
    void urlIsKeptAndAPathBecomesAResource() {
        assertEquals("http://images.invalid/a.png", render(image("http://images.invalid/a.png")).getPicture());
        // A path beginning with a slash gets the resource: prefix.
        assertEquals("resource:/images/a.png", render(image("/images/a.png")).getPicture());
    }

    @Test
    void scriptDrawsOnThePictureOfAPlainResourcePath() {
        // Without a leading slash, the path is found on the classpath, so the script draws on that
        // picture and the result keeps its 30 by 20 size.
        Image raw = image("render/repo/images/pic.png");
        Script script = new Script();
        script.setText("g.setColor(java.awt.Color.BLUE); g.fillRect(0, 0, 1, 1);");
        raw.setScript(script);
        java.awt.Image img = render(raw).getImage();
        assertEquals(30, img.getWidth(null));
        assertEquals(20, img.getHeight(null));
    }

    @Test
    void scriptDrawsOnTheBlankFallbackImage() {
        Image raw = image("/images/missing.png");
        raw.setBackgroundColor("Red");
        raw.setPaddingLeft(100);
        raw.setPaddingRight(100);
        raw.setBorderWidth(0);
        Script script = new Script();
        script.setText("g.setColor(java.awt.Color.BLUE); g.fillRect(0, 0, rc.width / 2, rc.height);");
        raw.setScript(script);

        com.alvator.report2.logical.model.Image deco = render(raw);
        BufferedImage img = (BufferedImage) deco.getImage();
        // (2000 - 100 - 100) / 20 wide: the width takes off the left and right padding
        assertEquals(90, img.getWidth());
        // The height is 1000 / 20 = 50; the script fills the left 45 columns blue, so x 10 is blue
        // and x 80 shows the red background.
        assertEquals(50, img.getHeight());
        assertEquals(Color.BLUE.getRGB(), img.getRGB(10, 10));
        assertEquals(Color.RED.getRGB(), img.getRGB(80, 10));
        // The picture name takes the scripted image counter as a suffix; the counter was already
        // raised for this image, hence the minus one.
        assertEquals("resource:/images/missing.png" + (ImageRenderer.scriptedImageCount - 1), deco.getPicture());
    }
}
