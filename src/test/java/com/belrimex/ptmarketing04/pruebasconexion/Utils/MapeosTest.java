/*
 * Checks how Mapeos turns web-service JSON into the app's model objects: each test builds a
 * JSONObject from single-quoted literals, which org.json accepts, calls one map method and asserts
 * selected getters. The shared MODULE, ROW and CUALIDADES fragments are spliced into larger
 * responses, so changing one affects several tests. Besides field mapping, the tests pin behaviour
 * callers rely on: null or item-less input gives an empty list for product modules but null for
 * product details, and product lists gain an extra leading entry in manufacturers and qualities.
 */
package com.belrimex.ptmarketing04.pruebasconexion.Utils;

import com.belrimex.ptmarketing04.pruebasconexion.Objects.Delegation;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Family;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Order;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Product;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductList;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductModule;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.ProductSearch;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.SubFamily;
import com.belrimex.ptmarketing04.pruebasconexion.Objects.Transport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Mapeos sobre respuestas con la forma que da el servicio web.
 */
@RunWith(RobolectricTestRunner.class)
public class MapeosTest {

    /**
     * Item fragment shared by the module and search tests.
     */
    private static final String MODULE = "{'REF':'R1','NAME':'Cable','FAMILIA':'F1','SUBFAMILIA':'S1','IMG':'http://img.store.example/r1.jpg',"
            + "'FABRICANTE':'ACME','PVD':10.5,'PRICE_OFFERT':8.0,'OFFERT':true,'OFFERT_DISCOUNT':'20','STOCK':5}";
    /**
     * A list row with no offer and zero stock, read by the product-list test.
     */
    private static final String ROW = "{'REF':'R2','EAN':'8400000000017','NAME':'Hub','DENOMINACION':'Hub USB','IMG':'h.jpg',"
            + "'FABRICANTE':'ACME','PVD':20,'PRICE_OFFERT':0,'OFFERT':false,'OFFERT_DISCOUNT':'','STOCK':0,"
            + "'FAVORITE':true,'FAMILIA':'F1','SUBFAMILIA':'S1'}";
    /**
     * One quality with one value; in product lists both gain an added first entry, so the given
     * ones sit at index 1, while in product details they stay at index 0.
     */
    private static final String CUALIDADES = "[{'CUALIDAD':'12','CUALIDAD_NAME':'Color','VALORES':[{'VALOR':'A','NAME_VALOR':'Azul'}]}]";

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void productModuleReadsItemsAndNeverReturnsNull() throws Exception {
        List<ProductModule> list = Mapeos.mapProductModule(json("{'Items':[" + MODULE + "]}"));
        assertEquals(1, list.size());
        ProductModule p = list.get(0);
        assertEquals("R1", p.getRef());
        // With OFFERT true the total price is PRICE_OFFERT (8.0), not PVD (10.5).
        assertEquals(8.0, p.getTotalPrice(), 0.001);
        assertEquals(5, p.getAvailability());
        assertEquals("S1", p.getSubfamilia());

        // Null input and a response with no Items both give an empty list, never null.
        assertTrue(Mapeos.mapProductModule(null).isEmpty());
        assertTrue(Mapeos.mapProductModule(json("{'result':0}")).isEmpty());
    }

    @Test
    public void productListAddsTheAllEntries() throws Exception {
        ProductList list = Mapeos.mapProductList(json("{'Items':[" + ROW + "],'Manufacturers':[{'ID':'M1','NAME':'ACME'}],"
                + "'Cualidades':" + CUALIDADES + "}"));
        Product p = list.getProducts().get(0);
        assertEquals("R2", p.getCode());
        // The small picture URL comes from IMG.
        assertEquals("h.jpg", p.getPictureUrlSmall());
        assertTrue(p.getFavorite());
        // One manufacturer in the JSON gives two entries: index 0 is the added one and M1 follows
        // at index 1.
        assertEquals(2, list.getManufacturers().size());
        assertEquals("M1", list.getManufacturers().get(1).getCode());
        assertEquals(2, list.getCualidades().size());
        assertEquals("12", list.getCualidades().get(1).getCualidad());
        assertEquals("A", list.getCualidades().get(1).getValores().get(1).getValor());
    }

    @Test
    public void productSearchSplitsProductsReferencesAndCategories() throws Exception {
        // Items, ItemsRef and Categories fill three separate lists; the empty ItemsRef gives an
        // empty list.
        ProductSearch search = Mapeos.mapProductSearch(json("{'Items':[" + MODULE + "],'ItemsRef':[],"
                + "'Categories':[{'ID':'S1','NAME':'Cables','AVAILABLE':4}]}"));
        assertEquals(1, search.getProducts().size());
        assertTrue(search.getProductsRef().isEmpty());
        SubFamily category = search.getCategories().get(0);
        assertEquals("S1", category.getCode());
        // AVAILABLE becomes the category's available-products count.
        assertEquals(4, category.getAvailableProducts());
    }

