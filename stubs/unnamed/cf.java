// Stand-in for the obfuscated RxJava 2 Disposable: wraps the real one.
package unnamed;

import io.reactivex.disposables.Disposable;

public class cf {
    final Disposable disposable;

    cf(Disposable disposable) {
        this.disposable = disposable;
    }
}
