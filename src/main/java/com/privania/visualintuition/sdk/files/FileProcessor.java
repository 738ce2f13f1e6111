/*
 * Downloads a file through FilesApi and writes the response body to local storage, emitting the
 * written File. getFile splits a full URL into a base URL, used to pick the FilesApi instance, and
 * a relative path for the request. It then maps the response through convertToFile, which streams
 * the body into the file that FileUtils.openFile returns for the URL's file name. Each finished
 * target file bumps the shared VICameraActivity.PART_PROGRESS counter. On a write error the
 * partial file is deleted and an exception is thrown from the map, so the Observable ends in
 * onError.
 */
package com.privania.visualintuition.sdk.files;

import android.content.Context;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.files.FilesApi;
import com.privania.visualintuition.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class FileProcessor {
    static Observable<File> getFile(final Context context, String fileUrl, final boolean isTarget) {
        URL url = null;
        try {
            url = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // For a URL with authority "host:8080" and path "/a/b/file.xml", relativePath is
        // "a/b/file.xml" (substring(1) drops the leading slash) and baseUrl is
        // "<protocol>://host:8080".
        String relativePath = url.getPath().substring(1);
        String baseUrl = url.getProtocol() + "://" + url.getAuthority();
        final String filename = FileUtils.getFilename(url.getPath());

        return FilesApi.getInstance(baseUrl).downloadFile(relativePath).map(convertToFile(filename, context, isTarget));
    }

    private static Func1<Response<ResponseBody>, File> convertToFile(final String fileName, final Context context,
                                                                     final boolean isTarget) {
        return new Func1<Response<ResponseBody>, File>() {
            @Override
            public File call(Response<ResponseBody> response) {
                return processConvertToFile(response, fileName, context, isTarget);
            }
        };
    }

    private static File processConvertToFile(Response<ResponseBody> response, String fileName, Context context,
                                             boolean isTarget) {
        // The file is opened before the body is read, and FileOutputStream truncates any existing
        // content at that path.
        File file = FileUtils.openFile(fileName, context);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = response.body().byteStream();
            fileOutputStream = new FileOutputStream(file);
            saveToFile(fileOutputStream, inputStream, new byte[1024], context, isTarget);
        } catch (IOException e) {
            // handleIOException never returns; it throws. The finally block still runs, and
            // RxJava's map turns the exception into onError, so the return below is reached only
            // on success.
            file = handleIOException(file, fileOutputStream, inputStream, e);
        } finally {
            closeStreams(fileOutputStream, inputStream);
        }

        return file;
    }

    /**
     * Copies until read returns -1, writing only the count read each time so a short last chunk is
     * not padded from the 1024-byte buffer.
     */
    private static void saveToFile(FileOutputStream fileOutputStream, InputStream inputStream, byte[] fileReader,
                                   Context context, boolean isTarget) throws IOException {
        while (true) {
            int read = inputStream.read(fileReader);
            if (read == -1) {
                break;
            }
            fileOutputStream.write(fileReader, 0, read);
        }

        // Counted only after the whole body is written, and only for target files; campaign
        // database downloads pass false.
        if (isTarget) {
            VICameraActivity.PART_PROGRESS++;
        }
    }

    private static File handleIOException(File file, FileOutputStream fileOutputStream, InputStream inputStream,
                                          IOException e) {
        file.delete();
        e.printStackTrace();
        closeStreams(fileOutputStream, inputStream);
        throw new NullPointerException();
    }

    /**
     * Each stream is closed in its own try, so a failure closing the input still lets the output
     * close.
     */
    private static void closeStreams(FileOutputStream fileOutputStream, InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
