/*
 * Carries four strings set once at construction and read through getters. The constructor's order
 * differs from the fields' order: the second argument is resultManagerID and the third is userId,
 * so callers must pass them in that order.
 */
package com.norvivia.app.brassheritage.Events;

public class SchoolSelectionEvent {
    String schoolId;
    String userId;
    String resultManagerID;
    String clientName;

    public SchoolSelectionEvent(String schoolId, String resultManagerID, String userId, String clientName) {
        this.schoolId = schoolId;
        this.userId = userId;
        this.resultManagerID = resultManagerID;
        this.clientName = clientName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getUserId() {
        return userId;
    }

    public String getResultManagerID() {
        return resultManagerID;
    }

    public String getClientName() {
        return clientName;
    }
}
