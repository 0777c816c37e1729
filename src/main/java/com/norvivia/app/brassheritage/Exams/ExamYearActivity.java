/*
 * Subclasses SubjectList without adding or overriding anything.
 */
package com.norvivia.app.brassheritage.Exams;

public class ExamYearActivity extends SubjectList {

}
