/*
 * Stand-in for the Samsung IAP library, which is not served: only the members the app calls.
 * It answers as a store where nothing has been bought: no item is on sale, the inbox of
 * purchases is empty, and every payment is cancelled by the user (error code 1). Only a
 * test's own call (setTestItem, setTestPurchase) may put an item on sale or make a purchase.
 * Results are delivered at once, on the calling thread.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SamsungIapHelper {
    private static final Map<String, ItemVo> items = new LinkedHashMap<String, ItemVo>();
    private static final Map<String, InboxVo> inbox = new LinkedHashMap<String, InboxVo>();

    private final int mode;

    private SamsungIapHelper(int mode) {
        this.mode = mode;
    }

    /**
     * @param mode the IAP mode (0 is the live store)
     */
    public static SamsungIapHelper a(Context context, int mode) {
        return new SamsungIapHelper(mode);
    }

    /** Lists the purchased items of the group, from start to end (1-based). */
    public final void a(String itemGroupId, int start, int end, String startDate, String endDate, OnGetInboxListener listener) {
        listener.a(new ErrorVo(0), firstOf(inbox.values(), end - start + 1));
    }

    /** Lists the items on sale in the group, from start to end (1-based). */
    public final void a(String itemGroupId, int start, int end, String itemType, int mode, OnGetItemListener listener) {
        listener.b(new ErrorVo(0), firstOf(items.values(), end - start + 1));
    }

    /** At most count of the values, in the order they were put. */
    private static <T> ArrayList<T> firstOf(Collection<T> values, int count) {
        ArrayList<T> list = new ArrayList<T>();
        synchronized (SamsungIapHelper.class) {
            for (T vo : values) {
                if (list.size() < count) {
                    list.add(vo);
                }
            }
        }
        return list;
    }

    /** Starts the payment of an item; without a purchase set by a test the user cancels it. */
    public final void a(String itemGroupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
        InboxVo owned;
        synchronized (SamsungIapHelper.class) {
            owned = inbox.get(itemId);
        }
        if (owned == null) {
            listener.a(new ErrorVo(1), null);
        } else {
            listener.a(new ErrorVo(0), new PurchaseVo(owned.a(), owned.e(), owned.f()));
        }
    }

    /** Releases the helper. */
    public final void e() {
    }

    /** Test hook: puts an item on sale. */
    public static synchronized void setTestItem(String itemId, double price, String priceString, String currencyUnit) {
        items.put(itemId, new ItemVo(itemId, price, priceString, currencyUnit));
    }

    /** Test hook: the user owns the item. */
    public static synchronized void setTestPurchase(String itemId, String paymentId, String purchaseDate) {
        inbox.put(itemId, new InboxVo(itemId, paymentId, purchaseDate));
    }

    /** Test hook: back to a store with nothing on sale and nothing bought. */
    public static synchronized void reset() {
        items.clear();
        inbox.clear();
    }
}
