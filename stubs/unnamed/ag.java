// Stand-in for the obfuscated Universal Image Loader ImageLoader set-up: a() is the loader, a(config) its init.
package unnamed;

public class ag {
    private static final ag INSTANCE = new ag();

    public static ag a() {
        return INSTANCE;
    }

    public void a(ah config) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.configuration);
    }
}
