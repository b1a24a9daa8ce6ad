/*
 * Declares only public static final constants and has no methods or state. Most are ints named HQ_
 * plus their own value; there are also a few exchange and product strings and some text
 * placeholders. The ints form runs that follow each exchange or product string. Many values repeat
 * under names that differ only by a letter suffix, such as HQ_20 and HQ_20_B, which are equal and
 * cannot be told apart at run time. As compile-time constants they are copied into callers at
 * compile time, so a changed value reaches a caller only after it is recompiled.
 */
package com.galrero.uimanager.data.tools;

/**
 * 行情定义
 */
public class PbHQDefine {
    /**
     * Values are not sorted. 21004 comes before 2300, and 31004, 21003 and 21007 appear near the
     * end of the class, so search by name rather than by position.
     */
    public static final int HQ_21004 = 21004;
    public static final int HQ_2300 = 2300;
    public static final int HQ_2390 = 2390;
    public static final int HQ_3000 = 3000;
    public static final int HQ_12000 = 12000;
    public static final int HQ_31009 = 31009;
    public static final int HQ_31017 = 31017;
    public static final int HQ_31028 = 31028;
    public static final int HQ_31043 = 31043;

    public static final int HQ_2000 = 2000;
    public static final int HQ_2001 = 2001;
    public static final int HQ_2090 = 2090;

    public static final int HQ_21001 = 21001;
    public static final int HQ_21005 = 21005;

    public static final int HQ_22001 = 22001;

    public static final int HQ_2100 = 2100;
    public static final int HQ_2101 = 2101;
    public static final int HQ_2102 = 2102;
    public static final int HQ_2190 = 2190;

    public static final int HQ_21002 = 21002;
    public static final int HQ_21006 = 21006;
    public static final int HQ_31013 = 31013;
    public static final int HQ_31026 = 31026;
    public static final int HQ_31062 = 31062;
    public static final int HQ_31050 = 31050;

    public static final int HQ_2400 = 2400;

    public static final String EMPTY_TEXT = "";

    public static final int HQ_100 = 100;
    public static final int HQ_101 = 101;
    public static final int HQ_102 = 102;

    public static final int HQ_110 = 110;
    public static final int HQ_111 = 111;
    public static final int HQ_112 = 112;
    public static final int HQ_120 = 120;
    public static final int HQ_130 = 130;
    public static final int HQ_131 = 131;
    public static final int HQ_140 = 140;

    public static final int HQ_200 = 200;
    public static final int HQ_201 = 201;
    public static final int HQ_202 = 202;
    public static final int HQ_203 = 203;
    public static final int HQ_204 = 204;
    public static final int HQ_205 = 205;
    public static final int HQ_211 = 211;
    public static final int HQ_9 = 9;
    public static final int HQ_21 = 21;
    public static final int HQ_8 = 8;
    public static final int HQ_6 = 6;
    /**
     * Placeholders of two and four hyphens. As constant strings they are interned, so each name
     * always refers to the same String object.
     */
    public static final String PLACEHOLDER_DASHES = "--";
    public static final String PLACEHOLDER_LONG_DASHES = "----";
    /**
     * 100000, 1000 and 1 sit side by side as ints. A product such as HQ_100000 * HQ_100000
     * overflows int silently, so widen to long first.
     */
    public static final int HQ_100000 = 100000;
    public static final int HQ_1000 = 1000;
    public static final int HQ_1 = 1;
    public static final int HQ_2490 = 2490;

    public static final int HQ_11000 = 11000;

    /**
     * Sixteen consecutive values, 13000 to 13015.
     */
    public static final int HQ_13000 = 13000;
    public static final int HQ_13001 = 13001;
    public static final int HQ_13002 = 13002;
    public static final int HQ_13003 = 13003;
    public static final int HQ_13004 = 13004;
    public static final int HQ_13005 = 13005;
    public static final int HQ_13006 = 13006;
    public static final int HQ_13007 = 13007;
    public static final int HQ_13008 = 13008;
    public static final int HQ_13009 = 13009;
    public static final int HQ_13010 = 13010;
    public static final int HQ_13011 = 13011;
    public static final int HQ_13012 = 13012;
    public static final int HQ_13013 = 13013;
    public static final int HQ_13014 = 13014;
    public static final int HQ_13015 = 13015;

