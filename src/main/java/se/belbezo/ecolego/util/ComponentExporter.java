/*
 * Renders a graph view or a matrix component into an image, SVG or EMF file. The interactive
 * export() asks for a file, picks the format from its extension, writes the file and then opens it
 * with the desktop's default application. The core path is export(File, EFileType), which calls
 * three subclass hooks in a fixed order: getBounds first, then prepareComponentForRendering to
 * hide on-screen decorations, then restoreComponentState in a finally block. Prepare and restore
 * share saved values through the subclass fields, so they must run as a pair on the same instance.
 */
package se.belbezo.ecolego.util;

import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.Painter;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.DefaultExtensionHandler;
import org.apache.batik.svggen.ImageHandlerBase64Encoder;
import org.apache.batik.svggen.SVGGraphics2D;
import org.freehep.graphicsio.emf.EMFGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.matrix.MatrixCell;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

/**
 * Exports individual components to an image, SVG or EMF file.
 * export() is a convenience method that asks the user for a file
 * and calls export(File, EFileType).
 */
public abstract class ComponentExporter<T> {
    /**
     * Set once by the private constructor, so only the nested subclasses can create instances, and
     * only through the createExporter factories.
     */
    T component;

    /**
     * Chosen in export() from the file's extension and used to pick the writer in export(File,
     * EFileType).
     */
    enum EFileType { 
        EMF,
        SVG,
        IMAGE
    }

    public static ComponentExporter createExporter(final mxGraphComponent graphComponent) {
        return new GraphExporter(graphComponent);
    }

    public static ComponentExporter createExporter(final JMatrix matrix) {
        return new MatrixExporter(matrix);
    }

    private ComponentExporter(final T component) {
        this.component = component;
    }

    /**
     * Exports the graph's cells cropped to their bounding box, with the grid and the selection
     * hidden while painting.
     */
    private static class GraphExporter extends ComponentExporter<mxGraphComponent> {
        private boolean        grid;
        private Object[] selection;

        public GraphExporter(final mxGraphComponent graphComponent) {
            super(graphComponent);
        }

        /**
         * Uses the cells under the view's current root when the view has drilled into a cell.
         * Otherwise it takes the first child of the model root and measures that cell's children;
         * index 0 means a model root with no children throws.
         */
        public Rectangle getBounds() {
            final mxGraph       graph      = component.getGraph();
            final mxIGraphModel graphModel = graph.getModel();
            final mxGraphView   graphView  = graph.getView();
            
            Object[] children;
            if (graphView.getCurrentRoot() != null)
                children = graph.getChildCells(graphView.getCurrentRoot());
            else {
                final Object root = graph.getChildCells(graphModel.getRoot())[0];
                children = graph.getChildCells(root);
            }
            return graphView.getBoundingBox(children).getRectangle();
        }

        /**
         * Saves grid visibility and the selected cells before changing them, so
         * restoreComponentState can put them back. Returns the viewport's view, which is the
         * component that gets painted.
         */
        public Component prepareComponentForRendering() {
            grid = component.isGridVisible();
            selection = component.getGraph().getSelectionCells();
            component.setGridVisible(false);
            component.getGraph().clearSelection();
            return component.getViewport().getView();
        }

        public void restoreComponentState() {
            component.setGridVisible(grid);
            component.getGraph().setSelectionCells(selection);
        }
    }

    /**
     * Exports the matrix with icons, region highlighting, selection, focus and foreground painters
     * all switched off.
     */
    private static class MatrixExporter extends ComponentExporter<JMatrix> {
        private boolean                               drawIcons;
        private MatrixCell                            focused;
        private TreePath[]                            selectionPaths;
        private List<Painter<? super JComponent>>     painters;
        private boolean highlight;

        public MatrixExporter(final JMatrix matrix) {
            super(matrix);
        }

        public Rectangle getBounds() {
            return component.getBounds();
        }

        /**
         * Stores both preferences, the selection paths, the focused cell and the painter list
         * before overwriting any of them. The painters are removed one by one and are re-added in
         * the same list order on restore.
         */
        public Component prepareComponentForRendering() {
            drawIcons      = Resources.getBooleanPreference("matrix.draw-icons");
            selectionPaths = component.getSelectionModel().getSelectionPaths();
            focused        = component.getFocusedCell();
            highlight      = Resources.getBooleanPreference("matrix.highlight-region");
            painters       = component.getForegroundPainters();
            Resources.putBooleanPreference("matrix.draw-icons", false);
            Resources.putBooleanPreference("matrix.highlight-region", false);
            component.setCurrentRegion(null);
            component.getSelectionModel().clearSelection();
            component.setFocusedCell(null);
            for (final Painter<? super JComponent> painter: painters) {
                component.removeForegroundPainter(painter);
            }
            return component;
        }

        /**
         * Puts back each value saved by prepareComponentForRendering. The current region is
         * cleared again rather than restored, because it was never saved.
         */
        public void restoreComponentState() {
            Resources.putBooleanPreference("matrix.draw-icons", drawIcons);
            component.getSelectionModel().setSelectionPaths(selectionPaths);
            component.setFocusedCell(focused);
            for (final Painter<? super JComponent> painter: painters) {
                component.addForegroundPainter(painter);
            }
            Resources.putBooleanPreference("matrix.highlight-region", highlight);
            component.setCurrentRegion(null);
        }
    }

