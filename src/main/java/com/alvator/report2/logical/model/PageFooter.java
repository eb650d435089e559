package com.alvator.report2.logical.model;

/** The page footer band of one page. */
public class PageFooter extends BodyPart {
    @Override
    public String getTagName() {
        return "page-footer";
    }
}
