/*
 * Holds the renewal data of one licensed suite, filled either from a Product by createFor or from
 * a delimited string by parse. toSerializationString writes six fields in the order parse reads
 * them back: suite identifier, license type, creation time, maintenance expiration, contact id and
 * temporary flag. Days left, active state, file name and random key are set only by createFor and
 * are never serialized. Equality and hashing use the suite identifier alone, so two profiles of
 * the same suite match whatever their other fields hold.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.util.Transformer;

public class ESlipRenewalProfile implements IESlipRenewalProfile
{
    private static final String FIELD_SEPARATOR = ", ";
    /**
     * Separates serialized fields. String.split treats it as a regular expression, and since it
     * has no special characters it matches the literal text.
     */
    public static final String DELIMITER = ":_:";

    protected String suiteIdentifier;
    protected String contactId;
    protected boolean temporary;

    private long licenseCreationTime;
    private int licenseType;
    private long maintenanceExpiration;
    private int daysLeft;
    private boolean active;
    private String fileName;
    private String randomKey;

    public ESlipRenewalProfile ()
    {
    }

    public void setSuiteIdentifier (String suiteIdentifier)
    {
        this.suiteIdentifier = suiteIdentifier;
    }

    public String getSuiteIdentifier ()
    {
        return suiteIdentifier;
    }

    public String getContactId ()
    {
        return contactId;
    }

    public void setContactId (String contactId)
    {
        this.contactId = contactId;
    }

    public boolean isTemporary ()
    {
        return temporary;
    }

    public void setTemporary (boolean temporary)
    {
        this.temporary = temporary;
    }

    public void setDaysLeft (int daysLeft)
    {
        this.daysLeft = daysLeft;
    }

    public int getDaysLeft ()
    {
        return daysLeft;
    }

    public long getLicenseCreationTime ()
    {
        return licenseCreationTime;
    }

    public int getLicenseType ()
    {
        return licenseType;
    }

    public long getMaintenanceExpiration ()
    {
        return maintenanceExpiration;
    }

    public void parse (String s) throws SanctException
    {
        // For example, "S1:_:2:_:1000:_:2000:_:0:_:true" yields six items. split drops trailing
        // empty strings, so a string whose last field is empty gives five items and is rejected.
        String[] items = s.split (ESlipRenewalProfile.DELIMITER);
        if (items.length != 6)
        {
            throw new SanctException(
                                     Messages.getString("SanctLicenseUpdateRequestProfile.UPDATE_ERROR_REQUEST_NOT_PARSABLE"));
        }
        suiteIdentifier = items[0];
        licenseType = Transformer.parseInt (items[1], 0);
        licenseCreationTime = Transformer.parseLong (items[2], 0L);
        maintenanceExpiration = Transformer.parseLong (items[3], 0L);

        // The contact id is kept as text. A profile serialized with a null contact id reads back
        // as "0".
        contactId = items[4];
        temporary = Transformer.parseBool (items[5]);
    }

    public String toSerializationString ()
    {
        StringBuffer sb = new StringBuffer();
        // A null contact id is replaced by "0" in the field itself, so after serializing,
        // getContactId also returns "0".
        if (contactId == null)
        {
            contactId = "0";
        }
        sb.append (suiteIdentifier).append (DELIMITER).append (licenseType).append (DELIMITER).append (licenseCreationTime).append (DELIMITER).append (maintenanceExpiration).append (DELIMITER).append (contactId).append (DELIMITER).append (temporary);

        return sb.toString();
    }

    @Override
    public String toString ()
    {
        StringBuffer sb = new StringBuffer();

        // Like toSerializationString, this writes "0" into a null contact id. Maintenance
        // expiration, active state and file name are not printed.
        if (contactId == null)
        {
            contactId = "0";
        }
        sb.append ("ESlipRenewalProfile( "); //$NON-NLS-1$
        sb.append ("id=").append (suiteIdentifier).append (FIELD_SEPARATOR).append ("ltype=").append (licenseType) //$NON-NLS-1$ //$NON-NLS-2$ 
          .append (FIELD_SEPARATOR).append ("ctm=").append (licenseCreationTime).append (FIELD_SEPARATOR) //$NON-NLS-1$
          .append ("ctt=").append (contactId).append (FIELD_SEPARATOR).append ("temp=").append (temporary) //$NON-NLS-1$ //$NON-NLS-2$
          .append (FIELD_SEPARATOR).append ("days=").append (daysLeft).append (FIELD_SEPARATOR)
          .append ("rndK=").append (randomKey);  //$NON-NLS-1$ 
        sb.append (" )"); //$NON-NLS-1$

        return sb.toString();
    }

    public void setLicenseCreationTime (long licenseCreationTime)
    {
        this.licenseCreationTime = licenseCreationTime;
    }

    public void setLicenseType (int licenseType)
    {
        this.licenseType = licenseType;
    }

    public void setMaintenanceExpiration (long maintenanceExpiration)
    {
        this.maintenanceExpiration = maintenanceExpiration;
    }

    public int hashCode ()
    {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((getSuiteIdentifier() == null) ? 0 : getSuiteIdentifier().hashCode());
        return result;
    }

    public boolean equals (Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires exactly the same runtime class, so a subclass instance never equals a plain
        // profile, even with the same suite identifier.
        if (getClass() != obj.getClass())
            return false;
      
        final IESlipRenewalProfile other = (IESlipRenewalProfile) obj;
        if (getSuiteIdentifier() == null)
            return other.getSuiteIdentifier() == null;
      
        return getSuiteIdentifier().equals (other.getSuiteIdentifier());
    }

    /**
     * Copies license data from the suite. The contact id and file name come from the suite's
     * "contactid" and "slipFileName" custom attributes, and the active flag comes from the license
     * manager rather than the suite.
     */
    public static IESlipRenewalProfile createFor (Product suite, SanctLicenseManager lm)
    {
        ESlipRenewalProfile profile = new ESlipRenewalProfile();
        profile.setTemporary (suite.isTemporary());
        profile.setSuiteIdentifier (suite.getSerialNo());
        profile.setContactId (suite.getCustomAttributeValue ("contactid"));
        profile.setDaysLeft (suite.getDaysLeft());
        profile.setLicenseCreationTime (suite.getDateCreated());
        profile.setMaintenanceExpiration (suite.getMaintenanceExpiration());
        profile.setLicenseType (suite.getTermTypeId());
        profile.setActive (lm.isActive (suite));
        profile.setFileName(suite.getCustomAttributeValue("slipFileName"));
        profile.setRandomKey(suite.getRandomKey());
        return profile;
    }

    /**
     * The random key, active flag and file name have private setters, so only createFor fills
     * them.
     */
    private void setRandomKey(String randomKey)
    {
        this.randomKey = randomKey;
    }
    private void setActive (boolean active)
    {
        this.active = active;
    }

    public boolean isActive ()
    {
        return active;
    }

    private void setFileName (String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

}
