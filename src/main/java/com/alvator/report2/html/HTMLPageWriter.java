/*
 * Turns each laid-out page into one self-contained HTML document and stores it, and the images it
 * uses, as entries of a zip stream owned by the caller. The listener calls must arrive in order:
 * startDocument loads the shared navigation markup, then page or pageLeftOut runs once per page,
 * then endDocument. page and pageLeftOut both pass through countInSegment, which watches the
 * logical page numbers and reports each finished page-count segment to the HTMLNavigator. Pictures
 * are written once and reused: by their path string when loaded, and by object identity when
 * already drawn.
 */
package com.alvator.report2.html;

import com.alvator.arch.util.URLUtil;
import com.alvator.report2.RenderException;
import com.alvator.report2.engine.LogicalPage;
import com.alvator.report2.engine.PageListener;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.HtmlFragment;
import com.alvator.report2.logical.model.ILogicalElementHolder;
import com.alvator.report2.logical.model.Image;
import com.alvator.report2.logical.model.LogicalElement;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.logical.model.Text;
import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.util.ImageLoader;
import com.alvator.ui.StandardColor;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes each laid-out page as page{N}.html into the zip (N counts the pages written, from 1),
 * every element an absolutely placed div (twips / 20 = pt); images go in as images/img{K}.png.
 * Where a text shows the page count of its segment, the page writes totals[id] of pageList.js;
 * pages a filter leaves out count in their segment's total.
 * At the end HTMLNavigator adds pageList.js, index.html with the table of contents and the
 * navigation files, and the zip is finished (not closed).
 */
public class HTMLPageWriter implements PageListener {

    public HTMLPageWriter(ZipOutputStream zipStream, TOCBuilder tocBuilder) {
        m_Zip = zipStream;
        m_TOC = tocBuilder;
    }

    public void startDocument(LogicalRenderContext context) throws RenderException {
        m_Navigation = readResource("resources/navigation/common/navigation.html");
    }

    public void page(LogicalPage page) throws RenderException {
        // The file number counts written pages only, not the page's own number; with a filter
        // "2-3", logical pages 2 and 3 become page1.html and page2.html.
        int number = ++m_PageCount;
        // Runs before the page-total id is taken, so a segment this page ends is already reported
        // to the navigator.
        countInSegment(page);
        // Kept in a field because writeElement swaps it in for every PAGE_TOTAL placeholder on
        // this page; without script support the placeholder simply vanishes.
        m_PageTotal = m_Navigator.supportsPageTotalScripts()
                    ? "<script>document.write(typeof totals == 'undefined' ? '' : totals["
                      + m_Navigator.getNextPageTotalId() + "])</script>"
                    : "";
        // The TOC gets the written-page number, so its links match the page file names.
        m_TOC.addPage(number);
        for (LogicalPage.TOCEntry entry : page.getTOCEntries())
            m_TOC.addEntry(entry.level, entry.text, number);

        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>Page ").append(number)
            .append("</title>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"navigation.css\">\n")
            .append("<script type=\"text/javascript\" src=\"pageList.js\"></script>\n")
            .append("<script type=\"text/javascript\" src=\"navigation.js\"></script>\n")
            .append("</head>\n<body onload=\"showPageNumber()\">\n").append(m_Navigation)
            .append("<div class=\"page\" style=\"width:").append(pt(page.getWidth()))
            .append(";height:").append(pt(page.getHeight())).append("\">\n");
        // Header, body parts, then footer, so later parts come later in the markup; a missing
        // header or footer is skipped by writePart.
        writePart(html, page.getPageHeader());
        for (BodyPart bp : page.getBodyParts())
            writePart(html, bp);
        writePart(html, page.getPageFooter());
        html.append("</div>\n</body>\n</html>\n");

        // The page is built fully in memory and written as a single entry; an IOException becomes
        // a RenderException naming the page.
        try {
            m_Zip.putNextEntry(new ZipEntry("page" + number + ".html"));
            m_Zip.write(html.toString().getBytes(StandardCharsets.UTF_8));
            m_Zip.closeEntry();
        } catch (IOException ex) {
            throw new RenderException("Can't write page " + number, ex);
        }
    }

