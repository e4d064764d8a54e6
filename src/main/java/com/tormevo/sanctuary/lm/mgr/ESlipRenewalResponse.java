/*
 * Holds the result of an eSlip renewal: renewed licenses in a set and per-license errors in a map
 * keyed by license identifier. The string constructor decodes an encoded property set with
 * PropertiesEncoderDecoder and then reads numbered license_N and error_N entries, each parsed into
 * RenewalLicense or RenewalError. toProperties writes the same numbered layout back, using each
 * object's toString as the serialized form. The linked request is kept only in memory and is
 * neither read nor written with the properties.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IESlipRenewalError;
import com.tormevo.sanctuary.c8.IESlipRenewalLicense;
import com.tormevo.sanctuary.c8.IESlipRenewalRequest;
import com.tormevo.sanctuary.c8.IESlipRenewalResponse;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.srs.util.PropertiesEncoderDecoder;
import com.tormevo.sanctuary.util.Transformer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

public class ESlipRenewalResponse implements IESlipRenewalResponse
{
  /**
   * Renewed licenses
   */
  private HashSet<IESlipRenewalLicense> licenses;

  /**
   * Errors by license identifier
   */
  private HashMap<String, IESlipRenewalError> errors;
  
  /**
   * Reference to the request response is assigned to
   */
  private IESlipRenewalRequest request;

  /**
   * Produces empty response
   */
  public ESlipRenewalResponse()
  {
    licenses = new HashSet<IESlipRenewalLicense>(3);
    errors = new HashMap<String, IESlipRenewalError>(5);
  }
  
  /**
   * Convert from encoded data
   */
  public ESlipRenewalResponse(String encodedResponse)
  {
    // Collections must exist before decoding fills them.
    this();
    fromEncodedString(encodedResponse);
  }
  
  @Override
  public void addError(IESlipRenewalError error)
  {
    // Reading two error_N entries for one license keeps only the later one, so errortot on a
    // re-serialized response can be smaller than the count read.
    this.errors.put(error.getLicenseIdentifier(), error);
  }

  public void addLicense(IESlipRenewalLicense newLicense)
  {
    this.licenses.add(newLicense);
  }

  @Override
  /**
   * @return error related to specified license identifier or null if there is no error.
   */
  public IESlipRenewalError getError(String licenseIdentifier)
  {
    return this.errors.get(licenseIdentifier);
  }

  public Collection<IESlipRenewalError> getErrors()
  {
    return this.errors.values();
  }
  
  @Override
  public Collection<IESlipRenewalLicense> getLicenses()
  {
    // Returns the live set, so callers adding to it change what toProperties writes.
    return this.licenses;
  }

  /**
   * Convert from encoded data.
   */
  private void fromEncodedString(String input)
  {
    Properties props = PropertiesEncoderDecoder.decode(input);
    fromProperties(props);
  }

  public void fromProperties(Properties props)
  {
    // Licenses and errors are read independently; a bad entry in one list does not affect the
    // other.
    readLicenses(props);
    readErrors(props);
  }

  private void readLicenses(Properties props)
  {
    int countTotal = Transformer.parseInt(
        props.getProperty("licensetot"), 0);
    for (int i = 1; i <= countTotal; i++)
    {
      String licString = props.getProperty("license_"
          + i);
      try
      {
        // The string is parsed in the RenewalLicense constructor; a SanctException skips just this
        // entry.
        RenewalLicense renewalLicense = new RenewalLicense(licString);
        addLicense(renewalLicense);
      }
      catch (SanctException e)
      {
        // Cannot read license. Ignore.
        e.printStackTrace();
      }
    }
  }

  private void readErrors(Properties props)
  {
    int countTotal = Transformer.parseInt(
        props.getProperty("errortot"), 0);
    for (int i = 1; i <= countTotal; i++)
    {
      String errString = props.getProperty("error_"
          + i);
      try
      {
        RenewalError renewalError = new RenewalError(errString);
        addError(renewalError);
      }
      catch (SanctException e)
      {
        // Cannot read error. Ignore.
        e.printStackTrace();
      }
    }
  }

  public Properties toProperties()
  {
    Properties props = new Properties();
    writeLicenses(props);
    writeErrors(props);
    return props;
  }

  private void writeLicenses(Properties props)
  {
    // With no licenses, licensetot is left out entirely; readLicenses then reads zero entries from
    // the 0 default.
    if (licenses == null || licenses.size() == 0)
    {
      return;
    }

    int countTotal = licenses.size();
    props.setProperty("licensetot", Integer
        .toString(countTotal));

    int count = 1;
    for (IESlipRenewalLicense license : licenses)
    {
      // Round trips only because RenewalLicense parses the same text that toString produces.
      props.setProperty("license_" + count, license
          .toString());
      count++;
    }
  }

  private void writeErrors(Properties props)
  {
    if (errors == null || errors.size() == 0)
    {
      return;
    }

    int countTotal = errors.size();
    props.setProperty("errortot", Integer
        .toString(countTotal));

    // Numbering starts at 1 to match readErrors; order follows HashMap iteration.
    int count = 1;
    for (Map.Entry<String, IESlipRenewalError> entry : errors.entrySet())
    {
      props.setProperty("error_" + count, entry
          .getValue().toString());
      count++;
    }
  }

  public IESlipRenewalRequest getRequest()
  {
    return this.request;
  }
  
  @Override
  public void setRequest(IESlipRenewalRequest request)
  {
    this.request = request;
  }
}
