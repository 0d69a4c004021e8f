/*
 * Shows a list of files with add and remove buttons, drag-and-drop import and double-click
 * editing. The files come from overridable hooks: getFiles supplies the list, addFiles and
 * removeFiles apply changes, getFileFilter limits the chooser and editFile opens a file. After
 * every add, remove or drop, refresh rebuilds the list model from getFiles, so the list shows what
 * the hooks report rather than what the user picked. In this class the hooks do nothing and
 * getFiles returns an empty array. Both actions start disabled until setEnabled(true) is called.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.swingx.JXList;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.list.FileCellRenderer;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

/**
 * Component for simple management of libraries (any files)
 */
public class FileListPanel {

  /**
   * Keys of the add and remove actions in actionMap; the toolbar buttons and setEnabled look the
   * actions up by these keys.
   */
  public static final String ACTION_ADD = "add";

  public static final String ACTION_REMOVE = "remove";

  private JXList librariesL;

  private JPanel view;

  private ActionMap actionMap;

  /**
   * Replaced with a new model on each refresh instead of being cleared.
   */
  private DefaultListModel listModel;

  /**
   * Actions are created first so buildPanel, which getView runs later, can attach them to the
   * toolbar buttons.
   */
  public FileListPanel() {
    this.createActions();
    this.createContent();
  }

  /**
   * Enables or disables the list and both actions together; Remove can therefore be enabled with
   * nothing selected, and it then passes an empty array to removeFiles.
   */
  public void setEnabled(boolean enabled) {
    this.librariesL.setEnabled(enabled);
    actionMap.get(ACTION_ADD).setEnabled(enabled);
    actionMap.get(ACTION_REMOVE).setEnabled(enabled);
  }

  public ActionMap getActionMap() {
    return actionMap;
  }

  protected void createActions() {
    actionMap = new ActionMap();
    actionMap.put(ACTION_ADD, new AddAction());
    actionMap.put(ACTION_REMOVE, new RemoveAction());
  }

