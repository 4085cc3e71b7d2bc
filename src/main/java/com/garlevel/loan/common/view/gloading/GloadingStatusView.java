/*
 * Status view for the Gloading library that keeps an error area and a loading area in one inflated
 * layout. setStatus shows one of the two areas, or hides the whole view on success. The image and
 * texts for the empty-data case come from setErrorInfo, with resource defaults when unset. A click
 * on either area runs the retry action given to the constructor, if there is one.
 */
package com.garlevel.loan.common.view.gloading;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billy.android.loading.Gloading;
import com.garlevel.loan.common.R;

import com.scwang.smart.drawable.ProgressDrawable;

public class GloadingStatusView extends LinearLayout implements View.OnClickListener {

    private View errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private TextView errorTip;

    private View loadingLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    /**
     * One drawable instance is set on the loading image in init; setStatus starts it for loading
     * and stops it for every other handled status.
     */
    private ProgressDrawable loadingDrawable;

    /**
     * These are only stored here and read in the empty-data case, where 0 or an empty string
     * selects the built-in defaults.
     */
    private int errorImageRes;
    private String content;
    private String tip;

    private Runnable retryAction;


    public GloadingStatusView(Context context) {
        super(context);
        init(context);
    }

    public GloadingStatusView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public GloadingStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only this constructor sets retryAction; views built with the others ignore clicks.
     */
    public GloadingStatusView(Context context, Runnable retryAction) {
        super(context);
        this.retryAction = retryAction;
        init(context);
    }

    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.base_gloading_status_layout, this, true);
        errorLayout = findViewById(R.id.error_layout);
        // Both areas share this listener, so a tap on the loading area also triggers a retry.
        errorLayout.setOnClickListener(this);
        errorImage = errorLayout.findViewById(R.id.error_image);
        errorText = errorLayout.findViewById(R.id.error_text);
        errorTip = errorLayout.findViewById(R.id.error_tip);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setOnClickListener(this);
        loadingImage = loadingLayout.findViewById(R.id.loading_image);
        loadingText = loadingLayout.findViewById(R.id.loading_text);
        loadingDrawable = new ProgressDrawable();
        loadingImage.setImageDrawable(loadingDrawable);


    }

    public void setErrorInfo(@DrawableRes int errorImageRes, String content, String tip) {
        this.errorImageRes = errorImageRes;
        this.content = content;
        this.tip = tip;
    }

    /**
     * Each case changes only its own views, so earlier settings carry over. For example, the tip
     * visibility set by the empty-data case stays in place for a later load failure.
     */
    public void setStatus(int status) {

        switch (status) {
            // empty data
            case Gloading.STATUS_EMPTY_DATA:

                loadingDrawable.stop();
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                // A zero resource id means none was given, so the default no-record image is used.
                if(errorImageRes == 0){
                    errorImage.setImageResource(R.drawable.base_common_no_record);
                }else {
                    errorImage.setImageResource(errorImageRes);
                }
                if (TextUtils.isEmpty(content)) {
                    errorText.setText(R.string.base_gload_empty_text);
                } else {
                    errorText.setText(content);
                }
                // The tip shows only when it is non-empty; both null and "" hide it.
                if (!TextUtils.isEmpty(tip)) {
                    errorTip.setVisibility(VISIBLE);
                    errorTip.setText(tip);
                }else {
                    errorTip.setVisibility(GONE);
                }


                break;
            // load failed
            case Gloading.STATUS_LOAD_FAILED:

                loadingDrawable.stop();
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                errorText.setText(R.string.base_gload_fail_text);
                break;
            // loading
            case Gloading.STATUS_LOADING:


                loadingLayout.setVisibility(VISIBLE);
                loadingDrawable.start();
                loadingText.setText(R.string.base_gload_loading_text);
                // The text is set but then hidden, so only the animated drawable shows.
                loadingText.setVisibility(GONE);
                errorLayout.setVisibility(GONE);
                break;
            // load success
            case Gloading.STATUS_LOAD_SUCCESS:


                loadingDrawable.stop();
                // Success hides this whole view rather than either area. Later status calls show
                // an area again but never reset this view's own visibility.
                setVisibility(GONE);
                break;
            // no network
            case 5:

                // Like the load-failure case, and unlike empty data, this replaces only the main
                // text and keeps whatever image and tip were last set.
                loadingDrawable.stop();
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                errorText.setText(R.string.base_gload_no_network_text);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (retryAction != null) {
            retryAction.run();
        }
    }
}
