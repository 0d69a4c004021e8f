package se.belbezo.ecolego.ui.component.filter;

import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.DefaultSubSystem;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * All rows are filtered based on whether the value in table column matches the
 * selected sub system.
 * 
 * A special value of {@link SubSystemFilter#ALL_SUB_SYSTEMS} accepts all
 * entries.
 * 
 * Another special value of {@link SubSystemFilter#SELECTED_SUB_SYSTEM} accepts
 * all entries that match the sub system selected in {@link Workbench}.
 * 
 */
public class SubSystemFilter extends RowFilters.GeneralFilter {
	/**
	 * Both special values are matched by identity, so only these instances trigger their
	 * behaviour, not other sub systems with the same name.
	 */
	public static final ISubSystem ALL_SUB_SYSTEMS = new DefaultSubSystem(
			EcolegoMessages.getString("SubSystemFilter.AllSubSystemsLabel"));
	public static final ISubSystem SELECTED_SUB_SYSTEM = new DefaultSubSystem(
			EcolegoMessages
					.getString("SubSystemFilter.SelectedSubSystemsLabel"));

	ISubSystem subSystem;

	public SubSystemFilter(int col) {
		super(new int[] { col });
	}

	public void setSubSystem(ISubSystem subSystem) {
		this.subSystem = subSystem;
	}

	public void release() {
		subSystem = null;

	}

	public ISubSystem getSubSystem() {
		return subSystem;
	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
		// The cell value is cast without a check, so the column must hold ISubSystem values or
		// null.
		ISubSystem sub = (ISubSystem) entry.getValue(index);
		if (subSystem == ALL_SUB_SYSTEMS) {
			return true;
		}
		// The current workbench selection is read on every row, so a later change of selection
		// takes effect only on the next filter refresh.
		if (subSystem == SELECTED_SUB_SYSTEM) {
			return sub == ((EcolegoSelectionManager) Workbench.getSelectionManager())
					.getSubSystem();
		}

		// Matching is by identity, so an equal but different ISubSystem instance is rejected.
		return sub == subSystem;
	}

	@Override
	public String toString() {
		// No label when nothing is set or every sub system is accepted.
		if (subSystem == null || subSystem == SubSystemFilter.ALL_SUB_SYSTEMS) {
			return "";
		}
		StringBuilder builder = new StringBuilder(Labels.SUB_SYSTEM)
				.append(Labels.COLON);
		if (subSystem == SubSystemFilter.SELECTED_SUB_SYSTEM) {
			builder.append(Labels.SELECTED);
		}
		else {
			builder.append(RendererUtil.getDisplayName(subSystem, true));
		}
		return builder.toString();
	}
}
