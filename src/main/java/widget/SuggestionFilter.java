/*
 * Kind 0 fetches search suggestions as a Cursor while the search view is on screen. Every other
 * kind delegates both filtering and publishing to a new SectionFilter built from the same adapter
 * and kind. Android's Filter runs performFiltering on a worker thread and publishResults on the UI
 * thread. The FilterResults object is therefore the only thing handed from one step to the other.
 */
package widget;

import android.database.Cursor;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.b0_2;

import com.evvaro.meteogram.AppUtils;
import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.PrefStore;
import com.evvaro.meteogram.SectionAdapter;
import com.evvaro.meteogram.SectionItem;
import com.evvaro.meteogram.SettingCondition;
import com.evvaro.meteogram.SettingDependency;
import com.evvaro.meteogram.SettingRow;
import com.evvaro.meteogram.SettingsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import filtering.SectionFilter;

import popup.LocationInfo;

/**
 * One Filter serving three adapters, selected by kind: kind 0 here, the settings rows and the
 * configuration sections in filtering.SectionFilter. The target must be of the type that kind
 * expects, or the casts throw.
 */
public final class SuggestionFilter extends Filter {
    // 0: cursor suggestions, 1: settings rows, otherwise: configuration sections
    public final int kind;
    /**
     * The no-argument constructor leaves target null, so it has to be assigned before any
     * filtering runs.
     */
    public Filterable target;

    public SuggestionFilter() {
        this.kind = 0;
    }

    public SuggestionFilter(b0_2 adapter, int i) {
        this.kind = i;
        // The adapter must also implement Filterable, or this cast throws.
        this.target = (Filterable) adapter;
    }

    @Override
    public CharSequence convertResultToString(Object obj) {
        switch (this.kind) {
            case 0:
                return ((LocationInfo) this.target).convertToString((Cursor) obj);
            default:
                return super.convertResultToString(obj);
        }
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        switch (this.kind) {
            case 0: {
                Cursor cursor;
                LocationInfo locationInfo = (LocationInfo) this.target;
                String str = "";
                // A null query is treated as the empty string.
                if (charSequence != null) {
                    locationInfo.getClass();
                    str = charSequence.toString();
                }
                View view = locationInfo.searchView;
                // 0 is View.VISIBLE. While the view or its window is not visible, no query is made
                // and the result is empty.
                if (view.getVisibility() != 0 || view.getWindowVisibility() != 0) {
                    cursor = null;
                } else {
                    try {
                        cursor = locationInfo.getSuggestions(locationInfo.searchable, str);
                        if (cursor != null) {
                            // The count is taken here, on the filtering thread, so the cursor's
                            // rows are loaded before it is published.
                            cursor.getCount();
                        }
                    } catch (RuntimeException unused) {
                        cursor = null;
                    }
                }
                FilterResults filterResults = new FilterResults();
                // For example, a cursor with 5 rows gives count 5 with the cursor as the value; no
                // cursor gives count 0 and null.
                if (cursor != null) {
                    filterResults.count = cursor.getCount();
                    filterResults.values = cursor;
                } else {
                    filterResults.count = 0;
                    filterResults.values = null;
                }
                return filterResults;
            }
            default:
                // A new SectionFilter is made for each call and keeps nothing between
                // performFiltering and publishResults.
                return new SectionFilter((RecyclerView.Adapter) this.target, this.kind).performFiltering(charSequence);
        }
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        switch (this.kind) {
            case 0: {
                LocationInfo locationInfo = (LocationInfo) this.target;
                Cursor cursor = locationInfo.cursor;
                Object obj = filterResults.values;
                // The cursor is swapped only for a non-null, different one. A null result leaves
                // the current suggestions in place, and republishing the same cursor does nothing.
                if (!(obj == null || obj == cursor)) {
                    locationInfo.changeCursor((Cursor) obj);
                }
                return;
            }
            default:
                new SectionFilter((RecyclerView.Adapter) this.target, this.kind).publishResults(charSequence, filterResults);
        }
    }
}