  public void createContent() {
    listModel = new DefaultListModel();
    librariesL = ComponentFactory.createList(listModel);
    librariesL.setCellRenderer(new FileCellRenderer());
    librariesL.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Waits until the selection stops adjusting, then enables Remove only when something is
        // selected.
        if (!e.getValueIsAdjusting()) {
          actionMap.get(ACTION_REMOVE).setEnabled(
                  !librariesL.isSelectionEmpty());
        }
      }
    });
    librariesL.setDragEnabled(true);
    // DropMode.ON together with the file transfer handler lets files dragged from outside be
    // dropped onto the list.
    librariesL.setDropMode(DropMode.ON);
    librariesL.setTransferHandler(new FileTransferHandler());
    librariesL.addMouseListener(new DoubleClickHandler());
  }

  private JPanel buildPanel() {
    JPanel toolbar = this.createToolBar();
    FormLayout layout = new FormLayout("pref,0dlu:grow",
            "0dlu:grow, 3dlu, pref");
    PanelBuilder builder = new BelbezoPanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    // The scroll pane gets a preferred size of 100 x 100, so a long list does not decide the panel
    // size.
    JScrollPane pane = ComponentFactory
            .createScrollPane(librariesL);
    pane.setPreferredSize(new Dimension(100, 100));
    builder.add(pane, cc.xyw(1, 1, 2, "f,f"));
    // The toolbar sits left-aligned below the growing list.
    builder.add(toolbar, cc.xy(1, 3, "l,c"));
    return builder.getPanel();
  }

  protected JPanel createToolBar() {
    FormLayout layout = new FormLayout("pref, 3dlu, pref", "pref");
    PanelBuilder builder = new BelbezoPanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    builder
            .add(ComponentFactory.createButton(actionMap.get(ACTION_ADD),
                    EcolegoMessages
                            .getString("FileListPanel.AddFileButton"), null),
                    cc.xy(1, 1, "f,c"));
    builder.add(ComponentFactory.createButton(
            actionMap.get(ACTION_REMOVE), EcolegoLabels.REMOVE, null), cc.xy(
            3, 1, "f,c"));
    return builder.getPanel();
  }

  /**
   * Builds the panel on the first call and returns the same instance afterwards; AddAction uses it
   * as the parent of the file chooser.
   */
  public JPanel getView() {
    if (view == null) {
      view = this.buildPanel();
    }
    return view;
  }

  /**
   * Swaps in a fresh model filled from getFiles, and a null result gives an empty list;
   * JList.setModel also clears the selection.
   */
  public void refresh() {
    listModel = new DefaultListModel();
    File[] files = this.getFiles();
    if (files != null) {
      for (File file : files) {
        listModel.addElement(file);
      }
    }
    librariesL.setModel(listModel);
  }

  /**
   * Empties the current model without asking getFiles, so the list stays blank until the next
   * refresh.
   */
  public void disconnect() {
    listModel.removeAllElements();
  }

  private class AddAction extends AbstractAction {

    public AddAction() {
      ActionRepository.decorate(this, "AddFileAction");
      // Starts disabled; only setEnabled(true) turns it on.
      this.setEnabled(false);
    }

    /**
     * Offers the single filter from getFileFilter, passes the chosen file to addFiles, and
     * refreshes even when the chooser returned null.
     */
    public void actionPerformed(ActionEvent e) {
      FileFilter filter = getFileFilter();
      File file = FileChooserUtil.showOpenFileChooserDialog(view,
              new FileFilter[] {filter});
      if (file != null) {
        addFiles(file);
      }
      refresh();
    }
  }

  /**
   * Opens the file's canonical path in the desktop's default editor. An IOException is logged and
   * printed, while other exceptions, such as editing being unsupported, reach the caller.
   */
  protected void editFile(File file) {
    try {
      Desktop.getDesktop().edit(file.getCanonicalFile());
    } catch (IOException e) {
      Resources.log("Failed to edit file", e);
      e.printStackTrace();
    }
  }

  /**
   * Does nothing in this class, so adding has no effect unless this is overridden.
   */
  protected void addFiles(File... files) {
  }

  /**
   * Source of the list contents; the empty array here leaves the list empty.
   */
  protected File[] getFiles() {
    return new File[0];
  }

  protected void removeFiles(File... files) {
  }

  /**
   * The default filter accepts any file.
   */
  protected FileFilter getFileFilter() {
    return FileChooserUtil.ANY_FILE_FILTER;
  }

  private class RemoveAction extends AbstractAction {

    public RemoveAction() {
      ActionRepository.decorate(this, "RemoveFileAction");
      this.setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
      // Each selected item is cast to File, which holds because refresh fills the model only from
      // getFiles.
      Object[] items = librariesL.getSelectedValues();
      if (items != null) {
        File[] files = new File[items.length];
        for (int i = 0; i < items.length; i++) {
          files[i] = (File) items[i];
        }
        removeFiles(files);
      }
      refresh();
    }
  }

  public class FileTransferHandler extends se.belbezo.facilialib.gui.util.FileTransferHandler {

    /**
     * Accepts only transfers that offer the file-list flavor, so other drags are refused.
     */
    public boolean canImport(TransferHandler.TransferSupport support) {
      return support.isDataFlavorSupported(GUIUtil.FILE_LIST_DATAFLAVOR);
    }

    public boolean importData(TransferHandler.TransferSupport support) {
      final Transferable t = support.getTransferable();
      try {
        // Passes all dropped files to addFiles in one call, then refreshes and reports success; a
        // flavor or I/O failure is printed and the drop reports false.
        List<File> files = (List<File>) t
                .getTransferData(GUIUtil.FILE_LIST_DATAFLAVOR);
        addFiles(files.toArray(new File[files.size()]));
        refresh();
        return true;
      } catch (UnsupportedFlavorException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return false;
    }
  }

  public class DoubleClickHandler extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent e) {
      // locationToIndex returns the nearest cell, so a double-click below the last item opens the
      // last file; it returns -1 only when the list is empty.
      if (e.getClickCount() == 2) {
        int index = librariesL.locationToIndex(e.getPoint());
        if (index != -1) {
          File file = (File) librariesL.getElementAt(index);
          if (file != null) {
            try {
              // Any exception from editFile, such as editing being unsupported, is printed so the
              // click handler does not fail.
              editFile(file);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }
  }

  /**
   * Demo entry point that initializes the application, creates a project with one MATLAB
   * user-defined function and shows the panel through GUIUtil.showPanel. setEnabled is never
   * called and getFiles returns nothing, so the list is empty and its buttons stay disabled.
   */
  public static void main(String[] args) throws Exception {
    Initializer.init(false);
    EcolegoProject project = (EcolegoProject) Workspace.getWorkspace()
            .createProject("Fjuff");
            UserDefinedFunction function = project.getDataModel()
            .getFactory().createUserDefinedFunction(
                    FunctionFactory.ESourceType.MATLAB);
            project.getDataModel()
            .getFunctionModel()
            .add(function);
    final FileListPanel panel = new FileListPanel();
    GUIUtil.showPanel(panel.getView());
  }
}
