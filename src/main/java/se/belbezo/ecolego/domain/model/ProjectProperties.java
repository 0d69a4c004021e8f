package se.belbezo.ecolego.domain.model;

import java.util.Calendar;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.IUnit;

/**
 * Holds the properties of the project.
 */
public class ProjectProperties extends DefaultDataObject {

	/** This property is true if the project can be run, otherwise false */
	public static final String PROPERTY_CAN_RUN = "can-run";

	/** Key for whether the project can be run with all combinations. */
	public static final String PROPERTY_CAN_RUN_ALL = "can-run-all";

	/** Key for the logo file name */
	public static final String PROPERTY_LOGO_FILENAME = "logo-filename";

	public ProjectProperties() {
		// A new project starts out not runnable.
		setCanRun(false);
		init();
	}

	/**
	 * Inits the default values, such as author and description.
	 */
	public void init() {
		// The author comes from the "user.name" system property. The description embeds the
		// creation time in a localized message.
		setAuthor(System.getProperty("user.name"));
		setDescription(String.format(EcolegoMessages
				.getString("ProjectProperties.CreatedAtMessage"), Calendar
				.getInstance().getTime().toString()));
	}

	/**
	 * Sets the decay unit for the whole project.
	 * 
	 * @param unit
	 *            The new unit
	 * @deprecated Use setDecayUnit from the MaterialModel instead
	 */
	@Deprecated
	public void setDecayUnit(IUnit unit) {
		// Nothing is stored on this object. Without a parent the call is ignored. Otherwise the
		// parent must be a DataModel.
		if (getParent() != null) {
			DataModel parent = (DataModel) getParent();
			parent.getMaterialModel().setDecayUnit(unit);
		}
	}

	/**
	 * Changes the time unit of the project's simulation settings.
	 * 
	 * @param unit
	 *            The new unit to set
	 * @deprecated Use setTimeUnit of the simulation settings instead.
	 */
	@Override
	@Deprecated
	public void setUnit(IUnit unit) {
		// Overrides the inherited unit setter to redirect it to the simulation time unit. It is a
		// no-op while unattached.
		if (getParent() != null) {
			DataModel parent = (DataModel) getParent();
			parent.getSimulationSettings().setTimeUnit(unit);
		}
	}

	/**
	 * Checks if the project can be run, i.e., performs the simulation of its
	 * settings.
	 * 
	 * @return true if the project can be run, otherwise false
	 */
	public boolean canRun() {
		return getBoolean(PROPERTY_CAN_RUN);
	}

	/**
	 * Sets if the project can be run or not.
	 * 
	 * @param canRun
	 *            The new value.
	 */
	public void setCanRun(boolean canRun) {
		setProperty(PROPERTY_CAN_RUN, Boolean.valueOf(canRun));
	}

	/**
	 * Returns the logo filename.
	 * 
	 * @return The logo filename
	 */
	public String getLogoFilename() {
		return getString(PROPERTY_LOGO_FILENAME);
	}

	/**
	 * Sets a new logo filename
	 * 
	 * @param logoFilename
	 *            The new filename.
	 */
	public void setLogoFilename(String logoFilename) {
		setProperty(PROPERTY_LOGO_FILENAME, logoFilename);
	}

}
