/*
 * Edit text for a card number that inserts a space after every four characters while keeping the
 * cursor where the user was typing, and reports the space-free number to a listener on each
 * change. CardNumWatcher works across the three TextWatcher callbacks. beforeTextChanged records
 * the old length and space count and clears the buffer, onTextChanged copies the new text into the
 * buffer and decides whether to format, and afterTextChanged regroups the buffer, writes it back
 * and restores the cursor. The watcher's fields carry this state between the callbacks of one
 * edit.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 卡号  格式化 EditText 控件  可输入退格, 可删除. 不丢失焦点
 */
public class BankCardNumEditText extends AppCompatEditText {

    private OnBankCardNumListener bankCardListener;

    public BankCardNumEditText(Context context) {
        super(context);

        //格式化银行卡号设置
        CardNumWatcher watcher = new CardNumWatcher();
        addTextChangedListener(watcher);
    }

    public BankCardNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        CardNumWatcher watcher = new CardNumWatcher();
        addTextChangedListener(watcher);
    }

    public void setBankCardListener(OnBankCardNumListener bankCardListener) {
        this.bankCardListener = bankCardListener;
    }

    /**
     * Returns the text with all spaces removed, or an empty string when the field is empty.
     */
    public String getBankCardID() {
        String text = super.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        text = text.replace(" ", "");
        return text;
    }

    class CardNumWatcher implements TextWatcher {

        /**
         * These are the lengths before and after the current edit; formatting runs only when they
         * differ.
         */
        int lastLength = 0;
        int currentLength = 0;
        private StringBuffer sb;
        /**
         * Carries the decision from onTextChanged to afterTextChanged for the same edit.
         */
        boolean needsFormat = false;
        int cursorPosition = 0;

        public CardNumWatcher() {
            sb = new StringBuffer();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            currentLength = s.length();
            sb.append(s.toString());

            //长度发生变化且超过3位时才需要格式化
            if (currentLength != lastLength && currentLength > 3 && !needsFormat) {
                needsFormat = true;
            } else {
                needsFormat = false;
            }

        }

        int spaceCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();

            // 在每次文本改变之前清空缓冲区字符串的内容
            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }

            // Counts the spaces in the text before this edit; afterTextChanged compares this with
            // the spaces it inserts to move the cursor.
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (needsFormat) {

                //记录光标位置
                cursorPosition = getSelectionEnd();

                //删除空格
                int index = 0;
                while (index < sb.length()) {
                    if (sb.charAt(index) == ' ') {
                        sb.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                //每个空格处增加空格
                int currentSpaceCount = 0;
                // The loop bound is read again on each pass as inserts lengthen the buffer;
                // indexes 4, 9, 14 and 19 are where separators fall once earlier ones are in
                // place, so 12345678 becomes 1234 5678 and 123456789 becomes 1234 5678 9, with at
                // most four separators.
                for (int i = 0; i < sb.length(); i++) {
                    if (i == 4 || i == 9 || i == 14 || i == 19) {
                        sb.insert(i, ' ');
                        currentSpaceCount++;
                    }
                }

                //如果空格增加了
                if (currentSpaceCount > spaceCount) {
                    cursorPosition += (currentSpaceCount - spaceCount);
                }


                //存储临时字符串
                String string = sb.toString();

                //防止越界
                if (cursorPosition > string.length()) {
                    cursorPosition = string.length();
                } else if (cursorPosition < 0) {
                    cursorPosition = 0;
                }

                //设置新文本内容
                setText(string);

                //修复光标位置
                Selection.setSelection(getText(), cursorPosition);
                needsFormat = false;
            }

            // This runs after every change, including the nested one from setText, so the listener
            // can fire twice for one edit.
            if (bankCardListener != null) {
                bankCardListener.onBankCardIdChanged(getBankCardID());
            }

        }
    }

    public interface OnBankCardNumListener {
        void onBankCardIdChanged(String bankCardId);
    }
}
