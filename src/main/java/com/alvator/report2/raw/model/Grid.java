/*
 * Grid is a text element that adds fifteen properties of its own on top of the index range it
 * inherits from TextElement. Each property lives in a nullable field, where null means "not set
 * locally". Getters fall back to getDefaultPropertyValue, which looks in the element's own style,
 * then the parent element (for inherited properties), then the device default style, then the
 * application defaults. Index-based access maps a global index to a local slot by subtracting
 * m_IndexOffset, and that slot order is fixed by m_PropertyNameStrings. copyAttrs writes the local
 * values out as attributes, and deepCopy/copyInto clone them.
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

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

public class Grid extends TextElement implements IBean, PropertyImplementor {
    /**
     * Returns true for the same six property names that getPropertyNames strips out, so both ways
     * of asking agree on which properties are hidden for this element.
     */
    public static boolean isHidden(String methodName) {
        if (BeanUtil.methodMatches(methodName, "RawElement.Growable"))
            return true;
        if (BeanUtil.methodMatches(methodName, "RawElement.Shrinkable"))
            return true;
        if (BeanUtil.methodMatches(methodName, "TextElement.FirstLineIndent"))
            return true;
        if (BeanUtil.methodMatches(methodName, "TextElement.TextAlign"))
            return true;
        if (BeanUtil.methodMatches(methodName, "Common.VerticalAlignment"))
            return true;
        if (BeanUtil.methodMatches(methodName, "Grid.AutoWrap"))
            return true;
        return false;
    }

    /**
     * Element name used for this kind of node.
     */
    public String getTagName(){
        return "grid";
    }
    
    /**
     * After the superclass finishes loading, passes the notification on to the owned Format and
     * ControlSource children, if any.
     */
    public void loaded() {
        super.loaded();
        if (m_Format != null)
            m_Format.loaded();
        if (m_ControlSource != null)
            m_ControlSource.loaded();
    }

    /**
     * Disposes and clears the two owned child objects. Once they are nulled, getFormat and
     * getControlSource fall back to resolved defaults.
     */
    public void dispose() {
        if (m_Format != null) {
            m_Format.dispose();
            m_Format = null;
        }
        
        if (m_ControlSource != null) {
            m_ControlSource.dispose();
            m_ControlSource = null;
        }
    }

    @Override
    public void copyAttrs(Element elem) {
        // Only locally set values are written; null fields are skipped so that inherited or
        // default values are not saved as if they were explicit. Format and ControlSource are not
        // written as attributes here.
        if (m_Locale != null)
            elem.setAttribute("locale", m_Locale.toString());
        
        // Booleans are written as "Yes"/"No", not "true"/"false".
        if (m_AutoWrap != null)
            elem.setAttribute("auto-wrap", m_AutoWrap.booleanValue() ? "Yes" : "No");
        
        if (m_LineGridMode != null)
            elem.setAttribute("line-grid-mode", m_LineGridMode);
        
        if (m_LineGridProgression != null)
            elem.setAttribute("line-grid-progression", m_LineGridProgression);
        
        if (m_WritingMode != null)
            elem.setAttribute("writing-mode", m_WritingMode);
        
        if (m_GlyphOrientation != null)
            elem.setAttribute("glyph-orientation", m_GlyphOrientation);
        
        if (m_BoxBorderColor != null)
            elem.setAttribute("box-color", m_BoxBorderColor);
        
        if (m_BoxBorderSide != null)
            elem.setAttribute("box-border-side", m_BoxBorderSide.booleanValue() ? "Yes" : "No");
        
        if (m_BoxBorderTop != null)
            elem.setAttribute("box-border-top", m_BoxBorderTop.booleanValue() ? "Yes" : "No");
        
        if (m_BoxBorderBottom != null)
            elem.setAttribute("box-border-bottom", m_BoxBorderBottom.booleanValue() ? "Yes" : "No");
        
        if (m_BoxBorderHeight != null)
            elem.setAttribute("box-border-height", m_BoxBorderHeight.toString());
        
        if (m_CharacterOffsetX != null)
            elem.setAttribute("char-offset-x", m_CharacterOffsetX.toString());
        
        if (m_CharacterOffsetY != null)
            elem.setAttribute("char-offset-y", m_CharacterOffsetY.toString());
        
        // The superclass attributes are appended after this class's own.
        super.copyAttrs(elem);
    }

    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        return super.shallowCopy();
    }

    /**
     * Freezes every property, inherited and own, at its currently resolved value. Any index
     * without a local value gets its default stored locally, so later changes to the style, parent
     * or device defaults no longer affect it. If no default is found, null is stored and the slot
     * stays unset.
     */
    public void cacheProperties() {
        int propCount = getPropertyCount();
        
        for (int propIndex = 0; propIndex < propCount; ++propIndex) {
            if (getLocalPropertyValue(propIndex) == null)
                setPropertyValue(propIndex, getDefaultPropertyValue(propIndex));
        }
    }

    // begin property methods
    protected Format m_Format;
    
    protected ControlSource m_ControlSource;
    
    /**
     * Each field below holds a local value; null means unset, and the matching getter then
     * resolves a default.
     */
    protected Locale m_Locale;
    
    protected Boolean m_AutoWrap;
    
    protected String m_LineGridMode;
    
    protected String m_LineGridProgression;
    
    protected String m_WritingMode;
    
    protected String m_GlyphOrientation;
    
    protected String m_BoxBorderColor;
    
    protected Boolean m_BoxBorderSide;
    
    protected Boolean m_BoxBorderTop;
    
    protected Boolean m_BoxBorderBottom;
    
    protected Integer m_BoxBorderHeight;
    
    protected Integer m_CharacterOffsetX;
    
    protected Integer m_CharacterOffsetY;
    
    public Format getFormat() {
        if (m_Format != null)
            return m_Format;
        // m_IndexOffset + 5 - 1 is local slot 4, which setPropertyValue and getLocalPropertyValue
        // map to m_Format. Each getter's offset must match its slot in m_PropertyNameStrings.
        return (Format) getDefaultPropertyValue(m_IndexOffset + 5 - 1);
    }

    public void setFormat(Format format) {
        m_Format = format;
    }

    public ControlSource getControlSource() {
        if (m_ControlSource != null)
            return m_ControlSource;
        return (ControlSource) getDefaultPropertyValue(m_IndexOffset + 6 - 1);
    }

    public void setControlSource(ControlSource controlSource) {
        m_ControlSource = controlSource;
    }

    public Locale getLocale() {
        if (m_Locale != null)
            return m_Locale;
        // Local slot 0 ("Common.Locale").
        return (Locale) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
    }

    public void setLocale(Locale locale) {
        m_Locale = locale;
    }

    /**
     * The primitive return type means a null from default resolution is unboxed. An unset AutoWrap
     * therefore needs some style level to supply a value, or a NullPointerException is thrown.
     */
    public boolean isAutoWrap() {
        Boolean autoWrap = m_AutoWrap;
        if (m_AutoWrap == null)
            autoWrap = (Boolean) getDefaultPropertyValue(m_IndexOffset + 2 - 1);
        return autoWrap;
    }

    public void setAutoWrap(boolean autoWrap) {
        m_AutoWrap = autoWrap;
    }

    /**
     * The boxed overload accepts null, which clears the local value so that isAutoWrap falls back
     * to defaults again.
     */
    public void setAutoWrap(Boolean autoWrap) {
        m_AutoWrap = autoWrap;
    }

    public String getLineGridMode() {
        if (m_LineGridMode != null)
            return m_LineGridMode;
        return (String) getDefaultPropertyValue(m_IndexOffset + 3 - 1);
    }

    public void setLineGridMode(String lineGridMode) {
        m_LineGridMode = lineGridMode;
    }

    public String getLineGridProgression() {
        if (m_LineGridProgression != null)
            return m_LineGridProgression;
        return (String) getDefaultPropertyValue(m_IndexOffset + 4 - 1);
    }

    public void setLineGridProgression(String lineGridProgression) {
        m_LineGridProgression = lineGridProgression;
    }

    public String getWritingMode() {
        if (m_WritingMode != null)
            return m_WritingMode;
        // Slot 6 ("Grid.WritingMode"). Slots 4 and 5 belong to Format and ControlSource, so the
        // order here is not the field order.
        return (String) getDefaultPropertyValue(m_IndexOffset + 7 - 1);
    }

    public void setWritingMode(String writingMode) {
        m_WritingMode = writingMode;
    }

    public String getGlyphOrientation() {
        if (m_GlyphOrientation != null)
            return m_GlyphOrientation;
        return (String) getDefaultPropertyValue(m_IndexOffset + 8 - 1);
    }

    public void setGlyphOrientation(String glyphOrientation) {
        m_GlyphOrientation = glyphOrientation;
    }

    public String getBoxBorderColor() {
        if (m_BoxBorderColor != null)
            return m_BoxBorderColor;
        return (String) getDefaultPropertyValue(m_IndexOffset + 9 - 1);
    }

    public void setBoxBorderColor(String boxBorderColor) {
        m_BoxBorderColor = boxBorderColor;
    }

    /**
     * Unboxes like isAutoWrap, so an unset value needs a resolvable default.
     */
    public boolean isBoxBorderSide() {
        Boolean boxBorderSide = m_BoxBorderSide;
        if (m_BoxBorderSide == null)
            boxBorderSide = (Boolean) getDefaultPropertyValue(m_IndexOffset + 10 - 1);
        return boxBorderSide;
    }

    public void setBoxBorderSide(boolean boxBorderSide) {
        m_BoxBorderSide = boxBorderSide;
    }

    public void setBoxBorderSide(Boolean boxBorderSide) {
        m_BoxBorderSide = boxBorderSide;
    }

    public boolean isBoxBorderTop() {
        Boolean boxBorderTop = m_BoxBorderTop;
        if (m_BoxBorderTop == null)
            boxBorderTop = (Boolean) getDefaultPropertyValue(m_IndexOffset + 11 - 1);
        return boxBorderTop;
    }

    public void setBoxBorderTop(boolean boxBorderTop) {
        m_BoxBorderTop = boxBorderTop;
    }

    public void setBoxBorderTop(Boolean boxBorderTop) {
        m_BoxBorderTop = boxBorderTop;
    }

    public boolean isBoxBorderBottom() {
        Boolean boxBorderBottom = m_BoxBorderBottom;
        if (m_BoxBorderBottom == null)
            boxBorderBottom = (Boolean) getDefaultPropertyValue(m_IndexOffset + 12 - 1);
        return boxBorderBottom;
    }

    public void setBoxBorderBottom(boolean boxBorderBottom) {
        m_BoxBorderBottom = boxBorderBottom;
    }

    public void setBoxBorderBottom(Boolean boxBorderBottom) {
        m_BoxBorderBottom = boxBorderBottom;
    }

    /**
     * Returns an int by unboxing, so an unset height needs a resolved default.
     */
    public int getBoxBorderHeight() {
        Integer boxBorderHeight = m_BoxBorderHeight;
        if (m_BoxBorderHeight == null)
            boxBorderHeight = (Integer) getDefaultPropertyValue(m_IndexOffset + 13 - 1);
        return boxBorderHeight;
    }

    public void setBoxBorderHeight(int boxBorderHeight) {
        // Negative heights are clamped. For example, setBoxBorderHeight(-5) stores 0, while 7 is
        // stored unchanged.
        if (boxBorderHeight < 0)
            boxBorderHeight = 0;
        m_BoxBorderHeight = boxBorderHeight;
    }

    public void setBoxBorderHeight(Integer boxBorderHeight) {
        // null passes through and clears the local value; only a non-null negative value is
        // clamped to 0.
        if (boxBorderHeight != null && boxBorderHeight.intValue() < 0)
            boxBorderHeight = 0;
        m_BoxBorderHeight = boxBorderHeight;
    }

    public int getCharacterOffsetX() {
        Integer characterOffsetX = m_CharacterOffsetX;
        if (m_CharacterOffsetX == null)
            characterOffsetX = (Integer) getDefaultPropertyValue(m_IndexOffset + 14 - 1);
        return characterOffsetX;
    }

    public void setCharacterOffsetX(int characterOffsetX) {
        m_CharacterOffsetX = characterOffsetX;
    }

    public void setCharacterOffsetX(Integer characterOffsetX) {
        m_CharacterOffsetX = characterOffsetX;
    }

    public int getCharacterOffsetY() {
        Integer characterOffsetY = m_CharacterOffsetY;
        if (m_CharacterOffsetY == null)
            characterOffsetY = (Integer) getDefaultPropertyValue(m_IndexOffset + 15 - 1);
        return characterOffsetY;
    }

    public void setCharacterOffsetY(int characterOffsetY) {
        m_CharacterOffsetY = characterOffsetY;
    }

    public void setCharacterOffsetY(Integer characterOffsetY) {
        m_CharacterOffsetY = characterOffsetY;
    }

    /**
     * Adds this class's names, then the superclass's, and removes the hidden ones afterwards.
     * Doing the removal last means hidden names contributed by the superclass are dropped too, not
     * just local ones.
     */
    public void getPropertyNames(Set<Name> names) {
        names.addAll(Arrays.asList(m_PropertyNames));
        
        super.getPropertyNames(names);
        
        // remove hidden properties
        names.remove(Name.apply("RawElement.Growable", ""));
        names.remove(Name.apply("RawElement.Shrinkable", ""));
        names.remove(Name.apply("TextElement.FirstLineIndent", ""));
        names.remove(Name.apply("TextElement.TextAlign", ""));
        names.remove(Name.apply("Common.VerticalAlignment", ""));
        
        names.remove(Name.apply("Grid." + "AutoWrap", ""));
    }

    public int getPropertyCount() {
        // Total count across the whole hierarchy: the inherited count plus the fifteen local
        // names. This is the upper bound cacheProperties loops to.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public int getPropertyIndex(String propName) {
        // The lookup is local first. For example, "Grid.WritingMode" is found at position 6 and
        // becomes m_IndexOffset + 6; a name not found here is left to the superclass.
        int index = BeanUtil.indexOf(propName, m_PropertyNameStrings);
        
        if (index < 0)
            return super.getPropertyIndex(propName);
        
        return index + m_IndexOffset;
    }

    public Property getProperty(Name propName) {
        // Matches only on propName.getName(), and returns a Property bound to this object and the
        // global index.
        int localIndex = BeanUtil.indexOf(propName.getName(), m_PropertyNameStrings);
        
        if (localIndex < 0)
            return super.getProperty(propName);
        
        int index = localIndex + m_IndexOffset;
        return new Property(this, index);
    }

    public Name getPropertyName(int index) {
        // Indices below m_IndexOffset belong to the superclass; the rest index the local arrays
        // after subtracting the offset.
        if (index < m_IndexOffset)
            return super.getPropertyName(index);
        return m_PropertyNames[index - m_IndexOffset];
    }

    public PropertyType getPropertyType(int index) {
        if (index < m_IndexOffset)
            return super.getPropertyType(index);
        return m_PropertyTypes[index - m_IndexOffset];
    }

    public void setPropertyValue(int index, Object value) {
        // The same split as getPropertyName: low indices go to the superclass and the rest are
        // converted to a local slot.
        if (index < m_IndexOffset) {
            super.setPropertyValue(index, value);
        } else {
            try {
                // From here on, index is the local slot, so any error message below reports the
                // local number rather than the global one.
                index -= m_IndexOffset;
                
                switch (index) {
                    // A value of the wrong type fails in its cast here. The catch below turns that
                    // into an IllegalArgumentException naming the value and its class.
                    case 0:
                        m_Locale = (Locale) value;
                        break;
                    case 1:
                        m_AutoWrap = (Boolean) value;
                        break;
                    case 2:
                        m_LineGridMode = (String) value;
                        break;
                    case 3:
                        m_LineGridProgression = (String) value;
                        break;
                    case 4:
                        m_Format = (Format) value;
                        break;
                    case 5:
                        m_ControlSource = (ControlSource) value;
                        break;
                    case 6:
                        m_WritingMode = (String) value;
                        break;
                    case 7:
                        m_GlyphOrientation = (String) value;
                        break;
                    case 8:
                        m_BoxBorderColor = (String) value;
                        break;
                    case 9:
                        m_BoxBorderSide = (Boolean) value;
                        break;
                    case 10:
                        m_BoxBorderTop = (Boolean) value;
                        break;
                    case 11:
                        m_BoxBorderBottom = (Boolean) value;
                        break;
                    case 12:
                        // Goes through the setter rather than the field so that the
                        // negative-height clamp also applies to index-based writes and to
                        // cacheProperties.
                        setBoxBorderHeight((Integer) value);
                        break;
                    case 13:
                        m_CharacterOffsetX = (Integer) value;
                        break;
                    case 14:
                        m_CharacterOffsetY = (Integer) value;
                        break;
                    default:
                        throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
                }
            } catch (Exception e) {
                // Wraps the unknown-index exception and ClassCastException alike.
                throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
            }
        }
    }

    /**
     * Resolves the name to a global index and passes it to the int overload; names not in the
     * local list are handled by the superclass.
     */
    public Object getPropertyValue(Name propName) {
        int index = BeanUtil.indexOf(propName.getName(), m_PropertyNameStrings);
        
        if (index < 0)
            return super.getPropertyValue(propName);
        
        return getPropertyValue(m_IndexOffset + index);
    }

    /**
     * True only when a field is set locally, not when the value comes from a style or parent.
     */
    public boolean isLocalPropertyValue(int index) {
        return getLocalPropertyValue(index) != null;
    }

    protected Object getLocalPropertyValue(int index) {
        if (index < m_IndexOffset)
            return super.getLocalPropertyValue(index);
        
        // Slot order must stay identical to the switch in setPropertyValue and to
        // m_PropertyNameStrings; a mismatch would read one property's field under another's name.
        switch (index - m_IndexOffset) {
            case 0:
                return m_Locale;
            case 1:
                return m_AutoWrap;
            case 2:
                return m_LineGridMode;
            case 3:
                return m_LineGridProgression;
            case 4:
                return m_Format;
            case 5:
                return m_ControlSource;
            case 6:
                return m_WritingMode;
            case 7:
                return m_GlyphOrientation;
            case 8:
                return m_BoxBorderColor;
            case 9:
                return m_BoxBorderSide;
            case 10:
                return m_BoxBorderTop;
            case 11:
                return m_BoxBorderBottom;
            case 12:
                return m_BoxBorderHeight;
            case 13:
                return m_CharacterOffsetX;
            case 14:
                return m_CharacterOffsetY;
            default:
                throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
        }
    }

    protected Object getDefaultPropertyValue(int index) {
        if (index < m_IndexOffset)
            return super.getDefaultPropertyValue(index);
        
        Object value = null;
        // Defaults are looked up by property Name, not by index, at every level of the chain
        // below.
        Name propName = m_PropertyNames[index - m_IndexOffset];
        
        // check our style
        if (m_Style != null)
            value = m_Style.getValue(propName);
        
        // if we don't have a value and this property is inherited, check parents
        if (value == null && StyleManager.isInherited(propName)){
            // The parent is asked by name through its own getPropertyValue, so its local value or
            // its own default chain can answer.
            IStyledElement parent = getParentStyledElement();
            
            if (parent != null)
                value = parent.getPropertyValue(propName);
        }
        
        // check default styles for device
        if (value == null) {
            // The device default style is found through the resource provider, using the style key
            // from getDefaultStyle.
            IResourceProvider rp = getResourceProvider();
            
            if (rp != null) {
                IStyle devDefaults = rp.getStyle(getDefaultStyle());
                
                if (devDefaults != null)
                    value = devDefaults.getValue(propName);
            }
        }
        
        // check application defaults
        if (value == null)
            value = DefaultStyle.current().getValue(propName);
        
        // May still be null if no level defines the property, which the primitive getters cannot
        // unbox.
        return value;
    }

    // begin static property data
    private static String[] m_PropertyNameStrings = {
                "Common.Locale".intern(), "Grid.AutoWrap".intern(), "Grid.LineGridMode".intern(), 
                "Grid.LineGridProgression".intern(), "Field.Format".intern(), "Grid.ControlSource".intern(), 
                "Grid.WritingMode".intern(), "Grid.GlyphOrientation".intern(), "Grid.BoxBorderColor".intern(), 
                "Grid.BoxBorderSide".intern(), "Grid.BoxBorderTop".intern(), "Grid.BoxBorderBottom".intern(), 
                "Grid.BoxBorderHeight".intern(), "Grid.CharacterOffsetX".intern(), "Grid.CharacterOffsetY".intern(), 
            };

    /**
     * Parallel to m_PropertyNameStrings: entry i gives the type of local slot i. For example, slot
     * 12 "Grid.BoxBorderHeight" is "Integer" and slot 13 is "Twip". Both arrays must keep the same
     * length and order.
     */
    private static String[] m_PropertyTypeStrings = {
                "Locale", "Boolean", "Choice.GridMode", "StringSyntax", "Format", 
                "ControlSource", "Choice.WritingMode", "Choice.GlyphOrientation", "Colour", 
                "Boolean", "Boolean", "Boolean", "Integer", "Twip", "Twip", 
            };

    /**
     * The number of properties that TextElement and its ancestors occupy; this class's slot k has
     * global index m_IndexOffset + k.
     */
    private static int m_IndexOffset;

    private static Name[] m_PropertyNames;

    private static PropertyType[] m_PropertyTypes;

    static {
        // Builds the Name and PropertyType arrays once, when the class is initialised. Any failure
        // is only logged, so the arrays may then stay unset.
        try {
            // The offset is taken from TextElement's static count, so this class's indices start
            // right after every inherited index.
            m_IndexOffset = TextElement.getStaticPropertyCount();
            
            int propCount = m_PropertyNameStrings.length;
            
            m_PropertyNames = new Name[propCount];
            m_PropertyTypes = new PropertyType[propCount];
            
            for (int index = 0; index < propCount; ++index) {
                m_PropertyNames[index] = BeanUtil.getName(m_PropertyNameStrings[index]);
                m_PropertyTypes[index] = BeanUtil.getType(m_PropertyTypeStrings[index]);
            }
        } catch (Throwable t) {
            logError("Error in property initialization", t);
        }
    }

    /**
     * Exposes the offset so that subclasses can place their own slots after this class's range.
     */
    public static int getIndexOffset() {
        return m_IndexOffset;
    }

    // end property methods
    public Grid deepCopy() {
        // Creates a fresh Grid and fills it through copyInto, so that subclass overrides of
        // copyInto also take part.
        Grid grid = new Grid();
        
        copyInto(grid);
        
        return grid;
    }

    protected void copyInto(Grid grid) {
        // The superclass state is copied first, then this class's fields.
        super.copyInto(grid);
        // Locale, String, Boolean and Integer values are immutable, so sharing references between
        // the copies is enough.
        grid.m_Locale = m_Locale;
        grid.m_AutoWrap = m_AutoWrap;
        grid.m_LineGridMode = m_LineGridMode;
        grid.m_LineGridProgression = m_LineGridProgression;
        grid.m_WritingMode = m_WritingMode;
        grid.m_GlyphOrientation = m_GlyphOrientation;
        grid.m_BoxBorderColor = m_BoxBorderColor;
        grid.m_BoxBorderSide = m_BoxBorderSide;
        grid.m_BoxBorderTop = m_BoxBorderTop;
        grid.m_BoxBorderBottom = m_BoxBorderBottom;
        grid.m_BoxBorderHeight = m_BoxBorderHeight;
        grid.m_CharacterOffsetX = m_CharacterOffsetX;
        grid.m_CharacterOffsetY = m_CharacterOffsetY;
        // Format and ControlSource are mutable owned objects and are deep copied, so that
        // disposing or changing one grid leaves the other's children alone.
        if (m_Format != null)
            grid.m_Format = m_Format.deepCopy();
        if (m_ControlSource != null)
            grid.m_ControlSource = m_ControlSource.deepCopy();
    }
}
