// Stand-in for the obfuscated RxJava 2 Schedulers.io().
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class eb {
    final Scheduler scheduler;

    private eb(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static eb a() {
        return new eb(Schedulers.io());
    }
}
