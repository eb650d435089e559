/*
 * Cell is a RectHolder bean with one property of its own, Cell.Weight, kept in m_Weight. Its
 * properties share one flat index space: indices below m_IndexOffset (RectHolder's static property
 * count) go to the superclass, and index m_IndexOffset is the weight. Any element added to a cell
 * has its shape resized to the cell's rectangle. Weight setters tell registered change listeners
 * about the change. The inherited LockHandles and Fill properties are hidden and dropped from the
 * property names.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.ChangeListener;
import com.alvator.sax.ChangeNotifier;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A cell is a region that contains raw elements. An element added to a cell
 * takes the cell's bounds.
 */
public class Cell extends RectHolder implements IBean , PropertyImplementor , ChangeNotifier {
    /**
     * These are the same two inherited properties that getPropertyNames removes, so the hidden
     * check and the name set agree.
     */
    public static boolean isHidden(String aMethodName) {
        if (BeanUtil.methodMatches(aMethodName, "RawModelElement.LockHandles"))
            return true;
        if (BeanUtil.methodMatches(aMethodName, "RawModelElement.Fill"))
            return true;
        return false;
    }

    public Cell() {
        // A new cell starts with weight 100, the default that getWeight falls back to.
        setWeight(100);
    }

    public String getTagName() {
        return "cell";
    }

    public void loaded() {
        super.loaded();
    }

    public void dispose() {}

    /**
     * The weight is written only when it is set locally; a null weight leaves the attribute out.
     */
    public void copyAttrs(Element anElement) {
        // Cached properties
        if (m_Weight != null)
            anElement.setAttribute("weight", m_Weight.toString());

        super.copyAttrs(anElement);
    }

    public Object shallowCopy() throws InstantiationException , IllegalAccessException {
        return super.shallowCopy();
    }

    /**
     * A negative weight is clamped to 0 by setWeight. No listener can be registered yet, so the
     * notification here reaches no one.
     */
    public Cell(int aWeight) {
        setWeight(aWeight);
    }

    /**
     * After the superclass adds the element, the element's shape takes the cell's current
     * rectangle. An element with no shape is added unchanged, and the cell itself must have a
     * shape.
     */
    public void addRawElement(RawModelElement anElement) {
        super.addRawElement(anElement);
        Shape aShape = anElement.getShape();
        if (aShape != null)
            aShape.setRect(getShape().getRect());
    }

    protected void doFill() {
        // Fill has no effect on cells
    }

    /**
     * The four Common geometry properties are reported as not editable. Every other index,
     * including Cell.Weight, is editable.
     */
    public boolean isPropertyEditable(int indx) {
        if (indx == getPropertyIndex("Common.Left"))
            return false;
        if (indx == getPropertyIndex("Common.Top"))
            return false;
        if (indx == getPropertyIndex("Common.Width"))
            return false;
        if (indx == getPropertyIndex("Common.Height"))
            return false;
        return true;
    }

    //
    // Change notification
    // 
    public void addChangeListener(ChangeListener aListener) {
        // The set is created on first use. Being a HashSet, it keeps a listener registered twice
        // only once.
        if (m_ChangeListeners == null)
            m_ChangeListeners = new HashSet<ChangeListener>();
        m_ChangeListeners.add(aListener);
    }

    public void removeChangeListener(ChangeListener aListener) {
        if (m_ChangeListeners == null)
            return;
        m_ChangeListeners.remove(aListener);
        // The set is dropped once it is empty, so notifyChanged again skips the loop on its null
        // check.
        if (m_ChangeListeners.size() == 0)
            m_ChangeListeners = null;
    }

    public void notifyChanged(String aPropertyName) {
        // Each listener receives this cell and the property name, in the set's iteration order,
        // which is unspecified.
        if (m_ChangeListeners != null)
            for (ChangeListener aChangeListener : m_ChangeListeners)
                aChangeListener.beanChanged(this,aPropertyName);
    }

    //
    // Property caching
    //
    public void cacheProperties() {
        // Writes the default into every index whose local value is null, so local values hold
        // resolved values afterwards. A null weight becomes 100 through setWeight, which also
        // notifies "Cell.Weight".
        int aPropertyCount = getPropertyCount();
        for (int i = 0; i < aPropertyCount; i++) {
            if (getLocalPropertyValue(i) == null)
                setPropertyValue(i,getDefaultPropertyValue(i));
        }
    }

    public int getWeight() {
        Integer aValue = m_Weight;
        // m_IndexOffset + 1 - 1 is the index of the first own property, Weight, whose default is
        // 100. Example: after setWeight((Integer) null), this returns 100.
        if (aValue == null)
            aValue = (Integer)getDefaultPropertyValue(m_IndexOffset + 1 - 1);
        return aValue;
    }

    public void setWeight(int aValue) {
        // Example: setWeight(-5) stores 0. The notification is sent even when the value is
        // unchanged.
        if (aValue < 0)
            aValue = 0;
        m_Weight = aValue;
        notifyChanged("Cell.Weight");
    }

