/*
 * Tooltip whose content is shown in an info pane from InformationPane. The tip text is parsed as
 * HTML into a new document, styled with the style sheet supplied by ToolTipTextFactory's current
 * generator.
 */
package se.belbezo.ecolego.ui.component;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import se.belbezo.ecolego.ui.workbench.views.info.InformationPane;
import se.belbezo.facilialib.gui.component.ExtendedToolTip;

public class EcolegoToolTip extends ExtendedToolTip {
    public EcolegoToolTip() {
        super();
    }

    protected JEditorPane createEditorPane() {
        return InformationPane.createInfoPane();
    }

    protected Document createTipDocument(String tipText) {
        HTMLEditorKit kit = new HTMLEditorKit();
        Document doc = kit.createDefaultDocument();
        String styleText = ToolTipTextFactory.getInstance().getGenerator().getStyleSheet();
        try {
            // The document came from this kit, so it has its own style sheet; rules loaded into it
            // style only this document.
            ((HTMLDocument) doc).getStyleSheet().loadRules(new StringReader(styleText), null);
            // Rules are loaded before the text is read, so the parsed HTML picks them up from the
            // start.
            kit.read(new StringReader(tipText), doc, 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // If reading fails, the exception is only printed and the returned document may be empty
        // or partly filled.
        return doc;
    }

}
