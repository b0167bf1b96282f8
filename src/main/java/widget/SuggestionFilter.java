package widget;

import android.database.Cursor;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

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

import popup.LocationInfo;

/**
 * One Filter serving three adapters, selected by kind. The target must be of the type that kind
 * expects, or the casts throw.
 */
public final class SuggestionFilter extends Filter {
    // 0: cursor suggestions, 1: settings rows, otherwise: configuration sections
    public final int kind;
    public Filterable target;

    /**
     * Leaves target null, so it must be assigned before any filtering.
     */
    public SuggestionFilter() {
        this.kind = 0;
    }

    public SuggestionFilter(b0_2 adapter, int i) {
        this.kind = i;
        // The adapter must implement Filterable.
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
                if (charSequence != null) {
                    locationInfo.getClass();
                    str = charSequence.toString();
                }
                View view = locationInfo.searchView;
                // No suggestions are queried while the search view or its window is not VISIBLE
                // (0).
                if (view.getVisibility() != 0 || view.getWindowVisibility() != 0) {
                    cursor = null;
                } else {
                    try {
                        cursor = locationInfo.getSuggestions(locationInfo.searchable, str);
                        // getCount is called inside the try, so a RuntimeException it throws gives
                        // no suggestions instead of escaping.
                        if (cursor != null) {
                            cursor.getCount();
                        }
                    } catch (RuntimeException unused) {
                        cursor = null;
                    }
                }
                FilterResults filterResults = new FilterResults();
                if (cursor != null) {
                    filterResults.count = cursor.getCount();
                    filterResults.values = cursor;
                } else {
                    // No cursor gives count 0 and null values, which publishResults treats as
                    // "keep the current cursor".
                    filterResults.count = 0;
                    filterResults.values = null;
                }
                return filterResults;
            }
            case 1: {
                SettingsAdapter settingsAdapter = (SettingsAdapter) this.target;
                // a null query repeats the last one
                if (charSequence == null) {
                    // Filtering with null re-applies the previous text against the current
                    // conditions.
                    charSequence = settingsAdapter.lastQuery;
                } else {
                    settingsAdapter.lastQuery = charSequence;
                }
                Objects.toString(charSequence);
                ArrayList<SettingRow> matches = new ArrayList<>();
                String[] terms = new String[0];
                // Without a query, terms stays empty and only the conditions decide visibility.
                boolean hasQuery = charSequence != null && charSequence.length() != 0;
                if (hasQuery) {
                    // Lowercased, normalized, then split on runs of whitespace and commas: "Rain,
                    // wind" gives ["rain", "wind"]. A leading separator adds an empty term, which
                    // matches any text.
                    terms = AppUtils.normalize(charSequence.toString().toLowerCase()).split("[\\s,]+");
                }
                for (SettingRow row : (ArrayList<SettingRow>) settingsAdapter.allRows) {
                    boolean visible = true;
                    // Always-shown rows skip both the condition and the search checks.
                    if (!row.alwaysShown) {
                        // a row is shown only while all of its conditions are met
                        SettingDependency dependency = row.dependency;
                        if (dependency != null) {
                            List conditions = dependency.getConditions();
                            if (conditions != null) {
                                for (Object item : conditions) {
                                    SettingCondition condition = (SettingCondition) item;
                                    visible = visible && condition.isMet();
                                }
                            }
                        }
                        // every search term must occur in the row's text
                        if (visible && hasQuery) {
                            // Normalized and lowercased the same way as the terms, so matching
                            // ignores case.
                            String text = AppUtils.normalize(row.searchText.toLowerCase()).replace("\n", " ");
                            for (String term : terms) {
                                // Quoting makes regex characters in the term literal, so "a.b"
                                // matches only that text.
                                Pattern pattern = Pattern.compile(".*" + Pattern.quote(term) + ".*");
                                visible = visible && pattern.matcher(text).find();
                            }
                        }
                    }
                    if (visible) {
                        matches.add(row);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }
            default: {
                Objects.toString(charSequence);
                ArrayList<SectionItem> matches = new ArrayList<>();
                SectionAdapter sectionAdapter = (SectionAdapter) this.target;
                // An empty or null query keeps every section before the hidden ones are removed.
                if (charSequence != null && charSequence.length() != 0) {
                    String[] terms = AppUtils.normalize(charSequence.toString().toLowerCase()).split("[\\s,]+");
                    for (SectionItem item : (ArrayList<SectionItem>) sectionAdapter.allSections) {
                        String text = AppUtils.normalize(item.searchText.toLowerCase()).replace("\n", " ");
                        boolean matched = true;
                        for (String term : terms) {
                            Pattern pattern = Pattern.compile(".*" + Pattern.quote(term) + ".*");
                            matched = matched && pattern.matcher(text).find();
                        }
                        if (matched) {
                            matches.add(item);
                        }
                    }
                } else {
                    matches.addAll(sectionAdapter.allSections);
                }
                ConfigureActivity activity = sectionAdapter.activity;
                ArrayList hiddenSections = AppUtils.toList(PrefStore.getString(activity, "sectionFilter"));
                Objects.toString(hiddenSections);
                // Upgrade and credits are hidden when showUpgradeSection is not "true" and an
                // upgrade is present.
                if (!PrefStore.getWidgetString(activity, 2147483644, "showUpgradeSection", PrefStore.getDefault(activity, "showUpgradeSection")).equals("true")
                        && (AppUtils.hasUpgrade(activity, true) || AppUtils.hasLegacyUpgrade(activity))) {
                    // The contains checks keep hiddenSections free of duplicates.
                    if (!hiddenSections.contains("upgrade")) {
                        hiddenSections.add("upgrade");
                    }
                    if (!hiddenSections.contains("credits")) {
                        hiddenSections.add("credits");
                    }
                }
                if (AppUtils.isCacheBustHidden(activity, true) && !hiddenSections.contains("cacheBust")) {
                    hiddenSections.add("cacheBust");
                }
                Objects.toString(hiddenSections);
                ArrayList<SectionItem> shown = new ArrayList<>();
                for (SectionItem item : matches) {
                    // Hidden keys are removed after searching, so a hidden section never appears,
                    // even when it matches.
                    if (!hiddenSections.contains(item.key)) {
                        shown.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }
        }
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        switch (this.kind) {
            case 0: {
                LocationInfo locationInfo = (LocationInfo) this.target;
                Cursor cursor = locationInfo.cursor;
                Object obj = filterResults.values;
                // A null result or the same cursor leaves the adapter untouched. changeCursor is
                // called only for a different cursor.
                if (!(obj == null || obj == cursor)) {
                    locationInfo.changeCursor((Cursor) obj);
                }
                return;
            }
            case 1: {
                Objects.toString(charSequence);
                filterResults.toString();
                // Null values leave the current rows as they are.
                if (filterResults.values != null) {
                    SettingsAdapter settingsAdapter = (SettingsAdapter) this.target;
                    List rows = settingsAdapter.rows;
                    Objects.requireNonNull(rows, "rows cannot be null");
                    // The list is replaced in place, and requireNonNull throws if the adapter has
                    // no list.
                    rows.clear();
                    settingsAdapter.rows.addAll((ArrayList) filterResults.values);
                    settingsAdapter.notifyDataSetChanged();
                }
                return;
            }
            default: {
                Objects.toString(charSequence);
                filterResults.toString();
                if (filterResults.values != null) {
                    SectionAdapter sectionAdapter = (SectionAdapter) this.target;
                    // The sections list is replaced in place with the filtered items.
                    sectionAdapter.sections.clear();
                    sectionAdapter.sections.addAll((ArrayList) filterResults.values);
                    sectionAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
