/*
 * Copies a tree of bundled assets into a directory on disk and supplies the app-private directory
 * that holds the viewer files. copyAssets walks the asset listing. Names that contain a dot are
 * treated as files and streamed across; the rest are treated as folders, created and recursed
 * into. getViewerDirectory builds a two-level path under the app's files directory, creating each
 * missing level, and returns it.
 */
package app.viewer2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ViewerAssetUtils {

    public static void copyAssets(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            final String files[] = assetManager.list(fromAssetPath);
            for (String filename : files) {
                // Only the dot decides the case, so a name like "viewer.js" is copied as a file
                // and "lib" is recursed into as a folder.
                if (filename.contains(".")) {
                    //File case
                    final String currentPath = fromAssetPath + "/" + filename;
                    final String targetPath = toPath + "/" + filename;
                    try {
                        InputStream in = assetManager.open(currentPath);
                        new File(targetPath).createNewFile();
                        OutputStream out = new FileOutputStream(targetPath);
                        // Copies in 1 KB chunks, writing only the number of bytes read each time,
                        // so the last, shorter chunk is written exactly.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        // A failure on one file is logged and the loop goes on to the next name.
                        e.printStackTrace();
                    }
                } else {
                    //Directory case
                    File directoryToCreate = new File(toPath + "/" + filename);
                    if (!directoryToCreate.exists()) {
                        directoryToCreate.mkdirs();
                    }
                    copyAssets(assetManager, fromAssetPath + "/" + filename, toPath + "/" + filename);
                }
            }
        } catch (Exception e) {
            // An error while listing a folder ends the copy at that level after logging.
            e.printStackTrace();
        }
    }

    public static String getViewerDirectory(final Context context) {
        String viewerPath = context.getFilesDir() + File.separator + "A360";
        File dir = new File(viewerPath);
        if (!dir.exists()) {
            // mkdir creates a single level, so the parent folder is made first, before the inner
            // Viewer folder.
            dir.mkdir();
        }
        viewerPath = viewerPath + File.separator + "Viewer";
        dir = new File(viewerPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return viewerPath;
    }
}
