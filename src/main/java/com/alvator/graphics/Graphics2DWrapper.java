/*
 * Forwards each IGraphics2D drawing call unchanged to the one Graphics2D given at construction.
 * Colour, font and stroke set through it stay on that Graphics2D and apply to the drawing calls
 * that follow, so they must be set before the shapes they should affect.
 */
package com.alvator.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/** Hands a script's drawing calls on to a Graphics2D. */
public class Graphics2DWrapper implements IGraphics2D
{
    /**
     * The wrapper keeps no state of its own; other code drawing on this same Graphics2D afterwards
     * finds the colour, font and stroke the script left.
     */
    private final Graphics2D m_G;

    public Graphics2DWrapper(Graphics2D g)
    {
        m_G = g;
    }

    public void setColor(Color c)
    {
        m_G.setColor(c);
    }

    public void setFont(Font f)
    {
        m_G.setFont(f);
    }

    public void setStroke(Stroke s)
    {
        m_G.setStroke(s);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        m_G.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h)
    {
        m_G.drawRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        m_G.fillRect(x, y, w, h);
    }

    public void drawOval(int x, int y, int w, int h)
    {
        m_G.drawOval(x, y, w, h);
    }

    public void fillOval(int x, int y, int w, int h)
    {
        m_G.fillOval(x, y, w, h);
    }

    public void drawString(String s, int x, int y)
    {
        m_G.drawString(s, x, y);
    }

    public void draw(Shape s)
    {
        m_G.draw(s);
    }

    public void fill(Shape s)
    {
        m_G.fill(s);
    }
}
