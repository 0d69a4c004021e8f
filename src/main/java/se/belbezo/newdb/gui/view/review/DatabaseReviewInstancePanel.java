/*
 * Builds the quality-control instance list, whose toolbar and actions drive the review workflow
 * for the selected database instances. The six actions are stored in the panel's action map under
 * the constant keys. recreateToolBar picks which of them get buttons from the current role, and
 * validateActions enables each one from that role and the usability ids of the selection. A
 * listener added in setDatabaseModel reruns one or the other when the model fires certain event
 * types. Each action reads the current selection, calls the shared DefaultDatabaseModel and
 * repaints the view.
 */
package se.belbezo.newdb.gui.view.review;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JToolBar;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DatabaseReview;
import se.belbezo.newdb.domain.DatabaseRole;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.values.DatabaseInstanceCellRenderer;
import se.belbezo.newdb.gui.view.values.DatabaseInstancePanel;
import se.belbezo.newdb.gui.view.values.DatabaseReviewInstanceCellRenderer;

/**
 * Displays a list of DatabaseInstance objects
 *
 */
@SuppressWarnings("serial")
public class DatabaseReviewInstancePanel extends DatabaseInstancePanel{

	/**
	 * Keys for the action map; createActions stores under them, and recreateToolBar and
	 * validateActions fetch by the same keys, so each key must be registered before those run.
	 */
	private static final Object ACTION_REQUEST_REVIEW_ACTION = "request-review";
	private static final Object ACTION_SUGGEST_ACCEPT = "mark-review-as-accepted";
	private static final Object ACTION_SUGGEST_REJECT = "mark-review-as-rejected";
	private static final Object ACTION_MARK_AS_REVIEWED = "mark-as-reviewed";
	private static final Object ACTION_MARK_AS_ACCEPTED = "mark-as-accepted";
	private static final Object ACTION_MARK_AS_DRAFT = "mark-as-draft";
	
	/**
	 * Registers one action instance per key; a key left out here would make the later
	 * getActionMap().get calls return null.
	 */
	@Override
	protected void createActions(){

		getActionMap().put(ACTION_REQUEST_REVIEW_ACTION, new RequestReviewAction());
		getActionMap().put(ACTION_SUGGEST_ACCEPT,  new MarkReviewAsAcceptedAction());

		getActionMap().put(ACTION_SUGGEST_REJECT,  new MarkReviewAsRejectedAction());


		getActionMap().put(ACTION_MARK_AS_REVIEWED, new MarkAsReviewedAction());		
		getActionMap().put(ACTION_MARK_AS_ACCEPTED, new MarkAsAcceptedAction());
		getActionMap().put(ACTION_MARK_AS_DRAFT, new MarkAsDraftAction());
	}
	
