/*
 * Builds, checks and carries out copy and move transfers of model objects (sub-systems,
 * components, connections, materials, index lists) within one project or between two projects,
 * both for drag and drop and for a clipboard held in this manager. A selection becomes an
 * EcolegoTransferable that carries a project name and object ids. On drop, isValidTransfer
 * dispatches on the transfer type and on the target object, which may be a matrix cell, a graph
 * drop location or a sub-system. Copying fills a lookup map from source ids to new objects in
 * dependency order: sub-systems, components, matrix nodes, connections, graph cells, then
 * referenced materials, decay chains and index lists; equations and GUID references are then
 * rewritten through that map. Moves rename and reparent objects in place and reorder the matrix
 * tree, and most operations suspend validation and change tracking, restore them in finally
 * blocks, then notify the change tracker.
 */
package se.belbezo.ecolego.domain.datatransfer;

import com.google.common.collect.Sets;
import com.mxgraph.model.mxCell;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.Mapping;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.AnnotationModel;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.ERevalidationCommand;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.FunctionModel;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.MatrixTreeNodeFactory;
import se.belbezo.ecolego.ui.workbench.views.graph.GraphInfo;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixCellInfo;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Manager helper class to handle complete {@link EcolegoProject} related objects hierarchies in Drag and Drop scenarios.
 */
public class TransferManager {

	/**
	 * Key for clipboard related property changes.
	 */
	private static final String PROPERTY_CLIPBOARD_CONTENT = "clipboard-content";
	
	/**
	 * Our singleton instance.
	 */
	private static TransferManager instance = null;
	
	/**
	 * Project lookup interface that is used to find a project by name. 
	 */
	public static interface IProjectLookup {
		/**
		 * Returns the project registered under the given name. TransferManager resolves the
		 * project recorded in every TransferData through this interface, so installing another
		 * lookup with setProjectLookup changes where transferred ids are resolved.
		 */
		EcolegoProject getProject(String projectName);
	}
	
	/**
	 * Default implementation that finds a project using {@link Workspace#getProject(String)}.
	 */
	public class DefaultProjectLookup implements IProjectLookup {
		@Override
		public EcolegoProject getProject(final String projectName) {
			// Casts the workspace result to EcolegoProject, so a workspace project of another type
			// would fail with a ClassCastException here.
			return (EcolegoProject) Workspace.getWorkspace().getProject(projectName);
		}
	}
	
	/**
	 * Project lookup.
	 */
	private IProjectLookup projectLookup;
	
	/**
	 * @return the project lookup
	 */
	public IProjectLookup getProjectLookup() {
		return projectLookup;
	}
	
	/**
	 * @param projectLookup the project lookup
	 */
	public void setProjectLookup(final IProjectLookup projectLookup) {
		this.projectLookup = projectLookup;
	}
	
