/*
 * Deletes files and folders recursively, and wipes the app's private cache, its files folder and
 * its saved settings.
 */
package app;

import android.content.Context;

import java.io.File;

public abstract class FileUtil {

    /** Deletes the folder at path with all that it holds. */
    public static boolean deleteDirectory(String path) {
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // Children are deleted first because a folder can be removed only when it is empty. For a
        // plain file listFiles gives null, so only the file itself is deleted. The result reports
        // only this last delete, not the children's.
        deleteContents(file);
        return file.delete();
    }

    /** Deletes what the folder holds; the folder stays. */
    private static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** Clears the app's own data: what its cache and files folders hold, and its stored settings (the album store has its own buttons). */
    public static void clearAppData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getFilesDir());
        String[] settings = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (settings != null) {
            for (String name : settings) {
                // The store name is the file name without .xml. commit writes each cleared store
                // to disk before the next one is cleared.
                context.getSharedPreferences(name.replaceFirst("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }
}
