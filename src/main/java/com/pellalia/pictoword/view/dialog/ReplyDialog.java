/*
 * A dialog fragment with one text field and a send button; init must run before the dialog is
 * shown, since it sets the style and stores the hint and listener that onCreateView reads. Send
 * trims the text and, when nothing is left, shows a toast and keeps the dialog open; otherwise the
 * text goes to the listener and the dialog closes.
 */
package com.pellalia.pictoword.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.hjq.toast.ToastUtils;
import com.pellalia.pictoword.R;

/**
 * Input dialog for one message: send hands the text to the listener and closes.
 */
public class ReplyDialog extends DialogFragment {

    public interface ReplyListener {
        void onReply(String text);
    }

    private String mHint;
    /**
     * May be null; send then only closes the dialog.
     */
    private ReplyListener mListener;

    /** hint: shown in the empty input; an empty hint keeps the default one. The context is unused. */
    public void init(Context context, String hint, ReplyListener listener) {
        mHint = hint;
        mListener = listener;
        // DialogFragment applies its style when it creates the dialog, so it is set here, ahead of
        // that, to drop the title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reply, container, false);
        final EditText replyEdit = (EditText) view.findViewById(R.id.et_reply);
        // A null or empty hint leaves the layout's own hint in place.
        if (!TextUtils.isEmpty(mHint)) {
            replyEdit.setHint(mHint);
        }
        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, and the listener always gets
                // text without leading or trailing blanks.
                String text = replyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(R.string.advice_empty);
                    return;
                }
                if (mListener != null) {
                    mListener.onReply(text);
                }
                dismiss();
            }
        });
        return view;
    }
}
