/*
 * Chunk is an abstract report element that holds raw child elements, an ordered list of ruler
 * marks, three URL link attributes and an optional layout script. It exposes the URL attributes
 * and the script as indexed properties numbered after those of RawElementHolder. A property read
 * uses the local field when it is set. Otherwise it falls back through the chunk's own style, the
 * parent section for inherited properties, the resource provider's default style and finally the
 * global default style. Ruler-mark changes are announced to registered change listeners, and a
 * nested tree model presents the element hierarchy to Swing trees with this chunk as its root.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.DefaultStyle;
import com.alvator.property.IStyle;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.report2.raw.IChunkPanel;
import com.alvator.report2.raw.StyleManager;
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

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class Chunk extends RawElementHolder implements IBean, PropertyImplementor, ChangeNotifier, IChunk {

    public abstract Chunk deepCopy();

    /**
     * No property name is reported as hidden; the method returns false for every input.
     */
    public static boolean isHidden(String name) { return false; }

/* --------------------- Chunk ------------------- */

    public Chunk() {
        // Every new chunk starts with a height of 1440; callers may change it afterwards through
        // setHeight.
        setHeight(1440);
    }

// ------------------ definitions ------------------

    public String getTagName() { return "chunk"; }

// ------------------------ load -------------------

    // overridden methods
    public void loaded() {
        // The superclass finishes loading first, then the layout script and each ruler mark are
        // told that loading is complete.
        super.loaded();
        if (m_OnLayout != null) {
            m_OnLayout.loaded();
        }
        for (IBean ii : m_RulerMark) {
            ii.loaded();
        }
    }

    /**
     * Releases the script and every ruler mark, then leaves the ruler-mark list null, so loaded()
     * or any ruler-mark method on a disposed chunk throws a NullPointerException.
     */
    public void dispose() {
        if (m_OnLayout != null) {
            m_OnLayout.dispose();
            m_OnLayout = null;
        }
        if (m_RulerMark != null) {
            for (IBean ii : m_RulerMark) {
                ii.dispose();
            }
        }
        m_RulerMark = null;
    }

// ----------------------- copy --------------------

    public void copyAttrs(Element element) {
        // Only locally set values are written; an attribute left null is omitted, so a reload
        // falls back to the style-derived default instead of storing a copy of it.
        if (m_URL != null)
            element.setAttribute("url", m_URL);
        if (m_URLDescription != null)
            element.setAttribute("url-description", m_URLDescription);
        if (m_URLTarget != null)
            element.setAttribute("url-target", m_URLTarget);
        super.copyAttrs(element);
    }

    // implementation of IBean
    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        // The superclass produces the copy; the section and panel links are then set on it, so the
        // copy points at the same owning section and panel as this chunk.
        Chunk copy = (Chunk)super.shallowCopy();
        copy.setSection(m_Section);
        copy.setChunkPanel(m_ChunkPanel);
        return copy;
    }

    /**
     * URL strings are shared, while the layout script and each ruler mark are deep-copied, so
     * editing the copy's script or marks leaves this chunk untouched.
     */
    protected void copyInto(Chunk copy) {
        super.copyInto(copy);
        copy.m_URL = m_URL;
        copy.m_URLDescription = m_URLDescription;
        copy.m_URLTarget = m_URLTarget;
        copy.setSection(m_Section);
        copy.setChunkPanel(m_ChunkPanel);
        if (m_OnLayout != null) {
            copy.m_OnLayout = m_OnLayout.deepCopy();
        }
        // A fresh list keeps the copy from sharing this chunk's list; each addRulerMark call also
        // fires a "Chunk.RulerMark" change on the copy.
        copy.m_RulerMark = new ArrayList<RulerMark>();
        for(RulerMark r : m_RulerMark)
            copy.addRulerMark(r.deepCopy());
    }

// ----------------------------------

    public void repaint() {
        // Does nothing while the chunk is not attached to a panel.
        if (m_ChunkPanel != null) {
            m_ChunkPanel.repaintBody();
        }
    }

// ---------------------- properties ------------------

    // overriding methods
    public IStyledElement getParentStyledElement() {
        // The section is the parent consulted by getDefaultPropertyValue when a property is
        // inherited.
        return getSection(); 
    }

