package com.tormevo.sanctuary.lm.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Wraps a bundled native library; each public method returns false or null when the library could
 * not be loaded.
 */
public class WinRegistryUtil {
    private static native boolean saveDataToReg(final byte[] regPath,
            final byte[] regKeyName, final byte[] data);

    private static native byte[] loadDataFromReg(final byte[] regPath,
            final byte[] regKeyName);

    private static native boolean hideFile(final byte[] filePath);
    
    private enum Architecture {
        ARCH_32, ARCH_64, UNKNOWN;

        public static Architecture[] all() {
            return values().clone();
        }
    }

    private static final String DLL_BASE_NAME = "sanctutillib";
    private static final String WIN32_RESOURCE_DIR = "/os/win32/x86/";
    private static final String WIN64_RESOURCE_DIR = "/os/win64/x64/";

    private static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    private static final String SUN_ARCH_MODEL = System.getProperty("sun.arch.data.model");
    private static final String OS_ARCH = System.getProperty("os.arch");
    private static final String BITS_32 = "32";
    private static final String ARCH_86_MARKER = "86";
    private static final String BITS_64 = "64";
    // initialized after the architecture properties, which the loader reads
    private static final boolean REG_AVAILABLE = loadNativeLibrary();

    private static Architecture detectArchitecture() {
        // sun.arch.data.model wins. os.arch is used only when that is neither "32" nor "64", and
        // "64" is tested before "86", so "x86_64" counts as 64-bit.
        if (BITS_32.equals(SUN_ARCH_MODEL)) {
            return Architecture.ARCH_32;
        }

        if (BITS_64.equals(SUN_ARCH_MODEL)) {
            return Architecture.ARCH_64;
        }

        if (OS_ARCH != null) {
            if (OS_ARCH.indexOf(BITS_64) >= 0) {
                return Architecture.ARCH_64;
            }

            if (OS_ARCH.indexOf(ARCH_86_MARKER) >= 0) {
                return Architecture.ARCH_32;
            }
        }

        return Architecture.UNKNOWN;
    }

    // Copies the bundled native library to a temp file and loads it
    private static boolean loadNativeLibrary() {
        // Off Windows nothing is loaded, so REG_AVAILABLE is false and every call is a no-op.
        if (isWindows() == false) {
            return false;
        }
        final File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        if (!tmpDir.isDirectory() || !tmpDir.canWrite()) {
            return false;
        }
        try {
            final File[] files = tmpDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith("snct")
                            && pathname.getName().endsWith(".tmp");
                }
            });
            // Removes "snct*.tmp" leftovers from earlier runs; a file another process holds open
            // just fails to delete.
            for (File file : files) {
                file.delete();
            }
            // A null suffix gives ".tmp", which matches the cleanup filter above.
            final File dllFile = File.createTempFile("snct", null, tmpDir);
            dllFile.deleteOnExit();
            final String archDir;
            final Architecture arch = detectArchitecture();
            // An UNKNOWN architecture loads the 32-bit library.
            if (arch.equals(Architecture.ARCH_64)) {
                archDir = WIN64_RESOURCE_DIR;
            } else {
                archDir = WIN32_RESOURCE_DIR;
            }
            final InputStream in = WinRegistryUtil.class
                    .getResourceAsStream(archDir + DLL_BASE_NAME + ".dll");
            if (in == null) {
                return false;
            }
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(dllFile));
                byte[] buf = new byte[32768];
                int count = 0;
                
                // Copies in 32 KiB chunks; both streams are closed before System.load reads the
                // file.
                while ((count = in.read(buf)) != -1) {
                    out.write(buf, 0, count);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            // Any exception or link error makes this return false, which disables all native calls
            // for the life of the class.
            System.load(dllFile.getCanonicalPath());
        } catch (Exception e) {
            return false;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        return true;
    }

    public static boolean saveData(byte[] regPath, byte[] regKeyName, byte[] data) {
        if (REG_AVAILABLE) {
            return saveDataToReg(regPath, regKeyName, data);
        }
        return false;
    }

    public static byte[] loadData(byte[] regPath, byte[] regKeyName) {
        if (REG_AVAILABLE) {
            return loadDataFromReg(regPath, regKeyName);
        }
        return null;
    }

    public static boolean hide(byte[] fileName) {
        if (REG_AVAILABLE) {
            return hideFile(fileName);
        }
        return false;
    }
}
