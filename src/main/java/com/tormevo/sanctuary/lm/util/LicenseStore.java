package com.tormevo.sanctuary.lm.util;

import com.tormevo.sanctuary.util.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * Finds the license file for a directory; in registry mode it moves a license there and hides it.
 */
public class LicenseStore {

  public final static int FORMAT_VERSION = 1;
  public final static String LICENSE_NAME = "License";
  public static final String LICENSE_LOWER = "license";
  public static final String CGB_EXT = ".cgb";
  public static final String CG_EXT = ".cg";

  private final static String SEPARATOR = "_";

  private boolean useSimpleName = false;
  private boolean registryEnabled = false;
  private File fallbackDirectory;
  private File licenseFile;
  private File directory;
  private String cachedSuffix;

  /**
   * isIndependent turns on the fallback-directory layout and storeLicense; isUnqualified selects
   * the fixed file name instead of the path-derived suffix.
   */
  public LicenseStore(File defFile, File nonExistentfile, File fallbackDir, boolean isIndependent, boolean isUnqualified) {
      this.useSimpleName = isUnqualified;
      this.registryEnabled = isIndependent;
      this.fallbackDirectory = fallbackDir;
      initDirectory(defFile, nonExistentfile, useSimpleName);
  }

  /**
   * Registry mode stays off here, so storeLicense does nothing and the license file lives in the
   * directory.
   */
  public LicenseStore(File defFile, File nonExistentfile, boolean isUnqualified) {
      this.useSimpleName = isUnqualified;
      initDirectory(defFile, nonExistentfile, useSimpleName);
  }

  private void initDirectory(File defFile, File nonExistentfile, boolean isUnqualified) {
      File dir = defFile;
      // Uses defFile if given; else nonExistentfile, but only with simple names; else
      // ".vendorsoft" under the user home.
      if (dir == null) {
          if (nonExistentfile != null && isUnqualified) {
              dir = nonExistentfile.getAbsoluteFile();
          } else {
              File userHome = getUserHomeDirectory();
              dir = new File(userHome, ".vendorsoft");
          }
      }
      // A failed mkdirs is not reported; directory is set to dir even if it could not be created.
      if (dir != null && !dir.exists()) {
          dir.mkdirs();
          if (dir.exists()) {
              FileHelper.makeWritable(dir);
          }
      }
      directory = dir;
  }

  public File getDirectory() {
      return directory;
  }
  
  public static String normalizedPath(File file) {
      if (file == null) {
          return null;
      }
      String result = null;
      try {
        // Lowercased so paths that differ only in case give one string; falls back to the absolute
        // path if canonicalising fails.
        result = file.getCanonicalPath().toLowerCase();
    } catch (IOException e) {
        result = file.getAbsolutePath().toLowerCase();
    }
      return result;
  }

  public File getLicenseFile() {
      // The first computed file is cached, so later calls return it whatever the mode flags say.
      if (licenseFile != null) {
          return licenseFile;
      }
      if (registryEnabled) { // file in the fallback directory
          return getFallbackLicenseFile();
      }
      if (useSimpleName) {  // fixed file name in the directory
          // Gives the fixed name ".cg_license".
          licenseFile = new File(directory, ".cg" + "_" + LICENSE_LOWER);
          return licenseFile;
      }
      String suffix = computeSuffix();
      StringBuffer buffer = new StringBuffer();
      buffer.append(CG_EXT).append(SEPARATOR).append(suffix);
      licenseFile = new File(directory, buffer.toString());
      return licenseFile;
  }

  private File getFallbackLicenseFile() {
      String simpleName = CGB_EXT + "_" + LICENSE_LOWER;
      String uniqueName = simpleName;
      if (!useSimpleName) {
          StringBuffer buffer = new StringBuffer();
          String suffix = computeSuffix();
          if (suffix != null) {
              buffer.append(CGB_EXT).append(SEPARATOR).append(suffix);
              uniqueName = buffer.toString();
          } else {
              uniqueName = simpleName;
          }
      }
      // Defaults to the store directory for simple names, otherwise the user home.
      if (fallbackDirectory == null) {
          if (useSimpleName) {
              fallbackDirectory = directory.getAbsoluteFile();
          } else {
              fallbackDirectory = getUserHomeDirectory();
          }
      }
      licenseFile = new File(fallbackDirectory, uniqueName);
      return licenseFile;
  }

  public synchronized void storeLicense(File file) throws IOException {
      
      // Without registry mode the given file is left where it is.
      if (registryEnabled == false)
          return; 
          
      File store = getLicenseFile();
      if (store != null) {
          FileHelper.moveFileOrCopy(file, store, false);
          // The path passed on is lowercased and encoded with the platform default charset.
          WinRegistryUtil.hide(normalizedPath(store).getBytes());
      }
  }

  private File getUserHomeDirectory() {
      String userHome = System.getProperty("user.home");
      return new File(userHome);
  }

  // suffix built from the directory path's character sum and length
  private String computeSuffix() {
      // An empty cached value counts as not cached.
      if (cachedSuffix != null && !"".equals(cachedSuffix)) {
          return cachedSuffix;
      }
      int hash = pathHash(directory);
      // The character sum and the path length are joined with no separator. Example: "c:\a" sums
      // 99+58+92+97=346, length 4, giving "3464".
      cachedSuffix = new StringBuffer().append(hash).append(directory.getAbsolutePath().length()).toString();
      return cachedSuffix;
  }

  private static int pathHash(File file) {
      int sum = 0;
      if (file != null) {
          String path = file.getAbsolutePath().toLowerCase();
          if (path != null && path.length() > 0) {
              for (int i = 0; i < path.length(); i++) {
                  sum += Math.abs(path.charAt(i));
              }
          }
      }
      return Math.abs(sum);
  }

}
