/*
 * Cuts a laid-out body section at a given height into two parts: what fits above the cut, and what
 * continues below it. The constructor makes shallow copies of the section as the two parts and
 * walks the element tree recursively. Each child goes to the above part, the below part, or both.
 * It then trims heights that cross the cut in the above part and rebases tops in the below part.
 * Every element placed is also recorded in flat above and below lists, which the later adjustment
 * passes walk instead of the trees. The cut offsets m_AboveSplit and m_BelowSplit are shared state
 * that partitioning moves and the adjustments read, so partitioning must finish before adjustAbove
 * and adjustBelow2 run.
 */
package com.alvator.report2.logical.layout;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElxLoggerJ;
import com.alvator.report2.RenderException;
import com.alvator.report2.logical.RenderUtil;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.ILogicalElementHolder;
import com.alvator.report2.logical.model.Image;
import com.alvator.report2.logical.model.LogicalElement;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.raw.model.CallbackElement;
import com.alvator.report2.raw.model.CubeHeader;
import com.alvator.report2.raw.model.CubeMeasure;
import com.alvator.report2.raw.model.Field;
import com.alvator.report2.raw.model.HBox;
import com.alvator.report2.raw.model.ISplittableElement;
import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.raw.model.Table;
import com.alvator.report2.raw.model.TableBody;
import com.alvator.report2.raw.model.TableFooter;
import com.alvator.report2.raw.model.TableHeader;
import com.alvator.report2.raw.model.TableSection;
import com.alvator.report2.raw.model.VBox;
import com.typesafe.config.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * All work happens in the constructor; callers only read the two finished parts back.
 */
public class SectionSplitter
{
    /**
     * splitHeight is the cut in the section's coordinates and both cut offsets start there.
     * m_BelowSplit can later move up to the smallest top of an element moved whole into the below
     * part. Any failure, including the depth limit, is wrapped in a RenderException.
     */
    public SectionSplitter(BodyPart section, int splitHeight, boolean forceSplit)
        throws RenderException
    {
        try
        {
            m_Section      = section;
            m_BelowSplit   = splitHeight;
            m_AboveSplit   = splitHeight;
            m_ForceSplit   = forceSplit;
            int fullHeight = m_Section.getHeight();

            m_AbovePart = (BodyPart) m_Section.shallowCopy();
            // The above part ends at the cut, so it carries no trailing space.
            m_AbovePart.setSpaceAfter(0);
            m_AbovePart.setSplit("Above");

            m_BelowPart = (BodyPart) m_Section.shallowCopy();
            // Provisional height; it is set again after partitioning, because m_BelowSplit may
            // have dropped. For example, a full height of 1000 and a split of 600 give 400 here,
            // but a whole element moved down from top 550 makes it 450.
            m_BelowPart.setHeight(fullHeight - m_BelowSplit);
            m_BelowPart.setSplit("Below");

            partition(m_Section, m_AbovePart, m_BelowPart);

            // Each partition2 level adds back the padding it took off m_AboveSplit, so this is the
            // original split height again.
            m_AbovePart.setHeight(m_AboveSplit);
            m_BelowPart.setHeight(fullHeight - m_BelowSplit);
            // Above is trimmed and shrunk first; the below pass then rebases tops against the
            // final m_BelowSplit.
            adjustAbove();
            adjustBelow2();
        }
        catch (Exception ex)
        {
            throw new RenderException("Split error", ex);
        }
    }

    public BodyPart getAbove()
    {
        return m_AbovePart;
    }

    public BodyPart getBelow()
    {
        return m_BelowPart;
    }

    /**
     * Only rectangles and element holders can split. A keep-together rectangle never splits. Any
     * other rectangle splits when its raw element is one of the listed kinds or an HTML callback.
     * A non-rectangle holder splits unless marked keep-together.
     */
    public static boolean canSplit(LogicalElement element)
    {
        if (element instanceof Rectangle)
        {
            Rectangle rectangle = (Rectangle) element;
            if (rectangle.isKeepTogether())
            {
                return false;
            }
            RawModelElement raw = rectangle.getRaw();
            if (raw instanceof ISplittableElement)
            {
                return true;
            }
            if (raw instanceof Field)
            {
                return true;
            }
            if (raw instanceof TableSection)
            {
                return true;
            }
            if (raw instanceof CubeHeader)
            {
                return true;
            }
            if (raw instanceof CubeMeasure)
            {
                return true;
            }
            if (raw instanceof CallbackElement)
            {
                return ((CallbackElement) raw).getType().equals("HTML");
            }
            return false;
        }
        if (element instanceof ILogicalElementHolder)
        {
            return !element.isKeepTogether();
        }
        return false;
    }

