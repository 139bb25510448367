/*
 * Shares a message with file attachments through a send-multiple intent and reports completion to
 * native code. The path-based share stores its arguments in m_context so that retry_share can send
 * the same share again. It then turns each non-null path into a FileProvider content Uri under the
 * authority package name plus ".provider", and hands the list to the Uri overload. That overload
 * builds the intent and starts it. onActivityResult must be fed the activity's results; it claims
 * the share request code and posts nativeOnShareExecuted to the GL thread.
 */
package com.selnedor.game.util;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;
import java.util.ArrayList;

public final class ShareSupport {

    /**
     * Holds the arguments of the most recent path-based share so that retry_share can replay them
     * unchanged.
     */
    private class Context
    {
        public String[] recipients;
        public String subject;
        public String msg;
        public String[] attachments;

        public void reset(String[] _recipients, String _subject, String _msg, String[] _attachments) {
            recipients = _recipients;
            subject = _subject;
            msg = _msg;
            attachments = _attachments;
        }

        public Context(String[] _recipients, String _subject, String _msg, String[] _attachments)
        {
            recipients = _recipients;
            subject = _subject;
            msg = _msg;
            attachments = _attachments;
        }
    }

    private final static String TAG = "ShareSupport";
    private final static int RC_SHARE_IMAGE = 30303;

    private final GameActivityBaseCore m_owner_activity;
    /**
     * Null until the first path-based share, so retry_share does nothing before then.
     */
    private Context m_context = null;

    public ShareSupport(GameActivityBaseCore owner_activity)
    {
        m_owner_activity = owner_activity;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (m_owner_activity == null) {
            return false;
        }
        boolean consumed = false;
        // Neither resultCode nor data is examined, so any return from the share activity,
        // including a cancel, is reported to native code as true.
        if (requestCode == RC_SHARE_IMAGE) {
            consumed = true;
            m_owner_activity.runOnGlThreadUICritical(new Runnable() {
                public void run() {
                    nativeOnShareExecuted(true);
                }
            });

        }
        return consumed;
    }

    public native void nativeOnShareExecuted(boolean a_ok);

    public final void retry_share() {
        if (m_context != null) {
            share(m_context.recipients, m_context.subject, m_context.msg, m_context.attachments);
        }
    }

    public final void share(String[] _recipients, String _subject, String _msg, String[] _attachments) {
        // The raw paths are stored before conversion, so a retry converts them to Uris again.
        // _attachments must not be null.
        m_context = new Context(_recipients, _subject, _msg, _attachments);

        ArrayList<Uri> uriList = new ArrayList<>();

        for(String attachment : _attachments) {
            if (attachment != null) {
                // Null entries are skipped, so {"a.png", null} yields a single Uri. getUriForFile
                // throws IllegalArgumentException for a file outside the provider's configured
                // roots.
                Uri imageUri = FileProvider.getUriForFile(m_owner_activity,
                        m_owner_activity.getApplicationContext().getPackageName()
                        + ".provider", new File(attachment));
                uriList.add(imageUri);
            }
        }

        share(_recipients, _subject, _msg, uriList );
    }

    /**
     * Returns silently when there is no owner activity, and in that case no native callback
     * follows.
     */
    public final void share(String[] _recipients, String _subject, String _msg, ArrayList<Uri> _uriList) {

        if (m_owner_activity == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, _recipients);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, _msg);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, _uriList);
        // Grants the receiving app read access to the content Uris in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        m_owner_activity.startActivityForResult(shareIntent, RC_SHARE_IMAGE);
    }
}