    /**
     * Does nothing when the chooser returns no file. Any exception from writing or opening the
     * file is shown in an error dialog instead of being thrown.
     */
    public void export(){
        File file = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(), 
                new FileFilter[]{FileChooserUtil.IMAGE_FILTER, 
                FileChooserUtil.SVG_FILTER, 
                FileChooserUtil.EMF_FILTER});
        if (file != null) {
            try {
                String extension = IOUtil.getExtension(file);
                EFileType type = null;
                // The extension is checked against the image filter first, then SVG, then EMF; a
                // missing or unmatched extension leaves type null. For example, an extension
                // listed only in the SVG filter's set selects EFileType.SVG.
                if (extension != null){
                    if (FileChooserUtil.IMAGE_FILTER.getExtensions().contains(extension))
                        type = EFileType.IMAGE;
                    else if (FileChooserUtil.SVG_FILTER.getExtensions().contains(extension))
                        type = EFileType.SVG;
                    else if (FileChooserUtil.EMF_FILTER.getExtensions().contains(extension))
                        type = EFileType.EMF;
                }

                if (type == null){
                    Dialogs.error("Unknown file type", String.format("%s is not a supported file format", extension));
                    return;
                }

                export(file, type);
                // Reached only after a successful write, so a failed export opens nothing.
                Desktop.getDesktop().open(file);
            } 
            catch (Exception ex) {
                Dialogs.exception(ex);
            }
        }
    }

    /**
     * getBounds gives the crop area in the painted component's coordinates,
     * prepareComponentForRendering returns the component to paint, and restoreComponentState
     * undoes what prepare changed.
     */
    public abstract Rectangle getBounds();
    public abstract Component prepareComponentForRendering();
    public abstract void      restoreComponentState();
    
    public void export(final File file, final EFileType type) throws IOException {
        try {
            // The bounds are taken before prepareComponentForRendering changes anything.
            final Rectangle bounds    = getBounds();
            final Component component = prepareComponentForRendering();

            switch (type) {
                case IMAGE:
                    exportAsImage(file, component, bounds);
                    break;
                case SVG:
                    exportAsSVG(file, component, bounds);
                    break;
                case EMF:
                    exportAsEMF(file, component, bounds);
                    break;
            }
        }
        finally {
            // Runs even if prepare or a writer throws, so the component never keeps its
            // export-time settings; the exception still propagates to the caller.
            restoreComponentState();
        }
    }

    /**
     * Passes the file extension to ImageIO as the format name, so the extension must name a format
     * that ImageIO can write. A zero width or height makes the BufferedImage constructor throw.
     */
    private void exportAsImage(final File file, final Component component, final Rectangle bounds) throws IOException {
        final String   formatName = IOUtil.getExtension(file);
        final BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
        final Graphics      g     = image.getGraphics();
        // Shifts drawing so the top-left corner of the bounds lands at pixel (0,0). For example,
        // with bounds at (40,25), a cell drawn at (50,30) ends up at (10,5).
        g.translate(-bounds.x, -bounds.y);
        component.paint(g);
        g.dispose();
        ImageIO.write(image, formatName, file);
    }
    
    /**
     * Writes a device-independent EMF sized to the bounds, with antialiasing and quality hints set
     * before the export header starts.
     */
    private void exportAsEMF(final File file, final Component component, final Rectangle bounds) throws FileNotFoundException {
        final FileOutputStream        fos = new FileOutputStream(file);
        final BufferedOutputStream      bos = new BufferedOutputStream(fos);
        EMFGraphics2D g2d = new EMFGraphics2D(bos, new Dimension((int)bounds.getWidth(), (int)bounds.getHeight()));
        g2d.setDeviceIndependent(true);

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                             RenderingHints.VALUE_RENDER_QUALITY);
        // startExport must come before any painting and endExport after it, because together they
        // bracket the drawing commands written to the stream.
        g2d.startExport();
        g2d.translate(-bounds.getX(), -bounds.getY());
        // Paints into a child graphics created after the translate, so it inherits the shift of
        // the bounds origin to (0,0).
        component.paint(g2d.create());
        g2d.endExport();
        try {
            // A failure while closing is only printed, never thrown.
            fos.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an SVG DOM with Batik, paints the component into it and streams the result to the
     * file.
     */
    private void exportAsSVG(final File file, final Component component, final Rectangle bounds) throws IOException {
        // Get a DOMImplementation.
        final DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
        
        // Create an instance of org.w3c.dom.Document.
        final String   svgNS    = "http://www.w3.org/2000/svg";
        final Document document = domImpl.createDocument(svgNS, "svg", null);
        
        // Create an instance of the SVG Generator.
        final SVGGraphics2D svgGenerator = new SVGGraphics2D(document, new ImageHandlerBase64Encoder(), new DefaultExtensionHandler(), true);
        // The canvas takes the size of the bounds, and the translate then maps the corner of the
        // bounds to the canvas origin.
        svgGenerator.setSVGCanvasSize(bounds.getSize());
        svgGenerator.translate(-bounds.getX(), -bounds.getY());
        component.paint(svgGenerator);
        // With CSS on, Batik writes styling as style attributes instead of separate presentation
        // attributes.
        final boolean useCSS = true;
        // Uses the platform's default charset.
        final Writer  out    = new OutputStreamWriter(new FileOutputStream(file));
        try {
            svgGenerator.stream(out, useCSS);
        }
        finally {
            // Closes the file even when streaming fails.
            out.close();
        }
    }
}
