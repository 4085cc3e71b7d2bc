/*
 * Abstract, raw-typed ProgressListener, the callback type that RetrofitManager.download accepts.
 */
package unnamed;

public abstract class ProgressCallback implements ProgressListener{
}
