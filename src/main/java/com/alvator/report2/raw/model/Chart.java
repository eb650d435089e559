/*
 * Chart is a RawElement bean that holds a JDOM chart Document, data source, data range and chart
 * URL strings, plus a transient rendered image and cached chart model. It adds six style-backed
 * properties, Common.Locale through Common.Preview, placed after RawElement's indices. When a
 * property is unset, getDefaultPropertyValue resolves it from the element's style, then the parent
 * for inherited names, then the resource provider's default style, then DefaultStyle.current().
 * copyAttrs writes the locally set values as XML attributes. shallowCopy shares the image and
 * cached chart, while deepCopy also clones the document. Replacing the document clears the image.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.property.DefaultStyle;
import com.alvator.property.IStyle;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.report2.raw.StyleManager;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

/**
 * A raw element that holds a chart document together with its data source,
 * data range, chart URL and a cached image.
 */
public class Chart extends RawElement implements IBean , PropertyImplementor {
    /**
     * These match the two names removed in getPropertyNames.
     */
    public static boolean isHidden(String aMethodName) {
        if (BeanUtil.methodMatches(aMethodName, "RawElement.Growable"))
            return true;
        if (BeanUtil.methodMatches(aMethodName, "RawElement.Shrinkable"))
            return true;
        return false;
    }

    public Chart() {
        // Preview starts as a local true, so isPreview skips the style lookup and copyAttrs writes
        // preview="Yes".
        m_Preview = true;
    }

    public String getTagName() {
        return "chart";
    }

    public void loaded() {
        super.loaded();
    }

    /**
     * Flushes the image's resources and drops the image and document references; the cached chart
     * model is kept.
     */
    public void dispose() {
        if (m_Image != null) {
            m_Image.flush();
            m_Image = null;
        }
        if (m_Document != null) {
            m_Document = null;
        }
    }


    /**
     * Only locally set values are written, with Locale.toString for the locale (for example
     * "en_US") and Yes/No for preview. The image, cached chart and document are not written.
     */
    public void copyAttrs(Element anElement) {
        // Properties
        // Dont copy image 
        if (m_Locale != null)
            anElement.setAttribute("locale",m_Locale.toString());
        if (m_URL != null)
            anElement.setAttribute("url",m_URL);
        if (m_URLDescription != null)
            anElement.setAttribute("url-description",m_URLDescription);
        if (m_URLTarget != null)
            anElement.setAttribute("url-target",m_URLTarget);
        if (m_ImageResolution != null)
            anElement.setAttribute("image-resolution",m_ImageResolution.toString());
        if (m_Preview != null)
            anElement.setAttribute("preview",m_Preview ? "Yes" : "No");
        // Various
        if (m_DataSource != null)
            anElement.setAttribute("datasource",m_DataSource);
        if (m_DataRange != null)
            anElement.setAttribute("datarange",m_DataRange);
        if (m_ChartURL != null)
            anElement.setAttribute("chart-url",m_ChartURL);

        super.copyAttrs(anElement);
    }

    public Object shallowCopy() throws InstantiationException , IllegalAccessException {
        // Copies the three data strings and shares the image and cached chart with the original.
        // The document and the style properties are not set here.
        Chart aClone = (Chart)super.shallowCopy();
        aClone.m_DataSource = m_DataSource;
        aClone.m_DataRange = m_DataRange;
        aClone.m_ChartURL = m_ChartURL;
        // Shallow
        aClone.m_Image = m_Image;
        aClone.m_CachedChart = m_CachedChart;
        return aClone;
    }

    protected void invalidateImageCache() {
        // Clearing the image leaves it to the next user to render it again.
        m_Image = null;
    }

    public Document getDocument() {
        return m_Document;
    }

    public void setDocument(Document aDocument) {
        m_Document = aDocument;

        // The old image came from the previous document, so it is dropped.
        m_Image = null;
    }

    public String getDataSource() {
        return m_DataSource;
    }

    public void setDataSource(String aName) {
        m_DataSource = aName;
    }

    public String getDataRange() {
        return m_DataRange;
    }

    public void setDataRange(String aName) {
        m_DataRange = aName;
    }

    public String getChartURL() {
        return m_ChartURL;
    }

    public void setChartURL(String anURL) {
        m_ChartURL = anURL;
    }

    public java.awt.Image getImage() {
        return m_Image;
    }

