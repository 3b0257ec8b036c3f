package com.landavo.base.v5.activity.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landavo.base.v5.lib.SharedPreferencesHelper;

import javax.inject.Inject;

/**
 * Base of the app's list adapters; a subclass that needs the preferences helper asks the app
 * component to inject it. A click on a row goes to the item click listener, when one is set.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Inject
    protected SharedPreferencesHelper sharedPreferencesHelper;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int viewType);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, holder.getAdapterPosition(), holder.getItemViewType()));
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
