/*
 * Binds categories to RecyclerView rows and highlights the single row whose position equals the
 * stored selected index, using its text colour, background and a visible marker. A tap only
 * reports the category and its current position to the listener. Moving the highlight needs
 * setSelect followed by a notify call, because the adapter never changes the selection on its own.
 */
package com.garmenia.caifuquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.Category;

import java.util.List;

/**
 * First-level category column; the selected row is drawn white with a theme-coloured marker and text.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    private List<Category> mDatas;
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until told
     * otherwise.
     */
    private int select = 0;
    private OnItemClickListener onItemClickListener;

    public CategoryListAdapter(List<Category> lists) {
        this.mDatas = lists;
    }

    public interface OnItemClickListener {
        void onItemClick(Category bean, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Takes effect on the next notifyDataSetChanged.
     */
    public void setSelect(int select) {
        // No range check is done; a position with no row simply leaves every row unhighlighted.
        this.select = select;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Category category = mDatas.get(position);
        boolean selected = position == select;
        holder.tv_name.setText(category.getName());
        holder.tv_name.setTextColor(holder.itemView.getResources().getColor(selected ? R.color.theme_color : R.color.black));
        holder.itemView.setBackgroundResource(selected ? R.color.white : R.color.page_bg);
        // INVISIBLE rather than GONE keeps the marker's space, so the text does not shift between
        // states.
        holder.v_mark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, so rows that have moved since binding report
                // where they are now. Clicks during a pending removal are dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(mDatas.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        View v_mark;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            v_mark = itemView.findViewById(R.id.v_mark);
        }
    }
}