    @Test
    public void productDetailsReadsKitOrQualities() throws Exception {
        // Common detail fields; the text ends in a comma so each case appends its own ESCANDALLO,
        // ESCANDALLO_DATA and CUALIDADES keys and the closing brace.
        String base = "{'REF':'R3','EAN':'1','NAME':'Kit','DENOMINACION':'Kit PC','IMG':'k.jpg','DESCRIPCION':'PGI+','FABRICANTE':'ACME',"
                + "'PVD':100,'PVDC':101,'PVDS':102,'PVP':150,'PVPS':151,'MARGIN':30,'MARGIN_DIF':50,'MARGIN_PVP':130,'PVPM':131,"
                + "'OFFERT':false,'PRICE_OFFERT':0,'CANON':0.5,'PRICE_OFFERT_BASE':0,'OFFERT_DISCOUNT':'','STOCK':2,"
                + "'URL_IMGS_THUMBPIC':'a.jpg','URL_IMGS_PIC':'A.jpg','FAMILIA':'F1','SUBFAMILIA':'S1','FAVORITE':false,'DEMAND':true,";
        // With ESCANDALLO true the kit parts are read from ESCANDALLO_DATA.
        Product kit = Mapeos.mapProductDetails(json(base + "'ESCANDALLO':true,'CUALIDADES':[],"
                + "'ESCANDALLO_DATA':[{'ESC_COD':'R1','ESC_UND':2,'ESC_NAME':'Cable','ESC_STOCK':9,'ESC_IMG':'r1.jpg'}]}"));
        assertEquals("R3", kit.getCode());
        // getMarginPVP reads MARGIN_PVP (130), not MARGIN (30) or MARGIN_DIF (50).
        assertEquals(130, kit.getMarginPVP(), 0.001);
        assertTrue(kit.getDemand());
        assertEquals(2, kit.getEscandalloData().get(0).getUnd());

        // With ESCANDALLO false the qualities are read, and here the list holds only the given
        // one, with no added entry.
        Product plain = Mapeos.mapProductDetails(json(base + "'ESCANDALLO':false,'ESCANDALLO_DATA':[],'CUALIDADES':" + CUALIDADES + "}"));
        assertEquals(1, plain.getCualidades().size());
        assertEquals("Azul", plain.getCualidades().get(0).getValores().get(0).getNameValor());
        // Details of a null response give null, unlike mapProductModule, which gives an empty
        // list.
        assertNull(Mapeos.mapProductDetails(null));
    }

    @Test
    public void familiesAndSubfamilies() throws Exception {
        Family family = Mapeos.mapFamilias(json("{'Families':[{'ID':'F1','NAME':'Informática','AVAILABLE':12,'ICON':'f1.png'}]}")).get(0);
        assertEquals("F1", family.getCode());
        assertEquals("Informática", family.getName());
        assertEquals(12, family.getAvailableProducts());
        assertEquals("f1.png", family.getIcon());

        SubFamily sub = Mapeos.mapSubFamilias(json("{'Subfamilies':[{'ID':'S1','NAME':'Cables','AVAILABLE':3}]}")).get(0);
        assertEquals("S1", sub.getCode());
        assertEquals(3, sub.getAvailableProducts());
    }

    @Test
    public void orderWithPaymentForms() throws Exception {
        // A single order row whose FPAGOS array nests the payment forms, read into their own list.
        Order order = Mapeos.mapOrder(json("{'Orders':[{'ORDER':'P100','COD_FAC':'','TRACKING':'','TRS_DENO':'Urgente','SERVIR_P':1,"
                + "'FECHA_P':'2024-01-02','FECHA_P_D':'02/01/2024','FECHA_S':'','COD_TRS':'T1','SERVICIO':'24','NOMBRE_SERVICIO':'24 h',"
                + "'NOTA_CLIENTE':'','ENV_CCL':0,'PORTES':'D','OBS_TRS':'','LOCAL':0,'COD_PED_O':'','COD_ALM':'01','EN_TIENDA':0,"
                + "'DELEGACION':'D1','FP':'CON','FPAGO':'Contado','ESTADO':'Pendiente','NETO':100,'GASTOS':0,'COSTE_TRS':6.5,"
                + "'IMPUESTOS':22.37,'TOTAL':128.87,'DENOMINACION_DL':'Tienda','DOMICILIO_DL':'Calle 1','TELEFONO_DL':'600',"
                + "'POBLACION_DL':'Vigo','PROVINCIA_DL':'Pontevedra','EMAIL_DL':'t@e.es','CP_DL':'36200','AUT_C':'SP','AUT_F':'',"
                + "'GS_AUTO_COMERCIAL':'','GS_AUTO_FINANCIERA':'','GS_ESTADO_ASIGNACION':'',"
                + "'FPAGOS':[{'FP':'CON','TITULO':'Contado'},{'FP':'TRF','TITULO':'Transferencia'}]}]}")).get(0);
        assertEquals("P100", order.getOrder());
        assertEquals(1, order.get_servir_p());
        assertEquals("SP", order.get_aut_c());
        assertEquals(128.87, order.get_total(), 0.001);
        assertEquals("36200", order.getDLCp());
        assertEquals(2, order.get_list_fpagos().size());
        assertEquals("TRF", order.get_list_fpagos().get(1).getFp());
        // An empty Orders array gives an empty list.
        assertFalse(Mapeos.mapOrder(json("{'Orders':[]}")).size() > 0);
    }

    @Test
    public void transportsAndDelegations() throws Exception {
        // The carrier code comes from COD_TRS and the service code from COD_SERVICIO.
        Transport t = Mapeos.mapDeliveryCostGp(json("{'Transports':[{'COD_TRS':'T1','COD_SERVICIO':'24','TRANSPORTISTA':'Rápido',"
                + "'SERVICIO':'24 h','PRECIO':6.5}]}")).get(0);
        assertEquals("T1", t.getCodTransportista());
        assertEquals("24", t.getCodServicio());
        assertEquals(6.5, t.getPrecio(), 0.001);

        // Delegations map CODIGO and POBLACION to their own getters.
        Delegation d = Mapeos.mapDelegations(json("{'Delegations':[{'CODIGO':'D1','DENOMINACION':'Tienda','DOMICILIO':'Calle 1',"
                + "'CP':'36200','POBLACION':'Vigo','PROVINCIA':'Pontevedra','TELEFONO':'600','EMAIL':'t@e.es'}]}")).get(0);
        assertEquals("D1", d.getCodigo());
        assertEquals("Vigo", d.getPoblacion());
    }
}
