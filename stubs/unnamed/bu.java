// Stand-in for the obfuscated RxJava 2 Observable: hands the work on to io.reactivex.Observable.
package unnamed;

import io.reactivex.Observable;

public class bu<T> {

    private final Observable<T> observable;

    private bu(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> bu<T> a(final bw<T> source) {
        return new bu<>(Observable.create(emitter -> source.subscribe(new bv<T>() {
            @Override
            public void a(T value) {
                emitter.onNext(value);
            }

            @Override
            public void a() {
                emitter.onComplete();
            }

            @Override
            public void a(Throwable error) {
                emitter.onError(error);
            }
        })));
    }

    public bu<T> b(eb scheduler) {
        return new bu<>(observable.subscribeOn(scheduler.scheduler));
    }

    public bu<T> a(cc scheduler) {
        return new bu<>(observable.observeOn(scheduler.scheduler));
    }

    public void a(final by<T> observer) {
        observable.subscribe(new io.reactivex.Observer<T>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                observer.onSubscribe(new cf(d));
            }

            @Override
            public void onNext(T value) {
                observer.onNext(value);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }
}
