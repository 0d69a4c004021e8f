/*
 * Supplies a table model for DatabaseReview rows with owner, reviewer, date, accepted and closed
 * columns.
 */
package se.belbezo.newdb.gui.view.review;

import se.belbezo.facilialib.gui.component.table.PropertyObjectBeanModel;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseReview;

@SuppressWarnings("serial")
public class ReviewBeanModel extends PropertyObjectBeanModel<DatabaseReview> {


	public ReviewBeanModel(){
		super(DatabaseInstance.OWNER, DatabaseReview.REVIEWER,DatabaseReview.DATE,DatabaseReview.ACCEPTED,DatabaseReview.CLOSED);
	}
	
	/**
	 * Column 0 is the owner, which belongs to the review's instance rather than the review, so it
	 * is read through getInstance(); every other column uses the base lookup.
	 */
	@Override
	public Object getAttribute(int i, DatabaseReview entry) {
		if(i==0)
			return entry.getInstance().getOwner();
		
		return super.getAttribute(i, entry);
	}
	
	
}
