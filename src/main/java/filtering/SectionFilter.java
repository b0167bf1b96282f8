/*
 * Filters a RecyclerView adapter's lists for search, with the mode fixed by kind: kind 1 works on
 * a RowAdapter's setting rows, and any other value on a SectionListAdapter's sections.
 * performFiltering builds a fresh list from the adapter's source list (rowsCopy or
 * filteredSections). publishResults then copies that list into the list the adapter shows (rows or
 * sections) and notifies the adapter. Queries are normalized, lowercased and split on whitespace
 * and commas, and an item passes only if every term occurs in its text. Following
 * android.widget.Filter, filtering runs off the UI thread and publishing runs on it.
 */
package filtering;

import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.evvaro.meteogram.CompoundAttributes;
import com.evvaro.meteogram.Condition;
import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.ListProvider;
import com.evvaro.meteogram.MeteogramUtils;
import com.evvaro.meteogram.RowAdapter;
import com.evvaro.meteogram.SectionInfo;
import com.evvaro.meteogram.SectionListAdapter;
import com.evvaro.meteogram.SettingsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * The app's roles of the merged widget.SuggestionFilter: kind 1 filters a section's setting rows,
 * any other kind the configure screen's sections. The target must be of the type that kind
 * expects, or the casts throw.
 */
public final class SectionFilter extends Filter {
    // 1: settings rows, otherwise: configuration sections
    public final int kind;
    public Filterable target;

    /**
     * The adapter is cast to Filterable here, so an adapter without that interface throws
     * ClassCastException at construction. The per-kind casts to RowAdapter or SectionListAdapter
     * happen only later, when filtering.
     */
    public SectionFilter(RecyclerView.Adapter adapter, int i) {
        this.kind = i;
        this.target = (Filterable) adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        switch (this.kind) {
            case 1: {
                RowAdapter settingsAdapter = (RowAdapter) this.target;
                // a null query repeats the last one
                if (charSequence == null) {
                    charSequence = settingsAdapter.filterText;
                } else {
                    // The new query is stored on the adapter so that a later filter call with null
                    // reuses it.
                    settingsAdapter.filterText = charSequence;
                }
                ArrayList<CompoundAttributes> matches = new ArrayList<>();
                String[] terms = new String[0];
                // With a null or empty query, terms stays empty and only the row conditions decide
                // visibility.
                boolean hasQuery = charSequence != null && charSequence.length() != 0;
                if (hasQuery) {
                    // For example, "Wind, Gust" becomes the terms "wind" and "gust". A query that
                    // starts with whitespace gives an empty first term, which matches any text.
                    terms = MeteogramUtils.normalize(charSequence.toString().toLowerCase()).split("[\\s,]+");
                }
                for (CompoundAttributes row : (ArrayList<CompoundAttributes>) settingsAdapter.rowsCopy) {
                    boolean visible = true;
                    // Pinned rows skip both the condition and text checks, so they are always
                    // kept.
                    if (!row.pinned) {
                        // a row is shown only while all of its conditions are met
                        ListProvider dependency = row.provider;
                        if (dependency != null) {
                            List conditions = dependency.getOptions();
                            if (conditions != null) {
                                for (Object item : conditions) {
                                    Condition condition = (Condition) item;
                                    // Because && short-circuits, test() is not called on the
                                    // remaining conditions once one has failed.
                                    visible = visible && condition.test();
                                }
                            }
                        }
                        // every search term must occur in the row's text
                        if (visible && hasQuery) {
                            String text = MeteogramUtils.normalize(row.text.toLowerCase()).replace("\n", " ");
                            for (String term : terms) {
                                // Pattern.quote makes regex characters in the term literal, so a
                                // query such as "(" or "+" cannot break the pattern. A new pattern
                                // is compiled for each term of each row.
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
                ArrayList<SectionInfo> matches = new ArrayList<>();
                SectionListAdapter sectionAdapter = (SectionListAdapter) this.target;
                // An empty query keeps every entry of filteredSections before the hidden names are
                // removed.
                if (charSequence != null && charSequence.length() != 0) {
                    String[] terms = MeteogramUtils.normalize(charSequence.toString().toLowerCase()).split("[\\s,]+");
                    for (SectionInfo item : (ArrayList<SectionInfo>) sectionAdapter.filteredSections) {
                        String text = MeteogramUtils.normalize(item.title.toLowerCase()).replace("\n", " ");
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
                    matches.addAll(sectionAdapter.filteredSections);
                }
                ConfigureActivity activity = sectionAdapter.activity;
                // Holds the section names saved in the "sectionFilter" preference. The names added
                // below only go into this list and are not written back.
                ArrayList hiddenSections = MeteogramUtils.parseStringList(SettingsHelper.getDefaultString(activity, "sectionFilter"));
                // The upgrade and credits sections are hidden unless showUpgradeSection is "true",
                // and only for a premium or entitled user.
                if (!SettingsHelper.getStringPreference(activity, 2147483644, "showUpgradeSection", SettingsHelper.getDefaultStringResId(activity, "showUpgradeSection")).equals("true")
                        && (MeteogramUtils.isPremiumUser(activity, true) || MeteogramUtils.isEntitled(activity, false, false))) {
                    if (!hiddenSections.contains("upgrade")) {
                        hiddenSections.add("upgrade");
                    }
                    if (!hiddenSections.contains("credits")) {
                        hiddenSections.add("credits");
                    }
                }
                if (MeteogramUtils.isCacheBustEnabled(activity, true) && !hiddenSections.contains("cacheBust")) {
                    hiddenSections.add("cacheBust");
                }
                ArrayList<SectionInfo> shown = new ArrayList<>();
                for (SectionInfo item : matches) {
                    // Hiding compares the section's name, not its title, so it works whatever the
                    // search query was.
                    if (!hiddenSections.contains(item.name)) {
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
            case 1: {
                filterResults.toString();
                // Null values leave the shown list as it was.
                if (filterResults.values != null) {
                    RowAdapter settingsAdapter = (RowAdapter) this.target;
                    List rows = settingsAdapter.rows;
                    // This throws NullPointerException with the given message before anything is
                    // cleared.
                    Objects.requireNonNull(rows, "rows cannot be null");
                    // The list is cleared and refilled in place, so the adapter keeps the same
                    // list object, and notifyDataSetChanged then rebinds every row.
                    rows.clear();
                    settingsAdapter.rows.addAll((ArrayList) filterResults.values);
                    settingsAdapter.notifyDataSetChanged();
                }
                return;
            }
            default: {
                filterResults.toString();
                if (filterResults.values != null) {
                    SectionListAdapter sectionAdapter = (SectionListAdapter) this.target;
                    // The visible sections are replaced in place from the filtered result, in the
                    // same way as the settings rows.
                    sectionAdapter.sections.clear();
                    sectionAdapter.sections.addAll((ArrayList) filterResults.values);
                    sectionAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
