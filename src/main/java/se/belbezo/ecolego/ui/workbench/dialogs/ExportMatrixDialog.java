/*
 * Exports a project's matrix, built from its tree connection model, to an image, an SVG document
 * or an Excel workbook through a modal form. showDialog stores the project, loads its subsystem
 * hierarchy, proposes a PNG file in the user's home directory and opens the dialog. Every change
 * to the file, the size fields or the checkboxes runs checkValid, which enables or disables the
 * dependent controls, shows the first error and fires a "validity" event to the confirm panel. The
 * format radio buttons set currentFileType and the browse filter. On confirm the output format is
 * taken from the file extension. The matrix is either borrowed from the open matrix view or built
 * fresh for the chosen subsystem, then exported, and the written file is opened with the desktop's
 * default application.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.DefaultExtensionHandler;
import org.apache.batik.svggen.ImageHandlerBase64Encoder;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixView;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.BrowsePanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

/**
 * Holds its form controls in package-visible fields. The project field is set only by showDialog
 * and must be set before confirm builds a fresh matrix.
 */
public class ExportMatrixDialog extends JDialog implements IConfirmable {

    /**
     * The format picked with the radio buttons. getFileType maps a file onto the same values
     * through the file filters, so checkValid can compare the two.
     */
    enum FileType {
        SVG, EXCEL, IMAGE;
    }

    BrowsePanel browseP;

    BoundedIntegerTextField widthTF;

    BoundedIntegerTextField heightTF;

    AbstractButton imageB;

    AbstractButton svgB;

    AbstractButton excelB;

    JCheckBox asShownCB;

    JComboBox subSystemCB;

    JCheckBox allSubSystemsCB;

    DefaultComboBoxModel subSystemModel;

    JLabel messageL;

    EcolegoProject project;

    File file;

    /**
     * Set only by updateCurrentFileType from the selected radio button. It is null until that
     * method first runs, and checkValid treats null as a wrong file type.
     */
    private FileType currentFileType;

    /**
     * Components are created before the layout because buildPanel adds and groups the fields that
     * createComponents assigns. The dialog is modal on the given frame and is centred on the
     * screen.
     */
    public ExportMatrixDialog(final JFrame frame) {
        super(frame, true);
        setTitle(EcolegoMessages.getString("ExportMatrixDialog.Title")); //$NON-NLS-1$
        createComponents();
        setContentPane(buildPanel());
        pack();
        setLocationRelativeTo(null);
    }

    private JPanel buildPanel() {
        final JPanel buttonPanel = ComponentFactory.createPanel();
        buttonPanel.add(imageB);
        buttonPanel.add(svgB);
        buttonPanel.add(excelB);
        // Putting the three format buttons in one group makes them mutually exclusive; image is
        // the default format.
        final ButtonGroup group = new ButtonGroup();
        group.add(imageB);
        group.add(svgB);
        group.add(excelB);
        imageB.setSelected(true);

        // Nine columns hold the labels, the fields, a growing filler under the pixel labels, and
        // the label and checkbox for all subsystems. The odd rows hold the form lines, and row 13
        // grows to make room for the message label.
        final FormLayout layout = new FormLayout("max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, 0dlu:grow, 3dlu, pref, 3dlu, pref", //$NON-NLS-1$
                "pref,3dlu,pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow, 3dlu, pref"); //$NON-NLS-1$
        final PanelBuilder builder = new BelbezoPanelBuilder(layout);
        final CellConstraints cc = new CellConstraints();
        builder.setDefaultDialogBorder();

        builder.addLabel(EcolegoLabels.FORMAT, cc.xy(1, 1, "right,center")); //$NON-NLS-1$
        builder.add(buttonPanel, cc.xyw(3, 1, 7, "left,fill")); //$NON-NLS-1$

        builder.addLabel(EcolegoLabels.FILE, cc.xy(1, 3, "right,center")); //$NON-NLS-1$
        builder.add(browseP, cc.xyw(3, 3, 7));

        builder.addLabel(EcolegoLabels.WIDTH, cc.xy(1, 5, "right,center")); //$NON-NLS-1$
        builder.add(widthTF, cc.xy(3, 5));
        builder.addLabel(EcolegoMessages.getString("ExportMatrixDialog.PixelsLabel"), cc.xy(5, 5, "left,center")); //$NON-NLS-1$

        builder.addLabel(EcolegoLabels.HEIGHT, cc.xy(1, 7, "right,center")); //$NON-NLS-1$
        builder.add(heightTF, cc.xy(3, 7));
        builder.addLabel(EcolegoMessages.getString("ExportMatrixDialog.PixelsLabel"), cc.xy(5, 7, "left,center")); //$NON-NLS-1$

        builder.addLabel(EcolegoMessages.getString("ExportMatrixDialog.AsShownLabel"), cc.xy(1, 9, "right,center")); //$NON-NLS-1$
        builder.add(asShownCB, cc.xy(3, 9));

        builder.addLabel(EcolegoLabels.SUB_SYSTEM, cc.xy(1, 11, "right,center")); //$NON-NLS-1$
        builder.add(subSystemCB, cc.xyw(3, 11, 3));
        builder.addLabel(EcolegoLabels.ALL, cc.xy(7, 11, "right,center")); //$NON-NLS-1$
        builder.add(allSubSystemsCB, cc.xy(9, 11));

        builder.add(messageL, cc.xyw(1, 13, 9));

        // The confirm panel is registered for this dialog's property changes, including the
        // validity events that checkValid fires. It starts out invalid so OK cannot be used before
        // the first check passes.
        final ConfirmPanel confirmP = new ConfirmPanel(this);
        addPropertyChangeListener(confirmP);
        confirmP.setValid(false);
        builder.add(confirmP, cc.xyw(1, 15, 7));

        return builder.getPanel();
    }

