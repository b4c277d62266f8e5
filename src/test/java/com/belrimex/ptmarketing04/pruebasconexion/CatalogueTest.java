/*
 * Walks the catalogue from a family to its subfamilies and on to a subfamily's products. It checks
 * the suggestion modules that load on the subfamily screen, and the product list's layout switch,
 * filters, empty and failure panes and refresh. Each test signs in through login() only for the
 * session it sets up, then opens screens directly from intents. Each test waits for the progress
 * dialogs to end with settle() before reading rows. Modules arrive from separate requests, so they
 * get their own waits.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductsListAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductsListGridAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Utils.GlobalParams;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Families, subfamilies with their suggestion modules, a subfamily's product list (views, filter, refresh). */
public class CatalogueTest extends CatalogueTestBase {

    @Test
    public void familiesToSubfamiliesToProducts() throws Exception {
        // The returned intent is ignored; only the saved session is needed.
        login(EMAIL, PASS, CCL);
        GridView families = (GridView) open(CategoryActivity.class, start(CategoryActivity.class)).findViewById(R.id.list_view);
        settle();
        assertRows(families, "Frenos", "Filtros", "Iluminación");
        // Position 0 is Frenos, whose subfamily screen opens next.
        families.performItemClick(null, 0, 0);

        final SubCategoryActivity frenos = open(SubCategoryActivity.class, started(SubCategoryActivity.class));
        GridView subfamilies = (GridView) frenos.findViewById(R.id.list_view);
        settle();
        assertRows(subfamilies, "Pastillas de freno", "Discos de freno");
        assertEquals("Frenos", ((TextView) frenos.findViewById(R.id.title)).getText().toString());
        final LinearLayout modules = (LinearLayout) frenos.findViewById(R.id.mod_desctacado);
        // Modules arrive after the subfamily list, one request each, so settle() alone does not
        // cover them.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return modules.getChildCount() == 4;
            }
        });
        // Expected order: offers, news, most interesting, best sold.
        int[] titles = {R.string.offerts, R.string.news, R.string.moreInt, R.string.moreSold};
        for (int m = 0; m < 4; m++) {
            assertEquals(frenos.getString(titles[m]), ((TextView) modules.getChildAt(m).findViewById(R.id.module_title)).getText().toString());
        }
        GridView offers = (GridView) modules.getChildAt(0).findViewById(R.id.module_grid);
        assertRows(offers, "Pastillas de freno delanteras", "Disco de freno macizo 258 mm", "Kit de freno delantero");
        assertEquals("KIT-2001", tapRow(offers, 2));

        subfamilies.performItemClick(null, 0, 0);
        Intent list = started(ProductsListActivity.class);
        // A subfamily code starts with its family's code: "01001" belongs to family "01".
        assertEquals("01001", list.getStringExtra("SubfamilyCode"));
        GridView rows = (GridView) open(ProductsListActivity.class, list).findViewById(R.id.list_view);
        settle();
        assertRows(rows, "Pastillas de freno traseras", "Pastillas de freno delanteras");
        assertEquals("BP-1001", tapRow(rows, 1));
    }

    /** Module requests that get no answer leave their modules out; the others keep their own titles. */
    @Test
    public void modulesWithoutAnswerAreLeftOut() throws Exception {
        // The index is checked first, so that removing the name hits BD-1101 and not whatever
        // product sits there.
        JSONObject disco = StubServer.store().data.getJSONArray("products").getJSONObject(2);
        assertEquals("BD-1101", disco.getString("ref"));
        disco.remove("name"); // the stand-in cannot list it: the views and sales modules of Frenos get no answer
        login(EMAIL, PASS, CCL);
        final SubCategoryActivity frenos = open(SubCategoryActivity.class,
                start(SubCategoryActivity.class).putExtra("FamilyCode", "01").putExtra("FamilyName", "Frenos"));
        settle();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // settle() covers only progress dialogs, so the test waits for the module spinner
                // instead.
                return frenos.loadingModule.getVisibility() == View.GONE;
            }
        });
        LinearLayout modules = (LinearLayout) frenos.findViewById(R.id.mod_desctacado);
        // Only offers and news answered, and they keep their relative order.
        assertEquals(2, modules.getChildCount());
        assertEquals(frenos.getString(R.string.offerts), ((TextView) modules.getChildAt(0).findViewById(R.id.module_title)).getText().toString());
        assertEquals(frenos.getString(R.string.news), ((TextView) modules.getChildAt(1).findViewById(R.id.module_title)).getText().toString());
    }

    /** A subfamily's product list, opened as the subfamily screen opens it. */
    private static ProductsListActivity productList(String code) throws Exception {
        login(EMAIL, PASS, CCL);
        // "01002".substring(0, 2) gives family "01". openMenuFirst is used because the tests drive
        // the toolbar menu.
        ProductsListActivity products = openMenuFirst(ProductsListActivity.class, start(ProductsListActivity.class)
                .putExtra("FamilyCode", code.substring(0, 2)).putExtra("SubfamilyCode", code).putExtra("SubfamilyName", code));
        settle();
        return products;
    }

    @Test
    public void productListSwitchesViewAndFilters() throws Exception {
        ProductsListActivity products = productList("01002");
        GridView rows = (GridView) products.findViewById(R.id.list_view);
        assertRows(rows, "Kit de freno delantero", "Disco de freno ventilado 280 mm", "Disco de freno macizo 258 mm");

        menu(products, R.id.OpcViewGrid);
        assertTrue(rows.getAdapter() instanceof ProductsListGridAdapter);
        // Grid view shows three columns and list view shows one.
        assertEquals(3, rows.getNumColumns());
        menu(products, R.id.OpcViewList);
        assertTrue(rows.getAdapter() instanceof ProductsListAdapter);
        assertEquals(1, rows.getNumColumns());

        // manufacturers: all, Brembo, Valeo; cheapest first
        filter(products, new int[]{R.id.spinner_fabricantes, 1}, R.id.filterPriceAsc, R.id.filterStockAll);
        assertRows(rows, "Disco de freno ventilado 280 mm", "Kit de freno delantero");

        // quality: all, Posición; its values: all, Delantero, Trasero
        filter(products, new int[]{R.id.spinner_cualidades, 1, R.id.spinner_cualidades_valor, 2}, R.id.filterPriceDesc);
        assertRows(rows, "Disco de freno macizo 258 mm");
        assertEquals("BD-1102", tapRow(rows, 0));

        // a value picked, then the quality back to all: no quality filter
        filter(products, new int[]{R.id.spinner_cualidades, 1, R.id.spinner_cualidades_valor, 2, R.id.spinner_cualidades, 0}, R.id.filterPriceDate);
        // Setting the quality back to all drops its value, so all three products return, in date
        // order.
        assertRows(rows, "Kit de freno delantero", "Disco de freno ventilado 280 mm", "Disco de freno macizo 258 mm");
    }

    @Test
    public void emptyOrFailedLoadShowsItsPaneUntilProductsComeBackAndRefreshLoadsOnce() throws Exception {
        // Subfamily 01001 holds the two brake pad products.
        ProductsListActivity products = productList("01001");
        GridView rows = (GridView) products.findViewById(R.id.list_view);
        View empty = products.findViewById(R.id.empty_text), network = products.findViewById(R.id.empty_network);
        int[] bosch = {R.id.spinner_fabricantes, 2};

        filter(products, bosch, R.id.filterStockOnly); // Bosch's pads in stock: none
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
        // The stock choice is kept in preferences as 1.
        assertEquals(1, prefs().getInt("productlist.filter.stock", 0));
        // a failed load (the stand-in refuses a stale token), then a filter that loads
        String token = GlobalParams.TOKEN_USER;
        // The store refuses this token, so the next load fails and shows the network pane.
        GlobalParams.TOKEN_USER = "caducado";
        filter(products, new int[0]);
        assertEquals(View.VISIBLE, network.getVisibility());
        // Restored before the next load so that it succeeds and both panes hide.
        GlobalParams.TOKEN_USER = token;
        filter(products, new int[]{R.id.spinner_fabricantes, 0}, R.id.filterPriceDate, R.id.filterStockAll);
        assertRows(rows, "Pastillas de freno traseras", "Pastillas de freno delanteras");
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.GONE, network.getVisibility());

        filter(products, bosch, R.id.filterStockOnly);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // refresh: the manufacturer goes back to all, the stored "only with stock" stays; one load
        int before = loads();
        menu(products, R.id.OpcRefresh);
        settle();
        assertEquals(before + 1, loads());
        assertEquals(View.GONE, empty.getVisibility());
        // The manufacturer is back to all but stock-only stays, leaving only the front pads.
        assertRows(rows, "Pastillas de freno delanteras");
    }
}