    /**
     * True for an image, or for a rectangle whose first child is unsplittable at any depth. Later
     * children are not examined, and an empty rectangle counts as splittable.
     */
    protected static boolean unsplittable(LogicalElement element)
    {
        if (element instanceof Image)
        {
            return true;
        }
        if (element instanceof Rectangle)
        {
            Rectangle rect = (Rectangle) element;
            if (rect.getLogicalElementCount() > 0)
            {
                return unsplittable(rect.getLogicalElement(0));
            }
        }
        return false;
    }

    protected void partition(ILogicalElementHolder oldHolder, ILogicalElementHolder aboveHolder,
                             ILogicalElementHolder belowHolder)
        throws Exception
    {
        partition2(0, oldHolder, aboveHolder, belowHolder);
    }

    /**
     * Places each child of oldHolder against m_AboveSplit. A child wholly above goes to
     * aboveHolder and one wholly below to belowHolder. A straddling child is shallow-copied into
     * both, and its own children are partitioned one level deeper.
     */
    protected void partition2(int depth, ILogicalElementHolder oldHolder,
                              ILogicalElementHolder aboveHolder, ILogicalElementHolder belowHolder)
        throws Exception
    {
        // The limit comes from configuration; the exception ends up wrapped by the constructor.
        if (depth > PartitionLimit)
        {
            throw new RuntimeException("Partition depth limit " + PartitionLimit + " exceeded");
        }

        int nextDepth = depth + 1;
        // Top padding plus border marks where content starts in this holder; a child starting at
        // or above it sits at the holder's top.
        int paddingTop = RenderUtil.getPaddingTop(oldHolder) + RenderUtil.getBorderTop(oldHolder);
        int paddingBottom = RenderUtil.getPaddingBottom(oldHolder)
                            + RenderUtil.getBorderBottom(oldHolder);
        // Children of this holder are tested against a cut raised by the holder's bottom padding
        // and border. For example, a split of 600 with padding 10 and border 2 tests against 588.
        // The amount is added back on both return paths, so the caller's level sees its own value
        // again.
        m_AboveSplit -= paddingBottom;

        Iterator<LogicalElement> i = oldHolder.getLogicalElementIterator();
        if (!i.hasNext())
        {
            m_AboveSplit += paddingBottom;
            return;
        }

        while (i.hasNext())
        {
            LogicalElement element          = i.next();
            boolean        above         = isAbove(element, m_AboveSplit);
            boolean        below         = isBelow(element, m_AboveSplit);
            // A straddling element that cannot split is only logged; it still falls through to be
            // copied into both parts.
            if (above && below && !canSplit(element))
            {
                m_Log.error("Error splitting " +
                                    element.getTagName() + " top=" +
                                    element.getTop() + " height=" +
                                    element.getHeight() + " split=" +
                                    m_AboveSplit);
            }
            LogicalElement aboveElement, belowElement;

            if (above && !below)
            {
                addToAboveList(element);
                aboveHolder.addLogicalElement(element);
                continue;
            }

            if (below && !above)
            {
                // A child wholly below moves whole unless force split is on and the child starts
                // within the holder's top inset.
                if (element.getTop() > paddingTop || !m_ForceSplit)
                {
                    // m_BelowSplit keeps the smallest top among elements moved whole, so the below
                    // part begins at that element rather than at the cut.
                    if (element.getTop() < m_BelowSplit)
                    {
                        m_BelowSplit = element.getTop();
                    }
                    addToBelowList(element);
                    belowHolder.addLogicalElement(element);
                    continue;
                }
                // Under force split, an unsplittable child at the holder's top is cut to end at
                // the cut and kept above. For example, top 5 with cut 588 gives height 583.
                if (m_ForceSplit && unsplittable(element))
                {
                    m_Log.warn("Attempt to split an unsplittable");
                    int height = m_AboveSplit - element.getTop();
                    element.setHeight(height);
                    addToAboveList(element);
                    aboveHolder.addLogicalElement(element);
                    continue;
                }
            }

            // Reached by straddling children and by force-split children at the top that are not
            // unsplittable. The adjustment passes fix the copies' geometry afterwards.
            aboveElement = (LogicalElement) element.shallowCopy();
            belowElement = (LogicalElement) element.shallowCopy();
            addToAboveList(aboveElement);
            aboveHolder.addLogicalElement(aboveElement);
            addToBelowList(belowElement);
            belowHolder.addLogicalElement(belowElement);

            // Recursing fills the two copies with their share of the original's children.
            if (element instanceof ILogicalElementHolder)
            {
                partition2(nextDepth, (ILogicalElementHolder) element, (ILogicalElementHolder) aboveElement,
                           (ILogicalElementHolder) belowElement);
            }
        }

        m_AboveSplit += paddingBottom;
    }

