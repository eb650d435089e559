package com.alvator.report2.logical;

/**
 * Paginator over a fixed usable page height (page height less margins and page footer).
 */
public class Paginator implements IPaginator {

    /**
     * @param total usable height of a page: page height less top and bottom margins and the page
     *  footer.
     * @param headerHeight expected page header height, used for the body height until a header
     *  has been placed.
     */
    public Paginator(int total, int headerHeight) {
        m_Total = total;
        m_BodyStart = headerHeight;
    }

    /** Starts a new page: nothing is used. */
    public void newPage() {
        m_Used = 0;
        m_BodyStart = 0;
    }

    public void add(int height) {
        m_Used += height;
    }

    public void initAvailableHeight() {
        m_BodyStart = m_Used;
    }

    public int getBodyHeight() {
        return m_Total - m_BodyStart;
    }

    public boolean isAtTop() {
        return m_Used == m_BodyStart;
    }

    public boolean canFit(int height) {
        return height <= getAvailableHeight();
    }

    public int getAvailableHeight() {
        return m_Total - m_Used;
    }

    private final int m_Total;
    private int m_Used;
    private int m_BodyStart;
}
