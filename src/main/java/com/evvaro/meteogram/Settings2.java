/*
 * Defines the app's fixed setting vocabularies as static data: string token lists for choice
 * settings, numeric tables kept parallel to the forecast provider list, preview drawables for icon
 * themes, SliderRange presets and grouped font catalogues. There are no methods; callers read the
 * fields directly, and index position is how a choice in one array is matched to a value in a
 * parallel one. All fields initialize once, in textual order, the first time any field is touched.
 * That run includes a string resource lookup through the application instance, so the first access
 * depends on that instance being ready. Five option arrays stay null until code elsewhere assigns
 * them.
 */
package com.evvaro.meteogram;

import com.evvaro.meteogram.OptionGroups.OptionCategory;
import com.evvaro.meteogram.OptionGroups.OptionEntry;

/**
 * Only static members are declared, and abstract blocks direct instantiation, so the class serves
 * purely as a holder. The final modifier fixes each array reference but not its elements, so a
 * write such as themeModes[0] = x by any caller changes the value for every other reader in the
 * process.
 */
public abstract class Settings2 {

  // not final; assigned elsewhere
  public static String[] dynamicOptionsFirst;
  /**
   * Like dynamicOptionsFirst just above, this and the next three fields start as null by Java's
   * default and are filled only by outside assignment, so a read before that assignment gets null
   * rather than an empty array.
   */
  public static String[] dynamicOptionsSecond;
  public static String[] dynamicOptionsThird;
  public static String[] dynamicOptionsFourth;
  public static String[] dynamicOptionsFifth;

  /**
   * Holds eleven raw resource ints, not named R constants. Nothing in this class pairs this array
   * with another by index, so the order matters only to the code that reads it.
   */
  public static final int[] iconResIds = new int[]{2131231005, 2131231001, 2131231004, 2131231002, 2131231003, 2131230997, 2131230995,
      2131230998, 2131230996, 2131230999, 2131231000};

