/*
 * Callback that receives either the ARouter Postcard on success or a Throwable on failure.
 */
package unnamed;

import com.alibaba.android.arouter.facade.Postcard;

public interface ResultCallback {

    void onSuccess(Postcard postcard);

    void onError(Throwable error);

}
