package com.alvator.property;

/**
 * A handle on one property of a bean.
 */
public class Property
{
    private final PropertyImplementor m_Bean;
    private final int m_Index;

    public Property (PropertyImplementor bean, int index)
    {
        m_Bean = bean;
        m_Index = index;
    }
}
