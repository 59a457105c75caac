/*
 * Holds fixed, read-only lookup data for word categories: category name lists, five grid layouts
 * whose cells name a category or a non-category marker, and a number string for each cell. Each
 * LEVEL_ITEMS table has a LEVEL_TIMES twin with the same row count and three columns per row, so
 * one row/column pair reads both the cell's name and its number. The flat WORDS/CODES arrays are
 * index-aligned pairs in the same way. All values are set once during static initialization, and
 * no code here changes them afterwards.
 */
package app.core;

/**
 * Only static members are used here, so callers read the tables through the class name; the class
 * state consists only of the initializers below.
 */
public class WordCategories {
    /**
     * A boxed Boolean fixed at false. Because it is final and never null, unboxing it in a
     * condition cannot throw.
     */
    public static final Boolean ARTICLES_ENABLED = false;
    /**
     * The same twelve names, in the same order, as BASIC_WORDS from index 9 to 20 (wildanimal
     * through musical_instrument), so a name found here also has a number in BASIC_CODES and
     * ALL_CODES.
     */
    public static final String[] ANIMAL_AND_LIFE_CATEGORIES = {"wildanimal", "farmanimal", "seanimals", "pet", "insect", "daysweek", "month", "weather", "school", "body", "clothes", "musical_instrument"};
    /**
     * The same fifteen names, in the same order, as ALL_WORDS from index 21 to 35 (holidays
     * through space); none of them appears in BASIC_WORDS.
     */
    public static final String[] PLACE_AND_THEME_CATEGORIES = {"holidays", "sport", "city", "bedroom", "bathroom", "kitchen", "livingroom", "shape", "nature", "opposite", "tech", "appliance", "navidad", "halloween", "space"};

    /**
     * These number strings must stay declared above the tables: Java runs static initializers in
     * text order and rejects a simple-name forward reference. A table cell stores the String held
     * here at class load, and cells that use literals, such as letter_'s "26", ignore these
     * fields. Editing a field therefore changes only the cells that name it.
     */
    private static String numeroCount = "37";
    private static String colorCount = "15";
    /**
     * Not final, but nothing shown writes to these fields after initialization. Any later write
     * would not reach the tables, which already hold the old references.
     */
    static  private String actionVerbCount = "24";
    static  private String foodCount = "27";
    static  private String vegetableCount = "18";
    static  private String fruitCount = "21";
    static  private String drinkCount = "18";
    static  private String tranCount = "18";
    static  private String wildAnimalCount = "21";
    static  private String farmAnimalCount = "15";
    static  private String seaAnimalsCount = "15";
    static  private String petCount = "9";
    static  private String insectCount = "12";
    static  private String daysWeekCount = "7";
    static  private String monthCount = "16";
    static  private String weatherCount = "15";
    static  private String schoolCount = "21";
    static  private String bodyCount = "18";
    static  private String clothesCount = "21";
    static  private String musicalInstrumentCount = "15";
    static  private String holidaysCount = "12";
    static  private String sportCount = "15";
    static  private String cityCount = "12";
    static  private String bedroomCount = "12";
    static  private String bathroomCount = "12";
    static  private String kitchenCount = "12";
    static  private String livingRoomCount = "12";
    static  private String shapeCount = "18";
    static  private String natureCount = "12";
    static  private String oppositeCount = "12";
    static  private String techCount = "9";
    static  private String applianceCount = "15";
    static  private String navidadCount = "9";
    static  private String halloweenCount = "9";
    static  private String spaceCount = "12";