// --------------------- ruler marks ------------------

    public void addRulerMark(RulerMark mark) { 
        // Every ruler-mark mutator fires the "Chunk.RulerMark" change key after the list is
        // modified.
        m_RulerMark.add(mark); 
        notifyChanged("Chunk.RulerMark");
    }
    /**
     * Throws IndexOutOfBoundsException when index is negative or greater than the current mark
     * count.
     */
    public void addRulerMark(int index, RulerMark mark) {
        m_RulerMark.add(index, mark); 
        notifyChanged("Chunk.RulerMark");
    }
    public void addAllRulerMarks(Collection<RulerMark> marks) { 
        m_RulerMark.addAll(marks); 
        notifyChanged("Chunk.RulerMark");
    }
    public int indexOfRulerMark(RulerMark mark) { 
        // Returns -1 when the mark is not in the list.
        return m_RulerMark.indexOf(mark); 
    }
    public void removeRulerMark(RulerMark mark) {
        // Removes only the first equal mark, and still notifies listeners when nothing was
        // removed.
        m_RulerMark.remove(mark); 
        notifyChanged("Chunk.RulerMark");
    }
    public void removeAllRulerMarks(Collection marks) {
        m_RulerMark.removeAll(marks); 
        notifyChanged("Chunk.RulerMark");
    }
    public void removeAllRulerMarks() {
        m_RulerMark.clear(); 
        notifyChanged("Chunk.RulerMark");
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
        // Returns the live list, so changes made through it reach this chunk but fire no change
        // notification.
        return m_RulerMark;
    }
    public void setRulerMarkList(List<RulerMark> list) {
        // The given list is stored as is, not copied, so later changes the caller makes to it show
        // up here without notification.
        m_RulerMark = list;
        notifyChanged("Chunk.RulerMark");
    }
    public Section getSection() {
        return m_Section;
    }
    public void setSection(Section section) {
        // Neither the section nor the panel setter notifies change listeners.
        m_Section = section;
    }
    public IChunkPanel getChunkPanel() {
        return m_ChunkPanel;
    }
    public void setChunkPanel(IChunkPanel panel) {
        m_ChunkPanel = panel;
    }
    
    protected List<RulerMark> m_RulerMark = new ArrayList<RulerMark>();
    
    protected String m_URL;
    protected String m_URLDescription;
    protected String m_URLTarget;
    
    /**
     * Transient: the section and panel links are skipped by Java serialization and must be set
     * again afterwards.
     */
    protected transient Section m_Section;
    protected transient IChunkPanel m_ChunkPanel;
    
