package com.app.rangebroadcast.util;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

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
        AccessibilityNodeInfo send = findById(getRootInActiveWindow(), pkg + ":id/send");
        // isService is cleared after the press, so each opened message is sent once.
        if (send != null && send.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            Prefs.putBoolean("isService", false);
        }
    }

    /** The first node of the window's tree, depth first, whose view id is viewId. */
    private AccessibilityNodeInfo findById(AccessibilityNodeInfo node, String viewId) {
        if (node == null || viewId.equals(node.getViewIdResourceName())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findById(node.getChild(i), viewId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }
}
