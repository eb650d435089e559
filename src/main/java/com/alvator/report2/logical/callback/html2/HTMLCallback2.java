package com.alvator.report2.logical.callback.html2;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.report2.logical.ReportSubstitution;
import com.alvator.report2.logical.callback.HTMLCallback;
import com.alvator.report2.raw.model.CallbackElement;
import com.typesafe.config.Config;

/**
 * The second "HTML" callback: like HTMLCallback, but <code>${name}</code> placeholders in the
 * markup take the report's values (fields of the current record, parameters) first.
 * Used instead of HTMLCallback when <code>elixir.rml.html-callback2.enabled</code> is true.
 */
public class HTMLCallback2 extends HTMLCallback {

    public static boolean isEnabled() {
        return Elixir.get(Config.class).getBoolean(ENABLED);
    }

    @Override
    protected String getMarkup(CallbackElement element) {
        return ArgumentMap.substitute(element.getText(), new ReportSubstitution());
    }

    private static final String ENABLED = "elixir.rml.html-callback2.enabled";
}
