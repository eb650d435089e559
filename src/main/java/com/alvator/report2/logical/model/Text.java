/*
 * Holds one laid-out run of text as plain state on top of the position, size and split fields of
 * LogicalElement. FieldRenderer fills it: insetBorder places it inside its box's border and
 * padding, then the field's font, colour and alignment settings are copied in and the text is
 * added as the box's only child.
 */
package com.alvator.report2.logical.model;

/** A run of text with its font, colour and alignment. Font size is in points. */
public class Text extends LogicalElement {

    public String getTagName() {
        return "text";
    }

    /**
     * FieldRenderer never leaves this null, because a null control-source value becomes the empty
     * string.
     */
    public String getText() { return m_Text; }
    public void setText(String v) { m_Text = v; }
    public String getFontName() { return m_FontName; }
    public void setFontName(String v) { m_FontName = v; }
    public int getFontSize() { return m_FontSize; }
    public void setFontSize(int v) { m_FontSize = v; }
    public boolean isBold() { return m_Bold; }
    public void setBold(boolean v) { m_Bold = v; }
    public boolean isItalic() { return m_Italic; }
    public void setItalic(boolean v) { m_Italic = v; }
    public boolean isUnderline() { return m_Underline; }
    public void setUnderline(boolean v) { m_Underline = v; }
    public boolean isStrikethrough() { return m_Strikethrough; }
    public void setStrikethrough(boolean v) { m_Strikethrough = v; }
    public String getFontColor() { return m_FontColor; }
    public void setFontColor(String v) { m_FontColor = v; }
    public String getTextAlign() { return m_TextAlign; }
    public void setTextAlign(String v) { m_TextAlign = v; }
    public String getVerticalAlign() { return m_VerticalAlign; }
    public void setVerticalAlign(String v) { m_VerticalAlign = v; }
    /** Link target of the text, or null. */
    public String getURL() { return m_URL; }
    /**
     * FieldRenderer stores the raw element's URL after its ${name} placeholders are replaced with
     * report values.
     */
    public void setURL(String v) { m_URL = v; }

    private String m_Text;
    private String m_FontName;
    private int m_FontSize;
    private boolean m_Bold;
    private boolean m_Italic;
    private boolean m_Underline;
    private boolean m_Strikethrough;
    private String m_FontColor;
    private String m_TextAlign;
    private String m_VerticalAlign;
    private String m_URL;
}