    /**
     * Unlike the int overload, this one can clear the weight to null, which makes getWeight fall
     * back to 100 and copyAttrs omit the attribute. setPropertyValue goes through this overload.
     */
    public void setWeight(Integer aValue) {
        if (aValue != null && aValue < 0)
            aValue = 0;
        m_Weight = aValue;
        notifyChanged("Cell.Weight");
    }


    /**
     * Null means no local weight.
     */
    protected Integer m_Weight;

    private Set<ChangeListener> m_ChangeListeners;

    public void getPropertyNames(Set<Name> aSet) {
        // Adds own names first, then inherited ones, then removes the two hidden inherited names.
        aSet.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(aSet);
        aSet.remove(Name.apply("RawModelElement.LockHandles",""));
        aSet.remove(Name.apply("RawModelElement.Fill",""));
    }

    public int getPropertyCount() {
        // Own properties follow the inherited ones. If RectHolder has N properties, Cell has N +
        // 1, and Weight is index N.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public int getPropertyIndex(String aPropertyName) {
        // Own names are searched first, so an own name takes precedence over an inherited one with
        // the same text.
        int i = BeanUtil.indexOf(aPropertyName,m_PropertyNameStrings);
        if (i < 0) {
            return super.getPropertyIndex(aPropertyName);
        }
        return i + m_IndexOffset;
    }

    public Property getProperty(Name aPropertyName) {
        int i = BeanUtil.indexOf(aPropertyName.getName(),m_PropertyNameStrings);
        if (i < 0) {
            return super.getProperty(aPropertyName);
        }
        i += m_IndexOffset;
        return new Property(this,i);
    }

    public Name getPropertyName(int indx) {
        if (indx < m_IndexOffset) {
            return super.getPropertyName(indx);
        } else {
            // An index past the last own property goes beyond the array and throws
            // ArrayIndexOutOfBoundsException.
            return m_PropertyNames[indx - m_IndexOffset];
        }
    }

    public PropertyType getPropertyType(int indx) {
        if (indx < m_IndexOffset) {
            return super.getPropertyType(indx);
        } else {
            return m_PropertyTypes[indx - m_IndexOffset];
        }
    }

    public void setPropertyValue(int indx , Object aValue) {
        if (indx < m_IndexOffset) {
            super.setPropertyValue(indx,aValue);
        } else {
            // The value is cast to Integer, and any failure (a bad cast or an unknown index) is
            // rethrown as IllegalArgumentException. Because indx is already reduced, the index in
            // that message is relative to m_IndexOffset.
            try {
                indx -= m_IndexOffset;
                switch (indx) {
                case 0:
                    setWeight((Integer)aValue);
                    break;
                default:
                    throw new IllegalArgumentException("No such property index: " + indx + " in " + getClass());
                }
            } catch (Exception ex) {
                throw new IllegalArgumentException("Error setting " + indx + " with " + aValue + "(" + (aValue == null ? null : aValue.getClass()) + ") : " + ex);
            }
        }
    }

    public Object getPropertyValue(Name aPropertyName) {
        int i = BeanUtil.indexOf(aPropertyName.getName(),m_PropertyNameStrings);
        if (i < 0) {
            return super.getPropertyValue(aPropertyName);
        }
        // Turns the name into an absolute index and reads through the index-based overload.
        return getPropertyValue(m_IndexOffset + i);
    }

    public boolean isLocalPropertyValue(int indx) {
        // A property counts as local only when its stored value is non-null.
        return getLocalPropertyValue(indx) != null;
    }

    protected Object getLocalPropertyValue(int indx) {
        if (indx < m_IndexOffset) {
            return super.getLocalPropertyValue(indx);
        } else {
            switch (indx - m_IndexOffset) {
            case 0:
                return m_Weight;
            default:
                throw new IllegalArgumentException("No such property index " + indx + " in " + getClass());
            }
        }
    }

    /**
     * Cell gives no style-based default for its own property: Weight resolves to 100, the weight a
     * new cell starts with.
     */
    protected Object getDefaultPropertyValue(int indx) {
        if (indx < m_IndexOffset)
            return super.getDefaultPropertyValue(indx);

        return Integer.valueOf(100);
    }

    private static String[] m_PropertyNameStrings = new String[] {
        "Cell.Weight".intern(),
    };
    private static String[] m_PropertyTypeStrings = new String[] {
        "Integer",
    };
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            // A superclass is initialized before its subclass, so RectHolder's count is settled
            // when read here. Any failure is only logged, which can leave the name and type arrays
            // null or partly filled.
            m_IndexOffset = RectHolder.getStaticPropertyCount();
            int aCount = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[aCount] ;
            m_PropertyTypes = new PropertyType[aCount] ;
            for (int i = 0; i < aCount; i++) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        } catch (Throwable t) {
            logError("Error in property initialization",t);
        }
    }

    public static int getIndexOffset() {
        return m_IndexOffset;
    }


    public Cell deepCopy() {
        // The new cell starts at weight 100, which copyInto then overwrites with this cell's
        // value, null included. Listeners are not copied.
        Cell theCopy = new Cell();
        copyInto(theCopy);
        return theCopy;
    }

    protected void copyInto(Cell aCell) {
        super.copyInto(aCell);
        // Assigns the field directly, so no change notification is sent for the copy.
        aCell.m_Weight = m_Weight;
    }
}
