/*
 * Checks NativeLibLoader against a real shared library: the test compiles a one-function C file
 * with gcc and zips it into a fake APK under lib/testabi/. It then points the application's
 * sourceDir at that zip and sets Build.CPU_ABI so the loader looks there. It expects loadLibrary
 * to extract the library into filesDir/libso with mode 755 and load it. A second call must succeed
 * without extracting it again, and an unknown library name must give false.
 */
package f.k.nativelib;

import android.content.Context;
import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeLibLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copiesALibraryOutOfTheApkAndLoadsItOnce() throws Exception {
        // a small library for this machine, packed in the APK under the ABI cut at its '-'
        File source = folder.newFile("demo.c");
        Files.write(source.toPath(), "int demo_answer(void) { return 42; }\n".getBytes());
        File library = new File(folder.getRoot(), "libdemo.so");
        // gcc must be on the PATH of the machine running the tests; if it is absent, start()
        // throws, and if the compile fails, the exit-code check below fails the test.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", library.getPath(), source.getPath()).inheritIO().start();
        assertEquals(0, gcc.waitFor());
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/testabi/libdemo.so"));
            zip.write(Files.readAllBytes(library.toPath()));
        }
        Context context = RuntimeEnvironment.getApplication();
        // The loader is expected to find the library through this path, so the zip built above
        // stands in for the installed APK.
        context.getApplicationInfo().sourceDir = apk.getPath();
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "testabi-v2");

        assertTrue(NativeLibLoader.loadLibrary(context, "demo"));
        File copy = new File(context.getFilesDir(), "libso/libdemo.so");
        assertTrue(copy.exists());
        // Expects owner read-write-execute and read-execute for others (0755); reading POSIX
        // permissions throws on a file system without them.
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(copy.toPath())));
        // Deleting the extracted copy shows whether a later call extracts the library again.
        copy.delete();
        // Still true with the copy gone, so the loader must remember that demo is already loaded
        // instead of copying it out again; the assert below confirms nothing was rewritten.
        assertTrue(NativeLibLoader.loadLibrary(context, "demo"));
        assertFalse(copy.exists());

        // The zip holds no lib/testabi/libmissing.so, so this load must report false rather than
        // throw.
        assertFalse(NativeLibLoader.loadLibrary(context, "missing"));
    }
}
