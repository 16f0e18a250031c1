/*
 * Provides one lazily created, process-wide PurchaseDao instance for the Ujoy purchase flow, built
 * with double-checked locking.
 */
package com.lanrato.riversdk.ujoy.purchase.dao;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

public class UjoyPurchaseDao extends PurchaseDao{
    public static final String TAG = "UjoyPurchaseDao";

    /**
     * volatile stops another thread from seeing a partly constructed instance through the unlocked
     * first check.
     */
    private volatile static UjoyPurchaseDao instance = null;

    private UjoyPurchaseDao() {

    }

    public static UjoyPurchaseDao getInstance() {
        if (instance == null) {
            synchronized (UjoyPurchaseDao.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new UjoyPurchaseDao();
                }
            }
        }
        return instance;
    }

}
