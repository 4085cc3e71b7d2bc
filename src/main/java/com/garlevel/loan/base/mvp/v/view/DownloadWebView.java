/*
 * A RelativeLayout that pairs a progress bar with a CustomWebView and shows HTML pages cached in a
 * local directory. downloadUrl loads an existing cached file, named from an MD5 of the URL plus
 * the protocol, or downloads it through FileDownload. downloadUrlAndReplace always downloads a
 * fresh copy; onComplete then hands that copy to replaceUserInfo on another thread, which fills in
 * user placeholders and reports back through replaceHandler on the main looper. The needReplace
 * flag is set by each entry point and cleared by onDestroy, and it decides whether a finished file
 * is loaded as is, filled first, or discarded. The host must forward onResume, onPause and
 * onDestroy to this view.
 */
package com.garlevel.loan.base.mvp.v.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garlevel.loan.base.common.utils.FileDownload;
import com.garlevel.loan.base.common.utils.FileUtils;
import com.garlevel.loan.common.R;
import com.garlevel.loan.common.view.CustomWebView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import unnamed.DownloadTask;
import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;
import unnamed.Logger;
import unnamed.Md5Utils;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

public class DownloadWebView extends RelativeLayout implements FileDownload.FileDownloadListener {
    /**
     * Code of the one message kind replaceHandler acts on; messages with any other code are
     * ignored.
     */
    private final static int REPLACE_HANDLER_MSG      = 100;
    /**
     * Subdirectory passed to FileUtils.getCommonPath to get the cache directory for downloaded
     * pages.
     */
    private final        String DEFAULT_SAVE_FILE_PATH ="/webview";
    private CustomWebView webView;
    private ProgressBar   progressBar;
    private FileDownload  fileDownload;
    /**
     * Last scale reported by onScaleChanged; it stays 0 until the first report, and
     * getWebViewScale treats 0 as unset.
     */
    private float         webViewScale;
    /**
     * Path of the filled copy as set by replaceHandler; while it is empty, onDestroy has no file
     * to delete.
     */
    private String        webViewFilePath = "";
    /**
     * True from downloadUrlAndReplace until the next downloadUrl or onDestroy; onComplete and
     * replaceHandler read it to choose between filling, showing or discarding the file.
     */
    private boolean needReplace = false;
    /**
     * Optional callback run after each page finishes loading; null means nothing is run.
     */
    private Runnable      pageFinishedListener;

    /**
     * These four values are kept from downloadUrlAndReplace for the later replaceUserInfo call
     * made in onComplete.
     */
    private String        userName;
    private String        idNo;
    private String        phone;
    private String        cardNo;


