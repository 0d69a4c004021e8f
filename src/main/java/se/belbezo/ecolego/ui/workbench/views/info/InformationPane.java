/*
 * Displays generated HTML information about the current workbench selection and handles the links
 * in it. Selection events, data model changes and the panel becoming visible all go through
 * startInformationTimer, which waits 200 ms and then calls createInformation. That method picks
 * the objects to describe and starts a CreateInformationTask, which builds an HTMLDocument off the
 * event thread and installs it in the editor pane when done. The timer and the running task are
 * shared state that cancelTask stops together, and setProject moves the data model listener from
 * one project to the next. Right-clicking a ref link records its object for the edit action, and
 * openURL opens activated links by protocol.
 */
package se.belbezo.ecolego.ui.workbench.views.info;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.AbstractInformationTextGenerator;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class InformationPane extends JPanel{

    /**
     * Keys into this panel's action map; InformationView looks up the zoom actions by the same
     * strings.
     */
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_ZOOM_IN = "zoom-in";
    public static final String ACTION_ZOOM_OUT = "zoom-out";
    public static final String ACTION_RESTORE_ZOOM = "restore-zoom";
    public static final String ACTION_AUTO_GENERATE_SYMBOLS = "auto-generate-symbols";


    private final PropertyChangeListener selectionListener = new SelectedObjectHandler();
    /**
     * Kept as a single instance so setProject can remove exactly the listener it added.
     */
    private final PropertyChangeListener changeListener = new ChangeHandler();

    private JEditorPane pane;
    private CreateInformationTask createInformationTask;
    private EcolegoProject project;

    /**
     * The object behind the last right-clicked ref link, held weakly so this pane does not keep it
     * reachable; null when that click was not on a resolvable link.
     */
    private WeakReference<IDataObject> hoverObject;
    
    /**
     * Read by each new CreateInformationTask when it is constructed, so replacing it affects only
     * later refreshes.
     */
    private AbstractInformationTextGenerator informationTextGenerator;

    public InformationPane(){
        // Actions must be registered first because createContent builds the popup menu from the
        // action map.
        createActions();
        createContent();
        Workbench.getSelectionManager().addPropertyChangeListener(selectionListener);
        informationTextGenerator = createInformationTextGenerator();
    }
    
    /**
     * Hook for subclasses to supply another generator; it is called from this constructor, before
     * any subclass fields are set.
     */
    protected AbstractInformationTextGenerator createInformationTextGenerator(){
    	return new InformationTextGenerator();
    }
    
    public void setInformationTextGenerator(AbstractInformationTextGenerator informationTextGenerator) {
		this.informationTextGenerator = informationTextGenerator;
	}
    
    public JEditorPane getEditorPane(){
    	return pane;
    }

    private void createActions(){
        getActionMap().put(ACTION_EDIT, new EditAction());
        getActionMap().put(ACTION_ZOOM_IN, new ZoomInAction());
        getActionMap().put(ACTION_ZOOM_OUT, new ZoomOutAction());
        getActionMap().put(ACTION_RESTORE_ZOOM, new RestoreZoomAction());
        getActionMap().put(ACTION_AUTO_GENERATE_SYMBOLS, new AutoGenerateSymbolsAction());
        // Only the two zoom actions get keyboard accelerators.
        GUIUtil.bindAccelerator(ACTION_ZOOM_IN, this);
        GUIUtil.bindAccelerator(ACTION_ZOOM_OUT, this);
    }
    
    public void setProject(EcolegoProject project) {
        // Setting the same project again does nothing, so the change listener is never added
        // twice.
        if (project == this.project){
            return;
        }

        if (this.project != null) {
            this.project.getDataModel().removePropertyChangeListener(changeListener);
        }

        // Pending and running refreshes belong to the old project and are dropped.
        cancelTask();

        this.project = project;

        if (project != null) {
            project.getDataModel().addPropertyChangeListener(changeListener);
        }
    }

    private void createContent(){

        setLayout(new BorderLayout());

        pane = createInfoPane();
        pane.addMouseListener(new HoverObjectHandler());

        JScrollPane scrollPane = ComponentFactory.createScrollPane(pane);

        pane.setComponentPopupMenu(createPopupMenu());

        add(scrollPane);


        // createInformation does nothing while the panel is hidden, so a refresh is scheduled each
        // time the panel goes from hidden to shown. wasShowing starts out false, so the first
        // display also triggers one.
        addHierarchyListener(new HierarchyListener() {

            boolean wasShowing;

            public void hierarchyChanged(HierarchyEvent e) {
                boolean isShowing = isShowing();
                if(isShowing && !wasShowing) {
                    startInformationTimer();
                }
                wasShowing = isShowing;
            }

        });
    }

    /**
     * Static and independent of any InformationPane instance; only activated links are handled,
     * and hover events are ignored.
     */
    public static JEditorPane createInfoPane(){
        JEditorPane theEditorPane = ComponentFactory.createEditorPane();

        theEditorPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {

                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    URL url = e.getURL();
                    // A null URL is skipped, because openURL needs a non-null one.
                    if (url != null) {
                        openURL(url);
                    }
                }
            }
        });
        return theEditorPane;
    }

    protected JPopupMenu createPopupMenu() {

        JPopupMenu menu = ComponentFactory.createPopupMenu();
        // The edit entry appears only when the information.links.editable preference is true.
        if (Resources.getBooleanPreference("information.links.editable")) {
            menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_EDIT)));
            menu.addSeparator();
        }
        menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_AUTO_GENERATE_SYMBOLS)));
        menu.addSeparator();
        menu.add(ComponentFactory.createMenuItem(NavigationHistory.getInstance().getNavigateBackAction()));
        menu.add(ComponentFactory.createMenuItem(NavigationHistory.getInstance().getNavigateForwardAction()));
        menu.addSeparator();
        menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_ZOOM_IN)));
        menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_ZOOM_OUT)));
        menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_RESTORE_ZOOM)));

        // The view-source entry exists only in debug runs.
        if (ApplicationInfo.isDebug()) {
            menu.addSeparator();
            menu.add(new ViewSourceAction());
        }

        return menu;
    }

    public static void openURL(URL url) {

        // Dispatch is on the exact protocol string; a URL whose protocol is none of ref, http,
        // file, mailto or doc is ignored.
        if ("ref".equals(url.getProtocol())) {
            String path = url.getPath();
            EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
            if (project != null) {
                if (path != null && path.length() > 0) {
                    String id = path.substring(1);
                    DataObjectFinder finder = project.getDataModel().getFinder();
                    Object object = finder.getById(id);
                    if (object == null) {
                        // If no object has that id, the same text is tried as the name of a
                        // function in use.
                        object = DomainUtil.getByName(id, finder.getUsedFunctions());
                    }
                    Workbench.getViewManager().openViewFor(object);

                }
            }
        }
        else if ("http".equals(url.getProtocol())) {
            try {
                // Opens the link in the system browser; failures are logged and printed, not shown
                // to the user.
                Desktop.getDesktop().browse(url.toURI());
            }
            catch (IOException e) {
                Resources.log("Failed to open link", e);
                e.printStackTrace();
            }
            catch (URISyntaxException e) {
                Resources.log("Failed to open link", e);
                e.printStackTrace();
            }
        }
        else if ("file".equals(url.getProtocol())) {
            try {
                // Only "%20" is decoded. A leading slash before a drive letter is dropped, so
                // "/C:/a%20b.txt" becomes "C:/a b.txt".
                String fileName = url.getFile().replace("%20", " ");
                if (fileName.matches("/[A-Za-z]:.*")) {
                    fileName = fileName.substring(1);
                }
                // The canonical form resolves . and .. segments before the file is opened with its
                // default application.
                File file = new File(fileName);
                Desktop.getDesktop().open(file.getCanonicalFile());
            }
            catch (IOException e) {
                Resources.log("Failed to open link", e);
                e.printStackTrace();
            }
        }
        else if ("mailto".equals(url.getProtocol())) {
            try {
                // Starts the system mail client with the mailto URI.
                Desktop.getDesktop().mail(url.toURI());
            }
            catch (IOException e) {
                Resources.log("Failed to open link", e);
                e.printStackTrace();
            }
            catch (URISyntaxException e) {
                Resources.log("Failed to open link", e);
                e.printStackTrace();
            }
        }
        else if ("doc".equals(url.getProtocol())) {
            try {
                EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
                if (project != null) {
                    File path = new File(project.getDocumentsHome(), url.getHost());
                    Desktop.getDesktop().open(path.getCanonicalFile());
                }
            }
            catch (IOException e) {
                Resources.log("Failed to open link", e);
                e.printStackTrace();
            }

        }
    }


    /**
     * Every selection change, of any kind, only reschedules the refresh; createInformation then
     * decides whether the selection type is handled.
     */
    private class SelectedObjectHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            startInformationTimer();
        }
    }

    public void createInformation() {

        // A hidden panel skips the work; the hierarchy listener schedules a refresh when the panel
        // is shown again.
        if(!isShowing()) {
            return;
        }

        EcolegoSelectionManager manager = (EcolegoSelectionManager)Workbench.getSelectionManager();

        // The most recent kind of selection decides what is described, not everything that is
        // currently selected.
        String type = manager.getLastSelectionType();

        Collection<?> selected = null;

        if ("selected-data-objects".equals(type)) {  // A data object is selected
            selected = manager.getSelectedDataObjects();
            // With no data objects selected, the fallback is a non-root subsystem and then the
            // selected project. If neither exists, selected stays null and the pane is cleared
            // below.
            if (selected == null || selected.size() == 0) {
                ISubSystem subSystem = (ISubSystem) manager.getSelection("selected-sub-system");
                if (subSystem != null && !subSystem.isRoot()) {
                    selected = Arrays.asList(subSystem);
                }
                else {
                    EcolegoProject project = manager.getSelectedProject();
                    if (project != null) {
                        selected = Arrays.asList(project);
                    }
                }
            }
        }
        else if ("selected-contexts".equals(type)) { // Create information for one or more context links
            selected = manager.getSelectedContexts();
        }
        else { // The selection is not a type we can handle.
            // Unhandled selection kinds return before cancelTask, so the pane keeps its current
            // text and any running task continues.
            return;
        }

        // Stops a pending timer and an unfinished task so that an older result cannot overwrite
        // the new one.
        cancelTask();

        if (selected != null) {
            createInformationTask = new CreateInformationTask(selected);
            createInformationTask.execute();
        }
        else {
            pane.setText("");
        }
    }

    /**
     * Shared by setProject and createInformation: stops the pending timer and asks GUIUtil to
     * cancel the current task.
     */
    private void cancelTask(){

        if(timer!=null && timer.isRunning()) {
            timer.stop();
        }

        GUIUtil.cancel(createInformationTask, false);
    }

    /**
     * Both generic types are Document; the result is an HTMLDocument or null, and no intermediate
     * results are published.
     */
    public class CreateInformationTask extends SwingWorker<Document, Document> {

    	AbstractInformationTextGenerator generator;
    	Object objects;
        HTMLEditorKit kit;

        public CreateInformationTask(Object objects) {
        	// The generator is fixed when the task is created, so calling
        	// setInformationTextGenerator during a run does not affect it.
        	generator = getInformationTextGenerator();
            kit = new HTMLEditorKit();
            this.objects = objects;
        }

        public Document doInBackground() throws Exception {
            HTMLDocument doc = null;

            try {
                doc = (HTMLDocument) kit.createDefaultDocument();

                // Cancellation is checked between the expensive steps; Thread.interrupted also
                // clears the interrupt flag.
                if (isCancelled() || Thread.interrupted()) {
                    return null;
                }

                String info = generator.generateInformation(objects);

                if (isCancelled()) {
                    return null;
                }

                // A null text yields an empty document, which clears the pane in done.
                if (info == null) {
                    return doc;
                }

                EcolegoProject selectedProject = Util.getProject();
                if (null != selectedProject) {
                    // Relative image references in the HTML resolve against the project's images
                    // folder; with no project the base stays unset.
                    doc.setBase(selectedProject.getImagesHome().toURI().toURL());
                }

                String styleText = generator.getStyleSheet();

                doc.getStyleSheet().loadRules(new StringReader(styleText), null);

                if (isCancelled()) {
                    return null;
                }

                kit.read(new StringReader(info), doc, 0);
                if (!isCancelled()) {
                    return doc;
                }
                else {
                    return null;
                }

            }
            catch (Exception e) {
                e.printStackTrace();
                // Rethrown so that get in done fails and the pane is cleared.
                throw e;
            }
        }

        protected void done() {
            Document html;
            try {
                // get also throws for a cancelled task, so a cancelled run clears the pane too; a
                // null result leaves the current document in place.
                html = get();
                if (html != null) {
                    pane.setDocument(html);
                }
            }
            catch (Exception e) {
                pane.setText("");
            }
            finally {
                // Drops the reference to the described objects once the task has finished.
                objects = null;
            }

            // Runs on every completion, including failures, and puts the caret at the start of
            // whatever text is shown.
            pane.setCaretPosition(0);
        }
    }

    class ChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Changes reported while the data model says its data is changing are ignored and
            // schedule no refresh. This listener is registered only while a project is set, so
            // project is non-null here.
            if (project.getDataModel().isDataChanging()) {
                return;
            }

            startInformationTimer();
        }
    }
    
    
    /**
     * The pending one-shot timer, or null; shared by startInformationTimer, the timer's own
     * callback and cancelTask.
     */
    Timer timer;
    
    /**
     * Restarting the one-shot 200 ms timer on each call merges bursts of events: events at 0, 100
     * and 250 ms cause a single createInformation call at 450 ms.
     */
    private void startInformationTimer() {
        if(timer!=null && timer.isRunning()){
            timer.stop();
        }
        
        timer = new Timer(200, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createInformation();
                timer = null;
            }
        });
        
        timer.setRepeats(false);
        timer.start();
    }

    public class HoverObjectHandler extends MouseAdapter {
        public void mousePressed(MouseEvent me) {
            // Only a single right-button press is handled; the result here enables or disables the
            // popup menu's edit action.
            if (me.getClickCount() == 1 && SwingUtilities.isRightMouseButton(me)) {

                // Cleared first so that a click away from any link leaves nothing from the
                // previous click.
                hoverObject = null;

                Point pt = new Point(me.getX(), me.getY());
                int pos = pane.viewToModel(pt);
                if (pos >= 0) {
                    HTMLDocument doc = (HTMLDocument)pane.getDocument();
                    Element e = doc.getCharacterElement(pos);
                    AttributeSet attributes = e.getAttributes();
                    if (attributes != null) {
                        // The A tag attribute is present only on text inside an anchor, and its
                        // value holds that anchor's own attributes, such as href.
                        AttributeSet anchor = (AttributeSet) attributes.getAttribute(HTML.Tag.A);
                        if (anchor != null) {
                            String href = (String) anchor.getAttribute(HTML.Attribute.HREF);
                            String prefix = "ref://ecolego/";
                            if (!StringUtil.isEmpty(href) && href.startsWith(prefix)){
                                String id = href.substring(prefix.length());
                                EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
                                if (project != null) {
                                    DataModel dataModel = project.getDataModel();
                                    IDataObject dataObject = dataModel.getFinder().getById(id);
                                    if (dataObject != null) {
                                        hoverObject = new WeakReference<>(dataObject);
                                    }
                                }
                            }
                        }
                    }
                }

                // The edit action is enabled exactly when a data object was found for the clicked
                // link.
                getActionMap().get(ACTION_EDIT).setEnabled(hoverObject != null);
            }
        }
    }

    /**
     * Toggle whose state is stored in the information.symbols preference; each change rebuilds the
     * content at once, without going through the timer.
     */
    private class AutoGenerateSymbolsAction extends AbstractStateAction {

        public AutoGenerateSymbolsAction() {
            super("AutoGenerateSymbolsAction");
            setSelected(true);
        }

        public void actionSelected(ItemEvent e) {
            Resources.putBooleanPreference("information.symbols", true);
            createInformation();
        }

        public void actionUnselected(ItemEvent e) {
            Resources.putBooleanPreference("information.symbols", false);
            createInformation();
        }
    }

    /**
     * Zoom is changed through static methods of InformationTextGenerator, not through the instance
     * in informationTextGenerator; the content is then rebuilt right away.
     */
    private class ZoomInAction extends AbstractAction {
        public ZoomInAction() {
            ActionRepository.decorate(this, "ZoomInAction");
        }
        public void actionPerformed(ActionEvent ae) {
            InformationTextGenerator.zoomIn();
            createInformation();
        }
    }

    private class RestoreZoomAction extends AbstractAction {
        public RestoreZoomAction() {
            ActionRepository.decorate(this, "RestoreZoomAction");
        }
        public void actionPerformed(ActionEvent ae) {
            InformationTextGenerator.resetZoom();
            createInformation();
        }
    }

    private class ZoomOutAction extends AbstractAction {
        public ZoomOutAction() {
            ActionRepository.decorate(this, "ZoomOutAction");
        }
        public void actionPerformed(ActionEvent ae) {
            InformationTextGenerator.zoomOut();
            createInformation();
        }
    }

    /**
     * Stays disabled until a right-click lands on a resolvable ref link.
     */
    private class EditAction extends AbstractAction {

        public EditAction() {
            ActionRepository.decorate(this, "EditAction");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae)  {
            // The weakly held object may have been collected, in which case nothing happens.
            IDataObject dataObject = hoverObject != null ? hoverObject.get() : null;
            if (dataObject != null){ 
		    	EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
		        DataModel dataModel = project.getDataModel();
		        // Opens the value editor for the object and then makes it the only selected data
		        // object.
		        Workbench.getEditorManager().editValue(dataModel, dataObject);
		        
		        ((EcolegoSelectionManager) Workbench.getSelectionManager()).setSelectedDataObjects(Arrays.asList(dataObject));
		        
            }
        }
    }
    
    /**
     * Debug-only action that shows the raw HTML of the pane; the dialog is created on first use
     * and reused after that.
     */
    private class ViewSourceAction extends AbstractAction {

        private SourceDialog sourceDialog;

        public ViewSourceAction() {
            ActionRepository.decorate(this, "ViewSourceAction");
        }

        public void actionPerformed(ActionEvent e) {
            if (sourceDialog == null){
                sourceDialog = new SourceDialog();
            }
            sourceDialog.show(pane.getText());
        }

        private class SourceDialog extends JDialog implements IConfirmable {
            
            /**
             * The dialog's own plain-text pane; inside SourceDialog this field hides the outer
             * pane.
             */
            private final JEditorPane pane = ComponentFactory.createEditorPane();

            public SourceDialog() {
                // The dialog is modal, so show blocks in setVisible until confirm hides the
                // dialog.
                super(Workbench.getFrame(), EcolegoLabels.SOURCE, true);
                pane.setContentType("text/plain");
                setSize(800, 600);
                setLocationRelativeTo(null);
                getContentPane().add(ComponentFactory.createScrollPane(pane));
                getContentPane().add(new ConfirmPanel(this, true, false), BorderLayout.SOUTH);
            }

            public void show(String text){
                try {
                    pane.setText(text);
                    pane.setCaretPosition(0);
                }
                catch (Exception ex) {
                    Resources.log("Failed to show source", ex);
                    ex.printStackTrace();
                }

                setVisible(true);
            }

            /**
             * cancel does nothing; only confirm hides the dialog.
             */
            public void cancel() {
            }

            public void confirm() {
                setVisible(false);
            }
        }
    }

	public AbstractInformationTextGenerator getInformationTextGenerator() {
		return informationTextGenerator;
	}


}
