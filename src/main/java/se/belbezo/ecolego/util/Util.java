/*
 * Static helpers for the Ecolego workbench: copying and pasting data objects through the shared
 * clipboard, reading the current project, subsystem and selection, wrapping text to a width,
 * checking object names, formatting memory sizes, building and laying out the project's JGraphX
 * graph, and managing the user library directory. The copy-and-paste overloads narrow down to one
 * that builds a Transferable from the objects' own project and puts it in the clipboard. They then
 * hand it to a paste overload that calls TransferManager.transfer with COPY. Graph building clears
 * the graph, sets one font on every block and makes subsystems and accepted components visible
 * inside one model update. It then lays out nested groups from the innermost outward. Several
 * accessors cast the workbench selection manager to EcolegoSelectionManager, so that
 * implementation must be installed.
 */
package se.belbezo.ecolego.util;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxFastOrganicLayout;
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.layout.mxParallelEdgeLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.io.LibraryEntryInfo;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.ZipUtil;

/**
 * Utility methods
 *  
 */
public class Util extends se.belbezo.facilialib.util.Util {

  /**
   * Equal when both are the same reference or both null, unequal when only one is null; otherwise
   * the comparison is delegated to entry1.deepEquals.
   */
  public static final boolean deepEquals(ValueContainerEntry entry1, ValueContainerEntry entry2) {
    if (entry1 == entry2) 
      return true;
    if (entry1 == null) 
      return entry2 == null;
    if (entry2 == null) 
      return entry1 == null;
    return entry1.deepEquals(entry2);
  }

  /**
   * Wraps the varargs in a list and pastes into the target project's root subsystem.
   */
  public static List<IDataObject> copyAndPaste(EcolegoProject targetProject, IDataObject... objects) {
    return copyAndPaste(targetProject, Arrays.asList(objects));
  }

  public static List<IDataObject> copyAndPaste(EcolegoProject targetProject, List<? extends IDataObject> objects) {
    ISubSystem root = targetProject.getDataModel().getRootSubSystem();
    return copyAndPaste(targetProject, root, objects);
  }

  /**
   * The source project is taken from the first connection, so cons must be non-empty and its
   * connections should come from that project; an empty list fails at get(0).
   */
  public static List<IDataObject> copyAndPaste(EcolegoProject targetProject, IComponent sourceComp, IComponent targetComp, List<IConnection> cons) {
    // Copy and paste connections and connect component
    EcolegoProject project = DataModel.getDataModel(cons.get(0)).getParent();
    Transferable transferable = TransferManager.getInstance().createTransferable(project, cons);
    // The transferable also goes into the clipboard, so a later paste(targetProject) inserts the
    // same content again.
    TransferManager.getInstance().putInClipboard(transferable, TransferHandler.COPY);
    return paste(targetProject, sourceComp, targetComp, null, transferable);
  }

  public static List<IDataObject> copyAndPaste(EcolegoProject targetProject, ISubSystem targetSubSystem, List<? extends IDataObject> objects) {
    // As with connections, the first object decides the source project, so objects must be
    // non-empty.
    EcolegoProject project = DataModel.getDataModel(objects.get(0)).getParent();
    Transferable transferable = TransferManager.getInstance().createTransferable(project, objects);
    TransferManager.getInstance().putInClipboard(transferable, TransferHandler.COPY);
    return paste(targetProject, targetSubSystem, transferable);
  }

  /**
   * Pastes whatever the clipboard currently holds into the root subsystem of the target project.
   */
  public static List<IDataObject> paste(EcolegoProject targetProject) {
    Transferable transferable = TransferManager.getInstance().getClipboardTransferable();
    ISubSystem root = targetProject.getDataModel().getRootSubSystem();
    return paste(targetProject, root, transferable);
  }

  public static List<IDataObject> paste(EcolegoProject targetProject, ISubSystem targetSubSystem, Transferable transferable) {
    return TransferManager.getInstance().transfer(targetProject, targetSubSystem, transferable, TransferHandler.COPY);
  }

  /**
   * Pastes between the given source and target components by asking TransferManager for a COPY
   * transfer.
   */
  public static List<IDataObject> paste(EcolegoProject targetProject, IComponent targetSourceComp, IComponent targetTargetComp, IConnection connection, Transferable transferable) {
    return TransferManager.getInstance().transfer(targetProject, targetSourceComp, targetTargetComp, transferable, TransferHandler.COPY);
  }

