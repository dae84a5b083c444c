package com.hihonor.hwddmp.servicebus;

import android.net.Uri;

import java.io.File;

import session.NearbyInterface;

/**
 * A proxy channel over the nstackx stack, which also reports link quality and places received
 * files.
 */
public class NstackxStubChannel extends StubChannel {
    public String getQoEInfo() {
        NearbyInterface ns = NearbyInterface.getInstance();
        return ns == null ? "" : ns.getNstackxQoeInfo(getChannelId());
    }

    /** The content URI the file provider gives targetFile, or null. */
    public String createFileUri(String sourceFile, String targetFile) {
        Uri uri = NearbyInterface.getDFileUri(getContext(), sourceFile, new File(targetFile));
        return uri == null ? null : uri.toString();
    }
}
