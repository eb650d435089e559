package com.alvator.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;

/** The drawing calls that an image script makes on its graphics "g". */
public interface IGraphics2D
{
    void setColor(Color c);

    void setFont(Font f);

    void setStroke(Stroke s);

    void drawLine(int x1, int y1, int x2, int y2);

    void drawRect(int x, int y, int w, int h);

    void fillRect(int x, int y, int w, int h);

    void drawOval(int x, int y, int w, int h);

    void fillOval(int x, int y, int w, int h);

    void drawString(String s, int x, int y);

    void draw(Shape s);

    void fill(Shape s);
}
