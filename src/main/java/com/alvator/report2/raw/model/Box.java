/*
 * Holds an ordered list of Cell children and adds three properties (name, visibility,
 * keep-together) after the ones RectHolder defines. Properties share one global index space:
 * indices below m_IndexOffset go to the superclass, and the next three map to this class's fields.
 * A null field means the value is not set locally, so reads fall back through the element's style,
 * an inherited parent value, the resource provider's default style and then DefaultStyle. The cell
 * add and remove methods keep each cell's parent pointing at its box, and copyInto deep-copies the
 * cells into the new box.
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

/**
 * Represents a box model element
 *
 */
public abstract class Box extends RectHolder implements IBean, PropertyImplementor, IRawElementHolder, ISplittableElement {

	public static boolean isHidden(String property) { return false; }

	public String getTagName() {
		return "box";
	}

	public void loaded() {
		super.loaded();
		// Each cell gets the loaded callback after the superclass has handled the box itself.
		for (IBean child : m_Cell) {
			child.loaded();
		}
	}

	public void dispose() {
		// The null check lets dispose run twice, since the first call sets the list to null.
		if (m_Cell != null) {
			for (IBean child : m_Cell) {
				child.dispose();
			}
		}
		m_Cell = null;
	}

	public void copyAttrs(Element elem) {
		if (m_Name != null) {
			elem.setAttribute("name", m_Name);
		}
		if (m_Visible != null) {
			// Only locally set values are written, so values that come from a style or a default
			// produce no attribute.
			elem.setAttribute("visible", m_Visible.booleanValue() ? "Yes" : "No");
		}
		if (m_KeepTogether != null) {
			elem.setAttribute("Keep_Together", m_KeepTogether.booleanValue() ? "Yes" : "No");
		}
		super.copyAttrs(elem);
	}

	public Object shallowCopy() throws InstantiationException, IllegalAccessException {
		return super.shallowCopy();
	}

	/* Collection Implemented from IRawElementHolder */

	public int getRawElementCount() {
		return getCellCount();
	}

	public RawModelElement getRawElement(int index) {
		return getCell(index);
	}

	public Iterator getRawElementIterator() {
		return getCellIterator();
	}

	public List getRawElementList() {
		return getCellList();
	}

	public int indexOfRawElement(RawModelElement child) {
		// Only Cell objects are stored, so any other type returns -1 without a search.
		if (child instanceof Cell) {
			return indexOfCell((Cell) child);
		} else {
			return -1;
		}
	}

	public boolean isGrowable() {
		return true;
	}

	@Override
	public boolean isShrinkable() {
		return true;
	}

	/* Collection interface */

	public void addCell(Cell item) {
		// Setting the parent ties the cell to this box; the indexed overload below shifts later
		// cells one place right.
		m_Cell.add(item);
		item.setParent(this);
	}

	public void addCell(int index, Cell item) {
		m_Cell.add(index, item);
		item.setParent(this);
	}

	public void addAllCells(Collection<Cell> items) {
		// The list accepts duplicates, and every item in the collection gets this box as parent.
		m_Cell.addAll(items);
		for (Cell item : items) {
			item.setParent(this);
		}
	}

	public int indexOfCell(Cell item) {
		return m_Cell.indexOf(item);
	}

	public void removeCell(Cell item) {
		// List.remove drops only the first equal entry, yet the parent is cleared even when the
		// item was not in the list.
		m_Cell.remove(item);
		item.setParent(null);
	}

