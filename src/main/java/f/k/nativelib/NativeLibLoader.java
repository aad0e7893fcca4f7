/*
 * Loads a native library by name, first from the system library path and, on UnsatisfiedLinkError,
 * by copying the matching .so out of the app's own APK into files/libso and loading that copy by
 * absolute path. loadLibrary runs both steps under a class-wide lock, resolveLibraryFile picks the
 * target file, and extractLibrary copies it, reporting any failure as a returned message.
 */
package f.k.nativelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibLoader {
    /**
     * Names are added only after a successful load, so a name that failed is tried again on the
     * next call.
     */
    private static List<String> loadedLibraries = new ArrayList<String>();

    /**
     * Gives <filesDir>/libso, creating it if absent, or null when the context or its files dir is
     * null; loadLibrary then returns false.
     */
    private static File getLibraryDir(Context context) {
        File dir = null;
        if ((context != null) && (context.getFilesDir() != null)) {
            dir = new File(context.getFilesDir(), "libso");
            if (!dir.exists())
                FileUtils.makeDirectory(dir.getAbsolutePath());
        }
        return dir;
    }

    private static String extractLibrary(Context context, String name, File dest) {
        ZipFile apk = null;
        InputStream input = null;
        FileOutputStream output = null;
        String error = null;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            apk = new ZipFile(new File(info.sourceDir), ZipFile.OPEN_READ);
            String abi = Build.CPU_ABI;
            // E.g. ABI armeabi-v7a and name foo give lib/armeabi-v7a/libfoo.so; the retry below
            // would look up lib/armeabi/libfoo.so.
            String path = "lib/" + abi + "/" + System.mapLibraryName(name);

            ZipEntry entry = apk.getEntry(path);
            if (entry == null) {
                // Retry with the ABI name cut at its first '-'
                int pos = abi.indexOf('-');
                // With no '-', or one at index 0, the whole ABI is kept and the retry repeats the
                // same lookup.
                abi = abi.substring(0, pos > 0 ? pos : abi.length());
                path = "lib/" + abi + "/" + System.mapLibraryName(name);
                entry = apk.getEntry(path);

                if (entry == null) {
                    error = "Library entry not found:" + path;
                    // Returning here still runs finally, which closes the APK.
                    return error;
                }
            }
            dest.createNewFile();
            input = apk.getInputStream(entry);
            output = new FileOutputStream(dest);
            byte[] buffer = new byte[16384];
            int rs;
            while ((rs = input.read(buffer)) > 0) {
                output.write(buffer, 0, rs);
            }
            FileUtils.setPermissions(dest.getAbsolutePath(), 0755);
        } catch (Throwable t) {
            error = t.getMessage();
        } finally {
            FileUtils.closeQuietly(output);
            FileUtils.closeQuietly(input);
            FileUtils.closeZipFile(apk);
        }
        // Null means the copy succeeded; loadLibrary treats any other value as failure.
        return error;
    }

    public static boolean loadLibrary(Context context, String libraryName) {
        synchronized (NativeLibLoader.class) {
            if (loadedLibraries.contains(libraryName))
                return true;
            try {
                System.loadLibrary(libraryName);
                loadedLibraries.add(libraryName);
                return true;
            } catch (UnsatisfiedLinkError error) {
                File target = resolveLibraryFile(context, libraryName);
                if (target == null) {
                    return false;
                }
                // Removes any earlier copy before a fresh one is extracted.
                if (target.exists())
                    target.delete();
                String result = extractLibrary(context, libraryName, target);
                if (result != null)
                    return false;
                try {
                    System.load(target.getAbsolutePath());
                    loadedLibraries.add(libraryName);
                    return true;
                } catch (Throwable t) {
                    return false;
                }
            } catch (Throwable error) {
                return false;
            }
        }
    }

    private static File resolveLibraryFile(Context context, String libraryName) {
        File file = null;
        String name = System.mapLibraryName(libraryName);
        File dir = getLibraryDir(context);
        if (dir != null)
            file = new File(dir, name);
        return file;
    }
}
