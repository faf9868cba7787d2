// Stand-in for the obfuscated RxJava 2 Observer.
package unnamed;

public interface by<T> {
    void onSubscribe(cf disposable);

    void onNext(T value);

    void onError(Throwable e);

    void onComplete();
}
