package com.alvator.report2.logical;

/** Tracks the vertical space used on the current page. Heights are in twips. */
public interface IPaginator {
    /** Uses up the given height. */
    void add(int height);

    /** Marks the space used so far (the page header) as the start of the body. */
    void initAvailableHeight();

    /** @return the body height of a fresh page, under its header. */
    int getBodyHeight();

    /** @return true when nothing has been placed in the body of this page yet. */
    boolean isAtTop();

    boolean canFit(int height);

    int getAvailableHeight();
}
