package com.alvator.report2.logical.renderer;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.job.JobException;
import com.alvator.arch.job.JobLogging;
import com.alvator.arch.util.ThrowableInfo;
import com.alvator.data2.ArgumentMap;
import com.alvator.js.BasicScope;
import com.alvator.js.ScriptException;
import com.alvator.js.ScriptManager;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.ReportSubstitution;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.logical.model.Text;
import com.alvator.report2.raw.model.ControlSource;
import com.alvator.report2.raw.model.Field;
import com.alvator.report2.raw.model.RawModelElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders a field as its box holding its text. The text comes from the control source: "Field"
 * names a column of the current record, "Script" is JavaScript (see evaluate), and any other type
 * (e.g. "Literal") is text with ${name} placeholders.
 */
public class FieldRenderer extends BasicLogicalRenderer {

    @Override
    public void render(LogicalRenderContext context, RawModelElement element) {
        Field raw = (Field) element;
        if (!raw.isVisible())
            return;
        try {
            Rectangle rect = buildRect(raw);
            Text text = new Text();
            text.setRaw(raw);
            insetBorder(raw, text);

            Object value = getValue(context, raw.getControlSource());
            text.setText(value == null ? "" : value.toString());
            text.setFontName(raw.getFontName());
            text.setFontSize(raw.getFontSize());
            text.setBold(raw.isFontBold());
            text.setItalic(raw.isFontItalic());
            text.setUnderline(raw.isFontUnderline());
            text.setStrikethrough(raw.isFontStrikethrough());
            text.setFontColor(raw.getFontColor());
            text.setTextAlign(raw.getTextAlign());
            text.setVerticalAlign(raw.getVerticalAlign());
            text.setURL(ArgumentMap.substitute(raw.getURL(), new ReportSubstitution(context)));

            rect.addLogicalElement(text);
            context.addElement(rect);
        } catch (RuntimeException ex) {
            m_Log.error("Can't render field " + raw.getName() + ": " + ex, ex);
        }
    }

    /** @return the value the control source gives in the current state of the render, or null. */
    public static Object getValue(LogicalRenderContext context, ControlSource source) {
        if (source == null)
            return null;
        String type = source.getType();
        String text = source.getText();
        if ("Field".equals(type)) {
            Map<String, Object> record = context.getCurrentRecord();
            return record == null || text == null ? null : record.get(text.trim());
        }
        if ("Script".equals(type)) {
            Object value = evaluate(context, "Field", text);
            // JavaScript numbers are doubles: a whole number shows without a fraction.
            if (value instanceof Double && (Double) value == Math.rint((Double) value)
            && !((Double) value).isInfinite())
                return ((Double) value).longValue();
            return value;
        }
        return ArgumentMap.substitute(text, new ReportSubstitution(context));
    }

    /**
     * Evaluates a script with the report parameters, the current record's columns, "page" and
     * "pages" (see LogicalRenderContext.PAGE_TOTAL) as variables.
     * @return its value, or null when it fails; the failure is logged and goes into the job log.
     */
    public static Object evaluate(LogicalRenderContext context, String name, String text) {
        Map<String, Object> objects = new HashMap<>(context.getParameters());
        if (context.getCurrentRecord() != null)
            objects.putAll(context.getCurrentRecord());
        objects.put("page", context.getPageNumber());
        objects.put("pages", LogicalRenderContext.PAGE_TOTAL);
        List<Object> scopes = new ArrayList<>();
        scopes.add(new BasicScope(objects));
        try {
            return new ScriptManager(name).evaluate(scopes, name, text);
        } catch (ScriptException ex) {
            m_JSLog.warn(name + ": " + ex);
            JobLogging.add(new JobException(new ThrowableInfo(ex)));
            return null;
        }
    }

    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(FieldRenderer.class);
    private static final ElxLoggerJ m_JSLog = ElxLoggerJ.getLogger("JavaScript");
}
