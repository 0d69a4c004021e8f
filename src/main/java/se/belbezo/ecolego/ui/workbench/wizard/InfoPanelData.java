package se.belbezo.ecolego.ui.workbench.wizard;

/**
 * The title and subtitle that a wizard page shows in the info panel above it.
 */
public class InfoPanelData {
	private final String title;
	private final String subtitle;

	public InfoPanelData(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