  /**
   * Holds the same sixteen strings, "0" through "15", as hourIndices further down. They are two
   * separate array objects, so editing an element of one leaves the other unchanged, and ==
   * between them is false.
   */
  public static final String[] hourNumbers = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
  public static final String[] expectedRange = new String[]{"expected", "range"};
  public static final String[] columnLine = new String[]{"column", "line"};
  /**
   * Tokens are compared as exact strings, including the space in "12 hrs", so a stored value must
   * match one of these spellings character for character.
   */
  public static final String[] clockFormats = new String[]{"12 hrs", "24 hrs"};
  /**
   * Four choices cover chart only, header only, both and none; index 2 is "both" and index 3 is
   * "neither".
   */
  public static final String[] sectionDisplays = new String[]{"chart", "header", "both", "neither"};
  /**
   * Nine entries, all durations except the last token, "remain". Only this list offers "30
   * seconds", so its indexes don't line up with updateIntervals or historyIntervals.
   */
  public static final String[] refreshIntervals = new String[]{"30 seconds", "minute", "2 minutes", "3 minutes", "5 minutes", "10 minutes",
      "30 minutes", "hour", "remain"};
  public static final String[] renderPasses = new String[]{"ren", "pre"};
  /**
   * Seven tokens, the last being "custom"; "daynight" is a separate token, not a combination of
   * indexes 3 and 4.
   */
  public static final String[] axisScales = new String[]{"linear", "log", "root", "day", "night", "daynight", "custom"};
  public static final String[] orientations = new String[]{"vertical", "horizontal"};
  public static final String[] themeModes = new String[]{"light", "dark", "system"};
  /**
   * Index 0 is the non-language token "app"; the other twenty-five entries are two-letter ISO
   * 639-1 codes, so code that treats every entry as a locale has to special-case position 0.
   */
  public static final String[] appLanguages = new String[]{"app", "bg", "ca", "zh", "cs", "da", "nl", "en", "fr", "de", "el", "hu", "it", "ja",
      "ko", "nb", "pl", "pt", "ro", "ru", "sk", "es", "sv", "tr", "uk", "ar"};
  /**
   * Fifteen entries: "auto" at index 0 followed by fourteen ISO 639-1 codes, a smaller set than
   * appLanguages, so an index from one list cannot be used in the other.
   */
  public static final String[] translationLanguages = new String[]{"auto", "zh", "cs", "nl", "en", "fr", "de", "el", "it", "ja", "ko", "pl", "ru",
      "es", "uk"};
  /**
   * Twenty-three lowercase tokens. "cd" and "msl" also appear in datumNames, but at different
   * positions, so a datum must be carried across by its string, not by its index.
   */
  public static final String[] tideDatums = new String[]{"cd", "lat", "mllws", "mlws", "mhlws", "mllw", "mlw", "mhlw", "mllwn", "mlwn", "mhlwn", "mtl",
      "msl", "mlhwn", "mhwn", "mhhwn", "mlhw", "mhw", "mhhw", "mlhws", "mhws", "mhhws", "hat"};
  public static final String[] labelModes = new String[]{"both", "time", "value"};
  /**
   * Holds the same three strings as columnCounts on the next line, as a separate array object, so
   * each can be changed independently.
   */
  public static final String[] windowCounts = new String[]{"one", "two", "three"};
  public static final String[] columnCounts = new String[]{"one", "two", "three"};
  /**
   * Twenty-seven tokens, parallel by index to iconThemePreviews. Index 3, "classic-block", pairs
   * with R.drawable.iconset_classic_block. Adding or reordering a theme here needs the same edit
   * there, or previews shift onto the wrong theme.
   */
  public static final String[] iconThemes = new String[]{"default", "classic-clear", "classic-fill", "classic-block", "symbolic-black",
      "symbolic-white", "symbolic-color", "sketch-black", "sketch-color", "golden-ratio-block", "golden-ratio-clear", "glassy", "graphic",
      "dripicons-black", "dripicons-white", "climacons-black", "climacons-white", "sunrise2sunset-black", "sunrise2sunset-white", "noaa",
      "wunderground", "openweathermap", "yr-no-v5", "yr-no-v6", "yr-no-lightmode", "yr-no-darkmode", "yr-no-shadows"};
  /**
   * Index i is the preview for iconThemes[i]. Most names follow the token with hyphens turned into
   * underscores; the last three use shortened forms, so matching by name rather than position
   * would miss them.
   */
  public static final int[] iconThemePreviews = new int[]{R.drawable.iconset_default, R.drawable.iconset_classic_clear,
      R.drawable.iconset_classic_fill, R.drawable.iconset_classic_block, R.drawable.iconset_symbolic_black, R.drawable.iconset_symbolic_white,
      R.drawable.iconset_symbolic_color, R.drawable.iconset_sketch_black, R.drawable.iconset_sketch_color, R.drawable.iconset_golden_ratio_block,
      R.drawable.iconset_golden_ratio_clear, R.drawable.iconset_glassy, R.drawable.iconset_graphic, R.drawable.iconset_dripicons_black,
      R.drawable.iconset_dripicons_white, R.drawable.iconset_climacons_black, R.drawable.iconset_climacons_white,
      R.drawable.iconset_sunrise2sunset_black, R.drawable.iconset_sunrise2sunset_white, R.drawable.iconset_noaa, R.drawable.iconset_wunderground,
      R.drawable.iconset_openweathermap, R.drawable.iconset_yr_no_v5, R.drawable.iconset_yr_no_v6, R.drawable.iconset_yr_no_light,
      R.drawable.iconset_yr_no_dark, R.drawable.iconset_yr_no_shadow};
  /**
   * Forty-two entries. Each is either a single token or two parts joined by '|', and the same
   * first part occurs in several entries, both alone and with different second parts, so only the
   * whole string identifies an entry. modelIntervals and modelOffsets both depend on this order.
   */
  public static final String[] forecastProviders = new String[]{"met.no", "weather.com", "foreca.com", "apple.com|weatherkit", "dwd.de|mosmix",
      "dwd.de|icon-d2", "dwd.de|icon-eu", "dwd.de|icon", "dwd.de|icon-merged", "accuweather.com", "meteoblue.com", "tomorrow.io", "meteogroup.com",
      "here.com", "visualcrossing.com", "openmeteo.com", "weather.gc.ca|gem-merged", "jma.go.jp|jma-merged", "noaa.gov|gfs-merged",
      "ecmwf.int|ifs", "dmi.dk|dmi-merged", "knmi.nl|knmi-merged", "cma.gov.cn|cma-grapes-global", "bom.gov.au|bom-access-global",
      "metoffice.gov.uk|ukmo-merged", "noaa.gov", "pirateweather.net", "metoffice.gov.uk", "metoffice.com", "bom.gov.au", "meteofrance.fr|arome",
      "meteofrance.fr|arpege-europe", "meteofrance.fr|arpege-global", "meteofrance.fr|merged", "smhi.se", "fmi.fi|harmonie", "fmi.fi|ecmwf",
      "weatherbit.io", "wwo.com", "openweathermap.org", "copernicus.eu|cams", "knmi.nl"};

  // one entry per forecast provider
  public static final Integer[] modelIntervals =
      new Integer[]{220, 360, 336, 240, 240, 27, 120, 180, 180, 72, 168, 360, 120, 168, 360, 384, 240, 264, 384, 240, 240, 240, 240, 240, 168, 168,
          168, 96, 168, 72, 42, 114, 114, 114, 220, 54, 54, 240, 72, 120, 120, 48};

  /**
   * Together with modelIntervals above, this array is parallel to forecastProviders, forty-two
   * entries each. Index 5 holds interval 27 and offset -48 for forecastProviders[5]. Every offset
   * here is -48, while the intervals vary. Inserting a provider means inserting at the same index
   * in all three arrays, or every later provider reads its neighbour's numbers.
   */
  public static final Integer[] modelOffsets =
      new Integer[]{-48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48,
          -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48, -48};

  /**
   * Built at class initialization from forecastProviders, so this line has to stay below that
   * field; static initializers run top to bottom. If concatArrays keeps argument order,
   * forecastProviders[i] ends up at index i + 1, and an index taken from here needs 1 subtracted
   * before it is used in modelIntervals.
   */
  public static final String[] globalModels = MeteogramUtils.concatArrays(new String[]{"global"}, forecastProviders);
  /**
   * Two tokens, "none" and "globalB", come before the providers, so under the same order-keeping
   * assumption a provider's index here is its forecastProviders index plus 2.
   */
  public static final String[] globalModelsWithNone = MeteogramUtils.concatArrays(new String[]{"none", "globalB"}, forecastProviders);
  /**
   * Has one leading token, "none", so positions match globalModels by count, but index 0 means
   * something different in each.
   */
  public static final String[] noneModels = MeteogramUtils.concatArrays(new String[]{"none"}, forecastProviders);

