/*
 * Binds a TimeTable and the JXTable showing it to the shared table-controls panel and adds no
 * behaviour of its own.
 */
package se.belbezo.ecolego.ui.workbench.views.table;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.presentation.TimeTable;

public class TimeTableControlsPanel extends AbstractTableControlsPanel<TimeTable> {

	public TimeTableControlsPanel(TimeTable object, JXTable component) {
		super(object, component);
	}
	
}
