/*
 * Models a section header element that extends TOCElementHolder with one own indexed property,
 * keep-with-next, stored as a nullable Boolean in which null means not set locally. The static
 * block builds name and type tables that place that property at index m_IndexOffset, right after
 * the inherited ones, and index-based getters and setters route lower indices to the superclass.
 * When no local value exists, getDefaultPropertyValue resolves one through a chain of styles,
 * which both isKeepWithNext and cacheProperties rely on. Copies and XML attribute export carry the
 * local value, including its unset state.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.DefaultStyle;
import com.alvator.property.IStyle;
import com.alvator.property.PropertyType;
import com.alvator.report2.raw.StyleManager;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Set;

public class SectionHeader extends TOCElementHolder implements IBean,
        com.alvator.property.PropertyImplementor {
    /**
     * Null means unset. Reads then fall back to the style chain, and copyAttrs omits the
     * attribute.
     */
    protected Boolean m_KeepWithNext;

    public static boolean isHidden(String aFieldName) {
        if (BeanUtil.methodMatches(aFieldName, "RawModelElement.Fill"))
            return true;
        return false;
    }

    public SectionHeader() {}

    public String getTagName() {
        return "section-header";
    }

    /**
     * Called after construction is complete.
     */
    public void loaded() {
        super.loaded();
    }

    public void dispose() {}

    /**
     * Make a shallow copy of this object.
     */
    public Object shallowCopy() throws java.lang.InstantiationException, java.lang.IllegalAccessException {
        return super.shallowCopy();
    }

    public void cacheProperties() {
        // The loop covers the inherited indices plus m_IndexOffset. If keep-with-next is unset, it
        // receives the resolved default and so becomes a local value whenever that default is
        // non-null.
        int pc = getPropertyCount();
        for (int i = 0; i < pc; ++i) {
            if (getLocalPropertyValue(i) == null)
                setPropertyValue(i, getDefaultPropertyValue(i));
        }
    }

    /**
     * Returns whether to keep this header with the following content,
     * falling back to the style default when not set locally.
     */
    public boolean isKeepWithNext() {
        Boolean keepWithNext = m_KeepWithNext;
        // The index expression reduces to m_IndexOffset, the slot of keep-with-next. With an
        // offset of 10 it asks for default 10, which getDefaultPropertyValue resolves through the
        // style chain.
        if (keepWithNext == null)
            return (Boolean) getDefaultPropertyValue(
                    m_IndexOffset
                            + 1 - 1
            );
        return keepWithNext.booleanValue();
    }

    /**
     * Sets whether to keep this header with the following content.
     */
    public void setKeepWithNext(boolean aKeepWithNext) {
        // A boxed primitive is never null, so this overload always makes the value local. The
        // Boolean overload below accepts null, which clears the value back to unset.
        m_KeepWithNext = aKeepWithNext;
    }

    public void setKeepWithNext(Boolean aKeepWithNext) {
        m_KeepWithNext = aKeepWithNext;
    }

    public void getPropertyNames(Set<Name> aNames) {
        aNames.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(aNames);
        aNames.remove(Name.apply("RawModelElement.Fill", ""));
    }

    public int getPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public int getPropertyIndex(String aPropertyName) {
        int index = BeanUtil.indexOf(aPropertyName, m_PropertyNameStrings);
        if (index < 0)
            return super.getPropertyIndex(aPropertyName);
        return index + m_IndexOffset;
    }

    public com.alvator.property.Property getProperty(Name aName) {
        int index = BeanUtil.indexOf(aName.getName(), m_PropertyNameStrings);
        if (index < 0)
            return super.getProperty(aName);
        index += m_IndexOffset;
        return new com.alvator.property.Property(this, index);
    }

    public Name getPropertyName(int anIndex) {
        if (anIndex < m_IndexOffset)
            return super.getPropertyName(anIndex);
        return m_PropertyNames[anIndex - m_IndexOffset];
    }

    public PropertyType getPropertyType(int anIndex) {
        if (anIndex < m_IndexOffset)
            return super.getPropertyType(anIndex);
        return m_PropertyTypes[anIndex - m_IndexOffset];
    }

    public void setPropertyValue(int anIndex, Object aValue) {
        if (anIndex < m_IndexOffset) {
            super.setPropertyValue(anIndex, aValue);
            return;
        }
        try {
            anIndex -= m_IndexOffset;
            // Case 0 is keep-with-next at absolute index m_IndexOffset. Null is accepted and
            // clears the local value. A non-Boolean value fails the cast, and the catch rewraps
            // the ClassCastException as an IllegalArgumentException naming the value and its
            // class.
            switch (anIndex) {
                case 0:
                    m_KeepWithNext = (Boolean) aValue;
                    break;
                default:
                    throw new IllegalArgumentException("No such property index: "
                            + anIndex + " in " + getClass());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error setting " + anIndex
                    + " with " + aValue + "(" + (aValue == null ? null : aValue.getClass()) + ") : "
                    + e);
        }
    }

    public Object getPropertyValue(Name aName) {
        int index = BeanUtil.indexOf(aName.getName(), m_PropertyNameStrings);
        if (index < 0)
            return super.getPropertyValue(aName);
        // The name maps to an absolute index, and the read continues through the index-based
        // getPropertyValue.
        return getPropertyValue(m_IndexOffset + index);
    }

    public boolean isLocalPropertyValue(int anIndex) {
        return getLocalPropertyValue(anIndex) != null;
    }

    protected Object getLocalPropertyValue(int anIndex) {
        if (anIndex < m_IndexOffset)
            return super.getLocalPropertyValue(anIndex);
        switch (anIndex - m_IndexOffset) {
            case 0:
                return m_KeepWithNext;
            default:
                throw new IllegalArgumentException("No such property index "
                        + anIndex + " in " + getClass());
        }
    }

    protected Object getDefaultPropertyValue(int anIndex) {
        if (anIndex < m_IndexOffset)
            return super.getDefaultPropertyValue(anIndex);
        Object result = null;
        // Own indices resolve by name, trying four sources in order and stopping at the first
        // non-null result.
        Name propName = m_PropertyNames[anIndex - m_IndexOffset];
        // First comes the element's own style, when it has one.
        if (m_Style != null)
            result = m_Style.getValue(propName);
        // The parent element is consulted only for names that StyleManager marks as inherited, and
        // only when a parent exists.
        if (result == null
                && StyleManager.isInherited(propName)) {
            IStyledElement parentElem = getParentStyledElement();
            if (parentElem != null)
                result = parentElem.getPropertyValue(propName);
        }
        if (result == null) {
            // Next comes the resource provider's style for getDefaultStyle().
            IResourceProvider resourceProvider = getResourceProvider();
            if (resourceProvider != null) {
                IStyle style = resourceProvider.getStyle(getDefaultStyle());
                if (style != null)
                    result = style.getValue(propName);
            }
        }
        // Last is the global DefaultStyle; the result can still be null if no source defines the
        // name.
        if (result == null)
            result = DefaultStyle.current().getValue(propName);
        return result;
    }

    /**
     * Position 0 here must match position 0 in m_PropertyTypeStrings and case 0 in the switches.
     * Both arrays sit above the static block because static initializers run in textual order.
     */
    private static String[] m_PropertyNameStrings = {"Common.KeepWithNext".intern()};
    private static String[] m_PropertyTypeStrings = {"Boolean"};
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            // Own indices start right after all of TOCElementHolder's, so keep-with-next sits
            // exactly at that count.
            m_IndexOffset = com.alvator.report2.raw.model.TOCElementHolder.getStaticPropertyCount();
            int pc = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[pc];
            m_PropertyTypes = new PropertyType[pc];
            for (int i = 0; i < pc; ++i) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        } catch (Throwable e) {
            logError("Error in property initialization", e);
        }
    }

    public static int getIndexOffset() {
        return m_IndexOffset;
    }

    /**
     * Creates a copy of this instance and its descendants not unlike clone
     * except that the copy will not share any
     * references with the original.
     *
     * @return the deep copy
     */
    public SectionHeader deepCopy() {
        SectionHeader theSectionHeader = new SectionHeader();
        copyInto(theSectionHeader);
        return theSectionHeader;
    }

    protected void copyInto(SectionHeader aSectionHeader) {
        super.copyInto(aSectionHeader);
        // Boolean instances are immutable, so sharing the reference keeps the copy independent,
        // including a null unset state.
        aSectionHeader.m_KeepWithNext = m_KeepWithNext;
    }

    public void copyAttrs(Element tag) {
        // The attribute is written only when a local value exists, so an unset header exports no
        // keep-with-next attribute at all.
        if (m_KeepWithNext != null) {
            tag.setAttribute("keep-with-next", m_KeepWithNext.booleanValue() ? "Yes" : "No");
        }
        super.copyAttrs(tag);
    }
}
