package com.obvomex.ObvoMex.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.R;

/**
 * Loads remote and local images into views through Universal Image Loader, with one set of
 * display options per kind of picture (avatars round or square, card banners, thumbnails).
 */
public class ImageHelper {

    /**
     * Round avatars with the stub picture while loading or on failure.
     */
    public static final DisplayImageOptions sAvatarImageOption = cached()
            .showImageOnLoading(R.drawable.stub_avatar)
            .showImageForEmptyUri(R.drawable.stub_avatar)
            .showImageOnFail(R.drawable.stub_avatar)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /**
     * Square avatars (for clients whose feed-topic shape is square), corners slightly rounded.
     */
    public static final DisplayImageOptions sRectAvatarImageOption = cached()
            .showImageOnLoading(R.drawable.stub_avatar)
            .showImageForEmptyUri(R.drawable.stub_avatar)
            .showImageOnFail(R.drawable.stub_avatar)
            .displayer(new RoundedBitmapDisplayer(6))
            .build();

    /**
     * For icons loaded into code (wave forms, VR and live badges): cached, no placeholder.
     */
    public static final DisplayImageOptions sAudioWaveOption = cached().build();

    private static final DisplayImageOptions sDefaultImageOption = cached()
            .showImageOnLoading(R.drawable.baner_place_holder)
            .showImageForEmptyUri(R.drawable.baner_place_holder)
            .showImageOnFail(R.drawable.baner_place_holder)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    private static final DisplayImageOptions sHomeAvatarImageOption = cached()
            .showImageOnLoading(R.drawable.stub_avatar)
            .showImageForEmptyUri(R.drawable.stub_avatar)
            .showImageOnFail(R.drawable.stub_avatar)
            .displayer(new CircleBitmapDisplayer(Color.WHITE, 2))
            .build();

    private static final DisplayImageOptions sThumbImageOption = cached()
            .showImageOnLoading(R.drawable.thumb)
            .showImageForEmptyUri(R.drawable.thumb)
            .showImageOnFail(R.drawable.thumb)
            .build();

    private static final DisplayImageOptions sLargeThumbImageOption = cached()
            .showImageOnLoading(R.drawable.thumb_big)
            .showImageForEmptyUri(R.drawable.thumb_big)
            .showImageOnFail(R.drawable.thumb_big)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    private static final DisplayImageOptions sProfileBackgroundOption = cached()
            .showImageForEmptyUri(R.drawable.profile_default_avatar)
            .showImageOnFail(R.drawable.profile_default_avatar)
            .build();

    private static final DisplayImageOptions sBadgeImageOption = cached().build();

    private static final DisplayImageOptions sLocalImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.thumb)
            .build();

    private ImageHelper() {
    }

    private static DisplayImageOptions.Builder cached() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * The loader is set up by the application; this only covers screens that load an image
     * before that has happened.
     */
    private static ImageLoader loader(ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        return loader;
    }

    /**
     * Drops the cached images, so a picture replaced under the same address is fetched again.
     */
    public static void clear() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
            loader.clearDiskCache();
        }
    }

    /**
     * A downloaded audio thumbnail kept at {@code path} on the device.
     */
    public static void displayAapLocalImage(String path, ImageView imageView, ImageLoadingListener listener) {
        String uri = path == null ? null : (path.contains("://") ? path : "file://" + path);
        loader(imageView).displayImage(uri, imageView, sLocalImageOption, listener);
    }

    public static void displayAapThumbImage(String url, ImageView imageView) {
        loader(imageView).displayImage(url, imageView, sThumbImageOption);
    }

    public static void displayAvatarImage(String url, ImageView imageView) {
        loader(imageView).displayImage(url, imageView, sAvatarImageOption);
    }

    public static void displayAvatarImage(String url, ImageView imageView, DisplayImageOptions options) {
        loader(imageView).displayImage(url, imageView, options == null ? sAvatarImageOption : options);
    }

    public static void displayAvatarImage(String url, ImageView imageView, ImageLoadingListener listener) {
        loader(imageView).displayImage(url, imageView, sAvatarImageOption, listener);
    }

    public static void displayAvpDefaultImage(String url, ImageView imageView) {
        loader(imageView).displayImage(url, imageView, sThumbImageOption);
    }

    public static void displayBadgeImage(String url, ImageView imageView) {
        loader(imageView).displayImage(url, imageView, sBadgeImageOption);
    }

    public static void displayDefaultImage(String url, ImageView imageView) {
        loader(imageView).displayImage(url, imageView, sDefaultImageOption);
    }

    public static void displayDefaultImage(String url, ImageView imageView, ImageLoadingListener listener) {
        loader(imageView).displayImage(url, imageView, sDefaultImageOption, listener);
    }

    public static void displayDefaultImageWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        loader(imageView).displayImage(url, imageView, sDefaultImageOption, listener);
    }

    /**
     * Round with a white ring, for the home screen header.
     */
    public static void displayHomeAvatarImage(String url, ImageView imageView) {
        loader(imageView).displayImage(url, imageView, sHomeAvatarImageOption);
    }

    public static void displayMovieImage(String url, ImageView imageView, SimpleImageLoadingListener listener) {
        loader(imageView).displayImage(url, imageView, sLargeThumbImageOption, listener);
    }

    public static void displayPhotoImage(String url, ImageView imageView) {
        loader(imageView).displayImage(url, imageView, sDefaultImageOption);
    }

    /**
     * The cover picture of a profile; the default cover shows when there is none.
     */
    public static void displayProfileDefaultImage(String url, ImageView imageView, ImageLoadingListener listener) {
        loader(imageView).displayImage(url, imageView, sProfileBackgroundOption, listener);
    }

    public static void displayVideoImage(String url, ImageView imageView) {
        loader(imageView).displayImage(url, imageView, sLargeThumbImageOption);
    }
}
