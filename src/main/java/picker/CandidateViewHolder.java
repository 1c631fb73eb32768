/*
 * Finds the four child views of an inflated picker row once, so that a recycled row is rebound
 * through these fields without searching its view tree again.
 */
package picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one picker row.
 */
public final class CandidateViewHolder {
    public final View rootView;
    public final ImageView iconView;
    public final TextView labelView;
    public final TextView nameView;
    public final TextView wordsView;

    /**
     * rootView is the inflated input_method_picker_item layout, which is expected to hold all four
     * ids.
     */
    public CandidateViewHolder(View rootView) {
        this.rootView = rootView;
        this.iconView = (ImageView) rootView.findViewById(com.lorvovan.android.R.id.picker_item_icon);
        this.labelView = (TextView) rootView.findViewById(com.lorvovan.android.R.id.picker_item_label);
        this.nameView = (TextView) rootView.findViewById(com.lorvovan.android.R.id.picker_item_name);
        this.wordsView = (TextView) rootView.findViewById(com.lorvovan.android.R.id.picker_item_words);
    }
}
