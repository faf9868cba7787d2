// Stand-in for the Adjust attribution SDK: there is no Adjust backend, so the calls do nothing.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

public final class Adjust {

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void appWillOpenUrl(Uri url, Context context) {
    }
}
