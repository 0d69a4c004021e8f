/*
 * Tree node for a simulation context reference. It keeps the context, which drives its icons, its
 * text and the simulation info it hands out. Archive contexts get folder icons and other contexts
 * get transfer icons.
 */
package se.belbezo.ecolego.ui.component.tree;

import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationInfo;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.resources.Resources;

public class SimulationInfoTreeNode extends IconTreeNode {

	/**
	 * Replaced by setContext; toString and getInfo both read it, so they follow the latest
	 * context.
	 */
	private SimulationContext context;
	
	public SimulationInfoTreeNode(ContextReference ctxRef, SimulationContext context) {
		super(ctxRef);
		setContext(context);
	}
	
	/**
	 * Can be called after construction to swap contexts, and it resets all three icons each time;
	 * the context must not be null, since isArchive is called on it.
	 */
	public void setContext(SimulationContext context) {
		this.context = context;
		if(context.isArchive()) {
			setLeafIcon(Resources.getImageIcon(
					"se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png"));
			setClosedIcon(Resources.getImageIcon(
					"se/belbezo/ecolego/resources/images/tree/FolderCollapsed16.png"));
			setOpenIcon(Resources.getImageIcon(
					"se/belbezo/ecolego/resources/images/tree/FolderExpanded16.png"));
		}
		else {
			setLeafIcon(Resources.getImageIcon(
					"se/belbezo/ecolego/resources/images/tree/TransferCollapsed16.png"));
			setClosedIcon(Resources.getImageIcon(
					"se/belbezo/ecolego/resources/images/tree/TransferCollapsed16.png"));
			setOpenIcon(Resources.getImageIcon(
					"se/belbezo/ecolego/resources/images/tree/TransferExpanded16.png"));
		}
	}

	@Override
	public String toString() {
		// The text is built from the current context, so it changes after setContext without
		// rebuilding the node.
		return PresentationObjectFactory.createContextName(context);
	}

	/**
	 * Returns the info of the current context, not of the one given at construction.
	 */
	public SimulationInfo getInfo() {
		return context.getSimulationInfo();
	}
}
