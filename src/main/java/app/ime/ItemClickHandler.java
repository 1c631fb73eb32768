package app.ime;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import app.popup.DropdownHelper;
import app.popup.ListPopup;

import app.widget.SpinnerView;

import app.picker.CandidateAdapter;
import app.picker.CandidateItem;

/**
 * kind picks the owner type: 0 the service, 1 ListPopup, 2 SearchView, any other SpinnerView.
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
            case 1: {
                ListPopup p = (ListPopup) owner;
                p.listView.setSelection(position);
                // The click is forwarded only when the list has a listener. The popup closes
                // either way.
                if (p.listView.getOnItemClickListener() != null) {
                    p.listView.performItemClick(
                            view, position, p.adapter.getItemId(position)
                    );
                }
                p.dismiss();
                break;
            }
            case 2: {
                SearchView v = (SearchView) owner;
                v.o(position);
                SearchView.SearchAutoComplete textField = v.q;
                // After a suggestion is chosen, the keyboard and dropdown are both closed.
                textField.setImeVisibility(false);
                textField.dismissDropDown();
                break;
            }
            case 0: {
                CangjieInputService current = ServiceLocator.getService();
                CandidateItem row = (CandidateItem) ((CandidateAdapter) ((ListView) parent).getAdapter()).getItem(position);

                // The row's view id is taken as the word. A null or empty id closes the picker
                // instead.
                String word = (row != null) ? row.view.getId() : null;

                if (word != null && !word.isEmpty()) {
                    CangjieInputService svc = (CangjieInputService) owner;
                    TaskCallback callback = new TaskCallback(svc, 6);
                    // The word is loaded on the task pool, with a kind-6 callback on the service.
                    svc.taskPool.execute(
                            new SuggestionLoader(svc, svc, word, callback)
                    );
                } else {
                    current.pickerDialog.dismiss();
                    ServiceLocator.scheduleDelayedTask();
                }
                break;
            }
            default: {
                View boundView = null;
                SpinnerView spin = (SpinnerView) owner;
                Object selectedItem;
                // A negative position takes the dropdown's selected item, or null when the popup
                // is hidden.
                if (position < 0) {
                    DropdownHelper popup = spin.popup;
                    Object shownItem;
                    if (!popup.popupWindow.isShowing()) {
                        shownItem = null;
                    } else {
                        shownItem = popup.dropDownList.getSelectedItem();
                    }

                    selectedItem = shownItem;
                } else {
                    selectedItem = spin.getAdapter().getItem(position);
                }

                SpinnerView.applySelection(spin, selectedItem);
                AdapterView.OnItemClickListener listener = spin.getOnItemClickListener();
                DropdownHelper popup = spin.popup;
                if (listener != null) {
                    // A missing view or negative position is rebuilt from the dropdown. A hidden
                    // popup yields a null view, position -1 and id Long.MIN_VALUE.
                    if (view == null || position < 0) {
                        view = popup.popupWindow.isShowing()
                                ? popup.dropDownList.getSelectedView() :
                                boundView;

                        if (!popup.popupWindow.isShowing()) {
                            position = -1;
                        } else {
                            position = popup.dropDownList.getSelectedItemPosition();
                        }

                        if (!popup.popupWindow.isShowing()) {
                            id = Long.MIN_VALUE;
                        } else {
                            id = popup.dropDownList.getSelectedItemId();
                        }
                    }

                    listener.onItemClick(popup.dropDownList, view, position, id);
                }

                // Dismissed even when no listener is set.
                popup.dismiss();
            }
        }
    }
}
