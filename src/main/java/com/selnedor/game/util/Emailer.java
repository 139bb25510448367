package com.selnedor.game.util;

import com.selnedor.game.shared.GameActivityBaseCore;

/**
 * Sends again an email that waited for the storage permission (request EMAIL_WRITE_EXTERNAL_STORAGE_REQUEST_ID).
 */
public class Emailer {
	private final GameActivityBaseCore m_activity;

	public Emailer(GameActivityBaseCore activity) {
		m_activity = activity;
	}

	// Nothing in this version asks for a first email, so none waits to be sent again.
	public void resend() {
	}
}
