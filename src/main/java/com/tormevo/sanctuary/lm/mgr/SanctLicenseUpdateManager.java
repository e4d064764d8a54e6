/*
 * Checks serial numbers against a remote license update service and applies the licenses it
 * returns, in two HTTP round trips. checkForUpdates builds one request holding a profile for each
 * updateable product and posts it as request type 3; the parsed response has the request linked to
 * it. update must then be given that linked response: it copies the security token and each
 * suite's update id into the linked request, drops suites the service did not answer, posts it as
 * type 2, and imports each returned license slip into the license manager. Failures are recorded
 * as errors on a response object, keyed by serial number or "global", and are not thrown to the
 * caller.
 */
package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.ILicenseUpdateError;
import com.tormevo.sanctuary.c8.ILicenseUpdateLicense;
import com.tormevo.sanctuary.c8.ILicenseUpdateManager;
import com.tormevo.sanctuary.c8.ILicenseUpdateRequest;
import com.tormevo.sanctuary.c8.ILicenseUpdateRequestProfile;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.ILicenseUpdateSession;
import com.tormevo.sanctuary.c8.LicensePackage;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.srs.util.PropertiesEncoderDecoder;
import com.tormevo.sanctuary.util.Transformer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.MessageFormat;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Handles communication between Sanctuary and the license update service.
 */
public class SanctLicenseUpdateManager implements ILicenseUpdateManager {

	/**
	 * Default endpoint; postRequest uses the system property sanctuary.updateService instead when
	 * it is set.
	 */
	private static final String serviceUrl = "http://license.vendor.example/srs6/serialservice";

	/**
	 * Error message used when connecting to the service fails.
	 */
	private static final String connectErrorMessage = Messages.getString("SanctLicenseUpdateManager.UPDATE_ERROR_CONNECTING"); //$NON-NLS-1$

	/**
	 * Error message format used when an error has no exception to take its
	 * message from.
	 */
	private static final MessageFormat errorCodeFormat = new MessageFormat(
			Messages.getString("SanctLicenseUpdateManager.UPDATE_ERROR_CODE")); //$NON-NLS-1$

	/**
	 * Error message to use when the request is not processed properly.
	 */
	private static final String requestNotProcessedMessage = Messages.getString("SanctLicenseUpdateManager.UPDATE_REQUEST_NOT_PROCESSED"); //$NON-NLS-1$

	/**
	 * Error message to use when there is no contact associated with the product
	 * info.
	 */
	private static final String noContactMessage = Messages.getString("SanctLicenseUpdateManager.UPDATE_NO_CONTACT"); //$NON-NLS-1$

	/**
	 * Error message to use when the update is not processed.
	 */
	private static final String notProcessedMessage = Messages.getString("SanctLicenseUpdateManager.UPDATE_NOT_PROCESSED"); //$NON-NLS-1$

	/**
	 * The default number of retries to connect to the registration service
	 */
	private static final int defaultRetryCount = 1;

