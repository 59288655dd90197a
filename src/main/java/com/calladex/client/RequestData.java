/*
 * Describes one request from the host app and renders it as JSON for broadcasting. createRequest
 * gathers the package name, the signing-certificate hash and a map of app details, and toString
 * nests that map as a JSON object under requestMap beside the scalar fields.
 */
package com.calladex.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestData
 * 
 * A container that represents all the details of a client request.
 * 
 */
final class RequestData {

  /**
   * String details about the host app; keys and values are copied one by one into the nested
   * requestMap object.
   */
  private Map<String, String> requestMap = new HashMap<String, String>();

  private int requestId;

  private String packageName;

  /**
   * Base64 SHA hash of the first signing certificate, or an empty string when it cannot be
   * computed.
   */
  private String signature;

  private String libraryVersionName;

  private int libraryVersionCode;

  private RequestData(int requestId, String packageName, String signature, String libraryVersionName,
      int libraryVersionCode, Map<String, String> requestMap) {

    this.requestId = requestId;
    this.packageName = packageName;
    this.signature = signature;
    this.libraryVersionName = libraryVersionName;
    // The library version code is fixed, the argument is not used
    this.libraryVersionCode = 4;
    this.requestMap = requestMap;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {

    try {

      final JSONObject obj = new JSONObject();

      obj.put("requestId", requestId);
      obj.put("packageName", packageName);
      obj.put("signature", signature);
      obj.put("libraryVersionName", libraryVersionName);
      obj.put("libraryVersionCode", libraryVersionCode);

      // HashMap order is unspecified, so the order of keys in the output JSON can vary between
      // runs.
      final Iterator<String> iterator = requestMap.keySet().iterator();

      JSONObject childObj = new JSONObject();

      String key = null;

      while (iterator.hasNext()) {
        key = iterator.next();
        childObj.put(key, requestMap.get(key));
      }

      obj.put("requestMap", childObj);

      return obj.toString();

    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Reached only on a JSONException, returning Object's default text instead of JSON.
    return super.toString();
  }

  /**
   * CreateRequest
   * 
   * Creates a RequestData object for the client application.
   * 
   * @param requestType
   *          int id of the request.
   * @param context
   *          Context used to query the client application.
   * 
   * @return RequestData
   */
  public static RequestData createRequest(final int requestType, final Context context) {

    // The package name is sent both at the top level and inside the map.
    final String packageName = context.getPackageName();
    final String signature = AppInfo.getSignatureHash(context);
    final String libraryVersionName = "0.0.0.4";
    final int libraryVersionCode = 4;

    Map<String, String> aRequestDataMap = new HashMap<String, String>();

    aRequestDataMap.put("AndroidID", DeviceInfo.getAndroidId(context));
    aRequestDataMap.put("AppName", AppInfo.getAppName(context));
    aRequestDataMap.put("PackageName", packageName);
    aRequestDataMap.put("VersionName", AppInfo.getVersionName(context));
    // Holds -1 as text when the package lookup fails.
    aRequestDataMap.put("VersionCode", AppInfo.getVersionCodeString(context));

    return new RequestData(requestType, packageName, signature, libraryVersionName, libraryVersionCode, aRequestDataMap);

  }

}
