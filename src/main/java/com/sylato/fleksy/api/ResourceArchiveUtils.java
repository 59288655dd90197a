package com.sylato.fleksy.api;

/**
 * Helpers for mapping language codes to resource archive file names and back.
 */
public final class ResourceArchiveUtils {

    static public String fileUtilsTag = "FileUtils";

    /**
     * Accepts only a five-character code, so "en-US" gives "resourceArchive-en-US.jet". Null or
     * any other length throws unchecked.
     */
    static public String archiveFileName(String languageCode){
        try {
            StringBuilder str = new StringBuilder();
            str.append("resourceArchive-");
            if ( languageCode != null && languageCode.length() == 5 ) {
                str.append(languageCode);
            } else {
                throw new Exception("Bad languageCode <"+languageCode+">");
            }
            str.append(".jet");

            return str.toString();
        } catch (Throwable err) {
            rethrowUnchecked(err);
        }

        // Never reached, since rethrowUnchecked always throws, but Java still requires a return.
        return null;
    }

    /**
     * Strips the archive prefix and extension from a file name.
     * @param filename archive file name, may be null
     */
    static public String languageCodeFromArchive(String filename){
        // Removes every occurrence, not just a leading prefix and trailing suffix. For example,
        // "resourceArchive-en-US.jet" gives "en-US"; null returns null.
        try {
            if (filename != null) {
                filename = filename.replace("resourceArchive-", "");
                filename = filename.replace(".jet", "");
                return filename;
            }
        } catch (NullPointerException npe) {
            //continue
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
