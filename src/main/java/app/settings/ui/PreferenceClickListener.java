/*
 * Click handler with three jobs chosen by kind. Kind 0 opens a CustomListPreference's choice
 * dialog. It builds the dialog, list, adapter and header only when no earlier dialog is still
 * reachable through the weak dialogRef. It then marks and scrolls to the current value and shows
 * the dialog. The other kinds pass a tapped emoji view and its emoji to that view's board as weak
 * references and call the board's handleAction with a kind-specific code.
 */
package app.settings.ui;

import app.ime.DismissListener;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvovan.android.R;
import com.lorvovan.android.preference.CenterLayoutManager;
import com.lorvovan.android.preference.CustomListPreference;

import java.lang.ref.WeakReference;

import emojiview.EmojiItemView;
import emojiview.EmojiPointerView;
import emojiview.EmojiViewBoard;

public final class PreferenceClickListener implements View.OnClickListener {
	public final int kind;
	public final Object owner;

	public PreferenceClickListener(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
		case 0:
			CustomListPreference preference = (CustomListPreference)owner;
			Dialog dialog = preference.dialogRef == null ? null : (Dialog)preference.dialogRef.get();
			if (dialog == null) {
				Context context = preference.getContext();
				Dialog d = new PlainDialog(context);
				dialog = d;
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.dynamic_pref_dialog_layout);
				TextView dialogTitle = d.findViewById(R.id.dynamic_pref_dialog_title);
				ViewGroup dialogHeader = d.findViewById(R.id.dynamic_pref_title_header);
				TextView messageText = d.findViewById(R.id.dynamic_pref_dialog_message);
				ViewGroup listContainer = d.findViewById(R.id.list_container);
				Window window = d.getWindow();
				if (window != null) {
					window.setWindowAnimations(android.R.style.Animation);
				}
				// A new RecyclerView and adapter replace the preference's earlier ones on each
				// rebuild, while the shared view pool keeps recycled rows available across
				// rebuilds.
				preference.recyclerView = new RecyclerView(context, null);
				preference.recyclerView.setItemAnimator(null);
				CenterLayoutManager layoutManager = new CenterLayoutManager(context, RecyclerView.VERTICAL);
				preference.recyclerView.setLayoutManager(layoutManager);
				preference.recyclerView.setRecycledViewPool(preference.viewPool);
				layoutManager.setRecycleChildrenOnDetach(true);
				layoutManager.setInitialPrefetchItemCount(16);
				layoutManager.setItemPrefetchEnabled(true);
				preference.adapter = new ListOptionAdapter(preference, preference.entries);
				// Set before setAdapter so each holder's click listener receives it when rows are
				// created.
				preference.adapter.listener = new PreferenceSummaryProvider(preference);
				preference.recyclerView.setAdapter(preference.adapter);
				preference.recyclerView.setHasFixedSize(true);
				RecyclerView recyclerView = preference.recyclerView;
				listContainer.removeAllViews();
				listContainer.addView(recyclerView);
				messageText.setVisibility(View.GONE);
				View headerView = LayoutInflater.from(context).inflate(R.layout.pref_dialog_title_header_layout, null);
				TextView headerLabel = headerView.findViewById(R.id.pref_dialog_header_title);
				headerLabel.setText(preference.getTitle());
				dialogHeader.removeAllViews();
				dialogHeader.addView(headerView);
				dialogTitle.setVisibility(View.GONE);
				// DismissListener kind 1 nulls dialogRef on dismiss, so the next click rebuilds
				// everything.
				d.setOnDismissListener(new DismissListener(1, preference));
				d.show();
				// Held weakly; once the dialog is collected, the next click builds a new one.
				preference.dialogRef = new WeakReference<>(d);
			}
			String value = preference.getValue();
			preference.value = value;
			// A value missing from the preference's values gives a negative index, leaving
			// selection and scroll position unchanged.
			int index = preference.indexOfValue(value);
			if (index >= 0) {
				preference.adapter.selected = index;
				preference.adapter.notifyDataSetChanged();
				CenterLayoutManager layoutManager = (CenterLayoutManager)preference.recyclerView.getLayoutManager();
				if (layoutManager != null) {
					layoutManager.smoothScrollToPosition(preference.recyclerView, null, index);
				}
			}
			dialog.show();
			break;
		case 1: {
			EmojiPointerView emojiPointerView = (EmojiPointerView)owner;
			EmojiViewBoard viewBoard = emojiPointerView.getEmojiViewBoard();
			viewBoard.emojiViewRef = new WeakReference<>(emojiPointerView);
			viewBoard.emojiRef = new WeakReference<>(emojiPointerView.emoji);
			viewBoard.handleAction(12354);
		} break;
		default: {
			EmojiItemView emojiItemView = (EmojiItemView)owner;
			EmojiViewBoard emojiViewBoard = emojiItemView.getEmojiViewBoard();
			// When the item view has no board, the tap does nothing.
			if (emojiViewBoard != null) {
				emojiViewBoard.emojiViewRef = new WeakReference<>(emojiItemView.sourceView);
				emojiViewBoard.emojiRef = new WeakReference<>(emojiItemView.emoji2);
				emojiViewBoard.handleAction(12353);
			}
		}
		}
	}
}
