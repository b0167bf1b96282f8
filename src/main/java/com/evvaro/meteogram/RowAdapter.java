package com.evvaro.meteogram;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import filtering.SectionFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * A generic RecyclerView Adapter for binding lists of {@link CompoundAttributes}.
 * it supports dynamic {@code ViewHolder} creation based on row name using {@link RowViewHolderFactory}.
 * It also supports filtering via {@link SectionFilter}.
 */
public final class RowAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * rows is the list the adapter shows; rowsCopy is a separate list filled from rows at
     * construction, so later changes to rows do not reach it.
     */
    public final ArrayList<CompoundAttributes> rows;
    public final ArrayList<CompoundAttributes> rowsCopy;
    /**
     * View types are numbered from 1 in the order row names are first seen; 0 is kept for the
     * empty fallback holder. viewTypeNames and viewTypeFactories are keyed by the same number.
     */
    public final HashMap<String, Integer> viewTypes = new HashMap<>();
    public final SparseArray<String> viewTypeNames = new SparseArray<>();
    public final SparseArray<RowViewHolderFactory> viewTypeFactories = new SparseArray<>();

    public CharSequence filterText;
    public final SectionFilter filter = new SectionFilter(this, 1);

    public RowAdapter(final ArrayList<CompoundAttributes> rows) {
        this.rows = rows;
        rowsCopy = new ArrayList<>(this.rows);
    }

    /**
     * Refreshes multiple rows by their tags.
     *
     * @param tags An array of row tags to refresh.
     */
    public void refreshTags(final String[] tags) {
        int i;
        for (final String tag : tags) {
            // refresh that row
            i = -1;
            if (this.rows != null) {
                for (i = 0; i < this.rows.size(); i++) {
                    final CompoundAttributes aRow = this.rows.get(i);
                    // Every row must carry a "tag" attribute, or this comparison throws. The first
                    // row with a matching tag wins.
                    if (aRow.attributes.get("tag").equals(tag))
                        break;
                }

                if (i == this.rows.size())  // tag not found
                    i = -1;
            }
            // An unmatched tag leaves i at -1 and is skipped. The non-null payload marks a partial
            // update, but only the two-argument onBindViewHolder is overridden, so the row is bound
            // in full.
            if (i >= 0)
                notifyItemChanged(i, "dummy");
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return (this.rows != null) ? this.rows.size() : 0;
    }

    @Override
    public long getItemId(final int position) {
        // The id comes from the row's own position field, not its index in the list.
        return Objects.requireNonNull(this.rows, "rows cannot be null").get(position).position;
    }

    /**
     * Map row name to view type and remember the view holder factory for it.
     *
     * @param position item position
     * @return view type
     */
    @Override
    public int getItemViewType(int position) {
        // if given position is beyond range of rows[], return type=0 (-> ItemViewHolder)
        if (this.rows == null || this.rows == null || !(position >= 0 && position < this.rows.size()))
            return 0;

        final CompoundAttributes row = this.rows.get(position);

        final String rowName = row.name;
        Integer type = viewTypes.get(rowName);

        // A name keeps the type and factory of the first row seen with it. For example, names
        // "CompoundRow" then "CompoundSlider" get types 1 and 2.
        if (type == null || type == 0) {  // new row

            type = viewTypes.size() + 1;
            viewTypes.put(rowName, type);
            int nRows = viewTypes.size();

            viewTypeNames.put(type, rowName);
            viewTypeFactories.put(type, row.factory);
        }

        return type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every holder built by onCreateViewHolder is an ItemViewHolder, so this cast holds.
        Context context = ((ItemViewHolder) holder).itemView.getContext();

        // if a request was made for an invalid row position in the view recyclerview then just pass it to the item view holder

        CompoundAttributes row = null;
        // For an out-of-range position, row stays null and bind receives null.
        if (this.rows != null && this.rows != null && (position >= 0 && position < this.rows.size()))
            row = this.rows.get(position);

        if (row != null) {
            String tag = row.attributes.get("tag");
        }

        // bind the row to the holder
        ((ItemViewHolder) holder).bind(context, row);

        // set background
        ((ItemViewHolder) holder).itemView.setBackgroundResource(0);

        // and bind to GUI control if required
        if (row != null && row.provider != null) {
            String tag = row.attributes.get("tag");
            // The binder runs after bind and the background reset, so it sees the filled holder.
            row.provider.bindTo(((ItemViewHolder) holder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        final Context context = parent.getContext();

        // Type 0 comes from an out-of-range position in getItemViewType and gets an empty View.
        if (viewType == 0) {
            holder = new ItemViewHolder(new View(context));
            return holder;
        }

        // get the factory for this row name
        final RowViewHolderFactory factory = viewTypeFactories.get(viewType);

        // Without a factory registered by getItemViewType there is no holder to build, so an empty
        // View is used.
        if (factory == null) {
            return new ItemViewHolder(new View(context));
        }

        // get view class name from viewtype
        final String viewClassName = viewTypeNames.get(viewType);

        // create GUI item according to the view type
        switch (viewClassName) {
            // The switch keys on the row name stored for this type. Names not listed here fall
            // back to an empty View.
            case "CompoundRow":
                final CompoundRow aCompoundRow = new CompoundRow(context);
                holder = factory.createViewHolder(aCompoundRow);
                break;
            // The name "CompoundRowA" builds a ConfigureCompoundRow.
            case "CompoundRowA":
                final ConfigureCompoundRow aCompoundRowA = new ConfigureCompoundRow(context);
                holder = factory.createViewHolder(aCompoundRowA);
                break;
            case "CompoundSpinner":
                final CompoundSpinner aCompoundSpinner = new CompoundSpinner(context);
                holder = factory.createViewHolder(aCompoundSpinner);
                break;
            case "CompoundColorSwatch":
                final CompoundColorSwatch aCompoundColorSwatch = new CompoundColorSwatch(context);
                holder = factory.createViewHolder(aCompoundColorSwatch);
                break;
            case "CompoundColorScale":
                final CompoundColorScale aCompoundColorScale = new CompoundColorScale(context);
                holder = factory.createViewHolder(aCompoundColorScale);
                break;
            case "CompoundSlider":
                final CompoundSlider aCompoundSlider = new CompoundSlider(context);
                holder = factory.createViewHolder(aCompoundSlider);
                break;
            case "CompoundTextView":
                final CompoundTextView aCompoundTextView = new CompoundTextView(context);
                holder = factory.createViewHolder(aCompoundTextView);
                break;
            case "CompoundEditText":
                final CompoundEditText aCompoundEditText = new CompoundEditText(context);
                holder = factory.createViewHolder(aCompoundEditText);
                break;
            case "CompoundSwitch":
                final CompoundSwitch aCompoundSwitch = new CompoundSwitch(context);
                holder = factory.createViewHolder(aCompoundSwitch);
                break;
            default:
                holder = new ItemViewHolder(new View(context));
        }
        return holder;
    }
}
