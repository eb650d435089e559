/*
 * Lays out a whole report: render walks the chosen sections, and each section gets a fresh
 * PagedSectionRenderer that is pushed as the context's scope and popped even on failure. Bands go
 * from that renderer to the context through add. When a section names a data source, its records
 * are pushed into a SectionListener, which finds group breaks by comparing field values and emits
 * group headers, details and footers in order. endSection must come last, so held keep-with-next
 * parts are placed before the last page ends.
 */
package com.alvator.report2.logical;

import com.alvator.arch.StringUtil;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.report2.RenderException;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.renderer.BasicLogicalRenderer;
import com.alvator.report2.raw.model.DataSource;
import com.alvator.report2.raw.model.Group;
import com.alvator.report2.raw.model.ISequenceStep;
import com.alvator.report2.raw.model.RawReport;
import com.alvator.report2.raw.model.Section;
import com.alvator.report2.raw.model.SectionInvocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Lays out a whole report: for each section its section header, then one detail per record of its
 * data source (or one detail when it has none) with the group headers and footers where the value
 * of a group field changes, then its section footer; every band is paginated by the context.
 */
public class ReportRenderer {

    public ReportRenderer(PagedLogicalRenderContext context, RawReport report,
                          DataSourceManager dataSourceManager, Map<String, String> parameters) {
        m_Context = context;
        m_Report = report;
        m_DataSourceManager = dataSourceManager;
        m_Parameters = parameters;
    }

    public void render() throws RenderException {
        m_Context.setParameters(m_Parameters);
        m_Context.startReport();
        for (Section section : getSections()) {
            // A section whose begin-render check fails is skipped whole, and endRender is not
            // called for it.
            if (BasicLogicalRenderer.beginRender(m_Context, section)) {
                renderSection(section);
                BasicLogicalRenderer.endRender(m_Context, section);
            }
        }
        m_Context.endReport();
    }

    /** @return the sections the enabled section invocations of this report name, else all. */
    protected List<Section> getSections() {
        List<Section> sections = new ArrayList<>();
        for (ISequenceStep step : m_Report.getSequenceStepList()) {
            if (step instanceof SectionInvocation) {
                SectionInvocation invocation = (SectionInvocation) step;
                Section section = m_Report.getSection(invocation.getSectionName());
                // Only enabled invocations with an empty report name that name an existing section
                // count, and a section invoked twice is rendered twice. Example: steps invoking A
                // (disabled) and B give [B]. When every step is filtered out, the full section
                // list is used.
                if (invocation.isEnabled() && !StringUtil.notEmpty(invocation.getReportName())
                && section != null)
                    sections.add(section);
            }
        }
        return sections.isEmpty() ? m_Report.getSectionList() : sections;
    }

    protected void renderSection(Section section) throws RenderException {
        PagedSectionRenderer renderer = new PagedSectionRenderer(m_Context, section);
        m_Context.pushScope(renderer);
        try {
            if (section.isShowSectionHeader())
                add(renderer.renderBand(section.getSectionHeader()));

            // A name the report does not define also gives null here, so the section falls back to
            // a single detail band.
            DataSource ds = StringUtil.notEmpty(section.getDataSource())
                          ? m_Report.getDataSource(section.getDataSource()) : null;
            if (ds != null) {
                try {
                    IDataSource source = m_DataSourceManager.getDataSource(m_DataSourceManager,
                                                                           ds.getDataSourceName());
                    source.pushTo(new PushContext(m_Parameters), new SectionListener(renderer));
                } catch (DataException ex) {
                    throw new RenderException("Can't read data source " + ds.getName(), ex);
                }
            } else {
                add(renderer.renderBand(section.getDetail()));
            }

            if (section.isShowSectionFooter())
                add(renderer.renderBand(section.getSectionFooter()));
            // This must follow the footer, because it flushes held keep-with-next parts with a
            // following height of zero before ending the last page.
            renderer.endSection();
        } finally {
            m_Context.popScope();
        }
    }