    public void setImage(java.awt.Image anImage) {
        m_Image = anImage;
    }

    public com.alvator.chart2.model.Chart getCachedChart() {
        return m_CachedChart;
    }

    public void setCachedChart(com.alvator.chart2.model.Chart aChart) {
        m_CachedChart = aChart;
    }

    //
    // Property caching
    //
    public void cacheProperties() {
        // Same scheme as in Cell, but without notifications: each null own property takes its
        // resolved style value. A chain that resolves to null leaves the field null.
        int aPropertyCount = getPropertyCount();
        for (int i = 0; i < aPropertyCount; i++) {
            if (getLocalPropertyValue(i) == null)
                setPropertyValue(i,getDefaultPropertyValue(i));
        }
    }

    public Locale getLocale() {
        if (m_Locale != null)
            return m_Locale;
        // The pattern m_IndexOffset + k - 1 addresses the k-th own property; here k is 1,
        // Common.Locale.
        return (Locale)getDefaultPropertyValue(m_IndexOffset + 1 - 1);
    }

    public void setLocale(Locale aValue) {
        m_Locale = aValue;
    }

    public String getURL() {
        if (m_URL != null)
            return m_URL;
        return (String)getDefaultPropertyValue(m_IndexOffset + 2 - 1);
    }

    public void setURL(String aValue) {
        m_URL = aValue;
        // Surrounding spaces are removed, so " report " is stored as "report". setPropertyValue
        // trims the same way.
        if (m_URL != null)
            m_URL = m_URL.trim();
    }

    public String getURLDescription() {
        if (m_URLDescription != null)
            return m_URLDescription;
        return (String)getDefaultPropertyValue(m_IndexOffset + 3 - 1);
    }

    public void setURLDescription(String aValue) {
        m_URLDescription = aValue;
    }

    public String getURLTarget() {
        if (m_URLTarget != null)
            return m_URLTarget;
        return (String)getDefaultPropertyValue(m_IndexOffset + 4 - 1);
    }

    public void setURLTarget(String aValue) {
        m_URLTarget = aValue;
    }

    public int getImageResolution() {
        Integer aValue = m_ImageResolution;
        // The result is unboxed, so when nothing is set locally the style chain must yield an
        // Integer.
        if (aValue == null)
            aValue = (Integer)getDefaultPropertyValue(m_IndexOffset + 5 - 1);
        return aValue;
    }

    public void setImageResolution(int aValue) {
        // Negative resolutions are clamped to 0.
        if (aValue < 0)
            aValue = 0;
        m_ImageResolution = aValue;
    }

    public void setImageResolution(Integer aValue) {
        if (aValue != null && aValue < 0)
            aValue = 0;
        m_ImageResolution = aValue;
    }

    public boolean isPreview() {
        Boolean aValue = m_Preview;
        // As with resolution, the fallback must be a Boolean because it is unboxed.
        if (aValue == null)
            aValue = (Boolean)getDefaultPropertyValue(m_IndexOffset + 6 - 1);
        return aValue;
    }

    public void setPreview(boolean aValue) {
        m_Preview = aValue;
    }

    public void setPreview(Boolean aValue) {
        m_Preview = aValue;
    }
    protected Document m_Document;

    protected Locale m_Locale;
    protected String m_URL;
    protected String m_URLDescription;
    protected String m_URLTarget;
    protected Integer m_ImageResolution;
    protected Boolean m_Preview;

    protected String m_DataSource;
    /**
     * "Group" is a plain field default, not a style value, so copyAttrs writes it unless it is set
     * to null.
     */
    protected String m_DataRange = "Group";
    protected String m_ChartURL;

    /**
     * Transient, so the rendered image and chart model are left out of Java serialization.
     */
    protected transient java.awt.Image m_Image;
    protected transient com.alvator.chart2.model.Chart m_CachedChart;

    public void getPropertyNames(Set<Name> aSet) {
        aSet.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(aSet);
        aSet.remove(Name.apply("RawElement.Growable",""));
        aSet.remove(Name.apply("RawElement.Shrinkable",""));
    }

