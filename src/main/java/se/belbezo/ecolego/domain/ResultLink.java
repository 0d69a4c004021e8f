package se.belbezo.ecolego.domain;

/**
 * A link from a value container entry to a simulation result: the entry takes its value from the
 * output the reference points to. An empty link holds no reference.
 */
public class ResultLink extends EntryLink {

	private OutputReference outputReference;

	public ResultLink() {
	}

	public ResultLink(OutputReference outputReference) {
		this.outputReference = outputReference;
	}

	public OutputReference getOutputReference() {
		return outputReference;
	}

	public void setLinkedReference(OutputReference outputReference) {
		this.outputReference = outputReference;
		notifyModified();
	}

	@Override
	public String toString() {
		return outputReference != null ? outputReference.toString() : "";
	}
}
