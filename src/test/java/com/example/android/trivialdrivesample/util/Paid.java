package com.example.android.trivialdrivesample.util;

/**
 * Test-only: makes the billing stand-in own a SKU.
 */
public class Paid {
    public static void own(String sku) {
        IabHelper.paidSkus.add(sku);
    }

    public static void clear() {
        IabHelper.paidSkus.clear();
    }
}
