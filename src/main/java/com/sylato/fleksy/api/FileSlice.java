/*
 * Bundles a descriptor with an offset and length; EngineLoader.loadResourceDescriptor reads the
 * package-private fields directly.
 */
package com.sylato.fleksy.api;

import java.io.FileDescriptor;

public final class FileSlice {

    FileDescriptor descriptor;
    long offset;
    long length;

    public FileSlice(FileDescriptor descriptor, long offset, long length) {
        this.descriptor = descriptor;
        this.length = length;
        this.offset = offset;
    }

}
