package com.alvator.sax;

import org.jdom2.Element;

/**
 * A model bean that is read from and written to an RML element.
 */
public interface IBean
{
    /** The XML element name of the bean. */
    String getTagName ();

    /** Called once the bean and its whole subtree have been read; implementations cascade. */
    void loaded ();

    /** Releases the bean's parts; implementations cascade. */
    void dispose ();

    /** Writes the locally set values as attributes of the element. */
    void copyAttrs (Element e);

    /** A new instance made through the no-argument constructor. */
    Object shallowCopy () throws InstantiationException, IllegalAccessException;
}