    /** A page the filter leaves out still counts in its segment's total. */
    public void pageLeftOut(LogicalPage page) {
        // Writes nothing and leaves m_PageCount alone, so written file numbers stay without gaps.
        countInSegment(page);
    }

    /**
     * Example: logical page numbers 1, 2, 3, 1, 2 report a total of 3 on the fourth page and, from
     * endDocument, 2 for the last segment.
     */
    private void countInSegment(LogicalPage page) {
        // A page number that does not grow starts a page-count segment: the one before has ended.
        if (page.getPageNumber() <= m_LastPageNumber)
            m_Navigator.addPageTotal(m_LastPageNumber);
        // Starts at 0, so the first page never closes a segment.
        m_LastPageNumber = page.getPageNumber();
    }

    public void endDocument() throws RenderException {
        try {
            // Closes the last open segment; with no pages at all no total is added.
            if (m_LastPageNumber > 0)
                m_Navigator.addPageTotal(m_LastPageNumber);
            m_Navigator.render(m_Zip, m_PageCount, m_TOC);
            // finish completes the zip without closing the caller's stream.
            m_Zip.finish();
        } catch (IOException ex) {
            throw new RenderException("Can't write the navigation files", ex);
        }
    }

    /** Writes the part's elements, all placed from the part's top left corner. */
    private void writePart(StringBuilder html, BodyPart bp) throws RenderException {
        if (bp != null)
            writeChildren(html, bp, bp.getLeft(), bp.getTop());
    }

    /**
     * Children get the same part origin as their parent, since LogicalRenderContext has already
     * shifted them into part coordinates.
     */
    private void writeChildren(StringBuilder html, ILogicalElementHolder holder, int x, int y)
            throws RenderException {
        for (LogicalElement el : holder.getLogicalElementList()) {
            // The parent is written before its children, so absolutely placed children come later
            // in the markup and paint above it.
            writeElement(html, el, x, y);
            if (el instanceof ILogicalElementHolder)
                writeChildren(html, (ILogicalElementHolder) el, x, y);
        }
    }

