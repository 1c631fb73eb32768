/*
 * Handles taps in the input-method picker list; only kind 0 has behaviour, and other kinds ignore
 * the click.
 */
package app.ime;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import picker.CandidateAdapter;
import picker.CandidateItem;

/**
 * kind picks the owner type: 0 the service.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final Object owner;
    public final int kind;

    public ItemClickHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                CangjieInputService current = AppGlobals.getService();
                CandidateItem row = (CandidateItem) ((CandidateAdapter) ((ListView) parent).getAdapter()).getItem(position);

                // A missing row gives a null id, which, like an empty id, dismisses the picker
                // instead of switching.
                String word = (row != null) ? row.inputMethod.getId() : null;

                if (word != null && !word.isEmpty()) {
                    CangjieInputService svc = (CangjieInputService) owner;
                    // The switch runs on the owner's task pool with a kind-6 ServiceTask as its
                    // callback; the globally held service is only used to dismiss the dialog.
                    ServiceTask callback = new ServiceTask(svc, 6);
                    svc.taskPool.execute(
                            new SwitchInputMethodTask(svc, svc, word, callback)
                    );
                } else {
                    current.pickerDialog.dismiss();
                    AppGlobals.scheduleDelayedTask();
                }
                break;
            }
        }
    }
}