    public int getPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public int getPropertyIndex(String aPropertyName) {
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
            try {
                // Cases 0 to 5 follow m_PropertyNameStrings order. The URL is trimmed like setURL,
                // and the resolution goes through the clamping setter. Any bad cast or unknown
                // index is rethrown as IllegalArgumentException with the relative index.
                indx -= m_IndexOffset;
                switch (indx) {
                case 0:
                    m_Locale= (Locale)aValue;
                    break;
                case 1:
                    m_URL= (String)aValue;
                    if (m_URL != null)
                        m_URL = m_URL.trim();
                    break;
                case 2:
                    m_URLDescription= (String)aValue;
                    break;
                case 3:
                    m_URLTarget= (String)aValue;
                    break;
                case 4:
                    setImageResolution((Integer)aValue);
                    break;
                case 5:
                    m_Preview= (Boolean)aValue;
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
        // Converts the name to an absolute index and reads through the index-based overload.
        return getPropertyValue(m_IndexOffset + i);
    }

    public boolean isLocalPropertyValue(int indx) {
        return getLocalPropertyValue(indx) != null;
    }

    protected Object getLocalPropertyValue(int indx) {
        if (indx < m_IndexOffset) {
            return super.getLocalPropertyValue(indx);
        } else {
            switch (indx - m_IndexOffset) {
            case 0:
                return m_Locale;
            case 1:
                return m_URL;
            case 2:
                return m_URLDescription;
            case 3:
                return m_URLTarget;
            case 4:
                return m_ImageResolution;
            case 5:
                return m_Preview;
            default:
                throw new IllegalArgumentException("No such property index " + indx + " in " + getClass());
            }
        }
    }

    protected Object getDefaultPropertyValue(int indx) {
        if (indx < m_IndexOffset)
            return super.getDefaultPropertyValue(indx);

        // Each source is tried only while the value is still null. Example: with no value in
        // m_Style, an inherited name takes the parent's value. Otherwise the value comes from the
        // provider's style named by getDefaultStyle(), and finally from DefaultStyle.current().
        Object theValue = null;
        Name aPropertyName = m_PropertyNames[indx - m_IndexOffset];
        if (m_Style != null)
            theValue = m_Style.getValue(aPropertyName);
        if (theValue == null && StyleManager.isInherited(aPropertyName)) {
            IStyledElement aParent = getParentStyledElement();
            if (aParent != null)
                theValue = aParent.getPropertyValue(aPropertyName);
        }
        if (theValue == null) {
            IResourceProvider aResourceProvider = getResourceProvider();
            if (aResourceProvider != null) {
                IStyle aStyle = aResourceProvider.getStyle(getDefaultStyle());
                if (aStyle != null)
                    theValue = aStyle.getValue(aPropertyName);
            }
        }
        if (theValue == null)
            theValue = DefaultStyle.current().getValue(aPropertyName);
        return theValue;
    }

    /**
     * Positions must match m_PropertyTypeStrings and the switch cases in setPropertyValue and
     * getLocalPropertyValue.
     */
    private static String[] m_PropertyNameStrings = new String[] {
        "Common.Locale".intern(),
        "Common.URL".intern(),
        "Common.URLDescription".intern(),
        "Common.URLTarget".intern(),
        "Common.ImageResolution".intern(),
        "Common.Preview".intern(),
    };
    private static String[] m_PropertyTypeStrings = new String[] {
        "Locale",
        "String",
        "String",
        "Choice.URLTarget",
        "Integer",
        "Boolean",
    };
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            // The offset is RawElement's static count, read during class initialization. Failures
            // are only logged.
            m_IndexOffset = RawElement.getStaticPropertyCount();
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


    public Chart deepCopy() {
        // The constructor's local preview value is overwritten by copyInto.
        Chart theCopy = new Chart();
        copyInto(theCopy);
        return theCopy;
    }

    protected void copyInto(Chart aChart) {
        // Copies every field. The image and cached chart are shared, while the document is cloned,
        // and a JDOM clone is deep, so edits to the copy's document do not reach the original.
        super.copyInto(aChart);
        aChart.m_Locale = m_Locale;
        aChart.m_URL = m_URL;
        aChart.m_URLDescription = m_URLDescription;
        aChart.m_URLTarget = m_URLTarget;
        aChart.m_ImageResolution= m_ImageResolution;
        aChart.m_Preview= m_Preview;
        aChart.m_DataSource= m_DataSource;
        aChart.m_DataRange= m_DataRange;
        aChart.m_ChartURL= m_ChartURL;
        // Shallow copy
        aChart.m_Image= m_Image;
        aChart.m_CachedChart= m_CachedChart;

        if (m_Document != null)
            aChart.m_Document = m_Document.clone();
    }
}
