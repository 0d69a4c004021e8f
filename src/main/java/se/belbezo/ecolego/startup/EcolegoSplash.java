/*
 * Draws a progress fill on the JVM's startup splash screen. init must run first: it captures the
 * splash, its graphics and a bundled image, and until then, or when no splash exists, setProgress
 * does nothing. The last progress value is kept in a static field so incrementProgress can add to
 * it.
 */
package se.belbezo.ecolego.startup;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class EcolegoSplash {
	private static Graphics2D graphics;
	private static BufferedImage image;
	private static Dimension size;
	private static SplashScreen splash;
	private static String currentText;
	private static int progress;

	public static void init() {
		try {
			splash = SplashScreen.getSplashScreen();
		} catch (Exception e) {
			// Ignore
		}

		if (splash == null) {
			return;
		}

		graphics = splash.createGraphics();
		size = splash.getSize();
		
		try (InputStream stream = EcolegoSplash.class.getResourceAsStream("Splash_Color.png")) {
			image = ImageIO.read(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void incrementProgress(int increment) {
		// Passing null text keeps the stored text unchanged.
		setProgress(null, progress + increment);
	}

	public static void setProgress(String text, int progress) {
		// Also returns once the splash has been closed, so late calls during startup are harmless.
		if (splash == null || image == null || !splash.isVisible()) {
			return;
		}

		// Values wrap at 100: 100 shows as empty and 105 as 5.
		progress = progress % 100;
		EcolegoSplash.progress = progress;
		// The bar grows upward from row 203 across columns 49 to 203. At 50, h is 77 and y is 126,
		// so rows 126 to 202 are filled with the current color and then redrawn from the same
		// region of the image.
		int h = 154 * progress / 100;
		int y = 203 - (154 * progress / 100);
		graphics.fillRect(49, y, 154, h);
		graphics.drawImage(image, 49, y, 203, 203, 49, y, 203, 203, null);

		if (text != null && !text.equals(currentText)) {
			currentText = text;
		}
		splash.update();
	}

	/**
	 * Demo that steps the bar from 0 to 99, one step every 200 ms, about 20 seconds in all, on a
	 * background thread.
	 */
	public static void main(String[] args) throws IOException {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				init();
				for (int i = 0; i < 100; i++) {
					setProgress("Hej", i);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();

	}
}
