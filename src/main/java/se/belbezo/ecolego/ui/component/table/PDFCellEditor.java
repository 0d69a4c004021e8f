/*
 * Edits PDF cells in a single-line text field, loading a PDF's unparsed string and building a new
 * PDF from the trimmed text.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import se.belbezo.ecolego.domain.PDF;

public class PDFCellEditor extends AbstractTableCellEditor {

    public PDFCellEditor() {
        setEditor(new PDFEditor());
    }

    private class PDFEditor extends JTextField implements Editor {

        private boolean silent;

        public boolean isSilent() {
            return silent;
        }

        public void setSilent(boolean silent) {
            this.silent = silent;
        }

        public PDFEditor() {
            super();
        }

        @Override
        public void setValue(Object object) {
            PDF value = (PDF) object;
            if (value != null) {
                setText(value.getUnparsedString());
            } else {
                setText("");
            }
        }

        @Override
        public Object getValue() {
            // Whitespace-only text yields null rather than a PDF.
            String text = getText().trim();
            if (text.length() > 0) {
                return new PDF(text);
            }
            return null;
        }

        @Override
        public void valueReceived(Object source, Object value) {
            // Unlike the equation editor, the received value replaces the whole text, whatever its
            // source.
            setText(value.toString());
        }

        @Override
        public void keyReceived(KeyEvent ke) {
            // Forwards the key to the field without requesting focus.
            processKeyEvent(ke);
        }

    }
}