  /**
   * Looks up the view's "cut" action and fires it directly through invokeAction.
   */
  public void cut(AbstractView view) {
    invokeAction(view.getActionMap().get("cut"));
  }

  public void copy(AbstractView view) {
    invokeAction(view.getActionMap().get("copy"));
  }

  public void paste(AbstractView view) {
    invokeAction(view.getActionMap().get("paste"));
  }

  /**
   * Calls actionPerformed with a synthetic event whose source is this Util, id 0 and no command
   * string.
   */
  public void invokeAction(ActionListener listener) {
    listener.actionPerformed(new ActionEvent(this, 0, null));
  }

  /**
   * Asks the selected view for the object after the given one; returns null when there is no view
   * manager or the selected view is not an AbstractView.
   */
  public static Object getNextObject(Object object) {
    if (Workbench.getViewManager() != null) {
      Object view = Workbench.getViewManager().getSelectedView();
      if(view instanceof AbstractView) {
        return ((AbstractView)view).getNextObject(object);
      }
    }
    return null;
  }
  
  public static Object getPreviousObject(Object object) {
    if (Workbench.getViewManager() != null) {
      Object view = Workbench.getViewManager().getSelectedView();
      if(view instanceof AbstractView) {
        return ((AbstractView)view).getPreviousObject(object);
      }
    }
    return null;
  }
  
  /**
   * Splits the trimmed text at spaces and packs the words greedily into lines narrower than
   * maxBoxWidth, using the width of 'W' as the gap between words. For example, width 100 gives
   * SPACE 20 and maxBoxWidth 60. A word wider than that still gets its own unbroken line.
   */
  public static String wrap(String descString, int width, int height, FontMetrics fm) {
    // The text cannot hold more words than characters, so length + 1 slots bound the word count.
    String[] words = new String[descString.length() + 1];
    int SPACE = width / 5; // Width taken by decorations
    int maxBoxWidth = width - SPACE * 2; 
    int noWords = 0;
    int start = 0;
    int c = 1;

    descString = descString.trim(); // Remove all white space from both ends
    int textLength = descString.length();
    // Scanning starts at index 1, so the first character always belongs to the first word.
    for (; c < textLength; c++) {
      if ((descString.charAt(c) == ' ')) {
        words[noWords++] = descString.substring(start, c);
        // Skips the run of spaces and underscores after a split, stopping before the last
        // character, so start lands on the next word. Tracing "a  b": "a" is stored at c = 1, c
        // advances to 3, and the final word is "b".
        for (; (c < textLength - 1) && // Remove special characters such as spaces and underscores
            ((descString.charAt(c) == '_')
            || (descString.charAt(c) == ' ')
            ); c++) {}
        start = c;

      }
    }
    // Adds the last word from start to the end; a text without spaces becomes one word.
    words[noWords++] = descString.substring(start, c); 
    
    int SPACE_WIDTH = fm.charWidth('W');
    
    String currentWord = words[0];
    int currentWordWidth = fm.stringWidth(currentWord);
    int currentLineWidth = currentWordWidth; // Initialize with first word
    StringBuilder line = new StringBuilder();
    line.append(currentWord);
    for (int w = 1; w < noWords; w++) {
      currentWord = words[w];
      int wordWidth = fm.stringWidth(currentWord);
      // Strict comparison, so a line that would exactly reach maxBoxWidth wraps instead.
      if (currentLineWidth + SPACE_WIDTH + wordWidth < maxBoxWidth) {
        // Current word fits on present line          
        currentLineWidth = currentLineWidth + SPACE_WIDTH + wordWidth;
        line.append(' ').append(currentWord);
      } else {
        // Current word does not fit, increase number of lines and start on a new line
        line.append('\n').append(currentWord);
        // A new line's width starts from the word alone, without a leading gap.
        currentLineWidth = wordWidth;
      }
    }
    return line.toString();
  }

  public static EcolegoWorkspacePersistence getPersistence() {
    return (EcolegoWorkspacePersistence)Workspace.getWorkspace().getWorkspacePersistence();
  }

  public static EcolegoProject getProject() {
    return (EcolegoProject)Workbench.getSelectionManager().getSelectedProject();
  }

  public static ISubSystem getSubSystem() {
    return ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSubSystem();
  }

  public static List<IDataObject> getObjects() {
    return ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSelectedDataObjects();
  }
  
