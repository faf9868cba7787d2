// Stand-in for the obfuscated RxJava 2 ObservableEmitter: a(T) onNext, a() onComplete, a(Throwable) onError.
package unnamed;

public interface bv<T> {
    void a(T value);

    void a();

    void a(Throwable error);
}
