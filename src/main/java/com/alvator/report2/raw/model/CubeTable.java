/*
 * Models a cube (pivot) table element in a report: it owns one row, one column, a list of
 * hierarchies and a list of measures, plus 25 optional display properties. The properties sit
 * after RawElement's own in one index space: a local index i becomes the global index
 * m_IndexOffset + i, and the order of m_PropertyNameStrings fixes i for the getters,
 * setPropertyValue, getLocalPropertyValue and getDefaultPropertyValue alike. A null field means
 * the property is not set locally; getters then fall back to a style chain, and copyAttrs writes
 * only the fields that are set. Changes to measures notify an attached tree model, while hierarchy
 * changes do not.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.DefaultStyle;
import com.alvator.property.IStyle;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.report2.raw.StyleManager;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

/**
 * Exposes its children to holders as measures first, then the row, then the column; hierarchies
 * are kept apart and never appear in that list.
 */
public class CubeTable extends RawElement
                implements IBean, PropertyImplementor, IRawElementHolder, ISplittableElement, ITextElement {

    /**
     * Set through setColumn or copyInto, which also make this table its parent; it stays null
     * until then.
     */
    protected CubeColumn m_Column;
    protected CubeRow m_Row;

    /**
     * Unlike measures, hierarchies added here get no parent and fire no tree events; isHierarchy
     * searches them by name.
     */
    protected List<CubeHierarchy> m_Hierarchy = new ArrayList<CubeHierarchy>();
    protected List<CubeMeasure> m_Measure = new ArrayList<CubeMeasure>();

    /**
     * Each of these nullable fields holds a locally set value. Null means "inherit", so the
     * getters resolve a default and copyAttrs leaves the attribute out.
     */
    protected Boolean m_CollapseRows;
    protected Boolean m_CollapseColumns;
    protected Boolean m_KeepRowTotals;
    protected Boolean m_ShowRowHeaderLabels;
    protected Boolean m_KeepColumnTotals;
    protected String m_ColumnTotalsTitle;
    protected String m_RowTotalsTitle;
    protected Boolean m_ShowColumnHeaders;
    protected Boolean m_ShowRowHeaders;
    protected Boolean m_ShowColumnTotalsAfterDetails;
    protected Boolean m_ShowRowTotalsAfterDetails;
    protected Boolean m_KeepTogether;
    protected String m_Cache;
    protected String m_DataRange;
    protected Boolean m_WidthGrowable;
    protected Boolean m_WidthShrinkable;
    protected Boolean m_GrowHPageCount;
    protected Boolean m_MergeHeaderBorders;
    protected String m_FontName;
    protected Integer m_FontSize;
    protected Boolean m_FontBold;
    protected Boolean m_FontItalic;
    protected String m_FontColor;
    protected Boolean m_FontUnderline;
    protected Boolean m_FontStrikethrough;

    public CubeTable() {
        // This is the one property given a local value at construction, so a new table writes
        // can-grow-hpage-count="Yes" without consulting any style.
        m_GrowHPageCount = Boolean.TRUE;
    }

    /**
     * The position in this array is the local property index. It must stay in step with
     * m_PropertyTypeStrings, both switch statements and the "k - 1" offsets in the getters;
     * inserting an entry in the middle shifts every later index.
     */
    private static String[] m_PropertyNameStrings =
                    new String[] {
                        "CubeTable.CollapseRows", //$NON-NLS-1$
                        "CubeTable.CollapseColumns", //$NON-NLS-1$
                        "CubeTable.KeepRowTotals", //$NON-NLS-1$
                        "CubeTable.ShowRowHeaderLabels", //$NON-NLS-1$
                        "CubeTable.KeepColumnTotals", //$NON-NLS-1$
                        "CubeTable.ColumnTotalsTitle", //$NON-NLS-1$
                        "CubeTable.RowTotalsTitle", //$NON-NLS-1$
                        "CubeTable.ShowColumnHeaders", //$NON-NLS-1$
                        "CubeTable.ShowRowHeaders", //$NON-NLS-1$
                        "CubeTable.ShowColumnTotalsAfterDetails", //$NON-NLS-1$
                        "CubeTable.ShowRowTotalsAfterDetails", //$NON-NLS-1$
                        "Common.KeepTogether", //$NON-NLS-1$
                        "CubeTable.Cache", //$NON-NLS-1$
                        "CubeTable.DataRange", //$NON-NLS-1$
                        "CubeTable.WidthGrowable", //$NON-NLS-1$
                        "CubeTable.WidthShrinkable", //$NON-NLS-1$
                        "CubeTable.GrowHPageCount", //$NON-NLS-1$
                        "CubeTable.MergeHeaderBorders", //$NON-NLS-1$
                        "TextElement.FontName", //$NON-NLS-1$
                        "TextElement.FontSize", //$NON-NLS-1$
                        "TextElement.FontBold", //$NON-NLS-1$
                        "TextElement.FontItalic", //$NON-NLS-1$
                        "TextElement.FontColor", //$NON-NLS-1$
                        "TextElement.FontUnderline", //$NON-NLS-1$
                        "TextElement.FontStrikethrough" //$NON-NLS-1$
                    };

    /**
     * Parallel to the name array: entry i gives the type of property i, for example entry 13
     * "Choice.DataRange" for CubeTable.DataRange.
     */
    private static String[] m_PropertyTypeStrings =
                    new String[] {
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "String", //$NON-NLS-1$
                        "String", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "String", //$NON-NLS-1$
                        "Choice.DataRange", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "String", //$NON-NLS-1$
                        "Point", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Colour", //$NON-NLS-1$
                        "Boolean", //$NON-NLS-1$
                        "Boolean" //$NON-NLS-1$
                    };

    /**
     * Number of properties RawElement declares. If it were 10, FontSize (local 19) would have
     * global index 29.
     */
    private static int m_IndexOffset;

    /**
     * Resolved Name objects, filled once from m_PropertyNameStrings in the static block below and
     * then indexed by local index.
     */
    private static Name[] m_PropertyNames;

    private static PropertyType[] m_PropertyTypes;

    static {
        // A failure is logged rather than rethrown, so the class still loads; property lookups
        // that depend on these arrays would then fail later instead.
        try {
            // Read before anything else so that this class's properties start right after the
            // superclass's.
            m_IndexOffset = RawElement.getStaticPropertyCount();

            int size = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[size];
            m_PropertyTypes = new PropertyType[size];

            for (int i = 0; i < size; i++) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        } catch (Throwable th) {
            logError("Error in property initialization", th); //$NON-NLS-1$
        }
    }

    /**
     * No property of this element is hidden.
     */
    public static boolean isHidden(String property) {
        return false;
    }

    @Override
	public String getTagName() {
        return "cube-table"; //$NON-NLS-1$
    }

    @Override
	public void loaded() {
        // The superclass is notified first, then the column, the row, each hierarchy and each
        // measure; a missing row or column is skipped.
        super.loaded();
        if (m_Column != null) {
            m_Column.loaded();
        }

        if (m_Row != null) {
            m_Row.loaded();
        }

        for (IBean bean : m_Hierarchy) {
            bean.loaded();
        }

        for (IBean bean : m_Measure) {
            bean.loaded();
        }
    }

    /**
     * Disposes each child and drops the references. Both lists end up null, so after this call any
     * method that reads m_Hierarchy or m_Measure throws NullPointerException. A second call passes
     * every null check and does nothing.
     */
    @Override
	public void dispose() {
        if (m_Column != null) {

            m_Column.dispose();

            m_Column = null;
        }

        if (m_Row != null) {

            m_Row.dispose();

            m_Row = null;
        }

        if (m_Hierarchy != null) {
            for (IBean bean : m_Hierarchy) {
                bean.dispose();
            }
        }

        m_Hierarchy = null;

        if (m_Measure != null) {
            for (IBean bean : m_Measure) {
                bean.dispose();
            }
        }

        m_Measure = null;
    }

    /**
     * Writes only properties that are set locally, so inherited values are not frozen into the
     * XML. Booleans are written as "Yes" or "No", the font size as its decimal text, and the
     * remaining strings as they are. The superclass attributes are added last.
     */
    @Override
	public void copyAttrs(Element e) {
        if (m_CollapseRows != null) {
            e.setAttribute("collapse-rows", m_CollapseRows ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_CollapseColumns != null) {
            e.setAttribute("collapse-columns", m_CollapseColumns ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_KeepRowTotals != null) {
            e.setAttribute("keep-row-totals", m_KeepRowTotals ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_ShowRowHeaderLabels != null) {
            e.setAttribute("show-row-header-labels", m_ShowRowHeaderLabels ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_KeepColumnTotals != null) {
            e.setAttribute("keep-column-totals", m_KeepColumnTotals ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_ColumnTotalsTitle != null) {
            e.setAttribute("column-totals-title", m_ColumnTotalsTitle);
        }
        if (m_RowTotalsTitle != null) {
            e.setAttribute("row-totals-title", m_RowTotalsTitle);
        }
        if (m_ShowColumnHeaders != null) {
            e.setAttribute("show-column-headers", m_ShowColumnHeaders ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_ShowRowHeaders != null) {
            e.setAttribute("show-row-headers", m_ShowRowHeaders ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_ShowColumnTotalsAfterDetails != null) {
            e.setAttribute("show-column-totals-after-details", m_ShowColumnTotalsAfterDetails //$NON-NLS-1$
                ? "Yes" //$NON-NLS-1$
                : "No"); //$NON-NLS-1$
        }
        if (m_ShowRowTotalsAfterDetails != null) {
            e.setAttribute("show-row-totals-after-details", m_ShowRowTotalsAfterDetails //$NON-NLS-1$
                ? "Yes" //$NON-NLS-1$
                : "No"); //$NON-NLS-1$
        }
        if (m_KeepTogether != null) {
            e.setAttribute("keep-together", m_KeepTogether ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_Cache != null) {
            e.setAttribute("cache", m_Cache);
        }
        if (m_DataRange != null) {
            e.setAttribute("datarange", m_DataRange);
        }
        if (m_WidthGrowable != null) {
            e.setAttribute("can-grow-width", m_WidthGrowable ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_WidthShrinkable != null) {
            e.setAttribute("can-shrink-width", m_WidthShrinkable ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_GrowHPageCount != null) {
            e.setAttribute("can-grow-hpage-count", m_GrowHPageCount ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_MergeHeaderBorders != null) {
            e.setAttribute("merge-header-borders", m_MergeHeaderBorders ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_FontName != null) {
            e.setAttribute("font-name", m_FontName);
        }
        if (m_FontSize != null) {
            e.setAttribute("font-size", m_FontSize.toString());
        }
        if (m_FontBold != null) {
            e.setAttribute("font-bold", m_FontBold ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_FontItalic != null) {
            e.setAttribute("font-italic", m_FontItalic ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_FontColor != null) {
            e.setAttribute("font-color", m_FontColor);
        }
        if (m_FontUnderline != null) {
            e.setAttribute("font-underline", m_FontUnderline ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (m_FontStrikethrough != null) {
            e.setAttribute("font-strikethrough", m_FontStrikethrough ? "Yes" : "No"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        super.copyAttrs(e);
    }

    @Override
	public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        return super.shallowCopy();
    }

    public String getType() {
        return "Cube"; //$NON-NLS-1$
    }

    public Icon getIcon() {
        return null;
    }

    /**
     * Linear scan comparing with equals, so the match is case-sensitive; a null hierarchyName
     * throws NullPointerException.
     */
    public boolean isHierarchy(String hierarchyName) {

        for (CubeHierarchy hier : m_Hierarchy) {

            if (hierarchyName.equals(hier.getName())) {
                return true;
            }
        }

        return false;
    }

    public int getRawElementCount() {
        // Two slots are always counted for row and column, even when they are null. Example: 3
        // measures give 5, with measures at 0 to 2, the row at 3 and the column at 4.
        return m_Measure.size() + 2;
    }

    /**
     * Follows the same layout as getRawElementCount. An index past size + 1 returns null, while a
     * negative index reaches m_Measure.get and throws IndexOutOfBoundsException.
     */
    public RawModelElement getRawElement(int i) {
        int size = m_Measure.size();

        if (i < size) {
            return m_Measure.get(i);
        } else if (i == size) {
            return getRow();
        } else if (i == size + 1) {
            return getColumn();
        }

        return null;
    }

    public Iterator<RawModelElement> getRawElementIterator() {
        // Builds a new list each call, so removing through this iterator does not change the
        // table; row and column entries may be null.
        List elementList = new ArrayList();
        elementList.addAll(m_Measure);

        elementList.add(getRow());
        elementList.add(getColumn());

        return (Iterator<RawModelElement>)elementList.iterator();
    }

    public List<RawModelElement> getRawElementList() {
        // Returns a new snapshot in the same order as getRawElement; adding to it or removing from
        // it does not change the measures.
        List elementList = new ArrayList();
        elementList.addAll(m_Measure);

        elementList.add(getRow());
        elementList.add(getColumn());

        return elementList;
    }

    /**
     * Row and column are matched by identity and checked before the measures; anything else goes
     * to indexOf, which uses equals and returns -1 when nothing matches.
     */
    public int indexOfRawElement(RawModelElement element) {
        int size = m_Measure.size();
        if (element == getRow()) {
            return size;
        } else if (element == getColumn()) {
            return size + 1;
        } else {
            return m_Measure.indexOf(element);
        }
    }

    public CubeColumn getColumn() {
        return m_Column;
    }

    public void setColumn(CubeColumn column) {
        // Fires no tree event. A null column throws NullPointerException at setParent after the
        // field has already been replaced.
        m_Column = column;
        m_Column.setParent(this);
    }

    public CubeRow getRow() {
        return m_Row;
    }

    public void setRow(CubeRow row) {
        // Same as setColumn: the field is replaced first, then the row is given this table as
        // parent.
        m_Row = row;
        m_Row.setParent(this);
    }

    public void addHierarchy(CubeHierarchy hierarchy) {
        m_Hierarchy.add(hierarchy);
    }

    public void addHierarchy(int index, CubeHierarchy hierarchy) {
        // The index must be within 0 to size, otherwise List.add throws.
        m_Hierarchy.add(index, hierarchy);
    }

    public void addAllHierarchys(Collection<CubeHierarchy> hierarchy) {
        m_Hierarchy.addAll(hierarchy);
    }

    public int indexOfHierarchy(CubeHierarchy hierarchy) {
        return m_Hierarchy.indexOf(hierarchy);
    }

    public void removeHierarchy(CubeHierarchy hierarchy) {
        m_Hierarchy.remove(hierarchy);
    }

    public void removeAllHierarchys(Collection hierarchy) {
        m_Hierarchy.removeAll(hierarchy);
    }

    public void removeAllHierarchys() {
        m_Hierarchy.clear();
    }

    public CubeHierarchy getHierarchy(int i) {
        return m_Hierarchy.get(i);
    }

    public int getHierarchyCount() {
        return m_Hierarchy.size();
    }

    public Iterator<CubeHierarchy> getHierarchyIterator() {
        return m_Hierarchy.iterator();
    }

    public List<CubeHierarchy> getHierarchyList() {
        // Returns the live list, so changes made through it skip every method of this class.
        return m_Hierarchy;
    }

    public void setHierarchyList(List<CubeHierarchy> hierarchy) {
        // Replaces the list outright; the given hierarchies get no parent and no event fires.
        m_Hierarchy = hierarchy;
    }

    public void addMeasure(CubeMeasure measure) {
        // The measure is appended, given this table as parent, and then announced to the tree
        // model if one is attached. The index comes from indexOf, so if an equal measure is
        // already listed the event reports that earlier position.
        m_Measure.add(measure);
        measure.setParent(this);

        Chunk.MyTreeModel treeModel = getTreeModel();
        if (treeModel != null) {
            int index = m_Measure.indexOf(measure);
            treeModel.fireInsertedEvent(treeModel.getTreePath(this), new int[] {index},
                                        new Object[] {measure});
        }
    }

    public void addMeasure(int index, CubeMeasure measure) {
        // List.add runs first, so an out-of-range index throws before the parent is set or any
        // event fires.
        m_Measure.add(index, measure);
        measure.setParent(this);

        Chunk.MyTreeModel treeModel = getTreeModel();
        if (treeModel != null) {
            int realIndex = m_Measure.indexOf(measure);
            treeModel.fireInsertedEvent(treeModel.getTreePath(this), new int[] {realIndex},
                                        new Object[] {measure});
        }
    }

    public void addAllMeasures(Collection<CubeMeasure> measure) {
        // One structure-changed event replaces per-item insert events, since the new positions are
        // not tracked.
        m_Measure.addAll(measure);

        for (CubeMeasure m : measure) {
            m.setParent(this);
        }

        Chunk.MyTreeModel treeModel = getTreeModel();
        if (treeModel != null) {
            treeModel.fireStructureChangedEvent(treeModel.getTreePath(this));
        }

    }

    public int indexOfMeasure(CubeMeasure measure) {
        return m_Measure.indexOf(measure);
    }

    public void removeMeasure(CubeMeasure measure) {
        // The index is taken before removal, because indexOf can no longer find the measure once
        // it is gone and the removed event needs its old position.
        int ix = m_Measure.indexOf(measure);
        m_Measure.remove(measure);
        measure.setParent(null);

        Chunk.MyTreeModel treeModel = getTreeModel();
        if (treeModel != null) {
            treeModel.fireRemovedEvent(treeModel.getTreePath(this), new int[] {ix},
                                       new Object[] {measure});
        }
    }

    public void removeAllMeasures(Collection measure) {
        // The parent is cleared on every element of the argument, whether or not it was in the
        // list, and one structure event covers the whole removal.
        m_Measure.removeAll(measure);
        for (CubeMeasure m : (Collection<CubeMeasure>)measure) {
            m.setParent(null);
        }

        Chunk.MyTreeModel treeModel = getTreeModel();
        if (treeModel != null) {
            treeModel.fireStructureChangedEvent(treeModel.getTreePath(this));
        }
    }

    public void removeAllMeasures() {
        // Parents are cleared while the list still holds the measures; after clear() there would
        // be nothing left to walk.
        for (CubeMeasure m : m_Measure) {
            m.setParent(null);
        }

        m_Measure.clear();

        Chunk.MyTreeModel treeModel = getTreeModel();
        if (treeModel != null) {
            treeModel.fireStructureChangedEvent(treeModel.getTreePath(this));
        }
    }

    public CubeMeasure getMeasure(int i) {
        return m_Measure.get(i);
    }

    public int getMeasureCount() {
        return m_Measure.size();
    }

    public Iterator<CubeMeasure> getMeasureIterator() {
        return m_Measure.iterator();
    }

    public List<CubeMeasure> getMeasureList() {
        // Returns the live list, so direct edits bypass parent setting and tree events.
        return m_Measure;
    }

    public void setMeasureList(List<CubeMeasure> list) {
        // Adopts the given list as it is: the measures keep whatever parent they had, and only a
        // structure-changed event is sent.
        m_Measure = list;

        Chunk.MyTreeModel treeModel = getTreeModel();
        if (treeModel != null) {
            treeModel.fireStructureChangedEvent(treeModel.getTreePath(this));
        }
    }

    @Override
	public void cacheProperties() {
        // Covers superclass indices too. Each unset value is replaced by its resolved default and
        // stored locally, so later reads stop consulting styles and copyAttrs then writes every
        // property.
        int size = getPropertyCount();

        for (int i = 0; i < size; i++) {

            if (getLocalPropertyValue(i) == null) {
                setPropertyValue(i, getDefaultPropertyValue(i));
            }
        }
    }

    public boolean isCollapseRows() {
        Object value = m_CollapseRows;
        if (value == null) {
            // The k-th entry of the name array (1-based) has local index k - 1, so this is global
            // index m_IndexOffset + 0. The resolved default is expected to be a Boolean.
            value = getDefaultPropertyValue(m_IndexOffset + 1 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setCollapseRows(boolean collapseRows) {
        m_CollapseRows = collapseRows;
    }

    public void setCollapseRows(Boolean collapseRows) {
        m_CollapseRows = collapseRows;
    }

    public boolean isCollapseColumns() {
        Object value = m_CollapseColumns;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 2 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setCollapseColumns(boolean collapseColumns) {
        m_CollapseColumns = collapseColumns;
    }

    public void setCollapseColumns(Boolean collapseColumns) {
        m_CollapseColumns = collapseColumns;
    }

    public boolean isKeepRowTotals() {
        Object value = m_KeepRowTotals;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 3 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setKeepRowTotals(boolean keepRowTotals) {
        m_KeepRowTotals = keepRowTotals;
    }

    public void setKeepRowTotals(Boolean keepRowTotals) {
        m_KeepRowTotals = keepRowTotals;
    }

    public boolean isShowRowHeaderLabels() {
        Object value = m_ShowRowHeaderLabels;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 4 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setShowRowHeaderLabels(boolean showRowHeaderLabels) {
        m_ShowRowHeaderLabels = showRowHeaderLabels;
    }

    public void setShowRowHeaderLabels(Boolean showRowHeaderLabels) {
        m_ShowRowHeaderLabels = showRowHeaderLabels;
    }

    public boolean isKeepColumnTotals() {
        Object value = m_KeepColumnTotals;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 5 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setKeepColumnTotals(boolean keepColumnTotals) {
        m_KeepColumnTotals = keepColumnTotals;
    }

    public void setKeepColumnTotals(Boolean keepColumnTotals) {
        m_KeepColumnTotals = keepColumnTotals;
    }

    public String getColumnTotalsTitle() {
        if (m_ColumnTotalsTitle != null) {
            return m_ColumnTotalsTitle;
        }
        // May return null when neither a local value nor any style in the chain supplies one.
        return (String)getDefaultPropertyValue(m_IndexOffset + 6 - 1);
    }

    public void setColumnTotalsTitle(String columnTotalsTitle) {
        m_ColumnTotalsTitle = columnTotalsTitle;
    }

    public String getRowTotalsTitle() {
        if (m_RowTotalsTitle != null) {
            return m_RowTotalsTitle;
        }
        return (String)getDefaultPropertyValue(m_IndexOffset + 7 - 1);
    }

    public void setRowTotalsTitle(String rowTotalsTitle) {
        m_RowTotalsTitle = rowTotalsTitle;
    }

    public boolean isShowColumnHeaders() {
        Object value = m_ShowColumnHeaders;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 8 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setShowColumnHeaders(boolean showColumnHeaders) {
        m_ShowColumnHeaders = showColumnHeaders;
    }

    public void setShowColumnHeaders(Boolean showColumnHeaders) {
        m_ShowColumnHeaders = showColumnHeaders;
    }

    public boolean isShowRowHeaders() {
        Object value = m_ShowRowHeaders;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 9 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setShowRowHeaders(boolean showRowHeaders) {
        m_ShowRowHeaders = showRowHeaders;
    }

    public void setShowRowHeaders(Boolean showRowHeaders) {
        m_ShowRowHeaders = showRowHeaders;
    }

    public boolean isShowColumnTotalsAfterDetails() {
        Object value = m_ShowColumnTotalsAfterDetails;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 10 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setShowColumnTotalsAfterDetails(boolean showColumnTotalsAfterDetails) {
        m_ShowColumnTotalsAfterDetails = showColumnTotalsAfterDetails;
    }

    public void setShowColumnTotalsAfterDetails(Boolean showColumnTotalsAfterDetails) {
        m_ShowColumnTotalsAfterDetails = showColumnTotalsAfterDetails;
    }

    public boolean isShowRowTotalsAfterDetails() {
        Object value = m_ShowRowTotalsAfterDetails;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 11 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setShowRowTotalsAfterDetails(boolean showRowTotalsAfterDetails) {
        m_ShowRowTotalsAfterDetails = showRowTotalsAfterDetails;
    }

    public void setShowRowTotalsAfterDetails(Boolean showRowTotalsAfterDetails) {
        m_ShowRowTotalsAfterDetails = showRowTotalsAfterDetails;
    }

    public boolean isKeepTogether() {
        Object value = m_KeepTogether;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 12 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setKeepTogether(boolean keepTogether) {
        m_KeepTogether = keepTogether;
    }

    public void setKeepTogether(Boolean keepTogether) {
        m_KeepTogether = keepTogether;
    }

    public String getCache() {
        if (m_Cache != null) {
            return m_Cache;
        }
        // Same fallback pattern: local value first, otherwise the default for local index 12.
        return (String)getDefaultPropertyValue(m_IndexOffset + 13 - 1);
    }

    public void setCache(String cache) {
        m_Cache = cache;
    }

    public String getDataRange() {
        if (m_DataRange != null) {
            return m_DataRange;
        }
        // Local index 13, the property whose type is "Choice.DataRange".
        return (String)getDefaultPropertyValue(m_IndexOffset + 14 - 1);
    }

    public void setDataRange(String dataRange) {
        m_DataRange = dataRange;
    }

    public boolean isWidthGrowable() {
        Object value = m_WidthGrowable;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 15 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setWidthGrowable(boolean widthGrowable) {
        m_WidthGrowable = widthGrowable;
    }

    public void setWidthGrowable(Boolean widthGrowable) {
        m_WidthGrowable = widthGrowable;
    }

    public boolean isWidthShrinkable() {
        Object value = m_WidthShrinkable;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 16 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setWidthShrinkable(boolean widthShrinkable) {
        m_WidthShrinkable = widthShrinkable;
    }

    public void setWidthShrinkable(Boolean widthShrinkable) {
        m_WidthShrinkable = widthShrinkable;
    }

    public boolean isGrowHPageCount() {
        Object value = m_GrowHPageCount;
        if (value == null) {
            // A fresh table always has a local TRUE here, so this fallback applies only after the
            // field is set to null.
            value = getDefaultPropertyValue(m_IndexOffset + 17 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setGrowHPageCount(boolean growHPageCount) {
        m_GrowHPageCount = growHPageCount;
    }

    public void setGrowHPageCount(Boolean growHPageCount) {
        m_GrowHPageCount = growHPageCount;
    }

    public boolean isMergeHeaderBorders() {
        Object value = m_MergeHeaderBorders;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 18 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    public void setMergeHeaderBorders(boolean mergeHeaderBorders) {
        m_MergeHeaderBorders = mergeHeaderBorders;
    }

    public void setMergeHeaderBorders(Boolean mergeHeaderBorders) {
        m_MergeHeaderBorders = mergeHeaderBorders;
    }

    /*
     * Returns the font name.
     */
    public String getFontName() {
        if (m_FontName != null) {
            return m_FontName;
        }
        // The default is resolved through getDefaultPropertyValue, so a parent's font name applies
        // when StyleManager treats this property as inherited.
        return (String)getDefaultPropertyValue(m_IndexOffset + 19 - 1);
    }

    /*
     * Sets the font name.
     *
     * @param fontName
     */
    public void setFontName(String fontName) {
        m_FontName = fontName;
    }

    /*
     * Returns the font size.
     */
    public int getFontSize() {
        Object value = m_FontSize;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 20 - 1);
        }
        // The default for local index 19 is expected to be an Integer; any other type makes this
        // cast throw.
        return ((Integer)value).intValue();
    }

    /*
     * Sets the font size; negative sizes become 0.
     *
     * @param ifontSize
     */
    public void setFontSize(int ifontSize) {
        if (ifontSize < 0) {
            ifontSize = 0;
        }
        m_FontSize = ifontSize;
    }

    public void setFontSize(Integer fontSize) {
        // Null is allowed and clears the local value so the default applies again; -5 becomes 0.
        // setPropertyValue also routes through here, so the clamp applies to generic property
        // writes as well.
        if (fontSize != null && fontSize.intValue() < 0) {
            fontSize = 0;
        }
        m_FontSize = fontSize;
    }

    /*
     * Returns the boldness of the font.
     */
    public boolean isFontBold() {
        Object value = m_FontBold;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 21 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    /*
     * Sets the boldness of the font.
     *
     * @param ibold
     */
    public void setFontBold(boolean ibold) {
        m_FontBold = ibold;
    }

    public void setFontBold(Boolean bold) {
        m_FontBold = bold;
    }

    /*
     * Returns the Italicness of the font.
     */
    public boolean isFontItalic() {
        Object value = m_FontItalic;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 22 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    /*
     * Sets the Italicness of the font.
     *
     * @param iitalic
     */
    public void setFontItalic(boolean iitalic) {
        m_FontItalic = iitalic;
    }

    public void setFontItalic(Boolean italic) {
        m_FontItalic = italic;
    }

    /*
     * Returns the font color.
     */
    public String getFontColor() {
        if (m_FontColor != null) {
            return m_FontColor;
        }
        // Returns the colour string as stored; no parsing or validation happens here.
        return (String)getDefaultPropertyValue(m_IndexOffset + 23 - 1);
    }

    /*
     * Sets the font color.
     *
     * @param fontColor
     */
    public void setFontColor(String fontColor) {
        m_FontColor = fontColor;
    }

    /*
     * Returns the underline of the font.
     */
    public boolean isFontUnderline() {
        Object value = m_FontUnderline;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 24 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    /*
     * Sets the underline of the font.
     *
     * @param iunderline
     */
    public void setFontUnderline(boolean iunderline) {
        m_FontUnderline = iunderline;
    }

    public void setFontUnderline(Boolean underline) {
        m_FontUnderline = underline;
    }

    /*
     * Returns the strikethrough of the font.
     */
    public boolean isFontStrikethrough() {
        Object value = m_FontStrikethrough;
        if (value == null) {
            value = getDefaultPropertyValue(m_IndexOffset + 25 - 1);
        }
        return ((Boolean)value).booleanValue();
    }

    /*
     * Sets the strikethrough of the font.
     *
     * @param istrikethrough
     */
    public void setFontStrikethrough(boolean istrikethrough) {
        m_FontStrikethrough = istrikethrough;
    }

    public void setFontStrikethrough(Boolean strikethrough) {
        m_FontStrikethrough = strikethrough;
    }

    @Override
	public void getPropertyNames(Set<Name> set) {
        // Local names are added before the superclass names; since the target is a Set, a name
        // present in both appears once.
        set.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(set);
    }

    @Override
	public int getPropertyCount() {
        // Superclass count plus this class's 25 entries, the same value that
        // getStaticPropertyCount gives without an instance.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    @Override
	public int getPropertyIndex(String name) {
        // Local names are checked first, so "Common.KeepTogether" resolves to this class's index
        // even if the superclass also declares it. Example: "CubeTable.DataRange" is local 13 and
        // maps to m_IndexOffset + 13.
        int index = BeanUtil.indexOf(name, m_PropertyNameStrings);

        if (index < 0) {
            return super.getPropertyIndex(name);
        }

        return index + m_IndexOffset;
    }

    @Override
	public Property getProperty(Name name) {
        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);

        if (index < 0) {
            return super.getProperty(name);
        }

        index += m_IndexOffset;
        // A new Property wrapper bound to this element and the global index is created on every
        // call.
        return new Property(this, index);
    }

    @Override
	public Name getPropertyName(int index) {

        if (index < m_IndexOffset) {
            return super.getPropertyName(index);
        }

        // An index at or beyond getPropertyCount() runs past the array and throws
        // ArrayIndexOutOfBoundsException.
        return m_PropertyNames[index - m_IndexOffset];
    }

    @Override
	public PropertyType getPropertyType(int index) {

        if (index < m_IndexOffset) {
            return super.getPropertyType(index);
        }

        return m_PropertyTypes[index - m_IndexOffset];
    }

    @Override
	public void setPropertyValue(int index, Object value) {

        if (index >= m_IndexOffset) {

            try {
                // From here on, index is local, so the error messages below report the local
                // number, not the global one.
                index -= m_IndexOffset;

                switch (index) {

                    case 0:
                        m_CollapseRows = (Boolean)value;
                        break;
                    case 1:
                        m_CollapseColumns = (Boolean)value;
                        break;
                    case 2:
                        m_KeepRowTotals = (Boolean)value;
                        break;
                    case 3:
                        m_ShowRowHeaderLabels = (Boolean)value;
                        break;
                    case 4:
                        m_KeepColumnTotals = (Boolean)value;
                        break;
                    case 5:
                        m_ColumnTotalsTitle = (String)value;
                        break;
                    case 6:
                        m_RowTotalsTitle = (String)value;
                        break;
                    case 7:
                        m_ShowColumnHeaders = (Boolean)value;
                        break;
                    case 8:
                        m_ShowRowHeaders = (Boolean)value;
                        break;
                    case 9:
                        m_ShowColumnTotalsAfterDetails = (Boolean)value;
                        break;
                    case 10:
                        m_ShowRowTotalsAfterDetails = (Boolean)value;
                        break;
                    case 11:
                        m_KeepTogether = (Boolean)value;
                        break;
                    case 12:
                        m_Cache = (String)value;
                        break;
                    case 13:
                        m_DataRange = (String)value;
                        break;
                    case 14:
                        m_WidthGrowable = (Boolean)value;
                        break;
                    case 15:
                        m_WidthShrinkable = (Boolean)value;
                        break;
                    case 16:
                        m_GrowHPageCount = (Boolean)value;
                        break;
                    case 17:
                        m_MergeHeaderBorders = (Boolean)value;
                        break;
                    case 18:
                        m_FontName = (String)value;
                        break;
                    case 19:
                        // Goes through the setter so negative sizes are clamped to 0, just as a
                        // direct call would.
                        setFontSize((Integer)value);
                        break;
                    case 20:
                        m_FontBold = (Boolean)value;
                        break;
                    case 21:
                        m_FontItalic = (Boolean)value;
                        break;
                    case 22:
                        m_FontColor = (String)value;
                        break;
                    case 23:
                        m_FontUnderline = (Boolean)value;
                        break;
                    case 24:
                        m_FontStrikethrough = (Boolean)value;
                        break;
                    default:
                        throw new IllegalArgumentException("No such property index: " + index //$NON-NLS-1$
                            + " in " + getClass());
                }
            } catch (Exception t) {
                // Any failure inside the switch, including a ClassCastException from a value of
                // the wrong type or the default case's own exception, is rethrown as
                // IllegalArgumentException naming the value and its class.
                throw new IllegalArgumentException("Error setting " + index + " with " //$NON-NLS-1$ //$NON-NLS-2$

                + value + "(" + (value == null ? null : value.getClass()) + ") : " + t); //$NON-NLS-1$ //$NON-NLS-2$
            }

        } else {
            super.setPropertyValue(index, value);
        }
    }

    @Override
	public Object getPropertyValue(Name name) {
        // Local names are turned into a global index and handed to the index-based lookup; unknown
        // names go to the superclass.
        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (index < 0) {
            return super.getPropertyValue(name);
        }
        return getPropertyValue(m_IndexOffset + index);
    }

    @Override
	public boolean isLocalPropertyValue(int index) {
        // Only a non-null field counts as set locally; a stored FALSE still counts.
        return getLocalPropertyValue(index) != null;
    }

    @Override
	protected Object getLocalPropertyValue(int index) {

        if (index < m_IndexOffset) {
            return super.getLocalPropertyValue(index);
        }

        // Returns the raw field with no fallback, the same mapping setPropertyValue writes to.
        switch (index - m_IndexOffset) {

            case 0:
                return m_CollapseRows;
            case 1:
                return m_CollapseColumns;
            case 2:
                return m_KeepRowTotals;
            case 3:
                return m_ShowRowHeaderLabels;
            case 4:
                return m_KeepColumnTotals;
            case 5:
                return m_ColumnTotalsTitle;
            case 6:
                return m_RowTotalsTitle;
            case 7:
                return m_ShowColumnHeaders;
            case 8:
                return m_ShowRowHeaders;
            case 9:
                return m_ShowColumnTotalsAfterDetails;
            case 10:
                return m_ShowRowTotalsAfterDetails;
            case 11:
                return m_KeepTogether;
            case 12:
                return m_Cache;
            case 13:
                return m_DataRange;
            case 14:
                return m_WidthGrowable;
            case 15:
                return m_WidthShrinkable;
            case 16:
                return m_GrowHPageCount;
            case 17:
                return m_MergeHeaderBorders;
            case 18:
                return m_FontName;
            case 19:
                return m_FontSize;
            case 20:
                return m_FontBold;
            case 21:
                return m_FontItalic;
            case 22:
                return m_FontColor;
            case 23:
                return m_FontUnderline;
            case 24:
                return m_FontStrikethrough;
            default:
                throw new IllegalArgumentException("No such property index " + index //$NON-NLS-1$
                    + " in " + getClass());
        }
    }

    @Override
	protected Object getDefaultPropertyValue(int index) {

        if (index < m_IndexOffset) {
            return super.getDefaultPropertyValue(index);
        }

        Object value = null;

        // Maps the global index back to the local Name; an index beyond this class's range throws
        // here.
        Name name = m_PropertyNames[index - m_IndexOffset];

        if (m_Style != null) {
            value = m_Style.getValue(name);
        }

        if (value == null && StyleManager.isInherited(name)) {
            IStyledElement parent = getParentStyledElement();

            if (parent != null) {
                value = parent.getPropertyValue(name);
            }
        }

        if (value == null) {
            IResourceProvider provider = getResourceProvider();

            if (provider != null) {
                IStyle style = provider.getStyle(getDefaultStyle());

                if (style != null) {
                    value = style.getValue(name);
                }
            }
        }

        if (value == null) {
            value = DefaultStyle.current().getValue(name);
        }

        return value;
    }

    public static int getIndexOffset() {
        return m_IndexOffset;
    }

    @Override
	public CubeTable deepCopy() {
        // The constructor's TRUE for GrowHPageCount is overwritten by copyInto with the source's
        // value, null included.
        CubeTable rv = new CubeTable();
        copyInto(rv);
        return rv;
    }

    protected void copyInto(CubeTable copy) {
        // The superclass state is copied first. The property values are immutable Boolean, String
        // and Integer objects, so sharing them between the two tables is harmless.
        super.copyInto(copy);

        copy.m_CollapseRows = m_CollapseRows;
        copy.m_CollapseColumns = m_CollapseColumns;
        copy.m_KeepRowTotals = m_KeepRowTotals;
        copy.m_ShowRowHeaderLabels = m_ShowRowHeaderLabels;
        copy.m_KeepColumnTotals = m_KeepColumnTotals;
        copy.m_ColumnTotalsTitle = m_ColumnTotalsTitle;
        copy.m_RowTotalsTitle = m_RowTotalsTitle;
        copy.m_ShowColumnHeaders = m_ShowColumnHeaders;
        copy.m_ShowRowHeaders = m_ShowRowHeaders;
        copy.m_ShowColumnTotalsAfterDetails = m_ShowColumnTotalsAfterDetails;
        copy.m_ShowRowTotalsAfterDetails = m_ShowRowTotalsAfterDetails;
        copy.m_KeepTogether = m_KeepTogether;
        copy.m_Cache = m_Cache;
        copy.m_DataRange = m_DataRange;
        copy.m_WidthGrowable = m_WidthGrowable;
        copy.m_WidthShrinkable = m_WidthShrinkable;
        copy.m_GrowHPageCount = m_GrowHPageCount;
        copy.m_MergeHeaderBorders = m_MergeHeaderBorders;
        copy.m_FontName = m_FontName;
        copy.m_FontSize = m_FontSize;
        copy.m_FontBold = m_FontBold;
        copy.m_FontItalic = m_FontItalic;
        copy.m_FontColor = m_FontColor;
        copy.m_FontUnderline = m_FontUnderline;
        copy.m_FontStrikethrough = m_FontStrikethrough;

        if (m_Column != null) {
            // Children are deep-copied and reparented to the copy, so the two tables never share a
            // row or column.
            copy.m_Column = m_Column.deepCopy();
            copy.m_Column.setParent(copy);
        }

        if (m_Row != null) {
            copy.m_Row = m_Row.deepCopy();
            copy.m_Row.setParent(copy);
        }

        // Starts from new lists so the copy holds only copies, even if copyInto is called on a
        // table that already has children.
        copy.m_Hierarchy = new ArrayList<CubeHierarchy>();

        for (CubeHierarchy element : m_Hierarchy) {
            copy.addHierarchy(element.deepCopy());
        }

        copy.m_Measure = new ArrayList<CubeMeasure>();

        for (CubeMeasure element : m_Measure) {
            // Goes through addMeasure, so each copied measure gets the copy as its parent, and a
            // tree event fires if the copy is already attached to a model.
            copy.addMeasure(element.deepCopy());
        }
    }

}
