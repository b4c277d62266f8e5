/*
 * Robolectric tests of the home screen (MainActivity), run against data held in the StubServer
 * store. Each test logs in through the base class, builds MainActivity with setup() and calls
 * settle() until its chained loads are done. Some tests first edit the store so the screen loads
 * changed banners or a leftover cart. The controller kept in a field lets a test pause the
 * activity to halt banner rotation before it taps or asserts. The helpers tapBanner and
 * assertCards locate the view actually on screen and do not rely on child order, and started()
 * checks which screen a tap launched.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: banners, carousels, button grid and headings, search box, leftover-cart prompt. */
public class HomeTest extends CatalogueTestBase {

    /**
     * The offers carousel's expected products, in order; assertCards also uses this list in every
     * carousel to decide whether a card's offer badge must be visible.
     */
    static final String[] OFFERS = {"Pastillas de freno delanteras", "Disco de freno macizo 258 mm", "Kit de freno delantero",
            "Filtro de aceite F 026 407 006", "Filtro de aire C 27 192/1", "Lámpara H7 12V 55W", "Faro delantero izquierdo H7"};

    /**
     * Set by home(), so it is null until that runs; tests use it to pause and resume the activity
     * around each banner step.
     */
    private ActivityController<MainActivity> home;

    /** Logs in, opens the home screen and waits until its banners and carousels are in. */
    private MainActivity home() throws Exception {
        // login() yields the intent the activity is built with, and setup() drives it through
        // create, start and resume.
        home = Robolectric.buildActivity(MainActivity.class, login(EMAIL, PASS, CCL)).setup();
        settle(); // banners, their images, then the carousels: one progress dialog after the other
        return home.get();
    }

