/*
 * A model bean for one section-invocation step that names a report, a section, a data source and
 * an enabled flag, and keeps an ordered list of Parameter children. The four values are also
 * exposed through an index-based property API. Indexes m_IndexOffset to m_IndexOffset+3 map onto
 * the fields through switch statements, and names and types come from parallel string arrays
 * resolved once in the static block. Reads fall back to getDefaultPropertyValue when a field is
 * null. String writes are trimmed. loaded, dispose and deepCopy cascade to the parameters, and
 * copyAttrs writes the non-null fields as XML attributes.
 */
package com.alvator.report2.raw.model;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.Property;
import com.alvator.property.PropertyHolder;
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

public class SectionInvocation implements IBean, PropertyImplementor, ChangeNotifier, PropertyHolder, ISequenceStep, ISectionInvocation 
{
    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger(SectionInvocation.class);

    /**
     * Set to true only by loaded(), and never reset or copied by deepCopy.
     */
    protected boolean m_IsLoaded;
    /**
     * Keeps insertion order, so index-based parameter methods follow the order in which parameters
     * were added. dispose() sets this to null, so parameter methods must not be called afterwards.
     */
    protected List<Parameter> m_Parameter = new ArrayList<Parameter>();
    protected String m_ReportName;
    /**
     * Starts as an empty string rather than null, so getSectionName returns "" without consulting
     * the default, and copyAttrs writes section="" for a fresh instance.
     */
    protected String m_SectionName = "";
    protected String m_DataSourceName;
    /**
     * Defaults to FALSE, so a fresh instance reports disabled and copyAttrs writes enabled="No".
     */
    protected Boolean m_Enabled = Boolean.FALSE;
    
    protected static void logError(String error) { m_Log.error(error); }
    
    protected static void logError(String error, Throwable throwable) { m_Log.error(error, throwable); }
    
    protected static void logInfo(String info) { m_Log.info(info); }
    
    private Set<ChangeListener> m_ChangeListeners;
    
    public static boolean isHidden(String propertyName) {
                
        return false;
    }
    
    public String getTagName() { 
        
        return "section-invocation";
    }
    
    /**
     * Cascades to each parameter after marking this bean loaded; every element must implement
     * IBean or the cast throws ClassCastException.
     */
    public void loaded() { 

        m_IsLoaded=true;
        
        
        Iterator it = m_Parameter.iterator();
        while(it.hasNext()) {
            IBean obj = ((IBean)it.next());
            obj.loaded();
        }
        
    }

    /**
     * Disposes each parameter, then drops the list; the null check lets a second dispose call
     * pass.
     */
    public void dispose() {
        
        if (m_Parameter != null) {
            for(Iterator it = m_Parameter.iterator(); it.hasNext();) {
                IBean obj = ((IBean)it.next());
                obj.dispose();
            }
        }
        m_Parameter = null;        
    }

    /**
     * Writes only non-null fields, with the flag as Yes/No; for example report "Sales" and enabled
     * TRUE give report="Sales" enabled="Yes", and a null data source adds no attribute. Parameters
     * are not written here.
     */
    public void copyAttrs(Element el) 
    {
        
        
        
        if (m_ReportName != null) el.setAttribute("report", m_ReportName);
        
        
        if (m_SectionName != null) el.setAttribute("section", m_SectionName);
        
        
        if (m_DataSourceName != null) el.setAttribute("data-source", m_DataSourceName);
        
        
        if (m_Enabled != null) el.setAttribute("enabled", m_Enabled.booleanValue() ? "Yes" : "No");
        
    }

    /**
     * Builds an empty instance of the runtime class by reflection, copying no fields; the class
     * needs an accessible no-argument constructor.
     */
    public Object shallowCopy() throws InstantiationException, IllegalAccessException 
    { 
        
        return getClass().newInstance();
    }
    
    /**
     * For example report "Main", section "Totals" and data source "Orders" give "Render
     * Main:Totals with data from Orders"; a blank report name drops the "Main:" prefix.
     */
    public String getDescription() 
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("Render ");
        
