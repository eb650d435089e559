/*
 * Holds one cube measure: its name, aggregation function and pattern, a list of cell renders, and
 * 27 styling properties, each kept in a nullable field where null means "not set on this element".
 * Each getter returns the local value or falls back to getDefaultPropertyValue, which tries the
 * element's own style, then a parent value for inherited names, then the resource provider's
 * default style, then DefaultStyle.current(). The generic property API addresses values by index:
 * indices below m_IndexOffset go to RawModelElement, and the next 27 follow the order of
 * m_PropertyNameStrings, which the setPropertyValue and getLocalPropertyValue switches and every
 * getter's index constant must match. copyAttrs writes only locally set values to XML, and
 * copyInto deep-copies the format and cell renders while sharing the other field values.
 */
package com.alvator.report2.raw.model;

import com.alvator.ensemble.cube.IMeasure;
import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.DefaultStyle;
import com.alvator.property.IStyle;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.report2.ShapeBuilder;
import com.alvator.report2.raw.StyleManager;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Measure element for a cube report; the styling fields below are reachable both through typed
 * getters and setters and through the indexed property API, so both paths must stay in step.
 */
public class CubeMeasure extends RawModelElement implements IBean, PropertyImplementor, IFormatHolder, ITextElement, IMeasure
{
	/**
	 * Cell renders owned by this measure; dispose sets it to null, after which every cell render
	 * method here throws NullPointerException.
	 */
	protected List<CellRender> m_CellRender = new ArrayList<CellRender>();
	/**
	 * Name, function and pattern are not part of the indexed property table, so the generic
	 * property API and cacheProperties never touch them; copyAttrs, both copy paths and the
	 * three-argument constructor set them directly.
	 */
	protected String m_Name;
	protected String m_Function;
	protected String m_Pattern;
	/**
	 * Rebased property index 5 ("Field.Format"); disposed and cleared by dispose, and deep-copied
	 * rather than shared by copyInto.
	 */
	protected Format m_Format;
	/**
	 * From here down, each field holds only a value set on this element, with null meaning "use
	 * the resolved default"; the primitive getters unbox, so a property with no value at any level
	 * throws NullPointerException.
	 */
	protected String m_TextAlignment;
	protected String m_IconAlignment;
	protected Boolean m_ShowText;
	protected Boolean m_ShowIcon;
	protected Locale m_Locale;
	protected String m_BackgroundColor;
	protected String m_FontName;
	protected Integer m_FontSize;
	protected Boolean m_FontBold;
	protected Boolean m_FontItalic;
	protected String m_FontColor;
	protected Boolean m_FontUnderline;
	protected Boolean m_FontStrikethrough;
	protected Integer m_PaddingLeft;
	protected Integer m_PaddingRight;
	protected Integer m_PaddingTop;
	protected Integer m_PaddingBottom;
	protected String m_BorderStyle;
	protected Integer m_BorderWidth;
	protected String m_BorderColor;
	protected Boolean m_BorderLeft;
	protected Boolean m_BorderRight;
	protected Boolean m_BorderTop;
	protected Boolean m_BorderBottom;
	protected String m_WidthOverrideType;
	protected Integer m_WidthOverride;
	
	/**
	 * True when the method name matches, by BeanUtil.methodMatches, one of the four inherited
	 * RawModelElement properties that getPropertyNames also removes from this class's visible
	 * property list.
	 */
	public static boolean isHidden(String method)
	{
		if (BeanUtil.methodMatches(method, "RawModelElement.RenderIf"))
			return true;
		if (BeanUtil.methodMatches(method, "RawModelElement.OnRenderBegin"))
			return true;
		if (BeanUtil.methodMatches(method, "RawModelElement.OnRenderEnd"))
			return true;
		if (BeanUtil.methodMatches(method, "RawModelElement.LockHandles"))
			return true;
		return false;
	}
	
	public CubeMeasure()
	{
	}
	
	public String getTagName()
	{
		return "cube-measure";
	}
	
	/**
	 * Runs the superclass hook first, then passes the notification to the format, if any, and to
	 * each cell render in list order.
	 */
	public void loaded()
	{
		super.loaded();
		if (m_Format != null)
			m_Format.loaded();
		for (IBean bean : m_CellRender)
			bean.loaded();
	}
	
	/**
	 * Disposes the format and each cell render, then drops both references. The null check lets a
	 * second call, or a call after setCellRenderList(null), finish without error.
	 */
	public void dispose()
	{
		if (m_Format != null)
		{
			m_Format.dispose();
			m_Format = null;
		}
		if (m_CellRender != null)
		{
			for (IBean bean : m_CellRender)
				bean.dispose();
		}
		m_CellRender = null;
	}
	
