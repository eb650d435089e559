package com.alvator.report2.util;

import java.util.Map;

/**
 * Replaces <code>${name}</code> placeholders in a text with the values of a map.
 * A name the map does not hold is left in the text as it is; a null text gives null.
 */
public class VariableSubstitution {

    public VariableSubstitution(Map<String, String> vars) {
        m_Vars = vars;
    }

    public String substitute(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        int pos = 0;
        while (true) {
            int start = text.indexOf("${", pos);
            int end = start < 0 ? -1 : text.indexOf('}', start + 2);
            if (end < 0) {
                sb.append(text, pos, text.length());
                return sb.toString();
            }
            String name = text.substring(start + 2, end);
            String value = m_Vars.get(name);
            sb.append(text, pos, start);
            sb.append(value != null ? value : text.substring(start, end + 1));
            pos = end + 1;
        }
    }

    private final Map<String, String> m_Vars;
}
