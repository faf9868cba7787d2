// Stand-in for the obfuscated RxAndroid AndroidSchedulers.mainThread(): an RxJava scheduler over the main looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class cc {
    final Scheduler scheduler;

    private cc(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static cc a() {
        Handler main = new Handler(Looper.getMainLooper());
        return new cc(Schedulers.from(main::post));
    }
}