    /**
     * Records the element and then its descendants depth first, so parents precede children. The
     * reverse walk in adjustAbove therefore reaches children before their parents.
     */
    private void addToAboveList(LogicalElement element)
    {
        m_AboveList.add(element);
        if (element instanceof ILogicalElementHolder)
        {
            Iterator<LogicalElement> i = ((ILogicalElementHolder) element).getLogicalElementIterator();
            while (i.hasNext())
            {
                addToAboveList(i.next());
            }
        }
    }

    private void addToBelowList(LogicalElement element)
    {
        m_BelowList.add(element);
        if (element instanceof ILogicalElementHolder)
        {
            Iterator<LogicalElement> i = ((ILogicalElementHolder) element).getLogicalElementIterator();
            while (i.hasNext())
            {
                addToBelowList(i.next());
            }
        }
    }

    /**
     * Any recorded element reaching past the cut is cut to end there, clamped at zero, and marked
     * Above. For example, with cut 600, top 550 and height 100 become height 50, and top 620
     * becomes height 0. Table and box rectangles are then regrown or shrunk to fit, from the
     * deepest element outwards.
     */
    protected void adjustAbove()
    {
        for (LogicalElement element : m_AboveList)
        {
            int top = element.getTop();
            if (top + element.getHeight() > m_AboveSplit)
            {
                int height = Math.max(0, m_AboveSplit - top);
                element.setHeight(height);
                element.setSplit("Above");
            }
        }

        ListIterator<LogicalElement> iterator = m_AboveList.listIterator(m_AboveList.size());
        while (iterator.hasPrevious())
        {
            LogicalElement element = iterator.previous();
            if (canShrink(element))
            {
                RenderUtil.growShrinkRectangle((Rectangle) element);
            }
        }
    }

