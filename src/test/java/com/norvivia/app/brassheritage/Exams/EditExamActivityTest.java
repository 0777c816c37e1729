/*
 * Tests the question editor round trip. A bank preview quiz is started through
 * ActionUtil.loadPastQuestions, and its current question is handed to EditExamActivity, edited and
 * saved. The editor's result intent is then fed to ExamActivity.onActivityResult under request
 * code 5010. The quiz must keep the question's id, take the new option, answer and explanation,
 * and redraw its web page; a cancelled result must leave the question unchanged.
 */
package com.norvivia.app.brassheritage.Exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;

import org.junit.Test;

public class EditExamActivityTest extends AppTestCase {

    @Test
    public void editsTheQuestionAndHandsItBackToTheQuiz() throws Exception {
        signIn("ada@students.example", "2");
        ManagedActivity host = start(ManagedActivity.class, new Intent());
        // The host only launches the quiz; its started intent is what builds the ExamActivity
        // below.
        new ActionUtil(host).loadPastQuestions(server.where("questions", "bankid", "801").toString(), "Vowel quiz",
                false, false, "bank", "1", "0", false);
        ExamActivity exam = start(ExamActivity.class, nextStarted(host));

        // what ExamActivity's (hidden) edit item sends for result 5010
        Intent edit = new Intent(exam, EditExamActivity.class).putExtra("data", exam.currentQuestion.toString());
        EditExamActivity editor = start(EditExamActivity.class, edit);
        assertEquals("Which word has the short i sound?", editor.question.getText().toString());
        assertEquals("B. sheep", editor.optionb.getText().toString());
        assertEquals("A", editor.ans.getText().toString());
        editor.optionb.setText("B. shin");
        // The answer is entered in lower case, and the page below must embed it exactly as typed.
        editor.ans.setText("b");
        ((EditText) editor.findViewById(R.id.exp)).setText("Shin has the short i too.");
        editor.findViewById(R.id.save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The result is passed back by hand, because the editor was started on its own rather than
        // for a result of the quiz.
        exam.onActivityResult(5010, Activity.RESULT_OK, result);
        // Editing must keep the question's id, here 901.
        assertEquals("901", exam.currentQuestion.getId());
        assertEquals("Shin has the short i too.", exam.currentQuestion.getExplanation());
        String page = shadowOf(exam.webview).getLastLoadDataWithBaseURL().data;
        // The page must show the edited option B and the new answer, and option A must survive
        // unchanged.
        assertTrue(page, page.contains("B. shin") && page.contains("ans = \"b\"") && page.contains("A. ship"));

        // leaving the editor without saving changes nothing
        exam.onActivityResult(5010, Activity.RESULT_CANCELED, null);
        // The cancelled result leaves the edit from the save above in place.
        assertEquals("B. shin", exam.currentQuestion.getOptionB());
    }
}
