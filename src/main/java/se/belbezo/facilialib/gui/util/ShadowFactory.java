/*
 * Wraps a SwingX ShadowRenderer set up once at construction, so every shadow this factory creates
 * shares the same size, opacity and colour.
 */
package se.belbezo.facilialib.gui.util;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.ShadowRenderer;

/**
 * Creates drop shadows of images (a blurred, coloured silhouette).
 */
public class ShadowFactory {
	private final ShadowRenderer renderer;

	public ShadowFactory(int size, float opacity, Color color) {
		renderer = new ShadowRenderer(size, opacity, color);
	}

	public BufferedImage createShadow(BufferedImage image) {
		return renderer.createShadow(image);
	}
}
