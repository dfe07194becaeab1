package com.app.rangebroadcast.util;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Auto sender: once Chat's auto broadcast has opened the message in the messaging app (Prefs
 * isService, not Pause or Stop, package pkg_name), presses that app's Send button once.
 */
public class WASenderAccSvc extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!Prefs.getBoolean("isService", false) || Prefs.getBoolean("Pause", false) || Prefs.getBoolean("Stop", false)) {
            return;
        }
        String pkg = Prefs.getString("pkg_name", "");
        if (event.getPackageName() == null || !pkg.equals(event.getPackageName().toString())) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        List<AccessibilityNodeInfo> send = root.findAccessibilityNodeInfosByViewId(pkg + ":id/send");
        // isService is cleared after the press, so each opened message is sent once.
        if (!send.isEmpty() && send.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            Prefs.putBoolean("isService", false);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
