/*
 * This RecyclerView adapter lists settings sections and keeps two lists. sections is what is
 * displayed, and filteredSections is a copy taken at construction that keeps the full order.
 * Swiping a row removes it from the display and adds its name to the "sectionFilter" list
 * preference, with an undo snackbar. Dragging swaps rows in both lists and saves the full order of
 * names as "sectionList". Binding sets the title, icon, drag handle and click action, and can open
 * one pending section's fragment. A partial bind path handles tag-refresh payloads without a full
 * rebind.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.snackbar.ActionClickListener;
import filtering.SectionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SectionListAdapter extends RecyclerView.Adapter implements Filterable, ValueListener {
    /**
     * Holds the name of a section whose fragment should open the next time its row binds. It is
     * cleared on that bind, so the fragment opens once.
     */
    public static String pendingFocusSection = null;
    public final ArrayList sections;
    /**
     * Rows removed from sections stay in this copy, so the saved order still covers hidden
     * sections.
     */
    public final ArrayList filteredSections;
    public final ConfigureActivity activity;
    public final ConfigureActivity host;
    public final SectionFilter sectionFilter;

    /**
     * A linear search by name that returns the first match's index, or -1 when no section has that
     * name.
     */
    public static int findSectionIndex(ArrayList list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (((SectionInfo)list.get(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public SectionListAdapter(ConfigureActivity activity, ArrayList sections, ConfigureActivity host) {
        this.sectionFilter = new SectionFilter(this, 2);
        this.sections = sections;
        this.activity = activity;
        this.host = host;
        this.filteredSections = new ArrayList<>(sections);
    }

    @Override  // com.evvaro.meteogram.ValueListener
    public final void onItemSelected(int position) {
        ConfigureActivity cf = this.activity;
        String name = this.getItem(position).name;
        // The general settings row is never removed, even if a swipe reaches here.
        if (name.equals("generalSettings")) {
            return;
        }
        this.sections.remove(position);
        this.notifyItemRemoved(position);
        // The name is added only if it is not already present, so repeated removals do not
        // duplicate entries.
        ArrayList filter = MeteogramUtils.parseStringList(SettingsHelper.getDefaultString(cf, "sectionFilter"));
        if (!filter.contains(name)) {
            filter.add(name);
            SettingsHelper.saveList(cf, "sectionFilter", filter);
        }
        Snackbar sb = Snackbar.make(cf.findViewById(R.id.main_container), R.string.sectionRemoved, Snackbar.LENGTH_LONG);
        // The undo action gets the removed name so the section can be restored.
        sb.setAction(R.string.undo, new ActionClickListener(11, this, name));
        sb.show();
    }

    @Override  // com.evvaro.meteogram.ValueListener
    public final void onRangeChanged(int fromPosition, int toPosition) {
        String fromName = this.getItem(fromPosition).name;
        ArrayList af = this.filteredSections;
        // Indices in the full list are found by name before any swap, because display positions
        // differ once sections are hidden. For example, with sections [B,C] and a full list
        // [A,B,C], moving 0 to 1 swaps full indices 1 and 2, giving [A,C,B].
        int ff = findSectionIndex(af, fromName);
        int ft = findSectionIndex(af, this.getItem(toPosition).name);
        Collections.swap(this.sections, fromPosition, toPosition);
        this.notifyItemMoved(fromPosition, toPosition);
        Collections.swap(af, ff, ft);
        // The saved order comes from the full list, so hidden sections keep their places.
        ArrayList list = new ArrayList();
        Iterator iterator = af.iterator();
        while (iterator.hasNext()) {
            list.add(((SectionInfo)iterator.next()).name);
        }
        list.toString();
        SettingsHelper.saveList(this.activity, "sectionList", list);
    }

    public final SectionInfo getItem(int position) {
        return (SectionInfo)this.sections.get(position);
    }

    @Override
    public final Filter getFilter() {
        return this.sectionFilter;
    }

    @Override
    public final int getItemCount() {
        return this.sections.size();
    }

    @Override
    public final long getItemId(int position) {
        // The section id serves both as the stable item id and, cast to int, as the view type.
        return this.getItem(position).id;
    }

    @Override
    public final int getItemViewType(int position) {
        return (int)this.getItem(position).id;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HighlightViewHolder h = (HighlightViewHolder)holder;
        SectionInfo info = this.getItem(position);
        String section = info.name;
        ConfigureActivity cf = this.activity;
        h.group = (ViewGroup)cf.findViewById(R.id.sectionSelectLayout);
        h.label = section;
        TextView ch = h.background;
        ch.setText(info.title);
        // Drag handles get a touch listener only when the dragHandles preference is "true".
        // Otherwise the handle image is hidden.
        if (SettingsHelper.getStringPreference(cf, 0x7FFFFFFC, "dragHandles", SettingsHelper.getDefaultStringResId(cf, "dragHandles")).equals("true")) {
            h.image.setOnTouchListener(new RowTouchListener(this, h, 1));
        } else {
            h.image.findViewById(R.id.imageView).setVisibility(View.GONE);
        }
        // info.count is used as the left compound drawable resource.
        h.background.setCompoundDrawablesWithIntrinsicBounds(info.count, 0, 0, 0);
        ConfigureActivity.notifySectionChanged(h, info, false);
        cf.updateTypeface(h, info);
        if (section.equals(pendingFocusSection)) {
            pendingFocusSection = null;
            // The pending name is cleared before the fragment opens, so a rebind during opening
            // does not open it again.
            cf.openSectionFragment(h);
        }
        // The click listener captures the position at bind time.
        ch.setOnClickListener(new ActionClickListener(this, position, section, h));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.settings_menu_item, parent, false);
        HighlightViewHolder holder = new HighlightViewHolder(view);
        holder.rootView = view;
        holder.background = (TextView)view.findViewById(R.id.text);
        holder.image = (ImageView)view.findViewById(R.id.imageView);
        return holder;
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        HighlightViewHolder h = (HighlightViewHolder)holder;
        super.onViewDetachedFromWindow(h);
        String sectionKey = h.label;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        HighlightViewHolder h = (HighlightViewHolder)holder;
        super.onViewRecycled(h);
        String sectionKey = h.label;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        HighlightViewHolder h = (HighlightViewHolder)holder;
        SectionInfo itemAtPos = this.getItem(position);
        String sectionKey = itemAtPos.name;
        boolean needsFullRebind = payloads.isEmpty();
        if (!needsFullRebind) {
            if (sectionKey.equals("credits")) {
                this.activity.showCreditCosts(h);
            } else {
                needsFullRebind = false;
                for (int i = 0; i < payloads.size(); i++) {
                    Object payload = payloads.get(i);
                    if (payload instanceof String[]) {
                        String[] sel = (String[])payload;
                        View divider = h.divider;
                        if (divider != null) {
                            // The nested list is reached through the divider view, and each lookup
                            // is null-checked, so a row without it is left untouched.
                            RecyclerView rv = (RecyclerView)divider.findViewById(R.id.settings_list);
                            if (rv != null) {
                                RowAdapter ra = (RowAdapter)rv.getAdapter();
                                if (ra != null) {
                                    ra.refreshTags(sel);
                                }
                            }
                        }
                    } else {
                        needsFullRebind = true;
                    }
                }
            }
        }
        if (needsFullRebind) {
            super.onBindViewHolder(h, position, payloads);
        }
    }

}