  /**
   * Ten entries ending in "manual". From index 3 onward the list matches historyIntervals exactly,
   * so updateIntervals[i + 3] equals historyIntervals[i]; "hour" is at 4 here and at 1 there.
   */
  public static final String[] updateIntervals =
      new String[]{"5 minutes", "10 minutes", "15 minutes", "30 minutes", "hour", "two hours", "three hours", "six hours", "twelve hours",
          "manual"};
  /**
   * Converting an index between this list and updateIntervals needs the offset of 3 noted above,
   * never the raw index.
   */
  public static final String[] historyIntervals =
      new String[]{"30 minutes", "hour", "two hours", "three hours", "six hours", "twelve hours", "manual"};
  //lines
  public static final String[] dashStyles =
      new String[]{"Solid", "ShortDash", "ShortDot", "ShortDashDot", "ShortDashDotDot", "Dot", "Dash", "LongDash", "DashDot", "LongDashDot",
          "LongDashDotDot"};
  /**
   * Five section tokens; keep their spelling, since nothing here maps a different spelling to
   * them.
   */
  public static final String[] layoutSections =
      new String[]{"title", "top", "plot", "wind", "bottom"};
  /**
   * Index 0, "none", and the last index, "custom", bracket the three aggregate tokens "avg", "min"
   * and "max".
   */
  public static final String[] aggregationModes =
      new String[]{"none", "avg", "min", "max", "custom"};
  public static final String[] blendModes =
      new String[]{"add", "multiply"};
  public static final String[] renderStyles =
      new String[]{"line", "density"};
  public static final String[] sizeModes =
      new String[]{"variable", "fixed"};
  public static final String[] temperatureUnits =
      new String[]{"celsius", "fahrenheit"};
  public static final String[] backgroundStyles =
      new String[]{"default", "semi-transparent", "fully-transparent", "dark-gradient", "green-gradient", "blue-gradient", "gray-gradient",
          "sand-background", "skies-background", "custom"};
  /**
   * The only no-argument SliderRange; every other preset passes its values explicitly.
   */
  public static final SliderRange defaultRange = new SliderRange();
  /**
   * In every four- or six-argument call below with a non-null third argument, the fourth argument
   * equals the decimal places of the third: 0.05 gives 2, 0.1 and 0.5 give 1, and whole steps such
   * as 1, 5, 8 or 50 give 0. In all of those calls the first value is below the second.
   */
  public static final SliderRange scaleRange = new SliderRange(1f, 5f, 1f, 0, false, true);
  public static final SliderRange opacityRange = new SliderRange(0, 15f, 0.1f, 1);
  public static final SliderRange offsetRange = new SliderRange(-1f, 15f, 0.1f, 1);
  /**
   * Passing null as the third argument compiles only because that constructor parameter is a
   * reference type, not a primitive float. The same holds for every null third argument in these
   * presets.
   */
  public static final SliderRange zoomRange = new SliderRange(0, 5f, null, 1);
  /**
   * ratioRange, unitRange and unitIntervalRange all use arguments (0, 1, null, 2). They are
   * distinct objects, so == between them is false even though their settings match.
   */
  public static final SliderRange ratioRange = new SliderRange(0, 1f, null, 2);
  public static final SliderRange halfRatioRange = new SliderRange(0.5f, 1f, null, 2);
  public static final SliderRange smallStepRange = new SliderRange(0, 1f, 0.05f, 2);
  public static final SliderRange unitRange = new SliderRange(0, 1f, null, 2);
  public static final SliderRange strokeRange = new SliderRange(8f, 32f, null, 1, false, true);
  public static final SliderRange pixelRange = new SliderRange(0, 500f, 50f, 0, false, true);
  public static final SliderRange iconSizeRange = new SliderRange(8f, 64f, 8f, 0, false, true);
  public static final SliderRange lineWidthRange = new SliderRange(0.5f, 3f, null, 1);
  public static final SliderRange marginRange = new SliderRange(0, 20f, null, 1);
  public static final SliderRange spacingRange = new SliderRange(0, 10f, 0.5f, 1, false, true);
  public static final SliderRange barWidthRange = new SliderRange(1f, 10f, 1f, 0, false, true);
  /**
   * The only six-argument preset whose fifth argument is true; every other six-argument call here
   * passes false there.
   */
  public static final SliderRange thicknessRange = new SliderRange(0, 20f, 1f, 0, true, true);
  public static final SliderRange heightRange = new SliderRange(0, 2f, null, 1, false, true);
  public static final SliderRange hoursRange = new SliderRange(0, 12f, 1f, 0, false, true);
  public static final SliderRange tiltRange = new SliderRange(-0.5f, 1.5f, null, 1, false, true);
  public static final SliderRange fontSizeRange = new SliderRange(5f, 20f, 0.5f, 1, false, true);
  public static final SliderRange countRange = new SliderRange(1f, 6f, 1f, 0, false, true);
  /**
   * One of four presets with a false sixth argument, the others being bearingRange, distanceRange
   * and opacityPercentRange. Its bounds are symmetric around zero, -15 to 15.
   */
  public static final SliderRange angleRange = new SliderRange(-15f, 15f, 0.5f, 1, false, false);
  public static final SliderRange scaleFactorRange = new SliderRange(0.6f, 1.5f, 0.1f, 1);
  public static final SliderRange bearingRange = new SliderRange(0, 360f, 5f, 0, false, false);
  public static final SliderRange speedRange = new SliderRange(0, 5f, null, 1, false, true);
  public static final SliderRange distanceRange = new SliderRange(0, 10f, null, 1, false, false);
  public static final SliderRange dayRange = new SliderRange(0, 7f, null, 1, false, true);
  /**
   * levelRange, stepRange and periodRange share identical arguments (0, 3, null, 1, false, true)
   * but are three separate objects.
   */
  public static final SliderRange levelRange = new SliderRange(0, 3f, null, 1, false, true);
  public static final SliderRange stepRange = new SliderRange(0, 3f, null, 1, false, true);
  public static final SliderRange periodRange = new SliderRange(0, 3f, null, 1, false, true);
  public static final SliderRange alphaRange = new SliderRange(0, 1f, 0.05f, 2, false, true);
  public static final SliderRange percentRange = new SliderRange(0, 80f, 5f, 0, false, true);
  public static final SliderRange hoursLongRange = new SliderRange(0, 36f, 2f, 0, false, true);
  public static final SliderRange hoursShortRange = new SliderRange(0, 30f, 2f, 0, false, true);
  public static final SliderRange sixHourRange = new SliderRange(0, 6f, 1f, 0, false, true);
  /**
   * Uses the three-argument overload. Its values can't be read by position against the longer
   * calls: here the first value, 24, is larger than the second, 2, which never happens in the
   * four- or six-argument calls.
   */
  public static final SliderRange pressureRange = new SliderRange(24f, 2f, 2f);
  /**
   * The other three-argument preset. Its third argument is the int literal 0, not a float step.
   */
  public static final SliderRange ratioSmallRange = new SliderRange(1f, 1f, 0);
  public static final SliderRange zoomFineRange = new SliderRange(0.1f, 2.5f, 0.1f, 1, false, true);
  public static final SliderRange offsetSignedRange = new SliderRange(-5f, 20f, 0.5f, 1, false, true);
  public static final SliderRange opacityPercentRange = new SliderRange(0, 100f, 0.1f, 1, false, false);
  public static final SliderRange unitIntervalRange = new SliderRange(0f, 1f, null, 2);
  public static final SliderRange tenRange = new SliderRange(0f, 10f, 0.1f, 1);
  /**
   * The label text comes from MyApplication.getInstance().getString(R.string.rendering) during
   * static initialization, and reading any field of this class runs that initialization, so the
   * first access depends on the application instance being ready. The string is captured once, so
   * a later change of app language does not alter the stored text.
   */
  public static final SliderRange labelRange = new SliderRange(new LabelOptions.LabelOption[]{
      new LabelOptions.LabelOption(MyApplication.getInstance().getString(R.string.rendering), 4)});

