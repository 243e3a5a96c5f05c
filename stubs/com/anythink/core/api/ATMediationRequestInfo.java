/* Stand-in for the TopOn ad SDK's ATMediationRequestInfo: a type only (callers pass null). */
package com.anythink.core.api;

public class ATMediationRequestInfo {
}
