package com.telvatro.radiolite.player;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.util.LogUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's folders for downloaded podcasts, the podcast stream cache and radio recordings.
 * Downloads and recordings live in the app's external files folder (internal files folder when
 * there is none), the stream cache in the cache folder.
 */

public class CacheUtil {

    private static final String LOG_TAG = CacheUtil.class.getSimpleName();

    private static final String DIR_PODCASTS = "podcasts";
    private static final String DIR_PODCAST_CACHE = "podcast_cache";
    private static final String DIR_RECORDINGS = "recordings";
    private static final String PODCAST_FILE_EXTENSION = ".mp3";

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file a downloaded podcast is written to and played from. Its folder is created.
     */
    @NonNull
    public static File getPodcastDownloadFile(Context context, String code) {
        return new File(getDir(getBaseDir(context), DIR_PODCASTS), code + PODCAST_FILE_EXTENSION);
    }

    /**
     * The place the stream cache of a podcast is kept. Its folder is created.
     */
    @NonNull
    public static File getPodcastCacheFile(Context context, String code) {
        return new File(getDir(context.getCacheDir(), DIR_PODCAST_CACHE), code);
    }

    /**
     * The folder recordings are written to. It is created.
     */
    @NonNull
    public static File getRecordingsDir(Context context) {
        return getDir(getBaseDir(context), DIR_RECORDINGS);
    }

    /**
     * All recorded files, newest first. The name is the file name without its extension.
     */
    @NonNull
    public static List<RadioRecord> getAllRecordedFile(Context context) {
        List<RadioRecord> records = new ArrayList<>();
        File[] files = getRecordingsDir(context).listFiles();
        if (files == null) {
            return records;
        }

        List<File> fileList = new ArrayList<>(Arrays.asList(files));
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return Long.compare(file2.lastModified(), file1.lastModified());
            }
        });

        for (File file : fileList) {
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            records.add(new RadioRecord(file, name));
        }
        return records;
    }

    public static void deleteRecordedRadioFile(File file) {
        boolean deleted = file.delete();
        LogUtil.d(LOG_TAG, "deleteRecordedRadioFile: " + file.getName() + " deleted=" + deleted);
    }

    public static void deleteAllRecordedRadioFile(Context context) {
        deleteContents(getRecordingsDir(context));
    }

    /**
     * The downloaded file of the podcast, or null when it is not downloaded.
     */
    @Nullable
    public static URI getPodcastLocalSourceIfExists(Context context, Podcast podcast) {
        File file = getPodcastDownloadFile(context, podcast.getCode());
        return file.exists() ? file.toURI() : null;
    }

    public static void deletePodcastFile(Context context, String code) {
        boolean deleted = getPodcastDownloadFile(context, code).delete();
        LogUtil.d(LOG_TAG, "deletePodcastFile: " + code + " deleted=" + deleted);
    }

    public static void deleteAllDownloadedPodcastFiles(Context context) {
        deleteContents(getDir(getBaseDir(context), DIR_PODCASTS));
    }

    /**
     * Empties the podcast stream cache.
     */
    public static void clearCachedPodcasts(Context context) {
        deleteContents(getDir(context.getCacheDir(), DIR_PODCAST_CACHE));
    }

    private static File getBaseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static File getDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes everything inside the folder, keeping the folder.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
