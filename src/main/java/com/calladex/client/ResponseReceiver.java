/*
 * Handles one request's reply broadcasts: it parses the JSON in the Response extra into a
 * ResponseData and dispatches on the response id. Id 16 carries the verdict, which must match this
 * app's package name and Android ID before it reaches the callback. Id 1 cancels the timeout and
 * answers with request id 1, and ids 256 and 4096 report service errors. Unparseable JSON becomes
 * SERVICE_PARSER_ERROR with no dialog config.
 */
package com.calladex.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseReceiver extends BroadcastReceiver {

	final DrmRequest request;

	ResponseReceiver(DrmRequest request) {
		this.request = request;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.mobiroo.xgen.drm.TRIGGER_RESPONSE")) {

			String jsonResponse = intent.getStringExtra("Response");
			try {
				// Parse the response string.
				int responseId = -1;
				String packageName = null;
				String libraryVersionName = null;
				int libraryVersionCode = 0;
				Map<String, String> responseMap = new HashMap<String, String>();

				JSONObject receivedJsonObject = new JSONObject(
						jsonResponse);

				// Each top-level field is optional: an absent one keeps -1, null or 0, and
				// responseMap stays empty.
				if (receivedJsonObject.has("responseId")) {
					responseId = receivedJsonObject
							.getInt("responseId");
				}

				if (receivedJsonObject.has("packageName")) {
					packageName = receivedJsonObject
							.getString("packageName");
				}

				if (receivedJsonObject.has("libraryVersionName")) {
					libraryVersionName = receivedJsonObject
							.getString("libraryVersionName");
				}

				if (receivedJsonObject.has("libraryVersionCode")) {
					libraryVersionCode = receivedJsonObject
							.getInt("libraryVersionCode");
				}

				if (receivedJsonObject.has("responseMap")) {
					JSONObject childJSONObject = receivedJsonObject
							.getJSONObject("responseMap");

					Iterator<?> keys = childJSONObject.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						// getString turns non-string values into text, so each map value arrives
						// as a String.
						responseMap.put(key, childJSONObject.getString(key));
					}
				}

				ResponseData data = new ResponseData(responseId,
						packageName, libraryVersionName,
						libraryVersionCode, responseMap);

				Logger.logDebug(DrmRequest.TAG
						+ ": processSDKResponse: " + data.toString());

				String action = null;
				DialogConfig dialogConfig = null;
				ValidationResult validationResult = null;

				// Any other id, including the -1 default for a missing responseId, is ignored
				// without a callback.
				switch (data.responseId) {

				case 16:

					action = data.responseMap.get("ActionDialog");
					dialogConfig = DialogConfig.fromJson(action);

					String packageName2 = data.responseMap.get("PackageName");
					String deviceId = data.responseMap.get("AndroidID");
					String result = data.responseMap.get("MobirooDRMResponseStatus");
					String apiMessage = data.responseMap.get("ApiMessage");

					// Only a verdict naming this app's package is acted on; any other is dropped.
					if (packageName2.equals(request.context.getPackageName())) {

						validationResult = ValidationResult.valueOf(result);

						// A verdict for this package but another Android ID is reported as
						// SECURITY_THREAT, whatever status it carries.
						if (deviceId.equals(DeviceInfo
								.getAndroidId(request.context))) {
							// Only APP_IS_VALID counts as success; any other status goes to
							// onServiceFailure with the service's dialog config.
							if (validationResult == ValidationResult.APP_IS_VALID)
								request.callback.onVerifyAppSuccess();
							else
								request.callback.onServiceFailure(
										validationResult, dialogConfig);
						} else {

							// The looked-up message itself is not used.
							LocalizedStrings.getString(request.context,
									"MOBIROO_DRM_RESPONSE_SECURITY_THREAT");

							request.callback.onServiceFailure(
									ValidationResult.SECURITY_THREAT,
									dialogConfig);
						}
					}
					break;

				case 1:

					// Cancels the timeout so RegistrationTimeout cannot fire; both null checks
					// skip this if it was never armed.
					if (request.timeoutHandler != null) {
						if (request.timeoutTask != null)
							request.timeoutHandler.removeCallbacks(request.timeoutTask);
					}

					RequestData requestData = RequestData.createRequest(
							1, request.context);
					DrmBroadcaster.sendDrmBroadcast(request.context, requestData);
					break;

				case 256:

					action = data.responseMap.get("ActionDialog");
					dialogConfig = DialogConfig.fromJson(action);
					validationResult = ValidationResult.SERVICE_PARSER_ERROR;

					LocalizedStrings.getString(request.context,
							"MOBIROO_DRM_RESPONSE_PARSE_ERROR");

					request.callback.onServiceFailure(validationResult,
							dialogConfig);
					break;

				case 4096:

					action = data.responseMap.get("ActionDialog");
					dialogConfig = DialogConfig.fromJson(action);
					validationResult = ValidationResult.SERVICE_UNKNOWN_REQUEST_ERROR;

					LocalizedStrings.getString(request.context,
							"MOBIROO_DRM_RESPONSE_UNKNOWN_REQUEST_ID");

					request.callback.onServiceFailure(validationResult,
							dialogConfig);
					break;

				}

			} catch (JSONException e) {

				LocalizedStrings.getString(context,
						"MOBIROO_DRM_RESPONSE_PARSE_ERROR");

				// Every pending request's onServiceFailure receives a null dialog config here.
				request.callback.onServiceFailure(
						ValidationResult.SERVICE_PARSER_ERROR, null);
			}
		}
	}
}
