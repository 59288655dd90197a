/*
 * Encodes bytes as Base64 text, sizing the output buffer exactly before an Encoder fills it in one
 * call.
 */
package com.calladex.client;

import java.io.UnsupportedEncodingException;

/**
 * Base64Encoder
 * 
 * Base64 encoding.
 * 
 */
class Base64Encoder {

  public static String encode(byte[] buffer, int flags) {
    try {
      int len = buffer.length;
      Encoder encoder = new Encoder(0, null);
      // Each 3 input bytes give 4 output bytes; for 20 bytes this is 24, then 28 with padding or
      // 27 without for the 2 leftover bytes.
      int output_len = len / 3 * 4;

      if (encoder.doPadding) {
        if (len % 3 > 0) {
          output_len += 4;
        }
      } else {
        switch (len % 3) {
        case 1:
          output_len += 2;
          break;
        case 2:
          output_len += 3;
          break;
        }
      }

      // Adds one line break, or two bytes with CR, per started 57-byte input chunk.
      if (encoder.doNewline && len > 0) {
        output_len += encoder.doCr ? (((len - 1) / 57) + 1) * 2 : ((len - 1) / 57) + 1;
      }

      encoder.output = new byte[output_len];
      encoder.process(buffer, 0, len, true);

      assert encoder.position == output_len;
      byte[] temp = encoder.output;

      return new String(temp, "US-ASCII");
    } catch (UnsupportedEncodingException uee) {
      throw new AssertionError(uee);
    }
  }

  private Base64Encoder() {
  }
}
