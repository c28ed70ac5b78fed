/*
 * File helpers for synced attachments, kept under the internal files directory in one subfolder
 * per table id. getFilePath builds names of the form columnId.fileName in that folder.
 * readFileAsBase64, writeBase64File and saveBitmap use that path, and deleteFilesWithPrefix
 * matches its columnId-and-dot start. Base64 text moves in and out through the Android Base64
 * classes. copyToDownloads copies a file into a tanzanit folder under the public Downloads
 * directory.
 */
package sk.alsato.tanzanit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.SettingsHelper;

public class FileUtils {

    public static String getDirectory(int tableId) {
        // AppPrefs.context must be set before any path method is called.
        Context context = AppPrefs.context;
        String Path = context.getFilesDir().getAbsolutePath();
        if (tableId == 1062) {
            return Path + "/Product";
        } else if (tableId == 2301) {
            return Path + "/Tara";
        } else if (tableId == 2304) {
            return Path + "/Multimedia";
        } else if (tableId == 2181) {
            return Path + "/Promo";
        } else if (tableId == 2253) {
            return Path + "/PrmPromo";
        }
        // Any other table id uses the files directory itself.
        return Path;
    }

    public static String copyToDownloads(String fromPath) throws IOException {
        String sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "tanzanit";
        File tanzanitRoot = new File(sdDir);
        if (!tanzanitRoot.exists()) {
            // mkdir creates only the tanzanit folder, not missing parent folders.
            tanzanitRoot.mkdir();
        }

        File src = new File(fromPath);
        File target = new File(sdDir, src.getName());
        if (target.exists()) {
            // An existing file with the same name is deleted first, so the copy replaces it.
            target.delete();
        }

        FileInputStream ins = new FileInputStream(src);
        FileOutputStream outs;
        try {
            // If the output cannot be opened, the input stream is closed before the exception is
            // rethrown, so no handle is left open.
            outs = new FileOutputStream(target);
        } catch (IOException e) {
            try {
                ins.close();
            } catch (Exception ignore) {
            }
            throw e;
        }

        try {
            byte[] buffer = new byte[1024];
            // write the output file
            int length;
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while ((length = ins.read(buffer)) != -1) {
                outs.write(buffer, 0, length);
            }
        } finally {
            try {
                ins.close();
            } catch (Exception ignore) {
            }
            try {
                outs.close();
            } catch (Exception ignore) {
            }
        }

        return target.getAbsolutePath();
    }

    /**
     * Delete all files in selected dir whose names start with the given id and a dot.
     */
    public static void deleteFilesWithPrefix(int tableId, int columnId) {
        String dirPath = getDirectory(tableId);
        if (TextUtil.isEmpty(dirPath)) {
            return;
        }
        // The trailing dot makes the id match exactly: columnId 12 gives "12.", which matches
        // "12.jpg" but not "123.jpg".
        final String prefix = String.format("%s.", columnId);
        FilenameFilter beginsWithFilter = new FilenameFilter(){
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }
        };

        File file = new File(dirPath);
        File[] fileList = file.listFiles(beginsWithFilter);
        // the directory may not exist yet
        if (fileList == null) {
            return;
        }
        for (int i = 0; i < fileList.length; i++) {
            File fileItem = fileList[i];

            // Matching subdirectories are left in place.
            if (!fileItem.isDirectory()) {
                fileItem.delete();
            }
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * URL pre ziskanie dat zo suboru.
     */
    public static String getFileDataUrl(int userAppId, int fileDataId) {
        String storageUrl = SettingsHelper.getStorageUrl();
        int index = storageUrl.lastIndexOf("/");
        if (index != -1) {
            // A trailing slash is removed first so that the last real segment gets cut, not an
            // empty one. "host/api/store/" becomes "host/api/store" and then "host/api". Without a
            // trailing slash only the last segment is removed.
            if (index == storageUrl.length() - 1) {
                storageUrl = storageUrl.substring(0, index);
                index = storageUrl.lastIndexOf("/");
            }
            if (index != -1) {
                storageUrl = storageUrl.substring(0, index);
            }
        }

        return String.format("%s/GetCFileData.ashx?userAppId=%s&fileDataId=%s", storageUrl, userAppId, fileDataId);
    }

    public static String getFilePath(int tableId, String fileName, int columnId) {
        String path = getDirectory(tableId);
        if (TextUtil.isEmpty(path)) {
            return null;
        }

        // Create path to save filename
        File file = new File(path);
        if (!file.exists()) {
            // This creates the table's folder when it is missing, even when the caller only reads.
            file.mkdirs();
        }
        // This columnId-and-dot start is the prefix deleteFilesWithPrefix matches.
        return String.format("%s/%d.%s", path, columnId, fileName);
    }

    public static String readFileAsBase64(int tableId, String fileName, int columnId) throws IOException {
        String filePath = getFilePath(tableId, fileName, columnId);
        if (TextUtil.isEmpty(filePath)) {
            return null;
        }
        
        // Open it
        File file = new File(filePath);
        // A missing file gives null rather than an exception.
        if (file.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file.getAbsolutePath());
                byte[] buffer = new byte[10240];
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Base64.DEFAULT wraps the encoded text with line breaks.
                Base64OutputStream b64 = new Base64OutputStream(output, Base64.DEFAULT);
                for (int n = -1; (n = stream.read(buffer)) != -1;) {
                    b64.write(buffer, 0, n);
                }
                // Closing the Base64 stream writes the last encoded bytes and padding, so output
                // must not be read before this.
                b64.close();
                return output.toString();
            } finally {
                // Close it
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return null;
        }
    }

    public static void renameFile(String fromPath, String toPath) {
        File fromFile = new File(fromPath);
        if (fromFile.exists()) {
            // Nothing happens when the source is missing or the target path is empty.
            if (!TextUtil.isEmpty(toPath)) {
                File toFile = new File(toPath);
                fromFile.renameTo(toFile);
            }
        }
    }

    public static void writeBase64File(int tableId, String fileName, int columnId, String textData) throws IOException {
        if (textData == null) {
            return;
        }
        // Base64.decode throws IllegalArgumentException for text that is not valid Base64.
        byte[] decodeBytes = Base64.decode(textData, Base64.DEFAULT);

        // Create path components to save filename
        String path = FileUtils.getFilePath(tableId, fileName, columnId);

        // Any existing file at the path is overwritten.
        FileOutputStream stream = new FileOutputStream(path);
        try {
            stream.write(decodeBytes);
            stream.flush();
        } finally {
            stream.close();
        }
    }

    public static void writeBase64ToPath(String path, String textData) throws IOException {
        if (textData == null) {
            return;
        }
        byte[] decodeBytes = Base64.decode(textData, Base64.DEFAULT);

        FileOutputStream stream = new FileOutputStream(path);
        try {
            stream.write(decodeBytes);
            stream.flush();
        } finally {
            stream.close();
        }
    }

    public static void saveBitmap(int tableId, String fileName, int columnId, Bitmap bitmap) throws FileNotFoundException {
        if (bitmap == null) {
            return;
        }
        String filePath = getFilePath(tableId, fileName, columnId);
        if (TextUtil.isEmpty(filePath)) {
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            // Always writes JPEG at quality 80, whatever extension fileName has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            // Close it
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
