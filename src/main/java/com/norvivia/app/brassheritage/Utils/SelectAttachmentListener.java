package com.norvivia.app.brassheritage.Utils;

public interface SelectAttachmentListener {
    void onAttached(Attachment attachment);
}