/* ------------------- Change Notifier -------------- */

    private Set<ChangeListener> m_ChangeListeners;

    public void addChangeListener(ChangeListener cl) {
        // The listener set is created lazily; being a HashSet, it ignores duplicate registrations
        // and gives no fixed notification order.
        if (m_ChangeListeners == null)
            m_ChangeListeners = new HashSet<ChangeListener>();
        m_ChangeListeners.add(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        if (m_ChangeListeners == null)
            return;
        m_ChangeListeners.remove(cl);
        // An empty set is dropped so that notifyChanged has nothing to iterate until a listener is
        // added again.
        if (m_ChangeListeners.size() == 0)
            m_ChangeListeners = null;
    }

    /**
     * Each listener receives this chunk together with the property key that changed.
     */
    public void notifyChanged(String propKey) {
        if (m_ChangeListeners != null)
            for (ChangeListener ii : m_ChangeListeners)
                ii.beanChanged(this, propKey);
    }
 
// ----------------------- TreeModel ---------------------

    // implemented methods
    public MyTreeModel getTreeModel() { return m_TreeModel; }

    /**
     * Adapts the raw element hierarchy to Swing's TreeModel: any IRawElementHolder is a branch,
     * and every other node is a leaf.
     */
    public static class MyTreeModel implements TreeModel {

        public MyTreeModel(Object root) { m_Root = root; }

        /**
         * Every public fire method sets the dirty flag; only setDirty clears it.
         */
        public boolean isDirty() { return m_IsDirty; }
        public void setDirty(boolean isDirty) { m_IsDirty = isDirty; }

        public synchronized void addTreeModelListener(TreeModelListener ll) {
            m_Listeners.add(ll);
        }
        public synchronized void removeTreeModelListener(TreeModelListener ll) {
            m_Listeners.remove(ll);
        }
 // ---------------------- TreeModel ---------------------
        public Object getChild(Object parent, int index) {
            // Assumes the parent is an IRawElementHolder; any other node throws
            // ClassCastException.
            return ((IRawElementHolder)parent).getRawElement(index);
        }
        public int getChildCount(Object parent) {
            // Non-holder nodes report zero children, matching isLeaf.
            return (parent instanceof IRawElementHolder) ? 
                ((IRawElementHolder)parent).getRawElementCount() : 0;
        }
        public int getIndexOfChild(Object node, Object child) {
            // Yields -1 when the child is not a RawModelElement or the node is null.
            return (child instanceof RawModelElement && node != null) ? 
                ((IRawElementHolder)node).indexOfRawElement((RawModelElement)child) : -1;
        }
        public Object getRoot() {
            return m_Root;
        }
        public boolean isLeaf(Object node) {
            // A holder with no children still counts as a branch, not a leaf.
            return !(node instanceof IRawElementHolder);
        }
        /**
         * Edits made through a tree view are ignored.
         */
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

// ------------------------ end of TreeModel --------------

        // implementation
        public TreePath getTreePath(RawModelElement element)
        {
            // Walks parent links upward, inserting each one at the front; for element E whose
            // parent is S and whose grandparent is C, the path is [C, S, E]. The topmost parent
            // found this way starts the path, whether or not it equals m_Root.
            List<Object> list = new ArrayList<Object>();

            list.add(0,element);
            IRawElementHolder parent = element.getParent();
            while(parent != null) {
                list.add(0,parent); parent = parent.getParent();
            }

            Object[] res = new Object[list.size()];
            list.toArray(res);
            return new TreePath(res);

        }

        public void fireInsertedEvent(TreePath path, int[] indices, Object[] newChildren) {
            // The model is marked dirty before listeners are told, so a listener that checks
            // isDirty already sees true.
            m_IsDirty = true;
            fireInsertedEvent(new TreeModelEvent(this, path, indices, newChildren));
        }
        public void fireRemovedEvent(TreePath path, int[] indices, Object[] newChildren) {
            m_IsDirty = true;
            fireRemovedEvent(new TreeModelEvent(this, path, indices, newChildren));
        }
        public void fireChangedEvent(TreePath path, int[] indices, Object[] newChildren) {
            m_IsDirty = true;
            fireChangedEvent(new TreeModelEvent(this, path, indices, newChildren));
        }
        public void fireInsertedEvent(TreePath path) {
            m_IsDirty = true;
            fireInsertedEvent(new TreeModelEvent(this, path));
        }
        public void fireRemovedEvent(TreePath path) {
            m_IsDirty = true;
            fireRemovedEvent(new TreeModelEvent(this, path));
        }
        public void fireChangedEvent(TreePath path) {
            m_IsDirty = true;
            fireChangedEvent(new TreeModelEvent(this, path));
        }
        public void fireStructureChangedEvent(TreePath path) {
            m_IsDirty = true;
            fireStructureChangedEvent(new TreeModelEvent(this, path));
        }
        /**
         * The private overloads deliver one shared event object to each listener in registration
         * order.
         */
        private void fireInsertedEvent(TreeModelEvent event) {
            for(TreeModelListener ii : m_Listeners)
                ii.treeNodesInserted(event);
        }
        private void fireRemovedEvent(TreeModelEvent event) {
            for(TreeModelListener ii : m_Listeners)
                ii.treeNodesRemoved(event);
        }
        private void fireChangedEvent(TreeModelEvent event) {
            for(TreeModelListener ii : m_Listeners)
                ii.treeNodesChanged(event);
        }
        private void fireStructureChangedEvent(TreeModelEvent event) {
            for(TreeModelListener ii : m_Listeners)
                ii.treeStructureChanged(event);
        }
        private List<TreeModelListener> m_Listeners = new ArrayList<TreeModelListener>();
        private boolean m_IsDirty;
        private Object m_Root;
    }

    /**
     * Each chunk owns its own tree model, rooted at the chunk itself.
     */
    private MyTreeModel m_TreeModel = new MyTreeModel(this);

/* ------------------- Property Support ----------------- */

    public void cacheProperties() {
        // For every index, including the superclass's, a property without a local value receives
        // the value resolved now from styles, freezing it against later style changes; a default
        // that resolves to null leaves the slot empty.
        for (int ii = 0, siz = getPropertyCount(); ii < siz; ii++) {
            if (getLocalPropertyValue(ii) == null)
                setPropertyValue(ii, getDefaultPropertyValue(ii));
        }
    }
    public Script getOnLayout() {
        if (m_OnLayout != null)
            return m_OnLayout;
        // The IP_ constants are 1-based, hence the -1; with an offset of N, the script's index is
        // N + 3.
        return (Script)getDefaultPropertyValue(m_IndexOffset + IP_OnLayout - 1);
    }

    public void setOnLayout(Script script) {
        // The tag name "on-layout" is set on every script stored here, whether it arrives through
        // this setter or through setPropertyValue.
        m_OnLayout = script;
        if (m_OnLayout != null) {
            m_OnLayout.setTagName("on-layout");
        }
    }

    public String getURL() {
        if (m_URL != null)
            return m_URL;
        return (String)getDefaultPropertyValue(m_IndexOffset + IP_URL - 1);
    }
    public void setURL(String url) {
        m_URL = url;
        if (m_URL != null) {
            // Only the URL is trimmed; the description and target are stored exactly as given.
            m_URL = m_URL.trim();
        }
    }
    public String getURLDescription() {
        if (m_URLDescription != null)
            return m_URLDescription;
        return (String)getDefaultPropertyValue(m_IndexOffset + IP_URLDescription - 1);
    }
    public void setURLDescription(String urlDescription) {
        m_URLDescription = urlDescription;
    }
    public String getURLTarget() {
        if (m_URLTarget != null)
            return m_URLTarget;
        return (String)getDefaultPropertyValue(m_IndexOffset + IP_URLTarget - 1);
    }
    public void setURLTarget(String urlTarget) {
        m_URLTarget = urlTarget;
    }

    // 1-based positions of the local properties
    final static int IP_URL = 1, IP_URLDescription = 2, IP_URLTarget = 3, IP_OnLayout = 4;

    // overridden methods
    public void getPropertyNames(Set<Name> names) {
        // This class's names are added first, then the superclass adds its own.
        names.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(names);
    }
    // implementation of PropertyImplementor
    public int getPropertyCount() {
        // With a superclass count of N, the chunk has N + 4 properties.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }
    public static int getStaticPropertyCount() {
        // Static form of getPropertyCount, for use where no instance exists, such as a subclass
        // computing its own index offset.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }
    public int getPropertyIndex(String name) {
        // Names not found locally are resolved by the superclass; a local position p maps to the
        // global index m_IndexOffset + p.
        int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (index < 0)
            return super.getPropertyIndex(name);
        return m_IndexOffset + index;
    }
    public Property getProperty(Name name) {
        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (index < 0)
            return super.getProperty(name);
        index += m_IndexOffset;
        // A new Property wrapper is built on each call.
        return new Property(this, index);
    }
    public Name getPropertyName(int index) {
        // Indices below the offset belong to the superclass; the rest map directly into the local
        // arrays.
        if (index < m_IndexOffset)
            return super.getPropertyName(index);
        return m_PropertyNames[index - m_IndexOffset];
    }
    public PropertyType getPropertyType(int index) {
        if (index < m_IndexOffset)
            return super.getPropertyType(index);
        return m_PropertyTypes[index - m_IndexOffset];
    }
    public void setPropertyValue(int index, Object val) {
        if (index < m_IndexOffset) {
            super.setPropertyValue(index, val);
            return;
        }
        try {
            // Converts to a local 0-based index: with offset N, global index N + 2 becomes 2,
            // which is the URL target.
            index = index - m_IndexOffset;
            switch (index) {
                case IP_URL - 1:
                    m_URL = (String)val;
                    if (m_URL != null) {
                        m_URL = m_URL.trim();
                    }
                    break;
                case IP_URLDescription - 1:
                    m_URLDescription = (String)val;
                    break;
                case IP_URLTarget - 1:
                    m_URLTarget = (String)val;
                    break;
                case IP_OnLayout - 1:
                    m_OnLayout = (Script)val;
                    if (m_OnLayout != null) {
                        m_OnLayout.setTagName("on-layout");
                    }
                    break;
                default:
                    // This exception is caught just below and rethrown wrapped, so callers see the
                    // wrapping message.
                    throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
            }
        } catch (Exception ex) {
            // Any failure, including a ClassCastException from a value of the wrong type, becomes
            // an IllegalArgumentException; the index in the message is the local 0-based one.
            throw new IllegalArgumentException("Error setting " + index + " with " + val + "(" + (val == null ? null : val.getClass()) + ") : " + ex);
        }
    }
    public Object getPropertyValue(Name key) {
        // Names not found locally go to the superclass; local names are read by their global
        // index.
        int index = BeanUtil.indexOf(key.getName(), m_PropertyNameStrings);
        if (index < 0)
            return super.getPropertyValue(key);
        return getPropertyValue(m_IndexOffset + index);
    }

    public boolean isLocalPropertyValue(int index) {
        // A property counts as local only when its field is non-null, so setting it to null brings
        // back the inherited default.
        return getLocalPropertyValue(index) != null;
    }
    protected Object getLocalPropertyValue(int index) {
        if (index < m_IndexOffset)
            return super.getLocalPropertyValue(index);
        switch (index - m_IndexOffset) {
            case IP_URL - 1:
                return m_URL;
            case IP_URLDescription - 1:
                return m_URLDescription;
            case IP_URLTarget - 1:
                return m_URLTarget;
            case IP_OnLayout - 1:
                return m_OnLayout;
            default:
                // A local index of 4 or more has no property and throws.
                throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
        }
    }

    protected Object getDefaultPropertyValue(int index) {
        if (index < m_IndexOffset)
            return super.getDefaultPropertyValue(index);
        Object res = null;
        // The Name is needed because styles and the parent look values up by name, not by index.
        Name prop = m_PropertyNames[index - m_IndexOffset];
        // First step: the chunk's own style, when it has one.
        if (m_Style != null)
            res = m_Style.getValue(prop);
        // Second step: the parent section, but only for properties the StyleManager marks as
        // inherited.
        if (res == null && StyleManager.isInherited(prop)) {
            IStyledElement parent = getParentStyledElement();
            if (parent != null)
                res = parent.getPropertyValue(prop);
        }
        // Third step: the default style named by getDefaultStyle, fetched from the resource
        // provider when one is available.
        if (res == null) { // style
            IResourceProvider pp = getResourceProvider();
            if (pp != null) {
                IStyle style = pp.getStyle(getDefaultStyle());
                if (style != null)
                    res = style.getValue(prop);
            }
        }
        // Last step: the global default style; the result can still be null if no step yields a
        // value.
        if (res == null)
            res = DefaultStyle.current().getValue(prop);
        return res;
    }

    /**
     * The order here fixes the IP_ constants and must match m_PropertyTypeStrings entry by entry.
     */
    private static String[] m_PropertyNameStrings = new String[] {
        "Common.URL".intern(),
        "Common.URLDescription".intern(),
        "Common.URLTarget".intern(),
        "Chunk.OnLayout".intern()
    };
    /**
     * Parallel to m_PropertyNameStrings: entry i gives the type of property i.
     */
    private static String[] m_PropertyTypeStrings = new String[] {
        "String", "String", "Choice.URLTarget", "Script"
    };

    /**
     * Number of superclass properties; local property p has the global index m_IndexOffset + p.
     */
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            // Reading the superclass count here makes RawElementHolder's static setup run first,
            // so the offset is known.
            m_IndexOffset = RawElementHolder.getStaticPropertyCount();
            int siz = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[siz];
            m_PropertyTypes = new PropertyType[siz];
            for (int ii = 0; ii < siz; ii++) {
                m_PropertyNames[ii] = BeanUtil.getName(m_PropertyNameStrings[ii]);
                m_PropertyTypes[ii] = BeanUtil.getType(m_PropertyTypeStrings[ii]);
            }
        } catch (Throwable ex) {
            // Errors are only logged, so after a failure the offset and arrays may be left unset
            // or partly filled.
            logError("Error in property initialization", ex);
        }
    }
    /**
     * Lets subclasses number their own properties after this class's, just as this class numbers
     * after RawElementHolder.
     */
    public static int getIndexOffset() {
        return m_IndexOffset;
    }

// ------------------------- Other Fields -----------------

    protected Script m_OnLayout;
    
/* ---------------------- end of Property Support -------- */

};
