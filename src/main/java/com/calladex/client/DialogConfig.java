package com.calladex.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DialogConfig
 * 
 * Primary configuration object for DRM messages.
 * 
 */
final class DialogConfig {

  /**
   * Each field may be null. toString leaves null fields out, and DialogHelper then uses its own
   * title, message and exit button.
   */
  final String title;
  final String message;
  final ActionButton posActionButton;
  final ActionButton negActionButton;
  final ActionButton neuActionButton;

  /**
   * DialogConfig
   * 
   * @param title
   *          String that identifies dialog title event.
   * @param message
   *          String the user message will be displayed in the dialog.
   * @param posActionbutton
   *          ActionButton that represents the button that will be displayed.
   * @param negActionButton
   *          ActionButton that represents the button that will be displayed.
   */
  public DialogConfig(final String title, final String message, final ActionButton posActionbutton,
      final ActionButton negActionButton) {

    // This public form always leaves the neutral button null; only fromJson sets one.
    this(title, message, posActionbutton, negActionButton, null);
  }

  /**
   * DialogConfig
   * 
   * @param title
   *          String that identifies dialog title event.
   * @param message
   *          String the user message will be displayed in the dialog.
   * @param posActionbutton
   *          ActionButton that represents the button that will be displayed.
   * @param negActionButton
   *          ActionButton that represents the button that will be displayed.
   * @param neuActionButton
   *          ActionButton that represents the button that will be displayed.
   */
  private DialogConfig(final String title, final String message, final ActionButton posActionbutton,
      final ActionButton negActionButton, final ActionButton neuActionButton) {
    this.title = title;
    this.message = message;
    this.posActionButton = posActionbutton;
    this.negActionButton = negActionButton;
    this.neuActionButton = neuActionButton;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {

    try {

      final JSONObject obj = new JSONObject();

      if (title != null) {
        obj.put("title", title);
      }

      if (message != null) {
        obj.put("message", message);
      }

      if (posActionButton != null) {
        // Buttons are nested as JSON-encoded strings, not objects. fromJson reads them back with
        // getString and parseButton, so both sides must change together.
        obj.put("posActionButton", posActionButton.toString());
      }

      if (negActionButton != null) {
        obj.put("negActionButton", negActionButton.toString());
      }

      if (neuActionButton != null) {
        obj.put("neuActionButton", neuActionButton.toString());
      }

      return obj.toString();

    } catch (JSONException e) {
      Logger.logException(e);
    }

    // Reached only if a put throws. It returns the default Object form, which fromJson cannot
    // parse.
    return super.toString();
  }

  /**
   * Returns a DialogConfig from the given JSON string.
   * 
   * @return a DialogConfig, or null if the supplied string cannot be parsed
   */
  public static DialogConfig fromJson(String str) {

    // Any parse failure, including a malformed button value, returns null instead of throwing.
    try {

      final JSONObject obj = new JSONObject(str);

      final String title;
      if (obj.has("title")) {
        title = obj.getString("title");
      } else {
        title = null;
      }

      final String message;
      if (obj.has("message")) {
        message = obj.getString("message");
      } else {
        // A missing message falls back to the title text, e.g. {"title":"Expired"} gives the
        // message "Expired".
        message = title;
      }

      final ActionButton posActionButton;
      if (obj.has("posActionButton")) {
        posActionButton = parseButton(obj.getString("posActionButton"));
      } else {
        posActionButton = null;
      }

      final ActionButton negActionButton;
      if (obj.has("negActionButton")) {
        negActionButton = parseButton(obj.getString("negActionButton"));
      } else {
        negActionButton = null;
      }

      final ActionButton neuActionButton;
      if (obj.has("neuActionButton")) {
        neuActionButton = parseButton(obj.getString("neuActionButton"));
      } else {
        neuActionButton = null;
      }

      return new DialogConfig(title, message, posActionButton, negActionButton, neuActionButton);

    } catch (Exception e) {
      // swallow
    }

    return null;
  }

  /**
   * Parses a button from the given JSON string.
   * 
   * @return the button, or null if it has neither label nor action or cannot be parsed
   */
  private static ActionButton parseButton(String str) {

    // A button string with neither label nor action, or one that fails to parse, yields null and
    // is treated as absent.
    try {

      final JSONObject obj = new JSONObject(str);

      final String label;
      if (obj.has("label")) {
        label = obj.getString("label");
      } else {
        label = null;
      }

      final String action;
      if (obj.has("action")) {
        action = obj.getString("action");
      } else {
        action = null;
      }

      if (label != null || action != null) {
        return new ActionButton(label, action);
      }

    } catch (Exception e) {
      // swallow
    }

    return null;
  }

}
