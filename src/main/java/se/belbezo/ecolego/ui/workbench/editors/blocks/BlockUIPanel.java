/*
 * Edits how one model block is shown and applies those choices back to the block. The settings are
 * its display name, font, color, image, visibility flags and, for subsystem blocks, a background
 * image. It also controls whether the block appears on the graph and in the matrix tree. The
 * constructor creates the widgets and buildPanel lays them out. readValues copies the block's
 * state into the widgets and registers listeners on the block, storeValues writes the widget state
 * back, and release removes those listeners. The shared editedObject and silent fields tie the
 * listeners to the block currently being read.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mxgraph.model.mxCell;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ImageButton;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.ColorButton;
import se.belbezo.facilialib.gui.component.FontButton;
import se.belbezo.facilialib.gui.component.OnOffPanel;
import se.belbezo.facilialib.gui.component.textfield.DecoratedTextField;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Besides editing blocks, it acts as a listener whose "validity" events are re-fired to listeners
 * added through addPropertyChangeListener.
 */
public class BlockUIPanel implements PropertyChangeListener {
    private DecoratedTextField displayNameTF;
    private ImageButton imageB;
    private ColorButton colorB;
    private FontButton fontB;
    private ImageButton backgroundImageB;

    private OnOffPanel nameOnOffP;
    private OnOffPanel imageOnOffP;
    private OnOffPanel colorOnOffP;
    private OnOffPanel backgroundImageOnOffP;
    private OnOffPanel glassOnOffP;
    private OnOffPanel shapeOnOffP;

    private OnOffPanel matrixOnOffP;
    private OnOffPanel graphOnOffP;

    /**
     * Holds the listeners added through addPropertyChangeListener; it only ever fires the
     * "validity" events passed on by propertyChange.
     */
    private final BelbezoPropertyChangeSupport propertySupport = new BelbezoPropertyChangeSupport(
            this);

    /**
     * Set by readValues and cleared by release; while it is null the image listener ignores
     * changes.
     */
    private IBlock editedObject;

    /**
     * Created lazily and cached, so release removes the same instance that readValues added.
     */
    private PropertyChangeListener editableHandler;

    private DisplayNameHandler nameHandler;

    /**
     * Only true inside the try block of readValues; the finally there resets it even when reading
     * throws.
     */
    private boolean silent; // mutes some effects while updating the model

    public BlockUIPanel() {
        createContent();

    }

