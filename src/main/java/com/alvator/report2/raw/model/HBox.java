package com.alvator.report2.raw.model;

/**
 * A box whose cells are laid out side by side, sized by their weights. It adds no properties of its own.
 * Every property, copy and lifecycle method is Box's.
 */
public class HBox extends Box {

    public HBox() {
    }

    public String getTagName() {
        return "hbox";
    }

    public HBox deepCopy() {
        HBox copy = new HBox();
        copyInto(copy);
        return copy;
    }
}
