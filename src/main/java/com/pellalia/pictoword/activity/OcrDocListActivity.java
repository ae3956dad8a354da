/*
 * Lists the saved OCR documents newest first. A tap opens one in OcrDetailActivity, a long press
 * deletes one, and the toolbar's right text deletes them all. Every deletion removes the file at
 * the document's path and its LitePal row, and keeps the key_doc_name_num preference in step with
 * the highest docNum left. A static instance, set in onCreate and cleared in onDestroy, lets
 * OcrDetailActivity call refreshList after a rename.
 */
package com.pellalia.pictoword.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.adapter.OcrDocAdapter;
import com.pellalia.pictoword.bean.OcrDocInfo;
import com.pellalia.pictoword.util.AndroidUtils;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class OcrDocListActivity extends BaseActivity {

    private ListView listView;

    /**
     * Holds the rows from the last refreshList; the adapter is built while this is still null and
     * receives the rows through setList.
     */
    private List<OcrDocInfo> docList;
    private OcrDocAdapter adapter;
    /**
     * Index into the adapter's list, set by both tap and long press; the delete dialog reads it
     * when the user confirms.
     */
    private int selectedPosition;

    private void findById() {
        toolbar_tv_right.setText(2131427428);
        listView = (ListView) findViewById(R.id.listview);

        adapter = new OcrDocAdapter(mContext, docList);
        listView.setAdapter(adapter);
    }

    /**
     * Refers to the most recently created list screen and is cleared in onDestroy.
     */
    private static OcrDocListActivity instance;

    public static OcrDocListActivity getInstance() {
        return instance;
    }

    private void showClearAllDialog() {
        AlertDialog.Builder builder = AndroidUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(2131427386)
                .setPositiveButton(2131427430, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Each document's file and row are deleted one at a time; the row is
                        // deleted whatever File.delete returns.
                        for (OcrDocInfo docInfo : docList) {
                            File file = new File(docInfo.getPath());
                            file.delete();
                            docInfo.delete();
                        }
                        docList.clear();
                        adapter.setList(docList);

                        // No documents remain, so the naming counter starts again from 0.
                        mPreferences_setting.edit().putInt("key_doc_name_num", 0).commit();
                        toolbar_title.setText(2131427433);
                        toolbar_tv_right.setVisibility(View.GONE);
                    }
                }).setNegativeButton(2131427424, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = AndroidUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(2131427387)
                .setPositiveButton(2131427430, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the position saved by the long press that opened this dialog.
                        OcrDocInfo info = adapter.getList().get(selectedPosition);
                        File file = new File(info.getPath());
                        file.delete();
                        info.delete();
                        adapter.removeItem(selectedPosition);

                        // If the deleted document held the number saved in key_doc_name_num, the
                        // key drops to the highest docNum left, or 0 when none remain (renamed
                        // documents hold -1). Example:
                        // docs 2 and 4 with key 4; deleting doc 4 saves 2.
                        if (info.getDocNum() > 0) {
                            int docNameNum = mPreferences_setting.getInt("key_doc_name_num", 0);
                            if (info.getDocNum() == docNameNum) {
                                OcrDocInfo highestDoc = LitePal.order("docnum desc").findFirst(OcrDocInfo.class);
                                if (highestDoc != null) {
                                    docNameNum = Math.max(highestDoc.getDocNum(), 0);
                                } else {
                                    docNameNum = 0;
                                }
                                mPreferences_setting.edit().putInt("key_doc_name_num", docNameNum).commit();
                            }
                        }

                        // A non-empty list shows its size through a format string; an empty one
                        // shows the empty-state title.
                        if (docList == null || docList.size() == 0) {
                            toolbar_title.setText(2131427433);
                        } else {
                            toolbar_title.setText(mContext.getResources().getString(2131427434, docList.size()));
                        }
                    }
                }).setNegativeButton(2131427424, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void onClickListener() {
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空所有文档
                showClearAllDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                OcrDocInfo info = adapter.getList().get(selectedPosition);
                Intent intent = new Intent(mContext, OcrDetailActivity.class);
                // Passes the row id, which OcrDetailActivity loads with LitePal.find.
                intent.putExtra("intent_ocr_id", info.getID());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                showDeleteDialog();
                // Returning true consumes the long press, so the tap handler does not also fire.
                return true;
            }
        });
    }

    /**
     * Reloads every row by descending id, so the newest comes first, then updates the title count
     * and shows the clear-all text only when rows exist. It is public so OcrDetailActivity can
     * call it through getInstance.
     */
    public void refreshList() {
        docList = LitePal.order("id desc").find(OcrDocInfo.class);
        adapter.setList(docList);
        if (docList == null || docList.size() == 0) {
            toolbar_title.setText(2131427433);
            toolbar_tv_right.setVisibility(View.GONE);
        } else {
            toolbar_title.setText(mContext.getResources().getString(2131427434, docList.size()));
            toolbar_tv_right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsStatusBar = false;
        setContentView(2131296291);
        instance = this;

        findById();
        onClickListener();
        // Runs last because it needs the adapter that findById creates.
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that callers of getInstance see null and skip the refresh.
        instance = null;
    }
}
