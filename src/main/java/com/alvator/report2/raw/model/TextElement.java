/*
 * Holds the text and font formatting of a report element as a typed property bean, layered on the
 * properties that RawElement already defines. Each setting is kept in a nullable field where null
 * means "not set here". The getters resolve unset values through a style chain in
 * getDefaultPropertyValue. Generic access by index or Name maps positions at or above
 * m_IndexOffset onto this class's fourteen properties and passes lower positions to the
 * superclass. A modification counter is bumped on most edits, so callers can detect changes by
 * comparing counts.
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
import java.util.Set;

public abstract class TextElement extends RawElement implements IBean, PropertyImplementor, ITextElement, ISplittableElement {

	public static boolean isHidden(String s) {
		return false;
	}

	@Override
	public String getTagName() {
		return "text-element";
	}

	public void loaded() {
		super.loaded();
	}

	@Override
	public void dispose() {
	}

	/**
	 * Writes only the values set explicitly on this element, so defaults resolved from styles are
	 * never stored as attributes. Booleans are written as "Yes"/"No". First-line indent is written
	 * under the attribute name "text-indent". The superclass attributes are appended last.
	 */
	@Override
	public void copyAttrs(Element elem) {
		if (m_TextAlign != null) {
			elem.setAttribute("text-align", m_TextAlign);
		}
		if (m_FontName != null) {
			elem.setAttribute("font-name", m_FontName);
		}
		if (m_FontSize != null) {
			elem.setAttribute("font-size", m_FontSize.toString());
		}
		if (m_FontBold != null) {
			elem.setAttribute("font-bold", m_FontBold ? "Yes" : "No");
		}
		if (m_FontItalic != null) {
			elem.setAttribute("font-italic", m_FontItalic ? "Yes" : "No");
		}
		if (m_FontUnderline != null) {
			elem.setAttribute("font-underline", m_FontUnderline ? "Yes" : "No");
		}
		if (m_FontStrikethrough != null) {
			elem.setAttribute("font-strikethrough", m_FontStrikethrough ? "Yes" : "No");
		}
		if (m_FirstLineIndent != null) {
			elem.setAttribute("text-indent", m_FirstLineIndent.toString());
		}
		if (m_FontColor != null) {
			elem.setAttribute("font-color", m_FontColor);
		}
		if (m_VerticalAlign != null) {
			elem.setAttribute("vertical-align", m_VerticalAlign);
		}
		if (m_URL != null) {
			elem.setAttribute("url", m_URL);
		}
		if (m_URLDescription != null) {
			elem.setAttribute("url-description", m_URLDescription);
		}
		if (m_URLTarget != null) {
			elem.setAttribute("url-target", m_URLTarget);
		}
		if (m_KeepTogether != null) {
			elem.setAttribute("keep-together", m_KeepTogether ? "Yes" : "No");
		}
		super.copyAttrs(elem);
	}

	@Override
	public Object shallowCopy() throws InstantiationException, IllegalAccessException {
		return super.shallowCopy();
	}

	/**
	 * Increases on geometry changes and on edits to the text, font, colour and indent properties;
	 * it is never reset or copied in this class.
	 */
	private int m_ModificationCount;

	public int getModificationCount() {
		return m_ModificationCount;
	}

	/**
	 * The int is boxed so it can be compared with the stored Integer; when the field is still
	 * null, equals returns false and the value is stored. Re-setting the same number, such as 10
	 * over 10, leaves the counter unchanged.
	 */
	@Override
	public void setTop(int value) {
		Integer boxed = value;
		if (!boxed.equals(m_Top)) {
			super.setTop(boxed);
			m_ModificationCount++;
		}
	}

	@Override
	public void setLeft(int value) {
		Integer boxed = value;
		if (!boxed.equals(m_Left)) {
			super.setLeft(boxed);
			m_ModificationCount++;
		}
	}

	@Override
	public void setWidth(int value) {
		Integer boxed = value;
		if (!boxed.equals(m_Width)) {
			super.setWidth(boxed);
			m_ModificationCount++;
		}
	}

	@Override
	public void setHeight(int value) {
		if (!Integer.valueOf(value).equals(m_Height)) {
			super.setHeight(value);
			m_ModificationCount++;
		}
	}

	/**
	 * Unlike the int overloads, a null argument fails here because equals is called on it.
	 */
	@Override
	public void setTop(Integer value) {
		if (!value.equals(m_Top)) {
			super.setTop(value);
			m_ModificationCount++;
		}
	}

	@Override
	public void setLeft(Integer value) {
		if (!value.equals(m_Left)) {
			super.setLeft(value);
			m_ModificationCount++;
		}
	}

	@Override
	public void setWidth(Integer value) {
		if (!value.equals(m_Width)) {
			super.setWidth(value);
			m_ModificationCount++;
		}
	}

	@Override
	public void setHeight(Integer value) {
		if (!value.equals(m_Height)) {
			super.setHeight(value);
			m_ModificationCount++;
		}
	}

	/**
	 * Replaces every property without a local value by its current resolved default, covering the
	 * superclass range as well, so later changes to styles or parents no longer affect this
	 * element. Each replacement goes through setPropertyValue and may bump the modification count.
	 */
	public void cacheProperties() {
		int propertyCount = getPropertyCount();
		for (int i = 0; i < propertyCount; i++) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}

	protected String m_TextAlign;

	/**
	 * Returns the TextAlign.
	 * 
	 * @return String
	 */
	public String getTextAlign() {
		// A null field means "not set here", so the value falls back to the style chain. The index
		// expression reduces to m_IndexOffset + 0, the slot of "TextElement.TextAlign".
		if (m_TextAlign != null) {
			return m_TextAlign;
		} else {
			return (String) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
		}
	}

	/**
	 * Sets the TextAlign.
	 * 
	 * @param textAlign
	 *            The TextAlign to set
	 */
	public void setTextAlign(String textAlign) {
		m_TextAlign = textAlign;
		m_ModificationCount++;
	}

	protected String m_FontName;

	/**
	 * Returns the FontName.
	 * 
	 * @return String
	 */
	public String getFontName() {
		if (m_FontName != null) {
			return m_FontName;
		} else {
			// Resolves slot m_IndexOffset + 1, matching position 1 of m_PropertyNameStrings.
			return (String) getDefaultPropertyValue(m_IndexOffset + 2 - 1);
		}
	}

	/**
	 * Sets the FontName.
	 * 
	 * @param fontName
	 *            The FontName to set
	 */
	public void setFontName(String fontName) {
		m_FontName = fontName;
		m_ModificationCount++;
	}

	protected Integer m_FontSize;

	/**
	 * Returns the primitive FontSize.
	 * 
	 * @return int
	 */
	public int getFontSize() {
		// The default is unboxed, so the style chain must yield an Integer for slot m_IndexOffset
		// + 2; a null there would fail on unboxing.
		Integer size = m_FontSize;
		if (size == null) {
			size = (Integer) getDefaultPropertyValue(m_IndexOffset + 3 - 1);
		}
		return size.intValue();
	}

	/**
	 * Sets the FontSize.
	 * 
	 * @param fontSize
	 *            The FontSize to set
	 */
	public void setFontSize(int fontSize) {
		// Negative sizes are clamped, so -3 is stored as 0 and 12 is stored unchanged.
		if (fontSize < 0) {
			fontSize = 0;
		}
		m_FontSize = Integer.valueOf(fontSize);
		m_ModificationCount++;
	}

	/**
	 * Sets the FontSize.
	 * 
	 * @param fontSize
	 *            The FontSize to set
	 */
	public void setFontSize(Integer fontSize) {
		// Null is kept as null and clears the local value, so the default applies again; a
		// negative value is clamped to 0.
		if (fontSize != null && fontSize.intValue() < 0) {
			fontSize = Integer.valueOf(0);
		}
		m_FontSize = fontSize;
		m_ModificationCount++;
	}

	protected Boolean m_FontBold;

	/**
	 * Returns the primitive FontBold.
	 * 
	 * @return boolean
	 */
	public boolean isFontBold() {
		// Same fallback as the other boolean getters, resolving slot m_IndexOffset + 3.
		Boolean bold = m_FontBold;
		if (bold == null) {
			bold = (Boolean) getDefaultPropertyValue(m_IndexOffset + 4 - 1);
		}
		return bold.booleanValue();
	}

	/**
	 * Sets the FontBold.
	 * 
	 * @param fontBold
	 *            The FontBold to set
	 */
	public void setFontBold(boolean fontBold) {
		m_FontBold = Boolean.valueOf(fontBold);
		m_ModificationCount++;
	}

	/**
	 * Sets the FontBold.
	 * 
	 * @param fontBold
	 *            The FontBold to set
	 */
	public void setFontBold(Boolean fontBold) {
		m_FontBold = fontBold;
		m_ModificationCount++;
	}

	protected Boolean m_FontItalic;

	/**
	 * Returns the primitive FontItalic.
	 * 
	 * @return boolean
	 */
	public boolean isFontItalic() {
		Boolean italic = m_FontItalic;
		if (italic == null) {
			italic = (Boolean) getDefaultPropertyValue(m_IndexOffset + 5 - 1);
		}
		return italic.booleanValue();
	}

	/**
	 * Sets the FontItalic.
	 * 
	 * @param fontItalic
	 *            The FontItalic to set
	 */
	public void setFontItalic(boolean fontItalic) {
		m_FontItalic = Boolean.valueOf(fontItalic);
		m_ModificationCount++;
	}

	/**
	 * Sets the FontItalic.
	 * 
	 * @param fontItalic
	 *            The FontItalic to set
	 */
	public void setFontItalic(Boolean fontItalic) {
		m_FontItalic = fontItalic;
		m_ModificationCount++;
	}

	protected Boolean m_FontUnderline;

	/**
	 * Returns the primitive FontUnderline.
	 * 
	 * @return boolean
	 */
	public boolean isFontUnderline() {
		Boolean underline = m_FontUnderline;
		if (underline == null) {
			underline = (Boolean) getDefaultPropertyValue(m_IndexOffset + 6 - 1);
		}
		return underline.booleanValue();
	}

	/**
	 * Sets the FontUnderline.
	 * 
	 * @param fontUnderline
	 *            The FontUnderline to set
	 */
	public void setFontUnderline(boolean fontUnderline) {
		m_FontUnderline = Boolean.valueOf(fontUnderline);
		m_ModificationCount++;
	}

	/**
	 * Sets the FontUnderline.
	 * 
	 * @param fontUnderline
	 *            The FontUnderline to set
	 */
	public void setFontUnderline(Boolean fontUnderline) {
		m_FontUnderline = fontUnderline;
		m_ModificationCount++;
	}

	protected Boolean m_FontStrikethrough;

	/**
	 * Returns the primitive FontStrikethrough.
	 * 
	 * @return boolean
	 */
	public boolean isFontStrikethrough() {
		Boolean strikethrough = m_FontStrikethrough;
		if (strikethrough == null) {
			strikethrough = (Boolean) getDefaultPropertyValue(m_IndexOffset + 7 - 1);
		}
		return strikethrough.booleanValue();
	}

	/**
	 * Sets the FontStrikethrough.
	 * 
	 * @param fontStrikethrough
	 *            The FontStrikethrough to set
	 */
	public void setFontStrikethrough(boolean fontStrikethrough) {
		m_FontStrikethrough = Boolean.valueOf(fontStrikethrough);
		m_ModificationCount++;
	}

	/**
	 * Sets the FontStrikethrough.
	 * 
	 * @param fontStrikethrough
	 *            The FontStrikethrough to set
	 */
	public void setFontStrikethrough(Boolean fontStrikethrough) {
		m_FontStrikethrough = fontStrikethrough;
		m_ModificationCount++;
	}

	protected Integer m_FirstLineIndent;

	/**
	 * Returns the primitive FirstLineIndent.
	 * 
	 * @return int
	 */
	public int getFirstLineIndent() {
		// Resolves slot m_IndexOffset + 7, which is typed "Twip" in m_PropertyTypeStrings.
		Integer indent = m_FirstLineIndent;
		if (indent == null) {
			indent = (Integer) getDefaultPropertyValue(m_IndexOffset + 8 - 1);
		}
		return indent.intValue();
	}

	/**
	 * Sets the FirstLineIndent.
	 * 
	 * @param firstLineIndent
	 *            The FirstLineIndent to set
	 */
	public void setFirstLineIndent(int firstLineIndent) {
		m_FirstLineIndent = Integer.valueOf(firstLineIndent);
		m_ModificationCount++;
	}

	/**
	 * Sets the FirstLineIndent.
	 * 
	 * @param firstLineIndent
	 *            The FirstLineIndent to set
	 */
	public void setFirstLineIndent(Integer firstLineIndent) {
		m_FirstLineIndent = firstLineIndent;
		m_ModificationCount++;
	}

	protected String m_FontColor;

	/**
	 * Returns the FontColor.
	 * 
	 * @return String
	 */
	public String getFontColor() {
		if (m_FontColor != null) {
			return m_FontColor;
		} else {
			return (String) getDefaultPropertyValue(m_IndexOffset + 9 - 1);
		}
	}

	/**
	 * Sets the FontColor.
	 * 
	 * @param fontColor
	 *            The FontColor to set
	 */
	public void setFontColor(String fontColor) {
		m_FontColor = fontColor;
		m_ModificationCount++;
	}

	protected String m_VerticalAlign;

	/**
	 * Returns the VerticalAlign.
	 * 
	 * @return String
	 */
	public String getVerticalAlign() {
		if (m_VerticalAlign != null) {
			return m_VerticalAlign;
		} else {
			return (String) getDefaultPropertyValue(m_IndexOffset + 10 - 1);
		}
	}

	/**
	 * Sets the VerticalAlign.
	 * 
	 * @param verticalAlign
	 *            The VerticalAlign to set
	 */
	public void setVerticalAlign(String verticalAlign) {
		m_VerticalAlign = verticalAlign;
	}

	protected String m_URL;

	/**
	 * Returns the URL.
	 * 
	 * @return String
	 */
	public String getURL() {
		if (m_URL != null) {
			return m_URL;
		} else {
			return (String) getDefaultPropertyValue(m_IndexOffset + 11 - 1);
		}
	}

	/**
	 * Sets the URL.
	 * 
	 * @param uRL
	 *            The URL to set
	 */
	public void setURL(String uRL) {
		// Surrounding whitespace is removed, so "  a.html " is stored as "a.html"; null is stored
		// as null.
		m_URL = uRL;
		if (m_URL != null) {
			m_URL = m_URL.trim();
		}
	}

	protected String m_URLDescription;

	/**
	 * Returns the URLDescription.
	 * 
	 * @return String
	 */
	public String getURLDescription() {
		if (m_URLDescription != null) {
			return m_URLDescription;
		} else {
			return (String) getDefaultPropertyValue(m_IndexOffset + 12 - 1);
		}
	}

	/**
	 * Sets the URLDescription.
	 * 
	 * @param uRLDescription
	 *            The URLDescription to set
	 */
	public void setURLDescription(String uRLDescription) {
		m_URLDescription = uRLDescription;
	}

	protected String m_URLTarget;

	/**
	 * Returns the URLTarget.
	 * 
	 * @return String
	 */
	public String getURLTarget() {
		if (m_URLTarget != null) {
			return m_URLTarget;
		} else {
			return (String) getDefaultPropertyValue(m_IndexOffset + 13 - 1);
		}
	}

	/**
	 * Sets the URLTarget.
	 * 
	 * @param uRLTarget
	 *            The URLTarget to set
	 */
	public void setURLTarget(String uRLTarget) {
		m_URLTarget = uRLTarget;
	}

	protected Boolean m_KeepTogether;

	/**
	 * Returns the primitive KeepTogether.
	 * 
	 * @return boolean
	 */
	public boolean isKeepTogether() {
		Boolean keepTogether = m_KeepTogether;
		if (keepTogether == null) {
			keepTogether = (Boolean) getDefaultPropertyValue(m_IndexOffset + 14 - 1);
		}
		return keepTogether.booleanValue();
	}

	/**
	 * Sets the KeepTogether.
	 * 
	 * @param keepTogether
	 *            The KeepTogether to set
	 */
	public void setKeepTogether(boolean keepTogether) {
		m_KeepTogether = Boolean.valueOf(keepTogether);
	}

	/**
	 * Sets the KeepTogether.
	 * 
	 * @param keepTogether
	 *            The KeepTogether to set
	 */
	public void setKeepTogether(Boolean keepTogether) {
		m_KeepTogether = keepTogether;
	}

	/**
	 * Adds this class's fourteen names first and then lets the superclass add its own to the same
	 * set.
	 */
	public void getPropertyNames(Set<Name> names) {
		names.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(names);
	}

	/**
	 * The instance and static counts agree because both add this class's fourteen names to the
	 * superclass count.
	 */
	public int getPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public static int getStaticPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	/**
	 * Own names are checked first. For example, "TextElement.FontBold" is at position 3, so it
	 * returns m_IndexOffset + 3; a name not in the list gets the superclass answer.
	 */
	public int getPropertyIndex(String name) {
		int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
		if (index < 0) {
			return super.getPropertyIndex(name);
		} else {
			return index + m_IndexOffset;
		}
	}

	/**
	 * Each call returns a new Property bound to this element and the global index.
	 */
	public Property getProperty(Name name) {
		int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
		if (index < 0) {
			return super.getProperty(name);
		} else {
			index += m_IndexOffset;
			return new Property(this, index);
		}
	}

	/**
	 * Indexes at or above the offset are turned into array positions; an index at or past
	 * m_IndexOffset + 14 goes out of the array bounds.
	 */
	public Name getPropertyName(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyName(index);
		} else {
			return m_PropertyNames[index - m_IndexOffset];
		}
	}

	public PropertyType getPropertyType(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyType(index);
		} else {
			return m_PropertyTypes[index - m_IndexOffset];
		}
	}

	/**
	 * Indexes below m_IndexOffset belong to the superclass. Any failure inside this method,
	 * including a wrong value type (ClassCastException) or an unknown index, is rethrown as
	 * IllegalArgumentException.
	 */
	public void setPropertyValue(int index, Object value) {
		if (index < m_IndexOffset) {
			super.setPropertyValue(index, value);
		} else {
			try {
				// The parameter is reused as the relative index, so an error message shows the
				// position within this class, not the global index.
				index = index - m_IndexOffset;
				switch (index) {
				case 0:
					m_TextAlign = (String) value;
					m_ModificationCount++;
					break;
				case 1:
					m_FontName = (String) value;
					m_ModificationCount++;
					break;
				case 2:
					setFontSize((Integer) value);
					break;
				case 3:
					m_FontBold = (Boolean) value;
					m_ModificationCount++;
					break;
				case 4:
					m_FontItalic = (Boolean) value;
					m_ModificationCount++;
					break;
				case 5:
					m_FontUnderline = (Boolean) value;
					m_ModificationCount++;
					break;
				case 6:
					m_FontStrikethrough = (Boolean) value;
					m_ModificationCount++;
					break;
				case 7:
					m_FirstLineIndent = (Integer) value;
					m_ModificationCount++;
					break;
				case 8:
					m_FontColor = (String) value;
					m_ModificationCount++;
					break;
				case 9:
					m_VerticalAlign = (String) value;
					break;
				case 10:
					m_URL = (String) value;
					if (m_URL != null) {
						m_URL = m_URL.trim();
					}
					break;
				case 11:
					m_URLDescription = (String) value;
					break;
				case 12:
					m_URLTarget = (String) value;
					break;
				case 13:
					m_KeepTogether = (Boolean) value;
					break;
				default:
					// The catch below wraps this exception again, so callers see the wrapped
					// message.
					throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
				}
			} catch (Exception e) {
				// Wrong value types end up here as ClassCastException and are reported together
				// with the value and its class.
				throw new IllegalArgumentException("Error setting " + index + " with " + value + "("
						+ (value == null ? null : value.getClass()) + ") : " + e);
			}
		}
	}

	/**
	 * Maps the name to a global index and reads through the index-based accessor; names not in
	 * this class go to the superclass.
	 */
	public Object getPropertyValue(Name name) {
		int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
		if (index < 0) {
			return super.getPropertyValue(name);
		} else {
			return getPropertyValue(m_IndexOffset + index);
		}
	}

	/**
	 * True only for values stored on this element; after cacheProperties every slot whose resolved
	 * default is non-null reports true.
	 */
	public boolean isLocalPropertyValue(int index) {
		return getLocalPropertyValue(index) != null;
	}

	/**
	 * The switch order must match m_PropertyNameStrings and the cases in setPropertyValue, since
	 * all three share one numbering.
	 */
	protected Object getLocalPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getLocalPropertyValue(index);
		} else {
			switch (index - m_IndexOffset) {
			case 0:
				return m_TextAlign;
			case 1:
				return m_FontName;
			case 2:
				return m_FontSize;
			case 3:
				return m_FontBold;
			case 4:
				return m_FontItalic;
			case 5:
				return m_FontUnderline;
			case 6:
				return m_FontStrikethrough;
			case 7:
				return m_FirstLineIndent;
			case 8:
				return m_FontColor;
			case 9:
				return m_VerticalAlign;
			case 10:
				return m_URL;
			case 11:
				return m_URLDescription;
			case 12:
				return m_URLTarget;
			case 13:
				return m_KeepTogether;
			default:
				throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
			}
		}
	}

	/**
	 * Resolves an unset value in four steps and stops at the first non-null one: this element's
	 * own style, then the parent element for names that StyleManager marks as inherited, then the
	 * resource provider's style named by getDefaultStyle(), then DefaultStyle.current(). For
	 * example, an element with no own style whose font name is inherited takes the parent's value
	 * even if the default style defines another.
	 */
	protected Object getDefaultPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getDefaultPropertyValue(index);
		} else {
			Object value = null;
			Name name = m_PropertyNames[index - m_IndexOffset];
			if (m_Style != null) {
				value = m_Style.getValue(name);
			}
			// Non-inherited names skip the parent and go straight to the named and global default
			// styles.
			if (value == null && StyleManager.isInherited(name)) {
				IStyledElement parent = getParentStyledElement();
				if (parent != null) {
					value = parent.getPropertyValue(name);
				}
			}
			if (value == null) {
				IResourceProvider resourceProvider = getResourceProvider();
				if (resourceProvider != null) {
					IStyle style = resourceProvider.getStyle(getDefaultStyle());
					if (style != null) {
						value = style.getValue(name);
					}
				}
			}
			if (value == null) {
				value = DefaultStyle.current().getValue(name);
			}
			return value;
		}
	}

	/**
	 * The array position of each name is its relative property index, and the getters, both
	 * switches and m_PropertyTypeStrings depend on this order. Names are interned, so lookups may
	 * match them by reference.
	 */
	private static String[] m_PropertyNameStrings = { "TextElement.TextAlign".intern(),
			"TextElement.FontName".intern(), "TextElement.FontSize".intern(), "TextElement.FontBold".intern(),
			"TextElement.FontItalic".intern(), "TextElement.FontUnderline".intern(),
			"TextElement.FontStrikethrough".intern(), "TextElement.FirstLineIndent".intern(),
			"TextElement.FontColor".intern(), "Common.VerticalAlignment".intern(), "Common.URL".intern(),
			"Common.URLDescription".intern(), "Common.URLTarget".intern(), "Common.KeepTogether".intern() };

	/**
	 * Parallel to m_PropertyNameStrings: entry i gives the type of property i, so both arrays must
	 * stay the same length and order.
	 */
	private static String[] m_PropertyTypeStrings = { "Choice.TextAlignment", "String", "Point", "Boolean", "Boolean",
			"Boolean", "Boolean", "Twip", "Colour", "Choice.VerticalAlignment", "String", "String", "Choice.URLTarget",
			"Boolean" };

	private static int m_IndexOffset;
	private static Name[] m_PropertyNames;
	private static PropertyType[] m_PropertyTypes;

	static {
		try {
			// Taken from RawElement so this class's indexes follow directly after those of the
			// superclass.
			m_IndexOffset = RawElement.getStaticPropertyCount();

			int length = m_PropertyNameStrings.length;
			m_PropertyNames = new Name[length];
			m_PropertyTypes = new PropertyType[length];
			for (int i = 0; i < length; i++) {
				// Names and types are resolved once and shared by all instances.
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
		} catch (Throwable ex) {
			// A failure is only logged, so the arrays may stay null and the offset 0, and later
			// property access would then fail.
			logError("Error in property initialization", ex);
		}
	}

	/**
	 * Returns the index offset.
	 * 
	 * @return int
	 */
	public static int getIndexOffset() {
		return m_IndexOffset;
	}

	@Override
	public abstract TextElement deepCopy();

	/**
	 * Copies only the local fields, so unset values stay null in the copy and are still resolved
	 * through the copy's own style chain. The modification counter is not copied.
	 */
	protected void copyInto(TextElement copy) {

		super.copyInto(copy);

		copy.m_TextAlign = m_TextAlign;
		copy.m_FontName = m_FontName;
		copy.m_FontSize = m_FontSize;
		copy.m_FontBold = m_FontBold;
		copy.m_FontItalic = m_FontItalic;
		copy.m_FontUnderline = m_FontUnderline;
		copy.m_FontStrikethrough = m_FontStrikethrough;
		copy.m_FirstLineIndent = m_FirstLineIndent;
		copy.m_FontColor = m_FontColor;
		copy.m_VerticalAlign = m_VerticalAlign;
		copy.m_URL = m_URL;
		copy.m_URLDescription = m_URLDescription;
		copy.m_URLTarget = m_URLTarget;
		copy.m_KeepTogether = m_KeepTogether;
	}

}
