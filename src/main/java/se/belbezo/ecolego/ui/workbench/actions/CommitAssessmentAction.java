/*
 * Commits the project like CommitProjectAction, but names the temporary copy as the project name
 * plus .eas instead of the project file's name.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.io.File;

public class CommitAssessmentAction extends CommitProjectAction {

    public CommitAssessmentAction() {
        super("CommitAssessmentAction");
    }
    
    protected File createTempFile(final String projectName, final File tempDir) {
        return new File(tempDir, projectName + ".eas");
    }
}
