/*
 * Reruns the worker after a delay whenever the workbench selection changes, or when the current
 * project's data model fires a change while its data is not changing; switching projects moves
 * that listener and cancels pending work.
 */
package se.belbezo.ecolego.ui.workbench.views.info;

import java.beans.PropertyChangeListener;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class SelectedObjectContentScheduler extends WorkerScheduler 
{
	private EcolegoProject project;
	
	/**
	 * Checks the data model from Util rather than the project's own model, and skips events while
	 * data is changing.
	 */
	private final PropertyChangeListener changeHandler = evt ->{
			DataModel dataModel = Util.getDataModel();
			if(dataModel != null && !dataModel.isDataChanging())
			{
				schedule();
			}
		};
		
	public SelectedObjectContentScheduler(JComponent view,Supplier<SwingWorker<?, ?>> supplier) 
	{
		super(supplier);
		setView(view);	
		// This selection listener is never removed.
		Workbench.getSelectionManager().addPropertyChangeListener(evt -> schedule());
	}
	
	public void setProject(EcolegoProject project)
	{
		// Detach from the old model first so it stops scheduling.
		if(this.project != null)
		{
			this.project.getDataModel().removePropertyChangeListener(changeHandler);
		}
		
		this.project = project;
		
		if(this.project != null)
		{
			this.project.getDataModel().addPropertyChangeListener(changeHandler);
		}
		
		// Stops the timer and current worker; nothing is rescheduled until the next event.
		cancel();
	}
	
}
