/*
 * Models a section footer element that adds a table-of-contents flag to Chunk and otherwise
 * exposes only Chunk's indexed properties, with Chunk's fill property hidden. Property access
 * works by index: indices below m_IndexOffset go to the superclass, and indices at or above it
 * would address this class's own table, which here is empty. The static block builds that table
 * when the class loads. Deep copy, shallow copy and attribute export each carry the flag along
 * with the inherited state.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.PropertyType;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Set;

public class SectionFooter extends Chunk implements IBean,
        com.alvator.property.PropertyImplementor {
    protected boolean m_TableOfContents;

    /**
     * Returns true only for the fill property, the same name that getPropertyNames removes, so
     * both views of hidden properties agree.
     */
    public static boolean isHidden(String aFieldName) {
        if (BeanUtil.methodMatches(aFieldName, "RawModelElement.Fill"))
            return true;
        return false;
    }

    public SectionFooter() {}

    public String getTagName() {
        return "section-footer";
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
        SectionFooter newSectionFooter = (SectionFooter) super.shallowCopy();
        // The flag is set on the copy explicitly after the superclass copy, so it matches this
        // instance whatever the superclass copies.
        newSectionFooter.m_TableOfContents = m_TableOfContents;
        return newSectionFooter;
    }

    public boolean isTableOfContents() {
        return m_TableOfContents;
    }

    public void setTableOfContents(boolean aTableOfContents) {
        m_TableOfContents = aTableOfContents;
    }

    public void cacheProperties() {
        // This class declares no own properties, so pc equals the superclass count and the loop
        // visits only inherited indices. Each one with no local value is filled with its computed
        // default, so later reads find a local value.
        int pc = getPropertyCount();
        for (int i = 0; i < pc; ++i) {
            if (getLocalPropertyValue(i) == null)
                setPropertyValue(i, getDefaultPropertyValue(i));
        }
    }

    public void getPropertyNames(Set<Name> aNames) {
        // Own names go in first, then the inherited ones, and the fill name is removed only after
        // both, so it is dropped even when the superclass supplied it.
        aNames.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(aNames);
        aNames.remove(Name.apply("RawModelElement.Fill", ""));
    }

    public int getPropertyCount() {
        // Own indices follow directly after the inherited ones; with no own names this is just
        // m_IndexOffset.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public int getPropertyIndex(String aPropertyName) {
        int index = BeanUtil.indexOf(aPropertyName, m_PropertyNameStrings);
        // A negative result means the name is not one of this class's own, so resolution passes to
        // the superclass.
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
            // With no own properties the switch has only its default branch, so any index at or
            // above m_IndexOffset is rejected. The catch below rewraps that exception with the
            // value and its class, and the index it reports has already been reduced by the
            // offset.
            switch (anIndex) {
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
        return getPropertyValue(m_IndexOffset + index);
    }

    public boolean isLocalPropertyValue(int anIndex) {
        return getLocalPropertyValue(anIndex) != null;
    }

    protected Object getLocalPropertyValue(int anIndex) {
        if (anIndex < m_IndexOffset)
            return super.getLocalPropertyValue(anIndex);
        // No own slots exist, so every index at or above the offset throws here as well.
        switch (anIndex - m_IndexOffset) {
            default:
                throw new IllegalArgumentException("No such property index "
                        + anIndex + " in " + getClass());
        }
    }

    protected Object getDefaultPropertyValue(int anIndex) {
        if (anIndex < m_IndexOffset)
            return super.getDefaultPropertyValue(anIndex);
        // Own indices have no default; only inherited ones are resolved by the superclass.
        return null;
    }

    /**
     * These arrays must be declared above the static block, because static initializers run in
     * textual order and the block reads their lengths.
     */
    private static String[] m_PropertyNameStrings = {};
    private static String[] m_PropertyTypeStrings = {};
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            // Taking the offset from Chunk's static count makes own indices start right after
            // every inherited one. A failure here is only logged, so the class still loads with
            // whatever was assigned before it.
            m_IndexOffset = com.alvator.report2.raw.model.Chunk.getStaticPropertyCount();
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
    public SectionFooter deepCopy() {
        SectionFooter theSectionFooter = new SectionFooter();
        copyInto(theSectionFooter);
        return theSectionFooter;
    }

    protected void copyInto(SectionFooter aSectionFooter) {
        // Superclass state is copied first, then the flag; deepCopy relies on this to fill a
        // freshly constructed instance.
        super.copyInto(aSectionFooter);
        aSectionFooter.m_TableOfContents = m_TableOfContents;
    }

    public void copyAttrs(Element tag) {
        // The flag is always written, as "Yes" or "No", before the superclass adds its own
        // attributes.
        tag.setAttribute("table-of-contents", m_TableOfContents ? "Yes" : "No");
        super.copyAttrs(tag);
    }
}
