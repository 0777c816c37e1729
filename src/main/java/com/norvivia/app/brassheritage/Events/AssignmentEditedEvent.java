package com.norvivia.app.brassheritage.Events;

import com.norvivia.app.brassheritage.Object.Assessment;

/**
 * Event carrying the reading assessment as it was reloaded after an edit.
 */
public class AssignmentEditedEvent {
    Assessment assessment;

    public AssignmentEditedEvent(Assessment assessment) {
        this.assessment = assessment;
    }

    public Assessment getAssessment() {
        return assessment;
    }
}
