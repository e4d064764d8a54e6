/*
 * Identifies a product by five values so it can serve as a hash-map key and be sorted. Every
 * constructor and overloaded set call goes through the five-argument set, which stores the fields
 * and precomputes the hash. Omitted role and version default to 0, and an omitted random key
 * defaults to null. equals and compareTo check the same five values.
 */
package com.tormevo.sanctuary.srs.v8.common;

import com.tormevo.sanctuary.c8.ProductKey;

/**
 * HashMap friendly class to identify a product by its product id, SKU id, role id, version and random key
 */

public final class PiKey implements Comparable, ProductKey
{
  private int productId;
  private int skuId;
  private int roleId;
  private int version;
  /**
   * Cached by set and recomputed on each call, so a key must not be set again while stored in a
   * hash map, or lookups will miss it.
   */
  private int hash;
  private String randomKey;

  public PiKey() {
    this(0, 0, 0, 0, null);
  }

  public PiKey(int productId, int skuId) {
    this(productId, skuId, 0, 0);
  }
  
  public PiKey(int productId, int skuId, String randomKey) {
    this(productId, skuId, 0, 0, randomKey);
  }

  public PiKey(int productId, int skuId, int roleId) {
    this(productId, skuId, roleId, 0);
  }

  public PiKey(int productId, int skuId, int roleId, int version) {
    set(productId, skuId, roleId, version, null);
  }

  public PiKey(int productId, int skuId, int roleId, int version, String rndId) {
    set(productId, skuId, roleId, version, rndId);
  }

  public ProductKey set(int productId, int skuId, int roleId, int version, String rndId) {
    this.productId = productId;
    this.skuId = skuId;
    this.roleId = roleId;
    this.version = version;
    this.randomKey = rndId;
    // roleId and randomKey are left out, so keys differing only there collide and equals separates
    // them; e.g. product 1, SKU 2, version 0 gives 1 ^ 131072 = 131073 for any role.
    this.hash = this.productId ^ (this.skuId << 16) ^ (version << 12);
    return this;
  }

  public ProductKey set(int productId, int skuId, int roleId) {
    return set(productId, skuId, roleId, 0, null);
  }

  public ProductKey set(int productId, int skuId) {
    return set(productId, skuId, 0, 0, null);
  }

  public ProductKey set(int productId, int skuId, String rndId) {
    return set(productId, skuId, 0, 0, rndId);
  }

  public int getProductId() {
    return this.productId;
  }

  public int getSkuId() {
    return this.skuId;
  }

  public String getRandomKey() {
    return this.randomKey;
  }

  public int getRoleId() {
    return this.roleId;
  }

  public int getVersion() {
    return this.version;
  }

  @Override
  public int hashCode() {
    return this.hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj instanceof PiKey) {
      PiKey that = (PiKey) obj;
      // Comparing the cached hash first rejects most unequal keys before the field checks.
      return (that.hash == this.hash &&
              that.productId == this.productId &&
              that.skuId == this.skuId &&
              that.roleId == this.roleId &&
              that.version == this.version && equalStrings(that.randomKey,
                  this.randomKey));
    }
    return false;
  }

  /**
   * Two nulls match, and a null never matches a non-null string.
   */
  private boolean equalStrings(String s1, String s2) {
    if (s1 != null)
      return s1.equals(s2);
    if (s2 == null)
      return true;
    return false;
  }

  @Override
  public int compareTo(Object o) {
    // A non-PiKey argument makes this cast throw ClassCastException.
    PiKey other = (PiKey)o;
    // Orders by productId, then skuId, roleId and version, with the random key last.
    int diff = this.productId - other.productId;
    if (diff == 0) {
      diff = this.skuId - other.skuId;
      if (diff == 0) {
        diff = this.roleId - other.roleId;
        if (diff == 0)
          diff = this.version - other.version;
        if (diff == 0 && !equalStrings(this.randomKey, other.randomKey))
          diff = this.randomKey == null ? -1 : other.randomKey == null ? 1 : this.randomKey.compareTo(other.randomKey);
      }
    }
    return diff;
  }
}
