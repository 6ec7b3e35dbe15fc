// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker): full-screen preview of one photo or a swipeable
// list of photos (paths or URLs), opened at currentPosition. Saving is not offered.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import cn.droidlover.xdroidmvp.imageloader.ILFactory;
import java.io.File;
import java.util.ArrayList;

public class BGAPhotoPreviewActivity extends Activity {
    private static final String EXTRA_PHOTO = "previewPhoto", EXTRA_PHOTOS = "previewPhotos", EXTRA_POSITION = "currentPosition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> list = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        final ArrayList<String> photos = list != null ? list : new ArrayList<>();
        if (list == null) photos.add(getIntent().getStringExtra(EXTRA_PHOTO));
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return photos.size(); }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                // Each page here is a plain ImageView that finishes the screen on a tap, so photos
                // cannot be pinch-zoomed, unlike the library's preview, which lets each page be
                // zoomed.
                ImageView image = new ImageView(BGAPhotoPreviewActivity.this);
                image.setOnClickListener(v -> finish());
                container.addView(image, -1, -1);
                ILFactory.getLoader().loadNet(image, photos.get(position));
                return image;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, BGAPhotoPreviewActivity.class);
        }

        public IntentBuilder currentPosition(int position) {
            intent.putExtra(EXTRA_POSITION, position);
            return this;
        }

        public IntentBuilder previewPhoto(String photo) {
            intent.putExtra(EXTRA_PHOTO, photo);
            return this;
        }

        public IntentBuilder previewPhotos(ArrayList<String> photos) {
            intent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
            return this;
        }

        /** Accepted for the caller's sake; this stand-in does not save images. */
        public IntentBuilder saveImgDir(File dir) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
