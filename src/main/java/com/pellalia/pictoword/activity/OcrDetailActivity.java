/*
 * Shows one saved OCR document from the LitePal store for reading and editing, with copy, share
 * and rename actions. onCreate reads the document id from the intent, loads that row and the
 * preferred text size, then fills the views and attaches handlers. Text edits are written back
 * only when the rename dialog is confirmed; confirming also keeps the key_doc_name_num preference
 * in step and asks a live OcrDocListActivity to reload. The done button and the right toolbar icon
 * both close any running CameraActivity, and the icon opens a new camera screen after a VIP check.
 */
package com.pellalia.pictoword.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.bean.OcrDocInfo;
import com.pellalia.pictoword.util.AndroidUtils;
import com.pellalia.pictoword.view.popup.SharePopupWindow;
import com.githang.statusbar.StatusBarCompat;
import com.hjq.toast.ToastUtils;

import org.litepal.LitePal;

public class OcrDetailActivity extends BaseActivity {

    private EditText contentEdit;
    private TextView doneView;
    private LinearLayout renameButton, shareButton, copyButton;

    /**
     * Row id from the intent_ocr_id extra, 0 when the extra is absent; docInfo is loaded once from
     * it and shared by the editor and the rename dialog.
     */
    private long docId;
    private OcrDocInfo docInfo;
    /**
     * Value of key_recognise_size: 0, 1 and 2 give text sizes 18, 22 and 26, and any other value
     * keeps the size set by the layout.
     */
    private int recogniseSize;
    private AlertDialog renameDialog;
    private SharePopupWindow sharePopup;

    private void findById() {
        rl_toolbar_panel.setBackgroundColor(getResources().getColor(2130968602));
        toolbar_iv_right.setImageResource(2131099799);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_title.setText(2131427400);

        doneView = (TextView) findViewById(R.id.doneView);
        doneView.setText(2131427429);
        doneView.setVisibility(View.VISIBLE);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        copyButton = (LinearLayout) findViewById(R.id.copyButton);
        shareButton = (LinearLayout) findViewById(R.id.shareButton);
        renameButton = (LinearLayout) findViewById(R.id.renameButton);

        // docInfo must be non-null here, so the id passed in has to name an existing document.
        contentEdit.setText(docInfo.getResult());
        if (recogniseSize == 0) {
            contentEdit.setTextSize(18);
        } else if (recogniseSize == 1) {
            contentEdit.setTextSize(22);
        } else if (recogniseSize == 2) {
            contentEdit.setTextSize(26);
        }
    }

