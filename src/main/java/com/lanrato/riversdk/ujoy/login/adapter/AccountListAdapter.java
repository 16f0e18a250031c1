/*
 * Backs a list view of saved accounts, showing each UserInfo's username next to a delete icon.
 * Rows come from a layout looked up by name and keep their child views in a holder stored in the
 * row's tag. A delete tap tells the callback the position first, then removes the entry from the
 * list, refreshes the view, and signals empty once no accounts remain.
 */
package com.lanrato.riversdk.ujoy.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;

import java.util.ArrayList;

/**
 * 账号列表显示adapter
 */
public class AccountListAdapter extends BaseAdapter {

    /**
     * The caller's list is stored by reference, so deletions made here also change the list the
     * caller holds.
     */
    private ArrayList<UserInfo> mAccountList;
    private Context mContext;
    private OnDeleteCallback mCallback;

    public interface OnDeleteCallback {
        void delete(int position);
        void empty();
    }

    public AccountListAdapter(Context context, ArrayList<UserInfo> accountList, OnDeleteCallback callback){
        mContext = context;
        mAccountList = accountList;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts after any deletion above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CellHolder cell;
        // New rows are inflated once and their views cached in a holder set as the tag; recycled
        // rows read that holder back instead of searching their children again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "b1_sdk_item_account_list"), null);
            cell = new CellHolder();

            cell.tvAccount = convertView.findViewById(ResourceUtils.getResourceId(mContext, "tvAccount"));
            cell.ivDelete = convertView.findViewById(ResourceUtils.getResourceId(mContext, "ivDelete"));

            convertView.setTag(cell);
        } else {
            cell = (CellHolder) convertView.getTag();
        }

        final String account = mAccountList.get(position).getUsername();
        cell.tvAccount.setText(account);

        // The listener is replaced on every bind, so a recycled row deletes the entry for its
        // current position rather than the one it showed before.
        cell.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // The callback runs before removal, so it can still read the entry at this
                    // position.
                    mCallback.delete(position);
                }
                mAccountList.remove(position);
                AccountListAdapter.this.notifyDataSetChanged();

                // empty fires only after the last entry is removed, and only when a callback was
                // supplied.
                if (mAccountList.isEmpty() && mCallback != null) {
                    mCallback.empty();
                }
            }
        });

        return convertView;
    }

    private static class CellHolder {
        TextView tvAccount;
        ImageView ivDelete;
    }

}
