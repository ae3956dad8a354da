/*
 * Robolectric tests that drive the document list and detail screens against LitePal storage and
 * the "xml_setting" preferences. store() does what a scan would: it takes the next number from
 * key_doc_name_num, creates an empty image file, saves a record titled with that number, and
 * writes the number back. The tests check newest-first order, opening, deleting, clearing,
 * renaming and the counter never going below zero. They also cover the detail screen's copy,
 * share, done and scan-again actions, where scan-again depends on the VIP and use flags. Each test
 * builds on what store() and its own earlier steps wrote.
 */
package com.pellalia.pictoword;

import static com.pellalia.pictoword.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pellalia.pictoword.activity.CameraActivity;
import com.pellalia.pictoword.activity.OcrDetailActivity;
import com.pellalia.pictoword.activity.OcrDocListActivity;
import com.pellalia.pictoword.activity.VipCenterActivity;
import com.pellalia.pictoword.application.AppConfig;
import com.pellalia.pictoword.bean.OcrDocInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DocsTest {

    /**
     * The Robolectric application context, used for files, resources and preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds the document counter, the text-size setting and the use flag that the tests set and
     * check.
     */
    private final SharedPreferences prefs = ctx.getSharedPreferences("xml_setting", Context.MODE_PRIVATE);

    /** Stores a document the way the scan job does. */
    private OcrDocInfo store(String text) throws Exception {
        // One above the stored counter, or 1 when no counter is stored, so the first file is
        // "ocr1.jpg".
        int num = prefs.getInt("key_doc_name_num", 0) + 1;
        File file = new File(ctx.getFilesDir(), "ocr" + num + ".jpg");
        // An empty file is enough, since the tests only check that deleting a document removes it.
        file.createNewFile();
        OcrDocInfo doc = new OcrDocInfo();
        doc.setTime(System.currentTimeMillis());
        doc.setPath(file.getAbsolutePath());
        doc.setResult(text);
        // The title is the doc-text string with the number appended.
        doc.setTitle(ctx.getString(R.string.main_tab_doc_text) + num);
        doc.setDocNum(num);
        doc.save();
        // Written after the save, so the counter equals the number this helper gave most recently.
        prefs.edit().putInt("key_doc_name_num", num).commit();
        return doc;
    }

    private static void confirm() {
        // Clicks the positive button of the most recent alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper tasks so the confirmed action has finished before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private OcrDetailActivity openDetail(long id) {
        Intent intent = new Intent(ctx, OcrDetailActivity.class).putExtra("intent_ocr_id", id);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // filled.
        return Robolectric.buildActivity(OcrDetailActivity.class, intent).setup().get();
    }

    /** Opens the rename dialog and types the name; returns its confirm button. */
    private View rename(OcrDetailActivity detail, String newName) {
        // Goes through the screen's real rename button, so the dialog checked is the one the app
        // builds.
        detail.findViewById(R.id.renameButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.nameEdit)).setText(newName);
        // The button is returned rather than clicked so a test can check whether it is enabled
        // first.
        return dialog.findViewById(R.id.confirmButton);
    }

    @Test
    public void listShowsNewestFirstOpensAndDeletes() throws Exception {
        OcrDocInfo first = store("one");
        OcrDocInfo second = store("two");
        OcrDocListActivity list = Robolectric.buildActivity(OcrDocListActivity.class).setup().get();
        // The title resource is formatted with the document count, here 2.
        assertEquals(ctx.getString(2131427434, 2), text(list, R.id.toolbar_title));
        ListView lv = list.findViewById(R.id.listview);
        // Newest first: the second document stored sits at adapter position 0.
        assertEquals(second.getID(), ((OcrDocInfo) lv.getAdapter().getItem(0)).getID());

        // Position 1 holds the older document, so the started intent must carry its id.
        lv.performItemClick(null, 1, 1);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(OcrDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getID(), started.getLongExtra("intent_ocr_id", 0));

        // deleting the highest number lowers the key to the one left
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // Position 0 is the newest document, numbered 2, so the counter should drop from 2 to 1.
        confirm();
        assertNull(LitePal.find(OcrDocInfo.class, second.getID()));
        assertFalse(new File(second.getPath()).exists());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, prefs.getInt("key_doc_name_num", -1));
        // The title is formatted again with the new count of 1.
        assertEquals(ctx.getString(2131427434, 1), text(list, R.id.toolbar_title));
    }

    @Test
    public void clearAllEmptiesListAndResetsKey() throws Exception {
        OcrDocInfo doc = store("one");
        store("two");
        OcrDocListActivity list = Robolectric.buildActivity(OcrDocListActivity.class).setup().get();
        // The right toolbar text is the clear-all action; confirming it deletes every document.
        list.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        // Counts every row left in the table, not just the ones the list shows.
        assertEquals(0, LitePal.order("id desc").find(OcrDocInfo.class).size());
        assertFalse(new File(doc.getPath()).exists());
        assertEquals(0, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        // The counter goes back to 0, so the next store() would be numbered 1.
        assertEquals(0, prefs.getInt("key_doc_name_num", -1));
        // The clear action is hidden once nothing is left to clear.
        assertEquals(View.GONE, list.findViewById(R.id.toolbar_tv_right).getVisibility());
    }

    @Test
    public void detailShowsSizedTextCopiesAndShares() throws Exception {
        // A size setting of 1 is expected to show the text at 22 sp.
        prefs.edit().putInt("key_recognise_size", 1).commit();
        OcrDetailActivity detail = openDetail(store("hello world").getID());
        EditText content = detail.findViewById(R.id.contentEdit);
        assertEquals("hello world", content.getText().toString());
        // Converts 22 sp to pixels with the view's display metrics, allowing a difference of 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                ctx.getResources().getDisplayMetrics()), content.getTextSize(), 0.01f);

        detail.findViewById(R.id.copyButton).performClick();
        ClipboardManager cm = ctx.getSystemService(ClipboardManager.class);
        // Copy puts the whole text in the first item of the primary clip.
        assertEquals("hello world", cm.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.shareButton).performClick();
        // Share opens a SharePopupWindow, and moonButton is the third of its three buttons.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.moonButton).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // Sharing goes through a system chooser that wraps a send intent carrying the document's
        // text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello world", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void renameSavesTitleAndTextAndLowersKey() throws Exception {
        store("one");
        OcrDocInfo doc = store("two");
        OcrDocListActivity list = Robolectric.buildActivity(OcrDocListActivity.class).setup().get();
        OcrDetailActivity detail = openDetail(doc.getID());
        ((EditText) detail.findViewById(R.id.contentEdit)).setText("edited");
        // The body is edited first to show that rename saves it too; a name of only spaces must
        // keep confirm disabled.
        View ok = rename(detail, "  ");
        assertFalse(ok.isEnabled());
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nameEdit)).setText("notes");
        // Typing a real name into the same dialog enables the same button.
        assertTrue(ok.isEnabled());
        ok.performClick();

        OcrDocInfo saved = LitePal.find(OcrDocInfo.class, doc.getID());
        assertEquals("notes", saved.getTitle());
        assertEquals("edited", saved.getResult());
        // A name given by hand sets the document number to -1, which takes it out of the
        // numbering.
        assertEquals(-1, saved.getDocNum());
        // The renamed document had the highest number, 2, so the counter drops to 1.
        assertEquals(1, prefs.getInt("key_doc_name_num", -1));
        ListView lv = list.findViewById(R.id.listview);
        // The list opened earlier shows the new title in its first row.
        assertEquals("notes", ((OcrDocInfo) lv.getAdapter().getItem(0)).getTitle());
        // a name given by hand can be changed again
        rename(detail, "notes 2").performClick();
        assertEquals("notes 2", LitePal.find(OcrDocInfo.class, doc.getID()).getTitle());
    }

    @Test
    public void numberKeyNeverGoesBelowZero() throws Exception {
        // The only document is number 1, so renaming it drops the counter to 0.
        rename(openDetail(store("one").getID()), "notes").performClick();
        assertEquals(0, prefs.getInt("key_doc_name_num", -1));
        // The counter is 0, so this document is numbered 1 again.
        store("two");
        OcrDocListActivity list = Robolectric.buildActivity(OcrDocListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        // Deletes the newest row, number 1, which leaves the counter at 0, not -1.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirm();
        assertEquals(0, prefs.getInt("key_doc_name_num", -1));
    }

    @Test
    public void doneClosesAndScanAgainChecksVip() throws Exception {
        long id = store("one").getID();
        OcrDetailActivity detail = openDetail(id);
        // the scan-again button sits right of the back arrow, not on it
        assertTrue(detail.findViewById(R.id.toolbar_iv_right).getLeft()
                >= detail.findViewById(R.id.toolbar_iv_left).getRight());
        // Done closes the detail screen.
        detail.findViewById(R.id.doneView).performClick();
        assertTrue(detail.isFinishing());

        // Not VIP and the use flag set: scan-again must open the VIP center and keep the detail
        // screen open.
        AppConfig.isVip = false;
        prefs.edit().putBoolean("key_ocr_is_use", true).commit();
        detail = openDetail(id);
        detail.findViewById(R.id.toolbar_iv_right).performClick();
        assertEquals(VipCenterActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertFalse(detail.isFinishing());

        // With the use flag cleared, scan-again opens the camera with type 0 and closes the detail
        // screen.
        prefs.edit().putBoolean("key_ocr_is_use", false).commit();
        detail.findViewById(R.id.toolbar_iv_right).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(0, camera.getIntExtra("intent_type", -1));
        assertTrue(detail.isFinishing());
    }
}
