/* Stand-in for the in-app billing helper (see IabHelper). */
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        // Shows only the SKU, not the purchase JSON.
        return "Purchase: " + sku;
    }
}
