package com.sylato.fleksy.downloads;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;

final class DownloadProgressListener implements ProgressListener {
    final FileDownloadTask task;

    DownloadProgressListener(FileDownloadTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void progressChanged(ProgressEvent event) {
        double percentTransferred = this.task.download.getProgress().getPercentTransferred();

        // Completed events are only stored for onPostExecute. Others are broadcast when the
        // whole percent rises, e.g. from 42 to 43.1 but not to 42.9, or while still at 0 and not
        // cancelled.
        if (event.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
            this.task.lastEvent = event;
        } else {
            if ((((int) percentTransferred) - this.task.lastPercent > 0) || (this.task.lastPercent == 0 && (!this.task.isCancelled()))) {
                this.task.owner.broadcastProgress(this.task.languageCode, event.getEventCode(), percentTransferred, 0);
                this.task.lastPercent = (int) percentTransferred;
            }
            boolean abortable = this.task.abortable;

            if (!abortable) {
                // Once true, abortable stays true.
                this.task.abortable = (event.getEventCode() == 0);
            }
        }
    }
}
