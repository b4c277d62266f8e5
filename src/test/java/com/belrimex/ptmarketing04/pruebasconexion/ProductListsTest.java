/*
 * Checks the product list screens (recently viewed, favourites, news, offers, liquidation) that
 * share one GridView, list_view_offerts. Each test logs in, opens the screen with list(), asserts
 * the visible rows, switches between grid and list with switchesView(), applies a filter and taps
 * a row to get the product code it opens. Recently viewed and favourites start empty and only gain
 * rows when details screens are opened (and the favourite toggled), so those tests build that
 * state first; the other three lists come from the server's catalogue.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsAdapter;
import com.belrimex.ptmarketing04.pruebasconexion.Adapters.ProductModuleOffertsRowAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recently viewed, favourites, news, offers and liquidation: list or grid, filter, tap to the product. */
public class ProductListsTest extends CatalogueTestBase {

    /**
     * Opens the screen through openMenuFirst with its start intent, then settles so the rows have
     * loaded before any assertion.
     */
    private static <T extends Activity> T list(Class<T> type) throws Exception {
        T screen = openMenuFirst(type, start(type));
        settle();
        return screen;
    }

    private static GridView rows(Activity screen) {
        return (GridView) screen.findViewById(R.id.list_view_offerts);
    }

    /** Grid of three columns, then back to the list. */
    private static void switchesView(Activity screen) {
        // The grid uses ProductModuleOffertsAdapter with 3 columns and the list uses
        // ProductModuleOffertsRowAdapter with 1 column, both in the same GridView.
        menu(screen, R.id.OpcViewGrid);
        assertTrue(rows(screen).getAdapter() instanceof ProductModuleOffertsAdapter);
        assertEquals(3, rows(screen).getNumColumns());
        menu(screen, R.id.OpcViewList);
        assertTrue(rows(screen).getAdapter() instanceof ProductModuleOffertsRowAdapter);
        assertEquals(1, rows(screen).getNumColumns());
    }

    /**
     * It only settles and does not wait for the related modules; opening the screen is enough to
     * record the product as viewed.
     */
    private static ProductDetailsActivity details(String code) throws Exception {
        ProductDetailsActivity screen = openMenuFirst(ProductDetailsActivity.class, start(ProductDetailsActivity.class).putExtra("Code", code));
        settle();
        return screen;
    }

    @Test
    public void recentlyViewedGrowsAsDetailsAreOpened() throws Exception {
        login(EMAIL, PASS, CCL);
        // Before any details screen has been opened, the list shows its empty text.
        assertEquals(View.VISIBLE, list(ProductViewActivity.class).findViewById(R.id.empty_text).getVisibility());
        details("BP-1001");
        details("LA-4001");
        ProductViewActivity viewed = list(ProductViewActivity.class);
        // The most recently opened product (LA-4001) comes first.
        assertRows(rows(viewed), "Lámpara H7 12V 55W", "Pastillas de freno delanteras");
        switchesView(viewed);
        // families: all, Iluminación, Frenos
        filter(viewed, new int[]{R.id.spinner_familias, 2}, R.id.filterPriceDate);
        // Family position 2 is Frenos, which leaves only the brake pads.
        assertRows(rows(viewed), "Pastillas de freno delanteras");
        // tapRow returns the code the tapped row opens.
        assertEquals("BP-1001", tapRow(rows(viewed), 0));
    }

    @Test
    public void favouritesGrowWithTheToggle() throws Exception {
        login(EMAIL, PASS, CCL);
        assertEquals(View.VISIBLE, list(FavoriteActivity.class).findViewById(R.id.empty_text).getVisibility());
        for (String code : new String[]{"FA-3001", "LA-4003"}) {
            // Each product is opened and its favourite toggled, with a settle after each so the
            // server request ends before the next one.
            menu(details(code), R.id.OpcFavoriteProduct);
            settle();
        }
        FavoriteActivity favourites = list(FavoriteActivity.class);
        assertRows(rows(favourites), "Filtro de aceite W 712/75", "Lámpara LED W5W 12V");
        switchesView(favourites);
        assertEquals("LA-4003", tapRow(rows(favourites), 1));
    }

    @Test
    public void newsListFiltersByDays() throws Exception {
        login(EMAIL, PASS, CCL);
        ProductsNewsActivity news = list(ProductsNewsActivity.class);
        assertRows(rows(news), "Lámpara LED W5W 12V", "Kit de freno delantero", "Pastillas de freno traseras",
                "Lámpara H7 12V 55W", "Filtro de aceite F 026 407 006", "Filtro de habitáculo carbón activo");
        switchesView(news);
        // An empty array means no spinner selection; the 15-day filter drops the two oldest items.
        filter(news, new int[0], R.id.filterDias15, R.id.filterPriceDate);
        assertRows(rows(news), "Lámpara LED W5W 12V", "Kit de freno delantero", "Pastillas de freno traseras",
                "Lámpara H7 12V 55W");
        assertEquals("KIT-2001", tapRow(rows(news), 1));
    }

    @Test
    public void offersListFiltersByFamily() throws Exception {
        login(EMAIL, PASS, CCL);
        ProductOffersActivity offers = list(ProductOffersActivity.class);
        assertRows(rows(offers), "Kit de freno delantero", "Lámpara H7 12V 55W", "Filtro de aceite F 026 407 006",
                "Pastillas de freno delanteras", "Filtro de aire C 27 192/1", "Faro delantero izquierdo H7",
                "Disco de freno macizo 258 mm");
        switchesView(offers);
        // families: all, Frenos, Filtros, Iluminación
        filter(offers, new int[]{R.id.spinner_familias, 2}, R.id.filterPriceDate);
        // Family position 2 is Filtros, which keeps the two filters.
        assertRows(rows(offers), "Filtro de aceite F 026 407 006", "Filtro de aire C 27 192/1");
        assertEquals("FR-3101", tapRow(rows(offers), 1));
    }

    @Test
    public void liquidationListFiltersByManufacturer() throws Exception {
        login(EMAIL, PASS, CCL);
        ProductLiquidation liquidation = list(ProductLiquidation.class);
        assertRows(rows(liquidation), "Filtro de aire C 27 192/1", "Faro delantero izquierdo H7", "Disco de freno macizo 258 mm");
        switchesView(liquidation);
        // manufacturers: all, Valeo, Mann-Filter; cheapest first
        filter(liquidation, new int[]{R.id.spinner_fabricantes, 1}, R.id.filterPriceAsc, R.id.filterStockOnly);
        // Manufacturer position 1 with price ascending and stock only leaves two rows, cheapest
        // first.
        assertRows(rows(liquidation), "Disco de freno macizo 258 mm", "Faro delantero izquierdo H7");
        assertEquals("FO-4101", tapRow(rows(liquidation), 1));
    }
}
