package com.calladex.client;

/**
 * Base64 encoder for Base64Encoder. The flags are those of android.util.Base64: 0 (DEFAULT) pads
 * with '=' and ends every 76 characters, and the output, with "\n"; 1 leaves out the padding, 2
 * the line ends, 4 ends lines with "\r\n", 8 writes the URL-safe alphabet.
 */
class Encoder extends Coder {

  private static final byte[] ENCODE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

  private static final byte[] ENCODE_WEBSAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

  /** Input bytes per line: 57 bytes give 76 characters. */
  private static final int LINE_GROUPS = 19;

  public final boolean doPadding;
  public final boolean doNewline;
  public final boolean doCr;

  private final byte[] alphabet;

  /** Bytes held back from the last call until a group of three is complete. */
  private final byte[] tail = new byte[2];
  private int tailLen;
  private int count;

  public Encoder(int flags, byte[] output) {
    this.output = output;
    doPadding = (flags & 1) == 0;
    doNewline = (flags & 2) == 0;
    doCr = (flags & 4) != 0;
    alphabet = (flags & 8) == 0 ? ENCODE : ENCODE_WEBSAFE;
    count = doNewline ? LINE_GROUPS : -1;
  }

  /**
   * Encodes len bytes of input from offset onto output at position. With finish the held-back
   * bytes are written with their padding and the last line end.
   */
  public boolean process(byte[] input, int offset, int len, boolean finish) {
    int p = offset;
    int end = offset + len;
    int op = position;

    while (tailLen + (end - p) >= 3) {
      int v = 0;
      for (int i = 0; i < 3; i++) {
        int b = i < tailLen ? tail[i] : input[p++];
        v = (v << 8) | (b & 0xff);
      }
      tailLen = 0;
      output[op++] = alphabet[(v >> 18) & 0x3f];
      output[op++] = alphabet[(v >> 12) & 0x3f];
      output[op++] = alphabet[(v >> 6) & 0x3f];
      output[op++] = alphabet[v & 0x3f];
      if (--count == 0) {
        op = newline(op);
        count = LINE_GROUPS;
      }
    }
    while (p < end) {
      tail[tailLen++] = input[p++];
    }

    if (finish) {
      if (tailLen == 1) {
        int v = (tail[0] & 0xff) << 4;
        output[op++] = alphabet[(v >> 6) & 0x3f];
        output[op++] = alphabet[v & 0x3f];
        if (doPadding) {
          output[op++] = '=';
          output[op++] = '=';
        }
        op = lastNewline(op);
      } else if (tailLen == 2) {
        int v = ((tail[0] & 0xff) << 10) | ((tail[1] & 0xff) << 2);
        output[op++] = alphabet[(v >> 12) & 0x3f];
        output[op++] = alphabet[(v >> 6) & 0x3f];
        output[op++] = alphabet[v & 0x3f];
        if (doPadding) {
          output[op++] = '=';
        }
        op = lastNewline(op);
      } else if (doNewline && op > 0 && count != LINE_GROUPS) {
        op = newline(op);
      }
      tailLen = 0;
    }
    position = op;
    return true;
  }

  private int lastNewline(int op) {
    return doNewline ? newline(op) : op;
  }

  private int newline(int op) {
    if (doCr) {
      output[op++] = '\r';
    }
    output[op++] = '\n';
    return op;
  }
}