  // font families
  public static final OptionCategory texGyreCategory = new OptionGroups.OptionCategory(13, "TeX Gyre", new OptionEntry[]{
      new OptionGroups.OptionEntry("tex-gyre-adventor", "TeX Gyre Adventor",
          new String[]{"400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("tex-gyre-bonum", "TeX Gyre Bonum",
          new String[]{"400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("tex-gyre-chorus", "TeX Gyre Chorus",
          new String[]{"500i"}, 5),
      new OptionGroups.OptionEntry("tex-gyre-cursor", "TeX Gyre Cursor",
          new String[]{"400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("tex-gyre-heros", "TeX Gyre Heros",
          new String[]{"400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("tex-gyre-heros-cn", "TeX Gyre Heros Cn",
          new String[]{"400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("tex-gyre-pagella", "TeX Gyre Pagella",
          new String[]{"400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("tex-gyre-schola", "TeX Gyre Schola",
          new String[]{"400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("tex-gyre-termes", "TeX Gyre Termes",
          new String[]{"400", "400i", "700", "700i"}, 5)});

  /**
   * Each OptionEntry passes an id, a display name, a list of variant strings and the literal 5.
   * The id is the display name lowercased with spaces turned into hyphens, so a trailing " SC" in
   * a name becomes "-sc" in the id. Every OptionCategory here passes 13 as its first argument.
   */
  public static final OptionCategory robotoCategory = new OptionGroups.OptionCategory(13, "Roboto", new OptionEntry[]{
      new OptionGroups.OptionEntry("roboto", "Roboto",
          new String[]{"100", "100i", "300", "300i", "400", "400i", "500", "500i", "700", "700i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("roboto-mono", "Roboto Mono",
          new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("roboto-slab", "Roboto Slab",
          new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
              "900i"}, 5),
      new OptionGroups.OptionEntry("roboto-condensed", "Roboto Condensed",
          new String[]{"300", "300i", "400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("roboto-serif", "Roboto Serif",
          new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
              "900i"}, 5),
      new OptionGroups.OptionEntry("roboto-flex", "Roboto Flex",
          new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
              "900i", "1000", "1000i"}, 5)});

  /**
   * Apart from one entry that holds only "500i", every variant list in these categories pairs each
   * number string with its "i" form, in ascending numeric order.
   */
  public static final OptionCategory notoCategory = new OptionGroups.OptionCategory(13, "Noto", new OptionEntry[]{
      new OptionGroups.OptionEntry("noto-sans", "Noto Sans",
          new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
              "900i"}, 5),
      new OptionGroups.OptionEntry("noto-sans-sc", "Noto Sans SC",
          new String[]{"100", "100i", "300", "300i", "400", "400i", "500", "500i", "700", "700i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("noto-sans-tc", "Noto Sans TC",
          new String[]{"100", "100i", "300", "300i", "400", "400i", "500", "500i", "700", "700i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("noto-sans-jp", "Noto Sans JP",
          new String[]{"100", "100i", "300", "300i", "400", "400i", "500", "500i", "700", "700i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("noto-sans-kr", "Noto Sans KR",
          new String[]{"100", "100i", "300", "300i", "400", "400i", "500", "500i", "700", "700i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("noto-serif", "Noto Serif",
          new String[]{"400", "400i", "700", "700i"}, 5),
      new OptionGroups.OptionEntry("noto-serif-sc", "Noto Serif SC",
          new String[]{"200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("noto-serif-tc", "Noto Serif TC",
          new String[]{"200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("noto-serif-jp", "Noto Serif JP",
          new String[]{"200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("noto-serif-kr", "Noto Serif KR",
          new String[]{"200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "900", "900i"}, 5)});

  /**
   * Like the other named categories, this field is referenced again by fontFamilies below, so it
   * has to stay declared above that array to be initialized when the array is built.
   */
  public static final OptionCategory alegreyaCategory = new OptionGroups.OptionCategory(13, "Alegreya", new OptionEntry[]{
      new OptionGroups.OptionEntry("alegreya", "Alegreya",
          new String[]{"400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("alegreya-sc", "Alegreya SC",
          new String[]{"400", "400i", "500", "500i", "700", "700i", "800", "800i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("alegreya-sans", "Alegreya Sans",
          new String[]{"100", "100i", "300", "300i", "400", "400i", "500", "500i", "700", "700i", "800", "800i", "900", "900i"}, 5),
      new OptionGroups.OptionEntry("alegreya-sans-sc", "Alegreya Sans SC",
          new String[]{"100", "100i", "300", "300i", "400", "400i", "500", "500i", "700", "700i", "800", "800i", "900", "900i"}, 5)});

  /**
   * Nineteen categories. The first four elements are the same objects as the named category
   * fields, not copies, so a change made through either reference is seen through both. The other
   * fifteen exist only inside this array, and the last category, "Custom", lists the widest set of
   * variants.
   */
  public static final OptionCategory[] fontFamilies = {
      texGyreCategory,
      robotoCategory,
      notoCategory,
      alegreyaCategory,
      new OptionCategory(13, "Ubuntu", new OptionEntry[]{
          new OptionEntry("ubuntu", "Ubuntu",
              new String[]{"300", "300i", "400", "400i", "500", "500i", "700", "700i"}, 5),
          new OptionEntry("ubuntu-mono", "Ubuntu Mono",
              new String[]{"400", "400i", "700", "700i"}, 5),
          new OptionEntry("ubuntu-condensed", "Ubuntu Condensed",
              new String[]{"400", "400i"}, 5)}),
      new OptionCategory(13, "Nunito", new OptionEntry[]{
          new OptionEntry("nunito", "Nunito",
              new String[]{"200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900", "900i",
                  "1000", "1000i"}, 5),
          new OptionEntry("nunito-sans", "Nunito Sans",
              new String[]{"200", "200i", "300", "300i", "400", "400i", "600", "600i", "700", "700i", "800", "800i", "900", "900i"}, 5)}),
      new OptionCategory(13, "Open Sans", new OptionEntry[]{
          new OptionEntry("open-sans", "Open Sans",
              new String[]{"300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i"}, 5)}),
      new OptionCategory(13, "Lato", new OptionEntry[]{
          new OptionEntry("lato", "Lato",
              new String[]{"100", "100i", "300", "300i", "400", "400i", "700", "700i", "900", "900i"}, 5)}),
      new OptionCategory(13, "Adobe Source", new OptionEntry[]{
          new OptionEntry("source-sans-pro", "Source Sans Pro",
              new String[]{"200", "200i", "300", "300i", "400", "400i", "600", "600i", "700", "700i", "900", "900i"}, 5),
          new OptionEntry("source-code-pro", "Source Code Pro",
              new String[]{"200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900", "900i"}, 5)}),
      new OptionCategory(13, "Merriweather", new OptionEntry[]{
          new OptionEntry("merriweather", "Merriweather",
              new String[]{"300", "300i", "400", "400i", "700", "700i", "900", "900i"}, 5),
          new OptionEntry("merriweather-sans", "Merriweather Sans",
              new String[]{"300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i"}, 5)}),
      new OptionCategory(13, "Montserrat", new OptionEntry[]{
          new OptionEntry("montserrat", "Montserrat",
              new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
                  "900i"}, 5),
          new OptionEntry("montserrat-alternates", "Montserrat Alternates",
              new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
                  "900i"}, 5)}),
      new OptionCategory(13, "Josefin", new OptionEntry[]{
          new OptionEntry("josefin-sans", "Josefin Sans",
              new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i"}, 5),
          new OptionEntry("josefin-slab", "Josefin Slab",
              new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i"}, 5)}),
      new OptionCategory(13, "Fira", new OptionEntry[]{
          new OptionEntry("fira-sans", "Fira Sans",
              new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
                  "900i"}, 5),
          new OptionEntry("fira-sans-condensed", "Fira Sans Condensed",
              new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
                  "900i"}, 5),
          new OptionEntry("fira-sans-extra-condensed", "Fira Sans Extra Condensed",
              new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
                  "900i"}, 5),
          new OptionEntry("fira-mono", "Fira Mono",
              new String[]{"400", "400i", "500", "500i", "700", "700i"}, 5)}),
      new OptionCategory(13, "Indie Flower", new OptionEntry[]{
          new OptionEntry("indie-flower", "Indie Flower",
              new String[]{"400", "400i"}, 5)}),
      new OptionCategory(13, "Neucha", new OptionEntry[]{
          new OptionEntry("neucha", "Neucha",
              new String[]{"400", "400i"}, 5)}),
      new OptionCategory(13, "Lobster", new OptionEntry[]{
          new OptionEntry("lobster", "Lobster",
              new String[]{"400", "400i"}, 5),
          new OptionEntry("lobster-two", "Lobster Two",
              new String[]{"400", "400i", "700", "700i"}, 5)}),
      new OptionCategory(13, "Rock Salt", new OptionEntry[]{
          new OptionEntry("rock-salt", "Rock Salt",
              new String[]{"400", "400i"}, 5)}),
      new OptionCategory(13, "Sirin Stencil", new OptionEntry[]{
          new OptionEntry("sirin-stencil", "Sirin Stencil",
              new String[]{"400", "400i"}, 5)}),
      new OptionCategory(13, "Custom", new OptionEntry[]{
          new OptionEntry("custom", "Custom",
              new String[]{"100", "100i", "200", "200i", "300", "300i", "400", "400i", "500", "500i", "600", "600i", "700", "700i", "800", "800i", "900",
                  "900i", "1000", "1000i"}, 5)})
  };

  /**
   * Index 0 is "none", so a legend position of 0 means no legend, while "right" and "below" follow
   * in that order.
   */
  public static final String[] legendPositions =
      new String[]{"none", "right", "below"};
  public static final String[] viewModes =
      new String[]{"text", "favourites", "map"};
  /**
   * Thirty-six layer tokens in mixed case, such as "gustAccu" and "capAlerts"; matching with
   * String.equals is case-sensitive, so "gustaccu" would not match.
   */
  public static final String[] mapLayers =
      new String[]{"radar", "wind", "gust", "gustAccu", "rain", "rainAccu", "snowAccu", "snowcover", "ptype", "thunder", "temp", "dewpoint", "rh",
          "deg0", "clouds", "hclouds", "mclouds", "lclouds", "fog", "cloudtop", "cbase", "visibility", "cape", "waves", "swell1", "swell2", "swell3",
          "wwaves", "sst", "currents", "cosc", "dustsm", "so2sm", "ozone", "pressure", "capAlerts"};
  /**
   * Five placements; "both" is a token of its own at index 3, not derived from "above" and
   * "below".
   */
  public static final String[] labelPlacements =
      new String[]{"on", "above", "below", "both", "inside"};
  public static final String[] lineStyles =
      new String[]{"default", "line", "custom"};
  public static final String[] customModes =
      new String[]{"default", "custom"};
  /**
   * Tokens are "symbol", "text" and "both"; the last is stored as its own string.
   */
  public static final String[] symbolTextModes =
      new String[]{"symbol", "text", "both"};
  public static final String[] graphViews =
      new String[]{"chart", "day", "grid", "night", "turning"};
  /**
   * Each entry is a variable code used as-is. The list is lowercase except for its suffixes, and
   * some codes share a prefix with different level suffixes, so a prefix test alone would match
   * several entries.
   */
  public static final String[] gribVariableCodes =
      new String[]{"absvprs", "no4lftxsfc", "acpcpsfc", "albdosfc", "apcpsfc", "capesfc", "cape180_0mb", "cape90_0mb", "cape255_0mb", "cfrzravesfc",
          "cfrzrsfc", "cicepavesfc", "cicepsfc", "cinsfc", "cin180_0mb", "cin90_0mb", "cin255_0mb", "clwmrprs", "clwmrhy1", "cnwatsfc", "cpofpsfc",
          "cpratavesfc", "cpratsfc", "crainavesfc", "crainsfc", "csnowavesfc", "csnowsfc", "cwatclm", "cworkclm", "dlwrfsfc", "dpt2m", "dswrfsfc",
          "dzdtprs", "fldcpsfc", "fricvsfc", "gfluxsfc", "grleprs", "grlehy1", "gustsfc", "hcdcavehcll", "hcdchcll", "hgtsfc", "hgtprs", "hgt2pv",
          "hgtneg2pv", "hgttop0c", "hgtceil", "hgt0c", "hgtmwl", "hgttrop", "hindexsfc", "hlcy3000_0m", "hpblsfc", "icahtmwl", "icahttrop", "icecsfc",
          "iceg_10m", "icetksfc", "icetmpsfc", "icmrprs", "icmrhy1", "landsfc", "lcdcavelcll", "lcdclcll", "lftxsfc", "lhtflsfc", "mcdcavemcll",
          "mcdcmcll", "msletmsl", "o3mrprs", "pevprsfc", "plpl255_0mb", "potsig995", "prateavesfc", "pratesfc", "preslclb", "preslclt", "presmclb",
          "presmclt", "preshclb", "preshclt", "pressfc", "pres80m", "pres2pv", "presneg2pv", "prescclb", "prescclt", "presmwl", "prestrop", "prmslmsl",
          "pwatclm", "refcclm", "refd4000m", "refd1000m", "refdhy1", "refdhy2", "rhprs", "rh2m", "rhsg330_1000", "rhsg440_1000", "rhsg720_940",
          "rhsg440_720", "rhsig995", "rh30_0mb", "rhclm", "rhtop0c", "rh0c", "rwmrprs", "rwmrhy1", "sfcrsfc", "shtflsfc", "snmrprs", "snmrhy1",
          "snodsfc", "soill0_10cm", "soill10_40cm", "soill40_100cm", "soill100_200cm", "soilw0_10cm", "soilw10_40cm", "soilw40_100cm",
          "soilw100_200cm", "sotypsfc", "spfhprs", "spfh2m", "spfh80m", "spfh30_0mb", "sunsdsfc", "tcdcaveclm", "tcdcblcll", "tcdcclm", "tcdcprs",
          "tcdcccll", "tmax2m", "tmin2m", "tmplclt", "tmpmclt", "tmphclt", "tmpsfc", "tmpprs", "tmp_1829m", "tmp_2743m", "tmp_3658m", "tmp2m", "tmp80m",
          "tmp100m", "tmpsig995", "tmp30_0mb", "tmp2pv", "tmpneg2pv", "tmpmwl", "tmptrop", "tozneclm", "tsoil0_10cm", "tsoil10_40cm", "tsoil40_100cm",
          "tsoil100_200cm", "ugwdsfc", "uflxsfc", "ugrdprs", "ugrd_1829m", "ugrd_2743m", "ugrd_3658m", "ugrd10m", "ugrd20m", "ugrd30m", "ugrd40m",
          "ugrd50m", "ugrd80m", "ugrd100m", "ugrdsig995", "ugrd30_0mb", "ugrd2pv", "ugrdneg2pv", "ugrdpbl", "ugrdmwl", "ugrdtrop", "ulwrfsfc",
          "ulwrftoa", "ustm6000_0m", "uswrfsfc", "uswrftoa", "vgwdsfc", "vegsfc", "vflxsfc", "vgrdprs", "vgrd_1829m", "vgrd_2743m", "vgrd_3658m",
          "vgrd10m", "vgrd20m", "vgrd30m", "vgrd40m", "vgrd50m", "vgrd80m", "vgrd100m", "vgrdsig995", "vgrd30_0mb", "vgrd2pv", "vgrdneg2pv", "vgrdpbl",
          "vgrdmwl", "vgrdtrop", "vissfc", "vratepbl", "vstm6000_0m", "vvelprs", "vvelsig995", "vwsh2pv", "vwshneg2pv", "vwshtrop", "watrsfc",
          "weasdsfc", "wiltsfc", "var00212m"};
  /**
   * Thirty numeric strings in descending numeric order, from "1000" to "1". Sorting them as
   * strings would give "1", "10", "100", "1000", "150", …, so any ordering must parse them to
   * numbers first.
   */
  public static final String[] pressureLevels =
      new String[]{"1000", "975", "950", "925", "900", "850", "800", "750", "700", "650", "600", "550", "500", "450", "400", "350", "300", "250",
          "200", "150", "100", "70", "50", "30", "20", "10", "7", "4", "2", "1"};
  public static final String[] precipitationOverlays =
      new String[]{"none", "above", "inside", "instead"};
  /**
   * Eight entries: "auto" first, "custom" last, with fixedHistoryPeriods in between, so
   * historyPeriods[i + 1] equals fixedHistoryPeriods[i]; "6 hrs" is at 5 here and 4 there.
   */
  public static final String[] historyPeriods =
      new String[]{"auto", "1 hr", "2 hrs", "3 hrs", "4 hrs", "6 hrs", "12 hrs", "custom"};
  /**
   * Contains only the six concrete periods, without "auto" or "custom", so a value from
   * historyPeriods should be checked against those two tokens before being looked up here.
   */
  public static final String[] fixedHistoryPeriods =
      new String[]{"1 hr", "2 hrs", "3 hrs", "4 hrs", "6 hrs", "12 hrs"};
  /**
   * Five step strings, "3" to "24", stored as text; a numeric use needs parsing.
   */
  public static final String[] forecastSteps =
      new String[]{"3", "4", "6", "12", "24"};
  public static final String[] windowModes =
      new String[]{"fixed", "moving"};
  /**
   * Four action tokens in alphabetical order, with "onclick" as a single word.
   */
  public static final String[] alertActions =
      new String[]{"disable", "hide", "onclick", "show"};
  public static final String[] distanceUnits =
      new String[]{"km", "miles"};
  public static final String[] extremaStyles =
      new String[]{"line", "text", "minmax"};
  /**
   * Holds the same three tokens as snowUnits, but in a separate array, so edits to one don't reach
   * the other.
   */
  public static final String[] heightUnits =
      new String[]{"cm", "m", "ft"};
  public static final String[] waveComponents =
      new String[]{"total", "swell", "wind"};
  public static final String[] snowUnits =
      new String[]{"cm", "m", "ft"};
  /**
   * Three tokens; "cd" and "msl" overlap with tideDatums, while "nn1954" appears only here.
   */
  public static final String[] datumNames =
      new String[]{"cd", "msl", "nn1954"};
  public static final String[] altitudeUnits =
      new String[]{"m", "ft"};
  public static final String[] dayLabels =
      new String[]{"day", "next", "next one"};
  /**
   * "both" sits at index 2 after the two single modes "absolute" and "relative".
   */
  public static final String[] diffModes =
      new String[]{"absolute", "relative", "both"};
  /**
   * "timearrow" is a separate token, not a combination of "time" and "arrow".
   */
  public static final String[] arrowModes =
      new String[]{"none", "arrow", "time", "timearrow"};
  public static final String[] verticalPositions =
      new String[]{"above", "top", "middle", "bottom", "below"};
  public static final String[] legendAnchors =
      new String[]{"above", "top"};
  public static final String[] visibilityModes =
      new String[]{"show", "hide", "showhide"};
  /**
   * Seven tokens in mixed case; "futureAsync" is one token distinct from "future" and "async".
   */
  public static final String[] requestModes =
      new String[]{"normal", "expedited", "delayed", "direct", "future", "async", "futureAsync"};
  public static final String[] twilightTypes =
      new String[]{"actual", "civil", "nautical", "astronomical"};
  /**
   * Two linear and two radial gradient tokens, each written with a hyphen.
   */
  public static final String[] gradientTypes =
      new String[]{"linear-vertical", "linear-angled", "radial-centre", "radial-topleft"};
  public static final String[] airQualityStandards =
      new String[]{"epa", "china", "europe"};
  /**
   * Forty-four camelCase tokens. Several share a stem, such as "precipitation" and
   * "precipitationSummed", so code that selects by prefix would match more than one; compare whole
   * strings.
   */
  public static final String[] weatherMetrics =
      new String[]{"temperature", "feelslike", "dewpoint", "wetBulb", "clearness", "cloudiness", "fog", "humidity", "humAbs", "thunderProb", "hailProb",
          "freezingRainProb", "convectivePrecipProb", "ozone", "carbon", "sunshine", "irradiance", "precipitation", "precipitationSummed",
          "precipitationProb", "precipitationSnow", "precipitationSnowSummed", "snowProb", "cloudBaseHeight", "freezingLevel", "pressure", "sunAzimuth",
          "sunElevation", "moonAzimuth", "moonElevation", "moonPhase", "planetAzimuth", "planetElevation", "tide", "seaTemp", "uvi", "gfs", "visibility",
          "waveDirection", "waveHeight", "wavePeriod", "windDirection", "windSpeed", "windSpeedGust"};
  /**
   * These tokens start with a capital letter, unlike most lists in this class, and comparisons are
   * case-sensitive.
   */
  public static final String[] pollenTypes =
      new String[]{"AirQuality", "Grass", "Mold", "Tree", "Ragweed", "UVIndex"};
  /**
   * Forty-four strings that do not form a contiguous run: after "-3" and "-2" the list jumps to
   * "1", and it skips "22" and "31". An index therefore can't be turned into its value by
   * arithmetic; read the value from the array.
   */
  public static final String[] timezoneOffsets =
      new String[]{"-3", "-2", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21",
          "23", "24", "25", "26", "27", "28", "29", "30", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44"};
  public static final String[] digitLevels =
      new String[]{"0", "1", "2", "3", "4", "5"};
  /**
   * Identical in content to hourNumbers near the top of the class but a separate object.
   */
  public static final String[] hourIndices =
      new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
  public static final String[] rotations =
      new String[]{"none", "auto", "clockwise", "anticlockwise", "portrait"};
  /**
   * Five entries; the last two carry the literal text " (w < h)", which must be matched exactly,
   * spaces included.
   */
  public static final String[] rotationChoices =
      new String[]{"none", "clockwise", "anticlockwise", "clockwise (w < h)", "anticlockwise (w < h)"};
  /**
   * "beaufort" is the last of five tokens, after the four speed unit abbreviations.
   */
  public static final String[] windUnits =
      new String[]{"m/s", "km/h", "mph", "knots", "beaufort"};
  public static final String[] arrowStyles =
      new String[]{"none", "arrowhead", "circle"};
  /**
   * Five tokens; "mb" and "hPa" are distinct entries with different indexes.
   */
  public static final String[] pressureUnits =
      new String[]{"mb", "hPa", "kPa", "mm Hg", "in Hg"};
  /**
   * Entries contain spaces and a slash, as in "1/64 inch", so they can't be split on whitespace
   * and still match.
   */
  public static final String[] precisionUnits =
      new String[]{"mm", "inch", "1/64 inch", "1/100 inch"};
  public static final String[] radiationTypes =
      new String[]{"direct", "global", "average", "relative", "net"};
  /**
   * Three single-word tokens in lowercase, with no separators inside.
   */
  public static final String[] snowModes =
      new String[]{"freezing", "snowabove", "nosnowbelow"};
  /**
   * Eight lowercase names; "pluto" is index 7, the last entry in the list.
   */
  public static final String[] planetNames =
      new String[]{"mercury", "venus", "mars", "jupiter", "saturn", "uranus", "neptune", "pluto"};
}
