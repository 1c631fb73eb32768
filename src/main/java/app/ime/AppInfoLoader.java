/*
 * Callable running one of three jobs chosen by kind; what first and second hold depends on that
 * kind. Kind 0 resets a candidate row's touch state, opens the input method picker and returns
 * whether that call completed without throwing. Kind 1 loads an input method's label, and any
 * other kind loads an input method's icon, which is what the two-argument constructor always
 * selects.
 */
package app.ime;

import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodInfo;

import com.lorvovan.android.latinBaseKeyboard.CandidateRowState$CandidateRowView;

import java.util.concurrent.Callable;

import picker.CandidateItem;

public final class AppInfoLoader implements Callable<Object> {
	public final int kind;
	public final Object first;
	public final Object second;

	public AppInfoLoader(InputMethodInfo inputMethodInfo, PackageManager packageManager) {
		this.kind = 2;
		this.first = inputMethodInfo;
		this.second = packageManager;
	}

	@Override
	public Object call() {
		boolean success = true;
		switch (kind) {
		case 0:
			CandidateRowState$CandidateRowView clusterView = (CandidateRowState$CandidateRowView)first;
			if (clusterView != null) {
				// A null row is skipped, but the picker still opens.
				clusterView.pendingTouchHighlight = true;
				clusterView.pressedWord = null;
			}
			try {
				CangjieInputService.showInputMethodPicker((CangjieInputService)second);
			} catch (Throwable e) {
				success = false;
			}
			return success;
		case 1:
			return ((CandidateItem)second).inputMethod.loadLabel((PackageManager)first);
		default:
			return ((InputMethodInfo)first).loadIcon((PackageManager)second);
		}
	}

	/**
	 * Arguments arrive second-then-first; kind 1 needs first to be a PackageManager and second a
	 * CandidateItem.
	 */
	public AppInfoLoader(Object second, Object first, int kind) {
		this.kind = kind;
		this.second = second;
		this.first = first;
	}
}
