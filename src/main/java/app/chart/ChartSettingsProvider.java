/*
 * Builds the key-to-row maps for two settings sections, picked by mode: the constructor creates
 * the shared row objects once and keeps them in the generic fields, and getValues copies them into
 * a fresh map from the owning SettingsSection on each call. Mode 2 fills the day and night map,
 * including per-series gradient and color rows added by the two helper methods, and any other mode
 * fills the provider map. The section constructor must run first, because both helpers and
 * getValues cast versionTag back to the SettingsSection.
 */
package app.chart;

import android.content.Context;

import com.evvaro.meteogram.PreferenceMatcher;
import com.evvaro.meteogram.VisibilityCondition;
import com.evvaro.meteogram.ConjunctionCondition;
import com.evvaro.meteogram.UnderlineBinder;
import com.evvaro.meteogram.ProviderItemBinder;
import com.evvaro.meteogram.ConfigRowSpec;
import com.evvaro.meteogram.VisibilityBinder;
import com.evvaro.meteogram.DualVisibilityBinder;
import com.evvaro.meteogram.Condition;
import com.evvaro.meteogram.ItemListProvider;
import com.evvaro.meteogram.ProviderCheck;
import com.evvaro.meteogram.ProviderHintBinder;
import com.evvaro.meteogram.HashMapProvider;
import com.evvaro.meteogram.ProviderEnabledCondition;
import com.evvaro.meteogram.InfoRowItem;
import com.evvaro.meteogram.SettingsListItem;
import com.evvaro.meteogram.SettingsSection;
import com.evvaro.meteogram.VisibilityCondition2;
import com.evvaro.meteogram.SettingCondition;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;


/**
 * Multi-purpose holder; the constructor used fixes {@code mode} and what each field holds: a slider
 * row's attributes (mode 1), or the row providers of the "dayAndNight" (mode 2) and "provider"
 * (mode 3) sections. Also called SliderSettings.
 */
public final class ChartSettingsProvider implements HashMapProvider {
  public final int mode;

  public Object primaryValue;
  public Object colorIds;
  public Object secondaryValue;
  public Object tertiaryValue;
  public Object fallbackIds;
  /**
   * In the section constructor this always holds the SettingsSection, whose context,
   * defaultListener and createSectionMap the other methods use.
   */
  public Object versionTag;

  /**
   * Mode 1 is a slider row's attributes (CompoundSlider.readAttributes): versionTag the row's id,
   * secondaryValue its key, primaryValue and tertiaryValue its label text and tag, colorIds the
   * indent and fallbackIds whether it is a range slider.
   */
  public ChartSettingsProvider(int mode) {
    this.mode = mode;
  }

  /**
   * Mode 3 builds the provider-section objects and every other mode builds the day and night
   * objects, while getValues branches on 2 rather than 3, so only modes 2 and 3 pair up.
   */
  public ChartSettingsProvider(SettingsSection settingsSection, int mode) {
    this.mode = mode;
    switch (mode) {
    case 3:
        versionTag = settingsSection;
        primaryValue = new SettingCondition(this, 4);
        colorIds = new ItemListProvider(new PreferenceMatcher(settingsSection.context, "providerMulti", "true"));
        secondaryValue = new ItemListProvider(new PreferenceMatcher(settingsSection.context, "providerMulti", "false"));
        tertiaryValue=new ConfigRowSpec((List) ((ItemListProvider)secondaryValue).value);
        fallbackIds = new ItemListProvider(new ProviderCheck(this, 3));
        break;
    default:
        versionTag = settingsSection;
        primaryValue = new UnderlineBinder(0);
        colorIds = new PreferenceMatcher(settingsSection.context, "sunsetLinesSame", "false");
        // Wraps the same matcher object stored in colorIds, so colorIds must be assigned first.
        secondaryValue = new ItemListProvider(((PreferenceMatcher) colorIds));
        tertiaryValue = new PreferenceMatcher(settingsSection.context, "daylightBandsColors", "two|three");
        fallbackIds = new PreferenceMatcher(settingsSection.context, "daylightBandsColors", "three");
        break;
    }
  }

  /**
   * For seriesName "daylightBands" this adds daylightBandsGradient, bound to the section's default
   * listener, and daylightBandsFadeWidth and daylightBandsFadeOpacity, which share one matcher on
   * the daylightBandsGradient preference and the value "horizontal"; put replaces any earlier
   * entry under these keys.
   */
  public void addGradientEntries(String seriesName, HashMap entries) {
      final PreferenceMatcher matcher = new PreferenceMatcher(((SettingsSection) versionTag).context, seriesName.concat("Gradient"), "horizontal");
      entries.put(seriesName.concat("Gradient"), ((SettingsSection) versionTag).defaultListener);
      entries.put(seriesName.concat("FadeWidth"), new ItemListProvider(matcher));
      entries.put(seriesName.concat("FadeOpacity"), new ItemListProvider(matcher));
  }

