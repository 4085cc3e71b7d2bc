/*
 * Describes one download by its url, target directory, file name and byte counters. It persists
 * them through SpUtils under keys suffixed with the url. buildSavePath fills in a timestamped file
 * name when none is set, picking the extension from the content type, and joins it to saveDir.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadTask {

  public String url;
  public String fileName;
  /**
   * defaultDir is static and set when the class loads, before any instance exists, so it is ready
   * here despite being declared lower down.
   */
  public String saveDir = defaultDir;
  public long totalBytes;
  public long completeBytes = 0;
  public long resumeBytes = 0;


  public DownloadTask() {
  }


  public void saveProgress(String url) {
    if (url == null || url.equals("")) {
      return;
    }
    // Equal counters, including both still 0, are stored as 0/0 so a finished download leaves
    // nothing to resume; otherwise the partial counts are kept.
    if (totalBytes == completeBytes) {
      SpUtils.setLong("dest_complete_bytes" + url, 0L);
      SpUtils.setLong("dest_total_bytes" + url, 0L);
    } else {
      SpUtils.setLong("dest_complete_bytes" + url, completeBytes);
      SpUtils.setLong("dest_total_bytes" + url, totalBytes);
    }
    SpUtils.setString("dest_file_dir" + url, saveDir);
    SpUtils.setString("dest_file_name" + url, fileName);
  }

  private static final String defaultDir =
      Environment.getExternalStorageDirectory().getPath();

  public static String buildSavePath(DownloadTask downloadBuild, String contentType)
      throws Exception {
    if (downloadBuild == null) {
      throw new Exception("no file local desc");
    }
    String savePath;
    // Only a null or empty name is generated; a name the caller set keeps its own extension.
    if (downloadBuild.fileName == null || downloadBuild.fileName.equals("")) {
      String end = ".default";
      Log.i("initSavePath", "contentType:>>>>" + contentType);
      // Matches the whole header string exactly, so "image/png; charset=x" falls to default and
      // keeps ".default". Example: "image/jpeg" at millis 1000 gives the name "1000.jpg".
      switch (contentType) {
        case "application/vnd.android.package-archive": {
          end = ".apk";
          break;
        }
        case "image/png": {
          end = ".png";
          break;
        }
        case "image/jpeg":
        case "image/jpg": {
          end = ".jpg";
          break;
        }
        case "text/plain; charset=utf-8": {
          end = ".txt";
          break;
        }
        default: {
        }
      }
      // The generated name is written back into the task, so a later saveProgress stores it.
      downloadBuild.fileName = System.currentTimeMillis() + end;
    }
    // Adds a separator only when saveDir lacks a trailing one: "/sdcard" and "a.apk" give
    // "/sdcard/a.apk", as does "/sdcard/".
    if (downloadBuild.saveDir.endsWith(File.separator)) {
      savePath = downloadBuild.saveDir + downloadBuild.fileName;
    } else {
      savePath = downloadBuild.saveDir + File.separator + downloadBuild.fileName;
    }
    Log.i("initSavePath", "savePath:>>>>" + savePath);
    return savePath;
  }

}
