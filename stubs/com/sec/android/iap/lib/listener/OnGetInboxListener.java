/*
 * Stand-in for the Samsung IAP library, which is not served: only the members the app calls.
 * It answers as a store where nothing has been bought (see SamsungIapHelper).
 */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

/** Receives the list of purchased items. */
public interface OnGetInboxListener {
    void a(ErrorVo errorVo, ArrayList<InboxVo> inboxList);
}
