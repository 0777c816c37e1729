/*
 * Declares an empty class with no fields or methods.
 */
package com.norvivia.app.brassheritage.Exams;

public class JSGameInterface {
}
