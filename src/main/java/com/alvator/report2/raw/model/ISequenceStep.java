package com.alvator.report2.raw.model;

import com.alvator.sax.IBean;

/**
 * A step of the report's render sequence.
 */
public interface ISequenceStep extends IBean
{
    ISequenceStep deepCopy ();
}
