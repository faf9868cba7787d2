// Stand-in for androidx.multidex.MultiDex: here all classes are on one class path, so there is nothing to install.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
