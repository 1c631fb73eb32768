/*
 * Gives the picker list its rows. A row view is inflated only when none is recycled, and its view
 * holder rides on the view's tag. Each position is bound by an InputTask run on the calling thread
 * before the view is returned.
 */
package picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import R.InputTask;

/**
 * The rows of the input-method picker; each row is bound by InputTask kind 2.
 */
public final class CandidateAdapter extends ArrayAdapter {

    public CandidateAdapter(Context context) {
        // Resource 0, because getView inflates every row itself.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CandidateViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(com.lorvovan.android.R.layout.input_method_picker_item, parent, false);
            holder = new CandidateViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CandidateViewHolder) view.getTag();
        }
        new InputTask(this, position, holder).run();
        return view;
    }
}
