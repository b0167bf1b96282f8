package com.evvaro.meteogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import app.listeners.IndexedListener;
import app.work.task.TaskRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class SettingsFragment extends Fragment {

    /**
     * Every TypedArray obtained for a row is kept here so onDestroy can recycle it. The
     * CompoundAttributes built from them must not read them after that.
     */
    public final ArrayList<TypedArray> typedArrays = new ArrayList<>();
    public RowAdapter adapter;
    public ConfigureActivity activity;
    public String tag;
    public int appWidgetId;
    public boolean fromWidget;
    public SettingsSection controller;
    public Context context;

    // Looks up the resource "layout_<snake_case name>" of the given type for a section name
    public static int getLayoutResId(Context context, String layoutName, String type) {
        // Convert CamelCase to snake_case for the resource name
        String snakeCase = "layout_" + layoutName.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT);
        Pattern pattern = MeteogramUtils.numberPattern;
        String packageName = context.getPackageName();
        // Example: "WindSpeed" becomes "layout__wind_speed", since a leading capital also gets an
        // underscore. Locale.ROOT keeps the lowercasing independent of the device language.
        // Returns 0 when no such resource exists.
        return context.getResources().getIdentifier(snakeCase, type, packageName);
    }

    /**
     * Centralized XML Parser for Sections
     */
    public final void loadSectionsFromXml(int xmlResId, ArrayList<CompoundAttributes> items) {
        XmlResourceParser parser = getResources().getXml(xmlResId);
        // Start our counter for unique, incremental IDs
        long idCounter = items.size();
        // Parse errors end the loop silently: items added before the error stay in the list and
        // the rest of the file is dropped.
        try {
            // Ids continue after the rows already in items, so shared and section rows never
            // share a stable id.
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    String tagPath = parser.getName();
                    // Get the simple name from a fully qualified tag
                    String[] pathSegments = tagPath.split("\\.");
                    // The split gives no segments only for a name made of dots alone; the whole
                    // name is kept then.
                    String tagName = (pathSegments.length > 0) ? pathSegments[pathSegments.length - 1] : tagPath;

                    // Only known component tags are collected
                    if (CompoundAttributes.COMPONENT_TAGS.contains(tagName)) {
                        // Create the component and increment the counter to guarantee uniqueness
                        items.add(createComponent(parser, tagName, idCounter++));
                    }
                }
                // Advancing at the end means the START_DOCUMENT event is checked first and
                // skipped.
                parser.next();
            }
        } catch (XmlPullParserException | IOException ignored) {
        } finally {
            parser.close();
        }
    }

    /**
     * Helper to create the CompoundAttributes object.
     */
    public final CompoundAttributes createComponent(XmlResourceParser parser, String tagName, long uniqueId) {
        // The attribute set reads the parser's current start tag, so this must run before the
        // parser moves on.
        AttributeSet attributeSet = Xml.asAttributeSet(parser);
        // Every tag in COMPONENT_TAGS has a case below; a tag without one would keep this empty
        // array and get no styled attributes.
        int[] styleableRes = new int[0];
        switch (tagName) {
            case "CompoundEditText":  styleableRes = CompoundStyleables.CompoundEditTextAttrs;   break;
            case "CompoundSwitch":    styleableRes = CompoundStyleables.CompoundSwitchAttrs;     break;
            case "CompoundSlider":    styleableRes = CompoundStyleables.CompoundSliderAttrs;     break;
            case "CompoundSpinner":   styleableRes = CompoundStyleables.CompoundSpinnerAttrs;    break;
            case "CompoundTextView":  styleableRes = CompoundStyleables.CompoundTextViewAttrs;   break;
            case "CompoundColorScale":styleableRes = CompoundStyleables.CompoundColorScaleAttrs; break;
            case "CompoundColorSwatch":styleableRes = CompoundStyleables.CompoundColorSwatchAttrs;break;
            case "CompoundRow":
            case "CompoundRowA":      styleableRes = CompoundStyleables.CompoundRowAttrs;        break;
        }

        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(attributeSet, styleableRes, 0, 0);
        // Recorded so onDestroy recycles it.
        typedArrays.add(typedArray);
        CompoundAttributes compoundAttributes = new CompoundAttributes(tagName, typedArray, uniqueId, activity);
        // Copy all raw string attributes
        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            // Values are copied as they appear in the compiled resource, where references show as
            // "@" followed by the decimal id.
            compoundAttributes.attributes.put(attributeSet.getAttributeName(i), attributeSet.getAttributeValue(i));
        }
        String preferenceName = compoundAttributes.attributes.get("tag");
        // Null when there is no "tag" attribute or no preference of that name. A preference of
        // another type fails the cast.
        compoundAttributes.provider = (ListProvider) controller.preferences.get(preferenceName);
        // --- Dynamic Text Attribute Resolution ---
        // 1. Isolate only the label and text attributes
        ArrayList<String> textAttributeKeys = new ArrayList<>();
        for (String key : compoundAttributes.attributes.keySet()) {
            // Matches any key containing "label_text", plus exactly "filter_text". HashMap order
            // is unspecified, so the order of the joined text below is too.
            if (key.matches(".*label_text.*") || key.equals("filter_text")) {
                textAttributeKeys.add(key);
            }
        }
        // 2. Extract the localized strings via string resources

        StringBuilder compiledText = new StringBuilder();
        for (String key : textAttributeKeys) {
            String rawValue = compoundAttributes.attributes.get(key);

            // Blank or missing values resolve to no resource
            int resId = 0;
            if (rawValue != null && !rawValue.isEmpty()) {
                // Values must be references. "@123" parses to 123, while literal text throws a
                // NumberFormatException that is not caught here.
                resId = Integer.parseInt(rawValue.replace("@", ""));
            }
            String localizedString = (resId != 0) ? compoundAttributes.activity.getString(resId) : "";
            // 3. A space goes between entries, never before the first one
            String separator = "";
            if (compiledText.length() > 0) {
                separator = " ";
            }
            compiledText.append(separator);
            compiledText.append(localizedString);
        }
        // Attach the dynamically generated string to the component
        compoundAttributes.text = compiledText.toString();
        // Map the pinned status
        String pinnedVal = compoundAttributes.attributes.get("pinned");
        // Only "true", in any letter case, pins the row. A missing or other value leaves it
        // unpinned.
        compoundAttributes.pinned = pinnedVal != null && Boolean.parseBoolean(pinnedVal);
        return compoundAttributes;
    }

    public final void setupViews(View view) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Bundle result = new Bundle();
        // Deliver the result to a started listener, otherwise keep it until one is registered
        fragmentManager.setFragmentResult("request_section_fragment", result);

        NestedScrollView scrollView = view.findViewById(R.id.settings_scroll_view);
        if (scrollView != null) {
            AdController adController = new AdController(activity);
            scrollView.setOnScrollChangeListener(new IndexedListener(adController, 22));
        }
        // The root must already have a ViewGroup parent here, or the listener call fails.
        ViewGroup p = (ViewGroup) view.getParent();
        p.getViewTreeObserver().addOnPreDrawListener(
                new PostponedDrawListener(this, p));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. Get arguments
        Bundle args = getArguments();
        // Without arguments, tag stays null, appWidgetId 0 and fromWidget false.
        if (args != null) {
            tag = args.getString("tag");
            appWidgetId = args.getInt("appWidgetId");
            fromWidget = args.getBoolean("appFromWidget");
        }
        activity = (ConfigureActivity) getActivity();
        context = getContext();

        Transition transition = TransitionInflater.from(requireContext()).inflateTransition(R.xml.slide);
        setEnterTransition(transition);

        // Created last because it receives tag, activity and context, which are all set above.
        controller = new SettingsSection(this, activity, context, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Section names inflate their own layout. getLayoutResId returns 0 if that layout is
        // missing, and inflating 0 throws.
        if (ConfigureActivity.sectionNames.contains(tag)) {
            return inflater.inflate(getLayoutResId(context, tag, "layout"), container, false);
        } else {
            return inflater.inflate(R.layout.fragment_section_popup, container, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each TypedArray must be recycled exactly once. The list is not cleared afterwards.
        for (int i = 0; i < typedArrays.size(); i++) {
            typedArrays.get(i).recycle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Delay the transition until the fragment's root view has been measured, laid out, and drawn.
        postponeEnterTransition();

        ConfigureActivity parent = (ConfigureActivity) getActivity();
        if (parent == null) return;

        AdController.updateLivePreviewButtons(parent);

        if (ConfigureActivity.sectionNames.contains(tag)) {
            TextView popTitle = view.findViewById(R.id.title_text);
            if (popTitle != null) {
                popTitle.setText(SectionInfo.getSectionTitle(parent, tag));
                popTitle.setOnClickListener(v -> parent.getSupportFragmentManager().popBackStack());
            }
            setupViews(view);
        } else {
            // initialise layout and behaviour here
            final String groupName = tag;

            RecyclerView mRecyclerView = view.findViewById(R.id.settings_list);
            if (mRecyclerView != null) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                mRecyclerView.setHasFixedSize(true);
                AdController adController = new AdController(activity);
                mRecyclerView.addOnScrollListener(new IndexedListener(adController, 1));

                // --- Start of dynamic data loading ---
                ArrayList<CompoundAttributes> items = new ArrayList<>();

                // Load the common/shared items first from the shared XML resource
                int commonItemsResId = R.xml.settings_shared_items;
                // Shared items are loaded first, so they always come before the section's own
                // items.
                loadSectionsFromXml(commonItemsResId, items);

                // Load the section-specific items into the same list
                int groupResId = getLayoutResId(context, groupName, "xml");
                loadSectionsFromXml(groupResId, items);

                // --- End of data loading ---

                adapter = new RowAdapter(items);
                // Stable ids must be switched on before the adapter is set on a RecyclerView,
                // which throws otherwise.
                adapter.setHasStableIds(true);
                Runnable updateRunnable = new TaskRunnable(this, mRecyclerView, view,9);
                // View.post runs the task on the UI thread once the view is attached, after this
                // method returns.
                view.post(updateRunnable);
            }
        }
    }
}
