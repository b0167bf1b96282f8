package app.chart;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import m.K0_2;
import m.a1_2;

/** Multi-purpose holder; the constructor used fixes {@code mode} and what each field holds. */
public final class ChartSettingsProvider implements HashMapProvider {
  /**
   * Decides which constructor's layout the Object fields follow; methods cast the fields according
   * to it.
   */
  public final int mode;

  public Object primaryValue;
  public Object colorIds;
  public Object secondaryValue;
  public Object tertiaryValue;
  public Object fallbackIds;
  public Object versionTag;

  /**
   * Only mode 4 fills the fields, with id arrays; any other value leaves all six null.
   * resolveColorStateList casts colorIds, fallbackIds and versionTag to int[], so it needs a mode
   * 4 instance.
   */
  public ChartSettingsProvider(int mode) {
    this.mode = mode;
    switch(mode){
    case 4:
        primaryValue=new int[]{ 2131230842, 2131230840, 2131230766, };
        colorIds=new int[] {  2131230790, 2131230825, 2131230797, 2131230792, 2131230793, 2131230796,
                2131230795, };
        secondaryValue=new int[] {  2131230839, 2131230841, 2131230783, 2131230835, 2131230836,
                2131230837, 2131230838, };
        tertiaryValue=new int[] { 2131230815, 2131230781, 2131230814, };
        fallbackIds=new int[] { 2131230833, 2131230843, };
        versionTag=new int[] { 2131230769, 2131230775, 2131230770, 2131230776, };
    }
  }
  public ChartSettingsProvider(Set set, String primaryName, String secondaryName) {
    mode = 0;
    m2.a_2 defaults = m2.a_2.m;
    // A null set is treated as empty. Otherwise primaryValue is a read-only view, so later changes
    // to the caller's set still show through it.
    Set cIds = (set == null) ? Collections.emptySet() : Collections.unmodifiableSet(set);
    primaryValue = cIds;
    Map replacements = Collections.emptyMap();
    secondaryValue = primaryName;
    tertiaryValue = secondaryName;
    fallbackIds = defaults;
    // colorIds gets its own copy, so unlike primaryValue it does not follow later changes to the
    // passed set.
    HashSet allIds = new HashSet<>(cIds);
    Iterator iterator = replacements.values().iterator();
    if (iterator.hasNext()) {
        throw B.i.i(iterator);
    }
    colorIds = Collections.unmodifiableSet(allIds);
  }

  /**
   * getValues only tells mode 2 from the rest. Its mode 2 branch casts the fields the way the
   * default branch here fills them, and every other mode is cast the way mode 3 fills them.
   */
  public ChartSettingsProvider(SettingsSection settingsSection, int mode) {
    this.mode = mode;
    switch (mode) {
    case 3:
        versionTag = settingsSection;
        primaryValue = new SettingCondition(this, 4);
        colorIds = new ItemListProvider(new PreferenceMatcher(settingsSection.context, "providerMulti", "true"));
        secondaryValue = new ItemListProvider(new PreferenceMatcher(settingsSection.context, "providerMulti", "false"));
        // Reads secondaryValue, so it must stay after the line that assigns it.
        tertiaryValue=new ConfigRowSpec((List) ((ItemListProvider)secondaryValue).value);
        fallbackIds = new ItemListProvider(new ProviderCheck(this, 3));
        break;
    default:
        versionTag = settingsSection;
        primaryValue = new UnderlineBinder(0);
        colorIds = new PreferenceMatcher(settingsSection.context, "sunsetLinesSame", "false");
        // Wraps the same matcher held in colorIds, so colorIds has to be assigned first.
        secondaryValue = new ItemListProvider(((PreferenceMatcher) colorIds));
        tertiaryValue = new PreferenceMatcher(settingsSection.context, "daylightBandsColors", "two|three");
        fallbackIds = new PreferenceMatcher(settingsSection.context, "daylightBandsColors", "three");
        break;
    }
  }

  /**
   * Keeps the application context rather than the one passed in. With package "a.b" and version
   * name "3.1", versionTag becomes "a.b-3.1", and a failed lookup gives "a.b-missing".
   */
  public ChartSettingsProvider(Context context, String datasetKey) {
    mode = 5;
    primaryValue = context.getApplicationContext();
    secondaryValue = datasetKey;
    colorIds = new TreeMap();
    String packageName = context.getPackageName();
    String suffix;
    try {
        final String versionName = U1.c_2.a(context).c(0, context.getPackageName()).versionName;
        suffix = packageName + "-" + versionName;
    } catch (PackageManager.NameNotFoundException e) {
        suffix = String.valueOf(packageName).concat("-missing");
    }

    versionTag = suffix;
  }

