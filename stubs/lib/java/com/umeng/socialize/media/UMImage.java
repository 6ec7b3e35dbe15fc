// Stand-in for com.umeng.socialize.media.UMImage: an image to share, by URL or resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final Object source;
    private UMImage thumb;

    public UMImage(Context context, String url) { source = url; }
    public UMImage(Context context, int resId) { source = resId; }

    public UMImage getThumb() { return thumb; }
    public void setThumb(UMImage thumb) { this.thumb = thumb; }
}
