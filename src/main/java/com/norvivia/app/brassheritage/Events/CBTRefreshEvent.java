/*
 * Holds one SchoolClass set at construction; getClassID returns that object itself.
 */
package com.norvivia.app.brassheritage.Events;

import com.norvivia.app.brassheritage.Object.SchoolClass;

public class CBTRefreshEvent {
    SchoolClass classID;

    public CBTRefreshEvent(SchoolClass classID) {
        this.classID = classID;
    }

    public SchoolClass getClassID() {
        return classID;
    }
}
