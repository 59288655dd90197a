/*
 * Loads the native engine's resources, from a named file or a descriptor slice, through one
 * FleksyAPI instance it owns. Both entry points hand the resource to the API, then run a shared
 * load step that records success in a flag and notifies an optional listener.
 */
package com.sylato.fleksy.api;

import java.io.FileDescriptor;

public final class EngineLoader {

    private String loaderTag = "EngineLoader";
    private FleksyAPI api = new FleksyAPI();
    private boolean loaded = false;
    private LoadCallback listener;

    public final void loadResourceFile(String filename, String certifiedFile) {
        api.setResourceFile(filename, certifiedFile);
        loadEngine();
    }

    /**
     * An invalid descriptor throws before loadEngine runs, so the listener is not called and the
     * loaded flag keeps its old value.
     */
    public final void loadResourceDescriptor(FileSlice fileSlice, String targetFileName) {
        try {
            FileDescriptor fd = fileSlice.descriptor;
            long offset = fileSlice.offset;
            long length = fileSlice.length;
            if (!fd.valid()) {
                throw new Exception("Engine load failed, because FileDescriptor is not valid.\n"
                        + " Did you close InputStream/RandomAccessFile/... or AssetFileDescriptor?");
            }
            api.setResourceFLFile(fd, offset, length, targetFileName);
            loadEngine();
        } catch (Throwable e) {
            rethrowUnchecked(e);
        }
    }

    /**
     * finishLoading runs even when loadResources throws, so the listener always hears back;
     * isLoaded then tells whether loading succeeded. Exceptions are only printed, while Errors
     * still propagate after the callback.
     */
    private void loadEngine() {
        // Cleared first so a failed reload does not keep reporting an earlier success.
        loaded = false;
        try {
            api.loadResources();
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finishLoading();
        }
    }

    public final boolean isLoaded() {
        return loaded;
    }

    private void finishLoading() {
        if (listener != null) {
            listener.onLoaded();
        }
    }

    /**
     * The listener is read only when loading finishes, so it must be set before the load call to
     * be notified.
     */
    public final void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so the cast never fails and the throwable propagates as is.
        throw (T) thrown;
    }

}