  /**
   * Linear scan; an empty array gives false, and a null array throws NullPointerException.
   */
  public static boolean containsId(int[] ids, int targetId) {
      for (int id : ids) {
          if (id == targetId) {
              return true;
          }
      }
      return false;
  }

  /**
   * ColorStateList uses the first state set that matches, so the order of the four entries
   * matters. The last one is paired with color itself, the middle two with I.a_2.c(baseColor,
   * color).
   */
  public static ColorStateList createColorStateList(Context context, int color) {
      int baseColor = a1_2.c(context, 2130968844);
      return new ColorStateList(new int[][]{a1_2.b, a1_2.d, a1_2.c, a1_2.f_3}, new int[]{a1_2.b(context, 2130968839), I.a_2.c(baseColor, color), I.a_2.c(baseColor, color), color});
  }

  public static LayerDrawable createProgressDrawable(K0_2 drawableSource, Context context, int sizeRes) {
      int trackSize = context.getResources().getDimensionPixelSize(sizeRes);
      Drawable drawable = drawableSource.c(context, 2131230829);
      Drawable secondary = drawableSource.c(context, 2131230830);
      BitmapDrawable background;
      BitmapDrawable progress;
      // The source bitmap is reused only when it is already exactly trackSize square; anything
      // else is drawn into a new trackSize by trackSize ARGB_8888 bitmap.
      if ((drawable instanceof BitmapDrawable) && drawable.getIntrinsicWidth() == trackSize && drawable.getIntrinsicHeight() == trackSize) {
          background = (BitmapDrawable) drawable;
          // Progress wraps the bitmap in its own BitmapDrawable, so the horizontal repeat set
          // below does not tile the background layer.
          progress = new BitmapDrawable(background.getBitmap());
      } else {
          Bitmap bitmap = Bitmap.createBitmap(trackSize, trackSize, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          drawable.setBounds(0, 0, trackSize, trackSize);
          drawable.draw(canvas);
          background = new BitmapDrawable(bitmap);
          progress = new BitmapDrawable(bitmap);
      }
      progress.setTileModeX(Shader.TileMode.REPEAT);
      BitmapDrawable secondaryProgress;
      if ((secondary instanceof BitmapDrawable) && secondary.getIntrinsicWidth() == trackSize && secondary.getIntrinsicHeight() == trackSize) {
          secondaryProgress = (BitmapDrawable) secondary;
      } else {
          Bitmap bitmap = Bitmap.createBitmap(trackSize, trackSize, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          secondary.setBounds(0, 0, trackSize, trackSize);
          secondary.draw(canvas);
          secondaryProgress = new BitmapDrawable(bitmap);
      }
      // Layers draw bottom to top, and each index must match the setId calls below, because
      // ProgressBar finds its layers by these android.R ids.
      LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, secondaryProgress, progress});
      layerDrawable.setId(0, android.R.id.background);
      layerDrawable.setId(1, android.R.id.secondaryProgress);
      layerDrawable.setId(2, android.R.id.progress);
      return layerDrawable;
  }

  public static void applyTint(Drawable drawable, int color, PorterDuff.Mode mode) {
      // mutate() comes first so the filter stays on this drawable and is not shared with others
      // that load the same resource. A null mode falls back to m.s_2.b.
      drawable.mutate().setColorFilter(m.s_2.c(color, mode == null ? m.s_2.b : mode));
  }

  /**
   * versionTag must hold a SettingsSection. For "daylightBands" the keys are
   * "daylightBandsGradient", "daylightBandsFadeWidth" and "daylightBandsFadeOpacity". Both fade
   * entries are tied to one matcher on the Gradient key with "horizontal".
   */
  public void addGradientEntries(String seriesName, HashMap entries) {
      final PreferenceMatcher matcher = new PreferenceMatcher(((SettingsSection) versionTag).context, seriesName.concat("Gradient"), "horizontal");
      entries.put(seriesName.concat("Gradient"), ((SettingsSection) versionTag).defaultListener);
      entries.put(seriesName.concat("FadeWidth"), new ItemListProvider(matcher));
      entries.put(seriesName.concat("FadeOpacity"), new ItemListProvider(matcher));
  }

