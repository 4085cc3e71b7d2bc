package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a download body. Every read updates the task's completeBytes and totalBytes and reports
 * listener.onProgress(task url, bytes read so far, content length, bytes per second) on the main thread.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final DownloadTask task;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, DownloadTask task, ProgressListener listener) {
        this.responseBody = responseBody;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    /**
     * Always the same source, so repeated byteStream() calls continue where the last one stopped.
     */
    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                private final long startTime = System.currentTimeMillis();
                private long bytesReadTotal = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    if (bytesRead != -1) {
                        bytesReadTotal += bytesRead;
                    }
                    task.completeBytes = bytesReadTotal;
                    task.totalBytes = contentLength();
                    long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                    final long complete = task.completeBytes, total = task.totalBytes, speed = complete * 1000 / elapsed;
                    // Reads run on an io thread; the listeners update views, so progress goes to the main thread.
                    ThreadUtils.getMainHandler().post(() -> listener.onProgress(task.url, complete, total, speed));
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