    private void writeElement(StringBuilder html, LogicalElement el, int x, int y) throws RenderException {
        StringBuilder style = new StringBuilder();
        // Example: an element at left 1440 in a part at left 720 gives left:108.0pt.
        style.append("left:").append(pt(x + el.getLeft())).append(";top:").append(pt(y + el.getTop()))
             .append(";width:").append(pt(el.getWidth())).append(";height:").append(pt(el.getHeight()));
        if (el instanceof Rectangle) {
            Rectangle rect = (Rectangle) el;
            appendColor(style, "background-color", rect.getBackgroundColor());
            if (rect.hasBorder()) {
                // Example: width 20, style "Solid" and an unknown colour give "1.0pt solid black".
                String border = pt(rect.getBorderWidth()) + " " + rect.getBorderStyle().toLowerCase() + " "
                              + cssColor(rect.getBorderColor(), "black");
                if (rect.isBorderLeft()) style.append(";border-left:").append(border);
                if (rect.isBorderRight()) style.append(";border-right:").append(border);
                if (rect.isBorderTop()) style.append(";border-top:").append(border);
                if (rect.isBorderBottom()) style.append(";border-bottom:").append(border);
            }
            if (rect.getBorderRadius() > 0)
                style.append(";border-radius:").append(pt(rect.getBorderRadius()));
            html.append("<div style=\"").append(style).append("\"></div>\n");
        } else if (el instanceof Text) {
            Text text = (Text) el;
            // pre-wrap keeps the text's own spaces and line breaks.
            style.append(";white-space:pre-wrap");
            if (text.getFontName() != null)
                style.append(";font-family:'").append(TOCBuilder.escape(text.getFontName())).append("'");
            if (text.getFontSize() > 0)
                style.append(";font-size:").append(text.getFontSize()).append("pt");
            if (text.isBold()) style.append(";font-weight:bold");
            if (text.isItalic()) style.append(";font-style:italic");
            // With both flags set the value is "underline line-through".
            if (text.isUnderline() || text.isStrikethrough())
                style.append(";text-decoration:").append(text.isUnderline() ? "underline " : "")
                     .append(text.isStrikethrough() ? "line-through" : "");
            appendColor(style, "color", text.getFontColor());
            if (text.getTextAlign() != null)
                style.append(";text-align:").append(text.getTextAlign().toLowerCase());
            // A flex column lets the box align text vertically; any value other than "Top" or
            // "Bottom" centres it.
            if (text.getVerticalAlign() != null && !"Top".equals(text.getVerticalAlign()))
                style.append(";display:flex;flex-direction:column;justify-content:")
                     .append("Bottom".equals(text.getVerticalAlign()) ? "flex-end" : "center");
            // Escaping happens before the swap, so the inserted script stays markup; the
            // placeholder's characters are not among those escape changes, so it survives
            // escaping.
            String content = TOCBuilder.escape(text.getText()).replace(LogicalRenderContext.PAGE_TOTAL, m_PageTotal);
            if (text.getURL() != null && !text.getURL().isEmpty())
                content = "<a href=\"" + TOCBuilder.escape(text.getURL()) + "\">" + content + "</a>";
            html.append("<div style=\"").append(style).append("\">").append(content).append("</div>\n");
        } else if (el instanceof HtmlFragment) {
            String markup = ((HtmlFragment) el).getHtml();
            html.append("<div style=\"").append(style).append("\">").append(markup == null ? "" : markup)
                .append("</div>\n");
        } else if (el instanceof Image) {
            // Without a source the element produces no div at all.
            String src = imageSource((Image) el);
            if (src == null)
                return;
            Image image = (Image) el;
            String img = "<img src=\"" + TOCBuilder.escape(src) + "\" style=\"" + imageStyle(image) + "\" alt=\"\">";
            if (image.getURL() != null && !image.getURL().isEmpty())
                img = "<a href=\"" + TOCBuilder.escape(image.getURL()) + "\""
                    + (image.getURLTarget() != null ? " target=\"" + TOCBuilder.escape(image.getURLTarget()) + "\"" : "")
                    + (image.getURLDescription() != null ? " title=\"" + TOCBuilder.escape(image.getURLDescription()) + "\"" : "")
                    + ">" + img + "</a>";
            html.append("<div style=\"").append(style).append("\">").append(img).append("</div>\n");
        }
    }

    /**
     * A URL picture stays as it is; a drawn image, or a picture that loads (resource: and repository
     * paths), goes into the zip as PNG. Null when there is nothing to show.
     */
    private String imageSource(Image image) throws RenderException {
        java.awt.Image awt = image.getImage();
        String picture = image.getPicture();
        // A drawn image takes precedence; the picture path is used only when there is none.
        if (awt == null && picture != null) {
            if (URLUtil.isURL(picture))
                return picture;
            // Only successful loads are cached, so a picture that fails to load is tried again
            // each time it appears.
            String entry = m_PictureEntries.get(picture);
            if (entry != null)
                return entry;
            RawModelElement raw = image.getRaw();
            awt = ImageLoader.getImage(raw == null ? null : raw.getResourceProvider(), picture);
            if (awt == null)
                return null;
            entry = writeImage(awt);
            m_PictureEntries.put(picture, entry);
            return entry;
        }
        if (awt == null)
            return null;
        // Keyed by identity: two distinct image objects are written as two entries even if their
        // pixels match.
        String entry = m_ImageEntries.get(awt);
        if (entry == null) {
            entry = writeImage(awt);
            m_ImageEntries.put(awt, entry);
        }
        return entry;
    }

