// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): small working replacement, members as the app calls them.
package com.baidu.ocr.sdk.model;

/**
 * One recognised line.
 */
public class WordSimple {

    private final String words;

    public WordSimple(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
