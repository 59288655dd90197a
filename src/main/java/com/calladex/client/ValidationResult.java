package com.calladex.client;

/**
 * ValidationResult
 * 
 * This enumeration is used to signal the client-side application to take action
 * depending on the validation response.
 * 
 */
public enum ValidationResult {

  /**
   * Reordering these constants changes their ordinal() values and compareTo order.
   */
  SERVICE_PARSER_ERROR, SERVICE_CONNECTION_ERROR, SERVICE_EXCEPTION_ERROR, SECURITY_THREAT, SERVICE_UNKNOWN_REQUEST_ERROR, SERVICE_SUBSCRIPTION_EXPIRED, SERVICE_SESSION_NOT_VALID, APP_NOT_VALID, APP_IS_VALID

}
