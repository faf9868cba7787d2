// Stand-in for the obfuscated RxJava 2 ObservableOnSubscribe.
package unnamed;

public interface bw<T> {
    void subscribe(bv<T> emitter) throws Exception;
}
