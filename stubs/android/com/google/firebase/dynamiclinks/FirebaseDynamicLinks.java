// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), whose link
// resolution needs Google Play services: a scanned link is resolved here from the URL itself. A
// dynamic link carries its deep link in the "link" query parameter; a URL without one is no
// dynamic link (null data), and a text whose query cannot be read (e.g. "mailto:...") fails.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        try {
            String link = dynamicLink.getQueryParameter("link");
            return Tasks.forResult(link == null || link.isEmpty() ? null : new PendingDynamicLinkData(Uri.parse(link)));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