    /**
     * Only rectangles built from tables, table header, body or footer, or horizontal and vertical
     * boxes are resized after trimming.
     */
    private static boolean canShrink(LogicalElement element)
    {
        if (element instanceof Rectangle)
        {
            RawModelElement raw = element.getRaw();
            if (raw instanceof Table)
            {
                return true;
            }
            if (raw instanceof TableBody)
            {
                return true;
            }
            if (raw instanceof TableHeader)
            {
                return true;
            }
            if (raw instanceof TableFooter)
            {
                return true;
            }
            if (raw instanceof HBox)
            {
                return true;
            }
            if (raw instanceof VBox)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebases the below elements onto the below part. An element starting at or after m_BelowSplit
     * moves up by it. An element starting before m_BelowSplit is cut to start at 0 if it can split
     * or already starts at 0. For example, with m_BelowSplit 550, top 500 and height 200 become
     * top 0 and height 150, and top 700 becomes top 150. A cut holder has its top inset restored,
     * and the largest restored inset is added to the part's height and to every element's top.
     */
    protected void adjustBelow2()
    {
        int extraHeight = 0;
        for (LogicalElement element : m_BelowList)
        {
            int top    = element.getTop();
            int height = element.getHeight();
            if (top < m_BelowSplit)
            {
                if (canSplit(element) || element.getTop() == 0)
                {
                    height -= m_BelowSplit - top;
                    element.setTop(0);
                    element.setHeight(height);
                    element.setSplit("Below");
                    if (element instanceof ILogicalElementHolder)
                    {
                        int offset = RenderUtil.getBorderTop(element) + RenderUtil.getPaddingTop(element);
                        if (offset > 0)
                        {
                            // This moves the holder's top above 0 by its inset; the final pushDown
                            // by the largest inset brings it back. For example, an inset of 8
                            // gives top -8, then 0.
                            expandSelfAndParents2(element, offset);
                            if (offset > extraHeight)
                            {
                                extraHeight = offset;
                            }
                        }
                    }
                }
            }
            else
            {
                element.setTop(top - m_BelowSplit);
            }
        }
        m_BelowPart.setHeight(m_BelowPart.getHeight() + extraHeight);
        pushDown(m_BelowPart, extraHeight);
    }

    /**
     * Grows the element upward by increment, keeping its bottom in place, then lets each ancestor
     * that no longer contains it grow too.
     */
    private void expandSelfAndParents2(LogicalElement element, int increment)
    {
        element.setTop(element.getTop() - increment);
        element.setHeight(element.getHeight() + increment);
        LogicalElement parent = getParent(m_BelowList, element);
        if (parent != null)
        {
            growParent(element, parent);
        }
    }

    /**
     * If the child now starts above the parent's content area, the parent grows upward by the gap,
     * and the check repeats up the chain. For example, a parent at top 0 with inset 4 and a child
     * at -8 give an increment of 12 and a parent top of -12.
     */
    private void growParent(LogicalElement child, LogicalElement parent)
    {
        int childTop     = child.getTop();
        int parentTop    = parent.getTop();
        int paddingTop   = RenderUtil.getBorderTop(parent) + RenderUtil.getPaddingTop(parent);
        int contentTop   = parentTop + paddingTop;

        if (contentTop > childTop)
        {
            int increment = contentTop - childTop;
            parentTop -= increment;
            parent.setTop(parentTop);
            parent.setHeight(parent.getHeight() + increment);
            LogicalElement grandParent = getParent(m_BelowList, parent);
            if (grandParent != null)
            {
                growParent(parent, grandParent);
            }
        }
    }

    /**
     * Linear search for the first recorded holder whose direct children include the element. It
     * returns null for direct children of the below part, which is not itself in the list.
     */
    private LogicalElement getParent(List<LogicalElement> list, LogicalElement element)
    {
        for (LogicalElement item : list)
        {
            if (item instanceof ILogicalElementHolder)
            {
                ILogicalElementHolder parent = (ILogicalElementHolder) item;
                if (parent.getLogicalElementList().contains(element))
                {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Adds increment to the top of every descendant of holder, recursively; the holder's own top
     * is unchanged.
     */
    private void pushDown(ILogicalElementHolder holder, int increment)
    {
        Iterator<LogicalElement> i = holder.getLogicalElementIterator();
        while (i.hasNext())
        {
            LogicalElement element = i.next();
            int top = element.getTop();
            element.setTop(top + increment);
            if (element instanceof ILogicalElementHolder)
            {
                pushDown((ILogicalElementHolder) element,
                         increment);
            }
        }
    }

    /**
     * A splittable element counts as above if it merely starts before the cut; any other element
     * must end at or before it. For example, with cut 600, an element at top 590 with height 50 is
     * above and below if splittable, and only below otherwise.
     */
    public final boolean isAbove(LogicalElement element, int splitHeight)
    {
        int top = element.getTop();
        if (canSplit(element))
        {
            return top < splitHeight;
        }
        else
        {
            return top + element.getHeight() <= splitHeight;
        }
    }

    /**
     * Below means ending past the cut, so an element ending exactly on it is not below.
     */
    public final boolean isBelow(LogicalElement element, int splitHeight)
    {
        int top = element.getTop();
        int bot = top + element.getHeight();
        return bot > splitHeight;
    }

    private BodyPart          m_Section;
    private int               m_AboveSplit;
    private int               m_BelowSplit;
    private boolean           m_ForceSplit;
    private BodyPart          m_AbovePart;
    private List<LogicalElement> m_AboveList = new ArrayList<>();
    private BodyPart          m_BelowPart;
    private List<LogicalElement> m_BelowList = new ArrayList<>();

    /**
     * Read once, when the class loads, from the elixir.rml.partition-limit configuration key.
     */
    public static int         PartitionLimit;

    static
    {
        PartitionLimit = Elixir.get(Config.class).getInt("elixir.rml.partition-limit");
    }

    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger(SectionSplitter.class);

    public static int         COUNT = 0;

    public static boolean     DEBUG = false;
}
