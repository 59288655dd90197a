package com.calladex.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActionButton
 * 
 * A wrapper for buttons to be displayed on client.
 * 
 */
public final class ActionButton {

  /** An optional, human-readable label of the button. */
  final String label;

  /** An optional URL that is opened when the button is clicked. */
  final String action;

  /**
   * ActionButton
   * 
   * @param label
   *          An optional, human-readable label of the button.
   * @param action
   *          An optional URL that is opened when the button is clicked.
   */
  public ActionButton(final String label, final String action) {
    this.label = label;
    this.action = action;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {

    try {

      // Null fields are left out, so parseButton reads them back as null. A button with neither
      // field serializes as {} and parses back to null.
      final JSONObject obj = new JSONObject();

      if (label != null) {
        obj.put("label", label);
      }

      if (action != null) {
        obj.put("action", action);
      }

      return obj.toString();

    } catch (JSONException e) {
      Logger.logException(e);
    }

    return super.toString();
  }

}