    /**
     * Runs on the main looper because replaceUserInfo posts here from a worker thread. The path is
     * kept so onDestroy can delete the filled copy; a copy that arrives after onDestroy or a plain
     * downloadUrl is deleted here instead of shown.
     */
    private final Handler replaceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REPLACE_HANDLER_MSG) {
                webViewFilePath = (String)msg.obj;
                progressBar.setVisibility(View.GONE);
                if (!needReplace) {
                    new File(webViewFilePath).delete();
                } else if (!TextUtils.isEmpty(webViewFilePath)) {
                    webView.loadUrl("file://" + webViewFilePath);
                }
            }
        }
    };

    public DownloadWebView(Context context) {
        this(context, null);

    }

    public DownloadWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CustomWebView getWebView() {
        return webView;
    }

    private void initView() {
        // Inflating with this view as the root makes the progress bar and web view its children,
        // so both ids must exist in base_web_view.
        LayoutInflater.from(getContext()).inflate(R.layout.base_web_view, this);
        progressBar = (ProgressBar)findViewById(R.id.web_progress);
        webView = (CustomWebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setWebChromeClient(new DownloadWebChromeClient(getContext()));

        // Going through the protected factory lets a subclass supply its own client.
        WebViewClient client = createWebViewClient();
        webView.setWebViewClient(client);
    }

    /**
     * Default client; setWebClient also falls back to it when it is passed null.
     */
    protected WebViewClient createWebViewClient() {
        return new DownloadWebViewClient();
    }

    final class DownloadWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every navigated link loads in this same web view, and returning true tells WebView
            // the load is already handled.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // Stored so getWebViewScale can report the current zoom.
            webViewScale = newScale;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Posted so the loaded page is laid out and its content height is known.
            if (pageFinishedListener != null) {
                view.post(pageFinishedListener);
            }
        }
    }

    final class DownloadWebChromeClient extends WebChromeClient {
        private Context context;

        public DownloadWebChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Hides the bar once page loading passes 90 percent; the download path hides it
            // separately in onComplete.
            if (newProgress > 90) {
                progressBar.setVisibility(GONE);
            }
        }
    }

    public void setWebClient(WebViewClient client) {
        if(client == null) {
            client = createWebViewClient();
        }
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * The cache key is md5(url), a dash and the protocol, so one url under two protocols gives two
     * files; for example, protocol "a" gives <md5>-a.html in the cache directory.
     */
    public void downloadUrl(String protocol, String url) {
        // Cleared first, so a download still running from an earlier downloadUrlAndReplace call is
        // shown unfilled when it completes in onComplete.
        this.needReplace = false;
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.fileName = Md5Utils.md5(url) + "-" + protocol + ".html";
        task.saveDir = FileUtils.getCommonPath(DEFAULT_SAVE_FILE_PATH);

        String filePath = task.saveDir + File.separator + task.fileName;
        File file = new File(filePath);
        // An existing file is loaded at once, with no download and no FileDownload callbacks.
        if (file == null || !file.exists()) {
            progressBar.setVisibility(View.VISIBLE);
            fileDownload = new FileDownload();
            fileDownload.setFileDownloadListener(this);
            fileDownload.download(task);
        } else {
            progressBar.setVisibility(View.GONE);
            webView.loadUrl("file://" + filePath);
        }
    }
    
    /**
     * Always fetches a fresh copy, because replaceUserInfo rewrites the file at the same cache
     * path, so a cached file may already hold filled details.
     */
    public void downloadUrlAndReplace(String protocol, String url, String userName,
        String idNo, String phone, String cardNo) {
        this.needReplace = true;
        this.userName = userName;
        this.idNo = idNo;
        this.phone = phone;
        this.cardNo = cardNo;

        DownloadTask task = new DownloadTask();
        task.url = url;
        task.fileName = Md5Utils.md5(url) + "-" + protocol + ".html";
        task.saveDir = FileUtils.getCommonPath(DEFAULT_SAVE_FILE_PATH);

        String filePath = task.saveDir + File.separator + task.fileName;
        File file = new File(filePath);

        if (file != null && file.exists()) {
            file.delete();
        }
        progressBar.setVisibility(View.VISIBLE);
        fileDownload = new FileDownload();
        fileDownload.setFileDownloadListener(this);
        fileDownload.download(task);
    }

    /**
     * Runs off the main thread. Parses the file as UTF-8, fills placeholders in paragraphs with
     * the class MsoNormalCxSpMiddle, and rewrites the file in place if anything changed. It then
     * posts the path to replaceHandler; on any failure it returns false and posts onError instead.
     */
    private boolean replaceUserInfo(File file, String userName, String idNo, String phone,
        String cardNo) {
        boolean result = true;
        try {
            Document doc = Jsoup.parse(file, "utf-8");
            Elements  paragraphs   = doc.body().getElementsByClass("MsoNormalCxSpMiddle");
            boolean   needRewrite  = false;
            if (paragraphs != null && paragraphs.size() >0) {
                for (Element element : paragraphs) {
                    String text = element.text();
                    if (!TextUtils.isEmpty(text)) {
                        // The name placeholder is replaced within the text, while for idNo, phone
                        // and cardNo the whole paragraph text becomes the value; for example,
                        // "Borrower: ${name}" with userName "A" becomes "Borrower: A". Each
                        // paragraph handles only its first matching placeholder, checked in this
                        // order.
                        if (text.contains("${name}")) {
                            if (!TextUtils.isEmpty(userName)) {
                                element.text(text.replace("${name}", userName));
                            }
                        } else if (text.contains("${idNo}")) {
                            if (!TextUtils.isEmpty(idNo)) {
                                element.text(idNo);
                            }
                        } else if (text.contains("${phone}")) {
                            if (!TextUtils.isEmpty(phone)) {
                                element.text(phone);
                            }
                        } else if (text.contains("${cardNo}")) {
                            if (!TextUtils.isEmpty(cardNo)) {
                                element.text(cardNo);
                            }
                        } else {
                            // Paragraphs without any placeholder leave needRewrite unchanged.
                            continue;
                        }
                        needRewrite = true;
                    }
                }
            }

            if (needRewrite) {
                String fileName = file.getName();
                // The content is written to a .tmp sibling and then renamed over the original, so
                // the original is deleted only after the new content is fully written.
                File temp = new File(file.getParentFile().getAbsolutePath() + File.separator + fileName + ".tmp");
                BufferedWriter bw = new BufferedWriter(new FileWriter(temp));
                bw.write(doc.html());
                bw.flush();
                bw.close();

                file.delete();
                temp.renameTo(new File(file.getAbsolutePath()));
            }

            // Posted even when nothing changed, so the downloaded page is still shown.
            replaceHandler.sendMessage(Message.obtain(replaceHandler, REPLACE_HANDLER_MSG, file.getAbsolutePath()));
        } catch (Throwable e) {
            result = false;
            Logger.e("DownloadWebView", "replaceUserInfo error: " + e.getMessage());
            // onError shows a toast, so it is posted to the main looper instead of being called on
            // this worker thread.
            replaceHandler.post(() -> onError(e));
        }
        return result;
    }

    public void setScrollListener(CustomWebView.ScrollListener scrollListener) {
        webView.setScrollListener(scrollListener);
    }

    public void setPageFinishedListener(Runnable pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    /** Until onScaleChanged reports a scale, the page is shown at the display density. */
    public float getWebViewScale() {
        return webViewScale != 0 ? webViewScale : getResources().getDisplayMetrics().density;
    }

    /**
     * resumeTimers and pauseTimers act on every WebView in the process, not only this one.
     */
    public void onResume() {
        webView.resumeTimers();
        webView.onResume();
    }

    public void onPause() {
        webView.pauseTimers();
        webView.onPause();
    }

    public void onDestroy() {
        // Stops any running download before the web view is torn down.
        if (fileDownload != null) {
            fileDownload.cancelDownload();
            fileDownload = null;
        }

        // The clients are detached before destroy so that later WebView callbacks do not reach
        // this view.
        webView.stopLoading();
        webView.removeAllViews();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.destroy();

        // Only a filled copy is deleted (only replaceHandler sets the path); plain files from
        // downloadUrl stay cached for reuse.
        needReplace = false;
        if (!TextUtils.isEmpty(webViewFilePath)) {
            File file = new File(webViewFilePath);
            if (file != null && file.exists()) {
                Logger.d("DownloadWebView", "DownloadWebView onDestroy deleted = " + file.delete());
            }
        }
    }

    @Override
    public void onComplete(String saveDir, String fileName) {
        progressBar.setVisibility(View.GONE);
        String filePath = saveDir + File.separator + fileName;
        File file = new File(filePath);
        if (file != null && file.exists()) {
            if (needReplace) {
                // userName and the other fields are read when the task runs, so a later
                // downloadUrlAndReplace call made before then changes the values used.
                ThreadUtils.getHandler("").post(() -> {
                    boolean result = replaceUserInfo(file, userName, idNo, phone, cardNo);
                    Logger.d("DownloadWebView", "onComplete result = " + result);
                });
            } else {
                webView.loadUrl("file://" + filePath);
            }

        } else {
            ToastUtils.makeToast(getContext(),"协议下载失败，请重试").show();
        }
    }

    @Override
    public void onProgress(long complete, long length) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        if (progressBar.getProgress() < 100) {
            progressBar.setProgress(progressBar.getProgress() + 10);
        } else {
            progressBar.setProgress(90);
        }
    }

    @Override
    public void onError(Throwable error) {
        ToastUtils.makeToast(getContext(),"协议下载失败，请重试").show();
    }
}
