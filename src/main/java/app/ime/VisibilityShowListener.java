/*
 * Sets bit 2 of the service's visibleComponent flags when a dialog shows and logs the new value;
 * DismissListener kind 0 clears that bit again.
 */
package app.ime;

import android.content.DialogInterface;

import util.StringUtils;

public final class VisibilityShowListener implements DialogInterface.OnShowListener {
	public final CangjieInputService component;

	public VisibilityShowListener(CangjieInputService component) {
		this.component = component;
	}

	@Override
	public void onShow(final DialogInterface dialog) {
		component.visibleComponent |= 2;
		StringUtils.log("visibleComponent",
				"Changed to " + component.visibleComponent + " [4043]");
	}
}
