/*
 * An activity type that adds no members to ManagedActivity.
 */
package com.norvivia.app.brassheritage.Exams;

import com.norvivia.app.brassheritage.ManagedActivity;

public class ExamCategoryExporterActivity extends ManagedActivity {

}
