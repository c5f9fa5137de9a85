/*
 * Feeds the dialogs list screen. Each DialogsListModel in the adapter's list supplies a view type
 * and a long id. onCreateViewHolder builds a holder for that type, and onBindViewHolder casts the
 * holder and model back to matching classes and fills them. List changes are diffed through
 * DialogsListDiffCallback, which matches items by id and compares contents with equals. Holder
 * clicks go to five listener objects shared by every holder; these read the single nullable
 * callback at click time and forward to it, and the three counter or filter rows become filter
 * switches.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.ui.components.dialogs_list.models.BusinessNotifyCountItem;
import com.vk.im.ui.components.dialogs_list.models.DialogItem;
import com.vk.im.ui.components.dialogs_list.models.DialogsListModel;
import com.vk.im.ui.components.dialogs_list.models.RequestsCountItem;
import com.vk.im.ui.views.adapter_delegate.DiffAdapter;

public class DialogsListAdapter extends DiffAdapter<DialogsListModel, RecyclerView.ViewHolder> {

    // Listeners
    private final DialogListener dialogListener = new DialogListener();
    /**
     * One listener instance of each kind is shared by every bound holder, and each reads callback
     * only when clicked, so setCallback may run before or after binding.
     */
    private final DialogActionListener dialogActionListener = new DialogActionListener();
    private final FilterAllListener filterAllListener = new FilterAllListener();
    private final RequestsCountListener requestsCountListener = new RequestsCountListener();
    private final BusinessNotifyListener businessNotifyListener = new BusinessNotifyListener();
    // Data
    private final LayoutInflater layoutInflater;
    /**
     * Stays null until setCallback is called; while it is null, every click from the list is
     * dropped.
     */
    @Nullable
    private AdapterCallback callback = null;

    public DialogsListAdapter(LayoutInflater layoutInflater) {
        super(new DialogsListDiffCallback());
        this.layoutInflater = layoutInflater;
        // Stable ids come from each model's getItemId, so ids must be unique within the list; the
        // same id also decides item identity in the diff callback.
        setHasStableIds(true);
    }

    public void setCallback(@Nullable AdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getItemId();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type and model class must agree as the casts below assume: type 1 with DialogItem,
        // 12 with RequestsCountItem, 14 with BusinessNotifyCountItem, or a ClassCastException is
        // thrown.
        int viewType = getItemViewType(position);
        // Types 10 and 13 match no case, so their holders are created but never bound here.
        switch (viewType) {
            case 1:
                VhDialog vhDialog = (VhDialog) holder;
                DialogItem model = (DialogItem) getItem(position);
                vhDialog.bind(
                        model.getDialog(),
                        model.getProfiles(),
                        model.getLatestMsg(),
                        model.getTyping(),
                        model.getDraft(),
                        model.getCall(),
                        model.getTitle(),
                        model.getTime(),
                        model.isSelected()
                );
                // Listeners are set again on every bind because a recycled holder may come from
                // any position.
                vhDialog.setClickListener(dialogListener);
                vhDialog.setActionListener(dialogActionListener);
                break;
            case 12:
                VhRequestsCount vhRequestsCount = (VhRequestsCount) holder;
                RequestsCountItem requestsModel = (RequestsCountItem) getItem(position);
                vhRequestsCount.setCount(requestsModel.getCount());
                vhRequestsCount.setListener(requestsCountListener);
                break;
            // The filter-all row takes nothing from its model; only the listener is attached.
            case 11:
                VhSwitchToFilterAll vhSwitchToFilterAll = (VhSwitchToFilterAll) holder;
                vhSwitchToFilterAll.setListener(filterAllListener);
                break;
            case 14:
                VhBusinessNotifyCount vhBusinessNotifyCount = (VhBusinessNotifyCount) holder;
                BusinessNotifyCountItem businessModel = (BusinessNotifyCountItem) getItem(position);
                vhBusinessNotifyCount.setCount(businessModel.getCount());
                vhBusinessNotifyCount.setListener(businessNotifyListener);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Also creates holders for types 10 and 13, which onBindViewHolder leaves unbound; any
        // type not listed throws, so a model reporting an unknown view type fails at creation
        // rather than at bind.
        switch (viewType) {
            case 1:
                holder = VhDialog.create(parent, layoutInflater);
                break;
            case 12:
                holder = VhRequestsCount.Companion.create(parent, layoutInflater);
                break;
            case 11:
                holder = VhSwitchToFilterAll.Companion.create(parent, layoutInflater);
                break;
            case 10:
                holder = VhLoad.create(parent, layoutInflater);
                break;
            case 13:
                holder = VhRequestsInfo.Companion.create(parent, layoutInflater);
                break;
            case 14:
                holder = VhBusinessNotifyCount.Companion.create(parent, layoutInflater);
                break;
            default:
                throw new UnsupportedOperationException("Unknown view type: " + viewType);
        }
        return holder;
    }

    private static class DialogsListDiffCallback extends DiffUtil.ItemCallback<DialogsListModel> {

        /**
         * One marker object with no data, returned for every change; only its being non-null
         * matters.
         */
        private Object changePayload = new Object();

        @Override
        public boolean areItemsTheSame(DialogsListModel oldItem, DialogsListModel newItem) {
            return oldItem.getItemId() == newItem.getItemId();
        }

        /**
         * equals on the model decides whether a rebind happens, so each model class needs value
         * equality over what it displays, or changes are missed or unchanged rows rebind.
         */
        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(DialogsListModel oldItem, DialogsListModel newItem) {
            return oldItem.equals(newItem);
        }

        /**
         * A non-null payload marks the update as partial, which lets RecyclerView's default item
         * animator reuse the holder already shown instead of cross-fading into a new one; the
         * payload is never inspected.
         */
        @Override
        public Object getChangePayload(DialogsListModel oldItem, DialogsListModel newItem) {
            return changePayload;
        }
    }

    private class DialogListener implements VhDialog.ClickListener {

        @Override
        public void onDialogClick(@NonNull View v, @NonNull Dialog dialog) {
            if (callback != null) {
                callback.onDialogClick(v, dialog);
            }
        }

        @Override
        public void onDialogMenuClick(@NonNull Dialog dialog) {
            if (callback != null) {
                callback.onDialogMenuClick(dialog);
            }
        }
    }

    private class DialogActionListener implements VhDialog.ActionListener {

        @Override
        public void onDialogActionClick(@NonNull Dialog dialog) {
            if (callback != null) {
                callback.onDialogActionClick(dialog);
            }
        }
    }

    /**
     * The filter-all row switches the list back to the MAIN filter.
     */
    private class FilterAllListener implements VhSwitchToFilterAll.Listener {

        @Override
        public void onFilterAllClick() {
            if (callback != null) {
                callback.onFilterClick(DialogsFilter.MAIN);
            }
        }
    }

    /**
     * The requests counter row opens the REQUESTS filter.
     */
    private class RequestsCountListener implements VhRequestsCount.Listener {

        @Override
        public void onRequestsCountClick() {
            if (callback != null) {
                callback.onFilterClick(DialogsFilter.REQUESTS);
            }
        }
    }

    /**
     * The business notification counter row opens the BUSINESS_NOTIFY filter.
     */
    private class BusinessNotifyListener implements VhBusinessNotifyCount.Listener {

        @Override
        public void onBusinessNotifyClick() {
            if (callback != null) {
                callback.onFilterClick(DialogsFilter.BUSINESS_NOTIFY);
            }
        }
    }
}
