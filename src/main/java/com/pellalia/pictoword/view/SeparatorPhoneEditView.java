/*
 * Reformats the text after every edit into digit groups split by spaces and puts the cursor at the
 * end, while getPhoneCode strips the spaces again. A flag keeps the watcher from reacting to its
 * own rewrite.
 */
package com.pellalia.pictoword.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号输入框：按 3-4-4 分组显示（138 1234 5678），getPhoneCode 只返回数字
 */
public class SeparatorPhoneEditView extends EditText {

    /**
     * True only while the watcher is replacing the text itself.
     */
    private boolean formatting;

    public SeparatorPhoneEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                // Drops every non-digit, including spaces from earlier formatting, so the groups
                // are rebuilt from scratch on each edit.
                String digits = s.toString().replaceAll("\\D", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // A space goes before the 4th and 8th digit: "13812345678" becomes "138 1234
                    // 5678", and any digits past the 11th stay in the last group.
                    if (i == 3 || i == 7) {
                        sb.append(' ');
                    }
                    sb.append(digits.charAt(i));
                }
                // Leaving already formatted text alone avoids a needless replace and cursor jump.
                if (!sb.toString().equals(s.toString())) {
                    // The replace calls this watcher again; the flag stops the loop.
                    formatting = true;
                    s.replace(0, s.length(), sb);
                    // The cursor moves to the end because the inserted spaces would shift any
                    // earlier position.
                    setSelection(s.length());
                    formatting = false;
                }
            }
        });
    }

    public String getPhoneCode() {
        // Returns every digit typed, with no check on how many there are.
        return getText().toString().replaceAll("\\D", "");
    }
}
