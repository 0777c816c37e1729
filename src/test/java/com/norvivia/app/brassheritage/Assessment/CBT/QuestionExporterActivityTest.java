/*
 * Checks that the exam settings screen saves its settings and reads them back. It shows bank 801's
 * stored shuffle, count and time in three labels, changes each through a picker or input, and
 * saves. The test then checks the server row and the summary of a preview that was opened earlier
 * and stays open. Reopening reads the new values back, and a count of "0" with an empty time shows
 * ALL and 10.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.json.JSONObject;
import org.junit.Test;

public class QuestionExporterActivityTest extends AppTestCase {

    /**
     * The three labels are joined with " / " so that one assertion covers shuffle, count and time.
     */
    private static String shown(QuestionExporterActivity settings) {
        return ((TextView) settings.findViewById(R.id.month_text)).getText() + " / " + ((TextView) settings.findViewById(R.id.year_text)).getText()
                + " / " + ((TextView) settings.findViewById(R.id.staff_text)).getText();
    }

    private QuestionExporterActivity open(JSONObject bank) {
        QuestionExporterActivity settings = start(QuestionExporterActivity.class, new Intent().putExtra("data", bank.toString()));
        // The labels are read only after the bank's questions have loaded.
        waitFor(() -> settings.questions.size() > 0);
        return settings;
    }

    @Test
    public void settingsAreSavedAndReadBackByThePreview() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        JSONObject bank = server.find("question_banks", "id", "801");
        CBTPreviewActivity preview = start(CBTPreviewActivity.class, new Intent().putExtra("data", bank.toString()));
        QuestionExporterActivity settings = open(bank);
        assertEquals("Don't Shuffle Questions / 3 / 5", shown(settings));

        settings.findViewById(R.id.shuffle_picker).performClick();
        pick("Shuffle Questions");
        settings.findViewById(R.id.question_num_picker).performClick();
        answer("2");
        settings.findViewById(R.id.time_allotted_picker).performClick();
        answer("8");
        settings.findViewById(R.id.bottomer).performClick();
        waitFor(() -> showing("Exam settings updated successfully"));
        // Values are stored as strings: shuffling becomes "true", the count "2" and the time "8"
        // minutes.
        assertEquals("true 2 8", bank.getString("is_random") + " " + bank.getString("exam_count") + " " + bank.getString("exam_time"));
        TextView summary = preview.findViewById(R.id.top_message);
        // The preview was started before the settings screen and must update its summary without
        // being restarted.
        waitFor(() -> summary.getText().toString().equals("Exam settings: 2 questions - 8 mins"));

        assertEquals("Shuffle Question / 2 / 8", shown(open(bank)));
        bank.put("exam_count", "0").put("exam_time", "");
        // A count of "0" is shown as ALL and an empty time as 10 minutes.
        assertEquals("Shuffle Question / ALL / 10", shown(open(bank)));
    }
}