    private void createComponents() {
        // A single handler runs checkValid again whenever the browse panel, the size fields or
        // either checkbox changes.
        final ValidityHandler validityHandler = new ValidityHandler();

        imageB = ComponentFactory.createRadioButton(new ImageAction());
        svgB = ComponentFactory.createRadioButton(new SVGAction());
        excelB = ComponentFactory.createRadioButton(new ExcelAction());
        final ItemListener handler = new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Only SELECTED events are handled, so the deselect event of the previously chosen
                // button is ignored and each switch updates the file type once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    updateCurrentFileType();
                }
            }
        };
        imageB.addItemListener(handler);
        svgB.addItemListener(handler);
        excelB.addItemListener(handler);

        final FileFilter[] filters = { FileChooserUtil.IMAGE_FILTER, FileChooserUtil.SVG_FILTER,
                FileChooserUtil.EXCEL_FILTER_EXTENDED };
        browseP = ComponentFactory.createBrowsePanel(filters);
        browseP.setMode(BrowsePanel.Mode.OPEN);
        browseP.addPropertyChangeListener(validityHandler);

        // Width and height are limited to the range 0 to 5000 pixels. checkValid reads
        // isValidValue to reject entries outside that range.
        widthTF = ComponentFactory.createBoundedIntegerTextField(0, 5000);
        widthTF.addPropertyChangeListener(validityHandler);
        heightTF = ComponentFactory.createBoundedIntegerTextField(0, 5000);
        heightTF.addPropertyChangeListener(validityHandler);
        subSystemModel = new DefaultComboBoxModel();
        subSystemCB = ComponentFactory.createComboBox(subSystemModel);
        asShownCB = ComponentFactory.createCheckBox(""); //$NON-NLS-1$
        asShownCB.addItemListener(validityHandler);
        allSubSystemsCB = ComponentFactory.createCheckBox(""); //$NON-NLS-1$
        allSubSystemsCB.addItemListener(validityHandler);
        messageL = ComponentFactory.createLabel();
        messageL.setHorizontalAlignment(SwingConstants.RIGHT);

        // These defaults are applied after the listeners are attached, so they already run
        // checkValid. At that point currentFileType is still null, so the file type counts as
        // wrong until updateCurrentFileType runs.
        asShownCB.setSelected(true);
        widthTF.setValue(500);
        heightTF.setValue(500);
    }

    /**
     * Must run before confirm, because it sets the project. It reloads the subsystems and proposes
     * the home directory plus the project name plus ".png", so a project named Lake gives Lake.png
     * in the home directory. It then syncs the format and validates before the modal setVisible
     * blocks.
     */
    public void showDialog(final EcolegoProject project) {
        this.project = project;
        readSubSystems(project);
        browseP.setFile(new File(System.getProperty("user.home"), project //$NON-NLS-1$
                .getName()
                + ".png")); //$NON-NLS-1$
        updateCurrentFileType();
        setTitle(String.format(
                EcolegoMessages.getString("ExportMatrixDialog.ProjectTitle"), project.getName())); //$NON-NLS-1$
        checkValid();
        setVisible(true);
    }

    /**
     * Replaces the combo box contents with the project's full subsystem hierarchy in iteration
     * order. DefaultComboBoxModel selects the first element added after the model was emptied. It
     * also resets "as shown" and disables the subsystem choice.
     */
    private void readSubSystems(final EcolegoProject project) {
        subSystemModel.removeAllElements();
        for (final Iterator i = project.getDataModel().getFinder().getFullSubSystemHierarchy()
                .iterator(); i.hasNext();) {
            subSystemModel.addElement(i.next());
        }
        asShownCB.setSelected(true);
        subSystemCB.setEnabled(false);
    }

    @Override
    public void cancel() {
        setVisible(false);
    }

    /**
     * Returns null when the hierarchy is empty.
     */
    private ISubSystem getSelectedSubSystem() {
        return (ISubSystem) subSystemCB.getSelectedItem();
    }

    /**
     * Takes the file and the size, gets a matrix, resizes it, exports it according to the file
     * extension and restores a borrowed view matrix. It then opens the file and hides the dialog.
     * If the export fails, an error dialog is shown and this dialog stays open.
     */
    @Override
    public void confirm() {
        final File file = browseP.getFile();
        final Integer width = widthTF.getValue();
        final Integer height = heightTF.getValue();

        JMatrix matrix = null;
        final MatrixView matrixView = (MatrixView) Workbench.getViewManager().getView(MatrixView.ID);
        boolean wasAutoSize = false;
        Container parent = null;
        // With "as shown" checked and a matrix view open, the view's own component is exported.
        // Auto-size is switched on, and the component is removed from its parent while it is
        // resized and painted; the finally block puts it back. Otherwise a new matrix is built for
        // the selected subsystem.
        if (asShownCB.isSelected() && matrixView != null) {
            matrix = matrixView.getViewComponent();
            wasAutoSize = matrix.isAutoSize();
            matrix.setAutoSize(true);

            parent = matrix.getParent();
            parent.remove(matrix);
        } else {
            matrix = MatrixView.createMatrix(project.getPresentationModel().getTreeConnectionModel(),
                    getSelectedSubSystem());
        }

        // A null width or height keeps the matrix's current size on that axis. For example, width
        // 800 with an empty height field on a 500x300 matrix gives 800x300.
        final Rectangle oldBounds = matrix.getBounds();
        matrix.setBounds(0, 0, width != null ? width : oldBounds.width,
                height != null ? height : oldBounds.height);

        // The export format comes from the extension, not from the radio button. Any extension
        // other than svg, xls or xlsx is passed to ImageIO as an image format name.
        final String formatName = IOUtil.getExtension(file);

        // Icon drawing is switched off through a shared preference for the export. It is switched
        // back on in finally, so a failed export restores it too.
        Resources.putBooleanPreference("matrix.draw-icons", false); //$NON-NLS-1$
        try {
            if ("svg".equals(formatName)) { //$NON-NLS-1$
                exportSVG(file, matrix);
            } else if ("xls".equals(formatName) || "xlsx".equals(formatName)) { //$NON-NLS-1$//$NON-NLS-2$
                // All subsystems are exported only when that checkbox is both checked and enabled,
                // which checkValid allows only with "as shown" off and the Excel format chosen.
                new ExcelExportUtil(file).export(matrix,
                        allSubSystemsCB.isSelected() && allSubSystemsCB.isEnabled());
            } else {
                exportImage(file, matrix);
            }
        } catch (final Exception e) {
            Dialogs.exception(
                    EcolegoMessages.getString("ExportMatrixDialog.FailedErrorDialogMessage"), e); //$NON-NLS-1$
            // Returning here skips opening the file and keeps the dialog visible, while the
            // finally block still restores the icon preference and the view matrix.
            return;
        } finally {
            Resources.putBooleanPreference("matrix.draw-icons", true); //$NON-NLS-1$

            // Reset the original matrix
            if (parent != null) {
                // Container.add appends the matrix at the end of its parent's children, and the
                // saved auto-size flag and bounds are then restored.
                parent.add(matrix);
                matrix.setAutoSize(wasAutoSize);
                matrix.setBounds(oldBounds);
            }

        }

        // Open the written file
        try {
            // An IOException from opening the result is only printed, and the dialog still closes.
            Desktop.getDesktop().open(file);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        setVisible(false);
    }

    /**
     * Paints the matrix into an ARGB image the size of the matrix, as set by confirm, and writes
     * it with ImageIO using the file extension as the format name. ImageIO.write returns false
     * when no writer exists for that name; this becomes an IOException, so confirm shows the error
     * dialog.
     */
    private void exportImage(final File file, final JMatrix matrix) throws IOException {
        final String formatName = IOUtil.getExtension(file);
        final BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        final Graphics g = image.getGraphics();
        matrix.paint(g);
        g.dispose();
        if (!ImageIO.write(image, formatName, file)) {
            throw new IOException("No image writer for format " + formatName); //$NON-NLS-1$
        }
    }

    /**
     * Creates an empty SVG DOM document and paints the matrix onto a Batik SVGGraphics2D bound to
     * it. Embedded raster images are base64-encoded, and the final true argument asks for text to
     * be drawn as shapes. The document is then streamed to the file with CSS style attributes, in
     * the platform's default character encoding.
     */
    private void exportSVG(final File file, final JMatrix matrix) throws FileNotFoundException,
            SVGGraphics2DIOException, IOException {
        // Get a DOMImplementation.
        final DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

        // Create an instance of org.w3c.dom.Document.
        final String svgNS = "http://www.w3.org/2000/svg"; //$NON-NLS-1$
        final Document document = domImpl.createDocument(svgNS, "svg", null); //$NON-NLS-1$

        // Create an instance of the SVG Generator.
        final SVGGraphics2D svgGenerator = new SVGGraphics2D(document, new ImageHandlerBase64Encoder(),
                new DefaultExtensionHandler(), true);

        // Paint the matrix and stream the SVG out to the file.
        matrix.paint(svgGenerator);
        final boolean useCSS = true; // we want to use CSS style attributes
        final Writer out = new OutputStreamWriter(new FileOutputStream(file));
        svgGenerator.stream(out, useCSS);
        out.close();
    }

    /**
     * Turns both property events and item events into a full checkValid pass, without looking at
     * the event itself.
     */
    private class ValidityHandler implements PropertyChangeListener, ItemListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            checkValid();
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            checkValid();
        }

    }

    /**
     * The three format actions only give the buttons their resource keys and a shared group name.
     * The file type is tracked by the item listener and updateCurrentFileType.
     */
    private class ImageAction extends AbstractStateAction {

        public ImageAction() {
            super("ExportMatrixAsImageAction"); //$NON-NLS-1$
            setGroup("FormatButton"); //$NON-NLS-1$
            setSelected(true);
        }

    }

    private class SVGAction extends AbstractStateAction {

        public SVGAction() {
            super("ExportMatrixAsSVGAction"); //$NON-NLS-1$
            setGroup("FormatButton"); //$NON-NLS-1$
        }

    }

    private class ExcelAction extends AbstractStateAction {
        public ExcelAction() {
            super("ExportMatrixToExcelAction"); //$NON-NLS-1$
            setGroup("FormatButton"); //$NON-NLS-1$
        }

    }

    /**
     * Derives the file type from the radio buttons, with image as the fallback when neither SVG
     * nor Excel is selected. It sets the matching browse filter and then validates again, because
     * a file that fitted the old format may now be rejected.
     */
    private void updateCurrentFileType() {
        currentFileType = FileType.IMAGE;
        if (svgB.isSelected()) {
            currentFileType = FileType.SVG;
        } else if (excelB.isSelected()) {
            currentFileType = FileType.EXCEL;
        }
        switch (currentFileType) {
        case IMAGE:
            browseP.setFilter(FileChooserUtil.IMAGE_FILTER, true);
            break;
        case SVG:
            browseP.setFilter(FileChooserUtil.SVG_FILTER, true);
            break;
        case EXCEL:
            browseP.setFilter(FileChooserUtil.EXCEL_FILTER_EXTENDED, true);
            break;
        default:
            break;
        }
        checkValid();
    }

    /**
     * Tests the three filters in a fixed order and returns the type of the first that accepts the
     * file. It returns null for a null file or an extension no filter accepts, and null never
     * equals a non-null currentFileType.
     */
    private FileType getFileType(final File file) {
        if (file == null) {
            return null;
        }
        if (FileChooserUtil.IMAGE_FILTER.accept(file)) {
            return FileType.IMAGE;
        }
        if (FileChooserUtil.SVG_FILTER.accept(file)) {
            return FileType.SVG;
        }
        if (FileChooserUtil.EXCEL_FILTER_EXTENDED.accept(file)) {
            return FileType.EXCEL;
        }
        return null;
    }

    /**
     * Recomputes every control state and the validity from scratch on each call, so it can be run
     * from any listener in any order.
     */
    private void checkValid() {
        boolean fileSelected = true;
        boolean fileTypeOk = true;
        boolean widthAndHeightOk = true;

        final File file = browseP.getFile();
        fileSelected = file != null;
        // The chosen file must match the selected format. For example, report.svg with the image
        // button selected gives SVG against IMAGE and the illegal-format message.
        fileTypeOk = currentFileType != null && getFileType(file) == currentFileType;
        // The pixel size is not used for Excel, so for that format the size fields are disabled
        // and left unchecked.
        widthTF.setEnabled(currentFileType != FileType.EXCEL);
        heightTF.setEnabled(currentFileType != FileType.EXCEL);
        if (FileType.EXCEL != currentFileType) {
            widthAndHeightOk &= (widthTF.getValue() != null && heightTF.getValue() != null
                    && widthTF.isValidValue() && heightTF.isValidValue());
        }

        // The subsystem box is usable only with "as shown" off. "All subsystems" also needs the
        // Excel format, and when it is available and checked it disables the subsystem box. For
        // example, "as shown" off, Excel chosen and "all" checked leaves the combo box disabled
        // and the checkbox enabled.
        final boolean canSelectAllSubSystem = asShownCB.isSelected() == false
                && FileType.EXCEL == currentFileType;
        boolean canSelectSubSystem = asShownCB.isSelected() == false;
        if (canSelectAllSubSystem) {
            canSelectSubSystem &= allSubSystemsCB.isSelected() == false;
        }
        subSystemCB.setEnabled(canSelectSubSystem);
        allSubSystemsCB.setEnabled(canSelectAllSubSystem);

        final boolean valid = fileSelected && fileTypeOk && widthAndHeightOk;

        // Only the first failing check is reported, in the order file, format, size.
        String errorMessage = null;
        if (!fileSelected) {
            errorMessage = EcolegoMessages.getString("ExportMatrixDialog.NoFileSelectedErrorMessage"); //$NON-NLS-1$
        } else if (!fileTypeOk) {
            errorMessage = EcolegoMessages.getString("ExportMatrixDialog.IllegalFormatErrorMessage"); //$NON-NLS-1$
        } else if (!widthAndHeightOk) {
            errorMessage = EcolegoMessages.getString("ExportMatrixDialog.WidthAndHeightErrorMessage"); //$NON-NLS-1$
        }

        if (errorMessage != null) {
            messageL.setIcon(ValidationResultViewFactory.getIcon(Severity.ERROR));
            messageL.setText(errorMessage);
        } else {
            messageL.setIcon(null);
            messageL.setText(null);
        }
        // The old value is passed as the negation of the new one, so PropertyChangeSupport never
        // drops the event as unchanged.
        firePropertyChange("validity", !valid, valid); //$NON-NLS-1$
    }

    /**
     * Shows only the form panel, with no project loaded, so showDialog and confirm are not
     * reachable from here.
     */
    public static void main(final String[] args) throws Exception {
        EcolegoDefaults.install();
        GUIUtil.showPanel(new ExportMatrixDialog(null).buildPanel());
    }

}
