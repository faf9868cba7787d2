// Stand-in for Evernote android-job's JobApi: the scheduling back ends that JobConfig can switch off.
package com.evernote.android.job;

public enum JobApi {
    WORK_MANAGER
}
