/*
 * Keeps a product's persisted fields as decimal strings in a sorted map. Both constructors require
 * a random key and throw SlipException 7034 without one, so usageKey and lastUseKey are set on any
 * constructed record. Getters parse the strings back with 0 as the fallback, setters write decimal
 * strings, and setMatchedInfo attaches an OrderedProductInfo only when its random key agrees with
 * the record's.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.util.Transformer;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * A class that represents persisted product information. Each product record
 * contains properties that are unique to the product (SKU, ID, etc.), as well
 * as usage and last-use times stored under keys derived from the record's
 * random key.
 */
public class ProductRecord {

  private TreeMap values;
  private String usageKey;
  private String lastUseKey;
  private String randomKey;
  private OrderedProductInfo info;
  protected static final String usageKeyPrefix = "fu";
  protected static final String lastUseKeyPrefix = "lu";

  /**
   * The random key comes from the map's "rndkey" entry. A map lacking that entry, or a null map,
   * makes getRandomKey return null, and the constructor throws.
   */
  public ProductRecord(TreeMap values) throws SanctException {
    this.values = values;
    randomKey = getRandomKey();
    if (randomKey != null) {
      usageKey = usageKeyPrefix + randomKey;
      lastUseKey = lastUseKeyPrefix + randomKey;
    } else {
      throw new SlipException(7034);
    }
  }

  /**
   * Numbers are stored in base 10, so productId 42 becomes "42". The random key is also written
   * under "rndkey", which lets the map alone rebuild the record through the other constructor.
   */
  public ProductRecord(int productId, int productSKU, long usage,
                       long lastUse, long lastUpdate, String randomKey)
    throws SanctException {

    values = new TreeMap();
    if (randomKey != null) {
      this.randomKey = randomKey;
      usageKey = usageKeyPrefix + this.randomKey;
      lastUseKey = lastUseKeyPrefix + this.randomKey;
      values.put("productid", Integer.toString(productId, 10));
      values.put("productsku", Integer.toString(productSKU, 10));
      values.put(usageKey, Long.toString(usage, 10));
      values.put(lastUseKey, Long.toString(lastUse, 10));
      values.put("rndkey", randomKey);
      // "lastupdate" carries no random-key suffix, unlike the usage and last-use entries.
      setLastUpdate(lastUpdate);
    } else {
      throw new SlipException(7034);
    }
  }

  public String getRandomKey() {
    String rndkey = null;

    if (values != null) {
      rndkey = (String) values.get("rndkey");
    }
    return rndkey;
  }

  public String getUsageKey() {
    return usageKey;
  }

  public String getLastUseKey() {
    return lastUseKey;
  }

  public int getProductId() {
    String productIdString = null;
    int productId = 0;

    if (values != null) {
      productIdString = (String) values.get("productid");
    }
    // 0 is the default handed to Transformer.parseInt when the entry is missing.
    productId = Transformer.parseInt(productIdString, 0);
    return productId;
  }

  public int getProductSku() {
    String productSkuString = null;
    int productSKU = 0;

    if (values != null) {
      productSkuString = (String) values.get("productsku");
    }
    productSKU = Transformer.parseInt(productSkuString, 0);
    return productSKU;
  }

  protected final void setUsage(long usage) {
    if (usageKey != null) {
      if (values == null) {
        values = new TreeMap();
      }
      values.put(usageKey, Long.toString(usage));
    }
  }

  public long getUsage() {
    long usage = 0L;

    if (values != null) {
      // The lookup uses the key derived from the random key, so a map built with a different
      // "rndkey" does not see this usage.
      usage = Transformer.parseLong((String) values.get(usageKey), usage);
    }
    return usage;
  }

  protected final void setLastUpdate(long lastupdate) {
    if (values == null) {
      values = new TreeMap();
    }
    values.put("lastupdate", Long.toString(lastupdate));
  }

  public long getLastUpdate() {
    long lastUpdate = 0L;

    if (values != null) {
      lastUpdate = Transformer.parseLong((String) values.get("lastupdate"),
        lastUpdate);
    }
    return lastUpdate;
  }

  protected final void setLastUse(long lastuse) {
    if (lastUseKey != null) {
      if (values == null) {
        values = new TreeMap();
      }
      values.put(lastUseKey, Long.toString(lastuse));
    }
  }

  public long getLastUse() {
    long lastUse = 0L;

    if (values != null) {
      lastUse = Transformer.parseLong((String) values.get(lastUseKey), lastUse);
    }
    return lastUse;
  }

  public void setExpired() {
    if (values == null) {
      values = new TreeMap();
    }
    // The expired flag is the literal string "Yes" under "xprd", and getExpiredFlag returns it
    // unparsed.
    values.put("xprd", "Yes");
  }

  public String getExpiredFlag() {
    String retVal = null;

    if (values != null) {
      retVal = (String) values.get("xprd");
    }
    return retVal;
  }

  public int getEntryCount() {
    int retVal = 0;

    if (values != null) {
      retVal = values.size();
    }
    return retVal;
  }

  public Iterator keyIterator() {
    Iterator retVal = null;
    if (values != null) {
      // Keys come in the TreeMap's ascending order.
      retVal = values.keySet().iterator();
    }
    return retVal;
  }

  public String getValue(String key) {
    String value = null;
    if (values != null) {
      value = (String) values.get(key);
    }
    return value;
  }

  // only attaches the info when its random key matches this record's
  protected final void setMatchedInfo(OrderedProductInfo pinfo) {
    if (pinfo == null) {
      return;
    }
    // randomKey is non-null after construction, so only the argument's key may be null. On a
    // mismatch the info attached before stays in place.
    if (randomKey.equals(pinfo.getRandomKey())) {
      info = pinfo;
    }
  }

  protected final void clearInfo() {
    info = null;
  }

  protected final OrderedProductInfo getInfo() {
    return info;
  }
}
