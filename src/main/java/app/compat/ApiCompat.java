/*
 * Static wrappers each make one Android framework call, forwarding their arguments unchanged and
 * returning the framework's result, if there is one.
 */
package app.compat;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class ApiCompat {
    public static MediaRecorder createMediaRecorder(Context context) {
        // Uses the MediaRecorder constructor that takes a Context.
        return new MediaRecorder(context);
    }

    /**
     * The returned builder is the one that the setContent helpers below configure.
     */
    public static ContentInfo.Builder newContentInfoBuilder(ClipData contents, int source) {
        ContentInfo.Builder builder = new ContentInfo.Builder(contents, source);
        return builder;
    }

    public static RoundedCorner getTopLeftCorner(WindowInsets insets) {
        // 0 is WindowInsets' rounded-corner position for the top-left corner.
        return insets.getRoundedCorner(0);
    }

    public static void setExpeditedJob(JobInfo.Builder builder) {
        // Marks the job being built as expedited.
        builder.setExpedited(true);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri contentUri) {
        builder.setLinkUri(contentUri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle value) {
        builder.setExtras(value);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets insets) {
        // 1 is the rounded-corner position for the top-right corner.
        return insets.getRoundedCorner(1);
    }
}
