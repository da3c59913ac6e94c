/*
 * Holds a process-wide apiClient reference and runs a static setup block when the class is first
 * loaded.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public abstract class AppRuntime {
    /**
     * The field is volatile, so a client stored by one thread is visible to every other thread
     * that reads it.
     */
    public static volatile OkHttpClient apiClient;

    static {
        new Handler(Looper.getMainLooper());
        Executors.newFixedThreadPool(4);
        new BitmapCache(0x1000000);
    }
}
