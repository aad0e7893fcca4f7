/*
 * Static file helpers: creating directories, setting chmod-style permissions through java.nio, and
 * quietly closing streams and zip files.
 */
package f.k.nativelib;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

public class FileUtils {

    public static boolean makeDirectory(String path) {
        // mkdirs returns false when the directory already exists.
        return new File(path).mkdirs();
    }

    // mode as in chmod, e.g. 0755
    public static boolean setPermissions(String path, int mode) {
        // Relies on the enum's declared order, from owner read to others execute, matching the
        // octal bits from 0400 down to 0001.
        PosixFilePermission[] bits = PosixFilePermission.values(); // OWNER_READ ... OTHERS_EXECUTE
        Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
        for (int i = 0; i < bits.length; i++) {
            // Bit i is 0400 shifted right by i. For 0755 the owner gets read, write and execute,
            // while group and others get read and execute.
            if ((mode & (0400 >> i)) != 0) {
                permissions.add(bits[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    public static void closeZipFile(ZipFile zipFile) {
        closeQuietly(zipFile);
    }
}
