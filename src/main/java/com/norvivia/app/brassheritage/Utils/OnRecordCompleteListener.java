package com.norvivia.app.brassheritage.Utils;

import java.io.InputStream;

public interface OnRecordCompleteListener {
    void onComplete(InputStream... inStream);
}
