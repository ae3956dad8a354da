// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): small working replacement, members as the app calls them.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {

    private boolean detectDirection;
    private File imageFile;

    /**
     * Also reads text that is turned sideways or upside down.
     */
    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public boolean isDetectDirection() {
        return detectDirection;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