  /**
   * For prefix "nightlightBands" both matchers read the nightlightBandsColors preference, one
   * against "two|three" and one against "three"; the weekend rows join each matcher with the same
   * vis2 condition, while the second and third plain color rows use the matchers alone.
   */
  public void addColorEntries(String prefix, HashMap map) {
      SettingsSection outer = (SettingsSection) versionTag;
      Context ctx = outer.context;
      String descriptiveName = prefix.concat("Colors");
      PreferenceMatcher twoOrThree = new PreferenceMatcher(ctx, descriptiveName, "two|three");
      String descriptiveName2 = prefix.concat("Colors");
      Context ctx2 = outer.context;
      PreferenceMatcher three = new PreferenceMatcher(ctx2, descriptiveName2, "three");
      VisibilityCondition2 vis2 = new VisibilityCondition2(1, this, prefix);
      ConjunctionCondition condition = new ConjunctionCondition(twoOrThree, vis2, 0);
      ConjunctionCondition condition2 = new ConjunctionCondition(three, vis2, 1);
      ProviderItemBinder binder = new ProviderItemBinder(this, twoOrThree, 0);
      map.put(prefix.concat("WeekendColorDiff"), outer.defaultListener);
      map.put(prefix.concat("Colors"), outer.defaultListener);
      // ColorA and WeekendColorA share this one binder instance.
      map.put(prefix.concat("ColorA"), binder);
      map.put(prefix.concat("ColorB"), new ItemListProvider(twoOrThree));
      map.put(prefix.concat("ColorC"), new ItemListProvider(three));
      map.put(prefix.concat("WeekendColorA"), new ConfigRowSpec(0, binder, vis2));
      map.put(prefix.concat("WeekendColorB"), new ItemListProvider(condition));
      map.put(prefix.concat("WeekendColorC"), new ItemListProvider(condition2));
  }

  /**
   * Returns a new map on each call, but the objects held in the fields are put into it again each
   * time rather than rebuilt.
   */
  @Override
  public HashMap getValues() {
    switch (mode) {
    case 2: {
        HashMap map = ((SettingsSection) versionTag).createSectionMap();
        // One UnderlineBinder from the constructor serves all four subheadings.
        map.put("dayBandsSubHeading", (UnderlineBinder)primaryValue);
        map.put("sunEventsSubHeading", (UnderlineBinder)primaryValue);
        map.put("nightBandsSubHeading", (UnderlineBinder)primaryValue);
        map.put("twilightSubHeading", (UnderlineBinder)primaryValue);
        map.put("dayNightRowA", new UnderlineBinder(1));
        map.put("dayNightRowB", (ItemListProvider) secondaryValue);
        map.put("dayNightRowC", new VisibilityBinder(this, 2131301769));
        map.put("dayNightRowD", new VisibilityBinder(this, 2131301770));
        map.put("dayNightRowE", new VisibilityBinder(this, 2131301775));
        map.put("dayNightRowF", new VisibilityBinder(this, 2131301771));
        map.put("dayNightRowG", new VisibilityBinder(this, 2131301772));
        map.put("dayNightRowH", new VisibilityBinder(this, 2131301773));
        map.put("dayNightRowI", new VisibilityBinder(this, 2131301776));
        map.put("twilightProOnly", new ItemListProvider(new VisibilityCondition(this, 2)));
        // The gradient and color helpers write different key suffixes, so their order does not
        // change the result.
        addGradientEntries("daylightBands", map);
        addGradientEntries("nightlightBands", map);
        addColorEntries("daylightBands", map);
        addColorEntries("nightlightBands", map);
        map.put("setupType0", new DualVisibilityBinder(this, 2131302427, 2131302428));
        map.put("setupType1", new DualVisibilityBinder(this, 2131302430, 2131302431));
        map.put("setupType2", new DualVisibilityBinder(this, 2131302433, 2131302434));
        map.put("setupType3", new DualVisibilityBinder(this, 2131302436, 2131302437));
        return map;
    }
    // Reached by every mode except 2, so mode 3 lands here.
    default: {
        SettingsSection sectionContext = (SettingsSection) versionTag;
        final HashMap map = sectionContext.createSectionMap();
        // provider and providerB get separate conditions, each built on its own key.
        map.put("provider", new SettingsListItem(sectionContext, new ProviderEnabledCondition(sectionContext, "provider"), Collections.singletonList("dummy_affects")));
        map.put("providerB", new SettingsListItem(sectionContext, new ProviderEnabledCondition(sectionContext, "providerB"), Collections.singletonList("dummy_affects")));
        SettingCondition settingCondition = (SettingCondition) primaryValue;
        map.put("providerMulti", new SettingsListItem(sectionContext, (Condition) settingCondition, Collections.singletonList("dummy_affects")));
        // Uses the same SettingCondition as providerMulti above.
        map.put("providerMultiUpgrade", new ConfigRowSpec((SettingsSection) versionTag, settingCondition, 4));
        map.put("providerTransition", (ItemListProvider) secondaryValue);
        map.put("providerFunction", (ConfigRowSpec) tertiaryValue);
        map.put("providerFunctionCustom", (ItemListProvider) fallbackIds);
        // These five keys share one provider built on the providerMulti preference with "true",
        // while providerTransition's uses "false".
        ItemListProvider colorProvider = (ItemListProvider) colorIds;
        map.put("providerFillOpacityR", colorProvider);
        map.put("providerFillOpacityS", colorProvider);
        map.put("providerDashStyle", colorProvider);
        map.put("providerLineWidth", colorProvider);
        map.put("providerMergeBelow", colorProvider);
        map.put("providerUpgrade", new InfoRowItem((SettingsSection) versionTag, "provider", "providerB"));
        map.put("infoProviderVariables", new ProviderHintBinder(this, 0));
        map.put("providerFilter", new ProviderHintBinder(this, 1));
        map.put("infoProvider", new ProviderItemBinder(this, "provider", 1));
        map.put("infoProviderB", new ProviderItemBinder(this, "providerB", 1));
        // The ProviderCheck index (0, 1, 2 here, 3 in the constructor) is the only thing that
        // varies between these rows.
        map.put("providerKeyKnmi", new ItemListProvider(new ProviderCheck(this, 0)));
        map.put("providerKeyPirate", new ItemListProvider(new ProviderCheck(this, 1)));
        map.put("infoApiKeyProvider", new ItemListProvider(new ProviderCheck(this, 2)));
        return map;
    }
    }
  }
}
