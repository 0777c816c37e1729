/*
 * Groups four string fields and an activity reference; no code here reads or sets them.
 */
package com.norvivia.app.brassheritage.Exams;

import com.norvivia.app.brassheritage.ManagedActivity;

public class PastQuestionFunctions {

    String mode;
    String currentSubject;
    String currentSubjectId;
    String currentCategoryId;

    ManagedActivity managedActivity;

}
