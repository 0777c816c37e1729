/*
 * Checks the name-entry form that sits between an assessment launcher and the reading exam. An
 * emptied name must be refused with a toast and no new screen. A typed name must be passed on with
 * the user id and the exam flag, and the form must then finish. The intent it produces is then
 * used to open the reading exam for assessment 701, which shows that passage.
 */
package com.norvivia.app.brassheritage.Assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AssessmentDataActivityTest extends AppTestCase {

    @Test
    public void candidateNameIsAskedThenTheReadingStarts() throws Exception {
        signIn("ada@students.example", "2");
        // as AssessmentLauncherActivity.startHomeWork hands it on
        Intent intent = new Intent().putExtra("data", server.find("assessments", "id", "701").toString())
                .putExtra("is_exam", true).putExtra("userid", "12");
        AssessmentDataActivity form = start(AssessmentDataActivity.class, intent);
        assertEquals("Ada Obi", form.nameTv.getText().toString());

        // Clearing the prefilled name must block the flow, which the null next intent confirms.
        form.nameTv.setText("");
        form.findViewById(R.id.bottomer).performClick();
        assertEquals("Please type your full name", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(form));

        // The edited name, not the signed-in account's name, is what the exam receives.
        form.nameTv.setText("Ada N. Obi");
        form.findViewById(R.id.bottomer).performClick();
        Intent next = nextStarted(form);
        assertEquals("Ada N. Obi", next.getStringExtra("name"));
        assertEquals("12", next.getStringExtra("userid"));
        assertTrue(next.getBooleanExtra("is_exam", false));
        assertTrue(form.isFinishing());

        // The forwarded intent alone must be enough for the exam screen to load the passage and
        // title.
        DictionReadingExamActivity exam = start(DictionReadingExamActivity.class, next);
        assertEquals("Reading: The Lagoon", exam.getTitle().toString());
        assertTrue(texts(exam.findViewById(R.id.msg_box)).startsWith("The lagoon was calm at dawn"));
    }
}
