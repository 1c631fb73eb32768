/*
 * Dialog whose four setter overrides only forward to Dialog unchanged; the list preference click
 * handler builds its option dialog from it.
 */
package app.settings.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class PlainDialog extends Dialog {
	@Override
	public final void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	@Override
	public final void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}

	@Override
	public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);
	}

	@Override
	public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}

	public PlainDialog(Context context) {
		super(context);
	}
}
