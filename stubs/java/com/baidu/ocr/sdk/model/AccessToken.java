// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): small working replacement, members as the app calls them.
package com.baidu.ocr.sdk.model;

/**
 * Recognition here runs locally and needs no token.
 */
public class AccessToken {
}
