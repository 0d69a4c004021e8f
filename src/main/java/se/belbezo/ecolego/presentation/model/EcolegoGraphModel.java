/*
 * A JGraphX graph model that switches off automatic id assignment for cells as soon as it is
 * built.
 */
package se.belbezo.ecolego.presentation.model;

import com.mxgraph.model.mxGraphModel;

public class EcolegoGraphModel extends mxGraphModel {
    public EcolegoGraphModel() {
	super();
	setCreateIds(false);
    }
}