    private String writeImage(java.awt.Image awt) throws RenderException {
        BufferedImage buffer;
        if (awt instanceof BufferedImage) {
            buffer = (BufferedImage) awt;
        } else {
            // getWidth and getHeight return -1 while unknown, and BufferedImage needs sizes of at
            // least 1.
            buffer = new BufferedImage(Math.max(1, awt.getWidth(null)), Math.max(1, awt.getHeight(null)),
                                       BufferedImage.TYPE_INT_ARGB);
            Graphics g = buffer.getGraphics();
            g.drawImage(awt, 0, 0, null);
            g.dispose();
        }
        // Numbered from 1 by this writer's own counter, independent of the page count.
        String entry = "images/img" + (++m_ImageCount) + ".png";
        try {
            // The PNG is encoded fully before the zip entry is opened.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(buffer, "png", png);
            m_Zip.putNextEntry(new ZipEntry(entry));
            m_Zip.write(png.toByteArray());
            m_Zip.closeEntry();
        } catch (IOException ex) {
            throw new RenderException("Can't write image " + entry, ex);
        }
        return entry;
    }

    /**
     * The picture in its box: at its own size and cut to the box in size mode "Clip", filling the box
     * in "Stretch", fitted inside it with its aspect ratio in any other; placed by its alignment.
     */
    private static String imageStyle(Image image) {
        String mode = image.getSizeMode();
        // null or "Clip" gives none, "Stretch" gives fill, and anything else gives contain.
        String fit = "Stretch".equals(mode) ? "fill" : mode == null || "Clip".equals(mode) ? "none" : "contain";
        // Alignments default to left top; "Center" and "Bottom" give "center bottom".
        return "width:100%;height:100%;object-fit:" + fit + ";object-position:"
             + (image.getHorizontalAlign() == null ? "left" : image.getHorizontalAlign().toLowerCase()) + " "
             + (image.getVerticalAlign() == null ? "top" : image.getVerticalAlign().toLowerCase());
    }

    private static void appendColor(StringBuilder style, String property, String color) {
        // A null fallback means the CSS property is left out when the colour is unknown.
        String css = cssColor(color, null);
        if (css != null)
            style.append(';').append(property).append(':').append(css);
    }

    /** A colour name or #rrggbb of the model as CSS; the fallback when unknown. */
    private static String cssColor(String color, String fallback) {
        Color c = StandardColor.lookup(color, null);
        // Example: red 255, green 128, blue 0 gives "#ff8000".
        return c == null ? fallback : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    private static String pt(int twips) {
        // Divides as a double, so 30 twips gives "1.5pt" and 1440 gives "72.0pt".
        return (twips / 20.0) + "pt";
    }

    private static String readResource(String name) throws RenderException {
        // A missing resource throws a RenderException directly; only read errors go through the
        // IOException catch.
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(name)) {
            if (is == null)
                throw new RenderException("Missing resource " + name);
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new RenderException("Can't read resource " + name, ex);
        }
    }

    private final ZipOutputStream m_Zip;
    private final TOCBuilder m_TOC;
    /**
     * Stays empty until startDocument loads the navigation markup.
     */
    private String m_Navigation = "";
    private final HTMLNavigator m_Navigator = new HTMLNavigator();
    private int m_PageCount;
    /**
     * Logical number of the last page seen, written or left out; 0 before the first.
     */
    private int m_LastPageNumber;
    /**
     * The markup for the current page's total.
     */
    private String m_PageTotal = "";
    private int m_ImageCount;
    /**
     * Zip entry of each picture path already written.
     */
    private final Map<String, String> m_PictureEntries = new HashMap<>();
    /**
     * Zip entry of each drawn image already written, by identity.
     */
    private final Map<java.awt.Image, String> m_ImageEntries = new IdentityHashMap<>();
}
