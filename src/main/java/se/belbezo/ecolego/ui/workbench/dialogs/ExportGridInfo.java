/*
 * Holds the settings chosen in the grid export dialog: one time point, the output references used
 * as X, Y and Z coordinates, the outputs to export and the target file. Every field starts null
 * and is set only through its plain setter, and each getter returns the stored object itself.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.io.File;
import java.util.List;

import se.belbezo.ecolego.domain.OutputReference;

public class ExportGridInfo {
	/**
	 * Boxed Double, so it can hold the null that an empty time list yields on confirm.
	 */
	private Double time;
	private OutputReference xRef;
	private OutputReference yRef;
	private OutputReference zRef;
	private List<OutputReference> outputs;
	private File file;

	public Double getTime() {
		return time;
	}
	public void setTime(Double time) {
		this.time = time;
	}
	public OutputReference getxRef() {
		return xRef;
	}
	public void setxRef(OutputReference xRef) {
		this.xRef = xRef;
	}
	public OutputReference getyRef() {
		return yRef;
	}
	public void setyRef(OutputReference yRef) {
		this.yRef = yRef;
	}
	public OutputReference getzRef() {
		return zRef;
	}
	public void setzRef(OutputReference zRef) {
		this.zRef = zRef;
	}
	public List<OutputReference> getOutputs() {
		return outputs;
	}
	public void setOutputs(List<OutputReference> outputs) {
		this.outputs = outputs;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	
	
}