    public static final int HQ_10 = 10;
    public static final int HQ_20 = 20;
    public static final int HQ_30 = 30;
    public static final int HQ_31 = 31;
    public static final int HQ_32 = 32;
    public static final int HQ_33 = 33;
    public static final int HQ_40 = 40;
    public static final int HQ_50 = 50;

    /**
     * An exchange string followed by ints 16 to 60 and then 2 to 11. Several of these reuse a
     * number from earlier in the class under a _B suffix.
     */
    public static final String EXCHANGE_SHSE = "SHSE";
    public static final int HQ_16 = 16;
    public static final int HQ_17 = 17;
    public static final int HQ_18 = 18;
    public static final int HQ_19 = 19;
    /**
     * HQ_20_B, HQ_21_B, HQ_30_B, HQ_31_B and HQ_32_B equal HQ_20, HQ_21, HQ_30, HQ_31 and HQ_32.
     * Two case labels with the same value in one switch fail to compile, so only one of each pair
     * can appear there.
     */
    public static final int HQ_20_B = 20;
    public static final int HQ_21_B = 21;
    public static final int HQ_22 = 22;
    public static final int HQ_23 = 23;
    public static final int HQ_24 = 24;
    public static final int HQ_25 = 25;
    public static final int HQ_26 = 26;
    public static final int HQ_27 = 27;
    public static final int HQ_28 = 28;
    public static final int HQ_29 = 29;
    public static final int HQ_30_B = 30;
    public static final int HQ_31_B = 31;
    public static final int HQ_32_B = 32;
    public static final int HQ_40_B = 40;
    public static final int HQ_41 = 41;
    public static final int HQ_42 = 42;
    public static final int HQ_43 = 43;
    public static final int HQ_44 = 44;
    public static final int HQ_45 = 45;
    public static final int HQ_46 = 46;
    public static final int HQ_47 = 47;
    public static final int HQ_60 = 60;
    public static final int HQ_2 = 2;
    public static final int HQ_3 = 3;
    public static final int HQ_4 = 4;
    public static final int HQ_5 = 5;
    public static final int HQ_6_B = 6;
    public static final int HQ_7 = 7;
    public static final int HQ_8_B = 8;
    public static final int HQ_9_B = 9;
    public static final int HQ_10_B = 10;
    public static final int HQ_11 = 11;
    public static final int HQ_50_B = 50;

    /**
     * A run of 1 to 15 whose values overlap HQ_2 to HQ_11 above it. Suffix letters advance each
     * time a number is reused, as in HQ_6, HQ_6_B, HQ_6_C.
     */
    public static final int HQ_1_B = 1;
    public static final int HQ_2_B = 2;
    public static final int HQ_3_B = 3;
    public static final int HQ_4_B = 4;
    public static final int HQ_5_B = 5;
    public static final int HQ_6_C = 6;
    public static final int HQ_7_B = 7;
    public static final int HQ_8_C = 8;
    public static final int HQ_9_C = 9;
    public static final int HQ_10_C = 10;
    public static final int HQ_11_B = 11;
    public static final int HQ_12 = 12;
    public static final int HQ_13 = 13;
    public static final int HQ_14 = 14;
    public static final int HQ_15 = 15;

    /**
     * An exchange string heading a run from 162 to 401. HQ_300 to HQ_320 are 21 consecutive
     * values, and HQ_200_B equals HQ_200.
     */
    public static final String EXCHANGE_SZSE = "SZSE";
    public static final int HQ_162 = 162;
    public static final int HQ_163 = 163;
    public static final int HQ_200_B = 200;
    public static final int HQ_300 = 300;
    public static final int HQ_301 = 301;
    public static final int HQ_302 = 302;
    public static final int HQ_303 = 303;
    public static final int HQ_304 = 304;
    public static final int HQ_305 = 305;
    public static final int HQ_306 = 306;
    public static final int HQ_307 = 307;
    public static final int HQ_308 = 308;
    public static final int HQ_309 = 309;
    public static final int HQ_310 = 310;
    public static final int HQ_311 = 311;
    public static final int HQ_312 = 312;
    public static final int HQ_313 = 313;
    public static final int HQ_314 = 314;
    public static final int HQ_315 = 315;
    public static final int HQ_316 = 316;
    public static final int HQ_317 = 317;
    public static final int HQ_318 = 318;
    public static final int HQ_319 = 319;
    public static final int HQ_320 = 320;
    public static final int HQ_400 = 400;
    public static final int HQ_401 = 401;

