/*
 * Shows a share screen for one lesson. It builds a News object from the JSON in the data extra,
 * renders its code for the groupid extra as a QR image and sets the lesson title. Buttons let the
 * user share the code, copy it to the clipboard, or close the screen. The QR image encodes the
 * code after MyBase64.encode, while the share and copy buttons use the raw code.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonSharerActivity extends ManagedActivity {
    ImageView imageView;
    News news;
    String groupId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_sharer);
        imageView = findViewById(R.id.imager);

        try {
            news = new News(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }

        groupId = getIntent().getStringExtra("groupid");
        setTitle("Share Lesson");
        // The same news.getQRCode(groupId) value is computed again in each button handler below.
        imageView.setImageBitmap(generateQRCode(MyBase64.encode(news.getQRCode(groupId))));
        ((TextView) findViewById(R.id.lesson_title)).setText(news.getTitle());

        findViewById(R.id.closer).setOnClickListener(v -> {finish();});

        findViewById(R.id.share_link).setOnClickListener(v -> {
            shareEverywhere(news.getQRCode(groupId));
        });

        findViewById(R.id.copy_link).setOnClickListener(v -> {
            copyToClipBoard(news.getQRCode(groupId), "Copied to clipboard");
        });
    }

    /**
     * This convenience overload renders at a fixed dimension of 1000.
     */
    Bitmap generateQRCode(String message){
        return generateQRCode(message,1000);
    }

    Bitmap generateQRCode(String message, int dim){
        Bitmap bitmap;
        // The payload is plain text with no extra bundle, drawn as black modules on a white
        // background.
        QRGEncoder qrgEncoder = new QRGEncoder(message, null, QRGContents.Type.TEXT, dim);
        // Getting QR-Code as Bitmap
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        try {
            bitmap = qrgEncoder.getBitmap();
        } catch (Exception e) {
            // Any encoder failure returns null, which setImageBitmap takes as a request to clear
            // the image.
            return null;
        }
        return bitmap;
    }
}
