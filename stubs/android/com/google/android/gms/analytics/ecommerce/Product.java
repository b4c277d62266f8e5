// Stand-in for Google Analytics' ecommerce Product: keeps the product fields as text.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
    /**
     * Keys are readable names here, unlike Google Analytics, which uses short protocol names such
     * as "nm" for name.
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public Product setId(String id) { fields.put("id", id); return this; }

    public Product setName(String name) { fields.put("name", name); return this; }

    public Product setCategory(String category) { fields.put("category", category); return this; }

    public Product setBrand(String brand) { fields.put("brand", brand); return this; }

    public Product setVariant(String variant) { fields.put("variant", variant); return this; }

    public Product setPrice(double price) { fields.put("price", String.valueOf(price)); return this; }

    public Product setCouponCode(String code) { fields.put("coupon", code); return this; }

    public Product setQuantity(int quantity) { fields.put("quantity", String.valueOf(quantity)); return this; }

    public Map<String, String> getFields() { return fields; }
}
