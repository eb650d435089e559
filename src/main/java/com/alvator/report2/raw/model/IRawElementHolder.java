package com.alvator.report2.raw.model;

/**
 * An element that holds child elements by index.
 */
public interface IRawElementHolder extends IStyledElement
{
    RawModelElement getRawElement (int index);

    int getRawElementCount ();

    int indexOfRawElement (RawModelElement element);

    IRawElementHolder getParent ();

    Shape getShape ();

    Chunk.MyTreeModel getTreeModel ();
}
