package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.ProductDetailsActivity;
import com.belrimex.ptmarketing04.pruebasconexion.R;

import java.util.List;

/**
 * Añade módulos de productos sugeridos (título, subtítulo y rejilla de productos) a un
 * LinearLayout. Cada llamada a setView() añade un módulo con los ajustes actuales; los ajustes
 * se mantienen para el siguiente módulo hasta que se cambien.
 */
public class ModuleSuggestInflater {

    private Activity activity;
    private LinearLayout mainLayout;

    private String title = "";
    private String subTitle = "";
    private List<ProductModule> listProducts;
    private int numColum = 3;
    private int layoutGridView = R.layout.item_product_module;
    /**
     * 0 means no background color was given.
     */
    private int backgroundColor = 0;
    /**
     * A negative value keeps the padding of the module layout.
     */
    private int linearPadding = -1;
    private boolean animation = false;
    private boolean clickActivityFinish = false;

    /**
     * @param activity pantalla que muestra los módulos
     * @param mainLayout contenedor al que se añaden los módulos
     */
    public ModuleSuggestInflater(Activity activity, LinearLayout mainLayout) {
        this.activity = activity;
        this.mainLayout = mainLayout;
    }

    /**
     * Establece el título del módulo.
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Establece el subtítulo del módulo.
     * @param subTitle
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Establece los productos del módulo.
     * @param listProducts
     */
    public void setListProducts(List<ProductModule> listProducts) {
        this.listProducts = listProducts;
    }

    /**
     * Establece el número de columnas de la rejilla.
     * @param numColum
     */
    public void setNumColum(int numColum) {
        this.numColum = numColum;
    }

    /**
     * Establece el layout de cada producto de la rejilla.
     * @param layoutGridView
     */
    public void setLayoutGridView(int layoutGridView) {
        this.layoutGridView = layoutGridView;
    }

    /**
     * Establece el color de fondo del módulo.
     * @param backgroundColor color (no id de recurso)
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Establece el padding (en píxeles) del módulo.
     * @param linearPadding
     */
    public void setLinearPadding(int linearPadding) {
        this.linearPadding = linearPadding;
    }

    /**
     * Indica si el módulo aparece con animación.
     * @param animation
     */
    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /**
     * Al pulsar un producto, la pantalla actual se cierra tras abrir el detalle.
     */
    public void setClickActivityFinish() {
        this.clickActivityFinish = true;
    }

    /**
     * Quita todos los módulos del contenedor.
     */
    public void setRemoveAllViews() {
        mainLayout.removeAllViews();
    }

    /**
     * Añade al contenedor un módulo con los ajustes actuales.
     */
    public void setView() {
        View module = LayoutInflater.from(activity).inflate(R.layout.item_module_suggest, mainLayout, false);
        TextView tvTitle = (TextView) module.findViewById(R.id.module_title);
        TextView tvSubTitle = (TextView) module.findViewById(R.id.module_subtitle);
        ExpandableHeightGridView grid = (ExpandableHeightGridView) module.findViewById(R.id.module_grid);

        tvTitle.setText(title);
        tvSubTitle.setText(subTitle);
        if (backgroundColor != 0) {
            module.setBackgroundColor(backgroundColor);
        }
        if (linearPadding >= 0) {
            module.setPadding(linearPadding, linearPadding, linearPadding, linearPadding);
        }

        // The list is kept by this module, so a later setListProducts does not change it.
        final List<ProductModule> products = listProducts;
        final boolean finishOnClick = clickActivityFinish;

        grid.setNumColumns(numColum);
        grid.setExpanded(true);
        grid.setAdapter(new ProductModuleAdapter(activity, layoutGridView, products));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("Code", products.get(position).getRef());
                activity.startActivity(intent);
                if (finishOnClick) {
                    activity.finish();
                }
            }
        });

        mainLayout.addView(module);
        if (animation) {
            module.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
        }
    }
}
