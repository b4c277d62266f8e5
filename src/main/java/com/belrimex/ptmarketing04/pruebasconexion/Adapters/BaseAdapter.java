/*
 * Minimal ArrayAdapter of strings that keeps its creating Context in a protected field for
 * subclasses, with no rendering of its own.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

public class BaseAdapter extends ArrayAdapter<String> {

    protected LayoutInflater inflater;
    protected Context context;

    public BaseAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.context = context;
    }
}
