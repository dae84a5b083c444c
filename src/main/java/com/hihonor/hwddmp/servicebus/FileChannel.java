package com.hihonor.hwddmp.servicebus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A proxy channel that carries files; the files it shares with the peer are granted as content
 * URIs and revoked when done.
 */
public class FileChannel extends StubChannel {
    public void cancelUriPermission(String file) {
        Context context = getContext();
        if (context != null && file != null) {
            context.revokeUriPermission(Uri.parse(file), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public void cancelUrisPermission(String[] files) {
        if (files == null) {
            return;
        }
        for (String file : files) {
            cancelUriPermission(file);
        }
    }
}