	/**
	 * Writes only values set locally, so values resolved from styles or defaults are not written.
	 * Booleans become "Yes" or "No" and numbers use their decimal text; for example a local font
	 * size of 200 gives font-size="200". Format and cell renders are not written by this method.
	 * The superclass adds its attributes last.
	 */
	public void copyAttrs(Element element)
	{
		if (m_Name != null)
			element.setAttribute("name", m_Name);
		if (m_Function != null)
			element.setAttribute("function", m_Function);
		if (m_Pattern != null)
			element.setAttribute("pattern", m_Pattern);
		if (m_TextAlignment != null)
			element.setAttribute("text-align", m_TextAlignment);
		if (m_IconAlignment != null)
			element.setAttribute("icon-align", m_IconAlignment);
		if (m_ShowText != null)
			element.setAttribute("show-text", m_ShowText.booleanValue()?"Yes":"No");
		if (m_ShowIcon != null)
			element.setAttribute("show-icon", m_ShowIcon.booleanValue()?"Yes":"No");
		if (m_Locale != null)
			element.setAttribute("locale", m_Locale.toString());
		if (m_BackgroundColor != null)
			element.setAttribute("background-color", m_BackgroundColor);
		if (m_FontName != null)
			element.setAttribute("font-name", m_FontName);
		if (m_FontSize != null)
			element.setAttribute("font-size", m_FontSize.toString());
		if (m_FontBold != null)
			element.setAttribute("font-bold", m_FontBold.booleanValue()?"Yes":"No");
		if (m_FontItalic != null)
			element.setAttribute("font-italic", m_FontItalic.booleanValue()?"Yes":"No");
		if (m_FontColor != null)
			element.setAttribute("font-color", m_FontColor);
		if (m_FontUnderline != null)
			element.setAttribute("font-underline", m_FontUnderline.booleanValue()?"Yes":"No");
		if (m_FontStrikethrough != null)
			element.setAttribute("font-strikethrough", m_FontStrikethrough.booleanValue()?"Yes":"No");
		if (m_PaddingLeft != null)
			element.setAttribute("padding-left", m_PaddingLeft.toString());
		if (m_PaddingRight != null)
			element.setAttribute("padding-right", m_PaddingRight.toString());
		if (m_PaddingTop != null)
			element.setAttribute("padding-top", m_PaddingTop.toString());
		if (m_PaddingBottom != null)
			element.setAttribute("padding-bottom", m_PaddingBottom.toString());
		if (m_BorderStyle != null)
			element.setAttribute("border-style", m_BorderStyle);
		if (m_BorderWidth != null)
			element.setAttribute("border-width", m_BorderWidth.toString());
		if (m_BorderColor != null)
			element.setAttribute("border-color", m_BorderColor);
		if (m_BorderLeft != null)
			element.setAttribute("border-left", m_BorderLeft.booleanValue()?"Yes":"No");
		if (m_BorderRight != null)
			element.setAttribute("border-right", m_BorderRight.booleanValue()?"Yes":"No");
		if (m_BorderTop != null)
			element.setAttribute("border-top", m_BorderTop.booleanValue()?"Yes":"No");
		if (m_BorderBottom != null)
			element.setAttribute("border-bottom", m_BorderBottom.booleanValue()?"Yes":"No");
		if (m_WidthOverrideType != null)
			element.setAttribute("width-override-type", m_WidthOverrideType);
		if (m_WidthOverride != null)
			element.setAttribute("width-override", m_WidthOverride.toString());
		super.copyAttrs(element);
	}
	
	/**
	 * Beyond whatever super.shallowCopy yields, this override sets only name, function and pattern
	 * on the copy; it does not assign any styling field, format or cell-render list itself.
	 */
	public Object shallowCopy()
		throws InstantiationException, IllegalAccessException
	{
		CubeMeasure copy = (CubeMeasure)super.shallowCopy();
		copy.m_Name = m_Name;
		copy.m_Function = m_Function;
		copy.m_Pattern = m_Pattern;
		return copy;
	}
	
	/**
	 * Delegates to the no-argument constructor so the empty cell-render list is created before the
	 * three fields are set.
	 */
	public CubeMeasure(String aName, String aFunction, String aPattern)
	{
		this();
		m_Name = aName;
		m_Function = aFunction;
		m_Pattern = aPattern;
	}
	
	/**
	 * Builds the shape lazily with ShapeBuilder on first request and stores it through setShape,
	 * so later calls return the cached shape without rebuilding it.
	 */
	public Shape getShape()
	{
		Shape shape = super.getShape();
		if (shape == null)
		{
			shape = ShapeBuilder.buildShape(this);
			setShape(shape);
		}
		return shape;
	}
	
	/**
	 * Inner margin on one side: the padding, plus the border width only when that side's border is
	 * on and the style is not "None". For example padding 60, left border on, style "Solid", width
	 * 20 gives 80; with style "None" it gives 60. All three inputs resolve through defaults when
	 * not set locally.
	 */
	public int getLeftMargin()
	{
		int actualMargin = getPaddingLeft();
		
		if (isBorderLeft() && !"None".equals(getBorderStyle()))
			actualMargin += getBorderWidth();
		return actualMargin;
	}
	
	/**
	 * Same rule as getLeftMargin, using top padding and the top border flag.
	 */
	public int getTopMargin()
	{
		int actualMargin = getPaddingTop();
		
		if (isBorderTop() && !"None".equals(getBorderStyle()))
			actualMargin += getBorderWidth();
		return actualMargin;
	}
	
