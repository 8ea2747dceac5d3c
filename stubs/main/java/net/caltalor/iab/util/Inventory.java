// Stand-in for the in-app billing helper's inventory (see IabHelper): the products owned.
package net.caltalor.iab.util;

import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public Purchase getPurchase(String sku) {
        return ownedSkus.contains(sku) ? new Purchase(sku) : null;
    }
}
