/*
 * Registers the "userWordList" shared preferences file with the backup framework under the helper
 * key "prefs", so it is saved and restored with the app's backup data. onBackup and onRestore pass
 * straight to BackupAgentHelper, which runs each registered helper.
 */
package com.sylato.fleksy.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class FleksyPreferencesBackupAgent
  extends BackupAgentHelper
{
  private String logTag = "FleksyUserWordListBackupAgent";
  
  public void onCreate()
  {
    SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "userWordList");
    addHelper("prefs", helper);
  }
  
  public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
    throws IOException
  {
    super.onBackup(oldState, data, newState);
  }
  
  public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
    throws IOException
  {
    super.onRestore(data, appVersionCode, newState);
  }
}
