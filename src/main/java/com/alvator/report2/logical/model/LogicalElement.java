package com.alvator.report2.logical.model;

import com.alvator.report2.raw.model.RawModelElement;

/**
 * An element laid out for output. Positions and sizes are in twips; the top of an element is
 * measured from the top of the BodyPart it belongs to, at every nesting level. Equality is
 * identity.
 */
public abstract class LogicalElement implements Cloneable {

    public abstract String getTagName();

    /** @return a copy with all attributes; holders return it with an empty child list. */
    public Object shallowCopy() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public int getLeft() {
        return m_Left;
    }

    public void setLeft(int left) {
        m_Left = left;
    }

    public int getTop() {
        return m_Top;
    }

    public void setTop(int top) {
        m_Top = top;
    }

    public int getWidth() {
        return m_Width;
    }

    public void setWidth(int width) {
        m_Width = width;
    }

    public int getHeight() {
        return m_Height;
    }

    public void setHeight(int height) {
        m_Height = height;
    }

    public RawModelElement getRaw() {
        return m_Raw;
    }

    public void setRaw(RawModelElement raw) {
        m_Raw = raw;
    }

    /** @return "Above" or "Below" for the parts of an element cut by a page split, else null. */
    public String getSplit() {
        return m_Split;
    }

    public void setSplit(String split) {
        m_Split = split;
    }

    public boolean isKeepTogether() {
        return m_KeepTogether;
    }

    public void setKeepTogether(boolean keepTogether) {
        m_KeepTogether = keepTogether;
    }

    private int m_Left;
    private int m_Top;
    private int m_Width;
    private int m_Height;
    private RawModelElement m_Raw;
    private String m_Split;
    private boolean m_KeepTogether;
}
