package com.sylato.fleksy.transfer;

/**
 * Told by the download manager each time its last running transfer has finished.
 */
public interface TransferListener {
    void stopService();
}
