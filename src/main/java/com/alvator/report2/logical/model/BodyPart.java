package com.alvator.report2.logical.model;

/**
 * A band of a page (section or group header, detail, footer...) laid out as a whole and then
 * paginated. Its children are positioned from its top.
 */
public class BodyPart extends LogicalElementHolder {

    public String getTagName() {
        return "body-part";
    }

    public boolean isKeepWithNext() {
        return m_KeepWithNext;
    }

    public void setKeepWithNext(boolean keepWithNext) {
        m_KeepWithNext = keepWithNext;
    }

    /** @return "Top", "Center", "Bottom" or another value, which places the part as "Top" does. */
    public String getVerticalAlign() {
        return m_VerticalAlign;
    }

    public void setVerticalAlign(String verticalAlign) {
        m_VerticalAlign = verticalAlign;
    }

    /** @return the space kept free below this part. */
    public int getSpaceAfter() {
        return m_SpaceAfter;
    }

    public void setSpaceAfter(int spaceAfter) {
        m_SpaceAfter = spaceAfter;
    }

    private boolean m_KeepWithNext;
    private String m_VerticalAlign = "Top";
    private int m_SpaceAfter;
}
