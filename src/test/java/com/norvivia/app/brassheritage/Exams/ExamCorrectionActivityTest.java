/*
 * Follows an assignment quiz from answering to its corrections. A student answers two of three
 * questions through the page bridge and submits from the menu. After the score dialog, the quiz
 * starts ExamCorrectionActivity. Its list must pair each question with the student's answer,
 * marked correct or wrong, or with Not answered, next to the correct option.
 */
package com.norvivia.app.brassheritage.Exams;

import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;

import org.junit.Test;

public class ExamCorrectionActivityTest extends AppTestCase {

    @Test
    public void scoreDialogOpensTheCorrectionsOfEachQuestion() throws Exception {
        // The attempt checked below is found by myid 13, the id this sign-in is expected to carry.
        signIn("ben@students.example", "2");
        ManagedActivity host = start(ManagedActivity.class, new Intent());
        // The assignment type makes submission go through the assignment call checked below.
        new ActionUtil(host).loadPastQuestions(server.where("questions", "bankid", "801").toString(), "Vowel quiz",
                true, false, "assignment", "5", "801", true);
        ExamActivity exam = start(ExamActivity.class, nextStarted(host));
        ExamActivity.JSInterface page = (ExamActivity.JSInterface) shadowOf(exam.webview).getJavascriptInterface("AndroidFunction");
        // The first question gets a wrong B and the second a correct B.
        page.wrong("b");
        page.correct("b");
        // the third is left unanswered: submitted from the menu
        shadowOf(exam).clickMenuItem(R.id.submit);
        // The menu's submit asks for confirmation even though one question is still unanswered.
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Your paper will now be submitted for marking"));
        waitFor(() -> alert() != null);
        // One right answer out of three.
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("You got 1 out of 3 questions"));
        assertEquals("submitmyassignment", server.find("quiz_attempts", "myid", "13").getString("call"));

        // Closing the score dialog starts the corrections screen with the marked answers.
        Intent next = nextStarted(exam);
        assertEquals(ExamCorrectionActivity.class.getName(), next.getComponent().getClassName());
        ExamCorrectionActivity corrections = start(ExamCorrectionActivity.class, next);
        String shown = texts(corrections.findViewById(R.id.list));
        assertTrue(shown, shown.contains("1. Which word has the short i sound?\nYour answer: B. sheep (wrong)\nCorrect answer: A. ship"));
        assertTrue(shown, shown.contains("2. Which word has the long ee sound?\nYour answer: B. beat (correct)\nCorrect answer: B. beat"));
        // The unanswered third question is listed as Not answered, next to its correct option.
        assertTrue(shown, shown.contains("3. Which word rhymes with cat?\nYour answer: Not answered\nCorrect answer: C. hat"));
    }
}