	/**
	 * Same rule as getLeftMargin, using right padding and the right border flag.
	 */
	public int getRightMargin()
	{
		int actualMargin = getPaddingRight();
		
		if (isBorderRight() && !"None".equals(getBorderStyle()))
			actualMargin += getBorderWidth();
		return actualMargin;
	}
	
	/**
	 * Same rule as getLeftMargin, using bottom padding and the bottom border flag.
	 */
	public int getBottomMargin()
	{
		int actualMargin = getPaddingBottom();
		
		if (isBorderBottom() && !"None".equals(getBorderStyle()))
			actualMargin += getBorderWidth();
		return actualMargin;
	}
	
	public void addCellRender(CellRender aCellRender)
	{
		m_CellRender.add(aCellRender);
	}
	
	public void addCellRender(int aIndex, CellRender aCellRender)
	{
		// Inserts at a position; List.add throws IndexOutOfBoundsException unless 0 <= aIndex <=
		// current count.
		m_CellRender.add(aIndex, aCellRender);
	}
	
	public void addAllCellRenders(Collection<CellRender> aCollection)
	{
		m_CellRender.addAll(aCollection);
	}
	
	public int indexOfCellRender(CellRender aCellRender)
	{
		return m_CellRender.indexOf(aCellRender);
	}
	
	public void removeCellRender(CellRender aCellRender)
	{
		m_CellRender.remove(aCellRender);
	}
	
	public void removeAllCellRenders(Collection aCollection)
	{
		m_CellRender.removeAll(aCollection);
	}
	
	public void removeAllCellRenders()
	{
		m_CellRender.clear();
	}
	
	public CellRender getCellRender(int aIndex)
	{
		return m_CellRender.get(aIndex);
	}
	
	public int getCellRenderCount()
	{
		return m_CellRender.size();
	}
	
	public Iterator<CellRender> getCellRenderIterator()
	{
		return m_CellRender.iterator();
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this measure's cell renders
	 * directly.
	 */
	public List<CellRender> getCellRenderList()
	{
		return m_CellRender;
	}
	
	/**
	 * Stores the given list reference as is, without copying it; a null argument makes the other
	 * cell render methods throw until a list is set again.
	 */
	public void setCellRenderList(List<CellRender> aCellRender)
	{
		m_CellRender = aCellRender;
	}
	
	public String getName()
	{
		return m_Name;
	}
	
	public void setName(String aName)
	{
		m_Name = aName;
	}
	
	public String getFunction()
	{
		return m_Function;
	}
	
	public void setFunction(String aFunction)
	{
		m_Function = aFunction;
	}
	
	public String getPattern()
	{
		return m_Pattern;
	}
	
	public void setPattern(String aPattern)
	{
		m_Pattern = aPattern;
	}
	
	/**
	 * Walks every index, the superclass's included, and stores the resolved default into each
	 * property that has no local value. Afterwards every property reads as local, so later changes
	 * to styles, parents or defaults no longer affect this element. Fields keep the setters'
	 * clamping for the integer properties set here.
	 */
	public void cacheProperties()
	{
		int i = 0, n = getPropertyCount();
		for ( ; i < n ; i++)
		{
			Object local = getLocalPropertyValue(i);
			if (local == null)
				setPropertyValue(i, getDefaultPropertyValue(i));
		}
	}
	
	public Format getFormat()
	{
		// Rebased index is m_IndexOffset + k - 1, where k is the 1-based position in
		// m_PropertyNameStrings: "Field.Format" is 6th, giving index offset+5, the same as case 5
		// in setPropertyValue.
		return m_Format != null ? m_Format : (Format)getDefaultPropertyValue(m_IndexOffset+6-1);
	}
	
	public void setFormat(Format aFormat)
	{
		m_Format = aFormat;
	}
	
	public String getTextAlignment()
	{
		// "CubeMeasure.TextAlignment" is 1st in the name table, so its default is read at index
		// offset+0.
		return m_TextAlignment != null ? m_TextAlignment : (String)getDefaultPropertyValue(m_IndexOffset+1-1);
	}
	
	public void setTextAlignment(String aTextAlignment)
	{
		m_TextAlignment = aTextAlignment;
	}
	
	public String getIconAlignment()
	{
		return m_IconAlignment != null ? m_IconAlignment : (String)getDefaultPropertyValue(m_IndexOffset+2-1);
	}
	
	public void setIconAlignment(String aIconAlignment)
	{
		m_IconAlignment = aIconAlignment;
	}
	
	/**
	 * A local null falls back to the default for position 3 ("CubeMeasure.ShowText"); if that is
	 * also null, booleanValue throws NullPointerException.
	 */
	public boolean isShowText()
	{
		Boolean b = m_ShowText;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+3-1);
		return b.booleanValue();
	}
	
	/**
	 * Boxes the primitive and delegates, so both overloads store the same way.
	 */
	public void setShowText(boolean aShowText)
	{
		setShowText(new Boolean(aShowText));
	}
	
	public void setShowText(Boolean aShowText)
	{
		m_ShowText = aShowText;
	}
	
