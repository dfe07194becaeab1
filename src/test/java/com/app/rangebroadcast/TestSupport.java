package com.app.rangebroadcast;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's part (installed apps, seeded stand-ins) and waiting for callbacks. */
public class TestSupport {

    /** Firestore's stand-in, emptied and loaded from the seed file in stubs/. */
    public static void seedFirestore() {
        System.setProperty("firestore.seed", "stubs/data/firestore-seed.json");
        FirebaseFirestore.reset();
    }

    /** Installs a messaging app whose chat screen opens api.whatsapp.com links. */
    public static void installWhatsApp(String pkg) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager shadow = shadowOf(pm);
        ComponentName chat = new ComponentName(pkg, pkg + ".Conversation");
        shadow.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadow.addIntentFilterForActivity(chat, filter);
    }

    /** Runs the main looper until the stand-ins' callbacks and the views' posts have run. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Waits (up to 30 s: a first Glide load is slow here) until the view shows a loaded file, not a resource. */
    public static Drawable loadedFile(ImageView view) throws InterruptedException {
        for (int n = 0; n < 300; n++) {
            Drawable drawable = view.getDrawable();
            if (drawable != null && shadowOf(drawable).getCreatedFromResId() <= 0) {
                return drawable;
            }
            Thread.sleep(100);
            idle();
        }
        return null;
    }
}
