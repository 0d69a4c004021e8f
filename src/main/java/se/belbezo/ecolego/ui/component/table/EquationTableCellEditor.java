/*
 * Edits equation cells of a JXTable in a wrapping text area whose document drops every character
 * except letters, digits and a fixed set of operator symbols, unless the character goes between
 * square brackets. getTableCellEditorComponent records the table and row, sizes the area to the
 * column width and grows the row to fit the text; later document changes keep resizing the row
 * while editing, and finalizeEditing resets all rows to one height and forgets the table. When
 * word highlighting is on, a caret listener tracks the word and any matching parenthesis pair at
 * the caret, highlights them, passes the word to the editing tool and records whether the caret is
 * inside brackets. Releasing Space opens a popup of the editing tool's completion options, and
 * Enter in that list replaces the current word through valueReceived, while Enter in the area
 * itself stops editing.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.TextAction;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTreeTable;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.ui.component.DatabasePanel;
import se.belbezo.ecolego.ui.component.GlossaryPanel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.util.CollectionUtil;

public class EquationTableCellEditor extends AbstractTableCellEditor {

    /**
     * Table being edited, set when editing starts and set to null by finalizeEditing; the document
     * listener checks it so that edits outside a table edit never resize rows.
     */
    JXTable table;

    /**
     * Row passed to getTableCellEditorComponent; adjustRow changes only this row's height.
     */
    int currentRow;

    /**
     * False when the table is a JXTreeTable, in which case neither adjustRow nor finalizeEditing
     * touches row heights.
     */
    private boolean variableRowHeightSupported;

    public EquationTableCellEditor(boolean highlightCurrentWord) {
        super();

        setEditor(new EquationEditor(highlightCurrentWord));
    }

    /**
     * A painter subclass of its own lets removeHighlights tell this editor's word and parenthesis
     * highlights apart by type, so highlights from other painters, such as the selection, stay in
     * place.
     */
    @SuppressWarnings("serial")
    class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {

        public MyHighlightPainter(Color color) {
            super(color);
        }

    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        this.table = (JXTable) table;
        variableRowHeightSupported = !(table instanceof JXTreeTable);

        table.addPropertyChangeListener("tableCellEditor", editorRemover);

        currentRow = row;

        TableColumn col = table.getColumnModel().getColumn(column);
        // The column margin is subtracted so the text area wraps at the width actually available
        // inside the cell.
        int width = col.getWidth() - table.getColumnModel().getColumnMargin();

        EquationEditor editor = (EquationEditor) getEditor();

        FontMetrics metrics = editor.getFontMetrics(editor.getFont());
        // The width of 'W' stands in for a character width when converting pixels to columns.
        int characterWidth = metrics.charWidth('W');

        // A very tall size lets the wrapping area lay out at the column width, so its preferred
        // height is the wrapped text height; e.g. a 200-pixel column with a 10-pixel 'W' gives 20
        // columns.
        editor.setSize(new Dimension(width, Short.MAX_VALUE));
        editor.setColumns(width / characterWidth);

        super.getTableCellEditorComponent(table, value, isSelected, row, column);

        // Runs after the superclass call so the row height is measured on the text present by
        // then; selecting all makes typing replace the whole equation.
        editor.adjustRow();
        editor.selectAll();

        return editor;
    }

    private class EquationEditor extends JTextArea implements Editor {

        /**
         * Half-open range [start, end) of the run of letters, digits, '_' and '.' around the
         * caret; the caret listener keeps it current only when highlighting is on, otherwise
         * valueReceived computes it on demand.
         */
        int startOfCurrentWord;
        int endOfCurrentWord;

        /**
         * Half-open range from an opening parenthesis to just past its matching closing one, as
         * found by getParenthesisBounds; -1 in either bound means no pair.
         */
        private int startOfParenthesis;
        private int endOfParenthesis;

        /**
         * Set by the caret listener; while true the document accepts any character and completion
         * is skipped. It is only ever updated when highlighting is on, so otherwise it stays
         * false.
         */
        private boolean insideBrackets;

        /**
         * Clears this editor's highlights and re-adds them from the stored ranges; a -1 bound
         * skips that highlight, and a range that does not fit the document throws, leaving the
         * highlights after it unpainted.
         */
        public void doHighlight() {
            removeHighlights();

            try {
                Highlighter hilite = getHighlighter();

                if (startOfParenthesis != -1 && endOfParenthesis != -1) {
                    hilite.addHighlight(startOfParenthesis, endOfParenthesis,
                            currentParenthesisPainter);
                }

                if (startOfCurrentWord != -1 && endOfCurrentWord != -1) {
                    hilite.addHighlight(startOfCurrentWord, endOfCurrentWord,
                            currentWordPainter);
                }

            } catch (BadLocationException e) {
            }
        }

        public void removeHighlights() {
            Highlighter hilite = getHighlighter();
            Highlighter.Highlight[] hilites = hilite.getHighlights();
            for (int i = 0; i < hilites.length; i++) {
                if (hilites[i].getPainter() instanceof MyHighlightPainter) {
                    hilite.removeHighlight(hilites[i]);
                }
            }
        }

        /**
         * Both colours use alpha 128, so the highlighted text stays readable through them.
         */
        Highlighter.HighlightPainter currentWordPainter = new MyHighlightPainter(new Color(192, 255, 192, 128));
        Highlighter.HighlightPainter currentParenthesisPainter = new MyHighlightPainter(new Color(224, 224, 255, 128));

        private final boolean highlightCurrentWord;

        /**
         * Completion list, its scroll pane and the popup menu holding it, built once and refilled
         * each time completion opens.
         */
        private final DefaultListModel autoCompleteModel;
        private final JScrollPane autoCompletePane;
        private final JXList autoCompleteList;
        public Popup popup;

        private final JPopupMenu autoCompletePopup;

        public EquationEditor(boolean highlightCurrentWord) {
            super();
            setLineWrap(true);
            setWrapStyleWord(true);

            this.highlightCurrentWord = highlightCurrentWord;

            autoCompleteModel = new DefaultListModel();
            autoCompleteList = new JXList(autoCompleteModel);
            autoCompleteList
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            autoCompleteList.addFocusListener(new FocusListener() {

                @Override
                public void focusLost(FocusEvent e) {
                    if (EquationEditor.this.popup != null) {
                        EquationEditor.this.popup.hide();
                    }
                };

                @Override
                public void focusGained(FocusEvent e) {
                };
            });

            getActionMap().put(DefaultEditorKit.insertBreakAction,
                    new AbstractAction() {

                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            // Enter stops editing instead of inserting a newline.
                            stopCellEditing();
                        }
                    });

            // Inside the completion list, Enter accepts the selected option instead of stopping
            // the cell edit.
            autoCompleteList.getActionMap().put("auto-complete",
                    new FinishAutoCompleteAction());
            autoCompleteList.getInputMap().put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    "auto-complete");

            autoCompletePane = ComponentFactory.createScrollPane(autoCompleteList);

            autoCompletePopup = ComponentFactory.createPopupMenu();
            autoCompletePopup.add(autoCompletePane);
            autoCompletePopup.setBorder(BorderFactory.createEmptyBorder());

            // Without this listener the word and parenthesis ranges and insideBrackets are never
            // updated while the caret moves.
            if (highlightCurrentWord) {
                addCaretListener(new WordHighlightHandler());
            }

            getActionMap().put(DefaultEditorKit.insertBreakAction,
                    new AbstractAction() {

                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            // Enter stops editing instead of inserting a newline.
                            stopCellEditing();
                        }
                    });

            // Ctrl Right Arrow:            Move Next Word
            getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK),
                    new NextVisualPositionAction("next-word", false, SwingConstants.RIGHT));

            // Ctrl Shift Right Arrow:      Select Next Word
            getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK),
                    new NextVisualPositionAction("select-next-word", true, SwingConstants.RIGHT));

            // Ctrl Left Arrow:             Move Previous Word
            getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK),
                    new NextVisualPositionAction("previous-word", false, SwingConstants.LEFT));

            // Ctrl Shift Left Arrow:       Select Previous Word
            getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK),
                    new NextVisualPositionAction("previous-word", true, SwingConstants.LEFT));

            // Bound to the release of Space; outside brackets the typed space itself is discarded
            // by the document filter, so the key only opens completion.
            getActionMap().put("auto-complete", new AutoCompleteAction());
            getInputMap().put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true),
                    "auto-complete");

            // Filters every insertion, typed or pasted, character by character; e.g. inserting "a
            // + b;" outside brackets stores "a+b", since space and ';' are not in the accepted
            // set.
            setDocument(new PlainDocument() {

                @Override
                public void insertString(int offs, String text,
                        AttributeSet attributes) throws BadLocationException {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        // Between '[' and ']' every character is kept, so bracketed text is not
                        // restricted.
                        if (insideBrackets || Character.isLetterOrDigit(c)) {
                            // OK
                        } else {
                            switch (c) {
                                case '_':
                                case '!':
                                case '=':
                                case '<':
                                case '>':
                                case '*':
                                case '+':
                                case '/':
                                case '-':
                                case '&':
                                case '|':
                                case '~':
                                case '^':
                                case '(':
                                case ')':
                                case '[':
                                case ']':
                                case ',':
                                case '.':
                                    // OK - don't discard
                                    break;

                                // continue skips the append below, discarding this character while
                                // the rest of the text is still inserted.
                                default:
                                    // Discard
                                    continue;
                            }
                        }
                        buffer.append(c);
                    }
                    super.insertString(offs, buffer.toString(), attributes);
                }
            });

            // Attached after setDocument, so it listens to the filtering document and not to the
            // one it replaced.
            getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    adjust();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    adjust();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                }

                // Resizing is deferred to a later event so the row height is measured after the
                // current document change has finished, and only while the table is still editing.
                public void adjust() {
                    if (table != null && table.isEditing()) {
                        EventQueue.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                adjustRow();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void setValue(Object object) {
            Equation value = (Equation) object;
            if (value != null) {
                setText(value.getUnparsedString());
            } else {
                setText("");
            }
        }

        @Override
        public Object getValue() {
            // Whitespace-only text yields null rather than an Equation, so a blank cell clears the
            // value.
            String text = getText().trim();
            if (text.length() > 0) {
                return new Equation(text);
            }
            return null;
        }

        @Override
        public void valueReceived(Object source, Object value) {

            // With no selection and a source of this editor, a GlossaryPanel or a DatabasePanel,
            // the value replaces the word at the caret; e.g. text "ab+cd" with the caret at the
            // end and value "cdx" replaces 3..5 and gives "ab+cdx".
            if ((source == this || source instanceof GlossaryPanel || source instanceof DatabasePanel)
                    && getSelectionEnd() == getSelectionStart()) {
                // The caret listener does not run in this mode, so the stored word bounds would be
                // stale and are computed now.
                if (!highlightCurrentWord) {
                    startOfCurrentWord = getStartOfCurrentWord();
                    endOfCurrentWord = getEndOfCurrentWord();
                }
                replaceRange(value.toString(), startOfCurrentWord,
                        endOfCurrentWord);
            } else {
                // Any other source, or an active selection, is left to the inherited handling.
                handleValueReceived(this, value);
            }
        }

        /**
         * Scans backwards from pos; the nearest '[' before any ']' means the caret is inside
         * brackets. Text "x[a" at 3 gives true, "x[a]b" at 5 gives false; errors print and give
         * false.
         */
        private boolean checkInsideBrackets(int pos) {
            try {
                String text = getText(0, pos);

                for (int i = text.length() - 1; i >= 0; i--) {
                    char c = text.charAt(i);
                    if (c == ']') {
                        return false;
                    }

                    if (c == '[') {
                        return true;
                    }
                }

                return false;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Looks back at most 30 characters from the caret for the first character outside letters,
         * digits, '_' and '.', and returns the index just after it, or the window start when none
         * is found.
         */
        private int getStartOfCurrentWord() {

            int pos = getCaretPosition();

            if (pos != -1) {
                int length = getDocument().getLength();
                int start = Math.max(0, pos - 30);
                // The window is clamped to the caret position so it never starts before offset 0.
                int size = Math.min(Math.min(30, pos), length);

                try {
                    String text = getText(start, size);

                    int i;
                    for (i = text.length() - 1; i >= 0; i--) {
                        char c = text.charAt(i);
                        if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                            break;
                        }
                    }
                    // E.g. "ab+cd" with the caret at 5: start 0, size 5, the scan stops at '+' (i
                    // = 2), so the word starts at 3.
                    return start + i + 1;
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    return pos;
                }
            } else {
                return pos;
            }
        }

        /**
         * Scans forward from the caret to the first character outside letters, digits, '_' and
         * '.', returning the caret plus the number of word characters passed. E.g. "ab+cd" with
         * the caret at 0: size is min(30, 5) = 5, the scan stops at i = 2, so the word ends at 2.
         */
        private int getEndOfCurrentWord() {
            int pos = getCaretPosition();
            if (pos != -1) {
                int length = getDocument().getLength();
                int start = pos;
                int size = Math.min(pos + 30, length - start);

                try {
                    String text = getText(start, size);

                    int i;
                    for (i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                            break;
                        }
                    }
                    return pos + i;
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    return pos;
                }

            } else {
                return pos;
            }

        }

        /**
         * Returns the pair as x = start and y = end (exclusive). A '(' right after the caret is
         * matched forwards; otherwise a ')' right before the caret is matched backwards. With
         * neither, both stay -1.
         */
        private Point getParenthesisBounds() {

            // Search for parentheses. This might look stupid but it works
            // well enough most of the time :-)
            Point bounds = new Point();
            bounds.x = -1;
            bounds.y = -1;
            int pos = getCaretPosition();
            if (pos != -1) {
                try {
                    String text = pos < getDocument().getLength() ? getText(pos, 1) : "";
                    if ("(".equals(text)) {
                        bounds.x = pos;
                        bounds.y = getEndOfParenthesis(pos);
                    } else if (pos > 0) {
                        text = getText(pos - 1, 1);
                        if (")".equals(text)) {
                            bounds.x = getStartOfParenthesis(pos);
                            bounds.y = pos;
                        }
                    }
                    return bounds;
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }

            return bounds;
        }

        /**
         * Walks backwards from end - 1, counting ')' as -1 and '(' as +1, and stops where the
         * count returns to zero. E.g. "f(a(b))" with end 7: counts -1, -2, -2, -1, -1, 0 at index
         * 1, so 1 is returned. With no match the loop runs out and returns -1.
         */
        private int getStartOfParenthesis(int end) {
            if (end > 0) {
                try {
                    String text = getText(0, end);

                    int counter = 0;

                    int cursor;
                    for (cursor = text.length() - 1; cursor >= 0; cursor--) {
                        char c = text.charAt(cursor);
                        if (c == ')') {
                            counter--;
                        } else if (c == '(') {
                            counter++;
                        }
                        if (counter == 0) {
                            break;
                        }
                    }

                    return cursor;
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    return -1;
                }
            } else {
                return -1;
            }
        }

        /**
         * Walks forwards from start, counting '(' as +1 and ')' as -1, and returns one past the
         * index where the count returns to zero. E.g. "f(a(b))" from 1: the count reaches 0 at
         * offset 5, so 1 + 5 + 1 = 7.
         */
        private int getEndOfParenthesis(int start) {
            if (start != -1) {
                try {
                    int length = getDocument().getLength();
                    String text = getText(start, length - start);

                    int counter = 0;

                    int cursor = 0;
                    for (cursor = 0; cursor < text.length(); cursor++) {
                        char c = text.charAt(cursor);
                        if (c == ')') {
                            counter--;
                        } else if (c == '(') {
                            counter++;
                        }
                        if (counter == 0) {
                            break;
                        }
                    }
                    return start + cursor + 1;
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    return -1;
                }
            } else {
                return -1;
            }

        }

        @Override
        public void keyReceived(KeyEvent ke) {
            // Key events forwarded from elsewhere are processed as if typed here, and focus moves
            // to the editor so typing continues in it.
            processKeyEvent(ke);
            requestFocus();
        }

        /**
         * Sets the edited row to the area's preferred height, i.e. its wrapped text height at the
         * column width; zero and unchanged heights are skipped to avoid needless relayout.
         */
        protected void adjustRow() {
            if (variableRowHeightSupported) {
                int rowHeight = getPreferredSize().height;

                if (rowHeight > 0 && rowHeight != table.getRowHeight(currentRow)) {
                    table.setRowHeight(currentRow, rowHeight);
                }
            }
        }

        /**
         * Recomputes the parenthesis pair, bracket state and word range on every caret move and
         * repaints highlights only when a range changed.
         */
        private class WordHighlightHandler implements CaretListener {

            @Override
            public void caretUpdate(CaretEvent e) {
                int pos = e.getDot();

                if (pos != -1) {
                    try {

                        Point paren = getParenthesisBounds();
                        int startOfP = paren.x;
                        int endOfP = paren.y;

                        insideBrackets = checkInsideBrackets(pos);

                        int start = getStartOfCurrentWord();
                        int end = getEndOfCurrentWord();

                        // Compared against the previous values still in the fields, so the editing
                        // tool is told only when the word range changes.
                        if (startOfCurrentWord != start || endOfCurrentWord != end) {
                            String word = "";

                            // A start past the end is treated as no word: the range collapses to
                            // 0..0 and the tool receives an empty word.
                            if (start > end) {
                                // Not clicked inside a word
                                start = 0;
                                end = 0;
                            } else if (getEditingTool() != null) {
                                word = getText(start, end - start);
                            }

                            if (getEditingTool() != null) {
                                getEditingTool().setCurrentWord(word);
                            }
                        }

                        // Computed before the fields are overwritten, since doHighlight reads the
                        // new values from the fields.
                        boolean highlight = startOfP != startOfParenthesis || endOfP != endOfParenthesis
                                || start != startOfCurrentWord || end != endOfCurrentWord;

                        startOfParenthesis = startOfP;
                        endOfParenthesis = endOfP;
                        startOfCurrentWord = start;
                        endOfCurrentWord = end;

                        if (highlight) {
                            doHighlight();
                        }
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        }

        /**
         * Shows the editing tool's completion options below the caret, or beeps when there are
         * none or no tool is set.
         */
        private class AutoCompleteAction extends AbstractAction {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Bracketed text is free-form, so no completion is offered there.
                if (insideBrackets) {
                    return;
                }

                JTextComponent source = (JTextComponent) e.getSource();

                List<String> elements = getEditingTool() == null ? null : getEditingTool().getAutoCompleteOptions();
                if (!CollectionUtil.isEmpty(elements)) {
                    autoCompleteModel.removeAllElements();
                    GUIUtil.copyInto(autoCompleteModel, elements);

                    // The first option is preselected so Enter accepts it at once; the list shows
                    // at most 10 rows, e.g. 25 options show 10 rows and 3 options show 3.
                    autoCompleteList.setSelectedIndex(0);
                    autoCompleteList.setVisibleRowCount(Math.min(autoCompleteModel.size(),
                            10));

                    try {
                        int caret = source.getCaretPosition();
                        // The caret's view rectangle gives the popup position in the source's
                        // coordinates.
                        Point pos = source.modelToView(caret).getLocation();
                        autoCompletePopup.setLocation(pos);
                        autoCompletePopup.show(source, pos.x, pos.y);
                        Dimension size = autoCompletePane.getPreferredSize();
                        // Sized after show so the popup fits the scroll pane's preferred size for
                        // the refilled list.
                        autoCompletePopup.setSize(size);
                        // Focus moves to the list so its Enter binding, not the text area's,
                        // handles the next Enter.
                        autoCompleteList.requestFocus();
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }

            }
        }

        /**
         * Passes the editor itself as the source so valueReceived replaces the word at the caret
         * with the chosen option, then hides the popup.
         */
        private class FinishAutoCompleteAction extends AbstractAction {

            @Override
            public void actionPerformed(ActionEvent e) {
                String s = (String) autoCompleteList.getSelectedValue();

                valueReceived(EquationEditor.this, s);

                autoCompletePopup.setVisible(false);
            }
        }
    }

    /**
     * JTable.setRowHeight(int) applies one height to all rows, dropping the heights adjustRow set;
     * clearing table then stops further deferred row resizing.
     */
    @Override
    public void finalizeEditing() {
        if (table == null) {
            return;
        }

        if (variableRowHeightSupported) {
            table.setRowHeight(table.getRowHeight());
        }
        table = null;
    }

    /**
     * Moves the caret to the next or previous word, extending the selection when select is true;
     * the work is delegated to GUIUtil.nextWord.
     */
    static class NextVisualPositionAction extends TextAction {

        private final boolean select;

        private final int direction;

        NextVisualPositionAction(String nm, boolean select, int direction) {
            super(nm);
            this.select = select;
            this.direction = direction;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTextComponent(e);

            GUIUtil.nextWord(target, direction, select);

        }
    }

    public static void main(String[] args) {
    }
}
