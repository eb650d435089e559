package com.alvator.report2;

import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.raw.model.Shape;

/**
 * Builds the designer geometry of an element from its bounds.
 */
public final class ShapeBuilder
{
    private ShapeBuilder ()
    {
    }

    public static Shape buildShape (RawModelElement element)
    {
        Shape shape = new Shape ();
        shape.setRect (new java.awt.Rectangle (element.getLeft (), element.getTop (),
            element.getWidth (), element.getHeight ()));
        return shape;
    }
}