    public static final int HQ_61 = 61;
    public static final int HQ_62 = 62;

    public static final int HQ_70 = 70;
    public static final int HQ_71 = 71;
    public static final int HQ_72 = 72;
    public static final int HQ_73 = 73;
    /**
     * HQ_72_B and HQ_73_B repeat the values of HQ_72 and HQ_73 just above.
     */
    public static final int HQ_72_B = 72;
    public static final int HQ_73_B = 73;
    public static final int HQ_74 = 74;
    public static final int HQ_75 = 75;

    public static final int HQ_80 = 80;
    public static final int HQ_81 = 81;
    public static final int HQ_82 = 82;
    public static final int HQ_83 = 83;
    public static final int HQ_84 = 84;
    public static final int HQ_85 = 85;
    public static final int HQ_86 = 86;
    public static final int HQ_87 = 87;
    public static final int HQ_88 = 88;
    public static final int HQ_89 = 89;
    public static final int HQ_90 = 90;
    public static final int HQ_91 = 91;
    public static final int HQ_92 = 92;
    public static final int HQ_93 = 93;

    public static final int HQ_160 = 160;
    public static final int HQ_161 = 161;

    /**
     * An exchange string heading several short runs. Each run restarts at 0 or 1 under new
     * suffixes, so the same small number appears under many names.
     */
    public static final String EXCHANGE_SHSEFZ = "SHSEFZ";
    public static final int HQ_1_C = 1;
    public static final int HQ_2_C = 2;
    public static final int HQ_3_C = 3;
    public static final int HQ_4_C = 4;

    public static final int HQ_1_D = 1;
    public static final int HQ_2_D = 2;
    public static final int HQ_3_D = 3;
    public static final int HQ_4_D = 4;
    public static final int HQ_5_C = 5;
    public static final int HQ_6_D = 6;
    public static final int HQ_7_C = 7;

    public static final int HQ_1_E = 1;
    public static final int HQ_2_E = 2;
    public static final int HQ_3_E = 3;
    public static final int HQ_4_E = 4;
    public static final int HQ_5_D = 5;
    public static final int HQ_6_E = 6;
    public static final int HQ_7_D = 7;
    public static final int HQ_8_D = 8;
    public static final int HQ_9_D = 9;

    public static final int HQ_1_F = 1;
    public static final int HQ_2_F = 2;
    public static final int HQ_3_F = 3;
    public static final int HQ_4_F = 4;

    public static final int HQ_1_G = 1;
    public static final int HQ_2_G = 2;

    /**
     * Starts a run at zero. HQ_0_B, HQ_0_C, HQ_0_D and HQ_0_E further down also equal 0.
     */
    public static final int HQ_0 = 0;
    public static final int HQ_1_H = 1;

    public static final int HQ_180 = 180;
    public static final int HQ_181 = 181;
    public static final int HQ_182 = 182;
    public static final int HQ_183 = 183;
    public static final int HQ_184 = 184;
    public static final int HQ_185 = 185;
    /**
     * HQ_202_B to HQ_204_B equal HQ_202 to HQ_204.
     */
    public static final int HQ_202_B = 202;
    public static final int HQ_203_B = 203;
    public static final int HQ_204_B = 204;

    public static final int HQ_0_B = 0;
    public static final int HQ_1_I = 1;
    public static final int HQ_2_H = 2;
    public static final int HQ_3_G = 3;

