/*
 * Error page view that inflates its own layout, holds an image, a text, a tip and a retry button,
 * and switches their visibility and text by an integer state. Retry clicks go to an optional
 * listener. The view registers itself with the network monitor, so a reconnect hides the retry
 * button.
 */
package com.garlevel.loan.common.view.gloading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevel.loan.common.R;
import com.garlevel.loan.common.utils.net.APN;
import com.garlevel.loan.common.utils.net.manager.NetworkMonitorManager;

public class CommonErrorPage extends RelativeLayout
        implements View.OnClickListener, NetworkMonitorManager.ConnectivityChangeListener {


    private LayoutInflater mInflater;
    private Context mContext;
    private ImageView errorImage;
    private TextView errorText;
    private TextView errorTip;
    private Button retryButton;

    /**
     * Starts at 2, which setErrorType treats the same as 3.
     */
    private int currentState = 2;
    private OnClickListener buttonClickListener;


    private OnClickListener noOpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //do nothing
        }
    };

    public CommonErrorPage(Context context) {
        super(context);
        init(context);
    }

    public CommonErrorPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonErrorPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Inflating with this view as root adds the layout's views as children, so the
        // findViewById calls below resolve within it.
        inflate(context, R.layout.base_common_error_page, this);

        errorImage = super.findViewById(R.id.error_image);
        errorText = super.findViewById(R.id.error_text);
        errorTip = super.findViewById(R.id.error_tip);
        retryButton = super.findViewById(R.id.retry_btn);

        // 重试
        retryButton.setOnClickListener(this);
        // Each construction registers this view with the shared monitor as a listener, and
        // onConnected then hides the retry button.
        NetworkMonitorManager.getInstance().register(this);
    }


    /**
     * 设置错误类型
     *
     * @param state 当前的状态
     */
    public void setErrorType(int state) {
        // The state is stored even when no case matches it, so getCurrentState returns it while
        // the views stay as they were.
        currentState = state;
        switch (state) {
            // Both handled branches hide the tip and the retry button; this branch still sets the
            // tip text, so the text is in place if the tip is made visible elsewhere.
            case 1:
                errorImage.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                errorTip.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                errorText.setText("\u52a0\u8f7d\u5931\u8d25");
                errorTip.setText("\u68c0\u67e5\u540e\u70b9\u51fb\u5c4f\u5e55\u91cd\u65b0\u5c1d\u8bd5");
                break;
            case 2:
            // States 2 and 3 share one message and leave the tip text untouched.
            case 3:
                errorImage.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                errorTip.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                errorText.setText("\u7f51\u7edc\u672a\u8fde\u63a5");
                break;
            default:
                break;
        }
    }

    /**
     * 设置错误或空数据时显示的文字
     *
     * @param text 文字
     */
    public void setErrorText(String text) {
        errorText.setText(text);
    }

    /**
     * 设置错误或空数据时按钮显示的文字
     *
     * @param text 文字
     */
    public void setButtonText(String text) {
        retryButton.setText(text);
    }


    /**
     * 设置错误或空数据时显示的图片
     *
     * @param drawable 错误或空图片
     */
    public void setErrorDrawable(Drawable drawable) {
        errorImage.setImageDrawable(drawable);
    }

    /**
     * 设置图片
     *
     * @param resId 图片的 id
     */
    public void setErrorImageResource(int resId) {
        errorImage.setImageResource(resId);
    }

    /**
     * 设置错误或空数据时显示的文字颜色
     *
     * @param color 颜色
     */
    public void setErrorTextColor(int color) {
        errorText.setTextColor(color);
    }


    public void setButtonClickListener(OnClickListener l) {
        buttonClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the retry button reach the listener; with no listener set, the click is
        // dropped.
        if (v == retryButton && buttonClickListener != null) {
            buttonClickListener.onClick(v);
        }
    }

    @Override
    public void onConnected(APN type) {
        // A restored connection only hides the retry button; the error text and the stored state
        // are left as they were.
        retryButton.setVisibility(View.GONE);
    }

    @Override
    public void onDisconnected(APN lastNetType) {
        // do nothing
    }

    @Override
    public void onConnectivityChanged(APN last, APN curr) {
        // do nothing
    }


    public int getCurrentState() {
        return currentState;
    }
}
