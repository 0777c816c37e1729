/*
 * Drives the question-bank editor through Robolectric against the `server` object inherited from
 * AppTestCase, starting from bank 801 and its three questions. `open()` signs in a teacher, grants
 * permissions and opens the editor on that bank. `write()` fills one box of a row through the
 * symbol editor screen. The tests post the bank, then check both the rows the editor shows again
 * and the question records on the server. The first test covers validation, writing, saving and
 * previewing text questions. The second covers photo upload, crop and removal, then switching a
 * question to audio options with a recorded clip.
 */
package com.norvivia.app.brassheritage.Assessment;

import static android.app.Activity.RESULT_OK;
import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.Assessment.CBT.EnglishJaxEditorActivity;
import com.norvivia.app.brassheritage.Exams.ExamActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.VoiceRecorder.activities.ActivityVoiceRecorder;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewQuestionManagerActivityTest extends AppTestCase {

    /**
     * The bank record goes to the editor as JSON text under "data". Waiting for three rows ensures
     * that every later `row()` call sees loaded questions rather than an empty list.
     */
    private NewQuestionManagerActivity open() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        grantPermissions();
        NewQuestionManagerActivity manager = start(NewQuestionManagerActivity.class,
                new Intent().putExtra("data", server.find("question_banks", "id", "801").toString()));
        waitFor(() -> manager.listView.getCount() == 3);
        return manager;
    }

    /** Writes one part of question row i (its question box or an option box) in the IPA editor. */
    private void write(NewQuestionManagerActivity manager, int i, int box, String text) {
        // The click launches the editor screen for that box. `nextStarted` takes the launched
        // intent, so the editor starts with exactly the extras the manager sent.
        row(manager.listView, i).findViewById(box).performClick();
        EnglishJaxEditorActivity editor = start(EnglishJaxEditorActivity.class, nextStarted(manager));
        ((EditText) editor.findViewById(R.id.edit_md)).setText(text);
        // "//" marks where a palette symbol goes. In "Which word has //?" the first slash is at
        // index 15, so the cursor lands at 16, between the slashes. Clicking the first symbol then
        // makes the saved text "Which word has /ɪ/?", as later assertions expect.
        if (text.contains("//")) {
            ((EditText) editor.findViewById(R.id.edit_md)).setSelection(text.indexOf("//") + 1);
            RecyclerView symbols = editor.findViewById(R.id.recycler);
            // The symbol list fills after the editor starts, so the click waits until it has at
            // least one child.
            waitFor(() -> symbols.getChildCount() > 0);
            symbols.getChildAt(0).performClick();
        }
        shadowOf(editor).clickMenuItem(R.id.save);
        // A finishing editor shows that the save menu item closed it.
        assertTrue(editor.isFinishing());
    }

    /**
     * Row 0 is a complete seeded question, showing its text, the photo prompt, four options and
     * answer A.
     */
    @Test
    public void questionsAreWrittenSavedAndLoadBackWithTheirTime() throws Exception {
        NewQuestionManagerActivity manager = open();
        ListView list = manager.listView;
        assertTrue(texts(row(list, 0)).contains("Which word has the short i sound?\nAdd image\nship\nsheep\nshape\nshop\nAnswer:\nA\n"));
        row(list, 1).findViewById(R.id.delete_box).performClick();
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Sure to delete this question?"));
        // The delete leaves two rows, so the add puts a blank row at index 2. Posting is then
        // refused with a toast because that row is empty.
        shadowOf(manager).clickMenuItem(R.id.action_add);
        shadowOf(manager).clickMenuItem(R.id.action_post);
        assertEquals("Please complete this question", ShadowToast.getTextOfLatestToast());

        // `parts[k]` is written into `boxes[k]`, so the question and options A to D of row 2 are
        // filled in order.
        String[] parts = {"Which word has //?", "king", "kin", "sign", "sang"};
        int[] boxes = {R.id.question_box, R.id.optiona_box, R.id.optionb_box, R.id.optionc_box, R.id.optiond_box};
        for (int part = 0; part < parts.length; part++) {
            write(manager, 2, boxes[part], parts[part]);
        }
        // Choosing B in the answer dialog completes the row, so its warning marker is hidden.
        row(list, 2).findViewById(R.id.answer_box).performClick();
        alert().findViewById(R.id.box_b).performClick();
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.warning).getVisibility());

        shadowOf(manager).clickMenuItem(R.id.action_post);
        waitFor(() -> alert() != null);
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("3 questions saved"));
        // After the save alert the list reloads from the server. The wait covers both the count
        // and the warning state so the following text check reads reloaded rows.
        waitFor(() -> list.getCount() == 3 && row(list, 2).findViewById(R.id.warning).getVisibility() == View.GONE);
        assertTrue(texts(row(list, 2)).contains("Which word has /ɪ/?\nAdd image\nking\nkin\nsign\nsang\nAnswer:\nB\n"));
        // Question 903 is stored with time "3" and no videotime key. The new question is found by
        // its answer B, with its text and options Base64-encoded and option B carrying its letter
        // as "B. kin".
        assertEquals(3, server.where("questions", "bankid", "801").length());
        assertEquals("3", server.find("questions", "id", "903").getString("time"));
        assertFalse(server.find("questions", "id", "903").has("videotime"));
        JSONObject written = server.find("questions", "answer", "B");
        assertEquals("Which word has /ɪ/?", MyBase64.decodeToString(written.getString("question")));
        assertEquals("B. kin", MyBase64.decodeToString(written.getString("optionb")));

        // The preview page is read from the WebView's last `loadDataWithBaseURL` call. Passing it
        // as the assertion message prints the HTML when a marker is missing.
        shadowOf(manager).clickMenuItem(R.id.action_preview);
        ExamActivity preview = start(ExamActivity.class, nextStarted(manager));
        String page = shadowOf((android.webkit.WebView) preview.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Which word has the short i sound?") && page.contains("A. ship")
                && page.contains("ans = \"A\"") && page.contains("mode = 0"));
    }

    @Test
    public void photoAndAudioOptionsGoToSavedQuestions() throws Exception {
        NewQuestionManagerActivity manager = open();
        ListView list = manager.listView;
        // A row that was added but not yet posted refuses photos with an alert. It is then deleted
        // so the list is back to three questions.
        shadowOf(manager).clickMenuItem(R.id.action_add);
        row(list, 3).findViewById(R.id.imagex_box).performClick();
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Please save first before adding photos"));
        row(list, 3).findViewById(R.id.delete_box).performClick();
        answerAlert(BUTTON_POSITIVE);

        // A 60 by 40 PNG in the cache directory is used as the picked photo.
        File photo = new File(manager.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        row(list, 0).findViewById(R.id.imagex_box).performClick();
        // Returning the file URI to the picker request makes the manager launch the cropper. Its
        // intent is kept so the crop result comes back under the same request.
        shadowOf(manager).receiveResult(nextStarted(manager), RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = nextStarted(manager);
        CropImageActivity cropper = start(CropImageActivity.class, crop);
        // The crop button is found by position: the content view's first child, then that child's
        // second child, then that child's second child. Any change in the cropper layout breaks
        // this path.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(manager).receiveResult(crop, RESULT_OK, shadowOf(cropper).getResultIntent());
        waitFor(() -> alertText().equals("Photo uploaded successfully"));
        answerAlert(BUTTON_POSITIVE);
        // the photo shows in the editor, and a finger on it opens its options
        list.setSelection(0);
        waitForDrawn(() -> list.getFirstVisiblePosition() == 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.image_box)).getDrawable() != null);
        assertTrue(server.find("questions", "id", "901").getString("image_url").startsWith(server.url() + "/uploads/"));
        tap(list.getChildAt(0).findViewById(R.id.image_box));
        assertTrue(dialogTexts().contains("Photo options\nRemove photo"));
        // a removed photo is gone once the bank is saved and opened again
        pick("Remove photo");
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imager_box).getVisibility());
        shadowOf(manager).clickMenuItem(R.id.action_post);
        waitFor(() -> alert() != null);
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("3 questions saved"));
        assertEquals("", server.find("questions", "id", "901").getString("image"));
        NewQuestionManagerActivity reopened = start(NewQuestionManagerActivity.class,
                new Intent().putExtra("data", server.find("question_banks", "id", "801").toString()));
        waitFor(() -> reopened.listView.getCount() == 3);
        assertEquals(View.GONE, row(reopened.listView, 0).findViewById(R.id.imager_box).getVisibility());

        // Once confirmed, audio mode shows the audio option buttons. The recorder button is
        // clicked twice, once to start and once to stop, before saving. Its result returns under
        // the record request, so only option A gets a success mark and question 902 becomes
        // AUDIO_OPTIONS with an .mp3 option A.
        row(list, 1).findViewById(R.id.audio_mode).performClick();
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Switch this question to audio mode?"));
        waitFor(() -> row(list, 1).findViewById(R.id.audio_options).getVisibility() == View.VISIBLE);
        row(list, 1).findViewById(R.id.audio_a).performClick();
        Intent record = awaitStarted(manager);
        ActivityVoiceRecorder recorder = start(ActivityVoiceRecorder.class, record);
        recorder.findViewById(R.id.record_btn).performClick();
        recorder.findViewById(R.id.record_btn).performClick();
        recorder.findViewById(R.id.save).performClick();
        shadowOf(manager).receiveResult(record, RESULT_OK, shadowOf(recorder).getResultIntent());
        waitFor(() -> alertText().equals("Audio uploaded successfully"));
        answerAlert(BUTTON_POSITIVE);
        waitFor(() -> row(list, 1).findViewById(R.id.success_a).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.success_b).getVisibility());
        JSONObject audio = server.find("questions", "id", "902");
        assertEquals("AUDIO_OPTIONS", audio.getString("question_type"));
        assertTrue(audio.getString("optiona"), audio.getString("optiona").endsWith(".mp3"));
    }
}
