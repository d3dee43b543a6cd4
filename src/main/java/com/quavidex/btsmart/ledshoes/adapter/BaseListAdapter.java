/*
 * Generic adapter for ListView and GridView rows, backed by a list of items. Subclasses supply a
 * layout id, a holder factory and a bind step. getView inflates a row only when the widget offers
 * no recycled view, and keeps that row's holder in the view tag for reuse. Each mutator changes
 * the backing list and then calls notifyDataSetChanged so the widget redraws.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：GridView和ListView的适配器基类
 */
public abstract class BaseListAdapter<E, T extends BaseHolder> extends BaseAdapter {
    /**
     * Starts as an empty list. The two-argument constructor assigns the caller's list object here,
     * so later mutators change that same list.
     */
    protected List<E> items = new ArrayList<>();

    protected Context context;
    private LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public BaseListAdapter(Context context, List<E> items) {
        this(context);
        this.items = items;
    }

    public List<E> getItems(){
        return items;
    }

    public void setItems(List<E> newItemsList) {
        items.clear();
        items.addAll(newItemsList);
        notifyDataSetChanged();
    }

    public void addItems(List<E> newItemsList) {
        items.addAll(newItemsList);
        notifyDataSetChanged();
    }

    public void addItem(E item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Indexes at or past the end are ignored, and no change notification is sent.
     */
    public void removeItem(int index){
        if (items != null && items.size() > index) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T holder;
        // A recycled row already carries the holder stored by the branch above, so only fresh rows
        // pay for inflation and view lookup.
        if (convertView == null) {
            convertView = inflateView(getLayoutId(), parent);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (T) convertView.getTag();
        }
        onBindViewHolder(holder, position);

        return convertView;
    }

    protected View inflateView(int resource, ViewGroup root) {
        // attachToRoot is false because the AdapterView adds the row itself. Passing the parent
        // still lets the layout's own layout params be applied.
        return inflater.inflate(resource, root, false);
    }


    protected abstract int getLayoutId();

    protected abstract T createHolder(View view);

    protected abstract void onBindViewHolder(T holder, int position);
}
