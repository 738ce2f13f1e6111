package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.Intent;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads profile pictures and forum post pictures and videos to the file store (S3_UPLOAD_URL)
 * with an HTTP PUT of the file, in the background. Each upload ends in a broadcast to the app:
 * UPLOAD_IMAGE_COMPLETED with "imageType" (ordinal), "amz_img_key" (the stored key) and
 * "imageUrl", or UPLOAD_IMAGE_FAILED with "imageType" and "amz_img_key".
 */
public class AWSImageManager {

    private static final String ACTION_UPLOAD_COMPLETED = "com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED";
    private static final String ACTION_UPLOAD_FAILED = "com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED";

    /**
     * What a file is; it decides the folder and name of the stored file.
     */
    public enum imageType {
        PROFILE_ORIGINAL("users", "avatar_org"),
        PROFILE_THUMB("users", "avatar_thumb"),
        PROFILE_BG("users", "background"),
        FORUM_POST_IMAGE_ORIGINAL("forum_posts", "image"),
        FORUM_POST_IMAGE_THUMB("forum_posts", "image_thumb"),
        FORUM_POST_VIDEO("forum_posts", "video"),
        FORUM_POST_VIDEO_THUMB("forum_posts", "video_thumb"),
        OTHERS("others", "file");

        private final String folder;
        private final String name;

        imageType(String folder, String name) {
            this.folder = folder;
            this.name = name;
        }
    }

    private static final ExecutorService UPLOADS = Executors.newFixedThreadPool(2);

    private AWSImageManager() {
    }

    /**
     * A picture of {@code id} (user or post), JPEG unless {@code isPng}.
     */
    public static void uploadImageForId(String path, String id, boolean isPng, imageType type) {
        upload(path, id, type, isPng ? ".png" : ".jpg", isPng ? "image/png" : "image/jpeg");
    }

    /**
     * A full-size JPEG picture of {@code id}.
     */
    public static void uploadImageFullForId(String path, String id, imageType type) {
        upload(path, id, type, ".jpg", "image/jpeg");
    }

    /**
     * A thumbnail JPEG of {@code id}.
     */
    public static void uploadImageThumbForId(String path, String id, imageType type) {
        upload(path, id, type, ".jpg", "image/jpeg");
    }

    /**
     * An MP4 video of {@code id}.
     */
    public static void uploadVideoFullForId(String path, String id, imageType type) {
        upload(path, id, type, ".mp4", "video/mp4");
    }

    /**
     * Keys are "{folder}/{id}/{name}_{time}{extension}", so a new picture never takes the address
     * of an old one that may be cached. AppUtils.getGroupIdFromfileName reads the id back.
     */
    private static void upload(final String path, String id, final imageType type, String extension, final String contentType) {
        final imageType kind = type == null ? imageType.OTHERS : type;
        final String key = kind.folder + "/" + id + "/" + kind.name + "_" + System.currentTimeMillis() + extension;
        UPLOADS.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppDelegate.getAppContext();
                String base = context.getString(R.string.S3_UPLOAD_URL);
                String url = (base.endsWith("/") ? base : base + "/") + key;
                boolean done = put(path, url, contentType);
                Intent intent = new Intent(done ? ACTION_UPLOAD_COMPLETED : ACTION_UPLOAD_FAILED);
                intent.setPackage(context.getPackageName());
                intent.putExtra("imageType", kind.ordinal());
                intent.putExtra("amz_img_key", key);
                if (done) {
                    intent.putExtra("imageUrl", url);
                }
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * True when the store answered the PUT with a 2xx code. A missing file fails.
     */
    private static boolean put(String path, String url, String contentType) {
        if (StringUtils.isBlank(path) || !new File(path).isFile()) {
            return false;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(path);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(file.length());
            in = new FileInputStream(file);
            out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            AndroidLogger.logException(e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
