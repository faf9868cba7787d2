package io.pelradex.sdk.models.performance;

/**
 * One performance measure (such as the frame rate) over the samples taken since the last
 * heartbeat.
 */
public class PerformanceMetric {
    public String name;
    public double min;
    public double max;
    public double average;

    /**
     * Takes values that are already aggregated. For example, samples of 50 and 60 give a min of
     * 50, a max of 60 and an average of 55.
     */
    public PerformanceMetric(String name, double min, double max, double average) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.average = average;
    }
}
