/*
 * Holds an output byte buffer and the current write position within it.
 */
package com.calladex.client;

abstract class Coder {
    public byte[] output;
    public int position;
}
