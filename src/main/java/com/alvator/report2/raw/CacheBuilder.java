package com.alvator.report2.raw;

import com.alvator.report2.raw.model.Group;
import com.alvator.report2.raw.model.IRawElementHolder;
import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.raw.model.RawReport;
import com.alvator.report2.raw.model.Section;

import java.util.Iterator;

/**
 * Fixes every property value of a report: each bean's unset properties get the value they resolve
 * to now (own style, parent, report style, DefaultStyle), so later reads no longer depend on
 * styles. Parents are fixed before their children.
 */
public final class CacheBuilder
{
    private CacheBuilder ()
    {
    }

    public static void build (RawReport report)
    {
        report.cacheProperties ();
        for (Iterator<Section> it = report.getSectionIterator (); it.hasNext (); )
        {
            Section section = it.next ();
            section.cacheProperties ();
            build (section.getSectionHeader ());
            build (section.getPageHeader ());
            build (section.getDetail ());
            for (Iterator<Group> groups = section.getGroupIterator (); groups.hasNext (); )
            {
                Group group = groups.next ();
                group.cacheProperties ();
                build (group.getGroupHeader ());
                build (group.getGroupFooter ());
            }
            build (section.getPageFooter ());
            build (section.getSectionFooter ());
        }
    }

    /**
     * The element, then its children when it holds any; null is skipped.
     */
    private static void build (RawModelElement element)
    {
        if (element == null)
            return;
        element.cacheProperties ();
        if (element instanceof IRawElementHolder)
        {
            IRawElementHolder holder = (IRawElementHolder) element;
            int count = holder.getRawElementCount ();
            for (int i = 0; i < count; i++)
                build (holder.getRawElement (i));
        }
    }
}
