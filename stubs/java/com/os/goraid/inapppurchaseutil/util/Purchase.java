// Stand-in for the Play in-app billing helper (it needs the Play Store billing service, absent here): a bought product.
package com.os.goraid.inapppurchaseutil.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
