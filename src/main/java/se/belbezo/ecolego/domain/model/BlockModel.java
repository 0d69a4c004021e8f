/*
 * Holds the model's blocks and extends index removal so that removing a component also removes
 * every connection the parent `DataModel`'s finder reports for it. The other methods scan the
 * blocks to pick out components, transfers or connections, or to list the components a connection
 * may use as source or target.
 */
package se.belbezo.ecolego.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.facilialib.domain.model.DataObjectModel;

public class BlockModel extends DataObjectModel<IBlock> implements Serializable{

	public BlockModel(DataModel dataModel) {
		super(dataModel);
	}
	
	public DataModel getParent(){
		return (DataModel)super.getParent();
	}
	
	
	@Override
	public IBlock remove(int index) {
		IBlock o = get(index);
		// Stays empty for non-components, so the cascade below does nothing for them.
		Object[] cons = new Object[0];
		if (o instanceof IComponent) {
			IComponent comp = (IComponent) o;
			// Connections are gathered while the component is still in the model. `toArray` takes
			// a snapshot, so the loop below does not iterate a collection that the removals may
			// change.
			cons = getParent().getFinder().getConnections(comp).toArray();
		}
		IBlock removed = super.remove(index);
		for (Object obj : cons)
			remove(obj);
		return removed;
	}


	public int compareTo(Object arg0) {
		return -1;
	}

	
	/**
	 * Candidates are the components other than the connection's current target that
	 * `isValidSource` accepts. For example, with components A, B and C and target B, only A and C
	 * are offered to the check.
	 */
	public List<IComponent> getAllowedSources(IConnection con){
		List<IComponent> list = new ArrayList<IComponent>();
		for (IBlock b : this)
			if (b instanceof IComponent &&
					b != con.getTarget() && 
					con.isValidSource((IComponent)b))
				list.add((IComponent)b);
		return list;
	}
	
	/**
	 * Mirror of `getAllowedSources`: the connection's current source is skipped and
	 * `isValidTarget` decides.
	 */
	public List<IComponent> getAllowedTargets(IConnection con){
		List<IComponent> list = new ArrayList<IComponent>();
		for (IBlock b : this)
			if (b instanceof IComponent &&
					b != con.getSource() && 
					con.isValidTarget((IComponent)b))
				list.add((IComponent)b);
		return list;
	}
	
	public List<IComponent> getComponents(){
		List<IComponent> list = new ArrayList<IComponent>();
		for (IBlock b : this)
			if (b instanceof IComponent)
				list.add((IComponent)b);
		return list;
	}
	

	/**
	 * Matches on the `Transfer` type, so only transfer blocks are listed, not every connection.
	 */
	public List<Transfer> getTransfers(){
		List<Transfer> list = new ArrayList<Transfer>();
		for (IBlock b : this)
			if (b instanceof Transfer)
				list.add((Transfer)b);
		return list;
	}

	public List<IConnection> getConnections(){
		List<IConnection> list = new ArrayList<IConnection>();
		for (IBlock b : this)
			if (b instanceof IConnection)
				list.add((IConnection)b);
		return list;
	}




}
