// Stand-in for Google Analytics' HitBuilders: builds a hit as a flat map of text fields.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new LinkedHashMap<String, String>();
        private int products = 0;

        public ScreenViewBuilder setProductAction(ProductAction action) {
            for (Map.Entry<String, String> e : action.getFields().entrySet()) {
                hit.put("pa." + e.getKey(), e.getValue());
            }
            return this;
        }

        public ScreenViewBuilder addProduct(Product product) {
            products++;
            for (Map.Entry<String, String> e : product.getFields().entrySet()) {
                hit.put("pr" + products + "." + e.getKey(), e.getValue());
            }
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> result = new LinkedHashMap<String, String>(hit);
            // Keys are plain names such as "type" and "pr1.id", unlike Google Analytics, which
            // builds "&t"-style parameter keys.
            result.put("type", "screenview");
            return result;
        }
    }
}
