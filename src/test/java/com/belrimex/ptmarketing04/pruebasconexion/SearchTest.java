/*
 * Drives the search screen end to end: each test logs in, opens SearchActivity through the base
 * class's menu helper and lets pending work settle before reading any view. A key arrives either
 * as the "key" intent extra at launch or through type(), which fills the screen's box and clicks
 * its button. Results are read from the category grid (list_view) and from the first child of
 * mod_desctacado, whose title tells product matches from reference matches. The second test also
 * covers the short-key dialog, the no-result dialog with its empty text, and the filter menu item
 * that shows only once results exist.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keyword search: categories, products, references, the 3-character minimum, no match, the filter. */
public class SearchTest extends CatalogueTestBase {

    /**
     * Login has to come before the screen opens, and settle() lets its first load finish before
     * the caller reads anything.
     */
    private static SearchActivity search(Intent intent) throws Exception {
        login(EMAIL, PASS, CCL);
        SearchActivity screen = openMenuFirst(SearchActivity.class, intent);
        settle();
        return screen;
    }

    /** Types a key in the screen's own box and taps its search button. */
    private static void type(SearchActivity screen, String key) throws Exception {
        ((EditText) screen.findViewById(R.id.searchText)).setText(key);
        // The click is followed by idle() and settle() so the results are in place when this
        // helper returns.
        screen.findViewById(R.id.btn_search).performClick();
        idle();
        settle();
    }

    /** The product grid of the first module, with this title. */
    private static GridView module(SearchActivity screen, String title) {
        // Only the first child of mod_desctacado is read; the title check fails the test early
        // when another module, such as references instead of products, is shown there.
        View module = ((LinearLayout) screen.findViewById(R.id.mod_desctacado)).getChildAt(0);
        assertEquals(title, ((TextView) module.findViewById(R.id.module_title)).getText().toString());
        return (GridView) module.findViewById(R.id.module_grid);
    }

    @Test
    public void keyFindsCategoriesAndProducts() throws Exception {
        SearchActivity screen = search(start(SearchActivity.class).putExtra("key", "filtro"));
        GridView categories = (GridView) screen.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertRows(categories, "Filtros de aceite", "Filtros de aire");
        GridView products = module(screen, "Productos encontrados...");
        assertRows(products, "Filtro de aceite F 026 407 006", "Filtro de habitáculo carbón activo",
                "Filtro de aire C 27 192/1", "Filtro de aceite W 712/75");
        // The subtitle counts the four products, not the two categories.
        assertEquals("4 artículos", String.valueOf(screen.tb.getSubtitle()));
        assertEquals("FR-3101", tapRow(products, 2));

        // Position 1 is the second category, so the started product list receives that category's
        // subfamily code.
        categories.performItemClick(null, 1, 1);
        assertEquals("02002", started(ProductsListActivity.class).getStringExtra("SubfamilyCode"));

        type(screen, "FA-300");
        assertRows(module(screen, "Referencias encontradas.."), "Filtro de aceite W 712/75", "Filtro de aceite F 026 407 006");
    }

    @Test
    public void shortKeyRefusedNoMatchWarnedAndFilterNarrows() throws Exception {
        SearchActivity screen = search(start(SearchActivity.class));
        // Taken before the short key so the later equality proves that no request went out.
        int before = loads();
        ((EditText) screen.findViewById(R.id.searchText)).setText("fi");
        screen.findViewById(R.id.btn_search).performClick();
        AlertDialog refused = alert();
        assertEquals(screen.getString(R.string.search_palabra_demasiado_corta), shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(before, loads());

        type(screen, "zzzz");
        AlertDialog none = alert();
        assertEquals(screen.getString(R.string.search_no_result), shadowOf(none).getMessage().toString());
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_text).getVisibility());
        // The filter item stays hidden while there are no results.
        assertFalse(screen.menuBar.findItem(R.id.OpcFilter).isVisible());

        type(screen, "filtro");
        assertEquals(View.GONE, screen.findViewById(R.id.empty_text).getVisibility());
        assertTrue(screen.menuBar.findItem(R.id.OpcFilter).isVisible());
        // manufacturers: all, Mann-Filter, Bosch, Valeo; Bosch with stock only
        filter(screen, new int[]{R.id.spinner_fabricantes, 2}, R.id.filterPriceAsc, R.id.filterStockOnly);
        assertRows(module(screen, "Productos encontrados..."), "Filtro de aceite F 026 407 006");
    }
}
