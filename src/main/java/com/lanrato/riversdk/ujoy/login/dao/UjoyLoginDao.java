/*
 * Provides one process-wide instance of the login storage inherited from LoginDao, created lazily
 * through double-checked locking on a volatile field so other threads never see a half-built
 * object.
 */
package com.lanrato.riversdk.ujoy.login.dao;

import com.lanrato.riversdk.core.login.dao.LoginDao;

public class UjoyLoginDao extends LoginDao {
    public static final String TAG = "UjoyLoginDao";

    private volatile static UjoyLoginDao instance = null;

    private UjoyLoginDao() {
    }

    public static UjoyLoginDao getInstance() {
        if (instance == null) {
            synchronized (UjoyLoginDao.class) {
                if (instance == null) {
                    instance = new UjoyLoginDao();
                }
            }
        }
        return instance;
    }

}