	/**
	 * Errors for a single serial are keyed by that serial string and the loop goes on to the next
	 * one. An empty array builds no request and no response, so it ends in the generic catch with
	 * code -1 and the not-processed message.
	 */
	public ILicenseUpdateResponse checkForUpdates(SanctLicenseManager licenseManager, String[] serialNumbers) {
		ILicenseUpdateResponse response = null;
		ILicenseUpdateRequest request = null;
		Product product = null;
		// Declared outside the loop, so once an enterprise product sets it to 4, every later
		// profile built in the same call is also sent with 4.
		int strategy = 0;

		try {
			if (licenseManager == null) {
				if (response == null) response = createResponse();
				addError(response, 22,
						new Exception(ERROR_NO_LICENSE_MANAGER), "global"); //$NON-NLS-1$
				return response;
			}

			// Add a request profile for each serial number
			for (String snString : serialNumbers) {
				boolean failed = false;
				product = findProduct(licenseManager, snString);
				// A serial that resolves to no host product, or to one not marked updateable, gets
				// code 22 and adds no profile.
				if (product == null || !product.isUpdateable()) {
					if (response == null) response = createResponse();
					addError(response, 22,
							new Exception(ERROR_NO_LICENSE_MANAGER), snString);
					failed = true;
					continue;
				}

				String updateLevel = product.getCurrentUpdateLevel();
				long maintenance = product.getMaintenanceExpiration();
				int productType = product.getTermTypeId();
				String contact = product.getCustomAttributeValue("contactid"); //$NON-NLS-1$

				// always require a contactid unless this is EPL.
				if (!product.isEnterpriseInfo() && contact == null) {
					if (response == null) response = createResponse();
					addError(response, 25,
							new Exception(noContactMessage), snString);
					failed = true;
				}

				if (!failed) {

					if (product.isEnterpriseInfo()) strategy = 4;

					ILicenseUpdateRequestProfile profile = ILicenseUpdateRequestProfile.LicenseUpdateRequestProfileFactory.newProfile(snString,
							contact, maintenance, productType,
							product.getDateCreated(), updateLevel, strategy);

					// The first valid profile creates the request with type "I" and the manager's
					// session id; later profiles are added to that same request.
					if (request == null) {
						request = ILicenseUpdateRequest.LicenseUpdateRequestFactory.newRequest(
								"I", licenseManager.getSessionId(), profile);
					} else request.addProfile(profile);
				}
			}

			if (request != null) {
				response = submitRequest(licenseManager, request);
			} else if (response == null) {
				throw new Exception(requestNotProcessedMessage);
			}
		} catch (SanctException se) {
			if (response == null) response = createResponse();
			addError(response, se.getCode(), se, "global"); //$NON-NLS-1$
		} catch (Exception e) {
			if (response == null) response = createResponse();
			addError(response, -1, e, "global"); //$NON-NLS-1$
		}

		return response;
	}

	/**
	 * A response body that contains "errorcode" anywhere is treated as a failure and recorded as
	 * code 4. Other codes follow the exception type: IOException 4, SanctException 5, anything
	 * else 1.
	 */
	private ILicenseUpdateResponse submitRequest(SanctLicenseManager licenseManager, ILicenseUpdateRequest request) {

		ILicenseUpdateResponse response = null;
		// Get the response
		try {
			String encodedResponse = postRequest(PropertiesEncoderDecoder.encode(request), 3);

			if (encodedResponse == null || encodedResponse.indexOf("errorcode") > -1) //$NON-NLS-1$
				throw new IOException(requestNotProcessedMessage);

			response = ILicenseUpdateResponse.LicenseUpdateResponseFactory.newLicenseUpdateResponse(encodedResponse);
		} catch (IOException io) {
			if (response == null) response = createResponse();
			addError(response, 4, io, "global"); //$NON-NLS-1$
		} catch (SanctException se) {
			if (response == null) response = createResponse();
			addError(response, 5, se, "global"); //$NON-NLS-1$
		} catch (Exception e) {
			if (response == null) response = createResponse();
			addError(response, 1, e, "global"); //$NON-NLS-1$
		}

		// Linking stores the request on the response, where update later reads it back through
		// getLinkedRequest.
		response.linkRequest(request);

		return response;
	}

