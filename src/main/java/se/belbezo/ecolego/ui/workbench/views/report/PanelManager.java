package se.belbezo.ecolego.ui.workbench.views.report;

import java.util.ArrayList;
import java.util.List;

import org.xhtmlrenderer.event.DocumentListener;
import org.xhtmlrenderer.simple.XHTMLPanel;

/**
 * Browsing history of an XHTML panel: every document the panel loads is recorded, and back and
 * forward step through the recorded addresses. Loading an address reached by back or forward does
 * not record it again.
 */
public class PanelManager implements DocumentListener {
	private final XHTMLPanel panel;
	private final List<String> history = new ArrayList<String>();
	private int index = -1;
	private boolean stepping;

	public PanelManager(XHTMLPanel panel) {
		this.panel = panel;
		panel.addDocumentListener(this);
	}

	public boolean hasBack() {
		record();
		return index > 0;
	}

	public boolean hasForward() {
		record();
		return index < history.size() - 1;
	}

	/** Steps back and returns the address to load, or null when there is none. */
	public String getBack() {
		if (!hasBack()) {
			return null;
		}
		stepping = true;
		return history.get(--index);
	}

	/** Steps forward and returns the address to load, or null when there is none. */
	public String getForward() {
		if (!hasForward()) {
			return null;
		}
		stepping = true;
		return history.get(++index);
	}

	@Override
	public void documentLoaded() {
		record();
	}

	/**
	 * Records the panel's address. The states of back and forward are asked by another listener of
	 * the panel, which may be told of a load before this one, so asking records first. A document
	 * set from a file (the report view's empty page) has the file's folder as its base address,
	 * which loads no page, so it is not recorded.
	 */
	private void record() {
		String url = panel.getSharedContext().getBaseURL();
		if (stepping) {
			stepping = false;
		} else if (url != null && !url.endsWith("/") && (index < 0 || !url.equals(history.get(index)))) {
			history.subList(index + 1, history.size()).clear();
			history.add(url);
			index++;
		}
	}

	@Override
	public void documentStarted() {
	}

	@Override
	public void onLayoutException(Throwable t) {
	}

	@Override
	public void onRenderException(Throwable t) {
	}
}
