// A stand-in for the FLEXlm Java client (not available here), written from
// the calls in el/flexlm. Its License always refuses a checkout.
package com.macrovision.flexlm;

/**
 * Event given to a HeartbeatListener.
 */
public class HeartbeatEvent
{
}
