// Stand-in for Evernote android-job's JobCreator: makes the Job for a tag, or null if the tag is not its own.
package com.evernote.android.job;

public interface JobCreator {
    Job create(String tag);
}
