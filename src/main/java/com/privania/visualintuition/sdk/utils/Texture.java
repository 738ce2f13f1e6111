/*
 * Decodes an image, given as an APK asset, a File or a path, into a bitmap. Its packed ARGB pixel
 * ints are then converted into a direct, native-order ByteBuffer of RGBA bytes with rows stored
 * bottom-up, the layout OpenGL expects for texture upload. Width, height, channel count and the
 * buffer are kept on the instance, and textureID is a one-element array exposed through its
 * getter.
 */
package com.privania.visualintuition.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Texture {

    private static final String LOGTAG = "Vuforia_Texture";
    private int width;
    private int height;
    private int channels;
    private ByteBuffer data;
    private int[] textureID = new int[1];
    private boolean success = false;

    public static Texture loadTextureFromApk(String fileName, AssetManager assets) {
        Texture t;
        Bitmap bitmap;

        // Only an IOException from opening or closing the asset is caught, and it yields null. The
        // stream is closed in finally even when decoding throws.
        try {
            InputStream inputStream = assets.open(fileName, AssetManager.ACCESS_BUFFER);
            BufferedInputStream bufferedStream = new BufferedInputStream(
                    inputStream);

            try {
                bitmap = BitmapFactory.decodeStream(bufferedStream);
            } finally {
                bufferedStream.close();
            }

            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0,
                    bitmap.getWidth(), bitmap.getHeight());

            t = loadTextureFromIntBuffer(data, bitmap.getWidth(),
                    bitmap.getHeight());
        } catch (IOException e) {
            Log.e(LOGTAG, "Failed to log texture '" + fileName + "' from APK");
            Log.i(LOGTAG, e.getMessage());
            return null;
        }

        return t;
    }

    public static Texture loadTextureFromApk(File file, Context context) {
        Texture t;
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());

        t = loadTextureFromIntBuffer(data, bitmap.getWidth(),
                bitmap.getHeight());
        return t;
    }

    public static Texture loadTextureFromApkCMS(String filePath) {
        Texture t;
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(filePath);
        // Takes a plain path and, like the File variant, catches nothing.
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());

        t = loadTextureFromIntBuffer(data, bitmap.getWidth(),
                bitmap.getHeight());
        return t;
    }

    public static Texture loadTextureFromIntBuffer(int[] data, int width,
                                                    int height) {
        int numPixels = width * height;
        byte[] dataBytes = new byte[numPixels * 4];
        fillBytesData(data, numPixels, dataBytes);

        // Create a new texture and set the attributes
        Texture texture = new Texture();
        // Allocates a direct buffer sized to the byte array. The row copy that follows uses a row
        // size of width times 4 channels, e.g. 400 bytes for width 100.
        initializeTexture(width, height, dataBytes, texture);
        // Buffer pixel data
        loadDataToTexture(dataBytes, texture, texture.width * texture.channels);
        // Reset buffer position
        texture.data.rewind();
        // Reached only after the buffer has been filled and rewound to position 0, so readers of
        // getData start at the first byte.
        texture.success = true;
        return texture;
    }

    private static void fillBytesData(int[] data, int numPixels, byte[] dataBytes) {
        for (int p = 0; p < numPixels; ++p) {
            // getPixels yields packed ARGB ints: alpha in bits 24-31, red in 16-23, green in 8-15
            // and blue in 0-7. Each cast keeps the low byte of its shift, reordering the channels
            // to RGBA, so 0x80FF2010 becomes bytes FF, 20, 10, 80.
            int colour = data[p];
            // Remember, OpenGL buffer has 4 bytes per pixel: RGBA
            dataBytes[p * 4] = (byte) (colour >>> 16); // R
            dataBytes[p * 4 + 1] = (byte) (colour >>> 8); // G
            dataBytes[p * 4 + 2] = (byte) colour; // B
            dataBytes[p * 4 + 3] = (byte) (colour >>> 24); // A
        }
    }

    private static void initializeTexture(int width, int height, byte[] dataBytes, Texture texture) {
        texture.width = width;
        texture.height = height;
        // Number of channels: 4 = RGBA
        texture.channels = 4;
        // Create a new direct byte buffer to hold the pixel data
        texture.data = ByteBuffer.allocateDirect(dataBytes.length).order(
                ByteOrder.nativeOrder());
    }

    private static void loadDataToTexture(byte[] dataBytes, Texture texture, int rowSize) {
        // Copies rows in reverse: for height 3, source rows 2, 1 and 0 go into the buffer in that
        // order. This flips the image vertically to match OpenGL's bottom-left texture origin.
        for (int r = 0; r < texture.height; ++r)
            texture.data.put(dataBytes, rowSize * (texture.height - 1 - r),
                    rowSize);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getData() {
        return data;
    }


    public int[] getTextureID() {
        return textureID;
    }

    public static String getLOGTAG() {
        return LOGTAG;
    }

}
