/*
 * Models one report section as a bean. It holds plain attributes (name, page setup, data source,
 * border, show flags), three render scripts exposed as indexed properties, single child parts, and
 * lists of groups and ruler marks. Indexes for the scripts come after those of StyledElement,
 * shifted by m_IndexOffset, which the static initializer sets once per class load. loaded() runs
 * after loading and reaches every child, dispose() tears children down and clears their
 * references, and deepCopy/copyInto clone the whole tree and point each cloned part back at the
 * new section. Changes to the group and ruler mark lists are reported to registered
 * ChangeListeners.
 */
package com.alvator.report2.raw.model;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.ChangeListener;
import com.alvator.sax.ChangeNotifier;
import com.alvator.sax.IBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Section extends StyledElement implements IBean, PropertyImplementor,
	ChangeNotifier, IRenderScriptHolder {

	/**
	 * Holds the locally set scripts; null means not set here, and the getters then fall back to
	 * getDefaultPropertyValue, which returns null for these indexes.
	 */
	protected Script m_RenderIf;
	protected Script m_OnRenderBegin;
	protected Script m_OnRenderEnd;

	/**
	 * The watermark is the only child part whose setter does not call setSection on it.
	 */
	protected SectionInvocation m_Watermark;
	protected SectionHeader m_SectionHeader; 
	protected SectionFooter m_SectionFooter;
	protected PageHeader m_PageHeader;
	protected PageFooter m_PageFooter;
	protected Detail m_Detail;

	/**
	 * Starts empty and is replaced by null in dispose(), so the group methods below need a section
	 * that has not been disposed.
	 */
	protected List<Group> m_Group = new ArrayList<Group>(); 
	protected List<RulerMark> m_RulerMark = new ArrayList<RulerMark>(); 
	/**
	 * Skipped by Java serialization because it is transient; shallowCopy and copyInto pass the
	 * same reference on instead of copying it.
	 */
	protected transient IResourceProvider m_RawReport;

	/**
	 * Default values written out by copyAttrs; the show and page flags always appear there as
	 * "Yes" or "No".
	 */
	protected String m_Name = "";
	protected String m_PageSetup = "";
	protected String m_DataSource = "";
	protected String m_BorderStyle = "None";
	protected String m_BorderColor = "Black";
	protected boolean m_ShowSectionHeader = true;
	protected boolean m_ShowSectionFooter = true;
	protected boolean m_ShowPageHeader = true;
	protected boolean m_ShowPageFooter = true;
	protected boolean m_KeepBlankPages = false;
	protected boolean m_ResetPageCount = false;

	/**
	 * Position i in this array is property index m_IndexOffset + i and matches case i in
	 * setPropertyValue and getLocalPropertyValue, so the order must stay aligned with those
	 * switches and with m_PropertyTypeStrings.
	 */
	private static String m_PropertyNameStrings[] = {
		"Section.RenderIf".intern(),
		"Section.OnRenderBegin".intern(),
		"Section.OnRenderEnd".intern(),
	};
	/**
	 * Parallel to m_PropertyNameStrings, one type name per property at the same position.
	 */
	private static String m_PropertyTypeStrings[] = {
		Script.class.getSimpleName(),
		Script.class.getSimpleName(),
		Script.class.getSimpleName(),
	};
	/**
	 * Set to StyledElement's static property count; if that count were 10, RenderIf would be index
	 * 10, OnRenderBegin 11 and OnRenderEnd 12.
	 */
	private static int m_IndexOffset;
	private static Name m_PropertyNames[];
	private static PropertyType m_PropertyTypes[];

	/**
	 * Created on the first addChangeListener and set back to null when the last listener is
	 * removed, so null means no listeners.
	 */
	private Set<ChangeListener> m_ChangeListeners;


	static {
		// Any Throwable is logged and not rethrown, so the class still loads even when a name or
		// type lookup fails.
		try {
			m_IndexOffset = StyledElement.getStaticPropertyCount();

			int count = m_PropertyNameStrings.length;
			m_PropertyNames = new Name[count];
			m_PropertyTypes = new PropertyType[count];
			for (int i = 0; i < count; ++i) {
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
		}
		catch(Throwable th) {
			logError("Error in property initialization", th);
		}
	}


	/**
	 * No property name is hidden for this class; every input gives false.
	 */
	public static boolean isHidden(String propName) {
		return false;
	}

	public String getTagName() {
		return "section";
	}

	/**
	 * Called after the bean is loaded. A bean should overwrite this 
	 * method to initialize itself as the processing required to set 
	 * the state of an object may be longer than during the object construction.
	 */
	public void loaded() {
		// The superclass is initialized first, then each non-null part, then every group and ruler
		// mark.
		super.loaded();
		if (m_RenderIf != null) m_RenderIf.loaded(); 
		if (m_OnRenderBegin != null) m_OnRenderBegin.loaded(); 
		if (m_OnRenderEnd != null) m_OnRenderEnd.loaded(); 
		if (m_Watermark != null) m_Watermark.loaded(); 
		if (m_SectionHeader != null) m_SectionHeader.loaded(); 
		if (m_SectionFooter != null) m_SectionFooter.loaded(); 
		if (m_PageHeader != null) m_PageHeader.loaded(); 
		if (m_PageFooter != null) m_PageFooter.loaded(); 
		if (m_Detail != null) m_Detail.loaded(); 
		for(IBean bean : m_Group) { bean.loaded(); }
		for(IBean bean : m_RulerMark) { bean.loaded(); }
	}

	/** Called when the bean is removed.	 */
	public void dispose() {
		// Each part is disposed and its field cleared, so later null checks in loaded() and
		// copyInto skip it.
		if (m_RenderIf != null) {
			m_RenderIf.dispose();
			m_RenderIf = null;
		}
		if (m_OnRenderBegin != null) {
			m_OnRenderBegin.dispose();
			m_OnRenderBegin = null;
		}
		if (m_OnRenderEnd != null) {
			m_OnRenderEnd.dispose();
			m_OnRenderEnd = null;
		}
		if (m_Watermark != null) {
			m_Watermark.dispose();
			m_Watermark = null;
		}
		if (m_SectionHeader != null) {
			m_SectionHeader.dispose();
			m_SectionHeader = null;
		}
		if (m_SectionFooter != null) {
			m_SectionFooter.dispose();
			m_SectionFooter = null;
		}
		if (m_PageHeader != null) {
			m_PageHeader.dispose();
			m_PageHeader = null;
		}
		if (m_PageFooter != null) {
			m_PageFooter.dispose();
			m_PageFooter = null;
		}
		if (m_Detail != null) {
			m_Detail.dispose();
			m_Detail = null;
		}
		// After disposing the list contents, both lists are replaced by null.
		if (m_Group != null) {
			for(IBean bean : m_Group) {
				bean.dispose();
			}
		}
		m_Group = null;
		if (m_RulerMark != null) {
			for(IBean bean : m_RulerMark) {
				bean.dispose();
			}
		}
		m_RulerMark = null;
	}

	/**
	 * Null string attributes are left out, but the six flags are always written; the superclass
	 * writes its attributes after these.
	 */
	public void copyAttrs(Element e) {
		if (m_Name != null) {
			e.setAttribute("name", m_Name);
		}
		if (m_PageSetup != null) {
			e.setAttribute("page-setup-ref", m_PageSetup);
		}
		if (m_DataSource != null) {
			e.setAttribute("data-source", m_DataSource);
		}
		if (m_BorderStyle != null) {
			e.setAttribute("border-style", m_BorderStyle);
		}
		if (m_BorderColor != null) {
			e.setAttribute("border-color", m_BorderColor);
		}
		e.setAttribute("show-header", m_ShowSectionHeader ? "Yes" : "No");
		e.setAttribute("show-footer", m_ShowSectionFooter ? "Yes" : "No");
		e.setAttribute("show-page-header", m_ShowPageHeader ? "Yes" : "No");
		e.setAttribute("show-page-footer", m_ShowPageFooter ? "Yes" : "No");

		e.setAttribute("keep-blank-pages", m_KeepBlankPages ? "Yes" : "No");
		e.setAttribute("reset-page-count", m_ResetPageCount ? "Yes" : "No");

		super.copyAttrs(e);
	}

	/** Returns Shallow copy of this object. */
	public Object shallowCopy()
		throws InstantiationException, IllegalAccessException {
		// Only the report reference and the scalar attributes are assigned here; scripts, child
		// parts, groups and ruler marks are not.
		Section copy = (Section)super.shallowCopy();
		copy.m_RawReport = m_RawReport;
		copy.m_Name = m_Name;
		copy.m_PageSetup = m_PageSetup;
		copy.m_DataSource = m_DataSource;
		copy.m_BorderStyle = m_BorderStyle;
		copy.m_BorderColor = m_BorderColor;
		copy.m_ShowSectionHeader = m_ShowSectionHeader;
		copy.m_ShowSectionFooter = m_ShowSectionFooter;
		copy.m_ShowPageHeader = m_ShowPageHeader;
		copy.m_ShowPageFooter = m_ShowPageFooter;
		copy.m_KeepBlankPages = m_KeepBlankPages;
		copy.m_ResetPageCount = m_ResetPageCount;
		return copy;
	}

	/**
	 * Can return null if setName(null) was called.
	 */
	public String toString() {
		return m_Name;
	}

	public void renameSection(String oldName, String newName) {
	}

	/**
	 * Returns parent resource provider
	 */
	public IResourceProvider getResourceProvider() {
		return m_RawReport;
	}

	/**
	 * Returns parent style provider.
	 */
	public IStyledElement getParentStyledElement() {
		// Returns the report only when it is also an IStyledElement, otherwise null.
		if (m_RawReport instanceof IStyledElement) {
			return (IStyledElement)m_RawReport;
		}
		return null;
	}

	/**
	 * Looks up the report's DataSource by this section's data source name, then asks the
	 * DataSourceManager from Elixir for the source with that DataSource's name and returns its
	 * schema; any exception on the way, including a null report or an unknown name, gives null.
	 */
	public DataSchema getSchema() {
		try {
			DataSource ds = m_RawReport.getDataSource(m_DataSource);
			DataSourceManager dsManager = Elixir.get(DataSourceManager.class);
			return dsManager.getDataSource(
				dsManager,
				ds.getDataSourceName()).getSchema();
		}
		catch(Exception e) { }
		return null;
	}

	public SectionInvocation getWatermark() { return m_Watermark; }
	public void setWatermark(SectionInvocation obj) { this.m_Watermark = obj; }

	public SectionHeader getSectionHeader() { return m_SectionHeader; }
	public void setSectionHeader(SectionHeader obj) { 
		this.m_SectionHeader = obj; 
		// Points the new header back at this section; passing null fails with a
		// NullPointerException at this call, after the field is already set.
		this.m_SectionHeader.setSection(this);
	}

	public SectionFooter getSectionFooter() { return m_SectionFooter; }
	public void setSectionFooter(SectionFooter obj) { 
		this.m_SectionFooter = obj; 
		this.m_SectionFooter.setSection(this);
	}

	public PageHeader getPageHeader() { return m_PageHeader; }
	public void setPageHeader(PageHeader obj) { 
		this.m_PageHeader = obj; 
		this.m_PageHeader.setSection(this);
	}

	public PageFooter getPageFooter() { return m_PageFooter; }
	public void setPageFooter(PageFooter obj) { 
		this.m_PageFooter = obj; 
		this.m_PageFooter.setSection(this);
	}

	public Detail getDetail() { return m_Detail; }
	public void setDetail(Detail obj) { 
		this.m_Detail = obj; 
		this.m_Detail.setSection(this);
	}

	/**
	 * Links the group to this section before listeners hear "Section.Group".
	 */
	public void addGroup(Group obj) {
		m_Group.add(obj);
		obj.setSection(this);
		notifyChanged("Section.Group");
	}

	public void addGroup(int index, Group obj) {
		m_Group.add(index, obj);
		obj.setSection(this);
		notifyChanged("Section.Group");
	}

	/**
	 * Appends the whole collection first, links each group, then sends a single notification.
	 */
	public void addAllGroups(Collection<Group> objList) {
		m_Group.addAll(objList);
		for(Group obj : objList) {
			obj.setSection(this);
		}
		notifyChanged("Section.Group");
	}

	public int indexOfGroup(Group obj) {
		return m_Group.indexOf(obj);
	}

	/**
	 * Clears the group's section link even if the group was not in the list.
	 */
	public void removeGroup(Group obj) {
		m_Group.remove(obj);
		obj.setSection(null);
		notifyChanged("Section.Group");
	}

	/**
	 * The raw collection is removed from the list before its elements are cast to Group, so a
	 * non-Group element throws ClassCastException after the removal has already happened.
	 */
	public void removeAllGroups(Collection objList) {
		m_Group.removeAll(objList);
		for(Group obj : (Collection<Group>)objList) {
			obj.setSection(null);
		}
		notifyChanged("Section.Group");
	}

	/**
	 * Unlinks every group before clearing, so no group still points at this section afterwards.
	 */
	public void removeAllGroups() {
		for(Group g: m_Group) {
			g.setSection(null);
		}
		m_Group.clear();
		notifyChanged("Section.Group");
	}

	public Group getGroup(int index) {
		return m_Group.get(index);
	}

	public int getGroupCount() {
		return m_Group.size();
	}

	public Iterator<Group> getGroupIterator() {
		return m_Group.iterator();
	}

	/**
	 * Returns the live list; changes made through it skip setSection and notifyChanged.
	 */
	public List<Group> getGroupList() {
		return m_Group;
	}

	/**
	 * Unlike addGroup, does not call setSection on the groups in the new list.
	 */
	public void setGroupList(List<Group> obj) { 
		this.m_Group = obj; 
		notifyChanged("Section.Group");
	}


	/**
	 * Ruler marks get no back link to the section; only listeners are told, with id
	 * "Section.RulerMark".
	 */
	public void addRulerMark(RulerMark obj) {
		m_RulerMark.add(obj);
		notifyChanged("Section.RulerMark");
	}

	public void addRulerMark(int index, RulerMark obj) {
		m_RulerMark.add(index, obj);
		notifyChanged("Section.RulerMark");
	}

	public void addAllRulerMarks(Collection<RulerMark> objList) {
		m_RulerMark.addAll(objList);
		notifyChanged("Section.RulerMark");
	}

	public int indexOfRulerMark(RulerMark obj) {
		return m_RulerMark.indexOf(obj);
	}

	public void removeRulerMark(RulerMark obj) {
		m_RulerMark.remove(obj);
		notifyChanged("Section.RulerMark");
	}

	public void removeAllRulerMarks(Collection objList) {
		m_RulerMark.removeAll(objList);
		notifyChanged("Section.RulerMark");
	}

	public void removeAllRulerMarks() {
		m_RulerMark.clear();
		notifyChanged("Section.RulerMark");
	}

	public RulerMark getRulerMark(int index) {
		return m_RulerMark.get(index);
	}

	public int getRulerMarkCount() {
		return m_RulerMark.size();
	}

	public Iterator<RulerMark> getRulerMarkIterator() {
		return m_RulerMark.iterator();
	}

	public List<RulerMark> getRulerMarkList() {
		return m_RulerMark;
	}

	public void setRulerMarkList(List<RulerMark> obj) { 
		this.m_RulerMark = obj; 
		notifyChanged("Section.RulerMark");
	}


	// @return a transient field
	public IResourceProvider getRawReport() { return m_RawReport; }
	// set a transient field
	public void setRawReport(IResourceProvider obj) { this.m_RawReport = obj; }

	public String getName() { return m_Name; }
	/**
	 * Stores the trimmed name, so "  Main " becomes "Main"; null is kept as null.
	 */
	public void setName(String name) {
		m_Name = name;
		if (m_Name != null) {
		    m_Name = m_Name.trim();
		}
	}

	public String getPageSetup() { return m_PageSetup; }
	public void setPageSetup(String name) {
		m_PageSetup = name;
		if (m_PageSetup != null) {
		    m_PageSetup = m_PageSetup.trim();
		}
	}

	public String getDataSource() { return m_DataSource; }
	public void setDataSource(String name) {
		m_DataSource = name;
		if (m_DataSource != null) {
		    m_DataSource = m_DataSource.trim();
		}
	}

	public String getBorderStyle() { return m_BorderStyle; }
	public void setBorderStyle(String obj) { this.m_BorderStyle = obj; }

	public String getBorderColor() { return m_BorderColor; }
	public void setBorderColor(String obj) { this.m_BorderColor = obj; }

	public boolean isShowSectionHeader() { return m_ShowSectionHeader; }
	public void setShowSectionHeader(boolean obj) { this.m_ShowSectionHeader = obj; }

	public boolean isShowSectionFooter() { return m_ShowSectionFooter; }
	public void setShowSectionFooter(boolean obj) { this.m_ShowSectionFooter = obj; }

	public boolean isShowPageHeader() { return m_ShowPageHeader; }
	public void setShowPageHeader(boolean obj) { this.m_ShowPageHeader = obj; }

	public boolean isShowPageFooter() { return m_ShowPageFooter; }
	public void setShowPageFooter(boolean obj) { this.m_ShowPageFooter = obj; }
	
	public boolean isKeepBlankPages() { return m_KeepBlankPages; }
	public void setKeepBlankPages(boolean obj) { this.m_KeepBlankPages = obj; }

	public boolean isResetPageCount() { return m_ResetPageCount; }
	public void setResetPageCount(boolean obj) { this.m_ResetPageCount = obj; }


	/** Implementation for ChangeNotifier interface */
	public void addChangeListener(ChangeListener l) { 
		// Backed by a HashSet, so adding the same listener twice keeps one entry and notification
		// order is not defined.
		if (m_ChangeListeners == null) {
			m_ChangeListeners = new HashSet<ChangeListener>();
		}
		m_ChangeListeners.add(l);
	}

	/**
	 * Needs an earlier addChangeListener, because the set is null while no listener exists.
	 */
	public void removeChangeListener(ChangeListener l) { 
		m_ChangeListeners.remove(l);
		if (m_ChangeListeners.size() == 0) {
			m_ChangeListeners = null;
		}
	}

	/**
	 * Sends the bean and the change id to each registered listener; does nothing when none are
	 * registered.
	 */
	public void notifyChanged(String id) { 
		if (m_ChangeListeners != null) {
			for(ChangeListener l: m_ChangeListeners) {
				l.beanChanged(this, id);
			}
		}
	}


	/** Cache all properties into this instance. */
	public void cacheProperties() {
		// Walks every index, including the superclass ones, and fills only the unset slots with
		// their defaults; for this class's three scripts the default is null, so they stay unset.
		int count = getPropertyCount();
		for(int i = 0; i < count; ++i) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}

	public Script getRenderIf() {
		if (m_RenderIf != null) return m_RenderIf;
		// m_IndexOffset + 1 - 1 is the index of the first entry in m_PropertyNameStrings.
		return (Script)getDefaultPropertyValue(m_IndexOffset + 1 - 1); 
	}
	public void setRenderIf(Script obj) {
		this.m_RenderIf = obj; 
		if (this.m_RenderIf != null) {
			// Gives the script the element name for this slot; setPropertyValue sets the same tag.
			this.m_RenderIf.setTagName("render-if");
		}
	}
	public Script getOnRenderBegin() {
		if (m_OnRenderBegin != null) return m_OnRenderBegin;
		return (Script)getDefaultPropertyValue(m_IndexOffset + 2 - 1); 
	}
	public void setOnRenderBegin(Script obj) {
		this.m_OnRenderBegin = obj; 
		if (this.m_OnRenderBegin != null) {
			this.m_OnRenderBegin.setTagName("on-render-begin");
		}
	}
	public Script getOnRenderEnd() {
		if (m_OnRenderEnd != null) return m_OnRenderEnd;
		return (Script)getDefaultPropertyValue(m_IndexOffset + 3 - 1); 
	}
	public void setOnRenderEnd(Script obj) {
		this.m_OnRenderEnd = obj; 
		if (this.m_OnRenderEnd != null) {
			this.m_OnRenderEnd.setTagName("on-render-end");
		}
	}



	/** PropertyImplementor interface implementation */
	public void getPropertyNames(Set<Name> set)
	{
		// Adds this class's names first, then the superclass adds its own to the same set.
		set.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(set);
	}

	public int getPropertyCount() {
		// The superclass count plus three; with an offset of 10 this gives 13.
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public static int getStaticPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}


	/**
	 * Checks this class's names first; "Section.OnRenderBegin" is found at 1 and maps to
	 * m_IndexOffset + 1, while names not found here go to the superclass.
	 */
	public int getPropertyIndex(String property) {
		int i = BeanUtil.indexOf(property, m_PropertyNameStrings);
		if (i < 0)
			return super.getPropertyIndex(property);
		return i + m_IndexOffset;
	}

	public Property getProperty(Name propertyName)
	{
		int i = BeanUtil.indexOf(propertyName.getName(), m_PropertyNameStrings);
		if (i < 0)
			return super.getProperty(propertyName);
		return new Property(this, i + m_IndexOffset);
	}

	/**
	 * Indexes below the offset go to the superclass; an index at or past m_IndexOffset + 3 runs
	 * off the end of the array.
	 */
	public Name getPropertyName(int index) {
		if (index < m_IndexOffset)
			return super.getPropertyName(index);
		return m_PropertyNames[index - m_IndexOffset];
	}

	public PropertyType getPropertyType(int index) {
		if (index < m_IndexOffset)
			return super.getPropertyType(index);
		return m_PropertyTypes[index - m_IndexOffset];
	}

	/**
	 * Each slot sets the same tag name as its typed setter, so both paths leave the script in the
	 * same state.
	 */
	public void setPropertyValue(int index, Object value) {
		if (index < m_IndexOffset) {
			super.setPropertyValue(index, value);
		}
		else {
			try {
				// From here on the index is relative, so both exception messages report it; with
				// an offset of 10, index 15 is reported as 5.
				index -= m_IndexOffset;
				switch(index) {
					case 0:
						this.m_RenderIf = (Script) value; 
						if (this.m_RenderIf != null) {
							this.m_RenderIf.setTagName("render-if");
						}
						break;
					case 1:
						this.m_OnRenderBegin = (Script) value; 
						if (this.m_OnRenderBegin != null) {
							this.m_OnRenderBegin.setTagName("on-render-begin");
						}
						break;
					case 2:
						this.m_OnRenderEnd = (Script) value; 
						if (this.m_OnRenderEnd != null) {
							this.m_OnRenderEnd.setTagName("on-render-end");
						}
						break;
					default:
						throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
				}
			}
			catch(Exception e) {
				// Wraps both a bad cast and the unknown-index exception thrown above in a new
				// IllegalArgumentException.
				throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
			}
		}
	}

	public Object getPropertyValue(Name propertyName)
	{
		// Own names resolve to an absolute index, then the int overload supplies the value.
		int i = BeanUtil.indexOf(propertyName.getName(), m_PropertyNameStrings);
		if (i < 0)
			return super.getPropertyValue(propertyName);

		return getPropertyValue(m_IndexOffset + i);
	}

	/**
	 * A value counts as local only when it is stored in this object and is not null.
	 */
	public boolean isLocalPropertyValue(int index) { return getLocalPropertyValue(index) != null; }
	protected Object getLocalPropertyValue(int index) {
		if (index < m_IndexOffset)
			return super.getLocalPropertyValue(index);

		switch(index - m_IndexOffset) {
			case 0: return m_RenderIf;
			case 1: return m_OnRenderBegin;
			case 2: return m_OnRenderEnd;
		}
		throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
	}

	/**
	 * Every index at or above the offset falls to the default case and yields null.
	 */
	protected Object getDefaultPropertyValue(int index) {
		if (index < m_IndexOffset)
			return super.getDefaultPropertyValue(index);

		switch(index) {
			default: 
				return null;
		}
	}


	public static int getIndexOffset() { return m_IndexOffset; }


	/** Complete Deep copy of this object. */
	public Section deepCopy() {
		// Always creates a plain Section, whatever the runtime class of this object.
		Section copy = new Section();
		copyInto(copy);
		return copy;
	}

	protected void copyInto(Section copy) {
		// Copies the superclass state first, then the attributes; the report reference is shared,
		// not copied, and change listeners are not carried over.
		super.copyInto(copy); 
		copy.m_RawReport = m_RawReport;
		copy.m_Name = m_Name;
		copy.m_PageSetup = m_PageSetup;
		copy.m_DataSource = m_DataSource;
		copy.m_BorderStyle = m_BorderStyle;
		copy.m_BorderColor = m_BorderColor;
		copy.m_ShowSectionHeader = m_ShowSectionHeader;
		copy.m_ShowSectionFooter = m_ShowSectionFooter;
		copy.m_ShowPageHeader = m_ShowPageHeader;
		copy.m_ShowPageFooter = m_ShowPageFooter;
		copy.m_KeepBlankPages = m_KeepBlankPages;
		copy.m_ResetPageCount = m_ResetPageCount;
		// Scripts and the watermark are deep copied, but the copies are not re-linked to anything.
		if (m_RenderIf != null) {
			copy.m_RenderIf = m_RenderIf.deepCopy(); 
		}
		if (m_OnRenderBegin != null) {
			copy.m_OnRenderBegin = m_OnRenderBegin.deepCopy(); 
		}
		if (m_OnRenderEnd != null) {
			copy.m_OnRenderEnd = m_OnRenderEnd.deepCopy(); 
		}
		if (m_Watermark != null) {
			copy.m_Watermark = m_Watermark.deepCopy(); 
		}
		// Each copied part is pointed at the new section so it does not refer back to this one.
		if (m_SectionHeader != null) {
			copy.m_SectionHeader = m_SectionHeader.deepCopy(); 
			copy.m_SectionHeader.setSection(copy);
		}
		if (m_SectionFooter != null) {
			copy.m_SectionFooter = m_SectionFooter.deepCopy(); 
			copy.m_SectionFooter.setSection(copy);
		}
		if (m_PageHeader != null) {
			copy.m_PageHeader = m_PageHeader.deepCopy(); 
			copy.m_PageHeader.setSection(copy);
		}
		if (m_PageFooter != null) {
			copy.m_PageFooter = m_PageFooter.deepCopy(); 
			copy.m_PageFooter.setSection(copy);
		}
		if (m_Detail != null) {
			copy.m_Detail = m_Detail.deepCopy(); 
			copy.m_Detail.setSection(copy);
		}
		// Fresh lists replace whatever the target held; copying through addGroup links each cloned
		// group to the copy and notifies the copy's listeners once per group.
		copy.m_Group = new ArrayList<Group>();
		for(Group obj: m_Group) {
			copy.addGroup(obj.deepCopy());
		}
		copy.m_RulerMark = new ArrayList<RulerMark>();
		for(RulerMark obj: m_RulerMark) {
			copy.addRulerMark(obj.deepCopy());
		}
	}


}
