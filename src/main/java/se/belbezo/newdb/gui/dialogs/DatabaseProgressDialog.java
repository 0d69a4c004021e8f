/*
 * Progress dialog for a ReportingSwingWorker, drawn as a borderless box with a background image.
 * The left side holds an empty 80-pixel column. The status label and progress bar are stacked in
 * the center, and a cancel button sits bottom right. The label, bar and CancelAction are inherited
 * from ProgressDialog, which this class only lays out and paints.
 */
package se.belbezo.newdb.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.resources.Resources;

/**
 * Progress dialog used for database purposes.
 */
public class DatabaseProgressDialog extends ProgressDialog {

    private ProgressPanel progressPanel;

    /**
     * Constructor.
     * 
     * @param owner
     *            - the dialog to center on.
     * @param title
     *            - its title.
     * @param worker
     *            - the worker that this dialog visualizes.
     */
    public DatabaseProgressDialog(Dialog owner, String title, ReportingSwingWorker<?, ?> worker) {
        super(owner, title, worker);
    }

    /**
     * Constructor. With no title on the dialog.
     * 
     * @param worker
     *            - the worker that this dialog visualizes.
     */
    public DatabaseProgressDialog(ReportingSwingWorker<?, ?> worker) {
        // Null owner and null title: the dialog is not centered on a parent and has no title text.
        this(null, null, worker);
    }

    @Override
    public void showDialog() {
        // Removes the title bar and border before the superclass shows the dialog; AWT accepts
        // this change only while the window is not yet displayable.
        setUndecorated(true);
        super.showDialog();
    }

    @Override
    protected Dimension getDefaultSize() {
        // 275 by 80 pixels, matching the 80-pixel height of the spacer label below.
        return new Dimension(275, 80);
    }

    @Override
    public JPanel createView() {
        progressPanel = new ProgressPanel();
        progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Holds an empty 80 by 80 column on the left where only the painted background shows.
        JLabel dummy = ComponentFactory.createLabel();
        dummy.setPreferredSize(new Dimension(80, 80));

        JPanel mainP = ComponentFactory.createPanel(new BorderLayout());
        // Not opaque, so the image painted by ProgressPanel shows through behind the label and
        // bar.
        mainP.setOpaque(false);
        mainP.add(statusLabel, BorderLayout.CENTER);
        mainP.add(progressBar, BorderLayout.SOUTH);

        JPanel buttonP = ComponentFactory.createPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonP.setOpaque(false);
        buttonP.add(ComponentFactory.createButton(new CancelAction()));

        progressPanel.add(dummy, BorderLayout.WEST);
        progressPanel.add(mainP, BorderLayout.CENTER);
        progressPanel.add(buttonP, BorderLayout.SOUTH);

        return progressPanel;
    }

    private class ProgressPanel extends JPanel {
        /**
         * Loaded from the classpath once for each panel instance.
         */
        private final Image image = Resources.getImage("se/belbezo/facilialib/resources/images/db/ProgressBackground.png");
        String text;
        int progress;

        public ProgressPanel() {
            super(new BorderLayout());
        }

        public void setText(String text) {
            this.text = text;

            repaint();
        }

        public void setProgress(int value) {
            this.progress = value;
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            // Draws only the image, unscaled, at the top-left, without calling
            // super.paintComponent, so no background fill is painted; child components are still
            // painted afterwards by paintChildren.
            g.drawImage(image, 0, 0, null);
        }
    }

}
