/*
 * Carries one image of the laid-out report as plain state: LogicalElement supplies position, size,
 * split and keep-together, and this class adds sizing, alignment, link and picture fields. Every
 * accessor only stores or returns its field, so each String stays null until set and nothing
 * checks the values given.
 */
package com.alvator.report2.logical.model;

/**
 * An image: either a picture reference (a URL or "resource:" path) or a loaded java.awt.Image.
 */
public class Image extends LogicalElement {

    /**
     * shallowCopy, inherited from LogicalElement, goes through clone and copies every field here,
     * so the copy shares the same java.awt.Image object.
     */
    public String getTagName() {
        return "image";
    }

    public String getSizeMode() { return m_SizeMode; }
    public void setSizeMode(String v) { m_SizeMode = v; }
    public String getHorizontalAlign() { return m_HorizontalAlign; }
    public void setHorizontalAlign(String v) { m_HorizontalAlign = v; }
    public String getVerticalAlign() { return m_VerticalAlign; }
    public void setVerticalAlign(String v) { m_VerticalAlign = v; }

    /** Link target of the image. */
    public String getURL() { return m_URL; }
    public void setURL(String v) { m_URL = v; }
    public String getURLDescription() { return m_URLDescription; }
    public void setURLDescription(String v) { m_URLDescription = v; }
    public String getURLTarget() { return m_URLTarget; }
    public void setURLTarget(String v) { m_URLTarget = v; }

    /** The picture's source name. */
    public String getPicture() { return m_Picture; }
    public void setPicture(String v) { m_Picture = v; }

    public java.awt.Image getImage() { return m_Image; }
    public void setImage(java.awt.Image v) { m_Image = v; }

    private String m_SizeMode;
    private String m_HorizontalAlign;
    private String m_VerticalAlign;
    private String m_URL;
    private String m_URLDescription;
    private String m_URLTarget;
    private String m_Picture;
    private java.awt.Image m_Image;
}
