/*
 * Runs a download as an RxJava chain. Each ResponseBody is wrapped in a ProgressResponseBody that
 * reports to the listener. On the io_io scheduler switch the body is written to the file the
 * DownloadTask names, and the resulting File reaches the observer after the io_main switch.
 * writeToFile checks or creates the save directory and builds the path from the task and the
 * content type. It copies the stream, then stores the task's progress whether the copy succeeded
 * or failed.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * 描述:下载工具类
 *
 */
public class DownloadHelper {

  public static void download(Observable<ResponseBody> observable, @NonNull final DownloadTask task,
      final ProgressListener listener, Observer<File> observer) {
    // Wrapping happens before the scheduler switch, so the progress wrapper sees every byte that
    // writeToFile reads.
    observable.map(new Function<ResponseBody, ProgressResponseBody>() {
      @Override public ProgressResponseBody apply(ResponseBody responseBody) throws Exception {
        return new ProgressResponseBody(responseBody, task, listener);
      }
    }).compose(BaseSchedulers.io_io()).map(new Function<ProgressResponseBody, File>() {
      @Override public File apply(final ProgressResponseBody responseBody) throws Exception {
        return writeToFile(responseBody, task);
      }
    }).compose(BaseSchedulers.io_main())
        .subscribe(observer);
  }

  /**
   * 将数据写入文件
   */
  private static File writeToFile(ProgressResponseBody responseBody, DownloadTask downloadBuild)
      throws Exception {
    if (responseBody == null) {
      return null;
    }
    //dir
    if (downloadBuild.saveDir == null || downloadBuild.saveDir.equals("")) {
      throw new Exception("\u6587\u4ef6\u4fdd\u5b58\u8def\u5f84\u4e0d\u5b58\u5728\uff01");
    }
    // Creates the parent and then the directory when missing; failing either step raises the same
    // error as an empty saveDir.
    if (!ensureDirExists(downloadBuild.saveDir)) {
      throw new Exception("\u6587\u4ef6\u4fdd\u5b58\u8def\u5f84\u4e0d\u5b58\u5728\uff01");
    }
    //path
    String savePath =
        DownloadTask.buildSavePath(downloadBuild, Objects.requireNonNull(responseBody.contentType())
            .toString());
    //file
    File file_ret = new File(savePath);
    // An existing file is reused, and FileOutputStream opens it without append, so its old
    // contents are overwritten from the start.
    if (!file_ret.exists()) {
      if (!file_ret.createNewFile()) {
        throw new Exception("\u6587\u4ef6\u4fdd\u5b58\u5931\u8d25\uff01");
      }
    }
    FileOutputStream fos = new FileOutputStream(file_ret);
    //read stream
    byte[] buffer = new byte[1024];
    int len;
    try {
      // Copies the body in 1024-byte chunks until read returns -1. On an exception the partial
      // file is deleted, the error logged and passed on to the observer.
      while ((len = responseBody.byteStream().read(buffer)) != -1) {
        fos.write(buffer, 0, len);
      }
    } catch (Exception e) {
      if (file_ret != null && file_ret.exists()) {
        file_ret.delete();
      }
      Logger.e("DownloadUtils", e.getMessage());
      throw e;
    } finally {
      // Runs on success and on failure alike, so the task's counters and file name are persisted
      // for its url either way.
      downloadBuild.saveProgress(downloadBuild.url);
      try {
        responseBody.byteStream().close();
        fos.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    //return
    return file_ret;
  }

  /**
   * Returns true only if the directory exists at the end. dirPath needs a parent component,
   * because getParentFile() is dereferenced directly.
   */
  private static boolean ensureDirExists(String dirPath) {
    File dirFile = new File(dirPath);
    if (!((dirFile.getParentFile().exists()) || (dirFile.getParentFile().mkdirs()))) {
      return false;
    }
    if (!(dirFile.exists() || (dirFile.mkdirs()))) {
      return false;
    }
    return dirFile.exists();
  }

}
