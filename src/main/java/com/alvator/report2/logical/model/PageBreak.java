package com.alvator.report2.logical.model;

/** An explicit page break at its top, placed directly in its BodyPart. Its height is 0. */
public class PageBreak extends LogicalElement {

    public String getTagName() {
        return "page-break";
    }

    public boolean isResetPageCount() {
        return m_ResetPageCount;
    }

    public void setResetPageCount(boolean resetPageCount) {
        m_ResetPageCount = resetPageCount;
    }

    private boolean m_ResetPageCount;
}