  /**
   * For prefix "nightlightBands" this adds "nightlightBandsColors", "nightlightBandsColorA" to
   * "nightlightBandsColorC" and the three weekend variants. ColorB depends on the "two|three"
   * matcher and ColorC on "three". WeekendColorB and WeekendColorC also require vis2.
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
      map.put(prefix.concat("ColorA"), binder);
      map.put(prefix.concat("ColorB"), new ItemListProvider(twoOrThree));
      map.put(prefix.concat("ColorC"), new ItemListProvider(three));
      map.put(prefix.concat("WeekendColorA"), new ConfigRowSpec(0, binder, vis2));
      map.put(prefix.concat("WeekendColorB"), new ItemListProvider(condition));
      map.put(prefix.concat("WeekendColorC"), new ItemListProvider(condition2));
  }

   /**
    * Returns null when viewId matches none of the cases. The explicit ids are tested before the
    * three id arrays, and those arrays are only filled in mode 4.
    */
   public ColorStateList resolveColorStateList(Context context, int viewId) {
      ColorStateList colorStateList = null;
      if (viewId == 2131230786) {
          colorStateList = F.i.b(context, 2131099669);
      } else if (viewId == 2131230832) {
          colorStateList = F.i.b(context, 2131099672);
      } else if (viewId == 2131230831) {
          // states and colors are parallel arrays, so entry i of one belongs to entry i of the
          // other.
          int[][] states = new int[3][];
          int[] colors = new int[3];
          ColorStateList cloudColors = a1_2.d(context, 2130968896);
          // With a stateful list, the first and last colors come from that list. Otherwise both
          // are read from the same attribute through a1_2.b and a1_2.c.
          if (cloudColors != null && cloudColors.isStateful()) {
              states[0] = a1_2.b;
              colors[0] = cloudColors.getColorForState(states[0], 0);
              states[1] = a1_2.e;
              colors[1] = a1_2.c(context, 2130968843);
              states[2] = a1_2.f_3;
              colors[2] = cloudColors.getDefaultColor();
          } else {
              states[0] = a1_2.b;
              colors[0] = a1_2.b(context, 2130968896);
              states[1] = a1_2.e;
              colors[1] = a1_2.c(context, 2130968843);
              states[2] = a1_2.f_3;
              colors[2] = a1_2.c(context, 2130968896);
          }
          colorStateList = new ColorStateList(states, colors);
      } else if (viewId == 2131230774) {
          colorStateList = createColorStateList(context, a1_2.c(context, 2130968839));
      } else if (viewId == 2131230768) {
          colorStateList = createColorStateList(context, 0);
      } else if (viewId == 2131230773) {
          colorStateList = createColorStateList(context, a1_2.c(context, 2130968837));
      } else if (viewId == 2131230827 || viewId == 2131230828) {
          colorStateList = F.i.b(context, 2131099671);
      } else if (containsId((int[]) this.colorIds, viewId)) {
          colorStateList = a1_2.d(context, 2130968845);
      } else if (containsId((int[]) this.fallbackIds, viewId)) {
          colorStateList = F.i.b(context, 2131099668);
      } else if (containsId((int[]) this.versionTag, viewId)) {
          colorStateList = F.i.b(context, 2131099667);
      } else if (viewId == 2131230824) {
          colorStateList = F.i.b(context, 2131099670);
      }

      return colorStateList;
  }

  @Override
  public HashMap getValues() {
    switch (mode) {
    case 2: {
        // Starts from the section's own map, so these puts replace any entries it already has
        // under the same keys.
        HashMap map = ((SettingsSection) versionTag).createSectionMap();
        // One UnderlineBinder instance is shared by all four subheadings.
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
    default: {
        SettingsSection sectionContext = (SettingsSection) versionTag;
        final HashMap map = sectionContext.createSectionMap();
        map.put("provider", new SettingsListItem(sectionContext, new ProviderEnabledCondition(sectionContext, "provider"), Collections.singletonList("dummy_affects")));
        map.put("providerB", new SettingsListItem(sectionContext, new ProviderEnabledCondition(sectionContext, "providerB"), Collections.singletonList("dummy_affects")));
        // This branch relies on the mode 3 layout of the SettingsSection constructor; any other
        // layout fails the casts.
        SettingCondition settingCondition = (SettingCondition) primaryValue;
        map.put("providerMulti", new SettingsListItem(sectionContext, (Condition) settingCondition, Collections.singletonList("dummy_affects")));
        map.put("providerMultiUpgrade", new ConfigRowSpec((SettingsSection) versionTag, settingCondition, 4));
        map.put("providerTransition", (ItemListProvider) secondaryValue);
        map.put("providerFunction", (ConfigRowSpec) tertiaryValue);
        map.put("providerFunctionCustom", (ItemListProvider) fallbackIds);
        // One provider object is shared by the five style keys below.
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
        map.put("providerKeyKnmi", new ItemListProvider(new ProviderCheck(this, 0)));
        map.put("providerKeyPirate", new ItemListProvider(new ProviderCheck(this, 1)));
        map.put("infoApiKeyProvider", new ItemListProvider(new ProviderCheck(this, 2)));
        return map;
    }
    }
  }
}
