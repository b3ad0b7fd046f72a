/*
 * Shows one row per string, highlighting rows whose text is exactly "true" in green and all others
 * in white.
 */
package skp.skpident;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class listViewAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;

    public listViewAdapter(Context context, String[] resource) {
        // The layout id passed up is -1 because getView inflates the row layout itself and never
        // lets the base class do so.
        super(context, -1, resource);
        this.context = context;
        this.values = resource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and the TextView inside it is what gets returned.
        View rowView = inflater.inflate(R.layout.activity_list_view, parent, false);
        TextView textView = rowView.findViewById(R.id.textView);
        textView.setText(values[position]);

        if(values[position].equals("true"))
            textView.setBackgroundColor(Color.parseColor("#95C11F"));
        else
            textView.setBackgroundColor(Color.parseColor("#ffffff"));

        return textView;
    }
}
