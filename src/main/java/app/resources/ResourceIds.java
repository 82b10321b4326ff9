package app.resources;

/**
 * Styleable attribute id arrays, and for each array the positions of its attributes
 * ({@code styleable_N_index_K} is the position K inside {@code styleable_N}).
 */
public abstract class ResourceIds {
    /**
     * Fields are ordered by position across many arrays rather than grouped by array. When looking
     * for every position of one array, search by the styleable_N prefix instead of reading
     * neighbouring lines.
     */
    public static int styleable_20_index_6 = 6;
    public static int styleable_33_index_2 = 2;
    public static int styleable_76_index_3 = 3;
    public static int styleable_88_index_3 = 3;
    /**
     * A field with no initializer, like this one, takes Java's default int value of 0. It
     * therefore addresses the first element, styleable_115[0] = 2130968923, exactly as an explicit
     * "= 0" would.
     */
    public static int styleable_115_index_0;
    public static int styleable_129_index_13 = 13;
    /**
     * Position 21 in styleable_132 lands on 2130968937. There are seven ids below 2130968000
     * (indices 0 to 6), then eleven ids 2130968711 to 2130968721 (indices 7 to 17), then
     * 2130968934 onward from index 18.
     */
    public static int styleable_132_index_21 = 21;
    public static int styleable_133_index_0;
    public static int styleable_20_index_7 = 7;
    public static int styleable_76_index_4 = 4;
    public static int styleable_88_index_4 = 4;
    public static int styleable_115_index_1 = 1;
    public static int styleable_129_index_14 = 14;
    public static int styleable_132_index_22 = 22;
    public static int styleable_133_index_1 = 1;
    public static int styleable_20_index_8 = 8;
    public static int styleable_76_index_5 = 5;
    public static int styleable_115_index_2 = 2;
    public static int styleable_129_index_15 = 15;
    public static int styleable_132_index_23 = 23;
    public static int styleable_133_index_2 = 2;
    public static int styleable_20_index_9 = 9;
    /**
     * styleable_76 has fields for positions 1 to 5 and 7 to 10, but none for 0 or 6. A value read
     * at those two positions has no named index here. styleable_76 holds 11 ids, so 10 is its last
     * valid position.
     */
    public static int styleable_76_index_7 = 7;
    public static int styleable_115_index_3 = 3;
    public static int styleable_129_index_16 = 16;
    public static int styleable_132_index_24 = 24;
    public static int styleable_20_index_10 = 10;
    /**
     * Like the other index_0 fields, this relies on the default value 0. It points at
     * styleable_29[0] = 16842804.
     */
    public static int styleable_29_index_0;
    public static int styleable_76_index_8 = 8;
    public static int styleable_115_index_4 = 4;
    public static int styleable_129_index_17 = 17;
    public static int styleable_132_index_25 = 25;
    public static int styleable_20_index_11 = 11;
    public static int styleable_29_index_1 = 1;
    public static int styleable_76_index_9 = 9;
    public static int styleable_115_index_5 = 5;
    public static int styleable_129_index_18 = 18;
    public static int styleable_132_index_26 = 26;
    public static int styleable_20_index_12 = 12;
    /**
     * styleable_29 has no index_2 field, so position 2 of that array is never addressed by name.
     * The same gap pattern appears for index_38 further down.
     */
    public static int styleable_29_index_3 = 3;
    public static int styleable_76_index_10 = 10;
    public static int styleable_115_index_6 = 6;
    public static int styleable_129_index_19 = 19;
    public static int styleable_132_index_27 = 27;
    public static int styleable_20_index_13 = 13;
    public static int styleable_29_index_4 = 4;
    public static int styleable_115_index_7 = 7;
    public static int styleable_129_index_20 = 20;
    public static int styleable_132_index_28 = 28;
    public static int styleable_20_index_14 = 14;
    public static int styleable_29_index_5 = 5;
    public static int styleable_77_index_0;
    public static int styleable_115_index_8 = 8;
    public static int styleable_129_index_21 = 21;
    public static int styleable_132_index_29 = 29;
    public static int styleable_20_index_15 = 15;
    public static int styleable_29_index_6 = 6;
    public static int styleable_77_index_1 = 1;
    public static int styleable_115_index_9 = 9;
    public static int styleable_129_index_22 = 22;
    public static int styleable_132_index_30 = 30;
    public static int styleable_20_index_16 = 16;
    public static int styleable_29_index_7 = 7;
    public static int styleable_77_index_2 = 2;
    public static int styleable_129_index_23 = 23;
    public static int styleable_132_index_31 = 31;
    public static int styleable_20_index_17 = 17;
    public static int styleable_29_index_8 = 8;
    public static int styleable_77_index_3 = 3;
    public static int styleable_129_index_24 = 24;
    public static int styleable_132_index_32 = 32;
    public static int styleable_20_index_18 = 18;
    public static int styleable_29_index_9 = 9;
    public static int styleable_77_index_4 = 4;
    public static int styleable_98_index_0;
    public static int styleable_117_index_2 = 2;
    public static int styleable_129_index_25 = 25;
    public static int styleable_132_index_33 = 33;
    public static int styleable_20_index_19 = 19;
    public static int styleable_29_index_10 = 10;
    public static int styleable_77_index_5 = 5;
    public static int styleable_98_index_1 = 1;
    public static int styleable_117_index_3 = 3;
    public static int styleable_129_index_26 = 26;
    public static int styleable_132_index_34 = 34;
    public static int styleable_20_index_20 = 20;
    public static int styleable_29_index_11 = 11;
    public static int styleable_77_index_6 = 6;
    public static int styleable_98_index_2 = 2;
    public static int styleable_117_index_4 = 4;
    public static int styleable_132_index_35 = 35;
    public static int styleable_20_index_21 = 21;
    public static int styleable_29_index_12 = 12;
    public static int styleable_47_index_0;
    public static int styleable_77_index_7 = 7;
    public static int styleable_98_index_3 = 3;
    public static int styleable_117_index_5 = 5;
    public static int styleable_130_index_0;
    public static int styleable_132_index_36 = 36;
    public static int styleable_20_index_22 = 22;
    public static int styleable_29_index_13 = 13;
    public static int styleable_47_index_2 = 2;
    public static int styleable_73_index_0;
    public static int styleable_77_index_8 = 8;
    public static int styleable_98_index_4 = 4;
    public static int styleable_117_index_6 = 6;
    public static int styleable_130_index_1 = 1;
    public static int styleable_132_index_37 = 37;
    /**
     * The highest styleable_20 position named here is 26, which is the last element of its
     * 27-entry array. Appending to styleable_20 needs no change to these fields, but inserting
     * anywhere before the end shifts every later position.
     */
    public static int styleable_20_index_23 = 23;
    public static int styleable_29_index_14 = 14;
    public static int styleable_47_index_3 = 3;
    public static int styleable_73_index_1 = 1;
    public static int styleable_77_index_9 = 9;
    public static int styleable_130_index_2 = 2;
    public static int styleable_132_index_38 = 38;
    public static int styleable_20_index_24 = 24;
    public static int styleable_29_index_15 = 15;
    public static int styleable_47_index_4 = 4;
    public static int styleable_73_index_2 = 2;
    public static int styleable_99_index_0;
    public static int styleable_130_index_3 = 3;
    public static int styleable_132_index_39 = 39;
    public static int styleable_20_index_25 = 25;
    public static int styleable_29_index_16 = 16;
    public static int styleable_47_index_5 = 5;
    public static int styleable_73_index_3 = 3;
    public static int styleable_99_index_1 = 1;
    public static int styleable_130_index_4 = 4;
    public static int styleable_132_index_40 = 40;
    public static int styleable_20_index_26 = 26;
    public static int styleable_29_index_17 = 17;
    public static int styleable_47_index_6 = 6;
    public static int styleable_73_index_4 = 4;
    public static int styleable_79_index_0;
    public static int styleable_99_index_2 = 2;
    public static int styleable_120_index_0;
    public static int styleable_130_index_5 = 5;
    public static int styleable_132_index_41 = 41;
    public static int styleable_29_index_18 = 18;
    public static int styleable_73_index_5 = 5;
    public static int styleable_79_index_1 = 1;
    public static int styleable_99_index_3 = 3;
    public static int styleable_120_index_1 = 1;
    public static int styleable_130_index_6 = 6;
    public static int styleable_132_index_42 = 42;
    public static int styleable_29_index_19 = 19;
    public static int styleable_48_index_0;
    public static int styleable_73_index_6 = 6;
    public static int styleable_79_index_2 = 2;
    public static int styleable_99_index_4 = 4;
    public static int styleable_120_index_2 = 2;
    public static int styleable_130_index_7 = 7;
    public static int styleable_132_index_43 = 43;
    public static int styleable_29_index_20 = 20;
    public static int styleable_48_index_1 = 1;
    public static int styleable_79_index_3 = 3;
    public static int styleable_99_index_5 = 5;
    public static int styleable_120_index_3 = 3;
    public static int styleable_130_index_8 = 8;
    public static int styleable_132_index_44 = 44;
    public static int styleable_23_index_0;
    public static int styleable_29_index_21 = 21;
    public static int styleable_74_index_0;
    public static int styleable_79_index_4 = 4;
    public static int styleable_99_index_6 = 6;
    public static int styleable_120_index_4 = 4;
    public static int styleable_130_index_9 = 9;
    public static int styleable_132_index_45 = 45;
    public static int styleable_23_index_1 = 1;
    public static int styleable_29_index_22 = 22;
    public static int styleable_49_index_0;
    public static int styleable_74_index_1 = 1;
    public static int styleable_79_index_6 = 6;
    public static int styleable_99_index_7 = 7;
    public static int styleable_120_index_5 = 5;
    public static int styleable_130_index_10 = 10;
    public static int styleable_132_index_46 = 46;
    public static int styleable_23_index_2 = 2;
    public static int styleable_29_index_23 = 23;
    public static int styleable_49_index_1 = 1;
    public static int styleable_74_index_2 = 2;
    public static int styleable_79_index_7 = 7;
    public static int styleable_99_index_8 = 8;
    public static int styleable_120_index_6 = 6;
    /**
     * styleable_130 skips positions 11 and 13. Fields 12 and 14 still point at 2130969116 and
     * 2130970123, so removing an element from the array would silently misalign both.
     */
    public static int styleable_130_index_12 = 12;
    public static int styleable_132_index_47 = 47;
    public static int styleable_29_index_24 = 24;
    public static int styleable_49_index_2 = 2;
    public static int styleable_74_index_3 = 3;
    public static int styleable_79_index_8 = 8;
    public static int styleable_99_index_9 = 9;
    public static int styleable_120_index_7 = 7;
    public static int styleable_130_index_14 = 14;
    public static int styleable_132_index_48 = 48;
    public static int styleable_24_index_0;
    public static int styleable_29_index_25 = 25;
    public static int styleable_49_index_3 = 3;
    public static int styleable_74_index_4 = 4;
    public static int styleable_79_index_9 = 9;
    public static int styleable_99_index_10 = 10;
    public static int styleable_120_index_8 = 8;
    public static int styleable_132_index_49 = 49;
    public static int styleable_24_index_1 = 1;
    public static int styleable_29_index_26 = 26;
    public static int styleable_49_index_4 = 4;
    public static int styleable_74_index_5 = 5;
    public static int styleable_79_index_10 = 10;
    public static int styleable_99_index_11 = 11;
    public static int styleable_120_index_9 = 9;
    public static int styleable_131_index_0;
    public static int styleable_132_index_50 = 50;
    public static int styleable_24_index_2 = 2;
    public static int styleable_29_index_27 = 27;
    public static int styleable_49_index_5 = 5;
    public static int styleable_74_index_6 = 6;
    public static int styleable_99_index_12 = 12;
    public static int styleable_132_index_51 = 51;
    public static int styleable_24_index_3 = 3;
    public static int styleable_29_index_28 = 28;
    public static int styleable_49_index_6 = 6;
    public static int styleable_74_index_7 = 7;
    public static int styleable_99_index_13 = 13;
    /**
     * styleable_132_index_0 appears here, far from the other styleable_132 fields. Its placement
     * has no effect, since each field is initialised independently in declaration order.
     */
    public static int styleable_132_index_0;
    public static int styleable_132_index_52 = 52;
    public static int styleable_24_index_4 = 4;
    public static int styleable_29_index_29 = 29;
    public static int styleable_49_index_7 = 7;
    public static int styleable_74_index_8 = 8;
    public static int styleable_99_index_14 = 14;
    public static int styleable_132_index_1 = 1;
    public static int styleable_132_index_53 = 53;
    public static int styleable_24_index_5 = 5;
    public static int styleable_29_index_30 = 30;
    public static int styleable_49_index_8 = 8;
    public static int styleable_74_index_9 = 9;
    public static int styleable_82_index_0;
    public static int styleable_99_index_15 = 15;
    public static int styleable_132_index_2 = 2;
    public static int styleable_132_index_54 = 54;
    public static int styleable_24_index_6 = 6;
    public static int styleable_29_index_31 = 31;
    public static int styleable_49_index_9 = 9;
    public static int styleable_74_index_10 = 10;
    public static int styleable_82_index_1 = 1;
    public static int styleable_132_index_3 = 3;
    public static int styleable_132_index_55 = 55;
    public static int styleable_24_index_7 = 7;
    public static int styleable_29_index_32 = 32;
    public static int styleable_49_index_10 = 10;
    public static int styleable_74_index_11 = 11;
    public static int styleable_132_index_4 = 4;
    public static int styleable_132_index_56 = 56;
    public static int styleable_24_index_8 = 8;
    public static int styleable_29_index_33 = 33;
    public static int styleable_49_index_11 = 11;
    public static int styleable_74_index_12 = 12;
    public static int styleable_83_index_0;
    public static int styleable_132_index_5 = 5;
    public static int styleable_132_index_57 = 57;
    public static int styleable_24_index_9 = 9;
    public static int styleable_29_index_34 = 34;
    public static int styleable_49_index_12 = 12;
    public static int styleable_74_index_13 = 13;
    public static int styleable_83_index_1 = 1;
    public static int styleable_132_index_6 = 6;
    public static int styleable_132_index_58 = 58;
    public static int styleable_24_index_10 = 10;
    public static int styleable_29_index_35 = 35;
    public static int styleable_49_index_15 = 15;
    public static int styleable_74_index_14 = 14;
    public static int styleable_132_index_7 = 7;
    public static int styleable_132_index_59 = 59;
    public static int styleable_24_index_11 = 11;
    public static int styleable_29_index_36 = 36;
    public static int styleable_49_index_16 = 16;
    public static int styleable_74_index_15 = 15;
    /**
     * styleable_129 positions run from 0 through 26. That covers all 27 entries of styleable_129,
     * the last being 2130970117.
     */
    public static int styleable_129_index_0;
    public static int styleable_132_index_8 = 8;
    public static int styleable_132_index_60 = 60;
    public static int styleable_24_index_12 = 12;
    public static int styleable_29_index_37 = 37;
    public static int styleable_74_index_16 = 16;
    public static int styleable_85_index_0;
    public static int styleable_129_index_1 = 1;
    public static int styleable_132_index_9 = 9;
    public static int styleable_132_index_61 = 61;
    public static int styleable_24_index_13 = 13;
    public static int styleable_29_index_39 = 39;
    public static int styleable_50_index_0;
    public static int styleable_74_index_19 = 19;
    public static int styleable_85_index_1 = 1;
    public static int styleable_129_index_2 = 2;
    public static int styleable_132_index_10 = 10;
    public static int styleable_132_index_64 = 64;
    public static int styleable_24_index_14 = 14;
    public static int styleable_29_index_40 = 40;
    public static int styleable_74_index_20 = 20;
    public static int styleable_85_index_2 = 2;
    public static int styleable_107_index_0;
    public static int styleable_129_index_3 = 3;
    public static int styleable_132_index_11 = 11;
    public static int styleable_132_index_65 = 65;
    public static int styleable_24_index_15 = 15;
    /**
     * Position 41 is the final element of styleable_29, which holds 42 ids. Any index above 41
     * would throw ArrayIndexOutOfBoundsException on access.
     */
    public static int styleable_29_index_41 = 41;
    public static int styleable_74_index_21 = 21;
    public static int styleable_129_index_4 = 4;
    public static int styleable_132_index_12 = 12;
    public static int styleable_132_index_66 = 66;
    public static int styleable_24_index_16 = 16;
    public static int styleable_86_index_0;
    public static int styleable_129_index_5 = 5;
    public static int styleable_132_index_13 = 13;
    public static int styleable_132_index_67 = 67;
    public static int styleable_24_index_17 = 17;
    public static int styleable_75_index_0;
    public static int styleable_86_index_1 = 1;
    public static int styleable_129_index_6 = 6;
    public static int styleable_132_index_14 = 14;
    public static int styleable_132_index_68 = 68;
    public static int styleable_20_index_0;
    public static int styleable_24_index_18 = 18;
    public static int styleable_54_index_0;
    public static int styleable_75_index_1 = 1;
    public static int styleable_86_index_2 = 2;
    public static int styleable_129_index_7 = 7;
    public static int styleable_132_index_15 = 15;
    public static int styleable_132_index_69 = 69;
    public static int styleable_20_index_1 = 1;
    public static int styleable_24_index_19 = 19;
    public static int styleable_32_index_0;
    public static int styleable_54_index_1 = 1;
    public static int styleable_75_index_2 = 2;
    public static int styleable_129_index_8 = 8;
    public static int styleable_132_index_16 = 16;
    public static int styleable_132_index_70 = 70;
    public static int styleable_20_index_2 = 2;
    public static int styleable_24_index_20 = 20;
    public static int styleable_32_index_1 = 1;
    public static int styleable_54_index_2 = 2;
    public static int styleable_75_index_3 = 3;
    public static int styleable_112_index_0;
    public static int styleable_129_index_9 = 9;
    public static int styleable_132_index_17 = 17;
    public static int styleable_132_index_71 = 71;
    public static int styleable_20_index_3 = 3;
    public static int styleable_24_index_21 = 21;
    public static int styleable_88_index_0;
    public static int styleable_129_index_10 = 10;
    public static int styleable_132_index_18 = 18;
    public static int styleable_132_index_72 = 72;
    public static int styleable_20_index_4 = 4;
    public static int styleable_24_index_23 = 23;
    public static int styleable_33_index_0;
    public static int styleable_76_index_1 = 1;
    public static int styleable_88_index_1 = 1;
    public static int styleable_129_index_11 = 11;
    public static int styleable_132_index_19 = 19;
    /**
     * 73 is the last valid position of styleable_132, which has 74 entries ending with 2130970076.
     */
    public static int styleable_132_index_73 = 73;
    public static int styleable_20_index_5 = 5;
    public static int styleable_33_index_1 = 1;
    public static int styleable_76_index_2 = 2;
    public static int styleable_88_index_2 = 2;
    public static int styleable_129_index_12 = 12;
    public static int styleable_132_index_20 = 20;
    /**
     * Each id array is read positionally through the matching index fields, so element order is
     * part of the contract. Reordering, inserting or removing entries without updating every
     * styleable_N_index_K for that N makes reads return the wrong attribute. Within each array the
     * values are in ascending order, with the smaller ids first.
     */
    public static int[] styleable_1 = {2130968656, 2130968663, 2130968664, 2130968905, 2130968906, 2130968907, 2130968908,
            2130968909, 2130968910, 2130968951, 2130968978, 2130968979, 2130969013, 2130969139, 2130969147, 2130969153,
            2130969154, 2130969158, 2130969178, 2130969202, 2130969335, 2130969467, 2130969523, 2130969542, 2130969543,
            2130970069, 2130970073, 2130970214, 2130970228};
    /**
     * Single-element arrays like this one only have a valid position 0.
     */
    public static int[] styleable_2 = {16842931};
    public static int[] styleable_3 = {16843071};
    /**
     * An empty array has no valid position. Any index read against it throws, so no index field
     * may refer to styleable_4.
     */
    public static int[] styleable_4 = new int[0];
    public static int[] styleable_5 = {2130968656, 2130968663, 2130968818, 2130969139, 2130970073, 2130970228};
    public static int[] styleable_6 = {2130969044, 2130969184};
    public static int[] styleable_7 = {16842994, 2130968731, 2130968734, 2130969324, 2130969325, 2130969463, 2130970004,
            2130970012};
    public static int[] styleable_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleable_9 = {16842960, 16843161};
    public static int[] styleable_10 = {16843161, 16843849, 16843850, 16843851};
    public static int[] styleable_11 = {16842964, 16843919, 16844096, 2130969013, 2130969045, 2130969313, 2130969314, 2130969315,
            2130970058};
    public static int[] styleable_12 = {2130970049, 2130970050, 2130970054, 2130970055};
    public static int[] styleable_13 = {2130969309, 2130969310, 2130969311};
    /**
     * Also empty, for the same reason as styleable_4. Its length is 0 and it has no index fields.
     */
    public static int[] styleable_14 = new int[0];
    public static int[] styleable_15 = {16843033, 2130970038, 2130970211, 2130970212};
    public static int[] styleable_16 = {16843074, 2130970205, 2130970206, 2130970207};
    public static int[] styleable_17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] styleable_18 = {16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968991,
            2130968992, 2130968993, 2130968994, 2130968996, 2130968997, 2130968998, 2130968999, 2130969017, 2130969080,
            2130969116, 2130969125, 2130969231, 2130969317, 2130970123, 2130970178};
    public static int[] styleable_19 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
            2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968616,
            2130968620, 2130968621, 2130968622, 2130968623, 2130968647, 2130968704, 2130968723, 2130968724, 2130968725,
            2130968726, 2130968727, 2130968736, 2130968737, 2130968764, 2130968775, 2130968831, 2130968832, 2130968833,
            2130968835, 2130968836, 2130968837, 2130968838, 2130968863, 2130968865, 2130968887, 2130968920, 2130968969,
            2130968974, 2130968975, 2130968981, 2130968986, 2130969004, 2130969005, 2130969009, 2130969010, 2130969012,
            2130969153, 2130969172, 2130969320, 2130969321, 2130969322, 2130969323, 2130969326, 2130969327, 2130969328,
            2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969498, 2130969499, 2130969500,
            2130969522, 2130969524, 2130969939, 2130969941, 2130969942, 2130969943, 2130969970, 2130969975, 2130969977,
            2130969978, 2130970023, 2130970024, 2130970085, 2130970146, 2130970148, 2130970149, 2130970150, 2130970152,
            2130970153, 2130970154, 2130970155, 2130970166, 2130970167, 2130970231, 2130970232, 2130970234, 2130970235,
            2130970274, 2130970289, 2130970290, 2130970291, 2130970292, 2130970293, 2130970294, 2130970295, 2130970296,
            2130970297, 2130970298};
    /**
     * This array is referenced by styleable_20_index_0 through index_26. Keep its 27 entries in
     * this order, or update those fields together.
     */
    public static int[] styleable_20 = {2130968645, 2130968657, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671,
            2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681,
            2130968682, 2130968683, 2130969155, 2130969156, 2130969230, 2130969393, 2130969397, 2130969474, 2130969476,
            2130970272, 2130970273};
    public static int[] styleable_21 = {16843065, 2130969144, 2130969179, 2130969407, 2130969996, 2130969998, 2130970243,
            2130970246, 2130970251};
    public static int[] styleable_22 = {2130968618, 2130968665, 2130969013, 2130969063, 2130969064, 2130969065, 2130969066,
            2130969067, 2130969068, 2130969069, 2130969148, 2130969402, 2130969466, 2130969490, 2130969492, 2130969493,
            2130969953};
    public static int[] styleable_23 = {16843072, 2130968895, 2130969196, 2130969982, 2130969990};
    public static int[] styleable_24 = {16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968691, 2130968692, 2130968693,
            2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130969133, 2130969340, 2130969341, 2130969342,
            2130969490, 2130969492, 2130969493, 2130969497, 2130969982, 2130969990, 2130969995};
    public static int[] styleable_25 = {2130968628};
    public static int[] styleable_26 = {2130969938, 2130969993};
    public static int[] styleable_27 = {16843071, 16843072, 2130968740, 2130968741, 2130968742, 2130968744, 2130968745,
            2130968746, 2130968911, 2130968912, 2130968914, 2130968915, 2130968917};
    public static int[] styleable_28 = {16843016, 2130968761, 2130968762, 2130968763};
    /**
     * Referenced by styleable_29_index_0 to index_41 (with 2 and 38 absent). Shifting any entry
     * moves every higher position.
     */
    public static int[] styleable_29 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968767,
            2130968768, 2130968772, 2130968773, 2130968776, 2130968777, 2130968778, 2130968780, 2130968781, 2130968782,
            2130968783, 2130968784, 2130968785, 2130968786, 2130968791, 2130968792, 2130968793, 2130968795, 2130968811,
            2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130969031, 2130969145, 2130969159,
            2130969164, 2130969955, 2130969982, 2130969990, 2130970000, 2130970168, 2130970183};
    public static int[] styleable_30 = {2130968766, 2130968787, 2130968788, 2130968789, 2130969979, 2130970013, 2130970015};
    public static int[] styleable_31 = {2130969180, 2130969182, 2130969183};
    public static int[] styleable_32 = {2130968807, 2130968810};
    public static int[] styleable_33 = {2130968808, 2130969371, 2130969980};
    public static int[] styleable_34 = {2130968822, 2130968823, 2130968824, 2130968918, 2130969047, 2130969048, 2130969049,
            2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969062, 2130969127, 2130969396, 2130969964,
            2130969966, 2130970059, 2130970214, 2130970216, 2130970217, 2130970224, 2130970227, 2130970230};
    public static int[] styleable_35 = {2130969240, 2130969241};
    public static int[] styleable_36 = {16843173, 16843551, 16844359, 2130968629, 2130969226};
    public static int[] styleable_37 = {16843015, 2130968728, 2130968738, 2130968739};
    public static int[] styleable_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968636,
            2130968685, 2130968686, 2130968687, 2130968759, 2130968900, 2130968901, 2130968990, 2130969096, 2130969097,
            2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
            2130969107, 2130969108, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969135, 2130969245,
            2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254,
            2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
            2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
            2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
            2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
            2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
            2130969304, 2130969312, 2130969457, 2130969458, 2130969506, 2130969514, 2130969520, 2130969933, 2130969934,
            2130969935, 2130970254, 2130970256, 2130970258, 2130970279};
    public static int[] styleable_39 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968685, 2130968686, 2130968687, 2130968759,
            2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968897, 2130968900, 2130968901, 2130969096,
            2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
            2130969106, 2130969107, 2130969108, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969135,
            2130969234, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
            2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
            2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
            2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
            2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
            2130969289, 2130969290, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
            2130969299, 2130969300, 2130969304, 2130969305, 2130969312};
    public static int[] styleable_40 = {2130968903, 2130969519};
    public static int[] styleable_41 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968633, 2130968636, 2130968685, 2130968686, 2130968687, 2130968759, 2130968896, 2130968900, 2130968901,
            2130968968, 2130968990, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102,
            2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969110, 2130969111, 2130969112,
            2130969113, 2130969114, 2130969135, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250,
            2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259,
            2130969260, 2130969261, 2130969262, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
            2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278,
            2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969287, 2130969288,
            2130969289, 2130969290, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
            2130969299, 2130969300, 2130969304, 2130969312, 2130969457, 2130969458, 2130969506, 2130969514, 2130969520,
            2130969935, 2130970256, 2130970258};
    public static int[] styleable_42 = {2130969225, 2130970057};
    public static int[] styleable_43 = {16842931, 2130969237, 2130969238, 2130969239, 2130969291, 2130969302, 2130969303};
    public static int[] styleable_44 = {2130968644, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950,
            2130968952, 2130968953, 2130968954, 2130969404};
    public static int[] styleable_45 = {2130968642, 2130968643, 2130968684, 2130968830, 2130968995, 2130969132, 2130970022,
            2130970189};
    public static int[] styleable_46 = {2130969013};
    public static int[] styleable_47 = {2130968821, 2130969013, 2130969055, 2130969056, 2130969145, 2130970000, 2130970005};
    public static int[] styleable_48 = {2130968688, 2130968689};
    public static int[] styleable_49 = {16842766, 2130968665, 2130968666, 2130968703, 2130969013, 2130969031, 2130969070,
            2130969071, 2130969145, 2130969157, 2130969395, 2130969540, 2130969955, 2130969982, 2130969990, 2130970000,
            2130970266};
    public static int[] styleable_50 = {2130968688};
    public static int[] styleable_51 = {2130969213, 2130969318};
    public static int[] styleable_52 = {2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123};
    public static int[] styleable_53 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969115, 2130969124, 2130969125,
            2130969126, 2130970263};
    public static int[] styleable_54 = {16843017, 16843264, 2130969129};
    public static int[] styleable_55 = {16842755, 16842960, 16842961};
    public static int[] styleable_56 = {16842755, 16842961};
    public static int[] styleable_57 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static int[] styleable_58 = {16843173, 16844052};
    public static int[] styleable_59 = {2130968631, 2130968700, 2130968722, 2130968919, 2130968940, 2130969173, 2130969174,
            2130969175, 2130969176, 2130969488, 2130969957, 2130969958, 2130969961, 2130970281};
    public static int[] styleable_60 = {2130969340, 2130969341, 2130969342, 2130969490, 2130969492, 2130969493, 2130969495,
            2130969497};
    public static int[] styleable_61 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968944, 2130969131, 2130969457, 2130969459, 2130970254, 2130970256,
            2130970258};
    public static int[] styleable_62 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968944, 2130969131, 2130969457, 2130969459, 2130970256, 2130970258, 2130970283, 2130970284,
            2130970285, 2130970286, 2130970287};
    public static int[] styleable_63 = {2130968944, 2130968990, 2130969131, 2130969223, 2130969459, 2130969506, 2130969508,
            2130969509, 2130969510, 2130969511, 2130970016, 2130970256};
    public static int[] styleable_64 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968944, 2130969131, 2130969457, 2130969459, 2130970256, 2130970258, 2130970282, 2130970283,
            2130970284, 2130970285, 2130970286};
    public static int[] styleable_65 = {2130969131, 2130969459, 2130969460, 2130969461, 2130969477, 2130969479, 2130969480,
            2130970260, 2130970261, 2130970262, 2130970276, 2130970277, 2130970278};
    public static int[] styleable_66 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968685, 2130968686, 2130968687, 2130968759, 2130968900, 2130968901, 2130969135, 2130969245, 2130969246,
            2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255,
            2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264,
            2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
            2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969280, 2130969281, 2130969282, 2130969283,
            2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969292, 2130969293,
            2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969304, 2130969312,
            2130969394, 2130969399, 2130969406, 2130969410};
    public static int[] styleable_67 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968979, 2130968984, 2130969400,
            2130969999};
    public static int[] styleable_68 = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleable_69 = {2130969177, 2130969181};
    public static int[] styleable_70 = {16843436, 16843437};
    public static int[] styleable_71 = {2130968658, 2130968659, 2130968660, 2130968661, 2130968665};
    public static int[] styleable_72 = {2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348};
    public static int[] styleable_73 = {16843296, 16843916, 2130969003, 2130970008, 2130970009, 2130970010, 2130970011};
    public static int[] styleable_74 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666,
            2130968928, 2130969013, 2130969158, 2130969160, 2130969161, 2130969162, 2130969165, 2130969166, 2130969955,
            2130969982, 2130969990, 2130970061, 2130970062, 2130970229};
    public static int[] styleable_75 = {16842766, 2130968765, 2130969979, 2130970015};
    /**
     * Eleven entries. styleable_76_index_10 relies on 2130970301 staying last.
     */
    public static int[] styleable_76 = {16843277, 2130968665, 2130968955, 2130968956, 2130968957, 2130968958, 2130969473,
            2130969940, 2130970299, 2130970300, 2130970301};
    public static int[] styleable_77 = {16843191, 16843192, 16843193, 16843194, 2130969194, 2130969206, 2130969207, 2130969214,
            2130969215, 2130969220};
    public static int[] styleable_78 = {16843237, 2130968743, 2130968767, 2130968769, 2130968770, 2130968771, 2130968772,
            2130969955, 2130969982, 2130969990, 2130970051, 2130970061, 2130970062};
    public static int[] styleable_79 = {16843015, 2130968728, 2130968730, 2130968732, 2130968733, 2130968738, 2130968758,
            2130968774, 2130969034, 2130969041, 2130970269};
    public static int[] styleable_80 = {2130970052, 2130970053};
    public static int[] styleable_81 = {2130968980, 2130968982, 2130968983, 2130968985, 2130969232};
    public static int[] styleable_82 = {2130968738, 2130970269};
    public static int[] styleable_83 = {2130969982, 2130969990};
    public static int[] styleable_84 = {2130970192, 2130970193, 2130970194, 2130970195, 2130970247, 2130970248, 2130970249};
    public static int[] styleable_85 = {16843958, 16844159, 2130969317};
    public static int[] styleable_86 = {16842804, 16844159, 2130969317};
    public static int[] styleable_87 = {2130968665, 2130968809, 2130969224};
    public static int[] styleable_88 = {2130969336, 2130969338, 2130969466, 2130970070, 2130970215};
    public static int[] styleable_89 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] styleable_90 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968630, 2130968904,
            2130969165, 2130969166, 2130969475, 2130969997, 2130970237};
    public static int[] styleable_91 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969539,
            2130970063};
    public static int[] styleable_92 = {2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416};
    public static int[] styleable_93 = {2130968633, 2130968636, 2130968990, 2130969456, 2130969458, 2130969506, 2130969933,
            2130969934, 2130969935, 2130970256};
    public static int[] styleable_94 = {2130969478, 2130969481};
    public static int[] styleable_95 = {2130968640, 2130968941, 2130969234, 2130969417, 2130969457, 2130970001};
    public static int[] styleable_96 = {2130968959, 2130969235};
    public static int[] styleable_97 = {2130970120, 2130970121, 2130970122};
    public static int[] styleable_98 = {16843093, 16843097, 16843173, 2130969339, 2130969982};
    /**
     * Sixteen entries. styleable_99_index_0 to index_15 cover every position, so the array and
     * those fields must change together.
     */
    public static int[] styleable_99 = {2130968614, 2130968665, 2130969013, 2130969192, 2130969193, 2130969198, 2130969199,
            2130969203, 2130969204, 2130969205, 2130969217, 2130969218, 2130969219, 2130969220, 2130969229, 2130969401};
    public static int[] styleable_100 = {2130969138, 2130969201, 2130969403, 2130969490, 2130969495, 2130969497, 2130969982,
            2130969990};
    public static int[] styleable_101 = {16842931, 16842964, 16842973, 16843039, 2130968706, 2130968982, 2130968983, 2130969001,
            2130969013, 2130969138, 2130969193, 2130969195, 2130969197, 2130969198, 2130969199, 2130969200, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969216, 2130969218,
            2130969220, 2130969221, 2130969401, 2130969982, 2130969990, 2130970064, 2130970065, 2130970066, 2130970067,
            2130970238};
    public static int[] styleable_102 = {2130968806, 2130970119};
    public static int[] styleable_103 = {2130968646, 2130968987, 2130968988, 2130968989, 2130969316, 2130969390, 2130969398,
            2130969462, 2130969471, 2130969483, 2130969956, 2130970033, 2130970034, 2130970035, 2130970036, 2130970037,
            2130970239, 2130970240, 2130970241};
    public static int[] styleable_104 = {16843126, 16843465, 2130969487};
    public static int[] styleable_105 = {2130970048};
    public static int[] styleable_106 = {16842972, 16843551, 2130969279, 2130969457, 2130970279};
    public static int[] styleable_107 = {2130969371};
    public static int[] styleable_108 = {2130969408, 2130970271};
    public static int[] styleable_109 = {2130969489, 2130969496};
    public static int[] styleable_110 = {16842948, 16842987, 16842993, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076,
            2130969236, 2130969954, 2130970021, 2130970039};
    public static int[] styleable_111 = {2130969186};
    public static int[] styleable_112 = {2130968695};
    public static int[] styleable_113 = {16842804, 16843087, 16843088, 2130968665, 2130968960, 2130968962, 2130969013, 2130969128,
            2130969146, 2130969466, 2130970061, 2130970062, 2130970213};
    public static int[] styleable_114 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634,
            2130968635, 2130968648, 2130968655, 2130968665, 2130968811, 2130968894, 2130968961, 2130969134, 2130969138,
            2130969146, 2130969167, 2130969233, 2130969936, 2130969937, 2130969967, 2130969968, 2130969969, 2130970068,
            2130970077, 2130970268, 2130970280};
    public static int[] styleable_115 = {2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968929, 2130968930,
            2130968931, 2130968932, 2130968933};
    public static int[] styleable_116 = {2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917,
            2130969982, 2130969990, 2130970061, 2130970062};
    public static int[] styleable_117 = {16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968922, 2130969982, 2130969990};
    public static int[] styleable_118 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969136, 2130969137, 2130969227,
            2130969228, 2130969409, 2130970190, 2130970191, 2130970196, 2130970197, 2130970198, 2130970202, 2130970203,
            2130970204, 2130970208, 2130970209, 2130970210, 2130970243, 2130970244, 2130970245, 2130970250};
    public static int[] styleable_119 = {2130970018, 2130970019, 2130970020};
    public static int[] styleable_120 = {16843039, 2130968612, 2130968638, 2130968662, 2130968665, 2130968666, 2130969013,
            2130969391, 2130969982, 2130969990};
    public static int[] styleable_121 = {16842930, 16843126, 16843131, 16843362, 2130969523};
    public static int[] styleable_122 = {16842960, 2130968902};
    public static int[] styleable_123 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleable_124 = {16843161};
    public static int[] styleable_125 = {2130968963};
    public static int[] styleable_126 = {16843044, 16843045, 16843074, 2130970003, 2130970032, 2130970081, 2130970082, 2130970086,
            2130970199, 2130970200, 2130970201, 2130970242, 2130970252, 2130970253};
    public static int[] styleable_127 = {2130970269};
    public static int[] styleable_128 = {16842754, 16842994, 16843087};
    public static int[] styleable_129 = {2130970089, 2130970090, 2130970091, 2130970092, 2130970093, 2130970094, 2130970095,
            2130970096, 2130970097, 2130970098, 2130970099, 2130970100, 2130970101, 2130970102, 2130970103, 2130970104,
            2130970105, 2130970106, 2130970107, 2130970108, 2130970109, 2130970110, 2130970112, 2130970113, 2130970115,
            2130970116, 2130970117};
    public static int[] styleable_130 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969116, 2130969125, 2130970123, 2130970178};
    public static int[] styleable_131 = {2130970173};
    /**
     * Seventy-four entries, addressed by styleable_132_index_0 to index_73 without gaps. This is
     * the largest set of coupled positions in the file.
     */
    public static int[] styleable_132 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968711,
            2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
            2130968721, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968942, 2130968943,
            2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969035,
            2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969042, 2130969043, 2130969046, 2130969140,
            2130969141, 2130969142, 2130969143, 2130969149, 2130969150, 2130969151, 2130969152, 2130969501, 2130969502,
            2130969503, 2130969504, 2130969505, 2130969516, 2130969517, 2130969518, 2130969536, 2130969537, 2130969538,
            2130969982, 2130969990, 2130970041, 2130970042, 2130970043, 2130970044, 2130970045, 2130970046, 2130970047,
            2130970074, 2130970075, 2130970076};
    public static int[] styleable_133 = {16842804, 2130969029, 2130969030};
    public static int[] styleable_134 = {16842927, 16843072, 2130968729, 2130968819, 2130968820, 2130968905, 2130968906,
            2130968907, 2130968908, 2130968909, 2130968910, 2130969335, 2130969337, 2130969392, 2130969401, 2130969464,
            2130969465, 2130969523, 2130970069, 2130970071, 2130970072, 2130970214, 2130970218, 2130970219, 2130970220,
            2130970221, 2130970222, 2130970223, 2130970225, 2130970226};
    public static int[] styleable_135 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665};
    public static int[] styleable_136 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130970254};
    public static int[] styleable_137 = {16842960, 2130968654, 2130968898, 2130968899, 2130969007, 2130969235, 2130969454,
            2130969506, 2130970040, 2130970255, 2130970257};
    public static int[] styleable_138 = {2130968902, 2130969949, 2130969950, 2130969951, 2130969952};
    public static int[] styleable_139 = {16842752, 16842970, 2130969491, 2130969494, 2130970188};
    public static int[] styleable_140 = {16842964, 2130968665, 2130968666};
    public static int[] styleable_141 = {16842948};
    public static int[] styleable_142 = {16842960, 16842994, 16842995};
}
