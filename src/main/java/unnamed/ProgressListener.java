/*
 * Receives download progress and its maximum plus a speed, identified by tag.
 */
package unnamed;

public interface ProgressListener<T> {
    void onProgress(Object tag, long progress, long max, long speed);

}
