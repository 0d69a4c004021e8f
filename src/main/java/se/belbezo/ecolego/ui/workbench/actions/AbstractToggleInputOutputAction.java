/*
 * Toggles each selected entry data object in or out of its subsystem's model input or model output
 * interface, depending on the flag given at construction, and creates that interface block when it
 * is missing.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.CollectionUtil;

public class AbstractToggleInputOutputAction extends AbstractAction {
	
	private final boolean input;

	public AbstractToggleInputOutputAction(String key, boolean input) {
		ActionRepository.decorate(this, key);
		this.input = input;
	}

	public void actionPerformed(final ActionEvent e) {
		final List<EntryDataObject<?>> objects = DataObjectFinder.getEntryDataObjects(Util.getObjects());
		if (!CollectionUtil.isEmpty(objects)) {
			// The data model is taken from the first object and used for all of them, so the
			// selection is expected to belong to one model.
			final DataModel dataModel = DataModel.getDataModel(objects.get(0));
            final DataObjectFinder finder = dataModel.getFinder();
			for (final EntryDataObject<?> edo : objects) {
				final ISubSystem s = edo.getSubSystem();
				IModelInterface mi = input ? finder.getModelInput(s) : finder.getModelOutput(s);
				// A subsystem without the interface block gets a new one, which is added to the
				// block model before the object is toggled.
				if (mi == null) {
					final DataObjectFactory factory = dataModel.getFactory();
					mi = input ? factory.createModelInput(s) : factory.createModelOutput(s);
					dataModel.getBlockModel().add(mi);
				}
				// Membership is by GUID: a listed object is removed and an unlisted one is added,
				// so firing the action twice restores the original state.
				if (mi.getInterfaceObjects().contains(edo.getGUID())) {
					mi.removeInterfaceObject(edo.getGUID());
				} else {
					mi.addInterfaceObject(edo.getGUID());
				}
			}
		}
	}

}
