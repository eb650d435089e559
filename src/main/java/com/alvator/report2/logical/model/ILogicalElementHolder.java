package com.alvator.report2.logical.model;

import java.util.Iterator;
import java.util.List;

/** A logical element that holds child elements. */
public interface ILogicalElementHolder {
    Iterator<LogicalElement> getLogicalElementIterator();

    /** @return the live list of children. */
    List<LogicalElement> getLogicalElementList();

    void addLogicalElement(LogicalElement element);

    int getHeight();
}
