package org.valnefen.midiserviceprovider;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.openide.util.NbPreferences;

/**
 * What the tests share: preferences whose listeners have heard of a change,
 * waiting for a condition, and whether a click plays on the audio device.
 */
public final class TestSupport {

    /**
     * Mixer name that clickPlaying looks for; the tests need a mixer of exactly this name on the
     * machine running them.
     */
    public static final String AUDIO_DEVICE = "default [default]";

    private TestSupport() {
    }

    /**
     * Puts a module preference and waits until the listeners registered
     * before this call have heard of it (they are called in order).
     */
    public static void put(Class<?> module, String key, Object value) throws InterruptedException {
        Preferences prefs = NbPreferences.forModule(module);
        CountDownLatch heard = new CountDownLatch(1);
        PreferenceChangeListener listener = evt -> {
            if (evt.getKey().equals(key)) {
                heard.countDown();
            }
        };
        prefs.addPreferenceChangeListener(listener);
        try {
            prefs.put(key, String.valueOf(value));
            // Preference listeners are called on a separate event thread, so the put returns
            // before they run; the latch waits for them.
            assertTrue("preference change not delivered", heard.await(5, TimeUnit.SECONDS));
        } finally {
            // Removed even on a timeout, so no latch listener stays on the node for later tests.
            prefs.removePreferenceChangeListener(listener);
        }
    }

    /**
     * Polls every 20 ms and fails the test once 5 seconds have passed without the condition
     * holding.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static boolean clickPlaying() {
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(AUDIO_DEVICE)) {
                for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
                    // Every source line of that mixer is taken as a DataLine; the click counts as
                    // playing while any of them runs.
                    if (((DataLine) line).isRunning()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
