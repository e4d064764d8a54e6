/*
 * Supplies renewal timing for a set of products: each value may be overridden by a system property
 * holding seconds, and otherwise comes from the product whose renewal window opens first, found as
 * expiration date minus renewal days. Every product must be an OrderedProductInfo, and each getter
 * throws a RuntimeException when the array is null or empty.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseRenewalPreferences;
import com.tormevo.sanctuary.c8.Product;

public class RenewalPreferences implements ILicenseRenewalPreferences {
    private static final String DURATION_PROPERTY = "SANCTUARY_RENEWAL_DURATION";
    private static final String EXPIRATION_PROPERTY = "SANCTUARY_RENEWAL_EXPIRATION";
    private static final String INTERVAL_PROPERTY = "SANCTUARY_RENEWAL_INTERVAL";
    private static final boolean ENABLED = true;
    
    protected OrderedProductInfo findEarliestProduct(Product[] products) {
        OrderedProductInfo earliestProduct = null;
        
        if (products == null || products.length == 0) {    
           return earliestProduct;
        }
        
        // The initial value never matters, since the null check lets the first product set it.
        long earliestRenewalStart = 0;
        OrderedProductInfo info = null;
        for (Product product : products) {
            info = (OrderedProductInfo)product; 
            
            long expDate = info.getExpDate();
            // With 30 renewal days the window opens 2,592,000,000 ms before expiry; on ties the
            // strict comparison keeps the earlier product.
            long renewalStart = expDate - (86400000L * info.getESlipRenewalDays());
            if (earliestProduct == null || renewalStart < earliestRenewalStart) {
                earliestProduct = info;
                earliestRenewalStart = renewalStart;
            }
        }
        
        return earliestProduct;
    }

    public long getRenewalDuration(Product[] products, long currentTime) {
        String override = System.getProperty(DURATION_PROPERTY);
        if (override != null) {
            // A value like 90 becomes 90000 ms; negatives fall through to the product value, and
            // non-numeric text throws NumberFormatException.
            int seconds = Integer.parseInt(override);
            if (seconds >= 0) {
                return seconds * 1000L;
            }
        }
        OrderedProductInfo product = findEarliestProduct(products);
        if (product != null) {
            int days = product.getESlipRenewalDays();
            return days * 86400000L;
        } else {
            throw new RuntimeException("LicenseRenewalPreferences: unable to find product-info");
        }
    }

    public long getRenewalExpiration(Product[] products, long currentTime) {
        String override = System.getProperty(EXPIRATION_PROPERTY);
        if (override != null) {
            int seconds = Integer.parseInt(override);
            if (seconds >= 0) {
                // Only this override uses currentTime; the product path returns the product's
                // expiration date unchanged.
                return currentTime + seconds * 1000L;
            }
        }
        OrderedProductInfo product = findEarliestProduct(products);
        if (product != null) {
            return product.getExpDate();
        } else {
            throw new RuntimeException("LicenseRenewalPreferences: unable to find product-info");
        }
    }

    public long getRenewalInterval(Product[] products) {
        String override = System.getProperty(INTERVAL_PROPERTY);
        if (override != null) {
            int seconds = Integer.parseInt(override);
            if (seconds >= 0) {
                return seconds * 1000L;
            }
        }
        OrderedProductInfo product = findEarliestProduct(products);
        if (product != null) {
            // Returned as stored, with no unit conversion by this class.
            return product.getESlipRenewalInterval();
        } else {
            throw new RuntimeException("LicenseRenewalPreferences: unable to find product-info");
        }
    }

}
