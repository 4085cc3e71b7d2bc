package unnamed;

import com.garlevel.loan.base.GlobalField;
import com.garlevel.loan.base.common.model.AppVersionInfo;
import com.garlevel.loan.base.common.net.ICommonService;
import com.garlevel.loan.base.common.net.Schedulers;
import com.garlevel.loan.base.common.utils.FileDownload;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;

import java.io.File;

/**
 * 关于我们：协议列表（同ContractPresenter）、版本检查和新版本apk下载
 */
public class AboutPresenter extends ContractPresenter {

    private FileDownload fileDownload;

    public void checkAppVersion() {
        RetrofitManager.getInstance().createService(ICommonService.class)
                .version("android")
                .compose(Schedulers.<AppVersionInfo>response_data2())
                .compose(Schedulers.<AppVersionInfo>io_main())
                .subscribe(new RxObserver<AppVersionInfo>() {
                    @Override
                    protected void onHandleSuccess(AppVersionInfo versionInfo) {
                        if (versionInfo.isNewVersion()) {
                            postEvent(versionInfo, GlobalField.ACTION_CHECK_VERSION);
                        } else {
                            postEvent("当前已是最新版本", BaseEvent.ACTION_TAG_RESPONSE_ERROR);
                        }
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        postEvent(e.getMessage(), BaseEvent.ACTION_TAG_RESPONSE_ERROR);
                    }
                });
    }

    public void downloadApk(String url) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.saveDir = GlobalField.DEFAULT_SAVE_FILE_PATH;
        task.fileName = GlobalField.DOWNLOAD_APK_FILE;
        fileDownload = new FileDownload();
        fileDownload.setFileDownloadListener(new FileDownload.FileDownloadListener() {
            @Override
            public void onProgress(long downloadLength, long total) {
                postEvent(new Long[]{downloadLength, total}, GlobalField.ACTION_UPDATE_PROGRESS_VERSION);
            }

            @Override
            public void onError(Throwable error) {
                postEvent(null, GlobalField.ACTION_DOWNLOAD_APK);
            }

            @Override
            public void onComplete(String saveDir, String fileName) {
                postEvent(new File(saveDir, fileName), GlobalField.ACTION_DOWNLOAD_APK);
            }
        });
        fileDownload.download(task);
    }

    public void cancelDownload() {
        if (fileDownload != null) {
            fileDownload.cancelDownload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelDownload();
    }
}
