package com.alvator.report2.logical.model;

/** The page header band of one page. */
public class PageHeader extends BodyPart {
    @Override
    public String getTagName() {
        return "page-header";
    }
}
