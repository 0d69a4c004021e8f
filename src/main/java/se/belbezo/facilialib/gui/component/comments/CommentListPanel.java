/*
 * Shows the model's comments in a SwingX list where each row is drawn by CommentCellRenderer: a
 * header with type and resolved details, buttons to resolve, edit and delete, the wrapped text and
 * the reporter's name. A renderer only paints and gets no input, so the list's mouse listener
 * turns each left press into a row index and a point inside that cell and hands them to the
 * renderer, which clicks any of its buttons lying under that point. The button actions then act on
 * the model at that stored row. The list tracks the viewport width so text wraps, and cached row
 * heights are dropped on each resize.
 */
package se.belbezo.facilialib.gui.component.comments;

import com.jidesoft.swing.TitledSeparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.renderer.PainterAware;

import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.IUser;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;

public class CommentListPanel extends AbstractPanel {

    /**
     * Created in createComponents and used by setModel, which therefore needs the components to
     * exist.
     */
    JXList list;

    private static final Object ACTION_RESOLVE_COMMENT = "resolve-comment";

    private static final Object ACTION_EDIT_COMMENT = "edit-comment";

    private static final Object ACTION_DELETE_COMMENT = "delete-comment";

    public CommentListPanel(CommentModel model) {
        super(model);
    }

    public CommentModel getModel() {
        return (CommentModel) super.getModel();
    }

