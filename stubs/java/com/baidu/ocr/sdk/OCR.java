// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): small working replacement, members as the app calls them.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Recognition hands the image file to the tesseract command (chi_sim+eng), one WordSimple per
 * line it prints. Results reach the listener on the main thread.
 */
public class OCR {

    private static OCR sInstance;

    public static synchronized OCR getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OCR();
        }
        return sInstance;
    }

    /**
     * In this stub, an empty AccessToken is delivered on the main thread with no license check or
     * network request, whereas the Baidu SDK gets the token from Baidu's service.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        deliver(listener, new AccessToken(), null);
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(listener, recognize(params), null);
                } catch (Exception e) {
                    deliver(listener, null, new OCRError(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Unlike the Baidu SDK, the image is never sent to Baidu's recognition service, and the only
     * option read from params is direction detection.
     */
    private static GeneralResult recognize(GeneralBasicParams params) throws Exception {
        File file = params.getImageFile();
        if (file == null || !file.canRead() || file.length() == 0) {
            throw new IOException("图片无法读取");
        }
        List<String> command = new ArrayList<>();
        command.add("tesseract");
        command.add(file.getPath());
        command.add("stdout");
        command.add("-l");
        command.add("chi_sim+eng");
        if (params.isDetectDirection()) {
            // Automatic page segmentation with orientation detection.
            command.add("--psm");
            command.add("1");
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        Process process = builder.start();
        String out = readAll(process.getInputStream());
        String err = readAll(process.getErrorStream());
        if (process.waitFor() != 0) {
            throw new IOException("识别失败：" + err.trim());
        }
        List<WordSimple> words = new ArrayList<>();
        for (String line : out.split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) {
                words.add(new WordSimple(line));
            }
        }
        if (words.isEmpty()) {
            throw new IOException("未识别到文字");
        }
        return new GeneralResult(words);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static <T> void deliver(final OnResultListener<T> listener, final T result, final OCRError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResult(result);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