    /**
     * 显示重命名 Dialog
     */
    private void showRenameDialog() {
        AlertDialog.Builder builder = AndroidUtils.createAlertDialogBuilder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(2131296320, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        TextView titleView = (TextView) dialogView.findViewById(R.id.titleView);
        EditText nameEdit = (EditText) dialogView.findViewById(R.id.nameEdit);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.cancelView);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.confirmButton);
        // Starts disabled, but the setText of the current title further down fires
        // afterTextChanged, so a title that is not blank enables the button at once.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(getResources().getColor(2130968690));
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed text decides the button state, so a name made only of spaces
                // keeps confirm disabled.
                String newName = s.toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(getResources().getColor(2130968690));
                } else {
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(getResources().getColor(2130968646));
                }
            }
        });
        nameEdit.setText(docInfo.getTitle());
        nameEdit.setSelection(nameEdit.length());
        titleView.setText(2131427390);
        nameEdit.setHint(2131427391);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited body is saved on every confirm, renamed or not, so confirming with an
                // unchanged name still stores text edits.
                docInfo.setResult(contentEdit.getText().toString());
                // Compared and stored exactly as typed, without trimming.
                String newName = nameEdit.getText().toString();
                if (!newName.equals(docInfo.getTitle())) {
                    docInfo.setTitle(newName);
                    // A positive docNum marks an automatically numbered name. Renaming sets it to
                    // -1, and if it equalled key_doc_name_num, that key drops to the highest
                    // docNum still stored, never below 0. Example: docs 3 and 5 with key 5; renaming
                    // doc 5 leaves the key at 3.
                    if (docInfo.getDocNum() > 0) {
                        int oldDocNum = docInfo.getDocNum();
                        docInfo.setDocNum(-1);
                        docInfo.update(docInfo.getID());
                        if (oldDocNum == mPreferences_setting.getInt("key_doc_name_num", 0)) {
                            // This query runs after the row was updated to -1, so it cannot pick
                            // the renamed document's old number; that row still exists, so a
                            // result is always found.
                            OcrDocInfo highestDoc = LitePal.order("docnum desc").findFirst(OcrDocInfo.class);
                            mPreferences_setting.edit().putInt("key_doc_name_num", Math.max(highestDoc.getDocNum(), 0)).commit();
                        }
                    } else {
                        docInfo.update(docInfo.getID());
                    }
                } else {
                    docInfo.update(docInfo.getID());
                }
                ToastUtils.show(2131427413);
                renameDialog.dismiss();
                // The static handle is null once OcrDocListActivity is destroyed, so the list
                // reloads only while that screen is alive.
                if (OcrDocListActivity.getInstance() != null) {
                    OcrDocListActivity.getInstance().refreshList();
                }
            }
        });

        renameDialog = builder.create();
        renameDialog.show();
        // Focus and the delayed keyboard are requested after show(), once the field is inside the
        // visible dialog.
        nameEdit.requestFocus();
        AndroidUtils.showKeyboardDelayed(nameEdit);
    }

    private void onClickListener() {
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the left toolbar button's own click handler, then also closes any live
                // CameraActivity.
                toolbar_iv_left.performClick();
                if (CameraActivity.getInstance() != null) {
                    CameraActivity.getInstance().finish();
                }
            }
        });
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-VIP user who has already used OCR (key_ocr_is_use true) is sent to
                // VipCenterActivity and this screen stays open; everyone else gets a fresh camera
                // screen.
                if (!AppConfig.isVip) {
                    if (mPreferences_setting.getBoolean("key_ocr_is_use", false)) {
                        Intent intent = new Intent(mContext, VipCenterActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                // The old camera instance is finished first so only the new one remains; it
                // receives intent_type 0, and this screen closes.
                if (CameraActivity.getInstance() != null) {
                    CameraActivity.getInstance().finish();
                }
                Intent intent = new Intent(mContext, CameraActivity.class);
                intent.putExtra("intent_type", 0);
                startActivity(intent);
                finish();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将本条消息复制到剪贴板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Label",
                        contentEdit.getText().toString()));
                ToastUtils.show(2131427382);
            }
        });
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap; keeping it in the field lets the item listener
                // dismiss the one now showing.
                sharePopup = new SharePopupWindow(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sharePopup != null) {
                            sharePopup.dismiss();
                        }
                        switch (v.getId()) {
                            case R.id.qqButton:
                            case R.id.moonButton:
                            case R.id.wxButton: {
                                // moonButton leaves both names empty, so it gets a share intent
                                // with no preset target.
                                String packageName = "";
                                String activityName = "";
                                if (v.getId() == R.id.qqButton) {
                                    packageName = "com.tencent.mobileqq";
                                    activityName = "com.tencent.mobileqq.activity.JumpActivity";
                                } else if (v.getId() == R.id.wxButton) {
                                    packageName = "com.tencent.mm";
                                    activityName = "com.tencent.mm.ui.tools.ShareImgUI";
                                }
                                // 分享给好友
                                Intent share_intent = new Intent();
                                share_intent.setAction(Intent.ACTION_SEND);
                                // A component is set only when the named app is installed;
                                // otherwise the intent stays open to any receiver of text/plain.
                                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName) &&
                                        AndroidUtils.isAppInstalled(mContext, packageName)) {
                                    ComponentName componentName = new ComponentName(packageName, activityName);
                                    share_intent.setComponent(componentName);
                                }
                                share_intent.setType("text/plain");
                                share_intent.putExtra(Intent.EXTRA_TEXT, contentEdit.getText().toString());
                                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(share_intent, getResources().getString(2131427468)));
                                break;
                            }
                        }
                    }
                });
                sharePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131296290);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(2130968602));

        // Read before findById, which uses both docInfo and recogniseSize.
        docId = getIntent().getLongExtra("intent_ocr_id", 0);
        docInfo = LitePal.find(OcrDocInfo.class, docId);
        recogniseSize = mPreferences_setting.getInt("key_recognise_size", 0);

        findById();
        onClickListener();
    }
}
