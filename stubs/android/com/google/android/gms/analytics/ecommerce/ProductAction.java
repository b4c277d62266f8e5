// Stand-in for Google Analytics' ecommerce ProductAction: keeps the action and transaction fields as text.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    /**
     * Keys are readable names like "revenue", where Google Analytics uses protocol names like "tr"
     * and "pa".
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public ProductAction(String action) {
        fields.put("action", action);
    }

    public ProductAction setTransactionId(String id) { fields.put("id", id); return this; }

    public ProductAction setTransactionAffiliation(String affiliation) { fields.put("affiliation", affiliation); return this; }

    public ProductAction setTransactionRevenue(double revenue) { fields.put("revenue", String.valueOf(revenue)); return this; }

    public ProductAction setTransactionTax(double tax) { fields.put("tax", String.valueOf(tax)); return this; }

    public ProductAction setTransactionShipping(double shipping) { fields.put("shipping", String.valueOf(shipping)); return this; }

    public ProductAction setTransactionCouponCode(String code) { fields.put("coupon", code); return this; }

    public Map<String, String> getFields() { return fields; }
}
