package com.alvator.report2.logical;

import com.alvator.data2.ArgumentMap;
import com.alvator.report2.RenderContainer;

import java.util.Map;

/**
 * Resolves ${name} placeholders during a render: a column of the current record, else a report
 * parameter, else "page" for the page number and "pages" for the page count of its segment.
 */
public class ReportSubstitution implements ArgumentMap.Resolver {

    /** Uses the render context registered in the thread's RenderContainer. */
    public ReportSubstitution() {
        this(RenderContainer.getOrNull(LogicalRenderContext.class));
    }

    public ReportSubstitution(LogicalRenderContext context) {
        m_Context = context;
    }

    public String lookup(String name) {
        if (m_Context == null)
            return null;
        Map<String, Object> record = m_Context.getCurrentRecord();
        if (record != null && record.containsKey(name)) {
            Object value = record.get(name);
            return value == null ? "" : value.toString();
        }
        String parameter = m_Context.getParameters().get(name);
        if (parameter != null)
            return parameter;
        if ("page".equals(name))
            return Integer.toString(m_Context.getPageNumber());
        if ("pages".equals(name))
            return LogicalRenderContext.PAGE_TOTAL;
        return null;
    }

    private final LogicalRenderContext m_Context;
}
