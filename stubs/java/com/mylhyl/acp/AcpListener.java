// Stand-in for com.mylhyl.acp (runtime permissions): small working replacement, members as the app calls them.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    void onGranted();

    void onDenied(List<String> permissions);
}
