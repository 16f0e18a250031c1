package com.lanrato.riversdk.core.purchase.presenter;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

/**
 * Base of a channel's purchase presenter: the channel sets its own DAO.
 */
public abstract class PurchasePresenter extends BasePurchasePresenter {

    protected PurchaseDao mPurchaseDao;
}
