package com.facebook.ads.lint.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class DependenciesDetectorTest {

    private static final String SDK = "com.facebook.android:audience-network-sdk:";
    private static final String ADAPTER = "com.google.ads.mediation:facebook:";

    @Test
    public void adapterOfAnotherMajorMinorThanTheSdkIsReported() throws Exception {
        List<String> reports = LintExample.run(SDK + "4.99.1", ADAPTER + "5.2.0.0");

        assertEquals(List.of("build.gradle:3: Warning: Version compatibility mismatch: SDK 4.99.1, adapter 5.2.0.0"
                + " [FBAdapterVersionMismatch]"), reports);
        assertEquals(List.of(), LintExample.run(SDK + "4.99.1", ADAPTER + "4.99.3.0"));
    }

    @Test
    public void versionsMatchOnTheirFirstTwoParts() {
        // Only the first two dot parts are compared. "+" matches any adapter, and an adapter with
        // one part passes.
        assertTrue(DependenciesDetector.isValidVersion("4.99.1", "4.99.3"));
        assertFalse(DependenciesDetector.isValidVersion("4.99", "4.98"));
        assertFalse(DependenciesDetector.isValidVersion("4.99", "5.99"));
        assertTrue(DependenciesDetector.isValidVersion("+", "5.2"));
        assertTrue(DependenciesDetector.isValidVersion("4.99", "5"));
    }
}
