package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * The collapsible pane of the sensitivity menus: a JXCollapsiblePane created with the direction it
 * opens in and the animation parameters its menu asks for. The parameters are kept with the pane;
 * the animation itself runs at the collapsible pane's own pace.
 */
public class JXModifiedCollapsiblePane extends JXCollapsiblePane {
	private static final long serialVersionUID = 1L;

	private final AnimationParams animationParams;

	/**
	 * How a pane animates: the wait between steps (ms), the pixels per step, and the alpha at the
	 * start and end of the animation.
	 */
	public static class AnimationParams {
		final int waitTime;
		final int delta;
		final float alphaStart;
		final float alphaEnd;

		public AnimationParams(int waitTime, int delta, float alphaStart, float alphaEnd) {
			this.waitTime = waitTime;
			this.delta = delta;
			this.alphaStart = alphaStart;
			this.alphaEnd = alphaEnd;
		}

		public static AnimationParams getDefault() {
			return new AnimationParams(30, 8, 0.01f, 1.0f);
		}
	}

	public JXModifiedCollapsiblePane(Direction direction, AnimationParams animationParams) {
		super(direction);
		this.animationParams = animationParams;
	}

	public AnimationParams getAnimationParams() {
		return animationParams;
	}
}