    private void add(BodyPart bp) {
        if (bp != null)
            m_Context.addBodyPart(bp);
    }

    /**
     * Turns the records of a section's data source into bands. A group opens on the first record
     * and whenever the value of its field or of an outer group's field changes; it closes before
     * that record, and after the last one, with its footer rendered for the last record it held.
     */
    private class SectionListener implements DataListener {

        SectionListener(PagedSectionRenderer renderer) {
            m_Renderer = renderer;
            m_Groups = renderer.getSection().getGroupList();
        }

        public void startData(IDataSource source) {
            m_Schema = source == null ? null : source.getSchema();
        }

        /**
         * Groups reported by the source are ignored; group breaks come only from the value
         * comparison in processRecord.
         */
        public void startGroup(DataGroup group) {
        }

        public boolean processRecord(DataRecord record) {
            Map<String, Object> values = new HashMap<>();
            Object[] data = record.getData();
            DataSchema schema = record.getSchema() != null ? record.getSchema() : m_Schema;
            if (schema != null) {
                // Columns pair with values by position and stop at the shorter of schema and data.
                // With no schema the map is empty, so groups never break after the first record.
                for (int i = 0; i < schema.getColumnCount() && i < data.length; i++)
                    values.put(schema.getColumnName(i), data[i]);
            }

            // changed becomes the index of the outermost group whose field differs, or the group
            // count when none does. Example: groups region and city, previous {region=N, city=A},
            // current {region=N, city=B}; region matches and city differs, so changed=1 and only
            // city closes and reopens. Two nulls compare equal.
            int changed = 0;
            if (m_Previous != null) {
                while (changed < m_Groups.size()) {
                    String field = m_Groups.get(changed).getField();
                    if (!Objects.equals(m_Previous.get(field), values.get(field)))
                        break;
                    changed++;
                }
                closeGroups(changed);
            }

            // This is set after closeGroups, so footers show the previous record and the headers
            // below show the new one.
            m_Context.setCurrentRecord(values);
            for (int i = changed; i < m_Groups.size(); i++) {
                Group group = m_Groups.get(i);
                if (group.isGroupHeaderVisible())
                    add(m_Renderer.renderBand(group.getGroupHeader()));
                // This is registered after its header band is rendered; a repeating header then
                // recurs after page breaks until endGroup.
                m_Renderer.startGroup(group.getGroupHeader());
            }
            add(m_Renderer.renderBand(m_Renderer.getSection().getDetail()));
            m_Previous = values;
            return true;
        }

        public void endGroup(DataGroup group) {
        }

        public void endData(IDataSource source) {
            // With no records nothing was opened, so no footers appear. Clearing m_Previous makes
            // a later push open all headers again.
            if (m_Previous != null)
                closeGroups(0);
            m_Previous = null;
        }

        /** Closes the groups from the innermost down to the given level, with the last record. */
        private void closeGroups(int level) {
            m_Context.setCurrentRecord(m_Previous);
            // Groups close innermost first, and each header leaves the repeat list before its
            // footer is added.
            for (int i = m_Groups.size() - 1; i >= level; i--) {
                Group group = m_Groups.get(i);
                m_Renderer.endGroup(group.getGroupHeader());
                if (group.isGroupFooterVisible())
                    add(m_Renderer.renderBand(group.getGroupFooter()));
            }
        }

        private final PagedSectionRenderer m_Renderer;
        private final List<Group> m_Groups;
        private DataSchema m_Schema;
        /**
         * Values of the last processed record; this is null before the first record and after
         * endData.
         */
        private Map<String, Object> m_Previous;
    }

    private final PagedLogicalRenderContext m_Context;
    private final RawReport m_Report;
    private final DataSourceManager m_DataSourceManager;
    private final Map<String, String> m_Parameters;
}
