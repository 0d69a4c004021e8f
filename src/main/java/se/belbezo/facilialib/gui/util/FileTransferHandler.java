package se.belbezo.facilialib.gui.util;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Accepts files dropped on a component; subclasses take them in {@link #importFiles(List)}.
 */
public class FileTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		try {
			return importFiles((List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
		} catch (Exception e) {
			return false;
		}
	}

	/** Takes the dropped files; by default none. */
	protected boolean importFiles(List<File> files) {
		return false;
	}
}
