package unnamed;

import java.io.File;

import io.reactivex.Observer;

/**
 * Receives the downloaded file from RetrofitManager.download.
 */
public abstract class DownloadObserver implements Observer<File> {
}
