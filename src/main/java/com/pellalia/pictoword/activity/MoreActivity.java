/*
 * Runs a settings screen that shows and saves four recognition options, shows VIP and bound-phone
 * status, measures and clears local files, and opens related screens. onCreate first reads the
 * saved options and the last VIP flag from mPreferences_setting into fields. It then binds the
 * views, attaches every row handler and refreshes the four option labels. Each option popup writes
 * its field, refreshes the matching label and commits the same preference key that onCreate reads,
 * so those key strings must stay identical in both places. onResume calls fetchUserInfo each time
 * the screen comes to the front; on a positive reply code it rewrites the VIP flag, the status
 * labels and the phone row, and saves them.
 */
package com.pellalia.pictoword.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pellalia.pictoword.R;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.bean.MyInfo;
import com.pellalia.pictoword.util.AndroidUtils;
import com.pellalia.pictoword.util.FileSizeUtils;
import com.pellalia.pictoword.util.HttpCallback;
import com.pellalia.pictoword.util.HttpHelper;
import com.pellalia.pictoword.util.SignUtils2;
import com.pellalia.pictoword.view.dialog.QualityPopup;
import com.pellalia.pictoword.view.dialog.RecogniseSizePopup;
import com.pellalia.pictoword.view.dialog.SelectPopup;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {
    private RelativeLayout vipLayout;
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout rateLayout;
    private RelativeLayout autoSegmentLayout;
    private RelativeLayout recogniseSizeLayout;
    private RelativeLayout antiShakeLayout;
    private RelativeLayout qualityLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout adviceLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout userRuleLayout;
    private RelativeLayout privacyLayout;

    private RelativeLayout phoneItemLayout;

    private TextView phoneText;
    private TextView vipStatusText;
    private TextView vipEndText;
    private TextView autoSegmentText;
    private TextView recogniseSizeText;
    private TextView antiShakeText;
    private TextView qualityText;
    private TextView cacheSizeText;

    /**
     * Popups are kept in fields so each one's item listener can dismiss the popup that opened it;
     * the anti-shake row also stores its popup in autoSegmentPopup.
     */
    private RecogniseSizePopup recogniseSizePopup;
    private SelectPopup autoSegmentPopup;
    private QualityPopup qualityPopup;

    /**
     * 0 = no limit, 1 = the recognise_200 option, 2 = the recognise_400 option;
     * updateRecogniseSizeText only handles 0 to 2. These defaults are replaced from preferences in
     * onCreate.
     */
    private int recogniseSize = 0;
    /**
     * 0 = simple, 1 = quick, 2 = accurate mode, matching the three QualityPopup option ids.
     */
    private int qualityDetect = 0;
    private boolean autoSegmentation = true;
    private boolean antiShake = true;

    /**
     * Kept in a field so the delayed clearing task dismisses the same dialog the click created.
     */
    private Dialog loadingDialog;

    /**
     * Adds the sizes reported by FileSizeUtils.getDirectorySize for the internal files directory,
     * the internal cache directory and, when shared storage is mounted, the external cache
     * directory. A total of zero leaves the label empty instead of showing a formatted zero. This
     * walks the directories on the calling thread, which is the UI thread from findById.
     */
    private void updateCacheSize() {
        File filesDir = mContext.getFilesDir();
        File cacheDir = mContext.getCacheDir();

        long curCacheSize = 0;
        curCacheSize += FileSizeUtils.getDirectorySize(filesDir);
        curCacheSize += FileSizeUtils.getDirectorySize(cacheDir);
        // The external cache directory is only measured when storage is mounted, because
        // getExternalCacheDir can return null while shared storage is unavailable.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = mContext.getExternalCacheDir();
            curCacheSize += FileSizeUtils.getDirectorySize(externalCacheDir);
        }
        if (curCacheSize > 0) {
            String des = FileSizeUtils.formatFileSize(curCacheSize);
            cacheSizeText.setText(des);
        } else {
            cacheSizeText.setText("");
        }
    }

    /**
     * Hands the same three locations that updateCacheSize measures to the clear helpers: internal
     * cache, then internal files, then external cache.
     */
    private void clearCache() {
        clearCacheDir(mContext);
        clearFilesDir(mContext);
        clearExternalCache(mContext);
    }

    /**
     * Posts a signed request for the current user's account data. The timestamp is taken once and
     * used both as a parameter and in the token, so the two values always match. The token is
     * signed with 0 here, unlike the user-id-based signing on the message board.
     */
    private void fetchUserInfo() {
        long curtime = new Date().getTime();
        Map<String, String> paraMap = HttpHelper
                .buildCommonParams(mContext);
        paraMap.put("timestamp", curtime + "");
        paraMap.put("token", SignUtils2.signWithTime(0, curtime));

        HttpHelper.postRequest(mContext, "PWGetMeCount.ashx",
                paraMap, new HttpCallback() {

                    @Override
                    public void onSuccess(String s) {
                        // Starts from an empty MyInfo, so the fields read below exist even when
                        // the result text cannot be parsed.
                        MyInfo myInfo = new MyInfo();
                        try {
                            // -999 stays in place only when the reply is not valid JSON; the
                            // update block below is then skipped.
                            int code = -999;
                            try {
                                JSONObject jobj = new JSONObject(s);
                                // A reply without a "code" field counts as success, because the
                                // default is 1.
                                code = jobj.optInt("code", 1);
                                String result = jobj.optString("result");
                                myInfo = JSON.parseObject(result, MyInfo.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only positive codes touch the UI or preferences. The outer catch
                            // stops any exception from the field reads or view updates from
                            // escaping the callback.
                            if (code > 0) {
                                // Any userVip value above zero counts as VIP; zero or negative
                                // clears the flag.
                                if (myInfo.getUserVip() > 0) {
                                    AppConfig.isVip = true;
                                } else {
                                    AppConfig.isVip = false;
                                }
                                // commit() writes synchronously, so the next onCreate reads this
                                // value as its starting VIP state.
                                mPreferences_setting.edit()
                                        .putBoolean("key_is_vip",
                                                AppConfig.isVip)
                                        .commit();
                                if (AppConfig.isVip) {
                                    vipStatusText.setText(2131427473);
                                    vipEndText.setVisibility(View.VISIBLE);
                                    vipEndText.setText(myInfo.getUserVipEnd());
                                } else {
                                    vipStatusText.setText(2131427471);
                                    vipEndText.setVisibility(View.GONE);
                                }

                                // A non-empty phone is cached in mPhoneNum and in key_phone, and
                                // the phone row is shown. An empty phone hides the row and shows a
                                // placeholder text, but leaves mPhoneNum and key_phone unchanged.
                                if (!TextUtils.isEmpty(myInfo.getPhone())) {
                                    mPhoneNum = myInfo.getPhone();
                                    phoneText.setText(myInfo.getPhone());
                                    phoneItemLayout.setVisibility(View.VISIBLE);
                                    mPreferences_userinfo.edit()
                                            .putString("key_phone",
                                                    mPhoneNum).commit();
                                } else {
                                    phoneText.setText(2131427463);
                                    phoneItemLayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uses the same two string resources as the auto-segmentation label.
     */
    private void updateAntiShakeText() {
        if (antiShake) {
            antiShakeText.setText(2131427450);
        } else {
            antiShakeText.setText(2131427429);
        }
    }

    /**
     * A value outside 0 to 2 matches no branch and leaves the label as it was.
     */
    private void updateQualityText() {
        if (qualityDetect == 0) {
            qualityText.setText(2131427455);
        } else if (qualityDetect == 1) {
            qualityText.setText(2131427456);
        } else if (qualityDetect == 2) {
            qualityText.setText(2131427457);
        }
    }

    private void updateAutoSegmentText() {
        if (autoSegmentation) {
            autoSegmentText.setText(2131427450);
        } else {
            autoSegmentText.setText(2131427429);
        }
    }

    /**
     * The label order follows the field values: 0 shows the no-limit text, and 1 and 2 show the
     * two size texts.
     */
    private void updateRecogniseSizeText() {
        if (recogniseSize == 0) {
            recogniseSizeText.setText(2131427461);
        } else if (recogniseSize == 1) {
            recogniseSizeText.setText(2131427459);
        } else if (recogniseSize == 2) {
            recogniseSizeText.setText(2131427460);
        }
    }

    /**
     * Must run after setContentView. It binds every row and label, then fills the cache size and
     * sets the VIP and phone rows from the cached AppConfig.isVip and mPhoneNum, so they show
     * something before fetchUserInfo replies.
     */
    private void findById() {
        toolbar_title.setText(2131427449);

        vipLayout = (RelativeLayout) findViewById(R.id.rl_vip);
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        rateLayout = (RelativeLayout) findViewById(R.id.rl_rate);
        autoSegmentLayout = (RelativeLayout) findViewById(R.id.rl_auto_segmentation);
        recogniseSizeLayout = (RelativeLayout) findViewById(R.id.rl_recognise_size);
        antiShakeLayout = (RelativeLayout) findViewById(R.id.rl_anti_shake);
        qualityLayout = (RelativeLayout) findViewById(R.id.rl_quality);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear);
        adviceLayout = (RelativeLayout) findViewById(R.id.rl_advice);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        privacyLayout = (RelativeLayout) findViewById(R.id.rl_privacy);
        userRuleLayout = (RelativeLayout) findViewById(R.id.rl_use_rule);

        phoneItemLayout = (RelativeLayout) findViewById(R.id.rl_phone_item);

        phoneText = (TextView) findViewById(R.id.tv_phone);
        vipStatusText = (TextView) findViewById(R.id.tv_vip_status);
        vipEndText = (TextView) findViewById(R.id.tv_vip_end);
        autoSegmentText = (TextView) findViewById(R.id.tv_auto_segmentation);
        recogniseSizeText = (TextView) findViewById(R.id.tv_recognise_size);
        antiShakeText = (TextView) findViewById(R.id.tv_anti_shake);
        qualityText = (TextView) findViewById(R.id.tv_quality);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);

        updateCacheSize();

        if (AppConfig.isVip) {
            vipStatusText.setText(2131427473);
        } else {
            vipStatusText.setText(2131427471);
        }

        if (!TextUtils.isEmpty(mPhoneNum)) {
            phoneText.setText(mPhoneNum);
            phoneItemLayout.setVisibility(View.VISIBLE);
        } else {
            phoneText.setText(2131427463);
            phoneItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches one handler to each row; findById must have run first or every view field is still
     * null.
     */
    private void onClickListener() {
        bindPhoneLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the phone-binding screen only while no phone is known; once mPhoneNum is
                // set, tapping this row does nothing.
                if (TextUtils.isEmpty(mPhoneNum)) {
                    Intent intent = new Intent(mContext, PhoneNumActivity.class);
                    startActivity(intent);
                }
            }
        });
        vipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VipCenterActivity.class);
                startActivity(intent);
            }
        });
        rateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catch also covers startActivity throwing when no installed app can handle
                // the market URI.
                try {
                    Uri uri = Uri
                            .parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        autoSegmentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, with the activity returned by
                // MainTabActivity.getInstance() as its context. Its listener dismisses the popup
                // first, then acts on the clicked view id; any id other than yes or no only
                // dismisses it.
                autoSegmentPopup = new SelectPopup(
                        MainTabActivity.getInstance(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (autoSegmentPopup != null) {
                                    autoSegmentPopup.dismiss();
                                }
                                switch (v.getId()) {
                                case R.id.yes:
                                    autoSegmentation = true;
                                    updateAutoSegmentText();
                                    mPreferences_setting
                                            .edit()
                                            .putBoolean(
                                                    "key_auto_segmentation",
                                                    autoSegmentation).commit();
                                    break;
                                case R.id.no:
                                    autoSegmentation = false;
                                    updateAutoSegmentText();
                                    mPreferences_setting
                                            .edit()
                                            .putBoolean(
                                                    "key_auto_segmentation",
                                                    autoSegmentation).commit();
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                // v supplies the window the popup is anchored to; it appears at the bottom centre
                // with no offset.
                autoSegmentPopup
                        .showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // no_limit saves 0, recognise_200 saves 1 and recognise_400 saves 2 under
        // key_recognise_size.
        recogniseSizeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recogniseSizePopup = new RecogniseSizePopup(
                        MainTabActivity.getInstance(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (recogniseSizePopup != null) {
                                    recogniseSizePopup.dismiss();
                                }
                                switch (v.getId()) {
                                case R.id.recognise_200:
                                    recogniseSize = 1;
                                    updateRecogniseSizeText();
                                    mPreferences_setting
                                            .edit()
                                            .putInt("key_recognise_size",
                                                    recogniseSize).commit();
                                    break;
                                case R.id.recognise_400:
                                    recogniseSize = 2;
                                    updateRecogniseSizeText();
                                    mPreferences_setting
                                            .edit()
                                            .putInt("key_recognise_size",
                                                    recogniseSize).commit();
                                    break;
                                case R.id.no_limit:
                                    recogniseSize = 0;
                                    updateRecogniseSizeText();
                                    mPreferences_setting
                                            .edit()
                                            .putInt("key_recognise_size",
                                                    recogniseSize).commit();
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                recogniseSizePopup.showAtLocation(v,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        antiShakeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the yes/no SelectPopup and the autoSegmentPopup field, but the choices
                // write antiShake and key_anti_shake instead.
                autoSegmentPopup = new SelectPopup(
                        MainTabActivity.getInstance(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (autoSegmentPopup != null) {
                                    autoSegmentPopup.dismiss();
                                }
                                switch (v.getId()) {
                                case R.id.yes:
                                    antiShake = true;
                                    updateAntiShakeText();
                                    mPreferences_setting
                                            .edit()
                                            .putBoolean("key_anti_shake",
                                                    antiShake).commit();
                                    break;
                                case R.id.no:
                                    antiShake = false;
                                    updateAntiShakeText();
                                    mPreferences_setting
                                            .edit()
                                            .putBoolean("key_anti_shake",
                                                    antiShake).commit();
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                autoSegmentPopup
                        .showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        qualityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three mode ids save 0, 1 or 2 under key_quality_detect.
                qualityPopup = new QualityPopup(
                        MainTabActivity.getInstance(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (qualityPopup != null) {
                                    qualityPopup.dismiss();
                                }
                                switch (v.getId()) {
                                case R.id.quality_simple_mode:
                                    // For this mode the preference is committed before the label
                                    // refresh; the two other modes refresh the label first. The
                                    // saved result is the same either way.
                                    qualityDetect = 0;
                                    mPreferences_setting
                                            .edit()
                                            .putInt("key_quality_detect",
                                                    qualityDetect).commit();
                                    updateQualityText();
                                    break;
                                case R.id.quality_quick_mode:
                                    qualityDetect = 1;
                                    updateQualityText();
                                    mPreferences_setting
                                            .edit()
                                            .putInt("key_quality_detect",
                                                    qualityDetect).commit();
                                    break;
                                case R.id.quality_accurate_mode:
                                    qualityDetect = 2;
                                    updateQualityText();
                                    mPreferences_setting
                                            .edit()
                                            .putInt("key_quality_detect",
                                                    qualityDetect).commit();
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                qualityPopup.showAtLocation(v,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        clearCacheLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a loading dialog, then posts the clearing task to this thread's looper
                // with a delay of 1000 ms. The clearing itself then runs on the main thread.
                loadingDialog = AndroidUtils.createDialog(mContext);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        clearCache();
                        // The label is cleared directly rather than measured again after deletion.
                        cacheSizeText.setText("");

                        AndroidUtils.dismissDialogSafely(loadingDialog,
                                MoreActivity.this);
                        ToastUtils.show(2131427427);
                    }
                }, 1000);
            }
        });
        adviceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdviceActivity.class);
                startActivity(intent);
            }
        });
        shareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends plain text whose subject comes from a string resource and whose body is
                // AppConfig.shareText, offered through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain"); // 纯文本
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(2131427466));
                intent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getResources().getString(2131427468)));
            }
        });
        userRuleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives the page address in the "intent_url" extra; the privacy
                // row below uses the same extra.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                String ruleUrl = "http://app-terms.example/rule_yh.html";
                intent.putExtra("intent_url", ruleUrl);
                startActivity(intent);
            }
        });
        privacyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                String ruleUrl = "http://app-terms.example/rule_ys.html";
                intent.putExtra("intent_url", ruleUrl);
                startActivity(intent);
            }
        });
        phoneItemLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the same screen as the advice row, but adds intent_type 1, which the
                // advice row never sends.
                Intent intent = new Intent(mContext, AdviceActivity.class);
                intent.putExtra("intent_type", 1);
                startActivity(intent);
            }
        });
    }

    // / 清除外部cache下的内容(getExternalCacheDir)
    public void clearExternalCache(Context context) {
        // Same mounted check as updateCacheSize, so the external cache directory is only requested
        // while storage is available.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalCacheDir();
            AndroidUtils.deleteFile(file, mContext);
        }
    }

    // 清除/data/data/com.xxx.xxx/files下的内容
    public void clearFilesDir(Context context) {
        // Hands the whole internal files directory to AndroidUtils.deleteFile, passing mContext
        // rather than the context argument.
        File file = context.getFilesDir();
        AndroidUtils.deleteFile(file, mContext);
    }

    // 清除/data/data/com.xxx.xxx/cache下的内容
    public void clearCacheDir(Context context) {
        File file = context.getCacheDir();
        AndroidUtils.deleteFile(file, mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView and before the base class's later lifecycle steps read it.
        mIsStatusBar = false;
        setContentView(2131296287);

        // First-run defaults: auto segmentation on, no size limit, anti-shake on, simple quality
        // mode and not VIP.
        autoSegmentation = mPreferences_setting.getBoolean("key_auto_segmentation", true);
        recogniseSize = mPreferences_setting.getInt("key_recognise_size", 0);
        antiShake = mPreferences_setting.getBoolean("key_anti_shake", true);
        qualityDetect = mPreferences_setting.getInt("key_quality_detect", 0);
        // Restores the last saved VIP flag so findById can show it before the network reply
        // arrives.
        AppConfig.isVip = mPreferences_setting.getBoolean("key_is_vip", false);

        // Order matters: findById needs the content view, onClickListener needs the bound views,
        // and the label updates need both the views and the fields loaded above.
        findById();
        onClickListener();
        updateAutoSegmentText();
        updateRecogniseSizeText();
        updateAntiShakeText();
        updateQualityText();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the VIP or phone-binding screens refreshes the
        // status rows.
        fetchUserInfo();
    }
}