	/**
	 * After the base setup, listens on the model: event types 20 or 12 rebuild the toolbar, type 7
	 * re-evaluates which actions are enabled, and every other type is ignored. Each call adds a
	 * further listener.
	 */
	@Override
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		super.setDatabaseModel(databaseModel);
		databaseModel.addDatabaseListener(new DatabaseListener() {
			
			@Override
			public void databaseChanged(DatabaseEvent event) {
				if(event.getType()==20 || event.getType()==12){
					recreateToolBar();
				}else if(event.getType()==7){
					validateActions();
				}
			}
		});
	}
	
	
	/**
	 * Delegates so the first toolbar and every rebuilt one come from the same role logic.
	 */
	protected JToolBar createToolBar() {
		return recreateToolBar();
	}
	
	protected JToolBar recreateToolBar(){

		// An existing toolbar is reused rather than replaced, so the component already placed
		// stays in place; removeAll below clears the old buttons so a rebuild does not duplicate
		// them.
		JToolBar toolBar = getToolBar();
		if (toolBar == null)
			toolBar = ComponentFactory.createToolBar();
		
		// The role comes from the shared model singleton, not from the model passed to
		// setDatabaseModel.
		DatabaseRole role = DefaultDatabaseModel.getModel().getCurrentRole();
		
		toolBar.removeAll();
		
		// A null or guest role gets an empty toolbar. An operator or administrator gets
		// request-review, draft and accept, even if also a reviewer. A plain reviewer gets
		// recommend, don't-recommend and mark-reviewed. Any other role gets nothing.
		if(role!=null && !role.isGuest() ){
			if( !role.isOperator() && !role.isAdministrator() ){
				if(role.isReviewer() ){
					toolBar.add(ComponentFactory.createToolBarButton(
							getActionMap().get(ACTION_SUGGEST_ACCEPT),BelbezoLibMessages.getString("DatabaseReviewView.RecommendButton")));
					toolBar.add(ComponentFactory.createToolBarButton(
							getActionMap().get(ACTION_SUGGEST_REJECT),BelbezoLibMessages.getString("DatabaseReviewView.DontRecommendButton")));
					toolBar.add(ComponentFactory.createToolBarButton(
							getActionMap().get(ACTION_MARK_AS_REVIEWED),BelbezoLibMessages.getString("DatabaseReviewView.MarkAsReviewedButton")));
				}
			}else{
				
				toolBar.add(ComponentFactory.createToolBarButton(
						getActionMap().get(ACTION_REQUEST_REVIEW_ACTION), BelbezoLibMessages.getString("DatabaseReviewView.RequestReviewButton")));
				toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_MARK_AS_DRAFT),BelbezoLibMessages.getString("DatabaseReviewView.MarkAsDraftButton")));
				toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_MARK_AS_ACCEPTED),BelbezoLibMessages.getString("DatabaseReviewView.MarkAsAcceptedButton")));
			}
		}
		
		return toolBar;
	}
	
	public DatabaseReviewInstancePanel(DefaultDatabaseModel model) {
		super(model);
	}
	
	/**
	 * Part of the builder. 
	 * Create the correct cell renderer for this table. 
	 */
	public DatabaseInstanceCellRenderer createRenderer(){
		return new DatabaseReviewInstanceCellRenderer();
	}
	
	/**
	 * Each flag starts from "selection non-empty and role known" plus a role check, then is ANDed
	 * over every selected instance's usability id, so one non-matching instance disables the
	 * action for the whole selection.
	 */
	public void validateActions(){

		DatabaseRole role = DefaultDatabaseModel.getModel().getCurrentRole();
		
		DatabaseInstance[] instances=  getSelectedInstances(); 
		
		// Folding the null role into this flag makes the && below short-circuit, so no role method
		// is called on null.
		boolean instancesSelected = !ArrayUtil.isEmpty(instances) && role != null;

		boolean canRequestReview;
		// Request review needs administrator or operator and every selected instance at usability
		// id 1.
		canRequestReview = instancesSelected && ( role.isAdministrator() || role.isOperator() );

		for(int i =0;i<instances.length; i++ ){
			int usabilityId = instances[i].getUsabilityType().getId();

			canRequestReview &=(usabilityId==1);
		}
		
		// The three reviewer actions share this one flag: reviewer role and every instance at
		// usability id 2.
		boolean canPerformReviewerAction = instancesSelected && role.isReviewer();
		for(int i =0;i<instances.length; i++ ){
			int usabilityId = instances[i].getUsabilityType().getId();
			
			canPerformReviewerAction &= (usabilityId == 2 );
		}
		
		// Example: an operator selects two instances with ids 3 and 5; draft stays true (both ids
		// allowed), while accept below becomes false because 5 is not 3.
		boolean canMarkAsDraft = instancesSelected && (role.isAdministrator() || role.isOperator());
		for (int i = 0; i < instances.length; i++) {

			int usabilityId = instances[i].getUsabilityType().getId();
			canMarkAsDraft &= (usabilityId == 3 || usabilityId == 5 );
		}

		boolean canMarkAsRejected = instancesSelected && (role.isAdministrator() || role.isOperator());
		for (int i = 0; i < instances.length; i++) {

			int usabilityId = instances[i].getUsabilityType().getId();
			canMarkAsRejected &= (usabilityId == 3 || usabilityId == 5 || usabilityId == 1);
		}
		
		boolean canMarkAsAccepted = instancesSelected && (role.isAdministrator() || role.isOperator());
		for (int i = 0; i < instances.length; i++) {

			int usabilityId = instances[i].getUsabilityType().getId();

			canMarkAsAccepted &= ( usabilityId == 3);
		}
		
		// Only the six registered actions are updated here; the toolbar buttons were built from
		// these same action objects.
		getActionMap().get(ACTION_REQUEST_REVIEW_ACTION).setEnabled(canRequestReview);
		getActionMap().get(ACTION_MARK_AS_DRAFT).setEnabled(canMarkAsDraft);
		getActionMap().get(ACTION_MARK_AS_ACCEPTED).setEnabled(canMarkAsAccepted);
		
		getActionMap().get(ACTION_SUGGEST_ACCEPT).setEnabled(canPerformReviewerAction);
		getActionMap().get(ACTION_SUGGEST_REJECT).setEnabled(canPerformReviewerAction);
		getActionMap().get(ACTION_MARK_AS_REVIEWED).setEnabled(canPerformReviewerAction);
	}



	/**
	 * Sends the selected instances to review.
	 * The user is prompted for a target reviewer. 
	 * 
	 */	
	private class RequestReviewAction extends AbstractAction {

		/**
		 * Decorated through ActionRepository under its own name and left disabled until
		 * validateActions enables it.
		 */
		public RequestReviewAction() {
			ActionRepository.decorate(this,"RequestReviewAction");
			setEnabled(false);
		}

	
		public void actionPerformed(ActionEvent e) {
			Collection<DatabaseUser> reviewingUsers = new ArrayList<DatabaseUser>();
			// The project's reviewers are copied into a new list that feeds the combo box choices.
			reviewingUsers.addAll(DefaultDatabaseModel.getModel().getReviewersForCurrentProject());

			JComboBox box = ComponentFactory.createComboBox(reviewingUsers.toArray());
			// If the dialog is not confirmed, nothing is sent and no state changes.
			if( Dialogs.confirm(BelbezoLibMessages.getString("DatabaseReviewView.ChooseReviewerDialogTitle"), box ) ){

				DatabaseUser user = (DatabaseUser) box.getSelectedItem();

				DatabaseInstance[] instances = DatabaseReviewInstancePanel.this.getSelectedInstances();

				DefaultDatabaseModel.getModel().sendToRevision(instances, user);
				// Reviews are reloaded for the first selected instance only. This indexing relies
				// on the action being enabled only while the selection is non-empty.
				DefaultDatabaseModel.getModel().getReviewSearchResults().searchReviews(instances[0]);
				DatabaseReviewInstancePanel.this.getView().repaint();
				// Re-evaluates the enabled actions so they reflect the instances after the send.
				validateActions();
			}
		}
	}
	
	/**
	 * Fetches the current reviews of the selection and records a positive opinion (true) on all of
	 * them; it repaints but does not call validateActions.
	 */
	private class MarkReviewAsAcceptedAction extends AbstractAction {
		public MarkReviewAsAcceptedAction() {
			ActionRepository.decorate(this,"MarkReviewAsAcceptedAction");
			setEnabled(false);
		}


		public void actionPerformed(ActionEvent e) {
			DatabaseInstance[] instances = DatabaseReviewInstancePanel.this.getSelectedInstances();
			DatabaseReview[] reviews = DefaultDatabaseModel.getModel().getCurrentReviews(instances);
			DefaultDatabaseModel.getModel().giveExpertOpinion(reviews, true);
			
			DatabaseReviewInstancePanel.this.getView().repaint();
		}
	}
	
	/**
	 * Same as the accepting counterpart but records a negative opinion (false).
	 */
	private class MarkReviewAsRejectedAction extends AbstractAction {
		public MarkReviewAsRejectedAction() {
			ActionRepository.decorate(this,"MarkReviewAsRejectedAction");
			setEnabled(false);
		}


		public void actionPerformed(ActionEvent e) {
			DatabaseInstance[] instances = DatabaseReviewInstancePanel.this.getSelectedInstances();
			DatabaseReview[] reviews = DefaultDatabaseModel.getModel().getCurrentReviews(instances);
			DefaultDatabaseModel.getModel().giveExpertOpinion(reviews, false);
			
			DatabaseReviewInstancePanel.this.getView().repaint();
		}
	}

	/**
	 * MARK_AS_REVIEWED
	 *
	 */
	private class MarkAsReviewedAction extends AbstractAction {
		public MarkAsReviewedAction() {
			ActionRepository.decorate(this,"MarkAsReviewedAction");
			setEnabled(false);
		}
	
		/**
		 * Every selected instance must have at least one comment on its current review before the
		 * reviews are returned; otherwise an error lists the instances lacking comments and
		 * nothing is returned.
		 */
		public void actionPerformed(ActionEvent e) {

			DatabaseInstance[] instances = DatabaseReviewInstancePanel.this.getSelectedInstances();
			DatabaseReview[] reviews = new DatabaseReview[instances.length];
			List<DatabaseInstance> missing = new ArrayList<DatabaseInstance>();
			for (int i = 0; i < instances.length; i++) {


				reviews[i]=DefaultDatabaseModel.getModel().getCurrentReview(instances[i]);

				// Example: three instances selected, the second's review has zero comment ids, so
				// missing holds just that instance and the error branch runs.
				if(reviews[i].getCommentIds().size()==0)
					missing.add(instances[i]);
			}
			

			if(missing.size()>0){
				Dialogs.error(String.format(BelbezoLibMessages.getString("DatabaseReviewView.1"), StringUtil.toString(missing)));
			}else{

				if( Dialogs.confirm( BelbezoLibMessages.getString("DatabaseReviewView.MarkAsReviewedDialogTitle"), 
									 BelbezoLibMessages.getString("DatabaseReviewView.MarkAsReviewedDialogMessage") ) ){
					// Runs only after the user confirms the dialog, and returns all reviews in one
					// call.
					DefaultDatabaseModel.getModel().returnFromRevision(reviews);
					DatabaseReviewInstancePanel.this.getView().repaint();
				}
			}

			// Runs on every path, including the error and the cancelled confirmation.
			validateActions();
		}
	}

	/**
	 * MARK_AS_REJECTED
	 *
	 */
	private class MarkAsRejectedAction extends AbstractAction {
		public MarkAsRejectedAction() {
			ActionRepository.decorate(this,"MarkAsRejectedAction");
			setEnabled(false);
		}

		/**
		 * Hands the whole selection to the model's reject and repaints.
		 */
		public void actionPerformed(ActionEvent e) {

			DatabaseInstance[] instances = DatabaseReviewInstancePanel.this.getSelectedInstances();
			DefaultDatabaseModel.getModel().reject(instances);
			DatabaseReviewInstancePanel.this.getView().repaint();
		}
	}

	/**
	 * MARK_AS_ACCEPTED 
	 *
	 */
	private class MarkAsAcceptedAction extends AbstractAction {
		public MarkAsAcceptedAction() {
			ActionRepository.decorate(this,"MarkAsAcceptedAction");
			setEnabled(false);
		}


		/**
		 * Hands the selection to the model's accept and repaints, without re-running
		 * validateActions.
		 */
		public void actionPerformed(ActionEvent e) {

			DatabaseInstance[] instances = DatabaseReviewInstancePanel.this.getSelectedInstances();
			DefaultDatabaseModel.getModel().accept(instances);
			DatabaseReviewInstancePanel.this.getView().repaint();
		}
	}
	

	/**
	 * MARK_AS_DRAFT
	 *
	 */
	private class MarkAsDraftAction extends AbstractAction {
		public MarkAsDraftAction() {
			ActionRepository.decorate(this,"MarkAsDraftAction");
			setEnabled(false);
		}


		/**
		 * Hands the selection to the model's draft and repaints, without re-running
		 * validateActions.
		 */
		public void actionPerformed(ActionEvent e) {

			DatabaseInstance[] instances = DatabaseReviewInstancePanel.this.getSelectedInstances();
			DefaultDatabaseModel.getModel().draft( instances );
			DatabaseReviewInstancePanel.this.getView().repaint();
		}
	}
}
