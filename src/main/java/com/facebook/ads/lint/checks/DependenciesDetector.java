/*
 * Lint check that, after each Gradle file is checked, looks through the library dependencies of
 * the project's current build variant for the Audience Network SDK and its mediation adapter.
 * afterCheckFile gets the dependency set from getCompileDependencies and scans it for both
 * coordinates. When the SDK is present it hands both to checkAdapter. checkAdapter uses
 * isValidVersion to compare major and minor versions and reports a warning located at the
 * adapter's declaration.
 */
package com.facebook.ads.lint.checks;

import com.android.builder.model.AndroidLibrary;
import com.android.builder.model.Dependencies;
import com.android.builder.model.MavenCoordinates;
import com.android.builder.model.Variant;
import com.android.tools.lint.detector.api.Category;
import com.android.tools.lint.detector.api.Context;
import com.android.tools.lint.detector.api.Detector;
import com.android.tools.lint.detector.api.Implementation;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.LintUtils;
import com.android.tools.lint.detector.api.Location;
import com.android.tools.lint.detector.api.Project;
import com.android.tools.lint.detector.api.Scope;
import com.android.tools.lint.detector.api.Severity;

import java.text.MessageFormat;
import java.util.Collection;

public class DependenciesDetector extends Detector implements Detector.GradleScanner {

    private static final Implementation IMPLEMENTATION = new Implementation(
            DependenciesDetector.class,
            Scope.GRADLE_SCOPE);

    /**
     * This is the single issue ANIssueRegistry returns; it is reported at warning severity with
     * priority 7 on Lint's 1–10 scale.
     */
    public static final Issue ADAPTER_VERSION_ISSUE = Issue.create(
            "FBAdapterVersionMismatch",
            "Audience Network version may not work with the Audience Network SDK",
            "Adapters are certified with specific versions of the SDK. Ensure to use the same major and minor version for both. " +
                    "Please visit https://developers.google.com/admob/android/facebook#android_studio_integration_recommended " +
                    "for further details.",
            Category.CORRECTNESS,
            7,
            Severity.WARNING,
            IMPLEMENTATION);

    @Override
    public void afterCheckFile(Context context) {
        Dependencies compileDependencies = getCompileDependencies(context.getProject());
        // A non-Gradle project or one with no selected variant yields null, so nothing is scanned
        // or reported.
        if (compileDependencies == null) return;

        MavenCoordinates sdk = null;
        MavenCoordinates adapter = null;
        Collection<AndroidLibrary> androidLibraries = compileDependencies.getLibraries();
        // If several libraries match the same coordinates, the last one seen overwrites the
        // earlier one.
        for (AndroidLibrary library : androidLibraries) {
            MavenCoordinates coordinates = library.getResolvedCoordinates();
            if (coordinates.getGroupId().equals("com.facebook.android") && coordinates.getArtifactId().equals("audience-network-sdk")) {
                sdk = coordinates;
            } else if (coordinates.getGroupId().equals("com.google.ads.mediation") && coordinates.getArtifactId().equals("facebook")) {
                adapter = coordinates;
            }
        }

        // Without the SDK there is nothing to compare against, so an adapter on its own is never
        // reported.
        if (sdk != null) {
            checkAdapter(context, sdk, adapter);
        }
    }

    /**
     * Reports a warning when the adapter's major and minor version differ from the SDK's.
     */
    private void checkAdapter(Context context, MavenCoordinates sdk, MavenCoordinates adapter) {
        // A missing adapter also produces no warning.
        if (adapter != null && !isValidVersion(sdk.getVersion(), adapter.getVersion())) {
            String coordinatesString = MessageFormat.format(
                    "{0}:{1}:{2}",
                    adapter.getGroupId(),
                    adapter.getArtifactId(),
                    adapter.getVersion());
            // The full group:artifact:version string is what Lint searches for in the project's
            // Gradle files to place the warning on the adapter's declaration.
            Location location = LintUtils.guessGradleLocation(context.getClient(), context.getProject().getDir(),
                    coordinatesString);
            String message = MessageFormat.format(
                    "Version compatibility mismatch: SDK {0}, adapter {1}",
                    sdk.getVersion(),
                    adapter.getVersion());
            context.report(ADAPTER_VERSION_ISSUE, location, message);
        }
    }

    /**
     * Ensures that the Major and Minor version of two versions match.
     * @return True if the major and minor versions match or either can't be parsed, false if they do not match
     */
    public static boolean isValidVersion(String version1, String version2) {
        // The dot is escaped because split takes a regex. For example, "4.99.1" and "4.99.3"
        // match, while "5.0.0" and "4.99.0" do not.
        String[] parts1 = version1.split("\\.");
        // A version like "5" has fewer than two parts, so it is treated as compatible rather than
        // flagged.
        if (parts1.length < 2) return true;

        String[] parts2 = version2.split("\\.");
        if (parts2.length < 2) return true;

        // This is a plain string comparison, so "01" and "1" count as different.
        return parts1[0].equals(parts2[0]) && parts1[1].equals(parts2[1]);
    }

    public static Dependencies getCompileDependencies(Project project) {
        if (!project.isGradleProject()) return null;

        Variant variant = project.getCurrentVariant();
        if (variant == null) return null;

        // Only the main artifact's dependencies are checked, not those of test artifacts.
        return variant.getMainArtifact().getDependencies();
    }
}
