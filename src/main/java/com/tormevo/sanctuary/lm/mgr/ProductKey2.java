/*
 * Immutable product identity whose hash and string form are computed once in the constructor;
 * equals checks id, revision, name and cached hash, and compareTo orders by id, then revision,
 * then name.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.SanctException;

/**
 * A "read only" class that stores information that uniquely identifies
 * a product.
 */
public class ProductKey2 implements Comparable {

  private int productId;
  private int revision;
  private String name;
  private int hash= -1;
  private String text;

  public ProductKey2(int productId, int revision, String name)
          throws SanctException {
    this.productId = productId;
    this.revision = revision;
    this.name = name;
    // Null names are rejected here, before computeHash would dereference them.
    if (name == null) {
      throw new SlipException(7034);
    } else {
      computeHash();
      // Parts are joined without separators, so id 1 revision 23 and id 12 revision 3 with the
      // same name give the same text.
      text = (new StringBuffer()).append(this.productId).append(this.revision)
              .append(this.name).toString();
    }
  }

  private void computeHash() {
    int pnHash = name.hashCode();
    // For revision 2 and product 5 this is (131072 + name hash) XOR 5.
    hash = (((revision << 16) + pnHash) ^ productId);
    return;
  }

  public String getName() {
    return name;
  }

  public int getProductId() {
    return productId;
  }

  public int getRevision() {
    return revision;
  }

  public int hashCode() {
    return hash;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else {
      if (obj instanceof ProductKey2) {
        ProductKey2 other = (ProductKey2) obj;
        return other.hash == hash && other.productId == productId
                && other.revision == revision && other.name.equals(name);
      } else {
        return false;
      }
    }
  }

  public int compareTo(Object obj) {
    // Any argument that is not a ProductKey2, null included, yields -1.
    int result = -1;
    if (obj instanceof ProductKey2) {
      ProductKey2 other = (ProductKey2) obj;
      result = productId - other.productId;
      if (result == 0) {
        result = revision - other.revision;
        if (result == 0) {
          result = name.compareTo(other.name);
        }
      }
    }
    return result;
  }

  public String toString() {
    return text;
  }
}