	public void removeAllCells(Collection items) {
		m_Cell.removeAll(items);
		// Every item must be a Cell, and the cast runs only after removeAll has already changed
		// the list.
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			Cell item = (Cell) it.next();
			item.setParent(null);
		}
	}

	public void removeAllCells() {
		// Parents are cleared before the list is emptied, so no removed cell still points here.
		for (Cell item : m_Cell) {
			item.setParent(null);
		}
		m_Cell.clear();
	}

	public Cell getCell(int index) {
		return m_Cell.get(index);
	}

	public int getCellCount() {
		return m_Cell.size();
	}

	public Iterator<Cell> getCellIterator() {
		return m_Cell.iterator();
	}

	public List<Cell> getCellList() {
		// Returns the live list, so changes made through it do not call setParent.
		return m_Cell;
	}

	public void setCellList(List<Cell> list) {
		// Replaces the list as given, without setting parents on the new cells or clearing them on
		// the old ones.
		m_Cell = list;
	}

	/**
	 * Null Boolean fields mean "not set locally", which getLocalPropertyValue and the fallback
	 * chain rely on.
	 */
	protected List<Cell> m_Cell = new ArrayList<Cell>();
	protected String m_Name;
	protected Boolean m_Visible;
	protected Boolean m_KeepTogether;

	/* Property Implemented from PropertyImplementor */

	public void cacheProperties() {
		// Runs over the whole index range, superclass included, and stores each resolved default
		// in place of an unset value; for example, an unset m_Visible becomes whatever
		// getDefaultPropertyValue(offset + 1) returns.
		for (int i = 0, n = getPropertyCount(); i < n; i++) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}

	public String getName() {
		if (m_Name != null) {
			return m_Name;
		} else {
			// Name is local index 0, visibility 1 and keep-together 2, which matches the switch
			// cases below.
			return (String) getDefaultPropertyValue(m_IndexOffset);
		}
	}

	public void setName(String v) {
		m_Name = v;
	}

	public boolean isVisible() {
		Object result = m_Visible;
		if (result == null) {
			result = getDefaultPropertyValue(m_IndexOffset + 1);
		}
		return ((Boolean) result).booleanValue();
	}

	public void setVisible(boolean v) {
		m_Visible = v;
	}

	public void setVisible(Boolean v) {
		m_Visible = v;
	}

	public boolean isKeepTogether() {
		Object result = m_KeepTogether;
		if (result == null) {
			result = getDefaultPropertyValue(m_IndexOffset + 2);
		}
		return ((Boolean) result).booleanValue();
	}

	public void setKeepTogether(boolean v) {
		m_KeepTogether = v;
	}

	public void setKeepTogether(Boolean v) {
		m_KeepTogether = v;
	}

	public void getPropertyNames(Set<Name> c) {
		c.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(c);
	}

	public int getPropertyCount() {
		// For example, if RectHolder reports 10 properties, Box uses indices 10, 11 and 12 and
		// reports 13.
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public static int getStaticPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public int getPropertyIndex(String name) {
		// A name that is not found locally is passed up unchanged, so the superclass resolves its
		// own names.
		int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
		if (index < 0) {
			return super.getPropertyIndex(name);
		} else {
			return m_IndexOffset + index;
		}
	}

	public Property getProperty(Name name) {
		int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
		if (index < 0) {
			return super.getProperty(name);
		} else {
			index += m_IndexOffset;
			return new Property(this, index);
		}
	}

	public Name getPropertyName(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyName(index);
		} else {
			return m_PropertyNames[index - m_IndexOffset];
		}
	}

	public com.alvator.property.PropertyType getPropertyType(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyType(index);
		} else {
			return m_PropertyTypes[index - m_IndexOffset];
		}
	}

	public void setPropertyValue(int index, Object aValue) {
		if (index < m_IndexOffset) {
			super.setPropertyValue(index, aValue);
		} else {
			try {
				index -= m_IndexOffset;
				switch (index) {
					case 0: {
						m_Name = (String) aValue;
						break;
					}
					case 1: {
						m_Visible = (Boolean) aValue;
						break;
					}
					case 2: {
						m_KeepTogether = (Boolean) aValue;
						break;
					}
					default: {
						throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
					}
				}
			} catch (Exception ex) {
				// Wraps both the unknown-index exception and ClassCastException. Here index is
				// already local.
				throw new IllegalArgumentException("Error setting " + index + " with " + aValue + "(" + (aValue == null ? null : aValue.getClass()) + ") : " + ex);
			}
		}
	}

	public Object getPropertyValue(Name name) {
		int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
		if (index < 0) {
			return super.getPropertyValue(name);
		}
		return getPropertyValue(m_IndexOffset + index);
	}

	public boolean isLocalPropertyValue(int index) {
		return getLocalPropertyValue(index) != null;
	}

	protected Object getLocalPropertyValue(int index) {
		// Returns null for an unset field, which is how isLocalPropertyValue and cacheProperties
		// detect unset values.
		if (index < m_IndexOffset) {
			return super.getLocalPropertyValue(index);
		} else {
			switch (index - m_IndexOffset) {
				case 0: {
					return m_Name;
				}
				case 1: {
					return m_Visible;
				}
				case 2: {
					return m_KeepTogether;
				}
				default: {
					throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
				}
			}
		}
	}

	protected Object getDefaultPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getDefaultPropertyValue(index);
		} else {
			Object result = null;
			Name name = m_PropertyNames[index - m_IndexOffset];
			// Resolution order: the element's own style, then the parent (only for names
			// StyleManager marks as inherited), then the resource provider's style named by
			// getDefaultStyle(), then DefaultStyle.current(); the first non-null value wins.
			if (m_Style != null) {
				result = m_Style.getValue(name);
			}
			if (result == null && StyleManager.isInherited(name)) {
				IStyledElement p = getParentStyledElement();
				if (p != null) {
					result = p.getPropertyValue(name);
				}
			}
			if (result == null) {
				IResourceProvider rp = getResourceProvider();
				if (rp != null) {
					IStyle style = rp.getStyle(getDefaultStyle());
					if (style != null) {
						result = style.getValue(name);
					}
				}
			}
			if (result == null) {
				result = DefaultStyle.current().getValue(name);
			}
			return result;
		}
	}

	/**
	 * The order of this array fixes the local indices and must match m_PropertyTypeStrings and
	 * both switch statements.
	 */
	private static String[] m_PropertyNameStrings = {
			"RawElement.Name".intern(),
			"RawElement.Visible".intern(),
			"Common.KeepTogether".intern()
	};

	private static String[] m_PropertyTypeStrings = {
			"String",
			"Boolean",
			"Boolean",
	};

	private static int m_IndexOffset;

	private static Name[] m_PropertyNames;

	private static com.alvator.property.PropertyType[] m_PropertyTypes;

	static {
		try {
			// The offset is read once at class initialisation, so Box's indices always follow all
			// of RectHolder's.
			m_IndexOffset = RectHolder.getStaticPropertyCount();
			int n = m_PropertyNameStrings.length;

			m_PropertyNames = new Name[n];
			m_PropertyTypes = new com.alvator.property.PropertyType[n];
			for (int i = 0; i < n; i++) {
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
		} catch (Throwable t) {
			// Failures are logged rather than thrown, so the class still loads and the name and
			// type arrays may stay unset.
			logError("Error in property initialization", t);
		}
	}

	public static int getIndexOffset() { return m_IndexOffset; }

	public abstract Box deepCopy();

	protected void copyInto(Box newObject) {
		super.copyInto(newObject);
		newObject.m_Name = m_Name;
		newObject.m_Visible = m_Visible;
		newObject.m_KeepTogether = m_KeepTogether;

		// A fresh list keeps the copy's cells apart from the original's; addCell sets each
		// deep-copied cell's parent to the new box.
		newObject.m_Cell = new ArrayList<Cell>();
		for (Iterator it = m_Cell.iterator(); it.hasNext(); ) {
			Cell ref = (Cell) it.next();
			newObject.addCell(ref.deepCopy());
		}
	}

}