    /**
     * Layout A has three categories per row and no level-marker rows. Each group of category rows
     * is followed by a row starting with a medal name (bronze, silver, gold), set between rows
     * filled with "vacio3". Example: LEVEL_ITEMS_A[0][1] is "numero", and LEVEL_TIMES_A[0][1] is
     * numeroCount, which is "37".
     */
    public static final String[][] LEVEL_ITEMS_A = {
            { "letter_", "numero", "color"},
            {"actionverb", "food", "vegetable"},
            {"fruit", "drink", "tran"},
            {"vacio3", "vacio3","vacio3"},
            {"bronze", "vacio1","bronze_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"wildanimal", "farmanimal", "seanimals"},
            {"pet", "insect", "daysweek"},
            {"month", "weather", "school"},
            {"body", "clothes", "musical_instrument"},
            {"vacio3", "vacio3","vacio3"},
            {"silver","vacio1","silver_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"holidays", "sport", "city"},
            {"bedroom", "bathroom", "kitchen"},
            {"livingroom", "shape", "nature"},
            {"opposite", "tech", "appliance"},
            {"navidad", "halloween", "space"},
            {"vacio3", "vacio3","vacio3"},
            {"gold","vacio1","gold_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"newapplink","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"}
    };

    /**
     * Has 23 rows, matching LEVEL_ITEMS_A row for row. Every row whose item cells are markers
     * ("vacio3", medal rows, "newapplink") holds "0" in each column. For example, row 4
     * ({"bronze","vacio1","bronze_diamond"}) maps to {"0","0","0"}.
     */
    public static final String[][] LEVEL_TIMES_A = {
            { "26", numeroCount, "15"},
            {actionVerbCount, foodCount, "18"},
            {"21", "18", "18"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"21", seaAnimalsCount, "15"},
            {"9", insectCount, daysWeekCount},
            {monthCount, weatherCount, schoolCount},
            {bodyCount, clothesCount, musicalInstrumentCount},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {holidaysCount, sportCount, cityCount},
            {"12", bathroomCount, kitchenCount},
            {livingRoomCount, shapeCount, "12"},
            {oppositeCount, techCount, applianceCount},
            {"9", "12", "9"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"}


    };

    /**
     * Layout B is the same as A, with a "level1", "level2" or "level3" row plus a "vacio3" spacer
     * placed before each group. This shifts every category row down, e.g. "letter_" moves from row
     * 0 in A to row 2 here.
     */
    public static final String[][] LEVEL_ITEMS_B = {
            {"level1", "vacio1","vacio1"},
            {"vacio3", "vacio3", "vacio3"},
            { "letter_", "numero", "color"},
            {"actionverb", "food", "vegetable"},
            {"fruit", "drink", "tran"},
            {"vacio3", "vacio3","vacio3"},
            {"bronze", "vacio1","bronze_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"level2", "vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},
            {"wildanimal", "farmanimal", "seanimals"},
            {"pet", "insect", "daysweek"},
            {"month", "weather", "school"},
            {"body", "clothes", "musical_instrument"},
            {"vacio3", "vacio3","vacio3"},
            {"silver","vacio1","silver_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"level3","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},
            {"holidays", "sport", "city"},
            {"bedroom", "bathroom", "kitchen"},
            {"livingroom", "shape", "nature"},
            {"opposite", "tech", "appliance"},
            {"navidad", "halloween", "space"},
            {"vacio3", "vacio3","vacio3"},
            {"gold","vacio1","gold_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"newapplink","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"}
    };

    /**
     * Has 29 rows, aligned with LEVEL_ITEMS_B. The level-marker rows and the spacer rows add "0"
     * rows, so category numbers sit at the same shifted indices as their names, e.g. row 10 is
     * {"21", seaAnimalsCount, "15"} for wildanimal, farmanimal, seanimals.
     */
    public static final String[][] LEVEL_TIMES_B = {
            {"0", "0", "0"},
            {"0", "0", "0"},
            { "26", numeroCount, "15"},
            {actionVerbCount, foodCount, "18"},
            {"21", "18", "18"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"21", seaAnimalsCount, "15"},
            {"9", insectCount, daysWeekCount},
            {monthCount, weatherCount, schoolCount},
            {bodyCount, clothesCount, musicalInstrumentCount},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {holidaysCount, sportCount, cityCount},
            {"12", bathroomCount, kitchenCount},
            {livingRoomCount, shapeCount, "12"},
            {oppositeCount, techCount, applianceCount},
            {"9", "12", "9"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"}


    };

/**
 * Layout C puts a "vacio3" row between most category rows of the second and third groups and
 * gathers the three medal rows together near the end instead of after each group. The trailing
 * comma after the last row adds no element, so the table has 35 rows.
 */
public static final String[][] LEVEL_ITEMS_C = {
            {"level1", "vacio1","vacio1"},
            {"vacio3", "vacio3", "vacio3"},
            { "letter_", "numero", "color"},
            {"actionverb", "food", "vegetable"},
            {"fruit", "drink", "tran"},
            {"vacio3", "vacio3","vacio3"},
            {"vacio3", "vacio3","vacio3"},
            {"level2", "vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},
            {"wildanimal", "farmanimal", "seanimals"},
            {"vacio3", "vacio3","vacio3"},
            {"pet", "insect", "daysweek"},
            {"vacio3", "vacio3","vacio3"},
            {"month", "weather", "school"},
            {"vacio3", "vacio3","vacio3"},
            {"body", "clothes", "musical_instrument"},
            {"vacio3", "vacio3","vacio3"},
            {"vacio3", "vacio3","vacio3"},
            {"level3","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},
            {"holidays", "sport", "city"},
            {"bedroom", "bathroom", "kitchen"},
            {"vacio3", "vacio3","vacio3"},
            {"livingroom", "shape", "nature"},
            {"vacio3", "vacio3","vacio3"},
            {"opposite", "tech", "appliance"},
            {"vacio3", "vacio3","vacio3"},
            {"navidad", "halloween", "space"},
            {"vacio3", "vacio3","vacio3"},
            {"bronze", "vacio1","bronze_diamond"},
            {"silver","vacio1","silver_diamond"},
            {"gold","vacio1","gold_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"newapplink","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},


    };

    /**
     * Has 35 rows, aligned with LEVEL_ITEMS_C, including a "0" row for each spacer between
     * category rows. Row 23 uses literal "12" in column 0 for livingroom rather than
     * livingRoomCount, so editing that field does not change this cell.
     */
    public static final String[][] LEVEL_TIMES_C = {
            {"0", "0", "0"},
            {"0", "0", "0"},
            { "26", numeroCount, "15"},
            {actionVerbCount, foodCount, "18"},
            {"21", "18", "18"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"21", seaAnimalsCount, "15"},
            {"0", "0", "0"},
            {"9", insectCount, daysWeekCount},
            {"0", "0", "0"},
            {monthCount, weatherCount, schoolCount},
            {"0", "0", "0"},
            {bodyCount, clothesCount, musicalInstrumentCount},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {holidaysCount, sportCount, cityCount},
            {"12", bathroomCount, kitchenCount},
            {"0", "0", "0"},
            {"12", shapeCount, "12"},
            {"0", "0", "0"},
            {oppositeCount, techCount, applianceCount},
            {"0", "0", "0"},
            {"9", "12", "9"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},


    };


    /**
     * Layout D has two categories per row, in columns 0 and 2, with "vacio2" in the middle column.
     * The groups are regrouped: body joins the first group and city joins the second, leaving
     * fourteen names in the third. A medal row closes each group.
     */
    public static final String[][] LEVEL_ITEMS_D = {
            {"level1", "vacio1","vacio1"},
            {"vacio3", "vacio3", "vacio3"},
            { "letter_", "vacio2", "numero"},
            {"color", "vacio2", "food"},
            {"vegetable", "vacio2", "fruit"},
            {"drink", "vacio2", "tran"},
            {"actionverb", "vacio2", "body"},
            {"bronze", "vacio1", "bronze_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"vacio3", "vacio3","vacio3"},
            {"level2", "vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},
            {"wildanimal", "vacio2", "farmanimal"},
            {"seanimals", "vacio2", "pet"},
            {"insect", "vacio2", "daysweek"},
            {"month", "vacio2", "clothes"},
            {"school", "vacio2", "musical_instrument"},
            {"weather", "vacio2", "city"},
            {"silver","vacio1","silver_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"vacio3", "vacio3","vacio3"},
            {"level3","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},
            {"livingroom", "vacio2","bedroom"},
            {"bathroom", "vacio2","kitchen"},
            {"holidays", "vacio2","sport"},
            {"nature", "vacio2","shape"},
            {"opposite", "vacio2","tech"},
            {"appliance", "vacio2","space"},
            {"navidad", "vacio2","halloween"},
            {"gold","vacio1","gold_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"vacio3", "vacio3","vacio3"},
            {"newapplink","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"}


    };

    /**
     * Has 35 rows, aligned with LEVEL_ITEMS_D. Every cell is a literal, so none of the private
     * count fields affect this table. The middle column is always "0", to match "vacio2". Example:
     * row 2, {"letter_","vacio2","numero"}, maps to {"26","0","37"}.
     */
    public static final String[][] LEVEL_TIMES_D = {
            {"0", "0", "0"},
            {"0", "0", "0"},
            { "26", "0", "37"},
            {"15", "0", "27"},
            {"18", "0", "21"},
            {"18", "0", "18"},
            {"24", "0", "18"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"21", "0", "15"},
            {"15", "0", "9"},
            {"12", "0", "7"},
            {"16", "0", "21"},
            {"21", "0", "15"},
            {"15", "0", "12"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"12", "0", "12"},
            {"12", "0", "12"},
            {"12", "0", "15"},
            {"12", "0", "18"},
            {"12", "0", "9"},
            {"15", "0", "9"},
            {"9", "0", "12"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"}


    };

    /**
     * Layout E uses D's two-column grouping, but without medal rows between groups. Like C, it
     * places the bronze, silver and gold rows one after another near the end. The trailing comma
     * leaves 33 rows.
     */
    public static final String[][] LEVEL_ITEMS_E = {
            {"level1", "vacio1","vacio1"},
            {"vacio3", "vacio3", "vacio3"},
            { "letter_", "vacio2", "numero"},
            {"color", "vacio2", "food"},
            {"vegetable", "vacio2", "fruit"},
            {"drink", "vacio2", "tran"},
            {"actionverb", "vacio2", "body"},
            {"vacio3", "vacio3","vacio3"},
            {"level2", "vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},
            {"wildanimal", "vacio2", "farmanimal"},
            {"seanimals", "vacio2", "pet"},
            {"insect", "vacio2", "daysweek"},
            {"month", "vacio2", "clothes"},
            {"school", "vacio2", "musical_instrument"},
            {"weather", "vacio2", "city"},
            {"vacio3", "vacio3","vacio3"},
            {"level3","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},
            {"livingroom", "vacio2","bedroom"},
            {"bathroom", "vacio2","kitchen"},
            {"holidays", "vacio2","sport"},
            {"nature", "vacio2","shape"},
            {"opposite", "vacio2","tech"},
            {"appliance", "vacio2","space"},
            {"navidad", "vacio2","halloween"},
            {"vacio3", "vacio3","vacio3"},
            {"bronze","vacio1","bronze_diamond"},
            {"silver","vacio1","silver_diamond"},
            {"gold","vacio1","gold_diamond"},
            {"vacio3", "vacio3","vacio3"},
            {"newapplink","vacio1","vacio1"},
            {"vacio3", "vacio3","vacio3"},


    };

    /**
     * Has 33 rows, aligned with LEVEL_ITEMS_E and all literals. For example, row 12
     * ({"insect","vacio2","daysweek"}) maps to {"12","0","7"}.
     */
    public static final String[][] LEVEL_TIMES_E = {
            {"0", "0", "0"},
            {"0", "0", "0"},
            { "26", "0", "37"},
            {"15", "0", "27"},
            {"18", "0", "21"},
            {"18", "0", "18"},
            {"24", "0", "18"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"21", "0", "15"},
            {"15", "0", "9"},
            {"12", "0", "7"},
            {"16", "0", "21"},
            {"21", "0", "15"},
            {"15", "0", "12"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"12", "0", "12"},
            {"12", "0", "12"},
            {"12", "0", "15"},
            {"12", "0", "18"},
            {"12", "0", "9"},
            {"15", "0", "9"},
            {"9", "0", "12"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"},
            {"0", "0", "0"}


    };


    /**
     * The first nine names of BASIC_WORDS and ALL_WORDS, in the same order, so an index into this
     * array is also valid in the larger arrays.
     */
    public static final String[] FIRST_CATEGORY_WORDS = {"letter_","numero","color","actionverb","food","vegetable","fruit","drink","tran"};
    /**
     * Index-aligned with FIRST_CATEGORY_WORDS: both arrays have nine entries, and index 3 pairs
     * "actionverb" with "24". Adding a word without its code here would misalign every later pair.
     */
    public static final String[] FIRST_CATEGORY_CODES = {"26","37","15","24","27","18","21","18","18"};


    /**
     * Twenty-one names: the nine first-category words followed by ANIMAL_AND_LIFE_CATEGORIES.
     */
    public static final String[] BASIC_WORDS = {"letter_","numero","color","actionverb","food","vegetable","fruit","drink","tran","wildanimal","farmanimal", "seanimals", "pet", "insect", "daysweek", "month", "weather", "school", "body", "clothes", "musical_instrument"};
    /**
     * Index-aligned with BASIC_WORDS (21 entries each). Its first nine values equal
     * FIRST_CATEGORY_CODES, e.g. index 14 pairs "daysweek" with "7".
     */
    public static final String[] BASIC_CODES = {"26","37","15","24","27","18","21","18","18","21","15","15","9","12","7","16","15","21","18","21","15"};

    /**
     * Thirty-six names: BASIC_WORDS followed by PLACE_AND_THEME_CATEGORIES, so BASIC_WORDS is a
     * prefix of this array.
     */
    public static final String[] ALL_WORDS = {"letter_","numero","color","actionverb","food","vegetable","fruit","drink","tran","wildanimal","farmanimal", "seanimals", "pet", "insect", "daysweek", "month", "weather", "school", "body", "clothes", "musical_instrument","holidays", "sport", "city", "bedroom", "bathroom", "kitchen", "livingroom", "shape", "nature", "opposite", "tech", "appliance", "navidad", "halloween", "space"};
    /**
     * Index-aligned with ALL_WORDS (36 entries each), with BASIC_CODES as its first 21 values.
     * These are literals and are not read from the private count fields: index 34 pairs
     * "halloween" with "12", the same number LEVEL_TIMES_A uses for that cell.
     */
    public static final String[] ALL_CODES = {"26","37","15","24","27","18","21","18","18","21","15","15","9","12","7","16","15","21","18","21","15","12","15","12","12","12","12","12","18","12","12","9","15","9","12","9"};

}
