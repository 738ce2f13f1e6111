/*
 * Prunes the app's internal files directory after a new campaigns response arrives. The file names
 * the response refers to are collected by their last path segment: each campaign's database .dat
 * and .xml sources, plus each target's RGB and alpha files. Local files ending in .xml, .dat, .mp4
 * or .zip are listed, and any of them not named in the response is deleted. Two helpers open a
 * file in that directory and check that it is a regular file over 1024 bytes.
 */
package com.privania.visualintuition.sdk.utils;

import android.content.Context;

import com.privania.visualintuition.sdk.apis.campaign.models.Campaign;
import com.privania.visualintuition.sdk.apis.campaign.models.CampaignsResponse;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Make sure there are no unused files on the device disk. If so just remove them.
     */
    public static void handleFiles(Context context, CampaignsResponse campaignsResponse) {
        List<String> filesFromNewCampaign = getFilesNamesFromResponse(campaignsResponse, context);
        List<String> localFiles = getLocalFilesNames(context);
        checkAndRemoveFiles(context, filesFromNewCampaign, localFiles);
    }

    private static List<String> getLocalFilesNames(Context context) {
        List<String> localFiles = new ArrayList<>();
        // Only top-level entries of the files directory are seen, and list() returns bare names,
        // so they compare directly with the stripped names from the response.
        for(String filePath : context.getFilesDir().list()) {
            if(hasCorrectExtension(filePath)) {
                localFiles.add(filePath);
            }
        }
        return localFiles;
    }

    private static boolean hasCorrectExtension(String filePath) {
        return filePath.endsWith(".xml")
                || filePath.endsWith(".dat")
                || filePath.endsWith(".mp4")
                || filePath.endsWith(".zip");
    }

    private static List<String> getFilesNamesFromResponse(CampaignsResponse campaignsResponse, Context context) {
        ArrayList<String> data = new ArrayList<>();
        for (Campaign campaign : campaignsResponse.getCampaigns()) {
            addSourceFiles(data, campaign, context);
        }
        return data;
    }

    private static void addSourceFiles(List<String> data, Campaign campaign, Context context) {
        data.add(getFilename(campaign.getDatabase().getDatSourceFile()));
        data.add(getFilename(campaign.getDatabase().getXmlSourceFile()));
        addRgbAndAlphaFile(data, campaign, context);
    }

    private static void addRgbAndAlphaFile(List<String> data, Campaign campaign, Context context) {
        for(Target target : campaign.getTargets()) {
            data.add(getFilename(target.getRgbFile()));
            data.add(getFilename(target.getAlphaFile()));
        }
    }

    public static String getFilename(String path) {
        // Keeps the text after the last slash, so "a/b/v.mp4" gives "v.mp4". With no slash,
        // lastIndexOf gives -1 and the whole path is returned.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private static void checkAndRemoveFiles(Context context, List<String> newFiles, List<String> oldFiles) {
        for (String oldFile : oldFiles) {
            // Matching is by exact name, so a file named by any campaign in the response is kept.
            // The result of delete() is ignored.
            if (!newFiles.contains(oldFile)) {
                File file = new File(context.getFilesDir(), oldFile);
                file.delete();
            }
        }
    }

    public static File openFile(String fileName, Context context) {
        return new File(context.getFilesDir(), fileName);
    }

    public static boolean isValidFile(File file) {
        return file.exists() && file.isFile() && file.length() > 1024;
    }

}