	/**
	 * Support for notifications.
	 */
	private final BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);
	
	/**
	 * The transferable last passed to putInClipboard, or null after clearClipboard; inClipboard
	 * and getClipboardData read from it.
	 */
	private Transferable clipboardTransferable;
	/**
	 * The drag and drop action stored with the clipboard content, for example
	 * DnDConstants.ACTION_COPY or ACTION_MOVE; clearClipboard resets it to 0, the value of
	 * DnDConstants.ACTION_NONE.
	 */
	private int clipboardAction;
	
	/**
	 * Compared in copy against CREATE (0) and DONT_CREATE (1). A new manager holds 0, so copies
	 * get matrix nodes and graph cells unless DONT_CREATE is set, and only when the source data
	 * model belongs to a project.
	 */
	private int creationMode;

	public int getCreationMode() {
		return creationMode;
	}

	public void setCreationMode(final int creationMode) {
		this.creationMode = creationMode;
	}

	/**
	 * Install something else than default instance.
	 * @param manager the manager to install
	 */
	public static void install(final TransferManager manager) {
		// Replaces the instance that getInstance returns. Installing before the first getInstance
		// call stops the default from being created, and installing null makes the next
		// getInstance create a fresh default.
		TransferManager.instance = manager;
	}
	
	/**
	 * Constructor for <code>TransferManager</code>.
	 */
	public TransferManager() {
		// Starts with the workspace lookup, so source projects are resolved by name among open
		// workspace projects until setProjectLookup replaces it.
		this.projectLookup = new DefaultProjectLookup();
	}
	
	/**
	 * Add a property change listener.
	 * @param listener the listener to add
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		// Listeners receive PROPERTY_CLIPBOARD_CONTENT events from putInClipboard and
		// clearClipboard, with the previous and new transferable as the old and new values.
		support.addPropertyChangeListener(listener);
	}
	
	/**
	 * Remove a property change listener.
	 * @param listener the listener to remove
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
	
	/**
	 * @return the singleton instance of the tranfer manager
	 */
	public static TransferManager getInstance() {
		// Creates a default manager on the first call when install has not supplied one; later
		// calls return the same object.
		if (instance == null) {
			instance = new TransferManager();
		}
			
		return instance;
	}
	
	/**
	 * @param project 
	 * @param objects
	 * @return true if a selection is a valid selection from which a Transferable can be constructed, false otherwise
	 */
	public boolean isValidSelection(final EcolegoProject project, final List<? extends IDataObject> objects) {
		// Checks stop at the first failure: null project or list, empty list, null elements, a
		// selection that includes the project's root sub-system, objects from different
		// sub-systems, and last a mix of objects for which EcolegoTransferable.findType yields no
		// transfer type. A single-object list passes the same-sub-system test at once.
		if (project == null) {
			return false;
		} if (objects == null) {
			return false;
		} else if (objects.size() == 0) {
			return false;
		} else if (containsNullObjects(objects)) {
			return false;
		} else if (objects.contains(project.getDataModel().getRootSubSystem())) {
			return false;
		} else if (!allFromSameSubsystem(objects)) {
			return false;
		} else if (EcolegoTransferable.findType(objects) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @param objects
	 * @return true if the list contains a null object
	 */
	private boolean containsNullObjects(final List<? extends IDataObject> objects) {
		for (IDataObject d : objects) {
			if (d == null) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * @param objects
	 * @return true if all objects in the list come from the same sub-system
	 */
	private boolean allFromSameSubsystem(final List<? extends IDataObject> objects) {
		// Compares each sub-system by reference with the first object's. isValidSelection has
		// already rejected empty lists and null elements, so get(0) and getSubSystem cannot hit
		// either case.
		final ISubSystem first = objects.get(0).getSubSystem();
		
		for (int i = 1; i < objects.size(); i++) {
			if (objects.get(i).getSubSystem() != first) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Create a {@link Transferable} from a list of data objects.
	 * @param project 
	 * @param objects the data objects
	 * @return the transferable
	 */
	public Transferable createTransferable(final EcolegoProject project, final List<? extends IDataObject> objects) {
		// Returns null both for an invalid selection and when building the EcolegoTransferable
		// throws, so callers must treat null as nothing to transfer.
		if (isValidSelection(project, objects)) {
			try {
				return new EcolegoTransferable(project, objects);
			} catch (Exception t) {
				t.printStackTrace();
				return null;	
			}
		} else {
			return null;
		}
	}
	
	/**
	 * @param data
	 * @return the project that the object in the {@link EcolegoTransferable.TransferData} resides in
	 */
	protected EcolegoProject getProject(final EcolegoTransferable.TransferData data) {
		// The result depends on the installed lookup; isValidContent treats a null project as
		// invalid content, while getObjects needs a project to be found.
		return this.projectLookup.getProject(data.getProjectName());
	}
	
	/**
	 * @param data 
	 * @return the data objects referred to by this <code>TransferData</code> object
	 */
	public List<IDataObject> getObjects(final EcolegoTransferable.TransferData data) {
		// Keeps the order of the ids and returns one entry per id. An id that no longer resolves
		// gives a null element, which isValidContent rejects before a drop is accepted.
		final List<IDataObject> objects = new ArrayList<IDataObject>(data.getIds().size());
		final EcolegoProject project = getProject(data);
		final DataObjectFinder finder = project.getDataModel().getFinder();
		
		for (String id : data.getIds()) {
			objects.add(finder.getById(id));
		}
		
		return objects;
	}
	
	public List<IBlock> findBlocks(final List<IDataObject> objects) {
		// All finders come from the data model of the first object, so the list must be non-empty
		// and its objects are taken to share that model. The result lists every sub-system of the
		// selected hierarchies, then components inside them or selected directly, then connections
		// whose two ends both lie in that component set.
		final DataObjectFinder finder = DataModel.getDataModel(objects.get(0)).getFinder();
		final List<IBlock> all = new ArrayList<IBlock>();
		
		for (IDataObject comp : findSubSystems(finder, objects)) {
			all.add((IBlock) comp);
		}
		
		for (IDataObject comp : findComponents(finder, objects)) {
			all.add((IBlock) comp);
		}

		for (IDataObject comp : findConnections(finder, objects, false, true)) {
			all.add((IBlock) comp);
		}
		
		return all;
	}
	
	/**
	 * Collects the entry data object components of the selection, including those nested inside
	 * selected sub-systems; findIndexLists and updateIndexLists use these to find and re-link
	 * index lists.
	 */
	private List<EntryDataObject<?>> findIndexListObjects(final List<IDataObject> objects) {
		final DataObjectFinder finder = DataModel.getDataModel(objects.get(0)).getFinder();
		final List<EntryDataObject<?>> all = new ArrayList<EntryDataObject<?>>();
		
		for (IDataObject comp : findComponents(finder, objects)) {
			if (comp instanceof EntryDataObject) {
				all.add((EntryDataObject<?>) comp);
			}
		}
		
		return all;
	}

	/**
	 * Gathers the objects whose entries hold equations that must be rewritten after copying: entry
	 * data components other than parameters and lookup tables, plus internal connections that are
	 * entry data objects.
	 */
	private List<EntryDataObject<?>> findEquationObjects(final List<IDataObject> objects) {
		final DataObjectFinder finder = DataModel.getDataModel(objects.get(0)).getFinder();
		final List<EntryDataObject<?>> all = new ArrayList<EntryDataObject<?>>();
		
		for (IDataObject comp : findComponents(finder, objects)) {
			if (comp instanceof EntryDataObject && 
					!(comp instanceof EcolegoParameter) &&
					!(comp instanceof LookupTable)) {
				all.add((EntryDataObject<?>) comp);
			}
		}

		for (IDataObject comp : findConnections(finder, objects, false, true)) {
			if (comp instanceof EntryDataObject) {
				all.add((EntryDataObject<?>) comp);
			}
		}
		
		return all;
	}

	/**
	 * Selects the objects holding GUID or object references that updateGUIDs remaps: model
	 * interfaces and general variables among the components, and connectors among the internal
	 * connections.
	 */
	private List<IDataObject> findGUIDreferencingObjects(final List<IDataObject> objects) {
		final DataObjectFinder finder = DataModel.getDataModel(objects.get(0)).getFinder();
		final List<IDataObject> all = new ArrayList<IDataObject>();
		
		for (IDataObject comp : findComponents(finder, objects)) {
			if (comp instanceof IModelInterface) {
				all.add(comp);
			} else if (comp instanceof GeneralVariable) {
				all.add(comp);
			}
		}

		for (IDataObject comp : findConnections(finder, objects, false, true)) {
			if (comp instanceof Connector) {
				all.add(comp);
			}
		}

		return all;
	}

	
	/**
	 * @param transferable
	 * @return the transfer data object
	 */
    public EcolegoTransferable.TransferData getTransferData(final Transferable transferable) {
        EcolegoTransferable.TransferData data = null;

        try {
            // Reads the data with the first advertised flavor only, matching isEcolegoContent; any
            // failure, including a cast failure for content that is not Ecolego data, is logged
            // and gives null.
            data = (EcolegoTransferable.TransferData) transferable.getTransferData(transferable.getTransferDataFlavors()[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Resources.log("Failed to get transfer data", e);
        }
        
        return data;
    }
    
	/**
	 * Picks a name for dataObject that no other object uses in the target sub-system's namespace
	 * or in its current scope, then sets it; a failure to set the name is logged, not thrown.
	 * Taken names get a numeric suffix: a taken "Box" becomes "Box_2", then "Box_3", and a name
	 * that already ends in a counter continues from it, so a taken "Box_5" becomes "Box_6".
	 */
	public static <T extends IDataObject> void renameForSubSystem(final ISubSystem targetSubSystem, final IDataObject dataObject) {
		DataModel sourceModel = DataModel.getDataModel(dataObject);
		DataModel targetModel = DataModel.getDataModel(targetSubSystem);
		// Either finder is null when the object or the sub-system has no data model; isTaken then
		// treats that side as free.
		DataObjectFinder sourceFinder = sourceModel != null? sourceModel.getFinder() : null;
		DataObjectFinder targetFinder = targetModel != null? targetModel.getFinder() : null;
		// The source id is rebuilt from the object's ancestor id, so the check covers the scope
		// the object lives in now; a null ancestor or namespace means ids are plain names without
		// a dot prefix.
		String sourceAncestorId = DataObjectFinder.getAncestorId(dataObject.getId());
		String sourcePrefix = sourceAncestorId == null ? "" : sourceAncestorId + '.';
		String targetNamespace = DataObjectFinder.getNamespace(targetSubSystem);
		String targetPrefix = targetNamespace == null ? "" : targetNamespace + '.';
		String name = dataObject.getName();
		int counter = -1;
		String newName = name;
		String newIdInSource = sourcePrefix + newName;
		String newIdInTarget = targetPrefix + newName;
		
		// isTaken ignores the object itself, so the current name is kept when the object is the
		// only holder of that id; the loop ends once the name is free on both sides.
		while (isTaken(targetFinder, newIdInTarget, dataObject) || isTaken(sourceFinder, newIdInSource, dataObject)) {
			// Runs on the first clash only: an existing counter such as "_5" seeds the counter
			// with 5 and is stripped from the base name, otherwise the counter starts at 1 so the
			// first candidate is "_2".
			if (counter == -1) {
				if (hasCount(name)) {
					counter = getCount(name);
					name = removeCount(name);
				} else {
					counter = 1;
				}
			}
			counter++;
			newName = name + "_" + counter;
			newIdInTarget = targetPrefix + newName;
			newIdInSource = sourcePrefix + newName;
		}
		
		try {
			dataObject.setName(newName);
		} catch (Exception e) {
			Resources.log("Failed to set name", e);
		}
	}
	
	/**
	 * @param name
	 * @return the index of the counter digits following the last '_' of the name, or -1 if there is none
	 */
	private static int getCountIndex(final String name) {
		// Example "Box_12": i walks back over '2' and '1' to index 3, which is '_', so 4 is
		// returned and the counter text is "12". "Box" stops at 'x' with i still at the last
		// position, and "12" stops at index 0, which is not '_', so both give -1. The i > 0 guard
		// stops the walk at index 0 for all-digit names; the name must be non-empty because charAt
		// reads length - 1.
		int i = name.length() - 1;

		// Skip back digits
		while ( (Character.isDigit(name.charAt(i)) && i > 0)) {
			i--;
		}
		
		if (i < (name.length() - 1) && name.charAt(i) == '_') {
			return i + 1;
		} else {
			return -1;
		}
	}
	
	/**
	 * @param name
	 * @return true if the name already has a counter
	 */
	private static boolean hasCount(final String name) {
		return getCountIndex(name) != -1;
	}
	
	/**
	 * @param name
	 * @return the name without a possible count
	 */
	private static String removeCount(final String name) {
		int i = getCountIndex(name);

		if (i > -1) {
			// Cutting at i - 1 drops both the counter digits and the underscore before them, so
			// "Box_12" gives "Box".
			return name.substring(0, i - 1);
		} else {
			return name;
		}
	}

	/**
	 * @param name
	 * @return the count or -1 if no count 
	 */
	private static int getCount(final String name) {
		int i = getCountIndex(name);

		if (i > -1) {
			// Parses the digits after the underscore; a counter beyond int range makes
			// Integer.parseInt throw NumberFormatException.
			return Integer.parseInt(name.substring(i));
		} else {
			return -1;
		}
	}
	
	/**
	 * @param finder
	 * @param id
	 * @return true if an object is using the id
	 */
	private static boolean isTaken(final DataObjectFinder finder, final String id, final IDataObject object) {
		// A null finder means there is no model to consult, so the id counts as free; it also
		// counts as free when the finder returns the object itself.
		if (finder != null) {
			IDataObject d = finder.getById(id);
			
			if (d != null && d != object) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * @param dataFlavors
	 * @return true if data flavours assume available Ecolego data (based on first flavour)
	 */
	public boolean isEcolegoContent(final DataFlavor[] dataFlavors) {
		// Only the first flavor is inspected; other flavors in the array are ignored.
		return 
			dataFlavors != null &&
			dataFlavors.length > 0 &&
			dataFlavors[0] instanceof EcolegoTransferable.AbstractEcolegoDataFlavor;
	}

	/**
	 * @param transferable
	 * @return true if the contents of the transferable object is accessible
	 */
	public boolean isValidContent(final Transferable transferable) {
		// For Ecolego content every id must still resolve in the source project, so a transferable
		// whose objects were deleted after the drag started or after a clipboard put becomes
		// invalid. Any other content is accepted only as a Java file list.
		if (isEcolegoContent(transferable.getTransferDataFlavors())) {
			EcolegoTransferable.TransferData data = getTransferData(transferable);
			
			if (data == null) {
				return false;
			} else {
				EcolegoProject sourceProject = getProject(data);
				
				if (sourceProject == null) {
					return false;
				} else {
					DataObjectFinder finder = sourceProject.getDataModel().getFinder();
					
					for (String id : data.getIds()) {
						if (finder.getById(id) == null) {
							return false;
						}
					}
					
					return true;
				}
			}
		} else {
			return transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		}
	}
	
	/**
	 * @param targetProject
	 * @param targetObject
	 * @param t
	 * @param dropAction
	 * @return true if the transfer is a valid transfer
	 */
	public boolean isValidTransfer(final EcolegoProject targetProject, final Object targetObject, 
			final Transferable t, final int dropAction) {
		// Content that is not Ecolego data can only be a file list here, because isValidContent
		// passed, and it is accepted for any target, even null. Ecolego content needs a target
		// project and object and is judged by the check for its transfer type; unknown types and
		// unreadable data are refused.
		if (!isValidContent(t)) {
			return false;
		} else if (isEcolegoContent(t.getTransferDataFlavors())) {
			if (targetProject == null) {
				return false;
			} else if (targetObject == null) {
				return false;
			} else {
				EcolegoTransferable.TransferData data = getTransferData(t);
				
				if (data != null) {
					if (data.getType() == EcolegoTransferable.ETransferType.CONNECTIONS) {
						return isValidConnectionTransfer(targetProject, targetObject, data, dropAction);
					} else if (data.getType() == EcolegoTransferable.ETransferType.BLOCKS) {
						return isValidBlockTransfer(targetProject, targetObject, data, dropAction);
					} else if (data.getType() == EcolegoTransferable.ETransferType.MATERIALS) {
						return isValidMaterialTransfer(targetProject, targetObject, data, dropAction);
					} else if (data.getType() == EcolegoTransferable.ETransferType.INDICES) {
						return isValidIndexTransfer(targetProject, targetObject, data, dropAction);
					} else if (data.getType() == EcolegoTransferable.ETransferType.INDEX_LISTS) {
						return isValidIndexListTransfer(targetProject, targetObject, data, dropAction);
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}

	protected boolean isValidConnectionTransfer(final EcolegoProject targetProject, final Object targetObject, 
			final EcolegoTransferable.TransferData data, final int dropAction) {
		// Connections can only be dropped on an off-diagonal matrix cell, whose two components
		// become the new source and target. Sub-system endpoints are allowed only when the data
		// holds connectors and no transfers, and each kind present must be addable between the two
		// components.
		if (targetObject instanceof MatrixCellInfo) {
			final MatrixCellInfo cell = (MatrixCellInfo) targetObject;
			
			if (!cell.isOffDiagonal()) {
				return false;
			} else {
				final IDataObject source = cell.getSourceComponent();
				final IDataObject target = cell.getTargetComponent();
				final boolean allConnectors = data.hasConnectors() && !data.hasTransfers();
				
				if (!allConnectors && (source instanceof ISubSystem || target instanceof ISubSystem)) {
					return false;
				} else if (data.hasTransfers() && !Transfer.canAddTransfer(source, target)) {
					return false;
				} else if (data.hasConnectors() && !Connector.canAddConnector(source, target)) {
					return false;
				} else {
					// A move is refused if any dropped object is not a connection, or already
					// links exactly this source and target, since moving it would change nothing;
					// copies skip this check.
					if (dropAction == DnDConstants.ACTION_MOVE) {
						for (IDataObject o : getObjects(data)) {
							if (o instanceof IConnection) {
								IConnection con = (IConnection) o;
								
								if (con.getSource() == source && con.getTarget() == target) {
									return false;
								}
							} else {
								return false;
							}
						}
					}
					
					return true;
				}
			}
		} else {
			return false;
		}
	}

	protected boolean isValidBlockTransfer(final EcolegoProject targetProject, final Object targetObject, 
			final EcolegoTransferable.TransferData data, final int dropAction) {
		// The first object's sub-system stands for the whole selection, which isValidSelection
		// keeps within one sub-system; the target sub-system is found differently for each target
		// kind below.
		ISubSystem targetSubSystem = null;
		List<IDataObject> objects = getObjects(data);
		ISubSystem sourceSubSystem = objects.get(0).getSubSystem();
		
		// On the matrix only diagonal cells accept blocks, and each object must pass
		// DomainUtil.isValidMove into the cell's sub-system. A move is also refused when a dropped
		// block is the cell's own component, or a non-block is already in that sub-system.
		if (targetObject instanceof MatrixCellInfo) {
			MatrixCellInfo cell = (MatrixCellInfo) targetObject;
			
			if (!cell.isOnDiagonal()) {
				return false;
			} else {
				targetSubSystem = cell.getSubSystem();
				
				for (IDataObject o : objects) {
					if (!DomainUtil.isValidMove(o, targetSubSystem)) {
						return false;
					}
				}
				
				if (dropAction == DnDConstants.ACTION_MOVE) {
					for (IDataObject o : objects) {
						if (o instanceof IBlock) {
							IBlock block = (IBlock) o;
							
							if (block == cell.getSourceComponent()) {
								return false;
							}
						} else if (o.getSubSystem() == targetSubSystem) {
							return false;
						}
					}

					return true;
				} else {
					return true;
				}
			}
		} else if (targetObject instanceof GraphInfo) {
			// For a graph drop the target sub-system is found through the mxCell id, which holds
			// its GUID string. A drop inside the source sub-system is accepted for any action;
			// otherwise each object must pass isValidMove, and control then reaches the final
			// return true.
			final GraphInfo info = (GraphInfo) targetObject;
			final mxCell subSystemCell = info.getTargetSubSystem();
			String guid = subSystemCell.getId();
			targetSubSystem = (ISubSystem) targetProject.getDataModel().getFinder().getByGUID(GUID.create(guid));
			
			if (targetSubSystem == sourceSubSystem) {
				return true;
			} else {
				for (IDataObject o : objects) {
					if (!DomainUtil.isValidMove(o, targetSubSystem)) {
						return false;
					}
				}
			}
		} else if (targetObject instanceof ISubSystem) {
			// A drop directly on a sub-system refuses a move into the sub-system the objects
			// already live in, but allows a copy there.
			targetSubSystem = (ISubSystem) targetObject;
			
			if (dropAction == DnDConstants.ACTION_MOVE && (targetSubSystem == sourceSubSystem)) {
				return false;
			} else {
				for (IDataObject o : objects) {
					if (!DomainUtil.isValidMove(o, targetSubSystem)) {
						return false;
					}
				}
				
				return true;
			}
		} else {
			return false;
		}
		
		return true;
	}

	protected boolean isValidMaterialTransfer(final EcolegoProject targetProject, final Object targetObject, 
			final EcolegoTransferable.TransferData data, final int dropAction) {
		// Materials cannot be dropped on the matrix or the graph, and a move within one project is
		// refused, which leaves copies and moves between projects.
		final EcolegoProject sourceProject = getProject(data);
		
		if (targetObject instanceof MatrixCellInfo ||
			targetObject instanceof GraphInfo) {
			return false;
		} else if (sourceProject == targetProject && dropAction == DnDConstants.ACTION_MOVE) {
			return false;
		} else {
			return true;
		}
	}

	protected boolean isValidIndexTransfer(final EcolegoProject targetProject, final Object targetObject, 
			final EcolegoTransferable.TransferData data, final int dropAction) {
		// Same rules as for materials: matrix and graph targets are refused, as is a move inside
		// one project.
		final EcolegoProject sourceProject = getProject(data);
		
		if (targetObject instanceof MatrixCellInfo ||
			targetObject instanceof GraphInfo) {
			return false;
		} else if (sourceProject == targetProject && dropAction == DnDConstants.ACTION_MOVE) {
			return false;
		} else {
			return true;
		}
	}

	protected boolean isValidIndexListTransfer(final EcolegoProject targetProject, final Object targetObject, 
			final EcolegoTransferable.TransferData data, final int dropAction) {
		// Index lists accept any target object; only a move inside the same project is refused.
		final EcolegoProject sourceProject = getProject(data);
		
		if (sourceProject == targetProject && dropAction == DnDConstants.ACTION_MOVE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Handles a drop of connections on a component pair. A copy clones them onto that pair; a move
	 * between projects copies them, brings over images and Java functions, deletes the originals
	 * from the source project and revalidates invalid objects in the target; a move within one
	 * project re-points the existing connections. Returns null if anything throws, after logging.
	 */
	public List<IDataObject> transfer(final EcolegoProject targetProject, final IComponent source, final IComponent target, 
			final Transferable t, final int dropAction) {
		List<IDataObject> transferredObjects = null;
		// wasChanging holds the validation flag, and the finally block puts it back even when the
		// transfer fails.
		boolean wasChanging = targetProject.getDataModel().isValidationEnabled();
		
		try {
			targetProject.getDataModel().setValidationEnabled(false);
			final EcolegoTransferable.TransferData data = getTransferData(t);
			final EcolegoProject sourceProject = getProject(data);
			final List<IDataObject> objects = getObjects(data);
			final boolean betweenProjects = sourceProject != targetProject;
			final boolean copy = dropAction == DnDConstants.ACTION_COPY;
			
			if (copy) {
				transferredObjects = copyConnectionsTo(targetProject, source, target, objects);
			} else if (betweenProjects) {
				transferredObjects = copyConnectionsTo(targetProject, source, target, objects);
				copyResources(targetProject, objects);
				remove(sourceProject, objects);
				targetProject.getDataModel().revalidate(ERevalidationCommand.INVALID);
			} else {
				transferredObjects = moveConnectionsTo(targetProject, source, target, objects);
			}
		} catch (final Exception e) {
			Resources.log("Failed to transfer data", e);
			e.printStackTrace();
		} finally {
			targetProject.getDataModel().setValidationEnabled(wasChanging);
		}
		
		return transferredObjects;
	}
		
	/**
	 * Transfer parts of some data from one place to another (which might be the same).
	 * @param targetProject project to which to transfer the data (not necessarily the same as the source project)
	 * @param targetObject the target object to which the data should be transferred
	 * @param transferable the transferable
	 * @param dropAction the drop action (copy or move)
	 */
	public List<IDataObject> transfer(final EcolegoProject targetProject, final Object targetObject, final Transferable transferable, 
			final int dropAction) {
		// Invalid transfers throw IllegalArgumentException, so callers should test isValidTransfer
		// first; file lists go to transferFiles before any Ecolego data is read.
		if (!isValidTransfer(targetProject, targetObject, transferable, dropAction)) {
			throw new IllegalArgumentException("Cannot transfer to " + targetObject);
		} else if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return transferFiles(targetProject, targetObject, transferable, dropAction);
		} else {
			final boolean wasChanging = targetProject.getDataModel().isValidationEnabled();
			List<IDataObject> copies = null;

			try {
				targetProject.getDataModel().setValidationEnabled(false);
				final EcolegoTransferable.TransferData data = getTransferData(transferable);
				final List<IDataObject> transferObjects = getObjects(data);
				final EcolegoProject sourceProject = getProject(data);
				final boolean betweenProjects = sourceProject != targetProject;
				final boolean copy = dropAction == DnDConstants.ACTION_COPY;

				// Mirrors the connection overload: a copy clones, a move between projects copies
				// and then removes the originals, and a move within one project rearranges in
				// place.
				if (copy) {
					// Index list content is routed to copyIndexLists when getTransferDataFlavors
					// returns the INDEX_LISTS_DATA_FLAVOR object itself; a same-project move of
					// such content reaches no branch and leaves copies as null.
					if (transferable.getTransferDataFlavors() == EcolegoTransferable.INDEX_LISTS_DATA_FLAVOR) {
						copies = copyIndexLists(targetProject, transferObjects);
					} else {
						copies = copy(targetProject, transferObjects, targetObject);
					}
				} else if (betweenProjects) {
					if (transferable.getTransferDataFlavors() == EcolegoTransferable.INDEX_LISTS_DATA_FLAVOR) {
						copies = copyIndexLists(targetProject, transferObjects);
					} else {
						copies = copy(targetProject, transferObjects, targetObject);
					}

					// Resources are copied while the originals still exist, because copyResources
					// finds the source project through the data model of the first transferred
					// object; remove runs only afterwards.
					copyResources(targetProject, transferObjects);
					remove(sourceProject, transferObjects);
					targetProject.getDataModel().revalidate(ERevalidationCommand.INVALID);
				} else if (transferable.getTransferDataFlavors() != EcolegoTransferable.INDEX_LISTS_DATA_FLAVOR) {
					copies = move(targetProject, transferObjects, targetObject);
				}

				// A move between projects already copied resources in its branch, so this adds
				// them only for copies between projects.
				if (betweenProjects && copy) {
					copyResources(targetProject, transferObjects);
				}
			} finally {
				targetProject.getDataModel().setValidationEnabled(wasChanging);
			}
			
			return copies;
		}
	}

	private List<IDataObject> transferFiles(final EcolegoProject targetProject, final Object targetObject,
			final Transferable transferable, final int dropAction) {
		// Opens each dropped file with the extension "eco" or "eas" as a workspace project and
		// ignores other files. Nothing is added to the returned list, so callers get an empty
		// list, also after a read failure, which is only printed.
		final List<IDataObject> imported = new ArrayList<IDataObject>();
		
		try {
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
			
			for (File file : files) {
				String ext = IOUtil.getExtension(file);
				
				if ("eco".equals(ext) || "eas".equals(ext)) {
					Workspace.getWorkspace().openProject(file);
				}
			}
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return imported;
	}

	private ISubSystem getTargetSubSystem(final Object targetObject, final DataObjectFinder targetFinder, 
			final int dropAction) {
		final ISubSystem targetSubSystem;
		
		// On the matrix the cell's tree node sits under its sub-system node, so the parent's user
		// object is the sub-system. For the graph the cell id is parsed as a GUID and looked up in
		// the target finder. Other target kinds give null.
		if (targetObject instanceof MatrixCellInfo) {
			final MatrixCellInfo point = (MatrixCellInfo) targetObject;
			final DefaultMutableTreeNode targetNode = point.getNode();
			final DefaultMutableTreeNode targetSubSystemNode = (DefaultMutableTreeNode) targetNode.getParent();
			targetSubSystem = (ISubSystem) targetSubSystemNode.getUserObject();
		} else if (targetObject instanceof GraphInfo) {
			final GraphInfo info = (GraphInfo) targetObject;
			final mxCell subSystemCell = info.getTargetSubSystem();
			String guid = subSystemCell.getId();
			return (ISubSystem) targetFinder.getByGUID(GUID.create(guid));
		} else if (targetObject instanceof ISubSystem) {
			targetSubSystem = (ISubSystem) targetObject;
		} else {
			targetSubSystem = null;
		}
		
		return targetSubSystem;
	}
	
	private DefaultMutableTreeNode getTargetNode(Object targetObject, final DataObjectFinder targetFinder, 
			final int dropAction) {
		DefaultMutableTreeNode targetSubSystemNode = null;		
		final DefaultMutableTreeNode targetNode;
		
		// Returns the tree node at whose position copies are inserted: the matrix cell's own node,
		// or for a copy onto a sub-system or graph the first child of that sub-system's node, so
		// copies go to the top. A move onto a sub-system or graph gives null, which move treats as
		// append, as does a sub-system without a matrix node.
		if (targetObject instanceof MatrixCellInfo) {
			final MatrixCellInfo point = (MatrixCellInfo) targetObject;
			targetNode = point.getNode();
		} else if (targetObject instanceof ISubSystem || targetObject instanceof GraphInfo) {
			targetObject = getTargetSubSystem(targetObject, targetFinder, dropAction);
			
			if (DnDConstants.ACTION_MOVE == dropAction) {
				// No target node when moving; the objects are appended to the sub-system
				targetNode = null;
			} else {
				final ISubSystem targetSubSystem = (ISubSystem) targetObject;
				final EcolegoProject targetProject = EcolegoProject.getProject((ISubSystem) targetObject);
				final MatrixTreeNodeFactory nodeFactory = targetProject.getPresentationModel().getTreeConnectionModel().getTreeNodeFactory();
				targetSubSystemNode = nodeFactory.getNodeForValue(targetSubSystem);				
				targetNode = targetSubSystemNode != null ? (DefaultMutableTreeNode) targetSubSystemNode.getChildAt(0) : null;
			}
		} else {
			targetNode = null;
		}
		
		return targetNode;	
	}
	
	private GraphInfo getTargetCell(final Object targetObject, final EcolegoProject targetProject, final int dropAction) {
		// Matrix and sub-system targets become a GraphInfo for the sub-system's cell with both
		// coordinates 0, which copyGraphVertices uses as the drop position.
		if (targetObject instanceof GraphInfo) {
			return (GraphInfo) targetObject;
		} else {
			final ISubSystem sub = getTargetSubSystem(targetObject, targetProject.getDataModel().getFinder(), dropAction);
			final mxCell cell = targetProject.getPresentationModel().getGraphModel().getCell((IBlock) sub);
			return new GraphInfo(cell, 0, 0);
		}
	}
	
	/**
	 * Copies the second entry of the other model's full sub-system hierarchy, with everything
	 * inside it, into targetSubSystem through copy; that hierarchy list must hold at least two
	 * entries. Validation stays off during the copy and its old value is restored afterwards.
	 */
	public void importModel(final EcolegoProject targetProject, final ISubSystem targetSubSystem, final DataModel model) {
		final boolean wasChanging = targetProject.getDataModel().isValidationEnabled();
		
		try {
			targetProject.getDataModel().setValidationEnabled(false);
			IDataObject externalSubSystem = (IDataObject) model.getFinder().getFullSubSystemHierarchy().get(1);
			List<IDataObject> transferObjects = Arrays.asList(externalSubSystem);
			copy(targetProject, transferObjects, targetSubSystem);
		} finally {
			targetProject.getDataModel().setValidationEnabled(wasChanging);
		}
	}
	
	/**
	 * Copies what the transferred blocks need from the source project's storage: image files that
	 * the target repository lacks, and Java user-defined functions referenced by any transferred
	 * block whose name is still free in the target, together with their code files.
	 */
	private void copyResources(final EcolegoProject targetProject, final List<IDataObject> transferObjects) {
		final List<IBlock> toTransfer = findBlocks(transferObjects);
		final EcolegoProject sourceProject = DataModel.getDataModel(transferObjects.get(0)).getParent();
		final ImageRepository sourceRep = sourceProject.getImageRepository();
		final ImageRepository targetRep = targetProject.getImageRepository();
		
		// An image is copied only when the source has it and the target has no file of that name,
		// so existing target images are never overwritten.
		for (IBlock d : toTransfer) {
			if (sourceRep.containsImage(d.getImageFileName()) && !targetRep.containsImage(d.getImageFileName())) {
				targetRep.addFile(sourceRep.getFile(d.getImageFileName()));
			}
		}
		
		/*
		 * Copy functions
		 */
		final List<UserDefinedFunction> functions = 
			sourceProject.getDataModel().getFunctionModel().getUserDefinedFunctions(FunctionFactory.ESourceType.JAVA);
		
		if (!CollectionUtil.isEmpty(functions)) {
			final List<UserDefinedFunction> functionsToCopy = new ArrayList<UserDefinedFunction>();
			
			// A function is kept when at least one object referring to it is among the transferred
			// blocks; the break stops at the first match so the function is added once.
			for (UserDefinedFunction function : functions) {
				Set<EntryDataObject<?>> edos = sourceProject.getDataModel().getFinder().getObjectsReferringTo(function);
				
				for (EntryDataObject<?> edo : edos) {
					if (toTransfer.contains(edo)) {
						functionsToCopy.add(function);
						break;
					}
				}
			}
			
			FunctionModel targetFunctionModel = targetProject.getDataModel().getFunctionModel();
			Iterator<UserDefinedFunction> i = functionsToCopy.iterator();
			
			// Functions whose name already exists in the target are dropped, so the target keeps
			// its own version and no duplicate is added.
			while (i.hasNext()) {
				UserDefinedFunction function = i.next();
				
				if (targetFunctionModel.getByName(function.getName()) != null) {
					i.remove();
				}
			}
			
			if (functionsToCopy.size() > 0) {
				// functionsNotToCopy is the same list object as functions; after removeAll it
				// holds every Java function that is not being copied, including those dropped for
				// a name clash, and their "<name>.java" files are excluded below.
				final List<UserDefinedFunction> functionsNotToCopy = functions;
				functionsNotToCopy.removeAll(functionsToCopy);
			
				final Set<String> functionFilesNotToCopy = new HashSet<String>();
				
				for (UserDefinedFunction f : functionsNotToCopy) {
					functionFilesNotToCopy.add(f.getName() + ".java");
				}

				for (UserDefinedFunction f : functionsToCopy) {
					UserDefinedFunction clone = DataObjectFactory.clone(f);
					
					try {
						targetFunctionModel.add(clone);
					} catch (Exception e) {
						Resources.log("Error copying function " + f, e);
					}
				}

				// Copy the actual code files also
				
				final File sourceFunctionHome = sourceProject.getFunctionsHome();
				final File targetFunctionHome = targetProject.getFunctionsHome();
				final File[] files = sourceFunctionHome.listFiles();
				String[] targetFileNames = targetFunctionHome.list();
				List<String> targetFileSet = targetFileNames != null ? Arrays.asList(targetFileNames) : Collections.emptyList(); 
				
				if (files != null) {
					// Copies every file of the source functions folder except the excluded
					// function files and names already present in the target. listFiles and list
					// return null for a missing folder, which the null checks turn into no work,
					// and each failed file copy is logged on its own.
					for (File file : files) {
						String fileName = file.getName();
						
						if (!functionFilesNotToCopy.contains(fileName) && !targetFileSet.contains(fileName)) {
							try {
								IOUtil.copyFile(file, new File(targetFunctionHome, fileName));
							} catch (IOException e) {
								Resources.log("Error copying function file " + file, e);
							}
						}
					}
				}
			}
		}
	}

	protected void arrangeMatrix(final List<IDataObject> objects, final Map<String, IDataObject> map, 
			final DefaultMutableTreeNode targetNode, 
			final MatrixTreeConnectionModel sourceMatrix, final MatrixTreeConnectionModel targetMatrix) {
		// Only block selections get matrix nodes. Source nodes of selected sub-systems and
		// components are collected in selection order, skipping objects without a node.
		if (objects.get(0) instanceof IBlock) {
			final List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
			
			for (int i = 0; i < objects.size(); i++) {
				final IDataObject object = objects.get(i);
				
				if (object instanceof ISubSystem || object instanceof IComponent) {
					DefaultMutableTreeNode sourceNode = sourceMatrix.getTreeNodeFactory().getNodeForValue(object);
					
					if (sourceNode != null) {
						nodes.add(sourceNode);
					}
				}
			}
			
			DefaultMutableTreeNode targetSubSystemNode = (DefaultMutableTreeNode) targetNode.getParent();
			// The insert position is the target node's index within its sub-system node; an empty
			// placeholder there is removed first, so the copies take its slot.
			int targetPos = targetSubSystemNode.getIndex(targetNode);
			
			// Remove an empty target node from the matrix but keep its parent reference
			if (targetNode.getUserObject() == null) {
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) targetNode.getParent();
				targetMatrix.remove(targetNode);
				targetNode.setParent(parent);
			}
	
			copyMatrix(nodes, map, targetSubSystemNode, targetPos, sourceMatrix, targetMatrix);
		}
	}

	protected List<IDataObject> copy(final EcolegoProject targetProject, 
			final List<IDataObject> objects, final Object targetObject) {
		// Results follow the order of the input objects and are read from the lookup by source id,
		// so an object without an entry in the map gives a null element.
		List<IDataObject> copies = new ArrayList<IDataObject>();
		final MatrixTreeConnectionModel targetMatrix = targetProject.getPresentationModel().getTreeConnectionModel();
		final EcolegoGraph targetGraph = targetProject.getPresentationModel().getGraphModel();
		final boolean wasTrackChanges = targetProject.isTrackingChanges();
		final boolean wasValidationEnabled = targetProject.getDataModel().isValidationEnabled();
		final MatrixTreeConnectionModel.CreationMode oldCreationMode = targetMatrix.getCreationMode();
		
		// Matrix creation, change tracking, validation and graph events are suspended while the
		// copy is built. All are restored in the finally block.
		targetMatrix.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);
		targetProject.setTrackChanges(false);
		targetProject.getDataModel().setValidationEnabled(false);
		targetGraph.setSilent(true);
		
		// The target sub-system is resolved once for the copy action, so a matrix cell target
		// resolves to the sub-system that owns the cell's node.
		final ISubSystem targetSubSystem = getTargetSubSystem(targetObject, targetProject.getDataModel().getFinder(), 
				DnDConstants.ACTION_COPY);
					
		try {
			final IDataObject firstObject = objects.get(0);
			final DataModel sourceDataModel = DataModel.getDataModel(firstObject);
			final DataObjectFinder sourceFinder = sourceDataModel.getFinder();
			final Map<String, IDataObject> lookup = new HashMap<String, IDataObject>();
			
			// Selected sub-systems are cloned first with their whole hierarchy, so every nested
			// sub-system id is in the lookup before components look up their new parent.
			for (final IDataObject o : objects) {
				if (o instanceof ISubSystem) {
					copySubSystems(lookup, sourceFinder, (ISubSystem) o, targetSubSystem, targetProject.getDataModel().getBlockModel());
				}
			}
			
			final ISubSystem sourceSubSystem = firstObject.getSubSystem();
											
			// Objects at the top of the selection share firstObject's sub-system, which maps to
			// the target sub-system; objects without a sub-system use the null key, which maps to
			// the target project's root sub-system.
			if (sourceSubSystem != null) {
				lookup.put(sourceSubSystem.getId(), targetSubSystem);
			} else {
				lookup.put(null, targetProject.getDataModel().getRootSubSystem());
			}
	
			// Components are added while the matrix creation mode is CREATE_NOTHING; their matrix
			// nodes come from arrangeMatrix instead.
			copyComponents(objects, sourceFinder, lookup, targetProject.getDataModel().getBlockModel());
			
			// Matrix nodes are built only in CREATE mode and when the source data model belongs to
			// a project, since the source matrix is needed; they are placed before connections are
			// copied.
			if (creationMode == CREATE && sourceDataModel.getParent() != null) {
				DefaultMutableTreeNode targetNode = getTargetNode(targetObject, targetProject.getDataModel().getFinder(), 
						DnDConstants.ACTION_COPY);
				arrangeMatrix(objects, lookup, targetNode, 
						sourceDataModel.getParent().getPresentationModel().getTreeConnectionModel(),
						targetProject.getPresentationModel().getTreeConnectionModel());
			}
	
			// The original creation mode comes back before connections are added, so new
			// connections are handled under the target matrix's usual mode.
			targetMatrix.setCreationMode(oldCreationMode);
			// Only connections with both ends inside the selection are copied, and their new ends
			// come from the lookup.
			copyConnections(objects, sourceFinder, lookup, targetProject.getDataModel().getBlockModel());
			
			if (creationMode == CREATE && sourceDataModel.getParent() != null) {
				// Graph cells are cloned after connections because updateChildren needs every
				// cloned block, connections included, to be in the lookup.
				GraphInfo targetCell = getTargetCell(targetObject, targetProject, DnDConstants.ACTION_COPY);
				copyGraphVertices(objects, lookup, targetCell, 
						sourceDataModel.getParent().getPresentationModel().getGraphModel(),
						targetProject.getPresentationModel().getGraphModel());
			}
	
			targetGraph.setSilent(false);
			// Copies between projects also bring over what the clones reference in other models:
			// materials, updating those with the same id, decay pairs, index lists, reusing those
			// with the same id, then re-link clone index lists, rebind categories and tags by name
			// and match the simulation output selection. Within one project only material
			// selections are copied here.
			final boolean betweenProjects = targetProject != DataModel.getDataModel(firstObject).getParent();
			
			if (betweenProjects) {
				copyMaterials(objects, lookup, targetProject.getDataModel().getMaterialModel(), true);
				copyRadionuclideChains(objects, sourceFinder, lookup, targetProject.getDataModel().getNuclideDecayModel());
				List<EcolegoIndexList> requiredIndexLists = findIndexLists(objects);
				copyIndexLists(requiredIndexLists, sourceFinder, lookup, targetProject.getDataModel().getIndexListModel(), false);
				updateIndexLists(objects, sourceFinder, lookup, targetProject);
				updateCategories(lookup, targetProject);
				updateSimulationOutputs(lookup, objects, sourceDataModel.getSimulationSettings(), targetProject.getDataModel().getSimulationSettings());
			} else if (firstObject instanceof IMaterial) {
				copyMaterials(objects, lookup, targetProject.getDataModel().getMaterialModel(), false);
			}
	
			// Equations and GUID references are rewritten last, when the lookup holds every clone,
			// material and index list they may point to.
			updateEquations(objects, sourceFinder, lookup, targetProject);			
			updateGUIDs(objects, sourceFinder, lookup, targetProject);
			
			for (final IDataObject object : objects) {
				copies.add(lookup.get(object.getId()));
			}
		} finally {
			targetMatrix.setCreationMode(oldCreationMode);
			targetGraph.setSilent(false);
			targetProject.getDataModel().setValidationEnabled(wasValidationEnabled);
			targetProject.setTrackChanges(wasTrackChanges);
		}
		
		// Tracking is reported after its flag is restored, and only when it was on before; the
		// tracker receives the source objects and the target sub-system.
		if (wasTrackChanges) {
			targetProject.getChangeTracker().notifyCopy(objects, targetSubSystem);
		}
		
		return copies;
	}

	protected List<IDataObject> copyIndexLists(final EcolegoProject targetProject, 
			final List<IDataObject> objects) {
		// Every object must be an EcolegoIndexList. Validation and tracking are suspended while
		// the lists are copied and restored in finally; no change tracker notice is sent.
		List<IDataObject> copies = new ArrayList<IDataObject>();
		final boolean wasTrackChanges = targetProject.isTrackingChanges();
		final boolean wasValidationEnabled = targetProject.getDataModel().isValidationEnabled();
		targetProject.setTrackChanges(false);
		targetProject.getDataModel().setValidationEnabled(false);
		
		try {
			final EcolegoIndexList firstObject = (EcolegoIndexList) objects.get(0);
			final DataModel sourceDataModel = DataModel.getDataModel(firstObject);
			final DataObjectFinder sourceFinder = sourceDataModel.getFinder();
			final Map<String, IDataObject> lookup = new HashMap<String, IDataObject>();
			final boolean betweenProjects = targetProject != sourceDataModel.getParent();
			
			List<EcolegoIndexList> lists = new ArrayList<EcolegoIndexList>();
			
			for (IDataObject d : objects) {
				lists.add((EcolegoIndexList) d);
			}

			// createDuplicate is true, so a new list is always created, renamed when its id is
			// already used in the target.
			copyIndexLists(lists, sourceFinder, lookup, targetProject.getDataModel().getIndexListModel(), true);

			if (!betweenProjects && firstObject instanceof IMaterial) {
				copyMaterials(objects, lookup, targetProject.getDataModel().getMaterialModel(), false);
			}
			
			for (final IDataObject object : objects) {
				copies.add(lookup.get(object.getId()));
			}
		} finally {
			targetProject.getDataModel().setValidationEnabled(wasValidationEnabled);
			targetProject.setTrackChanges(wasTrackChanges);
		}
		
		return copies;
	}

	private void copyGraphVertices(final List<IDataObject> objects, final Map<String, IDataObject> lookup, 
			final GraphInfo targetInfo, 
			final EcolegoGraph sourceGraph, final EcolegoGraph targetGraph) {
		// Copied cells keep their layout relative to one another, using the smallest source x and
		// y as the offset. Example: cells at (100, 50) and (160, 80) dropped at (20, 30) give an
		// offset of (-80, -20), so the clones land at (20, 30) and (80, 60). Blocks without a
		// source cell are skipped, and without a target cell nothing is drawn.
		final mxCell targetCell = targetInfo.getTargetSubSystem();
		
		if (targetCell != null) {
			double transX = Double.POSITIVE_INFINITY;
			double transY = Double.POSITIVE_INFINITY;
			
			for (final IDataObject object : objects) {
				if (object instanceof IBlock) {
					final mxCell cell = sourceGraph.getCell((IBlock) object);
					
					if (cell != null) {
						transX = Math.min(cell.getGeometry().getX(), transX);
						transY = Math.min(cell.getGeometry().getY(), transY);
					}
				}
			}
			
			final double targetX = targetInfo.getTargetPosition().getX() - transX;
			final double targetY = targetInfo.getTargetPosition().getY() - transY;
			
			for (final IDataObject object : objects) {
				if (object instanceof IBlock) {
					final mxCell cell = sourceGraph.getCell((IBlock) object);
					
					if (cell != null) {
						// Each cell is cloned through the source graph, shifted, given new ids and
						// labels for itself and its children, then added under the target
						// sub-system cell.
						final mxCell clone = (mxCell) sourceGraph.cloneCells(new Object[] { cell })[0];
						clone.getGeometry().setX(clone.getGeometry().getX() + targetX);
						clone.getGeometry().setY(clone.getGeometry().getY() + targetY);
						updateChildren(clone, lookup, sourceGraph, targetGraph);
						targetGraph.addCell(clone, targetCell);
					}
				}
			}
		}
	}

	private void updateChildren(final mxCell clone, final Map<String, IDataObject> lookup, 
			final EcolegoGraph sourceGraph, final EcolegoGraph targetGraph) {
		// Walks the cloned cell tree; each cell's id becomes the GUID of the cloned data object
		// found through the original object's id, and its label is rebuilt from the clone. Every
		// cell in the tree must map to a block in the lookup.
		if (clone != null) {
			final IDataObject origDataObject = sourceGraph.getObject(clone);
			final IDataObject clonedDataObject = lookup.get(origDataObject.getId());
			clone.setId(clonedDataObject.getGUID().toString());
			clone.setValue(sourceGraph.createLabel((IBlock) clonedDataObject));
			targetGraph.notifyAdded((IBlock) clonedDataObject, clone);
			
			for (int i = 0; i < clone.getChildCount(); i++) {
				updateChildren((mxCell) clone.getChildAt(i), lookup, sourceGraph, targetGraph);
			}
		}
	}

	protected void updateCategories(final Map<String, IDataObject> lookup, final EcolegoProject targetProject) {
		final AnnotationModel annotationModel = targetProject.getDataModel().getAnnotationModel();
		
		// Category and tags are matched by name in the target project's annotation model. This
		// covers every value in the lookup, including reused existing materials and index lists
		// and the target sub-system.
		for (IDataObject o : lookup.values()) {
			if (o.getCategory() != null) {
				final String categoryName = o.getCategory().getName();
				o.setCategory(annotationModel.getCategory(categoryName));
			}
			
			final Set<ITag> tags = o.getTags();
			
			if (!CollectionUtil.isEmpty(tags)) {
				final Set<ITag> newTags = new HashSet<ITag>();
				
				for (ITag tag : tags) {
					newTags.add(annotationModel.getTag(tag.getName()));
				}
				
				o.setTags(newTags);
			}
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void updateGUIDs(final List<IDataObject> objects, final DataObjectFinder sourceFinder, 
			final Map<String, IDataObject> lookup, final EcolegoProject targetProject) {
		// For each referencing object the clone is found by source id, and GUIDs held by the
		// original are translated into GUIDs of the matching clones.
		final List<IDataObject> referencingObjects = findGUIDreferencingObjects(objects);
		
		for (IDataObject d : referencingObjects) {
			IDataObject c = lookup.get(d.getId());
			
			if (d instanceof IModelInterface) {
				IModelInterface orig = (IModelInterface) d;
				IModelInterface clone = (IModelInterface) c;
				
				List<GUID> oldGUIDs = orig.getInterfaceObjects();
				List<GUID> newGUIDs = new ArrayList<GUID>();
				
				// Interface GUIDs that no longer resolve in the source model are dropped first, so
				// the next loop only meets resolvable objects; the removal acts on the list
				// returned by getInterfaceObjects.
				Iterator<GUID> it = oldGUIDs.iterator();
				
				while (it.hasNext()) {
					IDataObject oldObject = (IDataObject) sourceFinder.getByGUID(it.next());
					
					if (oldObject == null) {
						it.remove();
					}
				}
				
				// Each remaining source object must have a clone in the lookup. newGUIDs stays
				// index-aligned with oldGUIDs, so the per-GUID auto and multiple connection flags
				// are copied pairwise below.
				for (GUID oldGUID : oldGUIDs) {
					IDataObject oldObject = (IDataObject) sourceFinder.getByGUID(oldGUID);
					IDataObject newObject = lookup.get(oldObject.getId());
					newGUIDs.add(newObject.getGUID());
				}
				
				clone.setInterfaceObjects(newGUIDs);
				
				for (int i = 0; i < oldGUIDs.size(); i++) {
					GUID oldGUID = oldGUIDs.get(i);
					GUID newGUID = newGUIDs.get(i);
					clone.setAllowAutoConnections(newGUID, orig.isAllowAutoConnections(oldGUID));
					clone.setAllowMultipleConnections(newGUID, orig.isAllowMultipleConnections(oldGUID));
				}
			} else if (d instanceof Connector) {
				Connector orig = (Connector) d;
				Connector clone = (Connector) c;
				List<Pair<GUID>> oldGUIDs = orig.getModelConnections();
				List<Pair<GUID>> newGUIDs = new ArrayList<Pair<GUID>>();
				
				// Each pair's source and target must resolve in the source model and have clones
				// in the lookup; the new pairs keep the order of the old ones.
				for (Pair<GUID> oldGUID : oldGUIDs) {
					IDataObject oldSource = (IDataObject) sourceFinder.getByGUID(oldGUID.getSource());
					IDataObject newSource = lookup.get(oldSource.getId());
					IDataObject oldTarget = (IDataObject) sourceFinder.getByGUID(oldGUID.getTarget());
					IDataObject newTarget = lookup.get(oldTarget.getId());
					newGUIDs.add(new Pair<GUID>(newSource.getGUID(), newTarget.getGUID()));
				}
				
				clone.setModelConnections(newGUIDs);
			} else if (d instanceof GeneralVariable) {
				GeneralVariable orig = (GeneralVariable) d;
				GeneralVariable clone = (GeneralVariable) c;
				List<EntryDataObject<?>> oldAvailables = orig.getAvailableObjects();
				List<EntryDataObject<?>> newAvailables = new ArrayList<EntryDataObject<?>>();
				
				// Null entries are dropped, and available objects that were not copied keep
				// pointing at the original object.
				for (EntryDataObject<?> oldAvailable : oldAvailables) {
					if (oldAvailable != null) {
						EntryDataObject<?> newAvailable = (EntryDataObject<?>) lookup.get(oldAvailable.getId());
						
						if (newAvailable != null) {
							newAvailables.add(newAvailable);
						} else {
							newAvailables.add(oldAvailable);
						}
					}
				}
				
				clone.setAvailableObjects((List) newAvailables);
			}
		}
			
	}

	private void updateEquations(final List<IDataObject> objects, final DataObjectFinder sourceFinder, 
			final Map<String, IDataObject> lookup, final EcolegoProject targetProject) {
		// For each equation holder, every index combination of the original is mapped onto the
		// clone's index lists, and the entry found there receives rewritten equations.
		final List<EntryDataObject<?>> allObjects = findEquationObjects(objects);
		
		for (EntryDataObject<?> edo : allObjects) {
			EntryDataObject<?> clone = (EntryDataObject<?>) lookup.get(edo.getId());
			final Iterator<Object[]> i = DomainUtil.iterateIndices(edo, false, true, false);
			
			while (i.hasNext()) {
				final Object[] indices = i.next();
				final Object[] clonedIndices = getClonedIndices(clone, indices);
				
				// Combinations that cannot be matched in the clone, and empty source entries, are
				// skipped.
				if (clonedIndices != null) {
					if (edo.get(indices) != null) {
						final ValueContainerEntry entry = edo.get(indices);
						final ValueContainerEntry clonedEntry = clone.get(clonedIndices);
						updateEntry(lookup, entry, clonedEntry);
					}
				}
			}
		}
	}

	private Object[] getClonedIndices(final EntryDataObject<?> clone, final Object[] indices) {
		// Each source index is matched by its id string against the clone's index lists in order,
		// taking the first hit. If a position has no match, null is returned and that combination
		// is skipped.
		final Object[] clonedIndices = new Object[indices.length];
		IIndex index = null;
		
		for (int i = 0; i < clonedIndices.length; i++) {
			final String id = indices[i].toString();
			
			for (EcolegoIndexList list : clone.getIndexLists()) {
				index = list.getById(id);
				
				if (index != null) {
					clonedIndices[i] = index;
					break;
				}
			}
			
			if (index == null) {
				return null;
			}
		}
		
		return clonedIndices;
	}

	private void updateEntry(final Map<String, IDataObject> lookup, 
			final ValueContainerEntry entry, final ValueContainerEntry clonedEntry) {
		// Rewrites every equation field of the entry by its type and sets the result on the
		// clone's entry, which must be of the same class; entry types not listed keep their copied
		// equations.
		if (entry instanceof ExpressionEntry) {
			Equation equation = updateEquation(lookup, ((ExpressionEntry) entry).getEquation());
			((ExpressionEntry) clonedEntry).setEquation(equation);
		} else if (entry instanceof CompartmentEntry) {
			Equation equation = updateEquation(lookup, ((CompartmentEntry) entry).getInitialCondition());
			((CompartmentEntry) clonedEntry).setInitialCondition(equation);
			equation = updateEquation(lookup, ((CompartmentEntry) entry).getDifferentialEquation());
			((CompartmentEntry) clonedEntry).setDifferentialEquation(equation);
		} else if (entry instanceof TransferEntry) {
			Equation equation = updateEquation(lookup, ((TransferEntry) entry).getTransferEquation());
			((TransferEntry) clonedEntry).setTransferEquation(equation);
			equation = updateEquation(lookup, ((TransferEntry) entry).getTransferEvent());
			((TransferEntry) clonedEntry).setTransferEvent(equation);
		} else if (entry instanceof DelayEntry) {
			Equation equation = updateEquation(lookup, ((DelayEntry) entry).getTarget());
			((DelayEntry) clonedEntry).setTarget(equation);
			equation = updateEquation(lookup, ((DelayEntry) entry).getDelayTime());
			((DelayEntry) clonedEntry).setDelayTime(equation);
		} else if (entry instanceof DiscreteEventEntry) {
			Equation equation = updateEquation(lookup, ((DiscreteEventEntry) entry).getFirstExpression());
			((DiscreteEventEntry) clonedEntry).setFirstExpression(equation);
			equation = updateEquation(lookup, ((DiscreteEventEntry) entry).getSecondExpression());
			((DiscreteEventEntry) clonedEntry).setSecondExpression(equation);
		} else if (entry instanceof RecorderEntry) {
			Equation equation = updateEquation(lookup, ((RecorderEntry) entry).getTargetExpression());
			((RecorderEntry) clonedEntry).setTargetExpression(equation);
			equation = updateEquation(lookup, ((RecorderEntry) entry).getStartRecordingEvent());
			((RecorderEntry) clonedEntry).setStartRecordingEvent(equation);
			equation = updateEquation(lookup, ((RecorderEntry) entry).getResetEvent());
			((RecorderEntry) clonedEntry).setResetEvent(equation);
			equation = updateEquation(lookup, ((RecorderEntry) entry).getStopRecordingEvent());
			((RecorderEntry) clonedEntry).setStopRecordingEvent(equation);
		} else if (entry instanceof SnapshotEntry) {
			Equation equation = updateEquation(lookup, ((SnapshotEntry) entry).getSnapshotTarget());
			((SnapshotEntry) clonedEntry).setSnapshotTarget(equation);	
			equation = updateEquation(lookup, ((SnapshotEntry) entry).getSnapshotEvent());
			((SnapshotEntry) clonedEntry).setSnapshotEvent(equation);	
			equation = updateEquation(lookup, ((SnapshotEntry) entry).getSnapshotInitialValue());
			((SnapshotEntry) clonedEntry).setSnapshotInitialValue(equation);
		}
	}

	private Equation updateEquation(final Map<String, IDataObject> lookup, 
			final Equation equation) {
		if (equation != null) {
			// Reassembles the equation text from its parsed tokens, replacing each inventory
			// reference by the id of its clone and each index by the id of its mapped index.
			// Example: a reference to "A.x" with index "i1", where the lookup maps "A.x" to an
			// object with id "B.x" and has no entry for "i1", becomes "B.x[i1]". Other tokens are
			// appended with toString; a null equation or token list gives null.
			final List<Object> tokens = equation.getTokens();
			
			if (tokens != null) {
				final StringBuilder buffer = new StringBuilder();
				
				for (Object token : tokens) {
					if (token instanceof InventoryReference) {
						InventoryReference ref = (InventoryReference) token;
						buffer.append(getNewId(lookup, ref.getInventory().getId()));
						final Object[] indices = ref.getIndices();
						
						if (indices != null && indices.length > 0) {
							for (int i = 0; i < indices.length; i++) {
								buffer.append("[");
								buffer.append(getNewId(lookup, ((IIndex) indices[i]).getId()));
								buffer.append("]");
							}
						}
					} else {
						buffer.append(token);
					}
				}
				
				return new Equation(buffer.toString());
			}
		}
		
		return null;
	}
	
	private void updateIndexLists(final List<IDataObject> objects, final DataObjectFinder sourceFinder,
			final Map<String, IDataObject> lookup, final EcolegoProject targetProject) {
		// Sets each cloned entry object's index lists to the target lists recorded in the lookup,
		// one per dimension; it must run after copyIndexLists so that every list id is mapped.
		final List<EntryDataObject<?>> allObjects = findIndexListObjects(objects);
		
		for (EntryDataObject<?> edo : allObjects) {
			EntryDataObject<?> clone = (EntryDataObject<?>) lookup.get(edo.getId());
			EcolegoIndexList[] indices = new EcolegoIndexList[edo.getDimension()];
			
			for (int i = 0; i < indices.length; i++) {
				indices[i] = (EcolegoIndexList) lookup.get(edo.getIndexList(i).getId());
			}
			
			clone.setIndexLists(indices);
		}
	}

	protected void copyMatrix(final List<DefaultMutableTreeNode> sourceNodes, final Map<String, IDataObject> map, 
			final DefaultMutableTreeNode targetSubSystemNode, int targetPos, 
			final MatrixTreeConnectionModel sourceMatrix, final MatrixTreeConnectionModel targetMatrix) {
		// Inserts one target node per source node at consecutive positions from targetPos, and
		// recurses into children starting at position 0. Nodes with a null user object become
		// nodes with a null value.
		final MatrixTreeNodeFactory targetNodeFactory = targetMatrix.getTreeNodeFactory();
		
		for (int i = 0; i < sourceNodes.size(); i++) {
			final DefaultMutableTreeNode sourceNode = sourceNodes.get(i);
			final IDataObject object = (IDataObject) sourceNode.getUserObject();
			final IDataObject clone = object != null ? map.get(object.getId()) : null;
			final DefaultMutableTreeNode targetNode = targetNodeFactory.createTreeNode(
					targetSubSystemNode, clone);
			targetMatrix.insertNodeInto(targetNode, targetSubSystemNode, targetPos);
			
			if (sourceNode.getChildCount() > 0) {
				copyMatrix(GUIUtil.getChildren(sourceNode), map, targetNode, 0, sourceMatrix, targetMatrix);
			}
			
			targetPos++;
		}
	}

	protected void copyMaterials(final List<IDataObject> objects, final Map<String, IDataObject> map, 
			final MaterialModel materialModel, final boolean updateExisting) {
		// With updateExisting, a target material with the same id is updated from the source and
		// reused; otherwise a clone is added, renamed against the root sub-system when its id is
		// taken. Either way the lookup maps the source id to the material now in the target.
		final List<IMaterial> mats = findMaterials(objects);
									
		if (mats.size() > 0) {
			for (IMaterial mat : mats) {
				IMaterial existing = materialModel.getById(mat.getId());
				
				if (existing != null && updateExisting) {
					try {
						existing.update(mat);
						map.put(mat.getId(), existing);
					} catch (PropertyVetoException e) {
						Resources.log("Material name vetoed", e);
					}
				} else {
					final IMaterial clone = copy(mat);
					
					if (existing != null) {
						renameForSubSystem(materialModel.getParent().getRootSubSystem(), clone);
					}
					
					materialModel.add(clone);
					map.put(mat.getId(), clone);
				}
			}
		}
	}

	private void copyRadionuclideChains(final List<IDataObject> objects, final DataObjectFinder sourceFinder,
			final Map<String, IDataObject> map, final NuclideDecayModel decayModel) {
		// Decay pairs whose parent and daughter are both selected are copied, and a target pair
		// linking the same nuclides is updated instead. New pairs are added only when both
		// nuclides have clones in the lookup, and are re-pointed to those clones.
		final List<NuclideDecayPair> decays = findDecayPairs(objects);

		for (NuclideDecayPair decay : decays) {
			NuclideDecayPair existing = decayModel.getPair(decay.getParentNuclide(), decay.getDaughterNuclide());
						
			if (existing == null) {
				NuclideDecayPair clone = copy(decay);
				INuclide parent = clone.getParentNuclide();
				INuclide daughter = clone.getDaughterNuclide();
				
				// Don't allow a copy if the inventory reference cannot be found.
				if (parent != null && map.containsKey(parent.getId()) &&
						daughter != null && map.containsKey(daughter.getId())) {
					clone.setParentNuclide((INuclide) map.get(parent.getId()));
					clone.setDaughterNuclide((INuclide) map.get(daughter.getId()));
					decayModel.add(clone);
				}
			} else {
				try {
					existing.update(decay);
				} catch (PropertyVetoException e) {
					Resources.log("Nuclide decay name vetoed", e);
				}
			}
		}
	}

	private void updateSimulationOutputs(final Map<String, IDataObject> lookup, final List<IDataObject> objects, 
			final SimulationSettings sourceSettings, final SimulationSettings targetSettings) {
		// The source outputs set compares by identity, while targetOutputs.contains uses equals.
		// For each transferred entry block the clone is added to or removed from the target's
		// outputs so that its membership matches the original's, and the whole list is then
		// stored.
		final Set<EntryDataObject<?>> sourceOutputs = Sets.newIdentityHashSet();
		sourceOutputs.addAll(sourceSettings.getOutputs());
		final List<EntryDataObject<?>> targetOutputs = new ArrayList<EntryDataObject<?>>(targetSettings.getOutputs());
		final List<IBlock> toTransfer = findBlocks(objects);
		
		for (IBlock d : toTransfer) {
			if (d instanceof EntryDataObject<?>) {
				final EntryDataObject<?> edo = (EntryDataObject<?>) d;
				final EntryDataObject<?> clone = (EntryDataObject<?>) lookup.get(edo.getId());
				
				if (sourceOutputs.contains(d) && !targetOutputs.contains(clone)) {
					targetOutputs.add(clone);
				} else if (!sourceOutputs.contains(d) && targetOutputs.contains(clone)) {
					targetOutputs.remove(clone);
				}
			}
		}
		
		targetSettings.setSelectedOutputs(targetOutputs);
	}

	private void copyIndexLists(final List<EcolegoIndexList> requiredIndexLists,
			final DataObjectFinder sourceFinder, final Map<String, IDataObject> map, 
			final EcolegoIndexListModel targetIndexModel, final boolean createDuplicate) {
		// n is read before the loop, so root lists appended during it are not scanned again. Each
		// non-root list adds its root and records which root index names it needs: its own names
		// for a subset, or the nuclides mapped by each of its indices for a mapped list.
		final int n = requiredIndexLists.size();
		final Map<EcolegoIndexList, Set<String>> indicesForRequiredRoots = new HashMap<EcolegoIndexList, Set<String>>();
		
		for (int i = 0; i < n; i++) {
			final EcolegoIndexList list = requiredIndexLists.get(i);
			
			if (!list.isRootIndexList()) {
				if (!requiredIndexLists.contains(list.getRootIndexList())) {
					requiredIndexLists.add(list.getRootIndexList());
				}
				
				if (list.isSubSet()) {
					CacheUtil.addToSetCache(list.getRootIndexList(), list.getNames(), indicesForRequiredRoots);
				} else {
					final Mapping mapping = list.getMapping();
					
					for (IIndex index : list) {
						final List<String> names = DomainUtil.getNames(mapping.getNuclides(index));
						CacheUtil.addToSetCache(list.getRootIndexList(), names, indicesForRequiredRoots);
					}
				}
			}
		}
		
		// Root index lists first
		Collections.sort(requiredIndexLists, new Comparator<EcolegoIndexList>() {
			@Override
			public int compare(final EcolegoIndexList o1, final EcolegoIndexList o2) {
				// Boolean.compare with swapped operands puts root lists first, so roots already
				// exist in the target when subsets and mappings look them up through
				// targetIndexModel.getById; Collections.sort is stable, keeping the other order.
				return Boolean.compare(o2.isRootIndexList(), o1.isRootIndexList());
			}
		});
		
		final DataObjectFactory targetFactory = targetIndexModel.getParent().getFactory();
		
		for (EcolegoIndexList list : requiredIndexLists) {
			final EcolegoIndexList existing = targetIndexModel.getById(list.getId());

			// Without createDuplicate an existing list with the same id is reused. For a subset,
			// indices it lacks are added when the existing root has an index of that name, taking
			// the root index's enabled flag.
			if (existing != null && !createDuplicate) {
				if (list.isSubSet()) {
					final EcolegoIndexList existingParent = existing.getRootIndexList();
					
					for (IIndex index : list) {
						IIndex existingRootIndex = existingParent.getByName(index.getName());
						
						if (existing.getByName(index.getName()) == null && existingRootIndex != null) {
							DefaultIndex newIndex = new DefaultIndex(index);
							newIndex.setEnabled(existingRootIndex.isEnabled());
							existing.add(new DefaultIndex(newIndex));
						}
					}
				}
				
				map.put(list.getId(), existing);
			} else {
				// Otherwise the target factory creates a new list, filled from the source and
				// renamed when its id is already used.
				final EcolegoIndexList clone = targetFactory.createIndexList();
								
				try {
					clone.updateDelegate(list);
				} catch (PropertyVetoException pve) {
					Resources.log("Index list name vetoed", pve);
				}
				
				if (existing != null) {
					renameForSubSystem(targetIndexModel.getParent().getRootSubSystem(), clone);
				}
				
				if (!list.isRootIndexList()) {
					final EcolegoIndexList root = targetIndexModel.getById(list.getRootIndexList().getId());
					
					// A subset keeps only indices whose mapped id exists in the target root, each
					// taking that root index's enabled flag.
					if (list.isSubSet()) {
						clone.createSubSet(root, false);
						
						for (IIndex subSetIndex : list) {
							String newId = getNewId(map, subSetIndex.getId());
							
							if (root.getById(newId) != null) {
								DefaultIndex index = new DefaultIndex(newId);
								index.setEnabled(root.getById(newId).isEnabled());
								clone.add(index);
							}
						}
					} else if (list.isMapped()) {
						// A mapped list keeps only indices that map at least one nuclide present
						// in the target root, then rebuilds the nuclide to element mapping for
						// nuclides and elements found on both sides.
						final Mapping sourceMapping = list.getMapping();
						
						for (IIndex mappedIndex : list) {
							boolean indexRelevant = false;
							
							for (IIndex nuclideIndex : sourceMapping.getNuclides(mappedIndex)) {
								String newNuclideId = getNewId(map, nuclideIndex.getId());
								
								if (root.getById(newNuclideId) != null) {
									indexRelevant = true;
									break;
								}
							}
							
							if (indexRelevant) {
								clone.add(new DefaultIndex((DefaultIndex) mappedIndex));
							}
						}
						
						for (IIndex sourceNuclide : sourceMapping.getNuclideIndexList()) {
							String newNuclideId = getNewId(map, sourceNuclide.getId());
							IIndex targetNuclide = root.getById(newNuclideId);
							
							if (targetNuclide != null) {
								IIndex sourceElement = sourceMapping.getElement(sourceNuclide);
								
								if (sourceElement != null) {
									IIndex targetElement = clone.getById(sourceElement.getId());
									
									if (targetElement != null) {
										clone.putMapping(targetNuclide, targetElement);
									}
								}
							}
						}
					}
				} else {
					// A root list copies only the index names its subsets and mappings need;
					// without a recorded need, all indices are copied. Example: a root {a, b, c}
					// needed by a subset {a, c} gets a clone holding {a, c}.
					final Set<String> requiredIndices = indicesForRequiredRoots.get(list);
					
					for (IIndex sourceIndex : list) {
						if (requiredIndices == null || requiredIndices.contains(sourceIndex.getName())) {
							clone.add(new DefaultIndex((DefaultIndex) sourceIndex));
						}
					}
				}
				
				targetIndexModel.add(clone);
				map.put(list.getId(), clone);
			}
		}
	}

	private String getNewId(final Map<String, IDataObject> map, 
			final String oldId) {
		// Falls back to the old id when the lookup has no entry, so references to objects outside
		// the copy keep their original text.
		String newNuclideId = oldId;
		final IDataObject d = map.get(oldId);
		
		if (d != null) {
			newNuclideId = d.getId();
		}
		
		return newNuclideId;
	}

	protected void copyConnections(final List<IDataObject> objects, final DataObjectFinder sourceFinder,
			final Map<String, IDataObject> map, final BlockModel targetBlockModel) {
		// Only internal connections are copied, and both ends must already have clones in the
		// lookup, which running copyComponents first provides.
		List<IConnection> procs = findConnections(sourceFinder, objects, false, true);

		for (IConnection proc : procs) {
			IComponent newSourceComp = (IComponent) map.get(proc.getSource().getId());
			IComponent newTargetComp = (IComponent) map.get(proc.getTarget().getId());
			IDataObject clone = copyConnection(targetBlockModel, proc, newSourceComp, newTargetComp);
			map.put(proc.getId(), clone);
		}
	}

	private List<IDataObject> copyConnectionsTo(final EcolegoProject targetProject,
			final IComponent source, final IComponent target, final List<IDataObject> objects) {
		// Clones each object as a connection between the given source and target, so every object
		// must be an IConnection; tracking reports the originals and the target component.
		final List<IDataObject> copies = new ArrayList<IDataObject>();
		boolean wasTrackChanges = targetProject.isTrackingChanges();
		boolean wasValidationEnabled = targetProject.getDataModel().isValidationEnabled();
		
		try {
			targetProject.setTrackChanges(false);
			targetProject.getDataModel().setValidationEnabled(false);
			BlockModel targetBlockModel = targetProject.getDataModel().getBlockModel();
			
			for (IDataObject proc : objects) {
				IDataObject copy = copyConnection(targetBlockModel, proc, source, target);
				copies.add(copy);
			}
		} finally {
			targetProject.getDataModel().setValidationEnabled(wasValidationEnabled);
			targetProject.setTrackChanges(wasTrackChanges);
		}
		
		if (wasTrackChanges) {
			targetProject.getChangeTracker().notifyCopy(objects, target);
		}
		
		return copies;
	}
	
	protected IDataObject copyConnection(final BlockModel targetBlockModel, 
			final IDataObject proc, final IComponent newSourceComp, final IComponent newTargetComp) {
		// The clone is renamed within the new source component's sub-system before its ends
		// change; a veto on the ends is logged and the clone is still added to the block model.
		final IConnection clone = (IConnection) copy(proc);
		renameForSubSystem(newSourceComp.getSubSystem(), clone);
								
		try {
			clone.setSource(newSourceComp);
			clone.setTarget(newTargetComp);
		} catch (Exception e) {
			Resources.log("Set source and target vetoed", e);
			e.printStackTrace();
		}
		
		targetBlockModel.add(clone);
		return clone;
	}
	
	protected void copyComponents(final List<IDataObject> objects, final DataObjectFinder sourceFinder,
			final Map<String, IDataObject> map, final BlockModel targetBlockModel) {
		// Components inside selected sub-systems are included. Each clone's sub-system comes from
		// the lookup, so copySubSystems and the first-object mapping must run first.
		final List<IComponent> comps = findComponents(sourceFinder, objects);

		for (final IComponent comp : comps) {
			final IComponent clone = copy(comp); 
														
			final ISubSystem newSubSystem = (ISubSystem) map.get(comp.getSubSystem().getId());
			
			// Give the clone a name that is not taken in the target sub-system
			renameForSubSystem(newSubSystem, clone);
			
			try {
				clone.setSubSystem(newSubSystem);
			} catch (Exception e) {
				Resources.log("Set subsystem vetoed", e);
			}
			
			map.put(comp.getId(), clone);
			targetBlockModel.add(clone);
		}
	}

	protected List<IDataObject> move(final EcolegoProject targetProject, final List<IDataObject> transferObjects,
			final Object targetObject) {
		// Reorders and reparents within one project. Nothing happens when there is no target node
		// and the sub-system does not change; the list passed in is returned, also after a logged
		// veto.
		final MatrixTreeConnectionModel targetMatrix = targetProject.getPresentationModel().getTreeConnectionModel();
		final EcolegoGraph targetGraph = targetProject.getPresentationModel().getGraphModel();
		
		try {
			final ISubSystem sourceSubSystem = transferObjects.get(0).getSubSystem();
			
			DefaultMutableTreeNode targetNode = getTargetNode(targetObject, targetProject.getDataModel().getFinder(), 
					DnDConstants.ACTION_MOVE);
			final ISubSystem targetSubSystem = getTargetSubSystem(targetObject, targetProject.getDataModel().getFinder(), 
					DnDConstants.ACTION_MOVE);
			
			if (targetNode != null || sourceSubSystem != targetSubSystem) {			
				final DefaultMutableTreeNode targetSubSystemNode = targetMatrix.getTreeNodeFactory().getNodeForValue(targetSubSystem);
				List<IDataObject> targetOrder = getOrderOfComponents(targetSubSystemNode);
								
				if (targetNode == null) {
					// Append the moved objects in their source order
					final DefaultMutableTreeNode sourceSubSystemNode = 
						targetMatrix.getTreeNodeFactory().getNodeForValue(sourceSubSystem);
					
					if (sourceSubSystemNode != null) {
						List<IDataObject> sourceOrder = getOrderOfComponents(sourceSubSystemNode);

						for (IDataObject s : sourceOrder) {
							if (transferObjects.contains(s)) {
								targetOrder.add(s);
							}
						}
					}
					
					// The target order was read from the tree before this data model move, and the
					// moved objects were appended to it.
					move(targetProject, transferObjects, targetSubSystem);
				} else {
					final DefaultMutableTreeNode targetParentNode = (DefaultMutableTreeNode) targetNode.getParent();
					int targetPos = targetParentNode.getIndex(targetNode);
					final IDataObject firstTransferObject = transferObjects.get(0);
					final DefaultMutableTreeNode firstTransferNode = targetMatrix.getTreeNodeFactory().getNodeForValue(firstTransferObject);
					boolean insertAfter = false;
					
					if (firstTransferNode != null) {
						final Comparator<TreePath> c = new GUIUtil.TreePathComparator();
						final TreePath sourcePath = new TreePath(firstTransferNode.getPath());
						final TreePath targetPath = new TreePath(targetNode.getPath());
						// insertAfter is set when the first moved node comes before the target in
						// tree order, so the objects land after the target rather than before it.
						insertAfter = c.compare(sourcePath, targetPath) < 0;
					}
					
					if (sourceSubSystem != targetSubSystem) {
						move(targetProject, transferObjects, targetSubSystem);
					}
					
					// Remove the objects from the order list that are included in the move
					for (int i = targetOrder.size() - 1; i >= 0; i--) {
						if (transferObjects.contains(targetOrder.get(i))) {
							targetOrder.remove(i);
							// Each removed entry at or before the target slot shifts the slot
							// left. Example: order [A, B, C, D] with A dropped on C at slot 2: A
							// comes earlier, so insertAfter is set; removing A gives [B, C, D] and
							// slot 1, insertAfter makes it 2, and the insert gives [B, C, A, D].
							if (i <= targetPos) {
								targetPos--;
							}
						}
					}

					if (insertAfter) {
						targetPos++;
					}
					
					// Only components and sub-systems go back into the order, in selection order,
					// at consecutive positions.
					for (IDataObject toMove : transferObjects) {
						if (toMove instanceof IComponent || toMove instanceof ISubSystem) {
							targetOrder.add(targetPos++, toMove);
						}
					}
				}
				
				// When the sub-system changed, the moved blocks' graph cells are reparented under
				// the target sub-system's cell without shifting them.
				if (sourceSubSystem != targetSubSystem) {
					final List<mxCell> cells = new ArrayList<mxCell>();
					
					for (IDataObject toMove : transferObjects) {
						if (toMove instanceof IBlock) {
							final mxCell cell = targetGraph.getCell((IBlock) toMove);
							
							if (cell != null) {
								cells.add(cell);
							}
						}
					}
					
					final mxCell targetParentCell = targetGraph.getCell((IBlock) targetSubSystem);
					targetGraph.moveCells(cells.toArray(), 0, 0, false, targetParentCell, null);
				}
				
				// The matrix tree is rebuilt from the final order for the target sub-system.
				targetMatrix.rearrange(targetSubSystem, targetOrder);
			}
		} catch (PropertyVetoException pve) {
			Resources.log("Transfer rename vetoed", pve);
			pve.printStackTrace();
		}
		
		return transferObjects;
	}

	protected static List<IDataObject> getOrderOfComponents(final DefaultMutableTreeNode subSystemNode) {
		// Returns the user objects of the node's direct children in tree order; a placeholder node
		// gives a null element.
		final List<IDataObject> order = new ArrayList<IDataObject>();
		
		for (int i = 0; i < subSystemNode.getChildCount(); i++) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) subSystemNode.getChildAt(i);
			final IDataObject comp = (IDataObject) node.getUserObject();
			order.add(comp);
		}
		
		return order;
	}

	protected void move(final EcolegoProject targetProject, final List<IDataObject> transferObjects, final ISubSystem targetSubSystem)
			throws PropertyVetoException {
		// Connections touching the moved objects, both those the finder reports as internal or
		// external and those DataObjectFinder.getConnections reports, are renamed for the target
		// sub-system first; then each non-connection is renamed and reparented. A veto from
		// setSubSystem propagates after both flags are restored.
		boolean wasTrackChanges = targetProject.isTrackingChanges();
		boolean wasValidationEnabled = targetProject.getDataModel().isValidationEnabled();
		
		try {
			targetProject.setTrackChanges(false);
			targetProject.getDataModel().setValidationEnabled(false);
			final DataObjectFinder finder = targetProject.getDataModel().getFinder();
			final List<IConnection> connections = findConnections(finder, transferObjects, true, true);			
			connections.addAll(DataObjectFinder.getConnections(transferObjects));

			for (IConnection proc : connections) {
				renameForSubSystem(targetSubSystem, proc);
			}
			
			for (IDataObject o : transferObjects) {
				if (!(o instanceof IConnection)) {
					renameForSubSystem(targetSubSystem, o);
					o.setSubSystem(targetSubSystem);
				}
			}
		} finally {
			targetProject.getDataModel().setValidationEnabled(wasValidationEnabled);
			targetProject.setTrackChanges(wasTrackChanges);
		}
		
		if (wasTrackChanges) {
			targetProject.getChangeTracker().notifyMove(transferObjects, targetSubSystem);
		}
	}

	protected List<IDataObject> moveConnectionsTo(final EcolegoProject targetProject,
			final IComponent source, final IComponent target, final List<IDataObject> objects)
			throws PropertyVetoException {
		// For connectors, source must be a ModelOutput and target a ModelInput; their model
		// connections are remapped by matching interface object names, and pairs without a match
		// on both sides are dropped. Other connections just get the new ends.
		boolean wasTrackChanges = targetProject.isTrackingChanges();
		boolean wasValidationEnabled = targetProject.getDataModel().isValidationEnabled();
		
		try {
			targetProject.setTrackChanges(false);
			targetProject.getDataModel().setValidationEnabled(false);
			
			for (IDataObject o : objects) {
				final IConnection proc = (IConnection) o;
				renameForSubSystem(source.getSubSystem(), proc);
				
				if (proc instanceof Connector) {
					final Connector con = (Connector) proc;
					final ModelOutput output = (ModelOutput) source;
					final ModelInput input = (ModelInput) target;
					final DataObjectFinder finder = targetProject.getDataModel().getFinder();
					final List<Pair<GUID>> oldCons = new ArrayList<Pair<GUID>>(con.getModelConnections());
					final List<Pair<GUID>> newCons = new ArrayList<Pair<GUID>>();
					
					for (Pair<GUID> oldPair : oldCons) {
						GUID newSource = getInterfaceObject(finder, oldPair.getSource(), output.getInterfaceObjects());
						GUID newTarget = getInterfaceObject(finder, oldPair.getTarget(), input.getInterfaceObjects());
						
						if (newSource != null && newTarget != null) {
							newCons.add(new Pair<GUID>(newSource, newTarget));
						}
					}
					
					con.setSource(output);
					con.setTarget(input);
					con.setModelConnections(newCons);
				} else {
					((IConnection) o).setSource(source);
					((IConnection) o).setTarget(target);
				}
			}
		} finally {
			targetProject.getDataModel().setValidationEnabled(wasValidationEnabled);
			targetProject.setTrackChanges(wasTrackChanges);
		}
		
		if (wasTrackChanges) {
			targetProject.getChangeTracker().notifyMove(objects, target);
		}
		
		return objects;
	}

	private GUID getInterfaceObject(final DataObjectFinder finder, final GUID original, final List<GUID> interfaceObjects) {
		// Returns the GUID of the first interface object whose name equals that of the object
		// behind original; null when none matches or original does not resolve.
		final IDataObject sourceObject = (IDataObject) finder.getByGUID(original);
		
		for (GUID guid : interfaceObjects) {
			final IDataObject interfaceObject = (IDataObject) finder.getByGUID(guid);
			
			if (interfaceObject != null && sourceObject != null && 
				sourceObject.getName().equals(interfaceObject.getName())) {
				return interfaceObject.getGUID();
			}
		}
		
		return null;
	}
	
	protected void copySubSystems(final Map<String, IDataObject> map, 
			final DataObjectFinder sourceFinder, 
			final ISubSystem sourceSubSystem, final ISubSystem targetSubSystem,
			final BlockModel blockModel) {
		// Depth first: each clone is renamed for and attached to its new parent and recorded in
		// the map before its children are copied, so the recursion receives the clone as their
		// parent. A veto is logged and the clone is still mapped.
		final ISubSystem clone = copy(sourceSubSystem);
		renameForSubSystem(targetSubSystem, clone);
		
		try {
			clone.setSubSystem(targetSubSystem);
			blockModel.add((IBlock) clone);
		} catch (Exception e) {
			Resources.log("Set sub-system vetoed", e);
			e.printStackTrace();
		}
		
		map.put(sourceSubSystem.getId(), clone);
		
		for (final ISubSystem child : sourceFinder.getSubSystems(sourceSubSystem)) {
			copySubSystems(map, sourceFinder, child, clone, blockModel);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends IDataObject> T copy(final T sourceSubSystem) {
		// The copy's comments are replaced by an empty list, so copies start without comments; a
		// null comment list stays null.
		T t = DataObjectFactory.copy(sourceSubSystem);
		
		if (t.getComments() != null) {
			t.setComments(Arrays.asList(new IComment[0]));
		}
		
		return t;
	}

	private void remove(final EcolegoProject sourceProject, final List<IDataObject> objects) {		
		boolean wasTrackChanges = sourceProject.isTrackingChanges();
		boolean wasValidationEnabled = sourceProject.getDataModel().isValidationEnabled();
		
		// Connections go first, then components, then sub-systems, so no selected connection is
		// removed after its ends and selected components go before selected sub-systems.
		try {
			sourceProject.setTrackChanges(false);
			sourceProject.getDataModel().setValidationEnabled(false);
			BlockModel sourceBlockModel = sourceProject.getDataModel().getBlockModel();
			
			for (IDataObject o : objects) {
				if (o instanceof IConnection) {
					sourceBlockModel.remove(o);
				}
			}

			for (IDataObject o : objects) {
				if (o instanceof IComponent) {
					sourceBlockModel.remove(o);
				}
			}
			
			for (IDataObject o : objects) {
				if (o instanceof ISubSystem) {
					sourceBlockModel.remove(o);
				}
			}
		} finally {
			sourceProject.getDataModel().setValidationEnabled(wasValidationEnabled);
			sourceProject.setTrackChanges(wasTrackChanges);
		}
		
		if (wasTrackChanges) {
			sourceProject.getChangeTracker().notifyDelete(objects);
		}
	}

	public void putInClipboard(final Transferable t, final int action) {
		// Stores the transferable and action, then notifies listeners with the previous and the
		// new transferable.
		final Transferable old = clipboardTransferable;
		this.clipboardTransferable = t;
		this.clipboardAction = action;
		support.firePropertyChange(PROPERTY_CLIPBOARD_CONTENT, old, t);
	}
	
	public Transferable getClipboardTransferable() {
		return clipboardTransferable;
	}
	
	public int getClipboardAction() {
		return clipboardAction;
	}
	
	public void clearClipboard() {
		// Clearing sets the content to null and the action to 0, and fires the change event like
		// any other put.
		putInClipboard(null, 0);
	}
	
	public boolean inClipboard(final IDataObject o) {
		// Only the id is compared with the clipboard data, not the project, so an object with the
		// same id in another project also counts.
		if (clipboardTransferable != null && o != null) {
			EcolegoTransferable.TransferData data = getTransferData(clipboardTransferable);
			
			if (data.getIds().contains(o.getId())) {
				return true;
			}
		}
		
		return false;
	}
	
	public EcolegoTransferable.TransferData getClipboardData() {
		if (clipboardTransferable != null) {
			return getTransferData(clipboardTransferable);
		} else {
			return null;
		}
	}

	public final List<ISubSystem> findSubSystems(final DataObjectFinder finder, final List<IDataObject> objects) {
		final List<ISubSystem> comps = new ArrayList<ISubSystem>();
		
		for (IDataObject o : objects) {
			if (o instanceof ISubSystem) {
				// Each selected sub-system adds its whole hierarchy, as returned by the finder.
				comps.addAll(finder.getSubSystemHierarchy((ISubSystem) o));
			}
		}

		return comps;
	}

	public final List<IMaterial> findMaterials(final List<IDataObject> objects) {
		final List<IMaterial> comps = new ArrayList<IMaterial>();
		
		for (IDataObject o : objects) {
			if (o instanceof IMaterial) {
				comps.add((IMaterial) o);
			}
		}

		return comps;
	}

	public final List<IComponent> findComponents(final DataObjectFinder finder, final List<IDataObject> objects) {
		final List<IComponent> comps = new ArrayList<IComponent>();
		
		// Selected sub-systems add every component in their hierarchy, and directly selected
		// components are added as they are.
		for (IDataObject o : objects) {
			if (o instanceof ISubSystem) {
				comps.addAll(finder.getComponentsInHierarchy((ISubSystem) o));
			} else if (o instanceof IComponent) {
				comps.add((IComponent) o);
			}
		}

		return comps;
	}

	public final List<IConnection> findConnections(final DataObjectFinder finder, final List<IDataObject> objects, 
			final boolean includeExternal, final boolean includeInternal) {
		// The set removes duplicate components. Only output connections are scanned, so each
		// connection is found from its source: internal ones have both ends in the set, external
		// ones leave it. Incoming connections from outside are never returned, and since the two
		// conditions exclude each other no connection is added twice.
		final Set<IComponent> comps = new HashSet<IComponent>();
		
		for (Object to : objects) {
			if (to instanceof ISubSystem) {
				comps.addAll(finder.getComponentsInHierarchy((ISubSystem) to));
			} else if (to instanceof IComponent) {
				comps.add((IComponent) to);
			}
		}
					
		final List<IConnection> procs = new ArrayList<IConnection>();
				
		for (IComponent comp : comps) {
			for (IConnection proc : finder.getOutputConnections(comp)) {
				if (includeInternal && comps.contains(proc.getSource()) && comps.contains(proc.getTarget())) {
					procs.add(proc);
				} 
							
				if (includeExternal && comps.contains(proc.getSource()) && !comps.contains(proc.getTarget())) {
					procs.add(proc);
				}
			}
		}
		
		return procs;
	}
	
	private List<NuclideDecayPair> findDecayPairs(final List<IDataObject> objects) {
		// Returns the decay pairs of the first object's model whose parent and daughter are both
		// among the objects.
		final List<NuclideDecayPair> pairs = new ArrayList<NuclideDecayPair>();
		final IDataObject first = objects.get(0);
		final NuclideDecayModel decayModel = DataModel.getDataModel(first).getNuclideDecayModel();
		
		for (NuclideDecayPair pair : decayModel) {
			if (objects.contains(pair.getParentNuclide()) && objects.contains(pair.getDaughterNuclide())) {
				pairs.add(pair);
			}
		}
		
		return pairs;
	}
	
    /**
     * Values for creationMode; CREATE (0) is also the value a new manager starts with.
     */
    public static final int CREATE      = 0;
	public static final int DONT_CREATE = 1;
	
	private List<EcolegoIndexList> findIndexLists(final List<IDataObject> objects) {		
		// Returns each distinct index list used by the entry components in first-seen order, using
		// equals through List.contains.
		final List<EntryDataObject<?>> allBlocks = findIndexListObjects(objects);
		List<EcolegoIndexList> lists = new ArrayList<EcolegoIndexList>();
		
		for (EntryDataObject<?> block : allBlocks) {
			EcolegoIndexList[] indexLists = block.getIndexLists();
			
			for (EcolegoIndexList list : indexLists) {
				if (!lists.contains(list)) {
					lists.add(list);
				}
			}
		}
		
		return lists;
	}
}
