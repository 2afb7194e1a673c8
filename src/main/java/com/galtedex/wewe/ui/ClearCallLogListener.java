package com.galtedex.wewe.ui;

import myobfuscated.DialogCallback;

/** Confirming deletes the page's number from the call log and reloads the list. */
public class ClearCallLogListener implements DialogCallback {
	private final CallDetailsActivity page;

	public ClearCallLogListener(CallDetailsActivity page) {
		this.page = page;
	}

	@Override
	public void onClick() {
		page.callLogDao.delete(page.phoneNumber);
		page.handler.sendEmptyMessage(0);
	}
}
