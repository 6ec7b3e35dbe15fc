// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): image loader handing on to Glide.
package cn.droidlover.xdroidmvp.imageloader;

import android.widget.ImageView;
import com.bumptech.glide.Glide;
import java.io.File;

public class ILoader {
    public void loadNet(ImageView target, String url) {
        Glide.with(target).load(url).into(target);
    }

    public void loadFile(ImageView target, File file, Options options) {
        Glide.with(target).load(file).into(target);
    }

    public static class Options {
    }
}
