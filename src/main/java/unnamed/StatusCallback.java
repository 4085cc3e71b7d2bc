/*
 * Callback with one method per lifecycle stage (start, pause, resume, stop), each receiving the
 * ARouter Postcard involved.
 */
package unnamed;

import com.alibaba.android.arouter.facade.Postcard;

public interface StatusCallback {

    void onStart(Postcard postcard);

    void onPause(Postcard postcard);

    void onResume(Postcard postcard);

    void onStop(Postcard postcard);

}
