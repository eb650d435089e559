package com.alvator.report2.logical.model;

/** A box with optional border and background that holds child elements. */
public class Rectangle extends LogicalElementHolder {

    public String getTagName() {
        return "rect";
    }

    public void setPaddingLeft(int v) { m_PaddingLeft = v; }
    public void setPaddingRight(int v) { m_PaddingRight = v; }
    public int getPaddingTop() { return m_PaddingTop; }
    public void setPaddingTop(int v) { m_PaddingTop = v; }
    public int getPaddingBottom() { return m_PaddingBottom; }
    public void setPaddingBottom(int v) { m_PaddingBottom = v; }

    public int getBorderWidth() { return m_BorderWidth; }
    public void setBorderWidth(int v) { m_BorderWidth = v; }
    /** @return the border style; "None" draws no border. */
    public String getBorderStyle() { return m_BorderStyle; }
    public void setBorderStyle(String v) { m_BorderStyle = v; }
    public String getBorderColor() { return m_BorderColor; }
    public void setBorderColor(String v) { m_BorderColor = v; }
    public boolean isBorderLeft() { return m_BorderLeft; }
    public void setBorderLeft(boolean v) { m_BorderLeft = v; }
    public boolean isBorderRight() { return m_BorderRight; }
    public void setBorderRight(boolean v) { m_BorderRight = v; }
    public boolean isBorderTop() { return m_BorderTop; }
    public void setBorderTop(boolean v) { m_BorderTop = v; }
    public boolean isBorderBottom() { return m_BorderBottom; }
    public void setBorderBottom(boolean v) { m_BorderBottom = v; }
    public int getBorderRadius() { return m_BorderRadius; }
    public void setBorderRadius(int v) { m_BorderRadius = v; }

    public String getBackgroundColor() { return m_BackgroundColor; }
    public void setBackgroundColor(String v) { m_BackgroundColor = v; }

    /** Clip children to the rounded corners. */
    public void setCurvedClip(boolean v) { m_CurvedClip = v; }
    /** Clip children to the area inside the padding. */
    public void setPaddedClip(boolean v) { m_PaddedClip = v; }

    /** @return true when a border is drawn at all: any style but "None", as in the raw model. */
    public boolean hasBorder() {
        return m_BorderWidth > 0 && !"None".equals(m_BorderStyle);
    }

    private int m_PaddingLeft;
    private int m_PaddingRight;
    private int m_PaddingTop;
    private int m_PaddingBottom;
    private int m_BorderWidth;
    private String m_BorderStyle;
    private String m_BorderColor;
    private boolean m_BorderLeft;
    private boolean m_BorderRight;
    private boolean m_BorderTop;
    private boolean m_BorderBottom;
    private int m_BorderRadius;
    private String m_BackgroundColor;
    private boolean m_CurvedClip;
    private boolean m_PaddedClip;
}
