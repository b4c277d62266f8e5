/*
 * Lists SubFamily entries, one subfamily_row per item, showing each entry's name and its count of
 * available products.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.SubFamily;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.List;

public class SubCategoryAdapter extends android.widget.BaseAdapter {

    private Activity activity;
    private List<SubFamily> data;
    private int layout;
    private LayoutInflater inflater = null;


    public SubCategoryAdapter(Activity activity, List<SubFamily> dataCategory) {
        this.activity = activity;
        this.layout = R.layout.subfamily_row;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is stored by reference and must not be null, since getCount reads its size.
        this.data = dataCategory;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the SubFamily.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Takes the inflater from the parent's context before inflating, so each row uses that
        // context's theme.
        inflater = LayoutInflater.from(parent.getContext());
        // A new row on every call, with convertView ignored.
        View view = inflater.inflate(layout, null);

        TextView name = (TextView)view.findViewById(R.id.subfamily_name);
        TextView countFamily = (TextView)view.findViewById(R.id.brands_in_family_count);
        name.setText(this.data.get(position).getName());
        // Appends a space and "productos" to the count, e.g. 12 shows "12 productos".
        countFamily.setText(data.get(position).getAvailableProducts()+ " productos");

        return view;

    }
}
