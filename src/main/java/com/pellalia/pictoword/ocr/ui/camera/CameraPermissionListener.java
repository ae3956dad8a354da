package com.pellalia.pictoword.ocr.ui.camera;

/**
 * Asked by CameraView when the camera permission is missing; the screen requests it and calls
 * refreshPermission once granted.
 */
public interface CameraPermissionListener {

    boolean onRequestPermission();
}
