package com.alvator.report2.engine.pl;

import com.alvator.report2.RenderException;
import com.alvator.report2.engine.LogicalPage;
import com.alvator.report2.engine.PageListener;
import com.alvator.report2.logical.LogicalRenderContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes on only the pages a spec selects. The spec is a comma separated list of page numbers and
 * ranges, e.g. "1,3-5"; pages are counted in the order they arrive, from 1. The others go to the
 * inner listener's pageLeftOut.
 */
public class FilterPageListener implements PageListener {

    /** @throws NumberFormatException if the spec cannot be parsed. */
    public FilterPageListener(PageListener inner, String spec) {
        m_Inner = inner;
        for (String part : spec.split(",")) {
            String item = part.trim();
            int dash = item.indexOf('-', 1);
            if (dash < 0) {
                int page = Integer.parseInt(item);
                m_Ranges.add(new int[] {page, page});
            } else {
                m_Ranges.add(new int[] {Integer.parseInt(item.substring(0, dash).trim()),
                                        Integer.parseInt(item.substring(dash + 1).trim())});
            }
        }
    }

    public void startDocument(LogicalRenderContext context) throws RenderException {
        m_Inner.startDocument(context);
    }

    public void page(LogicalPage page) throws RenderException {
        m_Count++;
        for (int[] range : m_Ranges) {
            if (m_Count >= range[0] && m_Count <= range[1]) {
                m_Inner.page(page);
                return;
            }
        }
        m_Inner.pageLeftOut(page);
    }

    public void endDocument() throws RenderException {
        m_Inner.endDocument();
    }

    private final PageListener m_Inner;
    private final List<int[]> m_Ranges = new ArrayList<>();
    private int m_Count;
}
