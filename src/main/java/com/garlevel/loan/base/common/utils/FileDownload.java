/*
 * Starts one Retrofit file download and passes its progress, failure and completion to one
 * optional listener. download builds the call for the task's URL from the base API service and
 * hands it to RetrofitManager with a progress callback and an observer. The observer keeps the
 * subscription in two places: locally, to dispose it once the download ends, and in
 * downloadDisposable, so cancelDownload can stop it from outside.
 */
package com.garlevel.loan.base.common.utils;

import com.garlevel.loan.network.retrofit.IBaseApi;

import java.io.File;

import io.reactivex.disposables.Disposable;
import unnamed.DownloadObserver;
import unnamed.DownloadTask;
import unnamed.ProgressCallback;
import unnamed.RetrofitManager;

public class FileDownload {
    private FileDownloadListener listener;
    private Disposable downloadDisposable;
    //下载监听接口
    public interface  FileDownloadListener{
        void onProgress(long downloadLength, long total);
        void onError(Throwable error);
        void onComplete(String saveDir, String fileName);
    }

    public void setFileDownloadListener(FileDownloadListener listener){
        this.listener = listener;
    }

    /**
     * cancelDownload has an effect only after onSubscribe has stored the subscription. A second
     * download call overwrites downloadDisposable, so cancelling then stops only the latest
     * download.
     */
    public void download(final DownloadTask task) {
        RetrofitManager.getInstance().download(RetrofitManager.getInstance().createService(IBaseApi.class)
                .downloadSmallFile(task.url),task, new ProgressCallback() {

            @Override
            public void onProgress(Object tag, long progress, long max, long speed) {
                // The listener is checked on every callback, so it may be set or cleared while a
                // download runs. Only position and total are forwarded; the tag and speed are
                // dropped.
                if (listener != null){
                    listener.onProgress(progress,max);
                }
            }
        }, new DownloadObserver() {
            private Disposable  disposable;

            @Override
            public void onSubscribe(Disposable d) {
                this.disposable = d;
                downloadDisposable = d;
            }

            @Override
            public void onNext(File data) {
                handleFile(data);
            }

            public void handleFile(File data){
            }
            @Override
            public void onError(Throwable e) {
                if (listener != null){
                    listener.onError(e);
                }
                // The subscription is disposed after a failure, just as it is after completion, so
                // a finished download holds no subscription.
                if (disposable != null && !disposable.isDisposed()){
                    disposable.dispose();
                }
            }

            @Override
            public void onComplete() {
                if (listener != null){
                    // Completion reports the directory and file name from the task, not the File
                    // passed to onNext.
                    listener.onComplete(task.saveDir,task.fileName);
                }
                if (disposable != null && !disposable.isDisposed()){
                    disposable.dispose();
                }
            }
        });
    }

    //取消下载任务
    public void  cancelDownload(){
        if (downloadDisposable != null && !downloadDisposable.isDisposed()){
            downloadDisposable.dispose();
        }
    }
}
