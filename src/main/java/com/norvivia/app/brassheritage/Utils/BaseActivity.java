/*
 * Declares only abstract hooks and no behaviour, so any concrete subclass must supply all eleven
 * methods before it can be instantiated.
 */
package com.norvivia.app.brassheritage.Utils;

import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.app.brassheritage.Dashboard.Post;
import com.norvivia.app.brassheritage.Messenger.Message;

/**
 * Hooks that ManagedActivity implements: media picked or recorded, audio played from a post, UI refresh and
 * incoming push messages.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void onImageSelected(Attachment attachment);

    public abstract void onFileSelected(Attachment attachment);

    public abstract void onAudioRecorded(Attachment attachment);

    public abstract void onVideoRecorded(Attachment attachment);

    /**
     * Three playAudioFromActivity overloads: with a SeekBar, without one, and one that also takes
     * an explicit play flag and an OnActionCompleteListener.
     */
    public abstract void playAudioFromActivity(Post post, String url, SeekBar seekBar, boolean isFromList);

    public abstract void playAudioFromActivity(Post post, String url, boolean isFromList);

    public abstract void playAudioFromActivity(Post post, String url, SeekBar seekBar, boolean isFromList, boolean isPlay, OnActionCompleteListener onActionCompleteListener);

    public abstract void publishMediaProgress(int progress);

    public abstract boolean hasAudioPlayer();

    public abstract void refreshUI();

    public abstract void onFirebaseMessageReceived(Message message);
}
