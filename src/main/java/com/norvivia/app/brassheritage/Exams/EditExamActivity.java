package com.norvivia.app.brassheritage.Exams;

import android.widget.EditText;

import com.norvivia.app.brassheritage.ManagedActivity;

/**
 * Declares a current question plus one EditText for each question field.
 */
public class EditExamActivity extends ManagedActivity {
    public Question currentQuestion;

    EditText question;
    EditText optiona;
    EditText optionb;
    EditText optionc;
    EditText optiond;
    EditText optione;
    EditText ans;
    EditText exp;

}
