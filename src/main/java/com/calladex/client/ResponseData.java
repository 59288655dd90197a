/*
 * Holds a response's id, package name, library version and string map, and renders them as JSON in
 * the same layout as a request, without a signature.
 */
package com.calladex.client;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResponseData
 * 
 * A container that represents all the details of a client response.
 * 
 */
final class ResponseData {

  /**
   * Package-private so code in this package can read the id and map directly; the other fields
   * surface only through toString.
   */
  int responseId;

  Map<String, String> responseMap;

  private String packageName;
  private String libraryVersionName;
  private int libraryVersionCode;

  public ResponseData(int responseId, String packageName, String libraryVersionName, int libraryVersionCode,
      Map<String, String> responseMap) {
    this.responseId = responseId;
    this.packageName = packageName;
    this.libraryVersionName = libraryVersionName;
    this.libraryVersionCode = libraryVersionCode;
    this.responseMap = responseMap;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {

    try {

      final JSONObject obj = new JSONObject();

      obj.put("responseId", responseId);
      obj.put("packageName", packageName);
      obj.put("libraryVersionName", libraryVersionName);
      obj.put("libraryVersionCode", libraryVersionCode);

      // responseMap must be non-null here; a null map raises NullPointerException, which the
      // JSONException handler does not catch.
      final Iterator<String> iterator = responseMap.keySet().iterator();

      JSONObject childObj = new JSONObject();

      String key = null;

      while (iterator.hasNext()) {
        key = iterator.next();
        childObj.put(key, responseMap.get(key));
      }

      obj.put("responseMap", childObj);

      return obj.toString();

    } catch (JSONException e) {
      Logger.logException(e);
    }

    // Falls back to Object's default text when JSON building fails.
    return super.toString();
  }

}
