/*
 * Edit text for a bank card number that regroups its text into blocks of four, separated by
 * spaces, on every change, then reports the space-free number to a listener once edits pause.
 * CardNumberFormatWatcher calls formatCardNumber, whose own setText re-enters the watcher; the
 * suppressFormat flag turns that second pass into a no-op. The watcher also reschedules this
 * view's run method on a main-thread handler, so only the last change within 100 ms reaches the
 * listener.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class BandCardEditText extends AppCompatEditText implements Runnable {

    //是否屏蔽格式化
    private boolean suppressFormat = false;

    private Handler handler;
    private CardNumberFormatWatcher cardNumberWatcher;
    private final String separator = " ";

    private OnBankCardIdListener bankCardListener;

    public BandCardEditText(Context context) {
        this(context, null);
    }

    public BandCardEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BandCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        formatCardNumber(getText());
        // formatCardNumber above leaves the flag set, but the watcher is not yet attached to
        // consume it, so it is reset here; otherwise the first user edit would go unformatted.
        suppressFormat = false;

        setFocusable(true);
        setEnabled(true);
        setFocusableInTouchMode(true);

        cardNumberWatcher = new CardNumberFormatWatcher();
        addTextChangedListener(cardNumberWatcher);

        handler = new Handler(Looper.getMainLooper());

    }

    private void formatCardNumber(Editable s) {

        // The flag is true only while the setText below is running, so this call is the echo of
        // that change and just clears the flag.
        if (suppressFormat) {
            suppressFormat = false;
            return;
        }

        suppressFormat = true;

        String cardNumber = s.toString().trim();
        cardNumber = cardNumber.replaceAll(" ", "");
        int length = cardNumber.length();

        //构造新的字符串  格式化
        StringBuilder sb = new StringBuilder();
        // Example: 123456789 becomes 1234 5678 9; a space follows the 4th, 8th, 12th and 16th
        // characters unless that character is the last one, so any digits past the 16th form one
        // block.
        for (int i = 0; i < length; i++) {
            sb.append(cardNumber.charAt(i));

            if ((i == 3 || i == 7 || i == 11 || i == 15)) {
                if (i != length - 1) {
                    sb.append(separator);//每四个,加一个空格
                }
            }
        }

        int position = sb.length();
        setText(sb.toString());
        // The cursor always goes to the end, wherever the edit was made.
        setSelection(position);

    }

    public String getBankCardID() {

        Editable text = getText();
        if (text == null) {
            return "";
        }

        // Stripping the separators leaves only the characters as typed.
        String cardNumber = text.toString().trim();
        cardNumber = cardNumber.replaceAll(" ", "");
        return cardNumber;
    }

    final class CardNumberFormatWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {

            formatCardNumber(s);

            //延时响应,避免频繁检测
            if (handler != null) {
                // Each change cancels the pending callback, so the listener runs once, 100 ms
                // after the last change; the echo pass from formatting posts again as well.
                handler.removeCallbacks(BandCardEditText.this);
                handler.postDelayed(BandCardEditText.this, 100);
            }

        }
    }

    @Override
    public void run() {
        if (bankCardListener != null) {
            bankCardListener.onBankCardIdChanged(getBankCardID());
        }
    }

    public void setBankCardListener(OnBankCardIdListener bankCardListener) {
        this.bankCardListener = bankCardListener;
    }

    public interface OnBankCardIdListener {
        void onBankCardIdChanged(String bankCardId);
    }

}
