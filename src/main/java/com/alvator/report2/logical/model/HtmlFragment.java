package com.alvator.report2.logical.model;

/** A piece of markup written to HTML output as it is. */
public class HtmlFragment extends LogicalElement {

    public String getTagName() {
        return "html";
    }

    public String getHtml() { return m_Html; }
    public void setHtml(String v) { m_Html = v; }

    private String m_Html;
}