    private void createContent() {
        colorB = new ColorButton();
        colorOnOffP = EcolegoComponentFactory.createOnOffPanel(colorB);
        fontB = new FontButton();
        nameOnOffP = EcolegoComponentFactory.createOnOffPanel(fontB);
        // The relative path resolves against the process working directory, not against the data
        // model's image repository.
        imageB = new ImageButton(new File("lib/images"));
        imageB.setOpaque(true);
        // When the shown image changes away from the block's default image, color visibility is
        // switched off. For example, if the default is "a.png" and the user picks another file,
        // the old value "a.png" matches and the color toggle is cleared.
        imageB.addPropertyChangeListener("image-filename",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Skipping while silent keeps readValues from clearing color visibility
                        // just because it loads the block's own image into the button.
                        if (editedObject == null || silent) {
                            return;
                        }
                        String oldName = (String) evt.getOldValue();
                        if (Util.safeEquals(oldName, editedObject
                                .getDefaultImageFileName())) {
                            // the default is no longer shown, turn off color
                            // visibility
                            colorOnOffP.setSelected(false);
                        }
                    }

                });
        imageOnOffP = EcolegoComponentFactory.createOnOffPanel(imageB);

        backgroundImageB = new ImageButton(new File("lib/images"));
        backgroundImageB.setOpaque(true);
        backgroundImageOnOffP = EcolegoComponentFactory
                .createOnOffPanel(backgroundImageB);
        // These toggles wrap no component; they only carry an on/off state.
        shapeOnOffP = EcolegoComponentFactory.createOnOffPanel();
        glassOnOffP = EcolegoComponentFactory.createOnOffPanel();
        graphOnOffP = EcolegoComponentFactory.createOnOffPanel();
        matrixOnOffP = EcolegoComponentFactory.createOnOffPanel();

        displayNameTF = EcolegoComponentFactory.createDecoratedTextField();

    }

    /**
     * The handler must be a single reused instance. A fresh listener would not match the one
     * registered on the block, so release could not remove it.
     */
    private PropertyChangeListener createEditableHandler() {
        if (editableHandler == null) {
            editableHandler = new EditableHandler();
        }
        return editableHandler;
    }

    private PropertyChangeListener createDisplayNameHandler() {
        if (nameHandler == null) {
            nameHandler = new DisplayNameHandler();
        }
        return nameHandler;
    }

    /**
     * Registered only for the block's "editable" property. It re-reads the flag from editedObject,
     * which release clears only after removing this handler.
     */
    private class EditableHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            boolean editable = editedObject.isEditable();
            setEditable(editable);
        }

    }

    /**
     * Registered for every block property but reacts only to "name" and "full-name", refreshing
     * the rendered name in the text field.
     */
    private class DisplayNameHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if ("name".equals(evt.getPropertyName())
                    || "full-name".equals(evt.getPropertyName())) {
                setupDisplayTextField();
            }
        }

    }

    /**
     * Does nothing when no block has been read, so it is harmless if a name event arrives after
     * release.
     */
    private void setupDisplayTextField() {
        if (editedObject != null) {
            displayNameTF.setSearchText(RendererUtil.getDisplayName(
                    editedObject, true, false));
        }
    }

    /**
     * The outer grid puts the general section across all three columns on top. Below it, the
     * matrix and graph sections share the space equally through the two growing columns, with a
     * fixed 10dlu gap column between them.
     */
    public JPanel buildPanel() {
        FormLayout layout = null;

        layout = new FormLayout("0dlu:grow, 10dlu, 0dlu:grow",
                "pref, 10dlu, pref:grow");

        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.setDefaultDialogBorder();

        builder.add(buildGeneralPanel(), cc.xyw(1, 1, 3, "f,f"));
        builder.add(buildMatrixPanel(), cc.xy(1, 3, "f,f"));
        builder.add(buildGraphPanel(), cc.xy(3, 3, "f,f"));

        return builder.getPanel();
    }

    /**
     * Odd rows hold content and even rows are 3dlu gaps; row 13 is a fixed 60dlu so the image
     * button has room to preview. The display name field spans columns 3 and 4, so it also uses
     * the growing filler column.
     */
    public JPanel buildGeneralPanel() {
        FormLayout layout = null;

        layout = new FormLayout(
                "right:max(60dlu;pref), 3dlu, max(60dlu;pref), 60dlu:grow",
                "pref, 3dlu, pref, 3dlu, pref, 3dlu,pref,3dlu, pref,3dlu, pref, 3dlu, 60dlu, 3dlu, pref");

        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addSeparator(EcolegoLabels.GENERAL);

        builder.addLabel(EcolegoLabels.DISPLAY_NAME, cc.xy(1, 3, "right,center"));
        builder.add(displayNameTF, cc.xyw(3, 3, 2, "fill,center"));

        builder.addLabel(EcolegoLabels.FONT, cc.xy(1, 5, "right,center"));
        builder.add(fontB, cc.xy(3, 5, "fill,fill"));
        builder.addLabel(EcolegoLabels.NAME_VISIBLE, cc.xy(1, 7, "right,center"));
        builder.add(nameOnOffP, cc.xy(3, 7, "right,center"));

        builder.addLabel(EcolegoLabels.COLOR, cc.xy(1, 9, "right,center"));
        builder.add(colorB, cc.xy(3, 9, "fill,fill"));
        builder.addLabel(EcolegoLabels.COLOR_VISIBLE, cc.xy(1, 11, "right,center"));
        builder.add(colorOnOffP, cc.xy(3, 11, "right,center"));

        builder.addLabel(EcolegoLabels.IMAGE, cc.xy(1, 13, "right,top"));
        builder.add(imageB, cc.xy(3, 13, "fill,fill"));
        builder.addLabel(EcolegoLabels.IMAGE_VISIBLE, cc.xy(1, 15, "right,top"));
        builder.add(imageOnOffP, cc.xy(3, 15, "right,top"));

        return builder.getPanel();
    }

    /**
     * Only row 3 holds a widget: the toggle for matrix visibility.
     */
    public JPanel buildMatrixPanel() {
        FormLayout layout = null;

        layout = new FormLayout(
                "right:max(60dlu;pref), 3dlu, max(60dlu;pref), 0dlu:grow",
                "pref, 3dlu, pref");

        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addSeparator(EcolegoLabels.MATRIX, cc.xyw(1, 1, 4, "f,f"));

        builder.addLabel(EcolegoLabels.VISIBLE, cc.xy(1, 3, "right,center"));
        builder.add(matrixOnOffP, cc.xy(3, 3, "right,center"));

        return builder.getPanel();
    }

    /**
     * Row 9 is a fixed 60dlu, matching the image row of the general panel, so the background image
     * button can preview its image.
     */
    public JPanel buildGraphPanel() {
        FormLayout layout = null;

        layout = new FormLayout(
                "right:max(60dlu;pref), 3dlu, max(60dlu;pref), 0dlu:grow",
                "pref, 3dlu, pref, 3dlu, pref, 3dlu,pref,3dlu, 60dlu,3dlu,pref");

        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addSeparator(EcolegoLabels.GRAPH, cc.xyw(1, 1, 4, "f,f"));

        builder.addLabel(EcolegoLabels.VISIBLE, cc.xy(1, 3, "right,center"));
        builder.add(graphOnOffP, cc.xy(3, 3, "right,center"));

        builder.addLabel(EcolegoLabels.SHAPE, cc.xy(1, 5, "right,center"));
        builder.add(shapeOnOffP, cc.xy(3, 5, "right,center"));

        builder.addLabel(EcolegoLabels.GLASS_EFFECT, cc.xy(1, 7, "right,center"));
        builder.add(glassOnOffP, cc.xy(3, 7, "right,center"));

        builder.addLabel(EcolegoLabels.BACKGROUND_IMAGE, cc.xy(1, 9,
                "right,top"));
        builder.add(backgroundImageB, cc.xy(3, 9, "f,f"));
        builder.addLabel(EcolegoLabels.BACKGROUND_VISIBLE, cc.xy(1, 11,
                "right,top"));
        builder.add(backgroundImageOnOffP, cc.xy(3, 11, "fill,fill"));

        return builder.getPanel();
    }

    /**
     * Each call repoints editedObject and adds the two handlers to the given block. release
     * removes exactly these handlers from the block read last.
     */
    public void readValues(DataModel dataModel, IBlock block) {
        editedObject = block;

        silent = true; // turn off some side effects while updating the model
        try {
            // The editable handler listens to one property, while the name handler receives all
            // events and filters them itself.
            block.addPropertyChangeListener("editable", createEditableHandler());
            block.addPropertyChangeListener(createDisplayNameHandler());

            displayNameTF.setText(block.getDisplayName());
            colorB.setIconColor(block.getColor());
            fontB.setFont(block.getFont());

            ImageRepository imageRepository = dataModel.getParent().getImageRepository();
            String imageName = block.getImageFileName();
            Image image = null;
            // If loading fails, the trace is printed and the button shows no image but keeps the
            // block's image name. The remaining fields are still read.
            try {
                image = imageRepository.getImage(imageName);
                imageB.setImage(image, imageName);
            } catch (Exception e) {
                e.printStackTrace();
                imageB.setImage(null, imageName);
            }

            nameOnOffP.setSelected(block.isNameVisible());
            colorOnOffP.setSelected(block.isColorVisible());
            imageOnOffP.setSelected(block.isImageVisible());

            // Only subsystem blocks carry a background image; for any other block the background
            // widgets are not read here, and setEditable disables them.
            if (block instanceof SubSystemBlock) {
                SubSystemBlock sub = (SubSystemBlock) block;
                imageName = sub.getBackgroundImageFileName();
                try {
                    image = imageRepository.getImage(imageName);
                    backgroundImageB.setImage(image, imageName);
                } catch (Exception e) {
                    e.printStackTrace();
                    backgroundImageB.setImage(null, imageName);
                }
                backgroundImageOnOffP.setSelected(sub.isBackgroundImageVisible());
            }

            shapeOnOffP.setSelected(block.isShapeVisible());
            glassOnOffP.setSelected(block.isGlassEffectVisible());

            PresentationModel presentationModel = dataModel.getParent().getPresentationModel();
            EcolegoGraph graph = presentationModel.getGraphModel();
            MatrixTreeConnectionModel matrix = presentationModel
                    .getTreeConnectionModel();

            // A connection counts as shown only when both ends exist and both have an entry. For
            // example, with a source set but a null target, both toggles are cleared without any
            // lookup.
            if (block instanceof IConnection) {
                IConnection con = (IConnection) block;
                matrixOnOffP.setSelected(con.getSource() != null
                        && con.getTarget() != null
                        && matrix.getTreeNodeFactory().getNodeForValue(
                                con.getSource()) != null
                        && matrix.getTreeNodeFactory().getNodeForValue(
                                con.getTarget()) != null);
                graphOnOffP.setSelected(con.getSource() != null
                        && con.getTarget() != null
                        && graph.getCell(con.getSource()) != null
                        && graph.getCell(con.getTarget()) != null);
            } else {
                // The instance the data model's finder returns for this GUID is used for the graph
                // and matrix lookups instead of the passed block. A cell that exists but is hidden
                // still counts as off the graph.
                IBlock originalHack = (IBlock) dataModel.getFinder()
                        .getByGUID(block.getGUID());
                mxCell cell = graph.getCell(originalHack);
                boolean onGraph = (cell != null) && cell.isVisible();
                graphOnOffP.setSelected(onGraph);
                boolean onMatrix =
                                        matrix.getTreeNodeFactory().getNodeForValue(originalHack) != null;

                matrixOnOffP.setSelected(onMatrix);
            }

            // Runs after the text was set from getDisplayName, so the field's search text reflects
            // the rendered name.
            setupDisplayTextField();

            // Editability is applied last, once editedObject is set, because setEditable also
            // checks the block's type.
            setEditable(editedObject.isEditable());
        } finally {
            silent = false;
        }
    }

    /**
     * Writes every widget value back to the block and updates graph and matrix membership; the
     * result is always true.
     */
    public boolean storeValues(DataModel dataModel, IBlock block) {

        String text = displayNameTF.getText();
        // An empty field stores null rather than an empty string as the display name.
        if (StringUtil.isEmpty(text)) {
            block.setDisplayName(null);
        }
        else {
            block.setDisplayName(text);
        }

        ImageRepository imageRepository = dataModel.getParent().getImageRepository();

        block.setColor(colorB.getIconColor());
        block.setFont(fontB.getFont());
        // Only the file name part of the button's path is stored. For example,
        // "lib/images/tank.png" becomes "tank.png", and the file is added to the repository when
        // it exists on disk. With no path, the image name becomes null.
        String imageName = null;
        String path = imageB.getImageFileName();
        if (path != null) {
            File imagePath = new File(path);
            imageName = imagePath.getName();
            if (imagePath.exists()) {
                imageRepository.addFile(imagePath);
            }
        }
        block.setImageFileName(imageName);

        block.setNameVisible(nameOnOffP.isSelected());
        block.setColorVisible(colorOnOffP.isSelected());
        block.setImageVisible(imageOnOffP.isSelected());

        block.setShapeVisible(shapeOnOffP.isSelected());
        block.setGlassEffectVisible(glassOnOffP.isSelected());

        if (block instanceof SubSystemBlock) {
            imageName = null;
            path = backgroundImageB.getImageFileName();
            if (path != null) {
                File imagePath = new File(path);
                imageName = imagePath.getName();
                // Unlike the main image, the background file is added only when the repository has
                // no image under that name yet.
                if (imagePath.exists()
                        && imageRepository.getImage(imageName) == null) {
                    imageRepository.addFile(imagePath);
                }
            }
            ((SubSystemBlock) block).setBackgroundImageFileName(imageName);
            ((SubSystemBlock) block).setBackgroundImageVisible(backgroundImageOnOffP.isSelected());
        }

        // Graph and matrix membership are changed only for non-connection blocks; for connections
        // the toggles just reflect whether both ends are present and are disabled by setEditable.
        if (block instanceof IConnection == false) {

        PresentationModel presentationModel = dataModel.getParent().getPresentationModel();
        EcolegoGraph graph = presentationModel.getGraphModel();
             MatrixTreeConnectionModel matrix = presentationModel
                    .getTreeConnectionModel();

            IBlock originalHack = (IBlock) dataModel.getFinder().getByGUID(
                block.getGUID());

            // The graph is changed through the instance registered under the block's GUID, the
            // same one readValues looked up.
            graph.setVisible(originalHack, graphOnOffP.isSelected());

            DefaultMutableTreeNode node = matrix
                    .getTreeNodeFactory().getNodeForValue(originalHack);

            // The matrix changes only when the toggle differs from the current state. A present
            // node with the toggle off is removed, a missing node with the toggle on is added, and
            // in all other cases the matrix is left alone.
            boolean onMatrixNow = (node != null);
            if (onMatrixNow != matrixOnOffP.isSelected()) {
                if (onMatrixNow) {
                    matrix.remove(originalHack);
                }
                else {
                    matrix.add(originalHack);
                }
            }
        }
        return true;

    }

    /**
     * Expects a block from an earlier readValues; the cached handler instances let both removals
     * match the registrations.
     */
    public void release() {
        editedObject.removePropertyChangeListener("editable",
                createEditableHandler());
        editedObject.removePropertyChangeListener(createDisplayNameHandler());
        editedObject = null;
    }

    /**
     * The background image widgets are enabled only for subsystem blocks and the matrix toggle
     * only for non-connections. The graph toggle additionally excludes blocks implementing
     * IModelInterface, whatever the editable flag says.
     */
    private void setEditable(boolean editable) {
        colorB.setEnabled(editable);
        fontB.setEnabled(editable);
        imageB.setEnabled(editable);
        nameOnOffP.setEnabled(editable);
        colorOnOffP.setEnabled(editable);
        imageOnOffP.setEnabled(editable);
        backgroundImageOnOffP.setEnabled(editedObject instanceof SubSystemBlock && editable);
        backgroundImageB.setEnabled(editedObject instanceof SubSystemBlock && editable);
        shapeOnOffP.setEnabled(editable);
        glassOnOffP.setEnabled(editable);
        matrixOnOffP.setEnabled((editedObject instanceof IConnection == false) && editable);
        graphOnOffP
                .setEnabled((editedObject instanceof IConnection == false)
                        && editedObject instanceof IModelInterface == false
                        && editable);
    }

    /**
     * Events with any other name are ignored; the same event object is re-fired to this panel's
     * listeners.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("validity")) {
            propertySupport.firePropertyChange(evt);
        }

    }

    public void addPropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Shows the panel on its own with no block read, which is enough to preview the layout.
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();
        GUIUtil.showPanel(new BlockUIPanel().buildPanel());
    }

}
