/*
 * Parses the element's RTF with Swing's RTF reader and places the resulting text in the element's
 * box, so every bit of RTF formatting is dropped.
 */
package com.alvator.report2.logical.callback;

import com.alvator.report2.RenderException;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.model.Text;
import com.alvator.report2.raw.model.CallbackElement;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;
import java.io.IOException;
import java.io.StringReader;

/** The "RTF" callback: the element's text is RTF, placed in the element's box as plain text. */
public class RTFCallback2 extends Callback {

    @Override
    public void render(LogicalRenderContext context, CallbackElement element) throws RenderException {
        Text text = new Text();
        text.setText(toPlainText(element.getText()));
        addBoxed(context, element, text);
    }

    static String toPlainText(String rtf) throws RenderException {
        // Null text gives an empty string rather than an error.
        if (rtf == null)
            return "";
        try {
            Document doc = new DefaultStyledDocument();
            new RTFEditorKit().read(new StringReader(rtf), doc, 0);
            // Only leading and trailing whitespace is trimmed; the line breaks between paragraphs
            // stay.
            return doc.getText(0, doc.getLength()).trim();
        } catch (IOException | BadLocationException ex) {
            // Read errors surface as a RenderException that carries the cause.
            throw new RenderException("Can't read RTF: " + ex, ex);
        }
    }
}
