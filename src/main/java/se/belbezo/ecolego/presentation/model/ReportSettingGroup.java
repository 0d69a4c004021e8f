package se.belbezo.ecolego.presentation.model;

/**
 * A named group of report settings.
 */
public class ReportSettingGroup extends ReportSettingContainer {

    /**
     * The group starts with no description.
     */
    public ReportSettingGroup(String name) {
	super(name);
    }

}
