package com.alvator.report2.raw.model;

/**
 * The designer's geometry of an element: its rectangle in the parent and the area its children
 * use, in the element's own coordinates.
 */
public class Shape
{
    private java.awt.Rectangle m_Rect = new java.awt.Rectangle ();

    public java.awt.Rectangle getRect ()
    {
        return m_Rect;
    }

    public void setRect (java.awt.Rectangle rect)
    {
        m_Rect = new java.awt.Rectangle (rect);
    }

    /**
     * The whole of the element's area at its own origin.
     */
    public java.awt.Rectangle getChildRect ()
    {
        return new java.awt.Rectangle (0, 0, m_Rect.width, m_Rect.height);
    }
}
