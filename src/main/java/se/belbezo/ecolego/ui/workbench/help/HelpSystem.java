/*
 * Opens context help for a UI class. If an external wiki can be reached, pages open in the system
 * browser; otherwise local help files open in BrowserDialog. connect makes that choice by probing
 * the external address, and showDialog runs the probe on a SwingWorker before displaying. getURL
 * maps a class name to a page through a resource bundle, and navigate routes the address by the
 * local flag.
 */
package se.belbezo.ecolego.ui.workbench.help;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.SwingWorker;

import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.HTMLUtil;

public class HelpSystem {
	static HelpSystem instance = new HelpSystem();
	private boolean connected;
	private boolean connecting;

	String prefix;
	boolean local;

	private SearchHelpEngine searchEngine;
	private String searchPrefix;

	public static HelpSystem getInstance() {
		return instance;
	}

	public void connect() {
		if (!connected) {
			try {
				connecting = true;
				final String EXTERNAL_PREFIX = Resources.getDefaultString("wiki.url.external");
				String LOCAL_PREFIX = Resources.getDefaultString("wiki.url.local");
				try {
					// Turns the configured file URI into a canonical file: URI, so page addresses
					// built from it resolve to the real help directory.
					LOCAL_PREFIX = new File(new URI(LOCAL_PREFIX)).getCanonicalFile().toURI().toString();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					checkPrefix(EXTERNAL_PREFIX);
					searchPrefix = Resources.getDefaultString("wiki.url.external.search");
				} catch (Throwable ex) {
					Resources.log("Failed to connect", ex);
					local = true;
					prefix = LOCAL_PREFIX;
					ex.printStackTrace();
				}
				// Set even after a failed probe, so the choice between external and local help is
				// made once and never retried.
				connected = true;
			} finally {
				connecting = false;
			}
		}
	}

	// Probes the wiki start page; the prefix is only accepted if it can be reached.
	private void checkPrefix(String aPrefix) throws Exception {
		URL url = new URL(aPrefix + "Ecolego%205%20Wiki");
		URLConnection con = url.openConnection();
		// Only the connect step is limited to 250 ms, which keeps the fallback to local help quick
		// when the wiki host is unreachable.
		con.setConnectTimeout(250);
		InputStream is = con.getInputStream();
		is.close();
		prefix = aPrefix;
	}

	public synchronized void showDialog(Class<?> clazz) {
		// A request that arrives while a connection attempt is running is dropped rather than
		// queued.
		if (connecting) {
			return;
		} else if (!connected) {
			connecting = true;
			connectAndDisplay(clazz);
		} else {
			display(clazz);
		}
	}

	private void connectAndDisplay(Class<?> clazz) {
		new ConnectRunnable(clazz).execute();
	}

	private class ConnectRunnable extends SwingWorker<Void, Void> {

		private final Class<?> clazz;

		public ConnectRunnable(Class<?> clazz) {
			this.clazz = clazz;
		}

		@Override
		public Void doInBackground() {
			connect();
			return null;
		}

		@Override
		public void done() {
			// done runs on the event thread after connect returns, so the page is shown there
			// whether the probe succeeded or not.
			HelpSystem.this.display(clazz);
		}
	}

	private synchronized void display(Class<?> clazz) {
		try {
			URL url = getURL(clazz);
			URI uri = url.toURI();
			navigate(uri);
		} catch (Exception e1) {
			Resources.log("Failed to open browser", e1);
			e1.printStackTrace();
		}
	}

	public void navigate(URI uri) {
		if (!local) {
			try {
				Desktop.getDesktop().browse(uri);
			} catch (IOException e) {
				Resources.log("Failed to open browser", e);
			}
		} else {
			BrowserDialog.showDialog(uri);
		}
	}

	public synchronized void search(String text) {
		if (!connected) {
			connect();
		}
		URI uri = null;
		if (local) {
			if (searchEngine == null) {
				searchEngine = new SearchHelpEngine();
			}
			File file = searchEngine.search(text);
			if (file != null) {
				uri = file.toURI();
			}
		} else {
			try {
				// Encodes the query as UTF-8 form data, so "decay chain" is appended as
				// "decay+chain".
				uri = new URI(searchPrefix + URLEncoder.encode(text, "UTF-8"));
			} catch (URISyntaxException e) {
				Resources.log("URI problem", e);
			} catch (UnsupportedEncodingException e) {
				Resources.log("URI problem", e);
			}
		}
		// Stays null when the local engine could not write its results page or the URI could not
		// be built; nothing opens in that case.
		if (uri != null) {
			navigate(uri);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public synchronized URL getURL(Class<?> clazz) throws Exception {
		if (!connected) {
			throw new Exception("Not connected");
		}
		if (prefix == null) {
			throw new Exception("Cannot connect");
		}
		String wikiBundle = Resources.getDefaultString("wiki.bundle");
		String uri = prefix + Resources.getString(wikiBundle, clazz.getName());
		if (local) {
			// Local file names use %20 where the bundle value has '+', so a value Decay+Chain
			// becomes Decay%20Chain.xhtml under the local prefix.
			uri = uri.replace("+", "%20");
			uri = uri + ".xhtml";
		}
		return new URL(uri);
	}
}
