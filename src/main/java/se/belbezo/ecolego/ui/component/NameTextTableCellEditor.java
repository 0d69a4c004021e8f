/*
 * A table cell editor for names that only lets English letters and digits be typed. Every other
 * character becomes an underscore. Validity is checked by the validation manager with no context
 * object.
 */
package se.belbezo.ecolego.ui.component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.VerifiedTextField;
import se.belbezo.facilialib.util.StringUtil;

public class NameTextTableCellEditor extends DefaultCellEditor {
    
    public NameTextTableCellEditor() {
        super(new NameEditor());
    }
    
    public static class NameEditor extends VerifiedTextField {
        
        public NameEditor() {
            this.setDocument(new NameDocument());
            this.setBorder(BorderFactory.createEmptyBorder());
        }
        
        protected void validateContent() {

            String name = this.getText();
            
            // With a null context, only the name's own form can be checked; any message at all,
            // not just errors, makes it invalid.
            boolean valid = ValidationManager.getInstance().validateName(name, null).isEmpty();
            
            this.setContentValid(valid);
        }
    }
    
    public static class NameDocument extends PlainDocument {
        
        @Override
        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
            // Each character of the inserted text is mapped on its own, so pasted text is filtered
            // too, e.g. "a b-1" becomes "a_b_1".
            StringBuffer buffer = new StringBuffer();
            char c;
            int i = 0;
            while (i < str.length()) {
                c = str.charAt(i);
                if (StringUtil.isEnglishLetter(c) || Character.isDigit(c))
                    buffer.append(c);
                else
                    buffer.append('_');
                i++;
            }
            
            super.insertString(offs, buffer.toString(), attributes);
        }
    }
}
