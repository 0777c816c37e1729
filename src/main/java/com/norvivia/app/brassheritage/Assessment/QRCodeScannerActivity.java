/*
 * Scans a QR code, decodes its text with MyBase64, and routes it by which of three link prefixes
 * it contains: an online CBT, an assessment, or a lesson post. Each loader takes the text after
 * the prefix and splits it on "/" into an id and a second part. A non-empty id plays the valid
 * sound and opens the item through ActionUtil or a Group. An empty id plays the error sound and
 * shows a toast.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.os.Bundle;

import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.MyBase64;

public class QRCodeScannerActivity extends ManagedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);

        setTitle("Scan QR-Code");
        findViewById(R.id.scanner).setOnClickListener(v -> {
            scanBarCode(result -> {
                // The scanned text is decoded before matching, so the prefixes are compared
                // against the decoded link. They are checked in a fixed order: CBT, then
                // assessment, then post.
                result = MyBase64.decodeToString((String) result);
                String cbtPrefix = "https://school.example?online_cbt&uuid=";
                String assessmentPrefix = "https://school.example?online_dictionexam&uuid=";
                final String postPrefix = "https://lessons.example/post/";
                if (((String) result).contains(cbtPrefix)) {
                    loadCBT((String) result, cbtPrefix);
                } else if (((String) result).contains(assessmentPrefix)){
                    loadAssessment((String) result, assessmentPrefix);
                } else if (((String) result).contains(postPrefix)){
                    loadPost((String) result, postPrefix);
                } else {
                    playErrorSound();
                    toast("You scanned an invalid exam code");
                }


            }, false, "Scan any Study Portal QR Code (Lesson, Assignment or CBT)");

        });
    }

    private void loadPost(String result, String postPrefix) {
        // The text after the prefix is read as "<postId>/<groupId>": the group is loaded by its id
        // and then asked to show the post with that id.
        String[] params = Global.split(Global.split(result, postPrefix)[1], "/");
        String id = params[0];
        String groupID = params[1];
        if (id.length() > 0) {
            playValidSound();
            new ActionUtil(this).getGroup(groupID, data -> {
                ((Group) data).viewGroup(this, id);
            }, false);
        } else {
            playErrorSound();
            toast("You scanned an invalid exam code");

        }
    }



    private void loadCBT(String result, String prefix) {
        String[] params = Global.split(Global.split(result, prefix)[1], "/");
        // "OK" and "|" are stripped from the first segment, and only what remains is used as the
        // exam id.
        String id = params[0].replace("OK", "").replace("|", "");
        String rand = params[1];
        if (id.length() > 0) {
            playValidSound();
            ActionUtil actionUtil = new ActionUtil(this);
            actionUtil.loadExam(id);
        } else {
            playErrorSound();
            toast("You scanned an invalid exam code");

        }
    }

    private void loadAssessment(String result, String prefix) {
        // Parsed the same way as a CBT code; the fetched assessment is started through
        // startAssessment with true.
        String[] params = Global.split(Global.split(result, prefix)[1], "/");
        String id = params[0].replace("OK", "").replace("|", "");
        String rand = params[1];
        if (id.length() > 0) {
            playValidSound();
            ActionUtil actionUtil = new ActionUtil(this);
            actionUtil.getAssessment(id, assessment -> {
                Assessment newAssessment = ((Assessment) assessment);
                newAssessment.startAssessment(this, true);
            });
        } else {
            playErrorSound();
            toast("You scanned an invalid exam code");

        }
    }
}