    /**
     * Another exchange string, followed by runs of small numbers that again restart under fresh
     * suffixes.
     */
    public static final String EXCHANGE_SZSEFZ = "SZSEFZ";
    public static final int HQ_1_J = 1;
    public static final int HQ_2_I = 2;
    public static final int HQ_3_H = 3;
    public static final int HQ_4_G = 4;
    public static final int HQ_5_E = 5;
    public static final int HQ_6_F = 6;
    public static final int HQ_7_E = 7;
    public static final int HQ_8_E = 8;
    public static final int HQ_9_E = 9;
    public static final int HQ_10_D = 10;
    public static final int HQ_11_C = 11;

    public static final int HQ_3_I = 3;
    public static final int HQ_4_H = 4;
    public static final int HQ_5_F = 5;

    public static final int HQ_1_K = 1;
    public static final int HQ_2_J = 2;

    public static final int HQ_3_J = 3;
    public static final int HQ_4_I = 4;
    public static final int HQ_5_G = 5;
    public static final int HQ_0_C = 0;
    public static final int HQ_1_L = 1;
    public static final int HQ_2_K = 2;
    public static final int HQ_3_K = 3;
    public static final int HQ_4_J = 4;
    public static final int HQ_5_H = 5;
    public static final int HQ_6_G = 6;

    public static final int HQ_101_B = 101;
    public static final int HQ_102_B = 102;
    public static final int HQ_103 = 103;

    /**
     * Each product string is an exchange string with digits appended. They are separate literals,
     * not built from EXCHANGE_SZSE or EXCHANGE_SHSE, so changing one does not change the other.
     */
    public static final String PRODUCT_SZSE14 = "SZSE14";
    public static final String PRODUCT_SHSE12 = "SHSE12";
    public static final int HQ_3_L = 3;
    public static final int HQ_4_K = 4;
    public static final int HQ_5_I = 5;

    public static final int HQ_1_M = 1;
    public static final int HQ_2_L = 2;
    public static final int HQ_3_M = 3;
    public static final int HQ_4_L = 4;
    public static final int HQ_5_J = 5;
    public static final int HQ_6_H = 6;

    public static final int HQ_1_N = 1;
    public static final int HQ_2_M = 2;
    public static final int HQ_3_N = 3;
    public static final int HQ_4_M = 4;
    public static final int HQ_5_K = 5;

    public static final int HQ_1_O = 1;
    public static final int HQ_2_N = 2;
    public static final int HQ_3_O = 3;
    public static final int HQ_4_N = 4;
    public static final int HQ_5_L = 5;
    public static final int HQ_6_I = 6;

    public static final int HQ_7_F = 7;
    public static final int HQ_8_F = 8;
    public static final int HQ_9_F = 9;
    public static final int HQ_10_E = 10;

    public static final int HQ_1_P = 1;
    public static final int HQ_2_O = 2;

    /**
     * A string followed by the values 0 to 2 and one more zero.
     */
    public static final String BOCE = "BOCE";
    public static final int HQ_0_D = 0;
    public static final int HQ_1_Q = 1;
    public static final int HQ_2_P = 2;

    public static final int HQ_0_E = 0;

    /**
     * HQ_1000_B equals HQ_1000 above.
     */
    public static final int HQ_1000_B = 1000;
    public static final int HQ_1001 = 1001;

    public static final int HQ_20000 = 20000;

    public static final int HQ_1090 = 1090;
    public static final int HQ_1091 = 1091;
    public static final int HQ_1020 = 1020;
    public static final int HQ_1021 = 1021;

    /**
     * HQ_1090_B and HQ_1091_B repeat the two values just above.
     */
    public static final int HQ_1090_B = 1090;
    public static final int HQ_1091_B = 1091;

    public static final int HQ_31004 = 31004;

    public static final int HQ_21003 = 21003;

    /**
     * 2200 to 2202 and 2290 are interleaved with 21007, another place where line order does not
     * follow value.
     */
    public static final int HQ_2200 = 2200;
    public static final int HQ_21007 = 21007;
    public static final int HQ_2201 = 2201;
    public static final int HQ_2290 = 2290;
    public static final int HQ_2202 = 2202;
}
