package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView que, expandido, ocupa la altura de todas sus filas, para poder ir dentro de un
 * ScrollView sin desplazarse por su cuenta.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Activa o desactiva la medida a altura completa.
     * @param expanded
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can carry, so every row is measured and laid out.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
