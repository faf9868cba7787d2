package com.facebook.ads.lint.checks;

import com.android.builder.model.AndroidArtifact;
import com.android.builder.model.AndroidLibrary;
import com.android.builder.model.Dependencies;
import com.android.builder.model.MavenCoordinates;
import com.android.builder.model.Variant;
import com.android.tools.lint.client.api.JavaParser;
import com.android.tools.lint.client.api.LintClient;
import com.android.tools.lint.client.api.LintDriver;
import com.android.tools.lint.client.api.LintRequest;
import com.android.tools.lint.client.api.UastParser;
import com.android.tools.lint.client.api.XmlParser;
import com.android.tools.lint.detector.api.Context;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.LintFix;
import com.android.tools.lint.detector.api.Location;
import com.android.tools.lint.detector.api.Project;
import com.android.tools.lint.detector.api.Scope;
import com.android.tools.lint.detector.api.Severity;
import com.android.tools.lint.detector.api.TextFormat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Does Lint's part for the Audience Network rule: a Gradle project whose current variant has the
 * dependencies given as arguments (group:artifact:version each), Lint's driver running the registry's
 * issues on its build.gradle, each report printed as one line.
 */
public class LintExample {

    /**
     * Arguments are group:artifact:version strings; prints one report per line.
     */
    public static void main(String[] args) throws Exception {
        for (String report : run(args)) {
            System.out.println(report);
        }
    }

    /** Runs the registry's issues on a project with these dependencies; returns the reports. */
    static List<String> run(String... dependencies) throws Exception {
        File dir = Files.createTempDirectory("lint-project").toFile();
        StringBuilder gradle = new StringBuilder("dependencies {\n");
        List<AndroidLibrary> libraries = new ArrayList<>();
        for (String dependency : dependencies) {
            gradle.append("    implementation '").append(dependency).append("'\n");
            // Only the first three colon parts reach the model. Fewer throw
            // ArrayIndexOutOfBoundsException; extra parts appear only in build.gradle.
            String[] parts = dependency.split(":");
            MavenCoordinates coordinates = model(MavenCoordinates.class,
                    Map.of("getGroupId", parts[0], "getArtifactId", parts[1], "getVersion", parts[2]));
            libraries.add(model(AndroidLibrary.class, Map.of("getResolvedCoordinates", coordinates)));
        }
        gradle.append("}\n");
        File buildFile = new File(dir, "build.gradle");
        Files.writeString(buildFile.toPath(), gradle);
        // deleteOnExit removes in reverse order of registration, so the file goes before its
        // directory, which must be empty to be deleted.
        dir.deleteOnExit();
        buildFile.deleteOnExit();

        // getLibraries holds one proxied library per argument, in argument order.
        Dependencies compile = model(Dependencies.class, Map.of("getLibraries", libraries));
        AndroidArtifact mainArtifact = model(AndroidArtifact.class, Map.of("getDependencies", compile));
        Variant variant = model(Variant.class, Map.of("getMainArtifact", mainArtifact));

        List<String> reports = new ArrayList<>();
        LintClient client = new ReportingClient(reports);
        // The project reports itself as a Gradle project and returns the proxied variant in place
        // of a real build model.
        Project project = new Project(client, dir, dir) {
            @Override
            public boolean isGradleProject() {
                return true;
            }

            @Override
            public Variant getCurrentVariant() {
                return variant;
            }
        };
        // Gradle scope only; the client returns no XML, Java or UAST parser.
        LintRequest request = new LintRequest(client, List.of(buildFile))
                .setProjects(List.of(project))
                .setScope(Scope.GRADLE_SCOPE);
        new LintDriver(new ANIssueRegistry(), client, request).analyze();
        return reports;
    }

    /** A builder-model object that answers each named getter with the given value. */
    private static <T> T model(Class<T> type, Map<String, Object> answers) {
        // Getters missing from the map answer null, so one with a primitive return type throws
        // NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answers.get(method.getName())));
    }

    /** Lint's client: keeps each report as "file:line: Severity: message [id]". */
    private static class ReportingClient extends LintClient {
        private final List<String> reports;

        ReportingClient(List<String> reports) {
            this.reports = reports;
        }

        @Override
        public void report(Context context, Issue issue, Severity severity, Location location, String message,
                           TextFormat format, LintFix fix) {
            String where = location.getFile().getName();
            // Lint lines are 0-based, so 1 is added. A location with no start gives the file name
            // alone.
            if (location.getStart() != null) {
                where += ":" + (location.getStart().getLine() + 1);
            }
            reports.add(where + ": " + severity.getDescription() + ": " + message + " [" + issue.getId() + "]");
        }

        @Override
        public void log(Severity severity, Throwable exception, String format, Object... args) {
            // A null format prints the exception instead.
            System.err.println(severity + ": " + (format != null ? String.format(format, args) : exception));
        }

        @Override
        public XmlParser getXmlParser() {
            return null;
        }

        @Override
        public JavaParser getJavaParser(Project project) {
            return null;
        }

        @Override
        public UastParser getUastParser(Project project) {
            return null;
        }

        @Override
        public CharSequence readFile(File file) {
            try {
                return Files.readString(file.toPath());
            } catch (IOException e) {
                // An unreadable file reads as empty text.
                return "";
            }
        }
    }
}
