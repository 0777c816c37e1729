/*
 * Carries two indexes and one string, all set once in the constructor. There are no setters, so
 * they can only be read back through the getters.
 */
package com.norvivia.app.brassheritage.Events;

public class QuestionEditedEvent {
    int valueIndex;
    String editValue;
    int listPosition;


    public QuestionEditedEvent(int valueIndex, String editValue, int listPosition) {
        this.valueIndex = valueIndex;
        this.editValue = editValue;
        this.listPosition = listPosition;
    }

    public int getValueIndex() {
        return valueIndex;
    }

    public String getEditValue() {
        return editValue;
    }

    public int getListPosition() {
        return listPosition;
    }
}