    @Test
    public void bannersRotateAndWrapAround() throws Exception {
        MainActivity main = home();
        ViewPager slider = (ViewPager) main.findViewById(R.id.vpSlider);
        assertEquals(5, slider.getAdapter().getCount());
        home.pause(); // stops the rotation; each startSlider() then shows the next banner at once
        // Six ticks over five banners: the sixth starts at index 4 and must land on (4 + 1) % 5 =
        // 0, which proves the wraparound.
        for (int tick = 0; tick < 6; tick++) {
            int before = slider.getCurrentItem();
            main.startSlider();
            // the first tick runs at once, the next one 5 s later: wait for the first only
            long end = System.currentTimeMillis() + 3000;
            // Polls for up to 3 s, idling the main looper every 20 ms; if the item never changes,
            // the assertion below fails rather than the loop hanging.
            while (slider.getCurrentItem() == before && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            // Passing through pause again stops the rotation that startSlider() began, so the
            // later 5 s tick cannot move the pager before the next iteration reads its start
            // position.
            home.resume().pause();
            assertEquals((before + 1) % 5, slider.getCurrentItem());
        }
    }

    @Test
    public void bannerTapsFollowTheirLinks() throws Exception {
        ViewPager slider = (ViewPager) home().findViewById(R.id.vpSlider);
        home.pause();
        // Banner 0 leads to PromoActivity; the captured intent is opened for real so the URL its
        // WebView loaded can be checked.
        Intent promo = tapBanner(slider, 0, PromoActivity.class);
        assertEquals("http://www.store.example/promociones/verano.html",
                shadowOf((WebView) open(PromoActivity.class, promo).findViewById(R.id.wvPromo)).getLastLoadedUrl());

        // tienda/frenos/pastillas-freno/brembo, then tienda/filtros
        ProductsListActivity products = open(ProductsListActivity.class, tapBanner(slider, 1, ProductsListActivity.class));
        settle();
        assertRows((GridView) products.findViewById(R.id.list_view), "Pastillas de freno delanteras");
        // The toolbar shows the pastillas-freno segment of the link, not its final segment.
        assertEquals("pastillas-freno", String.valueOf(products.tb.getTitle()));

        SubCategoryActivity family = open(SubCategoryActivity.class, tapBanner(slider, 2, SubCategoryActivity.class));
        settle();
        assertRows((GridView) family.findViewById(R.id.list_view), "Filtros de aceite", "Filtros de aire");
        assertEquals("filtros", ((TextView) family.findViewById(R.id.title)).getText().toString());

        // Banners 3 and 4 are checked only by the extras of the intent they start, without opening
        // those screens.
        assertEquals("LA-4001", tapBanner(slider, 3, ProductDetailsActivity.class).getStringExtra("Code"));
        assertEquals("filtro aceite", tapBanner(slider, 4, SearchActivity.class).getStringExtra("key").trim());
    }

    /** A link to a family's subfamily opens the family; a search with no more parameters opens the search. */
    @Test
    public void shorterBannerLinksOpenTheirScreens() throws Exception {
        // Each banner is a JSONArray holding its image path at index 0 and its link at index 1;
        // the edits must happen before home() so the screen loads them.
        JSONArray banners = StubServer.store().data.getJSONArray("banners");
        banners.getJSONArray(1).put(1, "/tienda/frenos/pastillas-freno.html");
        banners.getJSONArray(4).put(1, "/tienda/search.html?q=filtro");
        ViewPager slider = (ViewPager) home().findViewById(R.id.vpSlider);
        home.pause();
        // With no segment after the subfamily, the link opens SubCategoryActivity on family "01"
        // instead of a product list.
        assertEquals("01", tapBanner(slider, 1, SubCategoryActivity.class).getStringExtra("FamilyCode"));
        assertEquals("filtro", tapBanner(slider, 4, SearchActivity.class).getStringExtra("key").trim());
    }

    /** A banner image that cannot be decoded still takes its place: every banner keeps its own link. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the images as a device does
    public void undecodableBannerImageKeepsItsPlace() throws Exception {
        // Pointing the image at a text file gives bytes that cannot be decoded as a picture.
        StubServer.store().data.getJSONArray("banners").getJSONArray(0).put(0, "/datos/mapFamilia.txt");
        ViewPager slider = (ViewPager) home().findViewById(R.id.vpSlider);
        home.pause();
        // The count stays 5 and banner 3 still opens its own product, so the failed image neither
        // drops a page nor shifts later links.
        assertEquals(5, slider.getAdapter().getCount());
        assertEquals("LA-4001", tapBanner(slider, 3, ProductDetailsActivity.class).getStringExtra("Code"));
    }

    /** Shows banner i, taps it and checks the screen it starts. */
    private static Intent tapBanner(ViewPager slider, int i, Class<?> screen) throws Exception {
        // Jumps straight to the page without smooth scrolling; idle() then lets the pager lay out
        // its children.
        slider.setCurrentItem(i, false);
        idle();
        for (int c = 0; c < slider.getChildCount(); c++) {
            // The pager also keeps neighbouring pages as children, in no fixed order; the page on
            // screen is the one whose left edge equals the current scroll offset.
            if (slider.getChildAt(c).getLeft() == slider.getScrollX()) {
                slider.getChildAt(c).performClick();
                return started(screen);
            }
        }
        throw new AssertionError("banner " + i + " not shown");
    }

    @Test
    public void carouselsShowTheirProductsAndOpenThem() throws Exception {
        MainActivity main = home();
        home.pause();
        RecyclerView news = (RecyclerView) main.findViewById(R.id.rvProductsNews);
        RecyclerView offers = (RecyclerView) main.findViewById(R.id.rvProductsOfferts);
        RecyclerView liq = (RecyclerView) main.findViewById(R.id.rvProductsLiq);
        assertCards(offers, OFFERS);
        assertCards(liq, "Disco de freno macizo 258 mm", "Filtro de aire C 27 192/1", "Faro delantero izquierdo H7");

        // cards scrolled out are reused for the next products: each must show its own product
        String[] newsNames = {"Lámpara LED W5W 12V", "Kit de freno delantero", "Pastillas de freno traseras",
                "Lámpara H7 12V 55W", "Filtro de aceite F 026 407 006", "Filtro de habitáculo carbón activo"};
        // With no item view cache, cards scrolled out go straight back to the shared pool and are
        // rebound, so a card that keeps an old binding shows the wrong name.
        news.setItemViewCacheSize(0);
        // Six steps of 150 px, checking the visible cards after each; by the end the sixth
        // product, position 5, is on screen.
        for (int step = 0; step < 6; step++) {
            assertCards(news, newsNames);
            news.scrollBy(150, 0);
            idle();
        }
        // The last visible child must be adapter position 5; tapping it opens the details of
        // FR-3102.
        View card = news.getChildAt(news.getChildCount() - 1);
        assertEquals(5, news.getChildAdapterPosition(card));
        card.performClick();
        assertEquals("FR-3102", detailsCode());
    }

    /** The carousel holds these products; the cards on screen show the name (and offer badge) of their own. */
    private static void assertCards(RecyclerView carousel, String... names) {
        // Matching the adapter count to the list is what lets the names be indexed by adapter
        // position below.
        assertEquals(names.length, carousel.getAdapter().getItemCount());
        assertTrue(carousel.getChildCount() > 0);
        for (int c = 0; c < carousel.getChildCount(); c++) {
            View card = carousel.getChildAt(c);
            // The expected name comes from the card's adapter position, not its child index,
            // because scrolling changes which cards are children.
            String name = names[carousel.getChildAdapterPosition(card)];
            assertEquals(name, ((TextView) card.findViewById(R.id.simil_name)).getText().toString());
            assertEquals(Arrays.asList(OFFERS).contains(name) ? View.VISIBLE : View.GONE,
                    card.findViewById(R.id.simil_desc_offert).getVisibility());
        }
    }

    @Test
    public void buttonGridAndHeadingsOpenTheirScreens() throws Exception {
        MainActivity main = home();
        GridView grid = (GridView) main.findViewById(R.id.gv);
        // The grid's buttons in their expected order.
        Class<?>[] buttons = {CategoryActivity.class, CarritoActivity.class, FavoriteActivity.class};
        assertEquals(buttons.length, grid.getAdapter().getCount());
        for (int i = 0; i < buttons.length; i++) {
            // A null view is enough to fire the item listener; position and id are both i.
            grid.performItemClick(null, i, i);
            started(buttons[i]);
        }
        // Headings come in pairs, a title and its link to more, and i / 2 maps each pair to one
        // list screen: i = 3 gives 1, ProductOffersActivity.
        int[] headings = {R.id.tvNews, R.id.tvMas, R.id.tvOfferts, R.id.tvMas2, R.id.tvLiq, R.id.tvMas3};
        Class<?>[] lists = {ProductsNewsActivity.class, ProductOffersActivity.class, ProductLiquidation.class};
        for (int i = 0; i < headings.length; i++) {
            main.findViewById(headings[i]).performClick();
            started(lists[i / 2]);
        }
    }

    @Test
    public void searchBoxNeedsThreeCharacters() throws Exception {
        MainActivity main = home();
        EditText box = (EditText) main.findViewById(R.id.etSearch);
        // Two characters are one too few, so the search is refused with an alert.
        box.setText("fi");
        main.findViewById(R.id.ibSearch).performClick();
        AlertDialog refused = alert();
        assertEquals(main.getString(R.string.search_palabra_demasiado_corta), shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the alert must not start the search screen.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        box.setText("fil");
        main.findViewById(R.id.ibSearch).performClick();
        // Three characters are accepted and passed on unchanged as the "key" extra.
        assertEquals("fil", started(SearchActivity.class).getStringExtra("key"));
    }

    @Test
    public void leftoverCartIsKeptOrEmptied() throws Exception {
        // The client's cart in the store; filling it before login makes the home screen ask about
        // the leftover cart.
        Map<String, Integer> cart = StubServer.store().client(CCL).cart;
        cart.put("FA-3001", 2);
        cart.put("LA-4001", 1);
        // The negative answer keeps the cart: both lines remain.
        leftoverCartPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, cart.size());

        // A second login with the same two lines; the positive answer empties the cart, and
        // settle() waits for that call to finish.
        leftoverCartPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(cart.isEmpty());
    }

    /** Logs in with a cart left over (the splash screen's getCart) and waits for the home screen's prompt. */
    private AlertDialog leftoverCartPrompt() throws Exception {
        MainActivity screen = homeWithCart(login(EMAIL, PASS, CCL));
        AlertDialog prompt = alert();
        assertEquals(screen.getString(R.string.activeCartMsg), shadowOf(prompt).getMessage().toString());
        return prompt;
    }
}
