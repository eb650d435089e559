package com.alvator.report2.raw.model;

/**
 * Bean for a "cube-column" element, the column header of a cube table. It adds no properties of
 * its own.
 * Every property, copy and lifecycle method is CubeHeader's.
 */
public class CubeColumn extends CubeHeader {

    public CubeColumn() {
    }

    public String getTagName() {
        return "cube-column";
    }

    public CubeColumn deepCopy() {
        CubeColumn copy = new CubeColumn();
        copyInto(copy);
        return copy;
    }
}
