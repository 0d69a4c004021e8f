package se.belbezo.facilialib.domain.common;

/**
 * Records the modification date of an object. A modification is passed on to the parent of a
 * model node, so the root knows when anything below it changed. Recording can be switched off
 * for all objects at once, for example while a model is read.
 */
public class ModifiedDelegate implements IModifiable {

	private static volatile boolean recordModificationDate = true;

	private final Object source;
	private boolean enabled;
	private long modificationDate;

	public ModifiedDelegate(Object source) {
		this(source, true);
	}

	public ModifiedDelegate(Object source, boolean enabled) {
		this.source = source;
		this.enabled = enabled;
	}

	public static boolean isRecordModificationDate() {
		return recordModificationDate;
	}

	public static void setRecordModificationDate(boolean record) {
		recordModificationDate = record;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void notifyModified() {
		if (enabled && recordModificationDate) {
			modificationDate = System.currentTimeMillis();
			if (source instanceof IModelNode) {
				IModelNode parent = ((IModelNode) source).getParent();
				if (parent != null && parent != source) {
					parent.notifyModified();
				}
			}
		}
	}

	@Override
	public long getModificationDate() {
		return modificationDate;
	}

	@Override
	public void setModificationDate(long modificationDate) {
		this.modificationDate = modificationDate;
	}
}