    public void setModel(CommentModel commentModel) {
        // The list's model is replaced first, then the panel's.
        list.setModel(commentModel);
        super.setModel(commentModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createView() {

        // Horizontal scrolling is off; with the list tracking the viewport width, long text wraps
        // instead.
        return new JScrollPane(list,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createComponents() {
        CommentModel listModel = getModel();
        // Tracking the viewport width keeps the list as wide as the scroll pane, and the renderer
        // uses that width to wrap text.
        this.list = new JXList(listModel) {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
        };
        final CommentCellRenderer renderer = new CommentCellRenderer();
        this.list.setCellRenderer(renderer);

        ComponentListener resizeListener = new ComponentAdapter() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void componentResized(ComponentEvent e) {
                // Row heights depend on the wrap width, so cached heights are discarded whenever
                // the list changes size.
                list.invalidateCellSizeCache();
            }

        };
        list.addComponentListener(resizeListener);

        MouseInputListener mouseListener = new MouseInputAdapter() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void mousePressed(MouseEvent me) {
                // Only left presses are forwarded to the renderer.
                if (SwingUtilities.isLeftMouseButton(me)) {
                    // locationToIndex gives the nearest row, or -1 for an empty list, so a press
                    // below the last row still maps to that row.
                    int index = list.locationToIndex(me.getPoint());
                    Point locationInCell = null;
                    if (index != -1) {
                        Rectangle bounds = list.getCellBounds(index, index);
                        Point cellOrigin = bounds.getLocation();
                        // Converts to coordinates inside the cell; e.g. a cell starting at (0,
                        // 120) and a press at (300, 135) give (300, 15).
                        locationInCell = new Point(me.getX()
                                - cellOrigin.x, me.getY() - cellOrigin.y);
                        renderer.notifyMousePressed(index, locationInCell);
                    }
                }
            }

        };
        list.addMouseListener(mouseListener);
    }

    /**
     * Renderer that also stands in for real buttons: it remembers the last pressed row and point,
     * clicks the buttons under that point and arms the edit button when painting that row. One
     * instance with one set of actions serves every row.
     */
    public class CommentCellRenderer extends AbstractPanel implements
            ListCellRenderer, PainterAware {

        private Painter painter;

        private JTextArea textTA;

        private JLabel userL;

        /**
         * Look-and-feel borders for selection and focus; an unfocused row uses this border whether
         * or not it is selected.
         */
        private final Border noFocusBorder = UIManager
                .getBorder("List.noFocusBorder");

        private final Border selectedFocusBorder = UIManager
                .getBorder("List.focusSelectedCellHighlightBorder");

        private final Border focusBorder = UIManager
                .getBorder("List.focusCellHighlightBorder");

        private JLabel headerL;

        private boolean added;

        private MouseEvent currentEvent;

        private AbstractButton editB;

        private AbstractButton removeB;

        private AbstractButton resolveB;

        /**
         * Row of the last left press; the edit, delete and resolve actions all act on this row.
         */
        private int mouseIndex;

        /**
         * Last press point relative to its cell; null until the first press.
         */
        private Point mouseLocation;

        /**
         * Stores the press before testing the buttons, because a clicked button's action reads
         * mouseIndex.
         */
        public void notifyMousePressed(int index, Point location) {
            this.mouseIndex = index;
            this.mouseLocation = location;
            checkPressed(editB);
            checkPressed(removeB);
            checkPressed(resolveB);
        }

        /**
         * Clicks the button if the last mouse press lies within it.
         */
        private void checkPressed(AbstractButton button) {
            // Takes the button origin in the renderer view's current layout; e.g. a press at (300,
            // 15) on a button placed at (280, 4) becomes (20, 11) in button coordinates.
            Point pos = SwingUtilities
                    .convertPoint(button, new Point(0, 0), getView());
            Point local = new Point(mouseLocation.x - pos.x, mouseLocation.y
                    - pos.y);
            boolean contains = button.contains(local);
            if (contains) {
                // doClick fires the button's action, which works on the row just stored in
                // mouseIndex.
                button.doClick();
            }
        }

        public void notifyMouseEvent(MouseEvent me) {
            currentEvent = me;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPainter(Painter painter) {
            this.painter = painter;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Painter<?> getPainter() {
            return painter;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // Colours and font come from the list so rows follow its look and selection colours.
            updateComponent(list.getForeground(), list.getBackground(),
                    list.getSelectionForeground(), list.getSelectionBackground(),
                    list.getFont(), value, isSelected, cellHasFocus);

            // Sizing the text area to the list width with a very tall height sets the width its
            // lines wrap at; while the list is not laid out and has width 0 the size is left
            // alone.
            int width = list.getWidth();
            if (width > 0) {
                this.textTA.setSize(width, Short.MAX_VALUE);
            }

            // Only the edit button gets press feedback; on every other row its pressed and armed
            // states are reset so feedback from the shared button does not show there.
            if (index == mouseIndex && mouseLocation != null) {
                checkButton(editB, mouseLocation);
            } else {
                editB.getModel().setPressed(false);
                editB.getModel().setArmed(false);
            }

            // The same view is returned for every row, refilled for this value.
            return getView();
        }

        /**
         * Arms the button when m falls inside it and disarms it otherwise.
         */
        private void checkButton(AbstractButton button, Point m) {
            Point pos = SwingUtilities.convertPoint(button, new Point(0, 0),
                    getView());
            Point local = new Point(m.x - pos.x, m.y - pos.y);
            boolean contains = button.contains(local);
            button.getModel().setArmed(contains);
        }

        /**
         * Refills the shared view for one comment: fonts, colours and border from selection and
         * focus, header, text, tooltip, reporter name and the resolve icon.
         */
        protected void updateComponent(Color fg, Color bg, Color sfg, Color sbg,
                Font font, Object value, boolean isSelected, boolean cellHasFocus) {
            textTA.setFont(font.deriveFont(Font.PLAIN, 11f));
            userL.setFont(font.deriveFont(Font.ITALIC, 10f));
            if (isSelected) {
                getView().setBackground(sbg);
                textTA.setForeground(sfg);
                userL.setForeground(sfg);
                if (cellHasFocus) {
                    getView().setBorder(selectedFocusBorder);
                } else {
                    getView().setBorder(noFocusBorder);
                }
            } else {
                getView().setBackground(bg);
                textTA.setForeground(fg);
                userL.setForeground(fg);
                if (cellHasFocus) {
                    getView().setBorder(focusBorder);
                } else {
                    getView().setBorder(noFocusBorder);
                }
            }

            // The cast requires list elements to be DefaultComment instances.
            DefaultComment instance = (DefaultComment) value;
            StringBuilder header = new StringBuilder();
            String name = "";
            IUser user = null;
            if (instance != null) {
                if (instance.getType() != null) {
                    header.append(instance.getType());
                }
                // The resolved part is the bundle message formatted with the resolver and the date
                // in the default locale's short style, appended straight after the type.
                if (instance.isResolved()) {
                    String date = DateFormat
                            .getDateInstance(DateFormat.SHORT)
                            .format(instance.getResolvedDate());
                    header.append(String
                            .format(
                                    BelbezoLibMessages
                                            .getString("CommentListPanel.ResolvedByUserAtDateMessage"),
                                    instance.getResolvedBy(), date));
                }
                name = instance.getText();
                user = instance.getReporter();
            }
            // Set on every call because the view is reused; otherwise a previous row's values
            // would remain.
            headerL.setText(header.toString());
            textTA.setText(name);
            textTA.setToolTipText(name);
            userL.setText(user != null ? user.getName() : "");

            // The single resolve action's icon is switched to this row's state just before it is
            // painted.
            ResolveCommentAction action = (ResolveCommentAction) getActionMap()
                    .get(ACTION_RESOLVE_COMMENT);
            action.setResolved(instance.isResolved());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void createActions() {
            // Registered before createView, which builds the buttons from these keys.
            getActionMap().put(ACTION_EDIT_COMMENT, new EditCommentAction());
            getActionMap()
                    .put(ACTION_DELETE_COMMENT, new DeleteCommentAction());
            getActionMap().put(ACTION_RESOLVE_COMMENT,
                    new ResolveCommentAction());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected JComponent createView() {
            JPanel panel = new JPanel(new BorderLayout());
            JPanel top = new JPanel(new BorderLayout());

            TitledSeparator separator = new TitledSeparator(headerL, 2, 2);
            separator.setOpaque(false);
            top.add(separator);
            // Buttons sit at the right end of the header row in the order resolve, edit, delete.
            Box buttonP = Box.createHorizontalBox();
            resolveB = createButton(getActionMap().get(ACTION_RESOLVE_COMMENT));
            editB = createButton(getActionMap().get(ACTION_EDIT_COMMENT));
            removeB = createButton(getActionMap().get(ACTION_DELETE_COMMENT));
            buttonP.add(resolveB);
            buttonP.add(editB);
            buttonP.add(removeB);
            top.add(buttonP, BorderLayout.EAST);
            panel.add(top, BorderLayout.NORTH);
            panel.add(textTA, BorderLayout.CENTER);
            panel.add(userL, BorderLayout.SOUTH);

            return panel;
        }

        /**
         * Makes flat icon-only buttons: text removed, no border and no filled content area.
         */
        private AbstractButton createButton(Action action) {
            AbstractButton button = ComponentFactory.createButton(action);
            button.setText("");
            button.setBorder(BorderFactory.createEmptyBorder());
            button.setContentAreaFilled(false);
            return button;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void createComponents() {
            this.textTA = new JTextArea();
            textTA.setWrapStyleWord(true);
            textTA.setLineWrap(true);
            // Not opaque so the row background, including the selection colour, shows through the
            // text.
            textTA.setOpaque(false);
            this.userL = new JLabel();
            this.headerL = new JLabel();
        }

        private class EditCommentAction extends AbstractAction {

            public EditCommentAction() {
                ActionRepository.decorate(this, "EditAction");
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e) {
                // Loads row mouseIndex into the editor through the model.
                CommentListPanel.this.getModel().edit(mouseIndex);
            }
        }

        private class DeleteCommentAction extends AbstractAction {

            public DeleteCommentAction() {
                ActionRepository.decorate(this, "DeleteAction");
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removes row mouseIndex from the list model.
                CommentListPanel.this.getModel().remove(mouseIndex);
            }
        }

        /**
         * Toggle action whose icon shows the resolved state of the row being drawn.
         */
        private class ResolveCommentAction extends AbstractAction {

            private final Icon resolvedIcon = Resources
                    .getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/RequestReview16.png");

            private final Icon resolveIcon = Resources
                    .getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/ReviewComplete16.png");

            public ResolveCommentAction() {
                // Starts with the unresolved icon.
                setResolved(false);
            }

            public void setResolved(boolean resolved) {
                putValue(SMALL_ICON, (resolved) ? resolvedIcon : resolveIcon);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e) {
                // Replaces the row with a copy whose resolved state is flipped.
                CommentListPanel.this.getModel().toggleResolved(mouseIndex);
            }
        }

    }

}
