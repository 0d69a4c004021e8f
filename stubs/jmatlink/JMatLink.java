/*
 * Stand-in for the outside library jmatlink.JMatLink (a link to a MATLAB engine), written for this
 * project from the way its code calls it. Not the library's own source. No MATLAB engine is
 * reachable through it: every engine call throws, so callers run to their own error handling.
 */
package jmatlink;

public class JMatLink {

	private static final String NO_ENGINE = "No MATLAB engine is available (JMatLink stand-in)";

	public void engOpen() {
		throw new IllegalStateException(NO_ENGINE);
	}

	public long engOpenSingleUse() {
		throw new IllegalStateException(NO_ENGINE);
	}

	public void engEvalString(String expression) {
		throw new IllegalStateException(NO_ENGINE);
	}

	public void engEvalString(long engine, String expression) {
		throw new IllegalStateException(NO_ENGINE);
	}

	public String[] engGetCharArray(String name) {
		throw new IllegalStateException(NO_ENGINE);
	}

	public void engClose() {
		throw new IllegalStateException(NO_ENGINE);
	}

	public void engClose(long engine) {
		throw new IllegalStateException(NO_ENGINE);
	}
}
