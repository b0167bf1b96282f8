/*
 * Holds per-mode state and static helpers for tinting and drawing themed widgets. Every field is
 * typed Object, and which constructor ran decides what each field holds. An instance method works
 * only on an instance built for the matching mode. The int constructor with mode 4 fills
 * resource-id arrays that resolveColorStateList scans to choose a ColorStateList for an id. The
 * set-based constructor (mode 0) keeps a read-only id set with two names and a default, and the
 * Context constructor (mode 5) builds a package-and-version tag. The static helpers build a
 * four-state ColorStateList and a tiled three-layer progress drawable, and apply a colour filter
 * to a mutated drawable.
 */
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

/**
 * Not built: the library roles of the merged ChartSettingsProvider (AppCompat resource-manager
 * tint hooks, mode 4 and the static helpers; a Play services client-settings holder, mode 0; a
 * version tag holder, mode 5). The app's roles stay in ChartSettingsProvider.java.
 */
final class ChartSettingsProviderLibraryRoles {
  /**
   * Records which constructor built the instance, and so how the Object fields below must be cast
   * before use.
   */
  public int mode;
  public Object primaryValue;
  /**
   * In mode 4, this field, fallbackIds and versionTag are id arrays that resolveColorStateList
   * checks in that order. In mode 0 it is a read-only set, and in mode 5 an empty TreeMap.
   */
  public Object colorIds;
  public Object secondaryValue;
  public Object tertiaryValue;
  public Object fallbackIds;
  public Object versionTag;

  /**
   * Only mode 4 assigns fields here; any other mode leaves all six Object fields null.
   * resolveColorStateList needs a mode-4 instance because it casts three of these fields to int[].
   */
  public ChartSettingsProviderLibraryRoles(int mode) {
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
  /**
   * Mode 0 turns a null set into an empty set. primaryValue is an unmodifiable view of the
   * caller's set, so later changes to that set show through it. colorIds is built from a HashSet
   * copy, so it keeps the ids as they were at construction.
   */
  public ChartSettingsProviderLibraryRoles(Set set, String primaryName, String secondaryName) {
    mode = 0;
    m2.a_2 defaults = m2.a_2.m;
    Set cIds = (set == null) ? Collections.emptySet() : Collections.unmodifiableSet(set);
    primaryValue = cIds;
    Map replacements = Collections.emptyMap();
    secondaryValue = primaryName;
    tertiaryValue = secondaryName;
    // fallbackIds here holds the shared m2.a_2.m value, not an id array as in mode 4.
    fallbackIds = defaults;
    HashSet allIds = new HashSet<>(cIds);
    Iterator iterator = replacements.values().iterator();
    if (iterator.hasNext()) {
        throw B.i.i(iterator);
    }
    colorIds = Collections.unmodifiableSet(allIds);
  }

  /**
   * Mode 5 stores the application context rather than the given one, so the holder does not keep a
   * shorter-lived caller context, such as an activity, reachable.
   */
  public ChartSettingsProviderLibraryRoles(Context context, String datasetKey) {
    mode = 5;
    primaryValue = context.getApplicationContext();
    secondaryValue = datasetKey;
    colorIds = new TreeMap();
    // The tag is the package name and the version name joined by a hyphen: package "a.b" at
    // version "2.1" gives "a.b-2.1". If the package lookup throws NameNotFoundException, the
    // suffix becomes "missing", giving "a.b-missing".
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
   * Linear scan over the whole array; an empty array returns false.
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
   * ColorStateList matches its states in order and the first match wins. The first state takes the
   * colour a1_2.b gives for 2130968839. The middle two take the value I.a_2.c derives from the
   * 2130968844 colour and the given colour. The last state takes the given colour unchanged.
   */
  public static ColorStateList createColorStateList(Context context, int color) {
      int baseColor = a1_2.c(context, 2130968844);
      return new ColorStateList(new int[][]{a1_2.b, a1_2.d, a1_2.c, a1_2.f_3}, new int[]{a1_2.b(context, 2130968839), I.a_2.c(baseColor, color), I.a_2.c(baseColor, color), color});
  }

  /**
   * Reuses each source drawable if it is already a BitmapDrawable exactly trackSize pixels square.
   * Otherwise it draws the drawable into a new square ARGB bitmap; for example, a sizeRes of 48 px
   * gives 48×48 bitmaps.
   */
  public static LayerDrawable createProgressDrawable(K0_2 drawableSource, Context context, int sizeRes) {
      int trackSize = context.getResources().getDimensionPixelSize(sizeRes);
      Drawable drawable = drawableSource.c(context, 2131230829);
      Drawable secondary = drawableSource.c(context, 2131230830);
      BitmapDrawable background;
      BitmapDrawable progress;
      if ((drawable instanceof BitmapDrawable) && drawable.getIntrinsicWidth() == trackSize && drawable.getIntrinsicHeight() == trackSize) {
          background = (BitmapDrawable) drawable;
          // The progress layer gets its own BitmapDrawable over the same bitmap, so its tile mode
          // can be set without changing the background layer.
          progress = new BitmapDrawable(background.getBitmap());
      } else {
          Bitmap bitmap = Bitmap.createBitmap(trackSize, trackSize, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          drawable.setBounds(0, 0, trackSize, trackSize);
          drawable.draw(canvas);
          background = new BitmapDrawable(bitmap);
          progress = new BitmapDrawable(bitmap);
      }
      // Repeating along X tiles the square image across the bar's width. The Y direction and the
      // other two layers are left untiled.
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
      LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, secondaryProgress, progress});
      // ProgressBar finds its layers by these standard ids, so each index here must match the
      // position of its drawable in the array above.
      layerDrawable.setId(0, android.R.id.background);
      layerDrawable.setId(1, android.R.id.secondaryProgress);
      layerDrawable.setId(2, android.R.id.progress);
      return layerDrawable;
  }

  /**
   * mutate() gives the drawable its own state, so the filter does not reach other drawables that
   * share its constant state. A null mode falls back to m.s_2.b.
   */
  public static void applyTint(Drawable drawable, int color, PorterDuff.Mode mode) {
      drawable.mutate().setColorFilter(m.s_2.c(color, mode == null ? m.s_2.b : mode));
  }

   /**
    * Single ids are checked first, then membership in colorIds, fallbackIds and versionTag. The
    * first match wins, and an id found nowhere returns null.
    */
   public ColorStateList resolveColorStateList(Context context, int viewId) {
      ColorStateList colorStateList = null;
      if (viewId == 2131230786) {
          colorStateList = F.i.b(context, 2131099669);
      } else if (viewId == 2131230832) {
          colorStateList = F.i.b(context, 2131099672);
      } else if (viewId == 2131230831) {
          // If the list for 2130968896 is stateful, its colour for state a1_2.b and its default
          // colour fill entries 0 and 2. Otherwise both come from plain lookups on the same id.
          // Entry 1 is the same in both branches.
          int[][] states = new int[3][];
          int[] colors = new int[3];
          ColorStateList cloudColors = a1_2.d(context, 2130968896);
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

}
