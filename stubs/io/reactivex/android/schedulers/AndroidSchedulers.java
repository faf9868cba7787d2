// Stand-in for RxAndroid's AndroidSchedulers: mainThread() is an RxJava scheduler over the main looper.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        Handler main = new Handler(Looper.getMainLooper());
        return Schedulers.from(main::post);
    }
}
