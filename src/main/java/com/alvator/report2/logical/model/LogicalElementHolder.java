package com.alvator.report2.logical.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Base of the logical elements that hold children. */
public abstract class LogicalElementHolder extends LogicalElement implements ILogicalElementHolder {

    /** @return a copy of all attributes with a new, empty child list. */
    @Override
    public Object shallowCopy() {
        LogicalElementHolder copy = (LogicalElementHolder) super.shallowCopy();
        copy.m_Elements = new ArrayList<>();
        return copy;
    }

    public Iterator<LogicalElement> getLogicalElementIterator() {
        return m_Elements.iterator();
    }

    public List<LogicalElement> getLogicalElementList() {
        return m_Elements;
    }

    public void addLogicalElement(LogicalElement element) {
        m_Elements.add(element);
    }

    public int getLogicalElementCount() {
        return m_Elements.size();
    }

    public LogicalElement getLogicalElement(int index) {
        return m_Elements.get(index);
    }

    private List<LogicalElement> m_Elements = new ArrayList<>();
}
