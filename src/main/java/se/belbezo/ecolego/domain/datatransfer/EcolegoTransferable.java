/*
 * Packages a selection of model objects for Swing data transfer, such as copy and paste or drag
 * and drop. The constructor classifies the selection with findType. It wraps the project name,
 * object ids and content flags in a serializable TransferData and picks the one-element flavor
 * array for that classification. The five flavor classes differ only in the class they represent,
 * which makes them unequal under DataFlavor.equals, so a receiver can tell blocks, connections,
 * materials, indices and index lists apart by flavor alone. getTransferData hands back the same
 * TransferData for any flavor this object supports.
 */
package se.belbezo.ecolego.domain.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.swing.plaf.UIResource;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class EcolegoTransferable implements Transferable, Serializable,
		UIResource {

	/**
	 * Each array holds exactly one flavor, created once in the static block below and shared by
	 * all instances.
	 */
	public static final DataFlavor[] BLOCKS_DATA_FLAVOR;
	public static final DataFlavor[] CONNECTIONS_DATA_FLAVOR;
	public static final DataFlavor[] MATERIALS_DATA_FLAVOR;
	public static final DataFlavor[] INDICES_DATA_FLAVOR;
	public static final DataFlavor[] INDEX_LISTS_DATA_FLAVOR;

	public static abstract class AbstractEcolegoDataFlavor extends
			DataFlavor {
		
		public AbstractEcolegoDataFlavor(Class<?> clazz, String name)
				throws ClassNotFoundException {
			super(clazz, name);
		}
		
	}

	public static enum ETransferType {
		BLOCKS, CONNECTIONS, MATERIALS, INDEX_LISTS, INDICES
	}

	static {
		DataFlavor def = null;
		DataFlavor mats = null;
		DataFlavor procs = null;
		DataFlavor indices = null;
		DataFlavor indexLists = null;
		// One try covers all five constructors in the order shown, so a failure leaves that flavor
		// and every later one null, and their arrays then hold a null element.
		try {
			def = new DefaultEcolegoDataFlavor();
			procs = new ProcessEcolegoDataFlavor();
			mats = new MaterialEcolegoDataFlavor();
			indices = new IndexEcolegoDataFlavor();
			indexLists = new IndexListEcolegoDataFlavor();
		} catch (Exception e) {
			// flavors that could not be created stay null
		}
		BLOCKS_DATA_FLAVOR = new DataFlavor[] { def };
		CONNECTIONS_DATA_FLAVOR = new DataFlavor[] { procs };
		MATERIALS_DATA_FLAVOR = new DataFlavor[] { mats };
		INDICES_DATA_FLAVOR = new DataFlavor[] { indices };
		INDEX_LISTS_DATA_FLAVOR = new DataFlavor[] { indexLists };
	}

	/**
	 * Classifies a list by its first element, so an empty list makes get(0) throw. Indices, index
	 * lists and materials must not be mixed with anything else, or null is returned. Connections
	 * and blocks may be mixed: a connection followed by a block turns the type into BLOCKS, and
	 * the final loop then accepts the list because every element is a block or a connection. Only
	 * a list made entirely of connections gives CONNECTIONS.
	 */
	public static ETransferType findType(List<? extends IDataObject> objects) {
		ETransferType type = getType(objects.get(0));
		if (type == ETransferType.INDICES || type == ETransferType.INDEX_LISTS
				|| type == ETransferType.MATERIALS) {
			for (int i = 1; i < objects.size(); i++) {
				if (getType(objects.get(i)) != type) {
					return null;
				}
			}
			return type;
		} else if (type == ETransferType.CONNECTIONS) {
			for (int i = 1; i < objects.size(); i++) {
				if (getType(objects.get(i)) != type) {
					type = ETransferType.BLOCKS;
				}
			}
			if (type == ETransferType.CONNECTIONS) {
				return type;
			}
		}
		for (int i = 1; i < objects.size(); i++) {
			type = getType(objects.get(i));
			if (type != ETransferType.BLOCKS
					&& type != ETransferType.CONNECTIONS) {
				return null;
			}
		}
		return ETransferType.BLOCKS;

	}

	/**
	 * IConnection is tested before IBlock, so an object implementing both counts as a connection;
	 * an object of none of these kinds gives null.
	 */
	public static ETransferType getType(IDataObject iDataObject) {
		if (iDataObject instanceof IConnection) {
			return ETransferType.CONNECTIONS;
		} else if (iDataObject instanceof IBlock) {
			return ETransferType.BLOCKS;
		} else if (iDataObject instanceof IIndex) {
			return ETransferType.INDICES;
		} else if (iDataObject instanceof EcolegoIndexList) {
			return ETransferType.INDEX_LISTS;
		} else if (iDataObject instanceof IMaterial) {
			return ETransferType.MATERIALS;
		}
		return null;

	}

	/**
	 * A null type makes the switch throw NullPointerException, so the constructor fails for any
	 * selection that findType rejects.
	 */
	public static DataFlavor[] getDataFlavors(ETransferType type) {
		switch (type) {
		case BLOCKS:
			return BLOCKS_DATA_FLAVOR;
		case CONNECTIONS:
			return CONNECTIONS_DATA_FLAVOR;
		case MATERIALS:
			return MATERIALS_DATA_FLAVOR;
		case INDICES:
			return INDICES_DATA_FLAVOR;
		case INDEX_LISTS:
			return INDEX_LISTS_DATA_FLAVOR;
		default:
			return null;
		}
	}

	/**
	 * Holds only the project name, the object ids and three flags, rather than the domain objects
	 * themselves.
	 */
	public static class TransferData implements Serializable {
		protected ETransferType type;
		String projectName;
		List<String> ids;
		private final boolean transfers;
		private final boolean subSystems;
		private final boolean connectors;

		public TransferData(EcolegoProject project,
				List<? extends IDataObject> objects, ETransferType type) {
			this.projectName = project.getName();
			this.ids = DomainUtil.getIds(objects);
			// Each flag is true when at least one selected object is an ISubSystem, a Transfer or
			// a Connector, in that order; an empty list gives false for all three.
			this.subSystems = checkForSubSystems(objects);
			this.transfers = checkForTransfers(objects);
			this.connectors = checkForConnectors(objects);
			this.type = type;
		}

		public String getProjectName() {
			return projectName;
		}

		public List<String> getIds() {
			return ids;
		}

		public ETransferType getType() {
			return type;
		}

		public boolean hasSubSystems() {
			return subSystems;
		}

		public boolean hasTransfers() {
			return transfers;
		}

		public boolean hasConnectors() {
			return connectors;
		}

		private boolean checkForTransfers(List<? extends IDataObject> objects) {
			for (IDataObject d : objects) {
				if (d instanceof Transfer) {
					return true;
				}
			}
			return false;
		}

		private boolean checkForConnectors(List<? extends IDataObject> objects) {
			for (IDataObject d : objects) {
				if (d instanceof Connector) {
					return true;
				}
			}
			return false;
		}

		private boolean checkForSubSystems(List<? extends IDataObject> objects) {
			for (IDataObject d : objects) {
				if (d instanceof ISubSystem) {
					return true;
				}
			}
			return false;
		}

	}

	private final TransferData data;
	private final DataFlavor[] dataFlavors;

	public EcolegoTransferable(EcolegoProject project,
			List<? extends IDataObject> objects) {

		// findType runs first because both the payload and the flavor array depend on its result.
		ETransferType type = findType(objects);
		data = createTransferData(project, objects, type);
		dataFlavors = getDataFlavors(type);

	}

	/**
	 * Called from the constructor, so an override runs before any field a subclass declares has
	 * been initialized.
	 */
	protected TransferData createTransferData(EcolegoProject project,
			List<? extends IDataObject> objects, ETransferType type) {
		return new TransferData(project, objects, type);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return dataFlavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Matching uses DataFlavor.equals, so only a flavor built from the same representing class
		// as the stored one is accepted.
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (isDataFlavorSupported(flavor)) {
			return data;
		}

		throw new UnsupportedFlavorException(flavor);
	}

	public static class DefaultEcolegoDataFlavor extends
			AbstractEcolegoDataFlavor {
		public DefaultEcolegoDataFlavor() throws ClassNotFoundException {
			super(DefaultEcolegoDataFlavor.class, "DefaultEcolegoTransferData");
		}

	}

	public static class ProcessEcolegoDataFlavor extends
			AbstractEcolegoDataFlavor {
		public ProcessEcolegoDataFlavor() throws ClassNotFoundException {
			super(ProcessEcolegoDataFlavor.class, "ProcessEcolegoTransferData");
		}
	}

	public static class MaterialEcolegoDataFlavor extends
			AbstractEcolegoDataFlavor {
		public MaterialEcolegoDataFlavor() throws ClassNotFoundException {
			super(MaterialEcolegoDataFlavor.class,
					"MaterialEcolegoTransferData");
		}
	}

	public static class IndexEcolegoDataFlavor extends
			AbstractEcolegoDataFlavor {
		public IndexEcolegoDataFlavor() throws ClassNotFoundException {
			super(IndexEcolegoDataFlavor.class, "IndexEcolegoTransferData");
		}
	}

	public static class IndexListEcolegoDataFlavor extends
			AbstractEcolegoDataFlavor {
		public IndexListEcolegoDataFlavor() throws ClassNotFoundException {
			super(IndexListEcolegoDataFlavor.class,
					"IndexListEcolegoTransferData");
		}
	}
}
