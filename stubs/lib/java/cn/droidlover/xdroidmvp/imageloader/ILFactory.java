// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): gives the image loader.
package cn.droidlover.xdroidmvp.imageloader;

public class ILFactory {
    private static final ILoader LOADER = new ILoader();

    public static ILoader getLoader() {
        return LOADER;
    }
}