	public boolean isShowIcon()
	{
		Boolean b = m_ShowIcon;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+4-1);
		return b.booleanValue();
	}
	
	public void setShowIcon(boolean aShowIcon)
	{
		setShowIcon(new Boolean(aShowIcon));
	}
	
	public void setShowIcon(Boolean aShowIcon)
	{
		m_ShowIcon = aShowIcon;
	}
	
	public Locale getLocale()
	{
		return m_Locale != null ? m_Locale : (Locale)getDefaultPropertyValue(m_IndexOffset+5-1);
	}
	
	public void setLocale(Locale aLocale)
	{
		m_Locale = aLocale;
	}
	
	public String getBackgroundColor()
	{
		return m_BackgroundColor != null ? m_BackgroundColor : (String)getDefaultPropertyValue(m_IndexOffset+7-1);
	}
	
	public void setBackgroundColor(String aBackgroundColor)
	{
		m_BackgroundColor = aBackgroundColor;
	}
	
	public String getFontName()
	{
		return m_FontName != null ? m_FontName : (String)getDefaultPropertyValue(m_IndexOffset+8-1);
	}
	
	public void setFontName(String aFontName)
	{
		m_FontName = aFontName;
	}
	
	/**
	 * Position 9 is "TextElement.FontSize", whose type entry is "Point".
	 */
	public int getFontSize()
	{
		Integer i = m_FontSize;
		if (i == null)
			i = (Integer)getDefaultPropertyValue(m_IndexOffset+9-1);
		return i.intValue();
	}
	
	/**
	 * Negative sizes are clamped to 0 before boxing; for example -5 stores 0. The Integer overload
	 * repeats the clamp because setPropertyValue calls it directly.
	 */
	public void setFontSize(int aFontSize)
	{
		if (aFontSize < 0)
			aFontSize = 0;
		setFontSize(new Integer(aFontSize));
	}
	
	/**
	 * Null is accepted and clears the local value, so the getter falls back to the default again.
	 */
	public void setFontSize(Integer aFontSize)
	{
		if (aFontSize != null && aFontSize.intValue() < 0)
			aFontSize = 0;
		m_FontSize = aFontSize;
	}
	
	public boolean isFontBold()
	{
		Boolean b = m_FontBold;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+10-1);
		return b.booleanValue();
	}
	
	public void setFontBold(boolean aFontBold)
	{
		setFontBold(new Boolean(aFontBold));
	}
	
	public void setFontBold(Boolean aFontBold)
	{
		m_FontBold = aFontBold;
	}
	
	public boolean isFontItalic()
	{
		Boolean b = m_FontItalic;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+11-1);
		return b.booleanValue();
	}
	
	public void setFontItalic(boolean aFontItalic)
	{
		setFontItalic(new Boolean(aFontItalic));
	}
	
	public void setFontItalic(Boolean aFontItalic)
	{
		m_FontItalic = aFontItalic;
	}
	
	public String getFontColor()
	{
		return m_FontColor != null ? m_FontColor : (String)getDefaultPropertyValue(m_IndexOffset+12-1);
	}
	
	public void setFontColor(String aFontColor)
	{
		m_FontColor = aFontColor;
	}
	
	public boolean isFontUnderline()
	{
		Boolean b = m_FontUnderline;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+13-1);
		return b.booleanValue();
	}
	
	public void setFontUnderline(boolean aFontUnderline)
	{
		setFontUnderline(new Boolean(aFontUnderline));
	}
	
	public void setFontUnderline(Boolean aFontUnderline)
	{
		m_FontUnderline = aFontUnderline;
	}
	
	public boolean isFontStrikethrough()
	{
		Boolean b = m_FontStrikethrough;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+14-1);
		return b.booleanValue();
	}
	
	public void setFontStrikethrough(boolean aFontStrikethrough)
	{
		setFontStrikethrough(new Boolean(aFontStrikethrough));
	}
	
	public void setFontStrikethrough(Boolean aFontStrikethrough)
	{
		m_FontStrikethrough = aFontStrikethrough;
	}
	
	/**
	 * Padding properties 15 to 18 are typed "Twip" in the type table; each int and Integer setter
	 * pair clamps negatives to 0 in the same way.
	 */
	public int getPaddingLeft()
	{
		Integer i = m_PaddingLeft;
		if (i == null)
			i = (Integer)getDefaultPropertyValue(m_IndexOffset+15-1);
		return i.intValue();
	}
	
	public void setPaddingLeft(int aPaddingLeft)
	{
		if (aPaddingLeft < 0)
			aPaddingLeft = 0;
		setPaddingLeft(new Integer(aPaddingLeft));
	}
	
	public void setPaddingLeft(Integer aPaddingLeft)
	{
		if (aPaddingLeft != null && aPaddingLeft.intValue() < 0)
			aPaddingLeft = 0;
		m_PaddingLeft = aPaddingLeft;
	}
	
	public int getPaddingRight()
	{
		Integer i = m_PaddingRight;
		if (i == null)
			i = (Integer)getDefaultPropertyValue(m_IndexOffset+16-1);
		return i.intValue();
	}
	
	public void setPaddingRight(int aPaddingRight)
	{
		if (aPaddingRight < 0)
			aPaddingRight = 0;
		setPaddingRight(new Integer(aPaddingRight));
	}
	
	public void setPaddingRight(Integer aPaddingRight)
	{
		if (aPaddingRight != null && aPaddingRight.intValue() < 0)
			aPaddingRight = 0;
		m_PaddingRight = aPaddingRight;
	}
	
	public int getPaddingTop()
	{
		Integer i = m_PaddingTop;
		if (i == null)
			i = (Integer)getDefaultPropertyValue(m_IndexOffset+17-1);
		return i.intValue();
	}
	
	public void setPaddingTop(int aPaddingTop)
	{
		if (aPaddingTop < 0)
			aPaddingTop = 0;
		setPaddingTop(new Integer(aPaddingTop));
	}
	
	public void setPaddingTop(Integer aPaddingTop)
	{
		if (aPaddingTop != null && aPaddingTop.intValue() < 0)
			aPaddingTop = 0;
		m_PaddingTop = aPaddingTop;
	}
	
	public int getPaddingBottom()
	{
		Integer i = m_PaddingBottom;
		if (i == null)
			i = (Integer)getDefaultPropertyValue(m_IndexOffset+18-1);
		return i.intValue();
	}
	
	public void setPaddingBottom(int aPaddingBottom)
	{
		if (aPaddingBottom < 0)
			aPaddingBottom = 0;
		setPaddingBottom(new Integer(aPaddingBottom));
	}
	
	public void setPaddingBottom(Integer aPaddingBottom)
	{
		if (aPaddingBottom != null && aPaddingBottom.intValue() < 0)
			aPaddingBottom = 0;
		m_PaddingBottom = aPaddingBottom;
	}
	
	/**
	 * Compared against "None" by the margin methods, so the exact string matters there.
	 */
	public String getBorderStyle()
	{
		return m_BorderStyle != null ? m_BorderStyle : (String)getDefaultPropertyValue(m_IndexOffset+19-1);
	}
	
	public void setBorderStyle(String aBorderStyle)
	{
		m_BorderStyle = aBorderStyle;
	}
	
	/**
	 * Used by all four margin methods; clamped to 0 or more, so a border can only widen the
	 * margin.
	 */
	public int getBorderWidth()
	{
		Integer i = m_BorderWidth;
		if (i == null)
			i = (Integer)getDefaultPropertyValue(m_IndexOffset+20-1);
		return i.intValue();
	}
	
	public void setBorderWidth(int aBorderWidth)
	{
		if (aBorderWidth < 0)
			aBorderWidth = 0;
		setBorderWidth(new Integer(aBorderWidth));
	}
	
	public void setBorderWidth(Integer aBorderWidth)
	{
		if (aBorderWidth != null && aBorderWidth.intValue() < 0)
			aBorderWidth = 0;
		m_BorderWidth = aBorderWidth;
	}
	
	public String getBorderColor()
	{
		return m_BorderColor != null ? m_BorderColor : (String)getDefaultPropertyValue(m_IndexOffset+21-1);
	}
	
	public void setBorderColor(String aBorderColor)
	{
		m_BorderColor = aBorderColor;
	}
	
	/**
	 * Border side flags 22 to 25 gate whether getBorderWidth is added to the matching margin.
	 */
	public boolean isBorderLeft()
	{
		Boolean b = m_BorderLeft;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+22-1);
		return b.booleanValue();
	}
	
	public void setBorderLeft(boolean aBorderLeft)
	{
		setBorderLeft(new Boolean(aBorderLeft));
	}
	
	public void setBorderLeft(Boolean aBorderLeft)
	{
		m_BorderLeft = aBorderLeft;
	}
	
	public boolean isBorderRight()
	{
		Boolean b = m_BorderRight;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+23-1);
		return b.booleanValue();
	}
	
	public void setBorderRight(boolean aBorderRight)
	{
		setBorderRight(new Boolean(aBorderRight));
	}
	
	public void setBorderRight(Boolean aBorderRight)
	{
		m_BorderRight = aBorderRight;
	}
	
	public boolean isBorderTop()
	{
		Boolean b = m_BorderTop;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+24-1);
		return b.booleanValue();
	}
	
	public void setBorderTop(boolean aBorderTop)
	{
		setBorderTop(new Boolean(aBorderTop));
	}
	
	public void setBorderTop(Boolean aBorderTop)
	{
		m_BorderTop = aBorderTop;
	}
	
	public boolean isBorderBottom()
	{
		Boolean b = m_BorderBottom;
		if (b == null)
			b = (Boolean)getDefaultPropertyValue(m_IndexOffset+25-1);
		return b.booleanValue();
	}
	
	public void setBorderBottom(boolean aBorderBottom)
	{
		setBorderBottom(new Boolean(aBorderBottom));
	}
	
	public void setBorderBottom(Boolean aBorderBottom)
	{
		m_BorderBottom = aBorderBottom;
	}
	
	/**
	 * Position 26, typed "Choice.WidthOverride"; getWidthOverride at position 27 is the paired
	 * amount in "Twip".
	 */
	public String getWidthOverrideType()
	{
		return m_WidthOverrideType != null ? m_WidthOverrideType : (String)getDefaultPropertyValue(m_IndexOffset+26-1);
	}
	
	public void setWidthOverrideType(String aWidthOverrideType)
	{
		m_WidthOverrideType = aWidthOverrideType;
	}
	
	public int getWidthOverride()
	{
		Integer i = m_WidthOverride;
		if (i == null)
			i = (Integer)getDefaultPropertyValue(m_IndexOffset+27-1);
		return i.intValue();
	}
	
	public void setWidthOverride(int aWidthOverride)
	{
		if (aWidthOverride < 0)
			aWidthOverride = 0;
		setWidthOverride(new Integer(aWidthOverride));
	}
	
	public void setWidthOverride(Integer aWidthOverride)
	{
		if (aWidthOverride != null && aWidthOverride.intValue() < 0)
			aWidthOverride = 0;
		m_WidthOverride = aWidthOverride;
	}
	
	/**
	 * Adds this class's names, then the superclass's, and removes the four hidden names last;
	 * removing them first would let the superclass call add them back.
	 */
	public void getPropertyNames(Set<Name> names)
	{
		names.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(names);
		names.remove(Name.apply("RawModelElement.RenderIf", ""));
		names.remove(Name.apply("RawModelElement.OnRenderBegin", ""));
		names.remove(Name.apply("RawModelElement.OnRenderEnd", ""));
		names.remove(Name.apply("RawModelElement.LockHandles", ""));
	}
	
	/**
	 * Total count, superclass indices included; for example if RawModelElement reports 10, this
	 * returns 37 and valid indices run from 0 to 36.
	 */
	public int getPropertyCount()
	{
		return m_IndexOffset + m_PropertyNameStrings.length;
	}
	
	public static int getStaticPropertyCount()
	{
		return m_IndexOffset + m_PropertyNameStrings.length;
	}
	
	/**
	 * This class's names are checked first, so a name present in both tables resolves to this
	 * class's index.
	 */
	public int getPropertyIndex(String aName)
	{
		int i = BeanUtil.indexOf(aName, m_PropertyNameStrings);
		if (i < 0)
			return super.getPropertyIndex(aName);
		else
			return (m_IndexOffset + i);
	}
	
	/**
	 * Creates a new Property bound to this element and the absolute index on each call.
	 */
	public Property getProperty(Name aName)
	{
		int i = BeanUtil.indexOf(aName.getName(), m_PropertyNameStrings);
		if (i < 0)
			return super.getProperty(aName);
		else
			return new Property(this, (m_IndexOffset + i));
	}
	
	/**
	 * Indices at or above m_IndexOffset + 27 cause an ArrayIndexOutOfBoundsException from the
	 * array access.
	 */
	public Name getPropertyName(int aIndex)
	{
		if (aIndex < m_IndexOffset)
			return super.getPropertyName(aIndex);
		else
			return m_PropertyNames[aIndex-m_IndexOffset];
	}
	
	public PropertyType getPropertyType(int aIndex)
	{
		if (aIndex < m_IndexOffset)
			return super.getPropertyType(aIndex);
		else
			return m_PropertyTypes[aIndex-m_IndexOffset];
	}
	
	/**
	 * Indices below the offset go to the superclass unchanged. Integer properties (cases 8, 14 to
	 * 17, 19 and 26) go through their Integer setters so negatives are clamped; all others are
	 * assigned directly, and null clears a local value.
	 */
	public void setPropertyValue(int aIndex, Object aValue)
	{
		if (aIndex < m_IndexOffset)
		{
			super.setPropertyValue(aIndex, aValue);
			return;
		}
		try
		{
			// error messages below report the index relative to this class's properties
			aIndex -= m_IndexOffset;
			// Cases must follow m_PropertyNameStrings order; a wrong type for a case surfaces as
			// ClassCastException and is rewrapped below.
			switch (aIndex)
			{
				case 0:
					m_TextAlignment = (String)aValue;
					break;
					case 1:
					m_IconAlignment = (String)aValue;
					break;
					case 2:
					m_ShowText = (Boolean)aValue;
					break;
					case 3:
					m_ShowIcon = (Boolean)aValue;
					break;
					case 4:
					m_Locale = (Locale)aValue;
					break;
					case 5:
					m_Format = (Format)aValue;
					break;
					case 6:
					m_BackgroundColor = (String)aValue;
					break;
					case 7:
					m_FontName = (String)aValue;
					break;
					case 8:
					setFontSize((Integer)aValue);
					break;
					case 9:
					m_FontBold = (Boolean)aValue;
					break;
					case 10:
					m_FontItalic = (Boolean)aValue;
					break;
					case 11:
					m_FontColor = (String)aValue;
					break;
					case 12:
					m_FontUnderline = (Boolean)aValue;
					break;
					case 13:
					m_FontStrikethrough = (Boolean)aValue;
					break;
					case 14:
					setPaddingLeft((Integer)aValue);
					break;
					case 15:
					setPaddingRight((Integer)aValue);
					break;
					case 16:
					setPaddingTop((Integer)aValue);
					break;
					case 17:
					setPaddingBottom((Integer)aValue);
					break;
					case 18:
					m_BorderStyle = (String)aValue;
					break;
					case 19:
					setBorderWidth((Integer)aValue);
					break;
					case 20:
					m_BorderColor = (String)aValue;
					break;
					case 21:
					m_BorderLeft = (Boolean)aValue;
					break;
					case 22:
					m_BorderRight = (Boolean)aValue;
					break;
					case 23:
					m_BorderTop = (Boolean)aValue;
					break;
					case 24:
					m_BorderBottom = (Boolean)aValue;
					break;
					case 25:
					m_WidthOverrideType = (String)aValue;
					break;
					case 26:
					setWidthOverride((Integer)aValue);
					break;
					default:
					throw new IllegalArgumentException("No such property index: " + aIndex + " in " + getClass());
			}
		}
		catch (Exception e)
		{
			// Any failure, including the default branch and a bad cast, is rethrown as
			// IllegalArgumentException. The message reports the rebased index.
			throw new IllegalArgumentException("Error setting " + aIndex + " with " + aValue + "(" + (aValue == null ? null : aValue.getClass()) + ") : " + e);
		}
	}
	
	/**
	 * Name lookup in this class first; a match is forwarded to the index-based getPropertyValue,
	 * which this class does not override.
	 */
	public Object getPropertyValue(Name aName)
	{
		int i = BeanUtil.indexOf(aName.getName(), m_PropertyNameStrings);
		if (i < 0)
			return super.getPropertyValue(aName);
		else
			return getPropertyValue(m_IndexOffset + i);
	}
	
	/**
	 * True only when this element holds its own value; resolved defaults do not count.
	 */
	public boolean isLocalPropertyValue(int aIndex)
	{
		return getLocalPropertyValue(aIndex) != null;
	}
	
	/**
	 * Returns the raw field for a rebased index, null when unset, in the same order as the
	 * setPropertyValue switch.
	 */
	protected Object getLocalPropertyValue(int aIndex)
	{
		if (aIndex < m_IndexOffset)
			return super.getLocalPropertyValue(aIndex);
		switch (aIndex - m_IndexOffset)
		{
			case 0:
				return m_TextAlignment;
			case 1:
				return m_IconAlignment;
			case 2:
				return m_ShowText;
			case 3:
				return m_ShowIcon;
			case 4:
				return m_Locale;
			case 5:
				return m_Format;
			case 6:
				return m_BackgroundColor;
			case 7:
				return m_FontName;
			case 8:
				return m_FontSize;
			case 9:
				return m_FontBold;
			case 10:
				return m_FontItalic;
			case 11:
				return m_FontColor;
			case 12:
				return m_FontUnderline;
			case 13:
				return m_FontStrikethrough;
			case 14:
				return m_PaddingLeft;
			case 15:
				return m_PaddingRight;
			case 16:
				return m_PaddingTop;
			case 17:
				return m_PaddingBottom;
			case 18:
				return m_BorderStyle;
			case 19:
				return m_BorderWidth;
			case 20:
				return m_BorderColor;
			case 21:
				return m_BorderLeft;
			case 22:
				return m_BorderRight;
			case 23:
				return m_BorderTop;
			case 24:
				return m_BorderBottom;
			case 25:
				return m_WidthOverrideType;
			case 26:
				return m_WidthOverride;
		}
		// Reached for rebased indices 27 and up; unlike setPropertyValue, this exception is not
		// rewrapped.
		throw new IllegalArgumentException("No such property index " + aIndex + " in " + getClass());
	}
	
	/**
	 * Resolution order for a rebased index: the element's own style, then the parent styled
	 * element's value when StyleManager marks the name as inherited, then the resource provider's
	 * style chosen by getDefaultStyle, and finally DefaultStyle.current(). The first non-null
	 * value wins, so a style value set on the element hides one inherited from the parent.
	 */
	protected Object getDefaultPropertyValue(int aIndex)
	{
		if (aIndex < m_IndexOffset)
			return super.getDefaultPropertyValue(aIndex);
		Object obj = null;
		Name name = m_PropertyNames[aIndex-m_IndexOffset];
		if (m_Style != null)
			obj = m_Style.getValue(name);
		// The parent is asked through getPropertyValue, so its own local value or its own resolved
		// default is used.
		if (obj == null && StyleManager.isInherited(name))
		{
			IStyledElement parent = getParentStyledElement();
			if (parent != null)
				obj = parent.getPropertyValue(name);
		}
		if (obj == null)
		{
			IResourceProvider provider = getResourceProvider();
			if (provider != null)
			{
				IStyle style = provider.getStyle(getDefaultStyle());
				if (style != null)
					obj = style.getValue(name);
			}
		}
		// Last fallback; if the global default style also has no value, null is returned and the
		// primitive getters throw when unboxing it.
		if (obj == null)
			obj = DefaultStyle.current().getValue(name);
		return obj;
	}
	
	/**
	 * Array order defines the rebased property indices; it must stay in step with
	 * m_PropertyTypeStrings, both switches and the getters' offset+k-1 constants.
	 */
	private static String[] m_PropertyNameStrings = new String[]
	{
		"CubeMeasure.TextAlignment".intern(),
		"CubeMeasure.IconAlignment".intern(),
		"CubeMeasure.ShowText".intern(),
		"CubeMeasure.ShowIcon".intern(),
		"Common.Locale".intern(),
		"Field.Format".intern(),
		"Common.BackgroundColor".intern(),
		"TextElement.FontName".intern(),
		"TextElement.FontSize".intern(),
		"TextElement.FontBold".intern(),
		"TextElement.FontItalic".intern(),
		"TextElement.FontColor".intern(),
		"TextElement.FontUnderline".intern(),
		"TextElement.FontStrikethrough".intern(),
		"RawElement.PaddingLeft".intern(),
		"RawElement.PaddingRight".intern(),
		"RawElement.PaddingTop".intern(),
		"RawElement.PaddingBottom".intern(),
		"RawElement.BorderStyle".intern(),
		"RawElement.BorderWidth".intern(),
		"RawElement.BorderColor".intern(),
		"Rectangle.BorderLeft".intern(),
		"Rectangle.BorderRight".intern(),
		"Rectangle.BorderTop".intern(),
		"Rectangle.BorderBottom".intern(),
		"CubeMeasure.WidthOverrideType".intern(),
		"CubeMeasure.WidthOverride".intern()
	};
	/**
	 * Parallel to m_PropertyNameStrings, entry for entry; the static initializer reads both with
	 * the same index.
	 */
	private static String[] m_PropertyTypeStrings = new String[]
	{
		"Choice.HorizontalAlignment",
		"Choice.LeftRightAlignment",
		"Boolean",
		"Boolean",
		"Locale",
		"Format",
		"Colour",
		"String",
		"Point",
		"Boolean",
		"Boolean",
		"Colour",
		"Boolean",
		"Boolean",
		"Twip",
		"Twip",
		"Twip",
		"Twip",
		"Choice.BorderStyle",
		"Twip",
		"Colour",
		"Boolean",
		"Boolean",
		"Boolean",
		"Boolean",
		"Choice.WidthOverride",
		"Twip"
	};
	/**
	 * Number of RawModelElement properties; this class's indices start here.
	 */
	private static int m_IndexOffset;
	private static Name[] m_PropertyNames;
	private static PropertyType[] m_PropertyTypes;
	
	/**
	 * Builds the Name and PropertyType arrays once when the class loads. Any failure is logged
	 * rather than thrown, so class loading still completes but the arrays may be missing or partly
	 * filled.
	 */
	static
	{
		try
		{
			// Read from the superclass's static count, so adding a superclass property shifts
			// every index here without changes to this class.
			m_IndexOffset = RawModelElement.getStaticPropertyCount();
			int i = 0, n = m_PropertyNameStrings.length;
			m_PropertyNames = new Name[n];
			m_PropertyTypes = new PropertyType[n];
			for ( ; i < n; i++)
			{
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
		}
		catch (Throwable t)
		{
			logError("Error in property initialization", t);
		}
	}
	
	public static int getIndexOffset()
	{
		return m_IndexOffset;
	}
	
	/**
	 * Built from a new empty instance and filled by copyInto, so the result shares no list or
	 * format with this one.
	 */
	public CubeMeasure deepCopy()
	{
		CubeMeasure copy = new CubeMeasure();
		copyInto(copy);
		return copy;
	}
	
	/**
	 * Superclass state is copied first. Strings, boxed values and the Locale are shared by
	 * reference, the format is deep-copied when present, and a new list receives a deep copy of
	 * each cell render in order.
	 */
	protected void copyInto(CubeMeasure copy)
	{
		super.copyInto(copy);
		copy.m_Name = m_Name;
		copy.m_Function = m_Function;
		copy.m_Pattern = m_Pattern;
		copy.m_TextAlignment = m_TextAlignment;
		copy.m_IconAlignment = m_IconAlignment;
		copy.m_ShowText = m_ShowText;
		copy.m_ShowIcon = m_ShowIcon;
		copy.m_Locale = m_Locale;
		copy.m_BackgroundColor = m_BackgroundColor;
		copy.m_FontName = m_FontName;
		copy.m_FontSize = m_FontSize;
		copy.m_FontBold = m_FontBold;
		copy.m_FontItalic = m_FontItalic;
		copy.m_FontColor = m_FontColor;
		copy.m_FontUnderline = m_FontUnderline;
		copy.m_FontStrikethrough = m_FontStrikethrough;
		copy.m_PaddingLeft = m_PaddingLeft;
		copy.m_PaddingRight = m_PaddingRight;
		copy.m_PaddingTop = m_PaddingTop;
		copy.m_PaddingBottom = m_PaddingBottom;
		copy.m_BorderStyle = m_BorderStyle;
		copy.m_BorderWidth = m_BorderWidth;
		copy.m_BorderColor = m_BorderColor;
		copy.m_BorderLeft = m_BorderLeft;
		copy.m_BorderRight = m_BorderRight;
		copy.m_BorderTop = m_BorderTop;
		copy.m_BorderBottom = m_BorderBottom;
		copy.m_WidthOverrideType = m_WidthOverrideType;
		copy.m_WidthOverride = m_WidthOverride;
		if (m_Format != null)
			copy.m_Format = m_Format.deepCopy();
		// Replaces the copy's list with a fresh one so the copy never shares a list object with
		// this measure.
		copy.m_CellRender = new ArrayList<CellRender>();
		for (CellRender c : m_CellRender)
			copy.addCellRender(c.deepCopy());
	}
}