  public static void setObjects(List<IDataObject> o) {
    ((EcolegoSelectionManager)Workbench.getSelectionManager()).setSelectedDataObjects(o);
  }
  /**
   * Returns null when no project is selected, as does getDataModel below.
   */
  public static ResultModel getResultModel() {
    EcolegoProject project = getProject();
    return project != null ? project.getSimulationModel().getResultModel() : null;
  }

  public static DataModel getDataModel() {
    EcolegoProject project = getProject();
    return project != null ? project.getDataModel() : null;
  }

  /**
   * A valid name starts with a character accepted by StringUtil.isEnglishLetter, followed only by
   * such letters, digits or underscores. For example, "x_1" passes, while "1x" and "" fail.
   */
  public static boolean isValidDataObjectName(String name) {
    if (name == null || name.length() == 0) {
      return false;
    }
    if(!StringUtil.isEnglishLetter(name.charAt(0))) {
      return false;
    }
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!StringUtil.isEnglishLetter(c) && !StringUtil.isNumber(c) && c != '_') {
        return false;
      }
    } 
    return true;
  }

  /**
   * Thresholds are 1024, 2^20 and 2^30 bytes, and the value is formatted with the default locale's
   * number format. For example, 1536 gives 1536 / 1024 = 1.5 with the KILOBYTE label.
   */
  public static String getMemorySize(long memory) {
    if (memory < 1024) {
      return memory + " " + EcolegoLabels.BYTE;
    } 
    if (memory < 1048576) {
      return NumberFormat.getNumberInstance().format(((double)memory) / 1024) + " " + EcolegoLabels.KILOBYTE;
    } 
    if (memory < 1073741824) {
      return NumberFormat.getNumberInstance().format(((double)memory) / 1048576) + " " + EcolegoLabels.MEGABYTE;
    } 
    return NumberFormat.getNumberInstance().format(((double)memory) / 1073741824) + " " + EcolegoLabels.GIGABYTE;
  }

  /**
   * Prints used heap (total minus free) over the maximum heap the JVM may grow to.
   */
  public static void printAvailableMemory() {
    long totalMem = Runtime.getRuntime().maxMemory();
    long allocMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    System.out.println("Free memory: " + getMemorySize(allocMem) + "/" + getMemorySize(totalMem));
  }

  public static long getAllocatedMemory() {
    return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
  }

  /**
   * Fraction of the maximum heap currently in use; for example, 256 MB used of a 1024 MB maximum
   * gives 0.25.
   */
  public static double getAvailableMemoryRatio() {
    double totalMem = Runtime.getRuntime().maxMemory();
    double allocMem = getAllocatedMemory();
    return (allocMem / totalMem);
  }

  /**
   * Opens the block in the editor of its parent's parent and then selects it, so a non-null block
   * needs two levels of parents.
   */
  public static void edit(IDataObject block) {
    if (block != null) {
      Workbench.getEditorManager().editValue(block.getParent().getParent(), block);
      ((EcolegoSelectionManager)Workbench.getSelectionManager()).setSelectedDataObjects(Arrays.asList(block));
    }
  }

  /**
   * Any exception during building or layout is caught and dropped. With onlyHierarchy set, only
   * subsystems become visible and no layout runs.
   */
  public static void createGraph(EcolegoProject project, boolean onlyHierarchy) {
    try {
      EcolegoGraph g = project.getPresentationModel().getGraphModel();
      // Clear graph
      g.updateRootNode();
      DataObjectFinder finder = project.getDataModel().getFinder();
      Font font = new Font("Dialog", Font.PLAIN, 11);

      for (IBlock block : project.getDataModel().getBlockModel()) {
        block.setFont(font);
      }
      try {
        // endUpdate in finally keeps beginUpdate and endUpdate paired even if adding vertices
        // throws.
        g.getModel().beginUpdate();
        addVertices(finder.getRootSubSystem(), finder, g, onlyHierarchy);
      } finally {
        g.getModel().endUpdate();
      }
      // Layout if not only hierarchy
      if (!onlyHierarchy) {
        mxGraphLayout manager = createHierarchicalLayout(g);
        layoutRecursively(g.getDefaultParent(), g, manager);
      }
    } catch(Exception e) {
    }
  }

  /**
   * Create a graph displaying the topology
   */
  public static void createHierarchyGraph(EcolegoProject project) {
    // Same steps as createGraph(project, false), except that exceptions are printed rather than
    // dropped.
    try {
      EcolegoGraph g = project.getPresentationModel().getGraphModel();
      // Clear graph
      g.updateRootNode();
      DataObjectFinder finder = project.getDataModel().getFinder();
      Font font = new Font("Dialog", Font.PLAIN, 11);
      
      for(IBlock block : project.getDataModel().getBlockModel()) {
        block.setFont(font);
      }
      // Unlike createGraph, endUpdate is not in a finally block, so an exception from addVertices
      // leaves this update open.
      g.getModel().beginUpdate();
      addVertices(finder.getRootSubSystem(), finder, g, false);
      g.getModel().endUpdate();

      // Layout
      mxGraphLayout manager = createHierarchicalLayout(g);
      layoutRecursively(g.getDefaultParent(), g, manager);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Depth-first: each child group is laid out first, then folded recursively, and the parent's
   * group bounds are refit with a 10 pixel margin. This way the layout at this level sees the
   * collapsed sizes.
   */
  private static void layoutRecursively(Object parent, EcolegoGraph g, mxGraphLayout manager) {
    // Layout each sub-graph
    for(Object child : g.getChildCells(parent)) {
      mxCell cell = (mxCell)child;
      if(cell.getChildCount() > 0) {
        layoutRecursively(cell, g, manager);
        g.foldCells(true /*collapse*/, true /*recursive*/, new Object[]{cell});
        g.updateGroupBounds(new Object[]{parent}, 10 /*margin*/, true);
      }
    }
    // Do layout at this level
    layout(parent, g, manager);
  }

  /**
   * The hierarchical layout needs root cells. findTreeRoots skips folded cells, so if it finds
   * none, the first visible vertex child is used. Afterwards mxParallelEdgeLayout spreads apart
   * edges that share the same end cells.
   */
  public static void layout(Object parent, EcolegoGraph g, mxGraphLayout manager) {
    if(manager instanceof mxHierarchicalLayout) {
      List<Object> roots = g.findTreeRoots(parent);
      // Ensure root exists since folded cells will not be returned here
      if(roots.size() == 0) {
        // This fallback casts parent to mxCell, so it only works for cell parents.
        mxCell p = (mxCell)parent;
        for(int i  = 0; i < p.getChildCount(); i++) {
          mxCell cell = (mxCell)p.getChildAt(i);
          if(cell.isVertex() && cell.isVisible()) {
            roots.add(cell);
            break;
          }
        }
      }
      if(manager instanceof mxHierarchicalLayout) {
        ((mxHierarchicalLayout)manager).execute(parent, roots);
      }
    } else {
      manager.execute(parent); 
    }

    new mxParallelEdgeLayout(g).execute(parent);
  }

  /** Lays out the children of parent in g with the layout that the factory makes for g. */
  public static void layout(mxCell parent, mxGraph g, Function<mxGraph, mxGraphLayout> factory) {
    factory.apply(g).execute(parent);
  }

  /**
   * Walks the finder's contents of each subsystem recursively. Subsystems are always made visible
   * and descended into, while components are shown only when onlySubSystems is false and the
   * graph's auto-add filter accepts them.
   */
  private static void addVertices(final ISubSystem subSystem, final DataObjectFinder finder, final EcolegoGraph g, final boolean onlySubSystems) {
    for (IDataObject dataObject : finder.getBySubSystem(subSystem)) {
      if (dataObject instanceof ISubSystem) {
        g.setVisible((IBlock)dataObject, true);
        addVertices((ISubSystem)dataObject, finder, g, onlySubSystems);
      } else if(!onlySubSystems && dataObject instanceof IComponent) {
        if(g.getAutoAddFilter().shouldAutoAdd(dataObject)) g.setVisible((IBlock)dataObject, true);
      }
    }
  }

  /**
   * Builds a force-directed layout that places its result at the input cells' top-left corner.
   */
  public static mxGraphLayout createOrganicLayout(mxGraph graph) {
    mxFastOrganicLayout layout = new mxFastOrganicLayout(graph);
    layout.setInitialTemp(10);
    layout.setMinDistanceLimit(1);
    layout.setMaxDistanceLimit(500);
    layout.setForceConstant(250);
    layout.setMaxIterations(10000);
    layout.setUseBoundingBox(true);
    layout.setUseInputOrigin(true);
    return layout;
  }

  /**
   * Ranks flow in the WEST direction, parents are resized to fit their children with a 50 pixel
   * border, and cells in a rank are spaced 40 apart. Edge styles are not changed by the layout.
   */
  public static mxHierarchicalLayout createHierarchicalLayout(mxGraph graph) {
    mxHierarchicalLayout layout = new mxHierarchicalLayout(graph);
    layout.setDisableEdgeStyle(true);
    layout.setParentBorder(50);
    layout.setIntraCellSpacing(40);
    layout.setOrientation(SwingConstants.WEST);
    layout.setResizeParent(true);
    return layout;
  }

  /**
   * Both methods read and write the same boolean preference key.
   */
  public static boolean isCreateGraph() {
    return Resources.getBooleanPreference("graph.auto-create-graph");
  }

  public static void setCreateGraph(boolean createGraph) {
    Resources.putBooleanPreference("graph.auto-create-graph", createGraph);
  }

  public static void addSubSystemToLibrary(File parentFile, String subSystemId, String projectName) {
    // Resolves the project by name from the workspace; the next overload then looks up the
    // subsystem by id, and a missing id ends at the null check below.
    addSubSystemToLibrary(parentFile, subSystemId, (EcolegoProject)Workspace.getWorkspace().getProject(projectName));
  }

  public static void addSubSystemToLibrary(File parentFile, String subSystemId, EcolegoProject project) {
    addSubSystemToLibrary(parentFile, (ISubSystem)project.getDataModel().getFinder().getById(subSystemId), project);
  }

  public static void addSubSystemToLibrary(File parentFile, ISubSystem subSystem, EcolegoProject project) {
    if(subSystem == null) return;
    System.out.println("Adding " + subSystem.getName() + " to " + parentFile.getName());
    // Creates the whole directory chain if needed; the entry file inside it is named after the
    // subsystem.
    if(!parentFile.exists()) parentFile.mkdirs();
    String name = subSystem.getName();

    File libraryFile = new File(parentFile, name);
    // The icon is the subsystem block's image, fetched at 48 by 48 pixels from the project's
    // repository.
    BufferedImage icon = project.getImageRepository().getImage(((IBlock)subSystem).getImageFileName(), 48, 48);
    String desc = subSystem.getDescription();
    
    LibraryEntryInfo info = new LibraryEntryInfo(name, LibraryEntryInfo.TYPE_SUB_SYSTEM, desc, libraryFile);
    info.setIcon(icon);
    if(info != null) {
      EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence)Workspace.getWorkspace().getWorkspacePersistence(); 
    }
  }

  /**
   * Zips the whole user library directory into libFile.
   */
  public static void exportLibrary(File libFile) throws IOException {
    File file = EcolegoWorkspacePersistence.getUserLibraryDir();
    ZipUtil.zip(file, libFile);
  }

  /**
   * Deletes the user library directory, fails with IOException if it still exists, and recreates
   * it empty. mkdir creates only the last level.
   */
  public static void clearLibrary() throws IOException {
    File file = EcolegoWorkspacePersistence.getUserLibraryDir();
    IOUtil.deleteRecursively(file);
    if(file.exists()) throw new IOException("Failed to remove library");
    file.mkdir();
  }

  public static List<OutputReference> getResults() {
    return ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSelectedOutputReference();
  }

  /**
   * isInterrupted does not clear the flag, so the thread stays marked as interrupted after this
   * throws.
   */
  public static void checkInterrupted() {
    if(Thread.currentThread().isInterrupted()) {
      throw new RuntimeException("Interrupted");
    }
  }

  /**
   * Does nothing visible; it exists as a place to set a debugger breakpoint.
   */
  public static void breakpointDummy() {
    System.out.print("");
  }

  /**
   * Calls the dummy only off the event dispatch thread, so a breakpoint there catches only non-EDT
   * callers.
   */
  public static void breakpointEventThread() {
    if(!EventQueue.isDispatchThread()) {
      breakpointDummy();
    }

  }

  /**
   * Expects a selected project, because getDataModel returns null without one and that value is
   * dereferenced here.
   */
  public static DataObjectFinder getFinder() {
    DataModel dataModel = getDataModel();
    return dataModel.getFinder();
  }
  
  /**
   * Returns null when the block belongs to no data model.
   */
  public static ImageRepository getImageRepository(IBlock block) {
    DataModel dataModel = DataModel.getDataModel(block);
    return dataModel != null ? dataModel.getParent().getImageRepository() : null;
  }
}
