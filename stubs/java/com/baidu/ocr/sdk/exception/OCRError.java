// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): small working replacement, members as the app calls them.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
