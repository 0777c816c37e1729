/*
 * Tests the quiz screen in its modes. startCbt launches a timed exam that submits, through the
 * long form of ActionUtil.loadPastQuestions; the short form opens an untimed study preview. page
 * reads the last HTML the WebView loaded, and bridge fetches the JavaScript interface registered
 * as AndroidFunction, through which tests answer as the page would. The tests cover the countdown,
 * the back-button lock, scoring and the attempt the server records, time-up submission, study-mode
 * explanations and speech, navigation and jump-to, sharing, image deletion and audio-option
 * questions.
 */
package com.norvivia.app.brassheritage.Exams;

import static android.os.Looper.getMainLooper;
import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupMenu;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class ExamActivityTest extends AppTestCase {

    private String questions() throws Exception {
        // The questions of bank 801 as JSON array text, three of them as the tests below count.
        return server.where("questions", "bankid", "801").toString();
    }

    /** The quiz as CBTLauncherActivity.loadCBT starts it for student 12 (exam mode, submit), of this type. */
    private ExamActivity startCbt(String questions, String minutes, String type) {
        ManagedActivity host = start(ManagedActivity.class, new Intent());
        // Every argument is fixed except questions, minutes and type, which each test chooses.
        new ActionUtil(host).loadPastQuestions(questions, "", "Vowel quiz", true, false, type, minutes, "801",
                false, true, "", "", "", false, "801", true, false, "Conducting CBT for Ada Obi", "12");
        return start(ExamActivity.class, nextStarted(host));
    }

    private static String page(ExamActivity exam) {
        return shadowOf(exam.webview).getLastLoadDataWithBaseURL().data;
    }

    private static ExamActivity.JSInterface bridge(ExamActivity exam) {
        // The cast gives access to the page-facing methods such as correct and wrong.
        return (ExamActivity.JSInterface) shadowOf(exam.webview).getJavascriptInterface("AndroidFunction");
    }

    @Test
    public void cbtCountsDownBlocksBackAndSubmitsTheScore() throws Exception {
        signIn("ada@students.example", "2");
        grantPermissions();
        ExamActivity exam = startCbt(questions(), "5", "cbt_exam");
        // Opening the asset throws if the MathJax script the page needs is not packaged.
        exam.getAssets().open("MathJax/MathJax.js").close();
        String page = page(exam);
        // The page carries the question text, the answer to check against, and mode = 1 for exam
        // mode.
        assertTrue(page, page.contains("Which word has the short i sound?") && page.contains("A. ship")
                && page.contains("ans = \"A\"") && page.contains("mode = 1"));
        // For a five-minute exam, 61 seconds leave 300 - 61 = 239 seconds, which shows as 3:59.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("3:59", ((TextView) exam.findViewById(R.id.timerValue)).getText().toString());

        // In exam mode the back button only warns and keeps the screen open.
        exam.onBackPressed();
        assertEquals("You must submit before you can exit", ShadowToast.getTextOfLatestToast());
        assertFalse(exam.isFinishing());

        // Answering moves on to the next question, so the subtitle reads 2 of 3.
        bridge(exam).correct("a");
        assertEquals("2 of 3", exam.subtitle.getText().toString());
        bridge(exam).wrong("a");
        bridge(exam).correct("c");
        // The answer to the last question brings up the submit prompt, and confirming it sends the
        // paper.
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Would you like to submit your paper now?"));
        // Polls until the score dialog replaces the prompt, since marking finishes after the
        // submission returns.
        waitFor(() -> alert() != null && texts(alert().getWindow().getDecorView()).contains("You got"));
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("You got 2 out of 3 questions"));
        assertTrue(exam.isFinishing());

        JSONObject attempt = server.find("quiz_attempts", "postid", "801");
        assertEquals("12", attempt.getString("myid"));
        // Two right out of three gives 2 / 3 × 100 = 66.666…, stored with two decimals as 66.67.
        assertEquals("66.67", attempt.getString("score"));
        assertEquals("submitmyquiz", attempt.getString("call"));
        // Every answer is recorded in question order, the wrong one included.
        assertEquals("[{\"answer\":\"a\"},{\"answer\":\"a\"},{\"answer\":\"c\"}]", attempt.getString("answer"));
    }

    @Test
    public void timeUpSubmitsWhatWasAnsweredAsAPostsQuizAttempt() throws Exception {
        signIn("ada@students.example", "2");
        grantPermissions();
        ExamActivity exam = startCbt(questions(), "1", "posts_651");
        bridge(exam).wrong("b");
        // Sixty seconds use up the one-minute timer, and the quiz submits with only the first
        // question answered.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Your paper will now be submitted for marking"));
        waitFor(() -> alert() != null);
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("You got 0 out of 3 questions"));
        JSONObject attempt = server.find("quiz_attempts", "postid", "801");
        // Zero correct is stored as 0.00, and a posts_ type is sent with the savequizattempt call
        // instead of the exam's submitmyquiz.
        assertEquals("0.00", attempt.getString("score"));
        assertEquals("savequizattempt", attempt.getString("call"));
    }

    @Test
    public void studyModeExplainsReadsAloudAndMovesAbout() throws Exception {
        signIn("ada@students.example", "2");
        ManagedActivity host = start(ManagedActivity.class, new Intent());
        // as the question bank's preview starts it (NewQuestionManagerActivity.showPreview)
        new ActionUtil(host).loadPastQuestions(questions(), "Vowel quiz", false, false, "bank", "1", "0", false);
        // A controller is built here, unlike in the other tests, so that the screen can be paused
        // and resumed below.
        ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class, nextStarted(host)).setup();
        ExamActivity exam = controller.get();
        // Study mode hides the timer, and the page carries mode = 0.
        assertEquals(View.INVISIBLE, ((TextView) exam.findViewById(R.id.timerValue)).getVisibility());
        assertTrue(page(exam).contains("mode = 0"));
        // A PopupMenu supplies a plain Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(exam, exam.webview).getMenu();
        exam.onCreateOptionsMenu(menu);
        // For this student preview, every editing and submit item must be hidden.
        for (int id : new int[]{R.id.action_edit, R.id.addimage, R.id.addimageexplanation, R.id.solution, R.id.delete, R.id.submit}) {
            assertFalse(menu.findItem(id).isVisible());
        }

        bridge(exam).wrong("b");
        // After a wrong answer, the incorrect-sound callback opens the explanation box with the
        // Incorrect status.
        bridge(exam).playIncorrectSong("b");
        assertEquals(View.VISIBLE, exam.findViewById(R.id.exp_box).getVisibility());
        assertEquals("Ship has the short i.", exam.explanation.getText().toString());
        assertEquals("Incorrect", exam.statusText.getText().toString());

        exam.findViewById(R.id.text_to_speech).performClick();
        // A pause and resume between the two taps must not shut down the speech engine, so both
        // utterances are spoken.
        controller.pause().resume();
        exam.findViewById(R.id.text_to_speech).performClick();
        assertFalse(shadowOf(exam.textToSpeech).isShutdown());
        assertEquals(2, shadowOf(exam.textToSpeech).getSpokenTextList().size());
        // The spoken text starts with the question, then each option as Option A - ship and so on.
        assertTrue(shadowOf(exam.textToSpeech).getLastSpokenText().startsWith("Which word has the short i sound?: Option A - ship."));

        // Three taps forward from the first question stop at the last one.
        for (int i = 0; i < 3; i++) {
            exam.imgNext.performClick();
        }
        assertEquals("3 of 3", exam.subtitle.getText().toString());
        // cquest holds the zero-based index, so the third question is stored as 2.
        assertEquals("2", global().readrec("cquest"));
        assertEquals(View.GONE, exam.findViewById(R.id.exp_box).getVisibility());
        exam.imgBack.performClick();
        exam.imgBack.performClick();
        // Going back twice returns to the first question, which redraws with the answer chosen
        // earlier marked as checked.
        assertTrue(page(exam).contains(" checked value="));

        shadowOf(exam).clickMenuItem(R.id.jumpto);
        // 0 and 4 fall outside the three questions. The first answerAlert submits the number, and
        // the second closes the Question not found alert that follows.
        for (String number : new String[]{"0", "4"}) {
            ((EditText) alert().findViewById(R.id.text)).setText(number);
            answerAlert(BUTTON_POSITIVE);
            assertTrue(answerAlert(BUTTON_POSITIVE).contains("Question not found"));
        }
        ((EditText) alert().findViewById(R.id.text)).setText("3");
        answerAlert(BUTTON_POSITIVE);
        assertEquals("3 of 3", exam.subtitle.getText().toString());
    }

    @Test
    public void shareHandsOnTheQuestionOnScreen() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        ManagedActivity host = start(ManagedActivity.class, new Intent());
        new ActionUtil(host).loadPastQuestions(questions(), "Vowel quiz", false, false, "bank", "1", "0", false);
        ExamActivity exam = start(ExamActivity.class, nextStarted(host));
        // The share intent's text is the current question followed by a blank line.
        tap(exam.findViewById(R.id.sharelayout));
        Intent share = nextStarted(exam);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Which word has the short i sound?\n\n"));
        // After moving on, sharing sends the new question, so the text follows the screen.
        exam.imgNext.performClick();
        tap(exam.findViewById(R.id.sharelayout));
        assertTrue(nextStarted(exam).getStringExtra(Intent.EXTRA_TEXT).startsWith("Which word has the long ee sound?\n\n"));
    }

    @Test
    public void deletingAQuestionsImageRemovesItFromTheStoredQuestion() throws Exception {
        signIn("ada@students.example", "2");
        // Before the quiz loads, question 901 is given an image on the server.
        server.find("questions", "id", "901").put("image", "901.png").put("image_url", server.url() + "/media/901.png");
        ManagedActivity host = start(ManagedActivity.class, new Intent());
        new ActionUtil(host).loadPastQuestions(questions(), "Vowel quiz", false, false, "bank", "1", "0", false);
        ExamActivity exam = start(ExamActivity.class, nextStarted(host));
        Menu menu = new PopupMenu(exam, exam.webview).getMenu();
        exam.onCreateOptionsMenu(menu);
        // With an image present, the delete-image item is visible.
        assertTrue(menu.findItem(R.id.deleteQI).isVisible());
        shadowOf(exam).clickMenuItem(R.id.deleteQI);
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("This action cannot be undone"));
        // Confirming deletes the image, and the server's record loses both its file name and its
        // URL.
        awaitAlert("Question image deleted");
        assertEquals("", server.find("questions", "id", "901").getString("image"));
        assertEquals("", server.find("questions", "id", "901").getString("image_url"));
    }

    @Test
    public void audioOptionQuestionsPlayTheirOptions() throws Exception {
        signIn("ada@students.example", "2");
        grantPermissions();
        // An audio question whose options are media file names; the server field supplies the base
        // URL they are fetched from.
        JSONObject audio = new JSONObject().put("id", "905").put("question_type", "AUDIO_OPTIONS")
                .put("question", "V2hpY2ggb25lIGlzIC9pLz8=").put("optiona", "vowel_a.mp3").put("optionb", "vowel_b.mp3")
                .put("optionc", "vowel_a.mp3").put("optiond", "vowel_b.mp3").put("answer", "B")
                .put("server", server.url() + "/media/").put("year", "2026");
        // The audio question comes first and a normal question second, so answering switches
        // between the two layouts.
        ExamActivity exam = startCbt("[" + audio + "," + server.find("questions", "id", "902") + "]", "5", "cbt_exam");
        assertEquals(View.VISIBLE, exam.findViewById(R.id.audio_layout).getVisibility());
        assertEquals(View.GONE, exam.findViewById(R.id.web_box).getVisibility());
        // The question box shows the question as plain text.
        assertEquals("Which one is /i/?", texts(exam.findViewById(R.id.question_box)).trim());

        // Option files are expected in CBT under the files directory; knowMedia registers that
        // path so the media player can prepare it.
        File optionB = new File(exam.getFilesDir(), "CBT/vowel_b.mp3");
        knowMedia(optionB.getAbsolutePath());
        exam.findViewById(R.id.audio_b).performClick();
        // Tapping option B downloads its file, then plays it under the label Option B.
        waitFor(() -> "Option B".equals(playing()));
        // The download must be complete, at 3336 bytes.
        assertEquals(3336, optionB.length());

        // Choosing B moves on to the second question, which is shown in the web box again.
        exam.radioB.performClick();
        assertEquals("2 of 2", exam.subtitle.getText().toString());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.web_box).getVisibility());
    }
}
