package com.sydalio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sydalio.service.SydalioService;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The localization stand-in on the example's answers (examples/sydalio/service), and a wait for
 * background work that runs the main looper meanwhile.
 */
final class SydalioTesting {

    static SydalioService startService() throws IOException {
        // The example settings' apiSecret.
        SydalioService service = new SydalioService(new File("examples/sydalio/service"), "demo-secret");
        // The property is process-wide, so it stays set for every later test in the same JVM.
        System.setProperty("sydalio.baseUrl", service.baseUrl());
        return service;
    }

    /**
     * Runs the main looper between checks so work posted to it can make the condition true; fails
     * after 10 s.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs what the finishing work posted to the main looper on its way out.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
