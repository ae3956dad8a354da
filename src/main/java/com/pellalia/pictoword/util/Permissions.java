/*
 * Groups the external storage read and write permission names in one array.
 */
package com.pellalia.pictoword.util;

public class Permissions {
    public static String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

}