        if (m_ReportName != null && m_ReportName.trim().length() > 0) {
            sb.append(m_ReportName + ":");
        }
        
        sb.append(m_SectionName);
        
        if (m_DataSourceName != null && m_DataSourceName.length() > 0) {
            sb.append(" with data from " + m_DataSourceName);
        }
        
        return sb.toString();
        
    }
    
    /**
     * Matches against getSectionName, so a null section name is compared with the default value;
     * from must be non-null, and the new name is trimmed by the setter.
     */
    public void renameSection(String from, String to) {
     	
    	if (from.equals(getSectionName())) {
    		setSectionName(to);
    	}
    	
    }

    
    public void addParameter(Parameter val) {
        
        m_Parameter.add(val);
        
    }
    
    /**
     * idx must lie between 0 and the current count inclusive, or the list throws
     * IndexOutOfBoundsException.
     */
    public void addParameter(int idx, Parameter val) {
        
        m_Parameter.add(idx, val);
        
    }
    
    public void addAllParameters(Collection<Parameter> coll) {
        
        m_Parameter.addAll(coll);
        
    }
    
    public int indexOfParameter(Parameter val) {
        return m_Parameter.indexOf(val);
    }

    public void removeParameter(Parameter val) {
        
        m_Parameter.remove(val);
        
    }

    /**
     * Removes every element equal to any member of coll, not just the first match.
     */
    public void removeAllParameters(Collection coll) {
        
        m_Parameter.removeAll(coll);

    }
    
    public void removeAllParameters()
    {
        
        m_Parameter.clear();
        
    }
    
    public Parameter getParameter(int idx)
    {
        
        return m_Parameter.get(idx);

    }
    
    public int getParameterCount()
    {

        return m_Parameter.size();
        
    }
    
    public Iterator<Parameter> getParameterIterator()
    {
        
        return m_Parameter.iterator();
        
    }
    
    /**
     * Returns the live list, so changes made through it alter this invocation directly.
     */
    public List<Parameter> getParameterList() { 
        return m_Parameter;
    }
    
    /**
     * Replaces the list reference itself; the caller's list becomes this bean's storage.
     */
    public void setParameterList(List<Parameter> val) {
        m_Parameter = val;
    }

    
    /**
     * Creates the set lazily; being a HashSet, adding the same listener twice registers it once.
     */
    public void addChangeListener(ChangeListener listener) {
        
        if (m_ChangeListeners == null) m_ChangeListeners = new HashSet<ChangeListener>();
        m_ChangeListeners.add(listener);
        
    }
    
    /**
     * Drops the set when it becomes empty so notifyChanged skips the loop until a listener is
     * added again.
     */
    public void removeChangeListener(ChangeListener listener) {
        
        m_ChangeListeners.remove(listener);
        if (m_ChangeListeners.size() == 0) m_ChangeListeners = null;
    
    }
    
    /**
     * Calls each registered listener with this bean and the property name, in HashSet iteration
     * order; setters do not call this themselves.
     */
    public void notifyChanged(String propertyName) {
        
        if (m_ChangeListeners != null) {
            
            for(ChangeListener listener: m_ChangeListeners) {
                
                listener.beanChanged(this, propertyName);
                
            }
        }
    }
    
    /**
     * Stores the default into each property whose field is null. Here every default is null, so
     * this changes nothing unless getDefaultPropertyValue is overridden.
     */
    public void cacheProperties() {
        
        
        final int count = getPropertyCount();
        for(int i=0; i < count; i++) {
            if (getLocalPropertyValue(i) == null) setPropertyValue(i, getDefaultPropertyValue(i));
        }
        
    }
    
    public String getReportName() { 

        
        if (m_ReportName != null) return m_ReportName;
        // m_IndexOffset + 1 - 1 is the index of property 0, the report name; the other getters use
        // positions 2 to 4 the same way.
        return (String)getDefaultPropertyValue(m_IndexOffset + 1 - 1);
    }

    public void setReportName(String val) { 

        m_ReportName = val;
        
        // Trimming means "  Sales " is stored as "Sales"; setPropertyValue applies the same rule.
        if (m_ReportName != null) m_ReportName = m_ReportName.trim();
        
    }
    
    
    
    public String getSectionName() { 

        
        if (m_SectionName != null) return m_SectionName;
        return (String)getDefaultPropertyValue(m_IndexOffset + 2 - 1);
    }

    public void setSectionName(String val) { 

        m_SectionName = val;
        
        if (m_SectionName != null) m_SectionName = m_SectionName.trim();
        
    }
    
    
    
    public String getDataSourceName() { 

        
        if (m_DataSourceName != null) return m_DataSourceName;
        return (String)getDefaultPropertyValue(m_IndexOffset + 3 - 1);
    }

    public void setDataSourceName(String val) { 

        m_DataSourceName = val;
        
        if (m_DataSourceName != null) m_DataSourceName = m_DataSourceName.trim();
        
    }
    
    
    
    /**
     * Falls back to the default only when the field has been set to null, then unboxes the Boolean
     * result.
     */
    public boolean isEnabled() { 

        
        Boolean result = m_Enabled;
        if (result == null) result = (Boolean)getDefaultPropertyValue(m_IndexOffset + 4 - 1);
        return result;
    }

    public void setEnabled(boolean val) { 

        m_Enabled = val;
        
    }
    
    public void setEnabled(Boolean val) { 

        m_Enabled = val;
        
    }
    
    
    
    /**
     * Array order fixes the property indexes: 0 report, 1 section, 2 data source, 3 enabled. The
     * switch cases and m_PropertyTypeStrings must follow the same order.
     */
    private static String[] m_PropertyNameStrings = { 
        
        "SectionInvocation.ReportName".intern(),
        "SectionInvocation.SectionName".intern(),
        "SectionInvocation.DataSourceName".intern(),
        "SectionInvocation.Enabled".intern(),
        
         
        
    };

    /**
     * Parallel to m_PropertyNameStrings; both arrays need the same length for the static block to
     * pair them.
     */
    private static String[] m_PropertyTypeStrings = { 
        
        "String", "Choice.Section",
        "Choice.DataSource",
        "Boolean",

        
        
    };

    /**
     * Zero because no inherited properties come before this class's own four.
     */
    private static int m_IndexOffset = 0;
    
    private static Name[] m_PropertyNames; 
    private static PropertyType[] m_PropertyTypes;
    
    static {
        
        // Resolves the names and types once at class load; any failure is logged, not thrown, so
        // the arrays may stay partly filled.
        try {

            int count = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[count];
            m_PropertyTypes = new PropertyType[count];

            for(int i=0; i < count; i++) {

                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);

            }

        }
        catch (Throwable t) {

            logError("Error in property initialization", t);

        }

    }

    public void getPropertyNames(Set<Name> result) {
        
        result.addAll(Arrays.asList(m_PropertyNames));
        
    }

    public int getPropertyCount() { 
        
        return m_IndexOffset + m_PropertyNameStrings.length;
        
    }
    
    public static int getStaticPropertyCount() { 
        
        return m_IndexOffset + m_PropertyNameStrings.length;
        
    }

    /**
     * For example "SectionInvocation.DataSourceName" gives 2 plus the offset; an unknown name
     * throws instead of returning -1.
     */
    public int getPropertyIndex(String name) {
        
        int idx = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (idx < 0) throw new IllegalArgumentException(
            "Name: " + name + " not found in " + getClass().getName()
        );
        return idx + m_IndexOffset;
        
    }

    /**
     * Each call makes a new Property bound to this bean and the resolved index.
     */
    public Property getProperty(Name name) {
        
        int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (idx < 0) throw new IllegalArgumentException(
            "Name: " + name.getName() + " not found in " + getClass().getName()
        );
        idx += m_IndexOffset;
        return new Property(this, idx);
        
    }

    /**
     * Has no range check; an index outside the four properties throws
     * ArrayIndexOutOfBoundsException.
     */
    public Name getPropertyName(int idx) {

        
        return m_PropertyNames[idx - m_IndexOffset];
        
    }

    public PropertyType getPropertyType(int idx) { 

        
        return m_PropertyTypes[idx - m_IndexOffset];
        
    }

    /**
     * Casts val to the field's type, so a wrong type raises ClassCastException, which the catch
     * turns into IllegalArgumentException; no change listener is notified.
     */
    public void setPropertyValue(int idx, Object val) 
    { 
        
        try {

            
            idx -= m_IndexOffset;
            
            
            switch(idx) {
    
                case 0:
                    m_ReportName = (String)val;
                    if (m_ReportName != null) m_ReportName = m_ReportName.trim();
                    break;
    
                
                case 1:
                    m_SectionName = (String)val;
                    if (m_SectionName != null) m_SectionName = m_SectionName.trim();
                    break;
    
                
                case 2:
                    m_DataSourceName = (String)val;
                    if (m_DataSourceName != null) m_DataSourceName = m_DataSourceName.trim();
                    break;
    
                
                case 3:
                    m_Enabled = (Boolean)val;
                    break;
    
                
                // This exception is caught below and wrapped again.
                default:
                    throw new IllegalArgumentException(
                        "No such property index: " + idx + " in " + getClass()
                    );
    
            }
            
        } catch (Exception e) {
            // idx in this message has already had the offset subtracted.
            throw new IllegalArgumentException("Error setting " + idx + " with " + val + "(" + (val == null ? null : val.getClass()) + ") : " + e);
        }
        
    }
    
    /**
     * Unlike getPropertyIndex, an unknown name yields null instead of throwing.
     */
    public Object getPropertyValue(Name name) 
    { 
        
        int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (idx < 0) return null;
        return getPropertyValue(m_IndexOffset + idx);
        
    }

    /**
     * Prefers the stored field and uses the default only when that field is null.
     */
    public Object getPropertyValue(int idx) 
    { 
        
        Object result = getLocalPropertyValue(idx);
        if (result == null) result = getDefaultPropertyValue(idx);
        return result;
        
    }
    
    public boolean isLocalPropertyValue(int idx) {
        return getLocalPropertyValue(idx) != null;
    }
    
    public boolean isPropertyEditable(int idx) {
        
        return true; 

    }
    
    /**
     * Returns the raw field without any default, which is how isLocalPropertyValue and
     * cacheProperties detect unset values.
     */
    protected Object getLocalPropertyValue(int idx) {
        
        idx -= m_IndexOffset;
        
            
            switch(idx) {
    
                case 0:
                    return m_ReportName;
                case 1:
                    return m_SectionName;
                case 2:
                    return m_DataSourceName;
                case 3:
                    return m_Enabled;
                default:
                    throw new IllegalArgumentException("No such property index " + idx + " in " + getClass());
                    
            }
        }
    
    /**
     * Supplies no defaults; every index, valid or not, yields null.
     */
    protected Object getDefaultPropertyValue(int idx) {
        
        
        return null;
        
    }
    
    
    public static int getIndexOffset() { return m_IndexOffset; }
    
    /**
     * Copies the four fields and a deep copy of each parameter; listeners and the loaded flag are
     * not carried over.
     */
    public SectionInvocation deepCopy() {

        SectionInvocation result = new SectionInvocation();
        copyInto(result);
        return result;
    }
    
    protected void copyInto(SectionInvocation clone) {
        
        
        clone.m_ReportName = m_ReportName;

        
        
        clone.m_SectionName = m_SectionName;

        
        
        clone.m_DataSourceName = m_DataSourceName;

        
        
        clone.m_Enabled = m_Enabled;
        

        // A fresh list keeps the clone from sharing parameter storage with this object.
        clone.m_Parameter = new ArrayList<Parameter>();
        
        for(Parameter obj: m_Parameter) {
            clone.addParameter(obj.deepCopy());
        }
        
        
    }
        
    
}
