package com.alvator.report2.raw.model;

/**
 * A box whose cells are stacked top to bottom, sized by their weights. It adds no properties of its own.
 * Every property, copy and lifecycle method is Box's.
 */
public class VBox extends Box {

    public VBox() {
    }

    public String getTagName() {
        return "vbox";
    }

    public VBox deepCopy() {
        VBox copy = new VBox();
        copyInto(copy);
        return copy;
    }
}
