/*
 * Models a report table element as a holder of three child sections (header, body, footer) plus
 * four properties of its own: show-empty-table, keep-together, cache and data range. Properties
 * share one index space with RawElement. Indexes below m_IndexOffset go to the superclass, and the
 * next four map to this class's fields through the switch statements. A null field means unset,
 * and readers then fall back to getDefaultPropertyValue. That method tries the element's style, an
 * inherited parent value, the provider's default style and finally DefaultStyle.current(). The
 * static block must run before any index arithmetic, since it fixes m_IndexOffset and the name and
 * type tables.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Table extends RawElement
        implements IBean, PropertyImplementor,
        IRawElementHolder, ISplittableElement {
    public static final String RANGE_ALL    = "All";
    public static final String RANGE_GROUP  = "Group";
    public static final String RANGE_RECORD = "Record";

    protected TableHeader m_Header;
    protected TableBody   m_Body;
    protected TableFooter m_Footer;

    /**
     * Each of the four property fields is null until set. Null means the style-resolved default
     * applies, and copyAttrs leaves that attribute out.
     */
    protected Boolean m_ShowEmptyTable;
    protected Boolean m_KeepTogether;
    protected String  m_Cache;
    protected String  m_DataRange;

    public Table() {
    }

    //
    // IBean
    //

    public static boolean isHidden(String id) {
        // No inherited or local property is hidden for a table, unlike TableBody and TableFooter.
        return false;
    }

    public String getTagName() {
        return "table";
    }

    public void loaded() {
        // The superclass is notified first, then each section that is present; absent sections are
        // skipped.
        super.loaded();
        if (m_Header != null) m_Header.loaded();
        if (m_Body   != null) m_Body.loaded();
        if (m_Footer != null) m_Footer.loaded();
    }

    public void dispose() {

        // Each section is disposed and then dropped, so a second dispose call finds null fields
        // and does nothing more.
        if (m_Header != null) {
            m_Header.dispose();
            m_Header = null;
        }
        if (m_Body != null) {
            m_Body.dispose();
            m_Body = null;
        }
        if (m_Footer != null) {
            m_Footer.dispose();
            m_Footer = null;
        }

    }

    public void copyAttrs(Element element) {

        // Boolean flags are written as Yes or No. The table's own attributes go on the element
        // before the superclass adds its own.
        if (m_ShowEmptyTable != null)
            element.setAttribute("display-table", m_ShowEmptyTable.booleanValue() ? "Yes" : "No");
        if (m_KeepTogether != null)
            element.setAttribute("keep-together", m_KeepTogether.booleanValue() ? "Yes" : "No");
        if (m_Cache != null) element.setAttribute("cache", m_Cache);
        if (m_DataRange != null) element.setAttribute("datarange", m_DataRange);

        super.copyAttrs(element);

    }

    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        return super.shallowCopy();
    }

    //
    // IRawElementHolder
    //

    public int getRawElementCount() {
        // The count is fixed at three even when a section is null, so getRawElement can return
        // null for a valid index.
        return 3;
    }

    public RawModelElement getRawElement(int index) {
        if (index == 0) return getHeader();
        else if (index == 1) return getBody();
        else if (index == 2) return getFooter();
        return null;
    }

    public Iterator<RawModelElement> getRawElementIterator() {
        // A fresh list is built on each call in the order header, body, footer, matching indexes
        // 0, 1 and 2. Absent sections stay in it as null entries.
        List<RawModelElement> elements = new ArrayList<RawModelElement>();
        elements.add(getHeader());
        elements.add(getBody());
        elements.add(getFooter());
        return elements.iterator();
    }

    public List<RawModelElement> getRawElementList() {
        // The caller gets a new list, so adding to or removing from it does not change the table's
        // sections.
        List<RawModelElement> elements = new ArrayList<RawModelElement>();
        elements.add(getHeader());
        elements.add(getBody());
        elements.add(getFooter());
        return elements;
    }

    public int indexOfRawElement(RawModelElement element) {
        // Comparison is by identity, in header, body, footer order. With no header set, passing
        // null returns 0 because the first null section matches.
        if (element == getHeader()) return 0;
        else if (element == getBody()) return 1;
        else if (element == getFooter()) return 2;
        return -1;
    }

    //
    // TableHeader
    //

    public TableHeader getHeader() {
        return m_Header;
    }
    public void setHeader(TableHeader header) {
        // The header must not be null, since setParent is called on it straight away; the same
        // holds for setBody and setFooter.
        m_Header = header;
        m_Header.setParent(this);
    }

    //
    // TableBody
    //

    public TableBody getBody() {
        return m_Body;
    }
    public void setBody(TableBody body) {
        m_Body = body;
        m_Body.setParent(this);
    }

    //
    // TableFooter
    //

    public TableFooter getFooter() {
        return m_Footer;
    }
    public void setFooter(TableFooter footer) {
        m_Footer = footer;
        m_Footer.setParent(this);
    }

    //
    // PropertyImplementor
    //

    public void cacheProperties() {
        // Copies each resolved default into its local slot when none is set, so later reads no
        // longer walk the style chain. Afterwards isLocalPropertyValue reports true for every
        // index that had a non-null default.
        int count = getPropertyCount();
        for (int index = 0; index < count; index++) {
            if (getLocalPropertyValue(index) == null)
                setPropertyValue(index, getDefaultPropertyValue(index));
        }
    }

    //
    // ShowEmptyTable
    //

    public boolean isShowEmptyTable() {
        Boolean value = m_ShowEmptyTable;
        // m_IndexOffset + 0 + 1 - 1 reduces to m_IndexOffset + 0, the ShowEmptyTable slot. For
        // example, if RawElement had 10 properties this would be index 10 and DataRange index 13.
        // The unboxing on return needs some style source to supply a value.
        if (value == null) value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 0 + 1 - 1);
        return value;
    }

    public void setShowEmptyTable(boolean arg) {
        // Both overloads store the value, but only the Boolean one can pass null to put the
        // property back on its default.
        m_ShowEmptyTable = arg;
    }

    public void setShowEmptyTable(Boolean arg) {
        m_ShowEmptyTable = arg;
    }

    //
    // KeepTogether
    //

    public boolean isKeepTogether() {
        Boolean value = m_KeepTogether;
        // Same fallback as isShowEmptyTable, using local slot 1, KeepTogether.
        if (value == null) value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 1 + 1 - 1);
        return value;
    }

    public void setKeepTogether(boolean arg) {
        m_KeepTogether = arg;
    }

    public void setKeepTogether(Boolean arg) {
        m_KeepTogether = arg;
    }

    //
    // Cache
    //

    public String getCache() {
        if (m_Cache != null) return m_Cache;
        // Unlike the boolean getters, a missing default simply comes back as null here.
        return (String) getDefaultPropertyValue(m_IndexOffset + 2 + 1 - 1);
    }

    public void setCache(String arg) {
        m_Cache = arg;
    }

    //
    // DataRange
    //

    public String getDataRange() {
        if (m_DataRange != null) return m_DataRange;
        return (String) getDefaultPropertyValue(m_IndexOffset + 3 + 1 - 1);
    }

    public void setDataRange(String arg) {
        m_DataRange = arg;
    }

    //
    // PropertyImplementor
    //

    public void getPropertyNames(Set<Name> names) {
        // This class's names are added before the superclass's; since names is a Set, a name in
        // both lists appears once.
        names.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(names);
    }

    public int getPropertyCount() {
        // The count spans the superclass properties plus the four here, so valid indexes run from
        // 0 to m_IndexOffset + 3.
        return (m_IndexOffset + m_PropertyNameStrings.length);
    }

    public static int getStaticPropertyCount() {
        // Static twin of getPropertyCount, usable without an instance. A subclass's static block
        // can use it to compute its offset, as TableBody does with TableSection.
        return (m_IndexOffset + m_PropertyNameStrings.length);
    }

    public int getPropertyIndex(String name) {

        // Local names are searched first, so a name listed here shadows the same name in
        // RawElement. A hit is shifted by m_IndexOffset into the shared index space.
        int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (index < 0) return super.getPropertyIndex(name);
        return (index + m_IndexOffset);

    }

    public Property getProperty(Name name) {

        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (index < 0) return super.getProperty(name);
        // A new Property wrapper is created on each call, bound to this table and the global
        // index.
        return new Property(this, index + m_IndexOffset);

    }

    public Name getPropertyName(int propIndex) {

        if (propIndex < m_IndexOffset)
            return super.getPropertyName(propIndex);
        return m_PropertyNames[propIndex - m_IndexOffset];

    }

    public PropertyType getPropertyType(int propIndex) {

        if (propIndex < m_IndexOffset)
            return super.getPropertyType(propIndex);
        return m_PropertyTypes[propIndex - m_IndexOffset];

    }

    public void setPropertyValue(int propIndex, Object value) {

        if (propIndex < m_IndexOffset) {
            super.setPropertyValue(propIndex, value);
            return;
        }

        try {
            // From here propIndex is local (0 to 3), so the error messages below report the local
            // index, not the caller's.
            propIndex -= m_IndexOffset;
            switch (propIndex) {
                case 0:
                    // A value of the wrong type fails in these casts with ClassCastException,
                    // which the catch below turns into IllegalArgumentException.
                    m_ShowEmptyTable  = (Boolean) value;
                    break;
                case 1:
                    m_KeepTogether  = (Boolean) value;
                    break;
                case 2:
                    m_Cache  = (String) value;
                    break;
                case 3:
                    m_DataRange  = (String) value;
                    break;
                default:
                    throw new IllegalArgumentException("No such property index: " + propIndex + " in " + getClass());
            }
        } catch (Exception e) {
            // This also catches the default branch's own exception and wraps it, so that message
            // ends up nested inside this one.
            throw new IllegalArgumentException("Error setting " + propIndex + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
        }

    }

    public Object getPropertyValue(Name name) {

        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (index < 0) return super.getPropertyValue(name);
        // Delegates to the index-based getPropertyValue using the global index.
        return getPropertyValue(index + m_IndexOffset);

    }

    public boolean isLocalPropertyValue(int propIndex) {
        // A value counts as local only when its field is non-null; an index out of range throws
        // rather than returning false.
        return getLocalPropertyValue(propIndex) != null;
    }

    protected Object getLocalPropertyValue(int propIndex) {

        if (propIndex < m_IndexOffset)
            return super.getLocalPropertyValue(propIndex);

        // Returns the raw field, possibly null, with no style fallback.
        switch (propIndex - m_IndexOffset) {
            case 0: return m_ShowEmptyTable;
            case 1: return m_KeepTogether;
            case 2: return m_Cache;
            case 3: return m_DataRange;
            default:
                throw new IllegalArgumentException("No such property index " + propIndex + " in " + getClass());
        }

    }

    protected Object getDefaultPropertyValue(int propIndex) {

        if (propIndex < m_IndexOffset)
            return super.getDefaultPropertyValue(propIndex);

        Object value = null;

        // Check ILocalProperty on style sheet first
        Name name = m_PropertyNames[propIndex - m_IndexOffset];

        // The element's own style sheet takes precedence over every other source.
        if (m_Style != null) value = m_Style.getValue(name);

        // If value not set yet and inherited is true,
        // Fetch the value from the ancestor object and return it as default

        if (value == null) {
            if (StyleManager.isInherited(name)) {
                // The parent is asked only for inheritable names, and its answer is used as it
                // stands.
                IStyledElement parent = getParentStyledElement();
                if (parent != null) value = parent.getPropertyValue(name);
            }
        }

        // If value not set yet and default style sheet specified,
        // Check IStyle object next

        if (value == null) {
            IResourceProvider provider = getResourceProvider();
            if (provider != null) {
                // The provider's style is looked up by this element's default style name; a
                // missing provider or style skips this step.
                IStyle style = provider.getStyle(getDefaultStyle());
                if (style != null) value = style.getValue(name);
            }
        }

        // If value not set yet, check the external default style sheet

        if (value == null) {
            // Last fallback; whatever it returns, null included, becomes the result.
            value = DefaultStyle.current().getValue(name);
        }

        return value;

    }

    /**
     * Parallel to m_PropertyTypeStrings: position i gives the name and type of local property i,
     * and the order must match the switch cases. Both arrays are declared above the static block
     * so they exist when it runs.
     */
    private static String[] m_PropertyNameStrings = new String[] {
            "Table.ShowEmptyTable".intern(),
            "Common.KeepTogether".intern(),
            "Table.Cache".intern(),
            "Table.DataRange".intern(),
    };

    private static String[] m_PropertyTypeStrings = new String[] {
            "Boolean",
            "Boolean",
            "String",
            "Choice.DataRange",
    };

    /**
     * Filled by the static block below; the global index of local property i is m_IndexOffset + i.
     */
    private static int          m_IndexOffset;
    private static Name[]         m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            // RawElement is initialized before this subclass, so its count is already settled
            // here.
            m_IndexOffset = RawElement.getStaticPropertyCount();
            int count = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[count];
            m_PropertyTypes = new PropertyType[count];

            for (int i = 0; i < count; i++) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        } catch (Throwable t) {
            // A failure is logged and not rethrown, so class loading goes on with whatever the
            // tables hold at that point.
            logError("Error in property initialization", t);
        }
    }

    //
    // Modifier related
    //

    public static int getIndexOffset() {
        return m_IndexOffset;
    }

    //
    // Deep copy related
    //

    public Table deepCopy() {
        // Builds a new table and fills it through copyInto, which runs the superclass copy first.
        Table copy = new Table();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(Table copy) {
        super.copyInto(copy);
        // The property values are Boolean and String objects, which are immutable, so sharing them
        // between copies is enough.
        copy.m_ShowEmptyTable = m_ShowEmptyTable;
        copy.m_KeepTogether   = m_KeepTogether;
        copy.m_Cache          = m_Cache;
        copy.m_DataRange      = m_DataRange;
        // child objects are copied deep
        if (m_Header != null) {
            // Each section is copied deep and re-parented to the copy, so edits to the copy's
            // sections never reach the original table.
            copy.m_Header = m_Header.deepCopy();
            copy.m_Header.setParent(copy);
        }
        if (m_Body != null) {
            copy.m_Body = m_Body.deepCopy();
            copy.m_Body.setParent(copy);
        }
        if (m_Footer != null) {
            copy.m_Footer = m_Footer.deepCopy();
            copy.m_Footer.setParent(copy);
        }
    }

}
