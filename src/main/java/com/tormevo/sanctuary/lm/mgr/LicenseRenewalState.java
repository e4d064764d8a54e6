/*
 * Decides which enabled eSlip products need renewal and builds one renewal profile per suite
 * identifier for them. Products come from an explicitly selected collection when one is set,
 * otherwise from the license manager, and pass through isEligible: enabled, eSlip, and matching
 * the optional product id filter. needsRenewal then applies a day threshold that depends on
 * inactiveProfilesOnly, and preferProfile resolves several products mapping to the same suite. The
 * state fields are plain setters, so a caller configures filter, mode and selection before calling
 * getLicenseRenewalProfiles.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LicenseRenewalState implements ILicenseRenewalState
{
  /**
   * Filter entry that lets every product through.
   */
  private static final int ANY_PRODUCT_ID = -1;

  private SanctLicenseManager licenseManager;

  /**
   * Matched against both the product id and the host product id; null or empty means no filtering.
   */
  private Set<Integer> productIdFilter;

  private boolean inactiveProfilesOnly = false;

  private Collection<Product> selectedProductInfos = null;

  public LicenseRenewalState(SanctLicenseManager licenseManager)
  {
    this.licenseManager = licenseManager;
  }

  public LicenseRenewalState(SanctLicenseManager licenseManager,
      Set<Integer> productIdFilter)
  {
    this(licenseManager);
    this.productIdFilter = productIdFilter;
  }

  public LicenseRenewalState(SanctLicenseManager licenseManager,
      Set<Integer> productIdFilter, boolean inactiveProfilesOnly)
  {
    this(licenseManager, productIdFilter);
    setInactiveProfilesOnly(inactiveProfilesOnly);
  }

  public void setProductIdFilter(Set<Integer> productIdFilter)
  {
    this.productIdFilter = productIdFilter;
  }

  public Set<Integer> getProductIdFilter()
  {
    return productIdFilter;
  }

  @Override
  public SanctLicenseManager getLicenseManager()
  {
    return licenseManager;
  }

  @Override
  public Collection<IESlipRenewalProfile> getLicenseRenewalProfiles()
  {
    // TreeMap keyed by suite identifier keeps one profile per suite and returns them in
    // suite-identifier order.
    Map<String, IESlipRenewalProfile> retMap = new TreeMap<String, IESlipRenewalProfile>();
    Collection<Product> infos = getRenewableProducts();
    for (Product pi : infos)
    {
      if (needsRenewal(pi))
      {
        IESlipRenewalProfile curProfile = ESlipRenewalProfile.createFor(pi,
            licenseManager);
        String suiteId = curProfile.getSuiteIdentifier();
        IESlipRenewalProfile prevProfile = retMap.get(suiteId);
        // For example, a temporary profile with 30 days followed by a non-temporary one with 5
        // days keeps the non-temporary one.
        retMap.put(suiteId, preferProfile(prevProfile, curProfile));
      }
    }
    return retMap.values();
  }

  /**
   * @return the preferred of two profiles with the same suite identifier:
   *         a non-temporary one, else the one with more days left
   */
  private IESlipRenewalProfile preferProfile(IESlipRenewalProfile oldProfile,
      IESlipRenewalProfile newProfile)
  {
    if (oldProfile == null)
    {
      return newProfile;
    }
    else if (oldProfile.isTemporary() && !newProfile.isTemporary())
    {
      return newProfile;
    }
    else if (oldProfile.getDaysLeft() < newProfile.getDaysLeft())
    {
      return newProfile;
    }

    return oldProfile;
  }

  /**
   * @return true if the product is eligible and temporary or expiring
   */
  private boolean needsRenewal(Product pi)
  {
    if (!isEligible(pi))
      return false;

    // With daysLeft 12 and eSlip renewal days 14, the product counts as expiring normally but not
    // in inactive-only mode, which needs 0 or fewer days.
    boolean licenseExpiring = (isInactiveProfilesOnly()) ? (pi.getDaysLeft() <= 0)
        : (pi.getDaysLeft() <= pi.getESlipRenewalDays());
    // Temporary products always need renewal, whatever their days left.
    return (pi.isTemporary()) ? true : licenseExpiring;
  }

  @Override
  public Collection<Product> getRenewableProducts()
  {
    List<Product> renewableProducts = new ArrayList<Product>();
    Product[] sourceProducts = loadSourceProducts();

    for (Product product : sourceProducts)
    {
      if (isEligible(product))
      {
        renewableProducts.add(product);
      }
    }

    return renewableProducts;
  }

  private Product[] loadSourceProducts()
  {
    // A non-null selection replaces the manager's product set, so an empty selection yields no
    // products at all.
    if (selectedProductInfos != null)
    {
      return getSelectedProductInfos().toArray(
          new Product[selectedProductInfos.size()]);
    }
    else
    {
      return licenseManager.getProductInfoSet();
    }
  }

  /**
   * @return true if the product is enabled, an eSlip product and passes the
   *         product id filter
   */
  boolean isEligible(Product pi)
  {
    return pi.isEnabled() && pi.isESlip() && matchesProductFilter(pi);
  }

  private boolean matchesProductFilter(Product pi)
  {
    return (productIdFilter == null || productIdFilter.isEmpty()
        || productIdFilter.contains(ANY_PRODUCT_ID)
        || productIdFilter.contains(pi.getProductId()) || productIdFilter
        .contains(pi.getHostProductId()));
  }

  public void setInactiveProfilesOnly(boolean inactiveProfilesOnly)
  {
    this.inactiveProfilesOnly = inactiveProfilesOnly;
  }

  public boolean isInactiveProfilesOnly()
  {
    return inactiveProfilesOnly;
  }

  public void setSelectedProductInfos(Collection<Product> selectedProductInfos)
  {
    this.selectedProductInfos = selectedProductInfos;
  }

  public Collection<Product> getSelectedProductInfos()
  {
    return selectedProductInfos;
  }
}
