package com.facebook.ads.lint.checks;

import com.android.tools.lint.client.api.IssueRegistry;
import com.android.tools.lint.detector.api.Issue;

import java.util.Collections;
import java.util.List;

/**
 * Class which registers the custom Audience Network Lint Checks.
 */

public class ANIssueRegistry extends IssueRegistry {
    @Override
    public List<Issue> getIssues() {
        // Only the adapter version check is registered, so lint runs no other custom issue from
        // this registry.
        return Collections.singletonList(DependenciesDetector.ADAPTER_VERSION_ISSUE);
    }
}
