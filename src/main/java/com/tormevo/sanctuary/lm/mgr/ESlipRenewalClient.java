/*
 * Sends license-renewal requests for a set of profiles to a remote HTTP service, then imports each
 * returned slip into the license manager and writes it to a file. renew builds an encoded request,
 * postRequest posts it and joins the response body into one string, and the response factory
 * parses that string. Every failure path returns a response that carries an error entry, added by
 * addError under the "global" source with a numeric code, instead of throwing. A custom retry
 * handler limits how many times HttpClient re-sends the POST.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.IESlipRenewalClient;
import com.tormevo.sanctuary.c8.IESlipRenewalLicense;
import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.IESlipRenewalRequest;
import com.tormevo.sanctuary.c8.IESlipRenewalResponse;
import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.c8.LicensePackage;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.srs.util.PropertiesEncoderDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

@SuppressWarnings("deprecation")
public class ESlipRenewalClient implements IESlipRenewalClient
{
    /**
     * HOST is named in the can't-connect message even when the system property redirects the
     * service URL elsewhere.
     */
    private static final String HOST = "license.example";
    private static final String SERVICE_URL = "http://" + HOST + "/srs6/serialservice";
    private static final MessageFormat CANT_CONNECT_FORMAT = new MessageFormat (Messages.getString("ESlipRenewalClient.CANT_CONNECT")); //$NON-NLS-1$
    private static final MessageFormat ERROR_CODE_FORMAT = new MessageFormat (Messages.getString("ESlipRenewalClient.ERRORCODE_MESSAGE"));
    private static final int RETRY_COUNT = 1;

    /**
     * Failure codes recorded under "global": 22 when there is no license manager, the request's
     * own code when building fails, 4 for I/O failures, 5 for SanctException and 1 for anything
     * else.
     */
    public IESlipRenewalResponse renew (final Collection<IESlipRenewalProfile> profiles, SanctLicenseManager lm)
    {
        IESlipRenewalResponse response = null;
        IESlipRenewalRequest request = null;
        try
        {
            // An empty collection yields an error response with no error entries added.
            if (profiles.isEmpty())
                return newErrorResponse ();

            if (lm == null)
            {
                response = newErrorResponse ();
                addError (response, 22, 
                          new Exception (ERROR_NO_LICENSE_MANAGER), "global");
                return response;    
            }
            
            // A nonzero error code on the request means it could not be built, so nothing is
            // posted and that code is reported through ERROR_CODE_FORMAT.
            request = IESlipRenewalRequest.LicenseUpdateRequestFactory
                                          .newRequest ("I", lm.getSessionId(), profiles); //$NON-NLS-1$
            if (request.getErrorCode() != 0)
            {
                response = newErrorResponse ();
                response.setRequest (request);
                addError (response, request.getErrorCode(), null, "global");
                return response;
            }
            
            String result = postRequest (PropertiesEncoderDecoder.encode (request), 7);
            response = IESlipRenewalResponse.ESlipRenewalResponseFactory.newESlipRenewalResponse (result);
            response.setRequest (request);
            // Slips are imported only when the parsed response has no "global" error.
            if (response.getError ("global") == null)
            {
                //map suite identifiers to the slip file names of the profiles
                HashMap<String, String> fileNames = new HashMap<String, String>();
                for (IESlipRenewalProfile p : profiles)
                {
                    // Temporary profiles are left out of the map, so their licenses fall back to
                    // the license's own file name or a generated one.
                    if (!p.isTemporary())
                    {
                        fileNames.put (p.getSuiteIdentifier(), p.getFileName());
                    }
                }
                
                for (IESlipRenewalLicense rl : response.getLicenses())
                {
                    final String bits = rl.getLicenseBits ();
                    if (bits != null)
                    {
                        SignedSlip slip = new VerifiedSlip (bits);

                        // File name precedence is the matching profile's name, then the license's
                        // name, then a generated name; a millisecond value of 12345 gives
                        // ".12345.slip".
                        String fileName = fileNames.get(rl.getSuiteIdentifier());
                        if (fileName == null) {
                            fileName = rl.getFileName();
                        }
                        if (fileName == null) {
                            fileName = '.' + String.valueOf(System.currentTimeMillis()) + ".slip"; 
                        }
                        slip.setFileName(fileName);
                        
                        // Each slip is imported and written as it is reached, so a SanctException
                        // partway through leaves earlier slips in place and replaces the whole
                        // response with a code 5 error.
                        refreshLM (lm, slip);
                    }
                }
            }
        }
        catch (IOException ioe)
        {
            response = newErrorResponse ();
            response.setRequest (request);
            addError (response, 4, ioe, "global");
        }
        catch (SanctException se)
        {
            response = newErrorResponse ();
            response.setRequest (request);
            addError (response, 5, se, "global");
        }
        catch (Exception e)
        {
            response = newErrorResponse ();
            response.setRequest (request);
            addError (response, 1, e, "global");
        }

        return response;
    }
    
    /**
     * Delegates to the profile-based renew with the profiles and license manager held by the
     * renewal state.
     */
    public IESlipRenewalResponse renew (ILicenseRenewalState state)
    {
        return renew (state.getLicenseRenewalProfiles (), state.getLicenseManager ());
    }
    

    /**
     * Imports the slip into the manager and then writes it to its file; a null manager makes this
     * a no-op.
     */
    public void refreshLM (SanctLicenseManager lm, final LicensePackage lp) throws SanctException
    {
        if (lm != null)
        {
            lm.importSlip (lp, false);
            lm.writeSlipToFile (lp);
        }
    }

    private String postRequest (String encodedRequest, int serviceType) throws IOException
    {
        InputStream is = null;
        BufferedReader br = null;
        HttpClient connection = new HttpClient();
        // The system property "sanctuary.renewalService", when set, replaces the built-in service
        // URL.
        PostMethod method = new PostMethod(System.getProperty("sanctuary.renewalService", SERVICE_URL)); //$NON-NLS-1$

        NameValuePair[] params = new NameValuePair[] {
                        new NameValuePair("st", Integer.toString(serviceType)),
                        new NameValuePair("sec5", encodedRequest)
        };
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, createRetryHandler(RETRY_COUNT));
        method.setRequestBody (params);
        int status = connection.executeMethod (method);
        // Any status other than 200 becomes an IOException, which renew reports as code 4 with the
        // can't-connect message.
        if (status != HttpURLConnection.HTTP_OK)
            throw new IOException (Messages.getString("CONNECTION_FAILED") + method.getStatusText());   

        is = method.getResponseBodyAsStream();
        br = new BufferedReader (new InputStreamReader (is));
        try
        {
            // the response lines are joined without line breaks
            StringBuffer sb = new StringBuffer();
            String line = ""; //$NON-NLS-1$
            // readLine drops line terminators and the loop appends each line directly, so a body
            // of "a\nb" returns "ab".
            while (line != null)  
            {
                line = br.readLine();
                if (line != null)
                    sb.append (line);
            }
            return sb.toString();
        }
        finally
        {
            // Closing the reader also closes the response body stream it wraps.
            br.close();
        }
    }
    
    /**
     * Returns null if the factory throws, and addError then adds nothing.
     */
    private IESlipRenewalResponse newErrorResponse ()
    {
        try
        {
            return IESlipRenewalResponse.ESlipRenewalResponseFactory.newESlipRenewalResponse ();
        }
        catch (SanctException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    private void addError (IESlipRenewalResponse response, int errorCode, Exception e, final String errorSource)
    {
        if (response == null)
            return;

        StringBuffer message = new StringBuffer();
        if (e != null)
        {
            if (e instanceof IOException)
            {
                message.append (CANT_CONNECT_FORMAT.format (new Object[] {HOST}));
            }
            else 
            {
                // A null exception message is appended by StringBuffer as the text "null".
                message.append (e.getMessage());
            }
        }
        else 
        {
            // Integer.toString keeps MessageFormat from grouping the digits, so a code such as
            // 1234 shows as "1234" rather than "1,234".
            message.append (ERROR_CODE_FORMAT.format (new Object[] { Integer.toString (errorCode)}));
        }
        response.addError (new RenewalError(e, message.toString(), errorCode, errorSource));
    }
    
    private HttpMethodRetryHandler createRetryHandler (final int retryCount) 
    {
        return new HttpMethodRetryHandler()
        {
            public boolean retryMethod (final HttpMethod method, final IOException exception,
                                        int executionCount)
            {
                // With a retryCount of 1, an executionCount of 1 already returns false here, so
                // the checks below are never reached.
                if (executionCount >= retryCount)
                {
                    // Do not retry if over max retry count
                    return false;
                }
                if (exception instanceof NoHttpResponseException)
                {
                    // Retry when the server sent no response
                    return true;
                }
                // A request that never reached the server can be re-sent without the risk of the
                // server processing it twice.
                if (!method.isRequestSent())
                {
                    // If the request was not sent retry.
                    return true;
                }
                return false;
            }
        };
    }
}
