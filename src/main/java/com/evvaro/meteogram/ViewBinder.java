/*
 * Binds one kind of settings row, chosen by viewType, and casts payload to the type that row
 * needs. Type 0 sets a section title with a click action. Type 1 wires five button listeners held
 * by the activity. Types 2 to 4 fill linked text views with a string resource. Any other type
 * passes the payload list to the row's CompoundControl.
 */
package com.evvaro.meteogram;

import android.widget.TextView;

import listeners.ClickAction;

import java.util.Collections;
import java.util.List;

public final class ViewBinder implements ListProvider {
    public final int viewType;
    public final Object payload;

    public ViewBinder(Object payload, int viewType) {
        this.viewType = viewType;
        this.payload = payload;
    }

    /**
     * The no-arg form uses type 5, so it takes the default branch with a one-item placeholder
     * list.
     */
    public ViewBinder() {
        this.viewType = 5;
        this.payload = Collections.singletonList("dummy_affects");
    }

    @Override
    public final void bindTo(ItemViewHolder holder) {
        switch (this.viewType) {
            case 0: {
                TextView title = holder.itemView.findViewById(R.id.fragmentTitleTextView);
                // Rows without a title view are left unbound.
                if (title != null) {
                    SettingsSection section = (SettingsSection) this.payload;
                    title.setText(SectionInfo.getSectionTitle(section.activity, section.sectionKey));
                    title.setOnClickListener(new ClickAction(this, 9));
                }
                break;
            }
            case 1: {
                holder.itemView.findViewById(R.id.restoreSettingsButton).setOnClickListener(((ChartSettings)this.payload).helper.activity.onLoadClick);
                holder.itemView.findViewById(R.id.importButton).setOnClickListener(((ChartSettings)this.payload).helper.activity.onImportClick);
                // The same button gets both a click and a long-click listener.
                holder.itemView.findViewById(R.id.timeSelectorButton2).setOnClickListener(((ChartSettings)this.payload).helper.activity.onClickAction11);
                holder.itemView.findViewById(R.id.timeSelectorButton2).setOnLongClickListener(((ChartSettings)this.payload).helper.activity.onTimeLongClick);
                holder.itemView.findViewById(R.id.cellularDataWarningButton).setOnClickListener(((ChartSettings)this.payload).helper.activity.onDataUsageClick);
                break;
            }
            case 2: {
                ConfigureActivity.setLinkedText(holder.itemView, R.id.addCustomTextLayout, ((MeteogramInfoProvider)this.payload).helper.activity.getString(R.string.desc_textLine));
                break;
            }
            case 3: {
                ConfigureActivity.setLinkedText(holder.itemView, R.id.getInTouchLayout, ((MeteogramInfoProvider)this.payload).helper.activity.getString(R.string.addressChooserTitle));
                break;
            }
            case 4: {
                ConfigureActivity.setLinkedText(holder.itemView, R.id.seeLatestUpdatesLayout, ((RowsBuilder)this.payload).owner.activity.getString(R.string.changelogTitle));
                break;
            }
            default: {
                Object tagList = this.payload;
                // A null payload skips binding. Otherwise the item view must be a CompoundControl.
                if(tagList != null) {
                    ((CompoundControl)holder.itemView).bindOptions(holder, (List)tagList);
                }
                break;
            }
        }
    }
}
