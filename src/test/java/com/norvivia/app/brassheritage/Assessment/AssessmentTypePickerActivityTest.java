/*
 * Tests the screen where a teacher picks an assessment type. Tapping a type card first runs a
 * school setup step when the stored result manager id is empty, and opens the class picker in exam
 * mode once setup succeeds. When setup fails, an error dialog leads to a further dialog instead of
 * closing the screen, and its negative button closes it.
 */
package com.norvivia.app.brassheritage.Assessment;

import static androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE;
import static androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import org.junit.Test;

public class AssessmentTypePickerActivityTest extends AppTestCase {

    @Test
    public void examsCardSetsUpTheSchoolThenOpensTheClassPicker() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        // Blanking the stored id forces the card tap to run setup, which must then store the
        // school id 501.
        global().saverec("result_manager_id", "");
        AssessmentTypePickerActivity picker = start(AssessmentTypePickerActivity.class, new Intent());

        picker.findViewById(R.id.assessment_view).performClick();
        Intent classes = awaitStarted(picker);
        assertEquals(ClassPickerActivity.class.getName(), classes.getComponent().getClassName());
        assertTrue(classes.getBooleanExtra("is_exam", false));
        assertEquals("501", global().readrec("result_manager_id"));
    }

    @Test
    public void setupErrorOffersRetryAndExitClosesTheScreen() throws Exception {
        signInAsTeacher("teacher@greenfield.example");
        global().saverec("result_manager_id", "");
        // Pointing the reader at an unreachable local port makes the setup request fail.
        InternetReader.host = "http://127.0.0.1:1";
        AssessmentTypePickerActivity picker = start(AssessmentTypePickerActivity.class, new Intent());

        picker.findViewById(R.id.homework_view).performClick();
        waitFor(() -> alert() != null);
        Object first = alert();
        // Confirming the setup error leads to another dialog without finishing the screen.
        assertTrue(answerAlert(BUTTON_POSITIVE).contains("Could not complete setup"));
        waitFor(() -> alert() != null && alert() != first);
        assertFalse(picker.isFinishing());
        // The negative button on that next dialog is the way out and finishes the picker.
        answerAlert(BUTTON_NEGATIVE);
        assertTrue(picker.isFinishing());
    }
}
