/*
 * A list adapter over a List<T>. Subclasses give the row layout through getLayoutId and fill each
 * row in bindView. getView reuses a recycled row through ViewHolder.get, then binds the item at
 * that position.
 */
package com.normelor.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter over a List<T>: rows use getLayoutId() and are filled by bindView. */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;

    public CommonAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public abstract int getLayoutId();

    public abstract void bindView(ViewHolder viewHolder, int position, T item);

    public List<T> getDatas() {
        return datas;
    }

    /** Replaces the list; callers call notifyDataSetChanged themselves. */
    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getItem is not called.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row comes back with the views of an earlier item. bindView must therefore set
        // every view it uses, or old data will show.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, getLayoutId());
        bindView(holder, position, getItem(position));
        return holder.getConvertView();
    }
}