	public ILicenseUpdateResponse update(ILicenseUpdateResponse linkedResponse, SanctLicenseManager licenseManager) {
		ILicenseUpdateResponse fail = null;

		if (licenseManager == null) {
			fail = createResponse();
			addError(fail, 22, new Exception(ERROR_NO_LICENSE_MANAGER),
					"global"); //$NON-NLS-1$
			return fail;
		}

		ILicenseUpdateResponse response = null;
		try {
			if (linkedResponse == null) throw new Exception(requestNotProcessedMessage);

			ILicenseUpdateError error = linkedResponse.getError("global"); //$NON-NLS-1$
			// A global error with a positive code from the first phase stops the update; the catch
			// below reuses that code rather than 1.
			if (error != null && error.getLastErrorCode() > 0) {
				throw new Exception(error.getLastErrorMessage());
			}

			ILicenseUpdateRequest request = linkedResponse.getLinkedRequest();

			// link the registration requests ID with the update request
			if (request == null) throw new Exception(requestNotProcessedMessage);

			// The request is reused from the first phase, so it is refreshed with the current
			// session id and the token the service returned.
			request.setRegistrationKey(licenseManager.getSessionId());
			request.setSecurityToken(linkedResponse.getSecurityToken());

			ILicenseUpdateRequestProfile[] profiles = request.getProfiles();
			for (ILicenseUpdateRequestProfile profile : profiles) {
				ILicenseUpdateSession session = linkedResponse.getSession(profile.getSuiteIdentifier());
				// Suites for which the service returned no session are removed and are not sent in
				// the second post.
				if (session == null) {
					request.removeProfile(profile);
				} else {
					profile.setUpdateId(session.getUpdateId());
					profile.setCurrentUpdateLevel(session.getUpdateLevel());
				}
			}

			String encodedResponse = postRequest(PropertiesEncoderDecoder.encode(request), 2);
			response = ILicenseUpdateResponse.LicenseUpdateResponseFactory.newLicenseUpdateResponse(encodedResponse);

			// Licenses are applied only when the second response has no global error, so a failed
			// update leaves the manager unchanged.
			if (response.getError("global") == null) { //$NON-NLS-1$
				ILicenseUpdateLicense[] licenseUpdates = response.getLicenses();
				for (ILicenseUpdateLicense update : licenseUpdates) {
					String slip = update.getLicenseBits();
					// Each slip is imported and written to file; a SanctException raised here
					// stops the loop and is reported as code 5.
					if (slip != null) refreshLM(licenseManager, new VerifiedSlip(slip));
				}
			}
		} catch (IOException io) {
			response = createResponse();
			addError(response, 4, io, "global"); //$NON-NLS-1$
		} catch (SanctException se) {
			response = createResponse();
			addError(response, 5, se, "global"); //$NON-NLS-1$
		} catch (Exception e) {
			response = createResponse();
			int errorCode = 1;
			if (linkedResponse != null) {
				ILicenseUpdateError error = linkedResponse.getError("global"); //$NON-NLS-1$
				// Only the generic catch carries over the earlier code; for example, an earlier
				// global code 7 is reported again as 7.
				if (error != null && error.getLastErrorCode() > 0) errorCode = error.getLastErrorCode();
			}

			addError(response, errorCode, e, "global"); //$NON-NLS-1$
		}

		return response;
	}

	/**
	 * Imports the slip before writing it to file; a null manager makes this a no-op.
	 */
	public void refreshLM(SanctLicenseManager licenseManager, LicensePackage slip) throws SanctException {
		if (licenseManager != null) {
			licenseManager.importSlip(slip, false);
			licenseManager.writeSlipToFile(slip);
		}
	}

	public synchronized void refreshLM(SanctLicenseManager licenseManager, String serialNumberString)
			throws SanctException {
		// One timestamp is taken before the loop, so every product of the serial gets the same
		// last-update time.
		long updateTime = System.currentTimeMillis();
		if (licenseManager != null) {
			Product[] products = licenseManager.getProductInfoSet(serialNumberString);
			if (products != null && products.length > 0) {
				for (int i = 0; i < products.length; i++) {
					Product product = products[i];

					product.setLastUpdateTime(updateTime);
				}
			}
		}
	}

	private Product findProduct(SanctLicenseManager licenseManager, String serialNumberString) {
		Product[] products = null;
		try {
			// If the string does not parse as a serial, the fallback looks it up with the extra
			// flag, but only when it parses as a long other than -1, so the literal "-1" finds
			// nothing.
			SerialNumber sn = new Serial(serialNumberString);
			products = licenseManager.getProductInfoSet(sn.getSerial());
		} catch (Exception e) {
			long longVal = Transformer.parseLong(serialNumberString, -1L);

			if (longVal != -1L) {
				products = licenseManager.getProductInfoSet(serialNumberString, true);
			}
		}

		Product product = null;

		if (products != null && products.length > 0) {
			// The first entry names the host product; the result is the entry whose product and
			// SKU ids match it. For example, host ids (10, 2) pick the entry with product 10 and
			// SKU 2, and null is returned when none match.
			int hostId = products[0].getHostProductId();
			int hostSku = products[0].getHostSkuId();

			for (int i = 0; i < products.length; i++) {
				Product candidate = products[i];
				if (hostId == candidate.getProductId() && hostSku == candidate.getSkuId()) {
					product = candidate;
					break;
				}
			}
		} else return null;

		return product;
	}

