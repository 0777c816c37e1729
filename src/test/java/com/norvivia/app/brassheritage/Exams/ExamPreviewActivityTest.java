/*
 * Tests how an assessment package file is opened. open writes text to a file in the external cache
 * and starts SmartLessonPlayerActivity with a VIEW intent for it, and question builds one question
 * with Base64 fields. A package that LessonPackager.kfa makes with the usual key makes the player
 * finish and start ExamPreviewActivity, whose start button opens ExamActivity as a submitting
 * assignment. A package made with another key, or plain text, leaves the player open and starts
 * nothing.
 */
package com.norvivia.app.brassheritage.Exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.LessonCreator.LessonPackager;
import com.norvivia.app.brassheritage.LessonCreator.SmartLessonPlayerActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ExamPreviewActivityTest extends AppTestCase {

    private SmartLessonPlayerActivity open(String name, String content) throws Exception {
        File file = new File(global().getExternalCacheDir(), name);
        // The content is written with the platform's default charset before the player reads the
        // file.
        Files.write(file.toPath(), content.getBytes());
        return start(SmartLessonPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
    }

    private JSONObject question(String id, String text, String a, String b, String answer) throws Exception {
        // Id and answer stay plain; the question and all four options are MyBase64-encoded, and
        // options C and D are the same for every question.
        return new JSONObject().put("id", id).put("question", MyBase64.encode(text)).put("answer", answer)
                .put("optiona", MyBase64.encode(a)).put("optionb", MyBase64.encode(b))
                .put("optionc", MyBase64.encode("Cornet")).put("optiond", MyBase64.encode("Bugle"));
    }

    @Test
    public void anAssessmentPackageOpensItsPreviewWhichStartsTheQuiz() throws Exception {
        signIn("ada@students.example", "3");
        shadowOf(global()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String questions = new JSONArray().put(question("1", "Lowest brass?", "Tuba", "Horn", "A"))
                .put(question("2", "Valves on a cornet?", "Two", "Three", "B")).toString();
        // The info field holds the Base64 of the question array, and kfa packs the whole JSON
        // object into the file's content.
        SmartLessonPlayerActivity player = open("quiz.kfa", LessonPackager.kfa(new JSONObject()
                .put("id", "55").put("title", "Brass quiz").put("time", "10").put("info", MyBase64.encode(questions))));
        // A valid package makes the player hand off to the preview and finish itself.
        assertTrue(player.isFinishing());
        Intent next = nextStarted(player);
        assertEquals(ExamPreviewActivity.class.getName(), next.getComponent().getClassName());
        // postid carries the question count, 2, and response is an empty string, so the joined
        // value ends with a bare separator.
        assertEquals("55|Brass quiz|10|2|", next.getStringExtra("id") + "|" + next.getStringExtra("topic") + "|"
                + next.getStringExtra("time") + "|" + next.getStringExtra("postid") + "|" + next.getStringExtra("response"));

        ExamPreviewActivity preview = start(ExamPreviewActivity.class, next);
        String shown = texts(preview.getWindow().getDecorView());
        // The preview lists the count and minutes, then each numbered question with its four
        // options joined by slashes.
        assertTrue(shown, shown.contains("2 questions - 10 mins\n1. Lowest brass?\nTuba / Horn / Cornet / Bugle\n2. Valves on a cornet?")
                && shown.contains("Brass quiz"));
        // The exporter button starts the quiz.
        preview.findViewById(R.id.exporter).performClick();
        Intent exam = nextStarted(preview);
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        // The quiz gets the decoded question array exactly as it was packed.
        assertEquals(questions, exam.getStringExtra("data"));
        assertEquals("Brass quiz|assignment|55|2", exam.getStringExtra("title") + "|" + exam.getStringExtra("type") + "|"
                + exam.getStringExtra("id") + "|" + exam.getStringExtra("postid"));
        // The quiz must submit, and the app must be put into exam mode with the package's ten
        // minutes.
        assertTrue(exam.getBooleanExtra("shouldsubmit", false) && global().isExamMode && global().settime.equals("10"));

        // A package made with another key, or a file that is no package, opens nothing
        System.setProperty("brassheritage.package_key", "anotherkey000016");
        String other = LessonPackager.kfa(new JSONObject().put("id", "56").put("title", "Other").put("time", "5").put("info", ""));
        System.clearProperty("brassheritage.package_key");
        player = open("other.kfa", other);
        assertFalse(player.isFinishing());
        // nextStarted gives null here: a package made with another key starts nothing.
        assertNull(nextStarted(player));
        player = open("plain.kfa", "not a package");
        assertFalse(player.isFinishing());
        // A file that is no package also starts nothing, and the player stays open.
        assertNull(nextStarted(player));
    }
}
