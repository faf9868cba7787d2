/*
 * Samples are grouped by metric name, and one shared lock guards them. populatePerformanceMetrics
 * must run before clearMetrics, or the interval's samples are lost unreported.
 */
package io.pelradex.sdk.utils.performance;

import android.content.Context;
import android.os.Debug;

import io.pelradex.sdk.models.performance.PerformanceMetric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects performance samples between two heartbeats: the app's memory use in MB (every 9900 ms,
 * recordPerformanceStats) and the frame rate that the game reports (recordFPSValue). The heartbeat
 * sends the minimum, maximum and average of each, then clears them.
 */
public class PerformanceUtil {

    /**
     * Lazily created singleton. The volatile field and the double check make sure that only one
     * instance is built when threads race.
     */
    private static volatile PerformanceUtil mInstance = null;

    /**
     * LinkedHashMap keeps metrics in the order of their first sample, so memory comes before fps
     * when memory was recorded first.
     */
    private final Map<String, ArrayList<Double>> samples = new LinkedHashMap<>();

    public static PerformanceUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PerformanceUtil.class) {
                if (mInstance == null) {
                    mInstance = new PerformanceUtil();
                }
            }
        }
        return mInstance;
    }

    public void recordPerformanceStats() {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is the used Java heap (total minus free) plus the allocated native heap.
        long usedBytes = runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize();
        // Bytes become MB by dividing by 1,048,576. For example, 52,428,800 bytes gives 50.0.
        addSample("memory", usedBytes / (1024.0 * 1024.0));
    }

    public void recordFPSValue(double fps) {
        addSample("fps", fps);
    }

    public synchronized ArrayList<PerformanceMetric> populatePerformanceMetrics() {
        ArrayList<PerformanceMetric> metrics = new ArrayList<>();
        for (Map.Entry<String, ArrayList<Double>> entry : samples.entrySet()) {
            double min = Double.MAX_VALUE;
            // The maximum starts at -Double.MAX_VALUE, not Double.MIN_VALUE, because MIN_VALUE is
            // the smallest positive double and would beat negative samples.
            double max = -Double.MAX_VALUE;
            double sum = 0;
            for (double value : entry.getValue()) {
                min = Math.min(min, value);
                max = Math.max(max, value);
                sum += value;
            }
            // A list exists only once addSample has put a value in it, so the size is never 0
            // here. For fps samples 30 and 60, the result is min 30, max 60, average 45.
            metrics.add(new PerformanceMetric(entry.getKey(), min, max, sum / entry.getValue().size()));
        }
        return metrics;
    }

    public synchronized void clearMetrics() {
        samples.clear();
    }

    /**
     * Synchronized with the reader and clearMetrics, so a sample from another thread never lands
     * in a list that is being read or cleared.
     */
    private synchronized void addSample(String name, double value) {
        ArrayList<Double> values = samples.get(name);
        if (values == null) {
            values = new ArrayList<>();
            samples.put(name, values);
        }
        values.add(value);
    }
}
