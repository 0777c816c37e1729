package com.norvivia.app.brassheritage.Object;

/**
 * Told about each answer picked in a revision question, then once when the last question is done.
 */
public interface OnAnswerClickedListener {
    void onAnswerClicked(boolean isCorrect);

    void onFinish();
}
