/*
 * Process-wide singleton that lazily builds one Retrofit instance and hands out API service
 * proxies. The first createService call assembles Retrofit from the set client and base URL. It
 * fills in a default client, a Gson converter and an RxJava 2 call adapter. Setters called after
 * that point no longer affect it. download forwards to DownloadHelper.
 */
package unnamed;

import android.app.Application;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

  /**
   * Must be set before the first createService, since Retrofit.Builder rejects a null base URL.
   */
  private String baseUrl = null;

  private OkHttpClient okHttpClient;
  private Application application;
  private Retrofit retrofit;

  private Converter.Factory converterFactory;
  private CallAdapter.Factory rxAdapterFactory;

  private RetrofitManager() {

  }

  public static RetrofitManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void init(Application application) {
    this.application = application;
  }

  public RetrofitManager setOkHttpClient(OkHttpClient okHttpClient) {
    this.okHttpClient = okHttpClient;
    return this;
  }

  public RetrofitManager setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
    return this;
  }


  /**
   * Defaults replace only null fields and are stored back, so the chosen client and factories stay
   * fixed.
   */
  private Retrofit buildRetrofit() {
    if (okHttpClient == null) {
      okHttpClient = new OkHttpClientBuilder().build();
    }

    if (converterFactory == null) {
      converterFactory = GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create());
    }
    if (rxAdapterFactory == null) {
      rxAdapterFactory = RxJava2CallAdapterFactory.create();
    }

    return new Retrofit.Builder().client(okHttpClient).addConverterFactory(converterFactory)
        .addCallAdapterFactory(rxAdapterFactory)
        .baseUrl(baseUrl)
        .build();
  }

  /**
   * A null class throws. Classes registered in ServiceRegistry come from its cache; any other
   * class gets a new retrofit.create proxy on every call.
   */
  public <T> T createService(Class<T> tClass) {
    if (tClass == null) {
      throw new RuntimeException("Api service is null!");
    }
    if (retrofit == null) {
      retrofit = buildRetrofit();
    }
    T service = ServiceRegistry.getInstance().getService(retrofit, tClass);
    if (service == null) {
      service = retrofit.create(tClass);
    }
    return service;
  }

  public void download(Observable<ResponseBody> responseBodyObservable, DownloadTask task,
                       ProgressCallback callback, Observer<File> observer) {
    DownloadHelper.download(responseBodyObservable, task, callback, observer);
  }

  /**
   * The holder is initialised on the first getInstance call, so the JVM's class initialisation
   * makes creation lazy and thread-safe.
   */
  static class InstanceHolder {
    private static final RetrofitManager INSTANCE = new RetrofitManager();
  }


}
