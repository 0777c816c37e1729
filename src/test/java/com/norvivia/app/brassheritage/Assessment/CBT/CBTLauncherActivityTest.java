/*
 * Tests computer-based quizzes from a question bank of three questions. A teacher picks candidates
 * by admission number or by card scan, takes each exam through the page's script bridge, then sees
 * the stored scores and the ranked score list. The list's pull-down refresh must stop its spinner
 * when the connection fails. A student in timeline mode who already has an attempt is shown the
 * old score and then goes into exam mode with the questions. Scores are stored as the percentage
 * of questions answered right, formatted with two decimals.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Assessment.CBTScoresActivity;
import com.norvivia.app.brassheritage.Exams.ExamActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CBTLauncherActivityTest extends AppTestCase {

    /**
     * Maps a phrase from each question to the word of its right option, so the test can confirm
     * the page's key letter even when options are shuffled.
     */
    private static final Map<String, String> RIGHT = Map.of("short i", "ship", "long ee", "beat", "rhymes with cat", "hat");

    /**
     * Fills the current prompt dialog's text field and confirms it.
     */
    private void type(String text) {
        ((EditText) alert().findViewById(R.id.text)).setText(text);
        answerAlert(BUTTON_POSITIVE);
    }

    /** Takes the started exam, answering all but `wrong` questions with the option the answer key marks. */
    private void takeExam(CBTLauncherActivity launcher, int wrong) {
        // Confirms the start dialog, then opens the exam that the launcher started.
        waitFor(() -> showing("Start CBT exam for"));
        answerAlert(BUTTON_POSITIVE);
        ExamActivity exam = start(ExamActivity.class, nextStarted(launcher));
        WebView page = exam.findViewById(R.id.webview);
        // The exam page exposes its answer callbacks under the "AndroidFunction" name; calling
        // them directly acts like the page script reporting an answer.
        ExamActivity.JSInterface bridge = (ExamActivity.JSInterface) shadowOf(page).getJavascriptInterface("AndroidFunction");
        // The loop runs once per question of the three-question bank, reading the latest page each
        // time.
        for (int q = 0; q < 3; q++) {
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            // The key letter comes from the ans assignment in the page script, and the check that
            // follows confirms that this letter labels the expected option.
            Matcher key = Pattern.compile("ans = \"([^\"]*)\"").matcher(html);
            assertTrue(key.find());
            String right = RIGHT.entrySet().stream().filter(e -> html.contains(e.getKey())).findFirst().get().getValue();
            assertTrue(key.group(1), html.contains(key.group(1) + ". " + right + "<"));
            if (q < wrong) {
                // A wrong answer sends "b" when the key is A and "a" otherwise, so it always
                // differs from the key.
                bridge.wrong(key.group(1).equals("A") ? "b" : "a");
            } else {
                bridge.correct(key.group(1).toLowerCase());
            }
        }
        // After the last answer the exam asks to submit; the score dialog that follows is
        // dismissed as well.
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Would you like to submit your paper now?"));
        waitFor(() -> showing("You got"));
        answerAlert(BUTTON_POSITIVE);
    }

    @Test
    public void teacherConductsAShuffledCbtForTwoCandidatesAndListsTheScores() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        grantPermissions();
        // Marking the bank random shuffles the options, and the bank is passed as a one-element
        // JSON array.
        JSONObject bank = server.find("question_banks", "id", "801").put("is_random", "true");
        CBTLauncherActivity launcher = start(CBTLauncherActivity.class, new Intent().putExtra("data", "[" + bank + "]"));
        TextView count = launcher.findViewById(R.id.question_count);
        // The count label fills in asynchronously once the questions load.
        waitFor(() -> count.getText().toString().equals("3 questions"));

        launcher.findViewById(R.id.bottomerB).performClick();
        type("ADM999");
        waitFor(() -> showing("Could not find any student with the admission number provided"));
        answerAlert(BUTTON_POSITIVE);
        type("ADM001");
        takeExam(launcher, 1);
        // With one of three answered wrong, the score is 2/3 = 66.67 with two decimals.
        assertEquals("66.67", server.find("quiz_attempts", "myid", "12").getString("score"));

        launcher.findViewById(R.id.bottomer).performClick();
        // An encoded card address without a user id is rejected.
        scanPicture(launcher, qr(MyBase64.encode("https://school-portal.example/student/501/")));
        assertEquals("You scanned an invalid ID card", ShadowToast.getTextOfLatestToast());
        launcher.findViewById(R.id.bottomer).performClick();
        scanPicture(launcher, qr(MyBase64.encode("https://school-portal.example/student/501/13")));
        takeExam(launcher, 0);
        // All three right gives 3/3, stored as 100.00.
        assertEquals("100.00", server.find("quiz_attempts", "myid", "13").getString("score"));

        launcher.findViewById(R.id.bottomerB).performClick();
        type("ADM001");
        // A repeat candidate sees the earlier score, and confirming leads to the start prompt for
        // a retake.
        waitFor(() -> showing("This student has taken this test already and scored 66.67%"));
        answerAlert(BUTTON_POSITIVE);
        waitFor(() -> showing("Start CBT exam for \"Ada Obi\"?"));

        CBTScoresActivity scores = start(CBTScoresActivity.class, new Intent().putExtra("data", bank.toString()));
        ListView list = scores.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2);
        // Rows are numbered from 1 and each ends with that candidate's score.
        assertTrue(texts(row(list, 0)).startsWith("1. Ada Obi\n"));
        assertTrue(texts(row(list, 0)).endsWith("66.67\n"));
        assertTrue(texts(row(list, 1)).startsWith("2. Ben Ade\n"));

        // pulling down without a connection stops the spinner
        InternetReader.host = "http://127.0.0.1:1";
        scores.refreshUI();
        waitFor(() -> "Could not connect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) scores.findViewById(R.id.swiper)).isRefreshing());
    }

    @Test
    public void studentInTheTimelineRetakesWithTheQuestionsInExamMode() throws Exception {
        signIn("ada@students.example", "2");
        // A prior attempt scored 50 on bank 801 makes the launcher open with the already-taken
        // notice.
        server.list("quiz_attempts").put(new JSONObject().put("myid", "12").put("postid", "801").put("score", "50"));
        // a bank whose time the teacher never set (NewCBTActivity sends it empty)
        JSONObject bank = server.find("question_banks", "id", "801").put("exam_time", "");
        CBTLauncherActivity launcher = start(CBTLauncherActivity.class,
                new Intent().putExtra("data", "[" + bank + "]").putExtra("is_timeline", true));
        waitFor(() -> showing("You have taken this test already. You scored 50%"));
        answerAlert(BUTTON_POSITIVE);
        // Confirming the notice starts the exam at once with all three questions and the student's
        // id, and it switches the app into exam mode.
        Intent exam = awaitStarted(launcher);
        assertEquals(3, new JSONArray(exam.getStringExtra("data")).length());
        assertEquals("12", exam.getStringExtra("student_id"));
        assertTrue(global().isExamMode);
    }
}
