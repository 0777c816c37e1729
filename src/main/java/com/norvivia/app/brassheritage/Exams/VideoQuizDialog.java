/*
 * Steps through a list of questions in a dialog that cannot be cancelled, with counter as the
 * index of the question on screen. Each of the four option buttons is bound once in the
 * constructor to its letter. A tap checks that letter against the current question, toasts the
 * result, reports it to the listener, and advances counter. It then shows the next question or
 * calls onFinish. The listener is used without a null check, so it must be set before the first
 * tap, and the constructor shows question 0 at once, so the list must not be empty.
 */
package com.norvivia.app.brassheritage.Exams;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.OnAnswerClickedListener;
import com.norvivia.app.brassheritage.R;

import java.util.ArrayList;

/**
 * Asks the revision questions of a lesson one after the other. Each tap on an option reports
 * whether it was right, then the next question shows; after the last one onFinish is called and
 * the caller dismisses the dialog.
 */
public class VideoQuizDialog extends Dialog {
    ManagedActivity managedActivity;
    ArrayList<Question> questions;
    OnAnswerClickedListener onAnswerClickedListener;
    /**
     * Index into questions; after the last answer it equals questions.size() and showQuestion is
     * not called again.
     */
    int counter = 0;

    public VideoQuizDialog(ManagedActivity managedActivity, ArrayList<Question> questions) {
        super(managedActivity);
        this.managedActivity = managedActivity;
        this.questions = questions;
        setContentView(R.layout.dialog_video_quiz);
        setTitle("Revision Question");
        // Back presses and outside taps cannot close it, so the quiz ends only through onFinish
        // and the caller's dismiss.
        setCancelable(false);

        setUpOption(R.id.optiona, "a");
        setUpOption(R.id.optionb, "b");
        setUpOption(R.id.optionc, "c");
        setUpOption(R.id.optiond, "d");
        showQuestion();
    }

    public void setOnAnswerClickedListener(OnAnswerClickedListener onAnswerClickedListener) {
        this.onAnswerClickedListener = onAnswerClickedListener;
    }

    private void setUpOption(int id, String option) {
        findViewById(id).setOnClickListener(v -> {
            Question question = questions.get(counter);
            boolean isCorrect = question.isCorrect(option);
            // The correct answer text appears only after a wrong pick.
            managedActivity.toast(isCorrect ? "Correct" : "Wrong. The answer is " + question.getCorrectAnswer());
            onAnswerClickedListener.onAnswerClicked(isCorrect);
            counter++;
            // With 3 questions, the third tap makes counter 3, so onFinish runs instead of
            // showQuestion.
            if (counter < questions.size()) {
                showQuestion();
            } else {
                onAnswerClickedListener.onFinish();
            }
        });
    }

    private void showQuestion() {
        // Reads the question at counter, which the option handler has already advanced.
        Question question = questions.get(counter);
        ((TextView) findViewById(R.id.question)).setText(question.getQuestion());
        ((Button) findViewById(R.id.optiona)).setText(question.getOptionA());
        ((Button) findViewById(R.id.optionb)).setText(question.getOptionB());
        ((Button) findViewById(R.id.optionc)).setText(question.getOptionC());
        ((Button) findViewById(R.id.optiond)).setText(question.getOptionD());
    }
}
