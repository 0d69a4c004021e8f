/*
 * Writes the graph cells of the model's blocks as an mxGraphModel root nested in graph-model. Each
 * cell is encoded with one shared mxCodec, and the resulting XML text is appended straight to the
 * output buffer. Three passes over the full subsystem hierarchy write subsystem cells, then
 * component cells, then connection cells, so every connection follows all components. Objects with
 * no cell in the graph model are skipped.
 */
package se.belbezo.ecolego.io.writers.presentationmodel;

import com.mxgraph.io.mxCodec;
import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxXmlUtils;

import java.util.List;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class GraphModelXMLPersistence extends DataObjectXMLPersistence<PresentationModel> {

	public GraphModelXMLPersistence(BasicXMLPersistence<PresentationModel> parent) {
		super(parent);
	}

	@Override
	public void store(PresentationModel model) {
		startTag("graph-model");
		startTag("mxGraphModel");
		startTag("root");
		mxCodec codec = new mxCodec();
		DataObjectFinder finder = model.getDataModel().getFinder();
		List<ISubSystem> subs = finder.getFullSubSystemHierarchy();

		// SubSystem cells are written before the cells they contain (do not move
		// this code!).
		for (ISubSystem s : subs) {
			// The cast assumes every subsystem in the hierarchy is also an IBlock.
			mxCell cell = model.getGraphModel().getCell((IBlock) s);
			if (cell != null) {
				String result = mxXmlUtils.getXml(codec.encode(model.getGraphModel().getCell((IBlock) s)));
				try {
					// Any failure while appending is rethrown unchecked, so store keeps its
					// signature.
					buffer.append(result);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		// The components of all subsystems are written, in hierarchy order, before any connection.
		for (ISubSystem s : subs) {
			List<IComponent> comps = finder.getComponents(s);
			for (IComponent c : comps) {
				mxCell cell = model.getGraphModel().getCell(c);
				if (cell != null) {
					String result = mxXmlUtils.getXml(codec.encode(cell));
					try {
						buffer.append(result);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		for (ISubSystem s : subs) {
			List<IConnection> cons = finder.getConnections(s);
			for (IConnection c : cons) {
				mxCell cell = model.getGraphModel().getCell(c);
				if (cell != null) {
					String result = mxXmlUtils.getXml(codec.encode(cell));
					try {
						buffer.append(result);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		endTag("root");
		endTag("mxGraphModel");
		endTag("graph-model");
	}
}
