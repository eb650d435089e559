package com.peltanor.rss;

/**
 * GS1 DataBar Limited. Only the base of RSSExpanded here: it draws with RSS's painters, and
 * FORMAT_LIMITED itself is drawn as FORMAT_REGULAR by RSS.
 */
public class RSSLimited extends RSS {
}
