/* Stand-in for the in-app billing helper (see IabHelper). */
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Inventory {
    private final List<String> ownedSkus;

    Inventory(Collection<String> ownedSkus) {
        this.ownedSkus = new ArrayList<>(ownedSkus);
    }

    public List<String> getAllOwnedSkus() {
        return ownedSkus;
    }

    public Purchase getPurchase(String sku) {
        // Gives a new Purchase whose payload is empty.
        return ownedSkus.contains(sku) ? new Purchase(sku, "") : null;
    }
}