	/**
	 * Returns null when the factory throws, and addError then skips recording.
	 */
	private ILicenseUpdateResponse createResponse() {
		try {
			return ILicenseUpdateResponse.LicenseUpdateResponseFactory.newLicenseUpdateResponse();
		} catch (SanctException se) {
			se.printStackTrace();
		}

		return null;
	}

	/**
	 * The message comes from the exception type: every IOException shows the fixed connection
	 * message, any other exception shows its own message, and only a null exception falls back to
	 * the formatted code.
	 */
	private void addError(ILicenseUpdateResponse response, int code, Exception exception, String suiteId) {
		if (response == null) return;

		StringBuffer sb = new StringBuffer();
		if (exception != null) {
			if (exception instanceof IOException) sb.append(connectErrorMessage);
			else sb.append(exception.getMessage());
		} else {
			Object[] args = { Integer.valueOf(code) };
			sb.append(errorCodeFormat.format(args));
		}

		response.addError(new LicenseUpdateErrorInfo(exception, sb.toString(), code, suiteId));
	}

	/**
	 * Performs an HTTP post to connect to the registration service website.
	 * 
	 * @param encodedRequest
	 *            the encoded request to pass as content
	 * @param requestType
	 *            the integer to pass as request type
	 * @return the server's response
	 * @throws IOException
	 *             when an error occurs.
	 */
	private String postRequest(String encodedRequest, int requestType) throws IOException {
		// Invoke the service and receive a reply
		String result = null;
		HttpClient client = new HttpClient();
		// A new client and post are built for each call, so no connection state is shared between
		// the two phases.
		PostMethod postMethod = new PostMethod(System.getProperty("sanctuary.updateService", serviceUrl)); //$NON-NLS-1$

		// "st" carries the request type (3 for the check, 2 for the update) and "sec5" carries the
		// encoded request.
		NameValuePair[] params = new NameValuePair[] {
				new NameValuePair("st", Integer.toString(requestType)),
				new NameValuePair("sec5", encodedRequest)

		};

		// HttpClient passes the number of attempts already made, so with a limit of 1 the first
		// failure is not retried.
		postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, createRetryHandler(defaultRetryCount));

		postMethod.setRequestBody(params);

		int statusCode = client.executeMethod(postMethod);

		// Any status other than 200 becomes an IOException, which callers report as code 4.
		if (statusCode != HttpURLConnection.HTTP_OK) {
			throw new IOException(Messages.getString("CONNECTION_FAILED") + postMethod.getStatusText()); //$NON-NLS-1$ 
		}

		// Lines are joined without separators, so the line breaks in the body are dropped, and
		// decoding uses the platform's default charset.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(postMethod.getResponseBodyAsStream()));

		try {
			StringBuffer sb = new StringBuffer();
			String line = ""; //$NON-NLS-1$
			while (line != null) {
				line = reader.readLine();
				if (line != null) sb.append(line);
			}
			result = sb.toString();
		} finally {
			// Closing in finally releases the response stream even when reading fails.
			reader.close();
		}

		return result;
	}

	/**
	 * Creates a retry handler that retries a post until the given number of
	 * executions is reached.
	 * 
	 * @param maxTries
	 * @return the retry handler
	 */
	private HttpMethodRetryHandler createRetryHandler(final int maxTries) {
		return new HttpMethodRetryHandler() {
			@Override
			public boolean retryMethod(HttpMethod method, IOException ex, int executionCount) {
				if (executionCount >= maxTries) {
					// Do not retry if over max retry count
					return false;
				}
				// A dropped connection with no response is retried, within the limit.
				if (ex instanceof NoHttpResponseException) {
					// Retry if the server dropped connection on us
					return true;
				}
				// A request that was not fully sent can be retried; once it was sent, other
				// failures are not retried.
				if (!method.isRequestSent()) {
					// retry if the request has not been fully sent
					return true;
				}
				return false;
			}
		};
	}
}
