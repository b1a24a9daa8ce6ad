/*
 * Holds string constants named STEP_ plus a number, most of them set to that number written in
 * decimal, so callers can compare or key on these codes by name instead of by literal. The class
 * has no methods and no state beyond these static final fields. Every value is a compile-time
 * constant, so javac copies it into each class that reads it, and a changed value reaches those
 * callers only after they are recompiled. Six values begin with a tab, and the three names ending
 * in _ALT share a value with another name; both affect equality checks, switch labels and map
 * keys. Source order follows neither numeric nor string order.
 */
package com.galrero.uimanager.data.tools;

/**
 * All members are public static final String fields read through the class name, so no instance is
 * needed. Each initializer is a constant expression, so equal values are the same interned String:
 * STEP_625 == STEP_625_ALT is true, as is equals.
 */
public class PbSTEPDefine
{
    /**
     * STEP_1 is the lowest value and the first of STEP_1 through STEP_16, each of which sits on
     * its own line ahead of a run of larger values. Compared as strings, "1" sorts before "10" and
     * "100", so sorting these codes with compareTo does not give numeric order.
     */
    public static final String STEP_1 = "1";

    /**
     * STEP_52 and STEP_53 start the run under STEP_1; together with the next block they cover 52
     * through 77 without a break.
     */
    public static final String STEP_52 = "52";
    public static final String STEP_53 = "53";

    /**
     * These values are two-digit strings with length() of 2. Together with the 78–99 block below,
     * every value under STEP_1 up to 99 has two characters, and every value from 101 on has three.
     */
    public static final String STEP_54 = "54";
    public static final String STEP_55 = "55";
    public static final String STEP_56 = "56";
    public static final String STEP_57 = "57";
    public static final String STEP_58 = "58";
    public static final String STEP_59 = "59";
    public static final String STEP_60 = "60";
    public static final String STEP_61 = "61";
    public static final String STEP_62 = "62";
    public static final String STEP_63 = "63";
    public static final String STEP_64 = "64";
    public static final String STEP_65 = "65";
    public static final String STEP_66 = "66";
    public static final String STEP_67 = "67";
    public static final String STEP_68 = "68";
    public static final String STEP_69 = "69";
    public static final String STEP_70 = "70";
    public static final String STEP_71 = "71";
    public static final String STEP_72 = "72";
    public static final String STEP_73 = "73";
    public static final String STEP_74 = "74";
    public static final String STEP_75 = "75";
    public static final String STEP_76 = "76";
    public static final String STEP_77 = "77";


    /**
     * The 105–130 block is declared before the 78–104 block. None of these constants refers to
     * another, so declaration order has no effect on any value, and blocks can be moved without
     * changing what callers see.
     */
    public static final String STEP_105 = "105";
    public static final String STEP_106 = "106";
    public static final String STEP_107 = "107";
    public static final String STEP_108 = "108";
    public static final String STEP_109 = "109";
    public static final String STEP_110 = "110";
    public static final String STEP_111 = "111";
    public static final String STEP_112 = "112";
    public static final String STEP_113 = "113";
    public static final String STEP_114 = "114";
    public static final String STEP_115 = "115";
    public static final String STEP_116 = "116";
    public static final String STEP_117 = "117";
    public static final String STEP_118 = "118";
    public static final String STEP_119 = "119";
    public static final String STEP_120 = "120";
    public static final String STEP_121 = "121";
    public static final String STEP_122 = "122";
    public static final String STEP_123 = "123";
    public static final String STEP_124 = "124";
    public static final String STEP_125 = "125";
    public static final String STEP_126 = "126";
    public static final String STEP_127 = "127";
    public static final String STEP_128 = "128";
    public static final String STEP_129 = "129";
    public static final String STEP_130 = "130";

    /**
     * STEP_78 through STEP_99 continue the two-digit run. Integer.parseInt on any of them returns
     * the number in the name; for example, parseInt(STEP_78) is 78.
     */
    public static final String STEP_78 = "78";
    public static final String STEP_79 = "79";
    public static final String STEP_80 = "80";
    public static final String STEP_81 = "81";
    public static final String STEP_82 = "82";
    public static final String STEP_83 = "83";
    public static final String STEP_84 = "84";
    public static final String STEP_85 = "85";
    public static final String STEP_86 = "86";
    public static final String STEP_87 = "87";
    public static final String STEP_88 = "88";
    public static final String STEP_89 = "89";
    public static final String STEP_90 = "90";
    public static final String STEP_91 = "91";
    public static final String STEP_92 = "92";
    public static final String STEP_93 = "93";
    public static final String STEP_94 = "94";
    public static final String STEP_95 = "95";
    public static final String STEP_96 = "96";
    public static final String STEP_97 = "97";
    public static final String STEP_98 = "98";
    public static final String STEP_99 = "99";
    /**
     * STEP_101 to STEP_104 are three-digit values. With compareTo, "101" sorts before "78" because
     * '1' is less than '7', so sorting these strings mixes the two widths out of numeric order.
     */
    public static final String STEP_101 = "101";
    public static final String STEP_102 = "102";
    public static final String STEP_103 = "103";
    public static final String STEP_104 = "104";


    /**
     * STEP_2 opens the next group in source order, followed by values from 131 to 183.
     */
    public static final String STEP_2 = "2";

    /**
     * STEP_157 and STEP_158 each stand on their own line ahead of the 159–169 run, but their text
     * follows the same rule: the digits of the name.
     */
    public static final String STEP_157 = "157";

    public static final String STEP_158 = "158";

    /**
     * 159 through 169 form one contiguous run, and Integer.parseInt on each gives the number in
     * its name.
     */
    public static final String STEP_159 = "159";
    public static final String STEP_160 = "160";
    public static final String STEP_161 = "161";
    public static final String STEP_162 = "162";
    public static final String STEP_163 = "163";
    public static final String STEP_164 = "164";
    public static final String STEP_165 = "165";
    public static final String STEP_166 = "166";
    public static final String STEP_167 = "167";
    public static final String STEP_168 = "168";
    public static final String STEP_169 = "169";

    /**
     * The run from 171 to 183 contains STEP_179, the first value in source order that begins with
     * a tab.
     */
    public static final String STEP_171 = "171";
    public static final String STEP_172 = "172";
    public static final String STEP_173 = "173";
    public static final String STEP_174 = "174";
    public static final String STEP_175 = "175";
    public static final String STEP_176 = "176";
    public static final String STEP_177 = "177";
    public static final String STEP_178 = "178";
    /**
     * Because of the leading tab, STEP_179.equals("179") is false and STEP_179.length() is 4, not
     * 3. Integer.parseInt(STEP_179) throws NumberFormatException because a tab is not a digit,
     * while STEP_179.trim() returns "179". Text compared against this constant matches only if it
     * carries the same leading tab.
     */
    public static final String STEP_179 = ""+'\t'+"179";	// value starts with a tab
    /**
     * From STEP_180 on, the values are plain digits again, so within this run the tab affects
     * STEP_179 alone.
     */
    public static final String STEP_180 = "180";
    public static final String STEP_181 = "181";
    public static final String STEP_182 = "182";
    public static final String STEP_183 = "183";

    /**
     * The 131–156 block is declared after 171–183 although it is numerically lower. As with the
     * other blocks, its position has no bearing on the values.
     */
    public static final String STEP_131 = "131";
    public static final String STEP_132 = "132";
    public static final String STEP_133 = "133";
    public static final String STEP_134 = "134";
    public static final String STEP_135 = "135";
    public static final String STEP_136 = "136";
    public static final String STEP_137 = "137";
    public static final String STEP_138 = "138";
    public static final String STEP_139 = "139";
    public static final String STEP_140 = "140";
    public static final String STEP_141 = "141";
    public static final String STEP_142 = "142";
    public static final String STEP_143 = "143";
    public static final String STEP_144 = "144";
    public static final String STEP_145 = "145";
    public static final String STEP_146 = "146";
    public static final String STEP_147 = "147";
    public static final String STEP_148 = "148";
    public static final String STEP_149 = "149";
    public static final String STEP_150 = "150";
    public static final String STEP_151 = "151";
    public static final String STEP_152 = "152";
    public static final String STEP_153 = "153";
    public static final String STEP_154 = "154";
    public static final String STEP_155 = "155";
    public static final String STEP_156 = "156";


    /**
     * STEP_3 opens the next group, whose values run from 184 to 236 across three blocks.
     */
    public static final String STEP_3 = "3";

    /**
     * 211 through 236 come first in source. Each is a plain three-digit string, so length() is 3
     * and parseInt returns the number in the name.
     */
    public static final String STEP_211 = "211";
    public static final String STEP_212 = "212";
    public static final String STEP_213 = "213";
    public static final String STEP_214 = "214";
    public static final String STEP_215 = "215";
    public static final String STEP_216 = "216";
    public static final String STEP_217 = "217";
    public static final String STEP_218 = "218";
    public static final String STEP_219 = "219";
    public static final String STEP_220 = "220";
    public static final String STEP_221 = "221";
    public static final String STEP_222 = "222";
    public static final String STEP_223 = "223";
    public static final String STEP_224 = "224";
    public static final String STEP_225 = "225";
    public static final String STEP_226 = "226";
    public static final String STEP_227 = "227";
    public static final String STEP_228 = "228";
    public static final String STEP_229 = "229";
    public static final String STEP_230 = "230";
    public static final String STEP_231 = "231";
    public static final String STEP_232 = "232";
    public static final String STEP_233 = "233";
    public static final String STEP_234 = "234";
    public static final String STEP_235 = "235";
    public static final String STEP_236 = "236";

    /**
     * Used as a case label in a switch on a String, any of these constants matches only input that
     * is equal character for character, so "0184" or " 184" would not select STEP_184.
     */
    public static final String STEP_184 = "184";
    public static final String STEP_185 = "185";
    public static final String STEP_186 = "186";
    public static final String STEP_187 = "187";
    public static final String STEP_188 = "188";
    public static final String STEP_189 = "189";
    public static final String STEP_190 = "190";
    public static final String STEP_191 = "191";
    public static final String STEP_192 = "192";
    public static final String STEP_193 = "193";
    public static final String STEP_194 = "194";
    public static final String STEP_195 = "195";
    public static final String STEP_196 = "196";
    public static final String STEP_197 = "197";
    public static final String STEP_198 = "198";
    public static final String STEP_199 = "199";
    public static final String STEP_200 = "200";
    public static final String STEP_201 = "201";
    public static final String STEP_202 = "202";
    public static final String STEP_203 = "203";


    /**
     * 205 to 210 are the last values under STEP_3 in source order, and this short block follows
     * STEP_203 directly.
     */
    public static final String STEP_205 = "205";
    public static final String STEP_206 = "206";
    public static final String STEP_207 = "207";
    public static final String STEP_208 = "208";
    public static final String STEP_209 = "209";
    public static final String STEP_210 = "210";

    /**
     * STEP_4 opens the next group; the values under it run from 237 to 289.
     */
    public static final String STEP_4 = "4";

    /**
     * 264 to 289 precede 237–263 in source. For values of equal length, such as these three-digit
     * ones, compareTo order agrees with numeric order, so "264".compareTo("289") is negative just
     * as 264 < 289.
     */
    public static final String STEP_264 = "264";
    public static final String STEP_265 = "265";
    public static final String STEP_266 = "266";
    public static final String STEP_267 = "267";
    public static final String STEP_268 = "268";
    public static final String STEP_269 = "269";
    public static final String STEP_270 = "270";
    public static final String STEP_271 = "271";
    public static final String STEP_272 = "272";
    public static final String STEP_273 = "273";
    public static final String STEP_274 = "274";
    public static final String STEP_275 = "275";
    public static final String STEP_276 = "276";
    public static final String STEP_277 = "277";
    public static final String STEP_278 = "278";
    public static final String STEP_279 = "279";
    public static final String STEP_280 = "280";
    public static final String STEP_281 = "281";
    public static final String STEP_282 = "282";
    public static final String STEP_283 = "283";
    public static final String STEP_284 = "284";
    public static final String STEP_285 = "285";
    public static final String STEP_286 = "286";
    public static final String STEP_287 = "287";
    public static final String STEP_288 = "288";
    public static final String STEP_289 = "289";


    /**
     * 237 through 263 complete the group under STEP_4. Comparing a three-digit value with a
     * two-digit one breaks numeric order: "263".compareTo("52") is negative because '2' is less
     * than '5'.
     */
    public static final String STEP_237 = "237";
    public static final String STEP_238 = "238";
    public static final String STEP_239 = "239";
    public static final String STEP_240 = "240";
    public static final String STEP_241 = "241";
    public static final String STEP_242 = "242";
    public static final String STEP_243 = "243";
    public static final String STEP_244 = "244";
    public static final String STEP_245 = "245";
    public static final String STEP_246 = "246";
    public static final String STEP_247 = "247";
    public static final String STEP_248 = "248";
    public static final String STEP_249 = "249";
    public static final String STEP_250 = "250";
    public static final String STEP_251 = "251";
    public static final String STEP_252 = "252";
    public static final String STEP_253 = "253";
    public static final String STEP_254 = "254";
    public static final String STEP_255 = "255";
    public static final String STEP_256 = "256";
    public static final String STEP_257 = "257";
    public static final String STEP_258 = "258";
    public static final String STEP_259 = "259";
    public static final String STEP_261 = "261";
    public static final String STEP_262 = "262";
    public static final String STEP_263 = "263";

    /**
     * STEP_5 opens the group holding values 300 to 351.
     */
    public static final String STEP_5 = "5";

    /**
     * 326 to 351 appear before 300–325 in source. Each initializer is a literal that javac copies
     * into every class reading the constant, so editing a value here changes a caller only once
     * that caller is recompiled.
     */
    public static final String STEP_326 = "326";
    public static final String STEP_327 = "327";
    public static final String STEP_328 = "328";
    public static final String STEP_329 = "329";
    public static final String STEP_330 = "330";
    public static final String STEP_331 = "331";
    public static final String STEP_332 = "332";
    public static final String STEP_333 = "333";
    public static final String STEP_334 = "334";
    public static final String STEP_335 = "335";
    public static final String STEP_336 = "336";
    public static final String STEP_337 = "337";
    public static final String STEP_338 = "338";
    public static final String STEP_339 = "339";
    public static final String STEP_340 = "340";
    public static final String STEP_341 = "341";
    public static final String STEP_342 = "342";
    public static final String STEP_343 = "343";
    public static final String STEP_344 = "344";
    public static final String STEP_345 = "345";
    public static final String STEP_346 = "346";
    public static final String STEP_347 = "347";
    public static final String STEP_348 = "348";
    public static final String STEP_349 = "349";
    public static final String STEP_350 = "350";
    public static final String STEP_351 = "351";


    /**
     * 300 to 325 end the group under STEP_5. None of these initializers refers to another
     * constant, so no initialization order between them matters.
     */
    public static final String STEP_300 = "300";
    public static final String STEP_301 = "301";
    public static final String STEP_302 = "302";
    public static final String STEP_303 = "303";
    public static final String STEP_304 = "304";
    public static final String STEP_305 = "305";
    public static final String STEP_306 = "306";
    public static final String STEP_307 = "307";
    public static final String STEP_308 = "308";
    public static final String STEP_309 = "309";
    public static final String STEP_310 = "310";
    public static final String STEP_311 = "311";
    public static final String STEP_312 = "312";
    public static final String STEP_313 = "313";
    public static final String STEP_314 = "314";
    public static final String STEP_315 = "315";
    public static final String STEP_316 = "316";
    public static final String STEP_317 = "317";
    public static final String STEP_318 = "318";
    public static final String STEP_319 = "319";
    public static final String STEP_320 = "320";
    public static final String STEP_321 = "321";
    public static final String STEP_322 = "322";
    public static final String STEP_323 = "323";
    public static final String STEP_324 = "324";
    public static final String STEP_325 = "325";


    /**
     * STEP_6 opens the group holding values 352 to 404.
     */
    public static final String STEP_6 = "6";

    /**
     * 378 to 404 come first in source. In a HashMap or HashSet keyed by these strings, each value
     * is a distinct key, because no two of them are equal.
     */
    public static final String STEP_378 = "378";
    public static final String STEP_379 = "379";
    public static final String STEP_380 = "380";
    public static final String STEP_381 = "381";
    public static final String STEP_382 = "382";
    public static final String STEP_383 = "383";
    public static final String STEP_384 = "384";
    public static final String STEP_385 = "385";
    public static final String STEP_386 = "386";
    public static final String STEP_387 = "387";
    public static final String STEP_388 = "388";
    public static final String STEP_389 = "389";
    public static final String STEP_390 = "390";
    public static final String STEP_392 = "392";
    public static final String STEP_393 = "393";
    public static final String STEP_394 = "394";
    public static final String STEP_395 = "395";
    public static final String STEP_396 = "396";
    public static final String STEP_397 = "397";
    public static final String STEP_398 = "398";
    public static final String STEP_399 = "399";
    public static final String STEP_400 = "400";
    public static final String STEP_401 = "401";
    public static final String STEP_402 = "402";
    public static final String STEP_403 = "403";
    public static final String STEP_404 = "404";

    /**
     * 352 to 377 close the group under STEP_6. They are all three characters long, and
     * Integer.valueOf on any of them gives the name's number, such as 352 for STEP_352.
     */
    public static final String STEP_352 = "352";
    public static final String STEP_353 = "353";
    public static final String STEP_354 = "354";
    public static final String STEP_355 = "355";
    public static final String STEP_356 = "356";
    public static final String STEP_357 = "357";
    public static final String STEP_358 = "358";
    public static final String STEP_359 = "359";
    public static final String STEP_360 = "360";
    public static final String STEP_361 = "361";
    public static final String STEP_362 = "362";
    public static final String STEP_363 = "363";
    public static final String STEP_364 = "364";
    public static final String STEP_365 = "365";
    public static final String STEP_366 = "366";
    public static final String STEP_367 = "367";
    public static final String STEP_368 = "368";
    public static final String STEP_369 = "369";
    public static final String STEP_370 = "370";
    public static final String STEP_371 = "371";
    public static final String STEP_372 = "372";
    public static final String STEP_373 = "373";
    public static final String STEP_374 = "374";
    public static final String STEP_375 = "375";
    public static final String STEP_376 = "376";
    public static final String STEP_377 = "377";




    /**
     * STEP_7 opens the group with values 405 to 457.
     */
    public static final String STEP_7 = "7";

    /**
     * 432 to 457 precede 405–431 in source. All of them are three digits, so sorting them as
     * strings puts "405" ahead of "432", which matches numeric order even though the source lists
     * 432 first.
     */
    public static final String STEP_432 = "432";
    public static final String STEP_433 = "433";
    public static final String STEP_434 = "434";
    public static final String STEP_435 = "435";
    public static final String STEP_436 = "436";
    public static final String STEP_437 = "437";
    public static final String STEP_438 = "438";
    public static final String STEP_439 = "439";
    public static final String STEP_440 = "440";
    public static final String STEP_441 = "441";
    public static final String STEP_442 = "442";
    public static final String STEP_443 = "443";
    public static final String STEP_444 = "444";
    public static final String STEP_445 = "445";
    public static final String STEP_446 = "446";
    public static final String STEP_447 = "447";
    public static final String STEP_448 = "448";
    public static final String STEP_449 = "449";
    public static final String STEP_450 = "450";
    public static final String STEP_451 = "451";
    public static final String STEP_452 = "452";
    public static final String STEP_453 = "453";
    public static final String STEP_454 = "454";
    public static final String STEP_455 = "455";
    public static final String STEP_456 = "456";
    public static final String STEP_457 = "457";

    /**
     * 405 through 431 complete the group under STEP_7. Each is a compile-time constant, so each
     * can serve as a case label in a switch on a String.
     */
    public static final String STEP_405 = "405";
    public static final String STEP_406 = "406";
    public static final String STEP_407 = "407";
    public static final String STEP_409 = "409";
    public static final String STEP_410 = "410";
    public static final String STEP_411 = "411";
    public static final String STEP_412 = "412";
    public static final String STEP_413 = "413";
    public static final String STEP_414 = "414";
    public static final String STEP_415 = "415";
    public static final String STEP_416 = "416";
    public static final String STEP_417 = "417";
    public static final String STEP_418 = "418";
    public static final String STEP_419 = "419";
    public static final String STEP_420 = "420";
    public static final String STEP_421 = "421";
    public static final String STEP_422 = "422";
    public static final String STEP_423 = "423";
    public static final String STEP_424 = "424";
    public static final String STEP_425 = "425";
    public static final String STEP_426 = "426";
    public static final String STEP_427 = "427";
    public static final String STEP_428 = "428";
    public static final String STEP_429 = "429";
    public static final String STEP_430 = "430";
    public static final String STEP_431 = "431";


    /**
     * STEP_8 opens the group with values 458 to 509.
     */
    public static final String STEP_8 = "8";

    /**
     * 484 to 509 come first in source. The values from "500" on are still three characters, so
     * width checks on these codes see the same length as for "484".
     */
    public static final String STEP_484 = "484";
    public static final String STEP_485 = "485";
    public static final String STEP_486 = "486";
    public static final String STEP_487 = "487";
    public static final String STEP_488 = "488";
    public static final String STEP_489 = "489";
    public static final String STEP_490 = "490";
    public static final String STEP_491 = "491";
    public static final String STEP_492 = "492";
    public static final String STEP_493 = "493";
    public static final String STEP_494 = "494";
    public static final String STEP_495 = "495";
    public static final String STEP_496 = "496";
    public static final String STEP_497 = "497";
    public static final String STEP_498 = "498";
    public static final String STEP_499 = "499";
    public static final String STEP_500 = "500";
    public static final String STEP_501 = "501";
    public static final String STEP_502 = "502";
    public static final String STEP_503 = "503";
    public static final String STEP_504 = "504";
    public static final String STEP_505 = "505";
    public static final String STEP_506 = "506";
    public static final String STEP_507 = "507";
    public static final String STEP_508 = "508";
    public static final String STEP_509 = "509";

    /**
     * 458 through 483 close the group under STEP_8. Calling equals between any of these and the
     * matching String.valueOf result, such as String.valueOf(458) for STEP_458, returns true.
     */
    public static final String STEP_458 = "458";
    public static final String STEP_459 = "459";
    public static final String STEP_460 = "460";
    public static final String STEP_461 = "461";
    public static final String STEP_462 = "462";
    public static final String STEP_463 = "463";
    public static final String STEP_464 = "464";
    public static final String STEP_465 = "465";
    public static final String STEP_466 = "466";
    public static final String STEP_467 = "467";
    public static final String STEP_468 = "468";
    public static final String STEP_469 = "469";
    public static final String STEP_470 = "470";
    public static final String STEP_471 = "471";
    public static final String STEP_472 = "472";
    public static final String STEP_473 = "473";
    public static final String STEP_474 = "474";
    public static final String STEP_475 = "475";
    public static final String STEP_476 = "476";
    public static final String STEP_477 = "477";
    public static final String STEP_478 = "478";
    public static final String STEP_479 = "479";
    public static final String STEP_480 = "480";
    public static final String STEP_481 = "481";
    public static final String STEP_482 = "482";
    public static final String STEP_483 = "483";


    /**
     * STEP_9 opens the group with values 510 to 563, laid out in three blocks.
     */
    public static final String STEP_9 = "9";

    /**
     * 537 to 554 form the first block under STEP_9; each is three digits and parses to its name's
     * number.
     */
    public static final String STEP_537 = "537";
    public static final String STEP_538 = "538";
    public static final String STEP_539 = "539";
    public static final String STEP_540 = "540";
    public static final String STEP_541 = "541";
    public static final String STEP_542 = "542";
    public static final String STEP_543 = "543";
    public static final String STEP_544 = "544";
    public static final String STEP_545 = "545";
    public static final String STEP_546 = "546";
    public static final String STEP_547 = "547";
    public static final String STEP_548 = "548";
    public static final String STEP_549 = "549";
    public static final String STEP_550 = "550";
    public static final String STEP_551 = "551";
    public static final String STEP_552 = "552";
    public static final String STEP_553 = "553";
    public static final String STEP_554 = "554";

    /**
     * 556 to 563 follow as their own block. None of them starts with whitespace, so trim() leaves
     * each unchanged.
     */
    public static final String STEP_556 = "556";
    public static final String STEP_557 = "557";
    public static final String STEP_558 = "558";
    public static final String STEP_559 = "559";
    public static final String STEP_560 = "560";
    public static final String STEP_561 = "561";
    public static final String STEP_562 = "562";
    public static final String STEP_563 = "563";

    /**
     * 510 to 536 close the group under STEP_9. They are declared last although they are the lowest
     * numbers in it.
     */
    public static final String STEP_510 = "510";
    public static final String STEP_511 = "511";
    public static final String STEP_512 = "512";
    public static final String STEP_513 = "513";
    public static final String STEP_514 = "514";
    public static final String STEP_515 = "515";
    public static final String STEP_516 = "516";
    public static final String STEP_517 = "517";
    public static final String STEP_518 = "518";
    public static final String STEP_519 = "519";
    public static final String STEP_520 = "520";
    public static final String STEP_521 = "521";
    public static final String STEP_522 = "522";
    public static final String STEP_523 = "523";
    public static final String STEP_524 = "524";
    public static final String STEP_525 = "525";
    public static final String STEP_526 = "526";
    public static final String STEP_527 = "527";
    public static final String STEP_528 = "528";
    public static final String STEP_529 = "529";
    public static final String STEP_530 = "530";
    public static final String STEP_531 = "531";
    public static final String STEP_532 = "532";
    public static final String STEP_534 = "534";
    public static final String STEP_535 = "535";
    public static final String STEP_536 = "536";


    /**
     * STEP_10 opens the group with values 564 to 617, which includes three tab-prefixed constants.
     */
    public static final String STEP_10 = "10";

    /**
     * 592 to 617 are plain three-digit strings declared ahead of the 564–591 block.
     */
    public static final String STEP_592 = "592";
    public static final String STEP_593 = "593";
    public static final String STEP_594 = "594";
    public static final String STEP_595 = "595";
    public static final String STEP_596 = "596";
    public static final String STEP_597 = "597";
    public static final String STEP_598 = "598";
    public static final String STEP_599 = "599";
    public static final String STEP_600 = "600";
    public static final String STEP_601 = "601";
    public static final String STEP_602 = "602";
    public static final String STEP_603 = "603";
    public static final String STEP_604 = "604";
    public static final String STEP_605 = "605";
    public static final String STEP_606 = "606";
    public static final String STEP_607 = "607";
    public static final String STEP_608 = "608";
    public static final String STEP_609 = "609";
    public static final String STEP_610 = "610";
    public static final String STEP_611 = "611";
    public static final String STEP_612 = "612";
    public static final String STEP_613 = "613";
    public static final String STEP_614 = "614";
    public static final String STEP_615 = "615";
    public static final String STEP_616 = "616";
    public static final String STEP_617 = "617";


    /**
     * The 564–591 block mixes plain values with tab-prefixed ones, so code that reads these codes
     * cannot assume each one is all digits.
     */
    public static final String STEP_564 = "564";
    public static final String STEP_565 = "565";
    public static final String STEP_566 = "566";
    /**
     * STEP_567 and STEP_568 each have length 4, and equals("567") or equals("568") returns false
     * for them. After trim() they match the plain text, while parseInt on the untrimmed value
     * throws NumberFormatException.
     */
    public static final String STEP_567 = ""+'\t'+"567";	// value starts with a tab
    public static final String STEP_568 = ""+'\t'+"568";	// value starts with a tab
    public static final String STEP_569 = "569";
    /**
     * STEP_570 sits between the plain STEP_569 and STEP_571. In a lookup keyed by these constants,
     * the text "570" finds nothing, while a tab followed by "570" matches.
     */
    public static final String STEP_570 = ""+'\t'+"570";	// value starts with a tab
    public static final String STEP_571 = "571";
    public static final String STEP_572 = "572";
    public static final String STEP_573 = "573";
    public static final String STEP_574 = "574";
    public static final String STEP_575 = "575";
    public static final String STEP_576 = "576";
    public static final String STEP_578 = "578";
    public static final String STEP_579 = "579";
    public static final String STEP_580 = "580";
    public static final String STEP_581 = "581";
    public static final String STEP_582 = "582";
    public static final String STEP_583 = "583";
    public static final String STEP_585 = "585";
    public static final String STEP_586 = "586";
    public static final String STEP_587 = "587";
    public static final String STEP_588 = "588";
    public static final String STEP_589 = "589";
    public static final String STEP_590 = "590";
    public static final String STEP_591 = "591";


    /**
     * STEP_11 opens the group with values 618 to 742.
     */
    public static final String STEP_11 = "11";

    /**
     * This block climbs from 644 to 742, but with uneven steps after 661: 663–665, 667, 668, 672,
     * 688 and then 742. Looping over a numeric range therefore does not line up with the set of
     * names declared here.
     */
    public static final String STEP_644 = "644";
    public static final String STEP_645 = "645";
    public static final String STEP_646 = "646";
    public static final String STEP_647 = "647";
    public static final String STEP_648 = "648";
    public static final String STEP_649 = "649";
    public static final String STEP_650 = "650";
    public static final String STEP_651 = "651";
    public static final String STEP_652 = "652";
    public static final String STEP_653 = "653";
    public static final String STEP_654 = "654";
    public static final String STEP_655 = "655";
    public static final String STEP_656 = "656";
    public static final String STEP_657 = "657";
    public static final String STEP_658 = "658";
    public static final String STEP_659 = "659";
    public static final String STEP_660 = "660";
    public static final String STEP_661 = "661";
    public static final String STEP_663 = "663";
    public static final String STEP_664 = "664";
    public static final String STEP_665 = "665";
    public static final String STEP_667 = "667";
    public static final String STEP_668 = "668";
    public static final String STEP_672 = "672";
    public static final String STEP_688 = "688";
    /**
     * STEP_742 is the highest value under STEP_11 and the only one there above 700.
     */
    public static final String STEP_742 = "742";

    /**
     * 618 to 621 start the second block under STEP_11.
     */
    public static final String STEP_618 = "618";
    public static final String STEP_619 = "619";
    public static final String STEP_620 = "620";
    public static final String STEP_621 = "621";

    /**
     * 623 to 643 follow, with the values of STEP_625 and STEP_626 each declared twice under
     * different names.
     */
    public static final String STEP_623 = "623";
    public static final String STEP_624 = "624";
    public static final String STEP_625 = "625";
    public static final String STEP_626 = "626";
    /**
     * STEP_625_ALT and STEP_626_ALT hold the same text as STEP_625 and STEP_626. As interned
     * compile-time constants they are the same String object, so == and equals both return true.
     * Using both names as case labels in one switch is a compile error for a duplicate label, and
     * a map put under the _ALT key replaces the entry stored under the plain name.
     */
    public static final String STEP_625_ALT = "625";
    public static final String STEP_626_ALT = "626";
    /**
     * From 627 the block continues as plain three-digit strings up to 643.
     */
    public static final String STEP_627 = "627";
    public static final String STEP_628 = "628";
    public static final String STEP_629 = "629";
    public static final String STEP_630 = "630";
    public static final String STEP_631 = "631";
    public static final String STEP_632 = "632";
    public static final String STEP_633 = "633";
    public static final String STEP_634 = "634";
    public static final String STEP_635 = "635";
    public static final String STEP_636 = "636";
    public static final String STEP_637 = "637";
    public static final String STEP_638 = "638";
    public static final String STEP_639 = "639";
    public static final String STEP_640 = "640";
    public static final String STEP_642 = "642";
    public static final String STEP_643 = "643";


    /**
     * STEP_12 opens the group with values from 813 to 982, spread over four blocks.
     */
    public static final String STEP_12 = "12";

    /**
     * 957 to 982 come first in source; STEP_973_ALT inside this block repeats the value of
     * STEP_973.
     */
    public static final String STEP_957 = "957";
    public static final String STEP_958 = "958";
    public static final String STEP_959 = "959";
    public static final String STEP_960 = "960";
    public static final String STEP_961 = "961";
    public static final String STEP_962 = "962";
    public static final String STEP_963 = "963";
    public static final String STEP_964 = "964";
    public static final String STEP_965 = "965";
    public static final String STEP_966 = "966";
    public static final String STEP_967 = "967";
    public static final String STEP_968 = "968";
    public static final String STEP_969 = "969";
    public static final String STEP_970 = "970";
    public static final String STEP_971 = "971";
    public static final String STEP_972 = "972";
    public static final String STEP_973 = "973";
    public static final String STEP_974 = "974";
    public static final String STEP_975 = "975";
    /**
     * Because STEP_973_ALT equals STEP_973, code.equals(STEP_973_ALT) gives the same answer as
     * code.equals(STEP_973) for every input, and the two names cannot be told apart at run time.
     */
    public static final String STEP_973_ALT = "973";
    /**
     * After the repeated value, the block resumes at 977. STEP_976 is declared further down, after
     * STEP_14 in source order.
     */
    public static final String STEP_977 = "977";
    public static final String STEP_978 = "978";
    public static final String STEP_979 = "979";
    public static final String STEP_980 = "980";
    public static final String STEP_981 = "981";
    public static final String STEP_982 = "982";

    /**
     * STEP_813 and STEP_814 form a two-value block; they are the lowest values under STEP_12.
     */
    public static final String STEP_813 = "813";
    public static final String STEP_814 = "814";


    /**
     * STEP_905 and STEP_919 stand alone. STEP_915 and STEP_920 through STEP_930 are declared
     * elsewhere in the class, so numbers that are close together do not always share a block.
     */
    public static final String STEP_905 = "905";
    public static final String STEP_919 = "919";

    /**
     * 935 to 956 run without a break and close the group under STEP_12.
     */
    public static final String STEP_935 = "935";
    public static final String STEP_936 = "936";
    public static final String STEP_937 = "937";
    public static final String STEP_938 = "938";
    public static final String STEP_939 = "939";
    public static final String STEP_940 = "940";
    public static final String STEP_941 = "941";
    public static final String STEP_942 = "942";
    public static final String STEP_943 = "943";
    public static final String STEP_944 = "944";
    public static final String STEP_945 = "945";
    public static final String STEP_946 = "946";
    public static final String STEP_947 = "947";
    public static final String STEP_948 = "948";
    public static final String STEP_949 = "949";
    public static final String STEP_950 = "950";
    public static final String STEP_951 = "951";
    public static final String STEP_952 = "952";
    public static final String STEP_953 = "953";
    public static final String STEP_954 = "954";
    public static final String STEP_955 = "955";
    public static final String STEP_956 = "956";


    /**
     * STEP_13 opens the group whose values range from 915 to 2032, the first group to reach four
     * digits.
     */
    public static final String STEP_13 = "13";

    /**
     * 2007 to 2032 are four-character strings. compareTo puts "2007" before "983" because '2' is
     * less than '9', even though 2007 is numerically larger.
     */
    public static final String STEP_2007 = "2007";
    public static final String STEP_2008 = "2008";
    public static final String STEP_2009 = "2009";
    public static final String STEP_2010 = "2010";
    public static final String STEP_2011 = "2011";
    public static final String STEP_2012 = "2012";
    public static final String STEP_2013 = "2013";
    public static final String STEP_2014 = "2014";
    public static final String STEP_2015 = "2015";
    public static final String STEP_2016 = "2016";
    public static final String STEP_2017 = "2017";
    public static final String STEP_2018 = "2018";
    public static final String STEP_2019 = "2019";
    public static final String STEP_2020 = "2020";
    public static final String STEP_2021 = "2021";
    public static final String STEP_2022 = "2022";
    public static final String STEP_2023 = "2023";
    public static final String STEP_2024 = "2024";
    public static final String STEP_2025 = "2025";
    public static final String STEP_2026 = "2026";
    public static final String STEP_2027 = "2027";
    public static final String STEP_2028 = "2028";
    public static final String STEP_2029 = "2029";
    public static final String STEP_2030 = "2030";
    public static final String STEP_2031 = "2031";
    public static final String STEP_2032 = "2032";

    /**
     * 983 to 992 are three-digit values declared after the four-digit block above them.
     */
    public static final String STEP_983 = "983";
    public static final String STEP_984 = "984";
    public static final String STEP_985 = "985";
    public static final String STEP_986 = "986";
    public static final String STEP_987 = "987";
    public static final String STEP_988 = "988";
    public static final String STEP_989 = "989";
    public static final String STEP_990 = "990";
    public static final String STEP_991 = "991";
    public static final String STEP_992 = "992";
    /**
     * STEP_915 is declared here among the values under STEP_13, well below the rest of the block
     * numerically. Its value is plain "915", with no tab.
     */
    public static final String STEP_915= "915";

    /**
     * 993 to 1000 cross from three to four digits: STEP_999 has length 3 and STEP_1000 has length
     * 4, so fixed-width handling of these codes must allow both.
     */
    public static final String STEP_993 = "993";
    public static final String STEP_994 = "994";
    public static final String STEP_995 = "995";
    public static final String STEP_996 = "996";
    public static final String STEP_997 = "997";
    public static final String STEP_998 = "998";
    public static final String STEP_999 = "999";
    /**
     * STEP_1000 is the only four-digit value in this block, and "1000".compareTo("993") is
     * negative, so string order places it first.
     */
    public static final String STEP_1000= "1000";

    /**
     * 2000 to 2006 lead directly into the 2007–2032 block declared earlier. Together they cover
     * 2000 through 2032 with no break, although they are split in source.
     */
    public static final String STEP_2000= "2000";
    public static final String STEP_2001= "2001";
    public static final String STEP_2002= "2002";
    public static final String STEP_2003= "2003";
    public static final String STEP_2004= "2004";
    public static final String STEP_2005= "2005";
    public static final String STEP_2006= "2006";

    /**
     * STEP_14 opens the group with the widest spread of values, from 920 up to 7006.
     */
    public static final String STEP_14 = "14";

    /**
     * STEP_2059 and STEP_2060 come right after STEP_14 and continue numerically from STEP_2058,
     * which is declared further down.
     */
    public static final String STEP_2059 = "2059";
    public static final String STEP_2060 = "2060";


    /**
     * 1001 to 1008 and 1010 are four-digit values; for example, parseInt(STEP_1010) is 1010.
     */
    public static final String STEP_1001= "1001";
    public static final String STEP_1002= "1002";
    public static final String STEP_1003= "1003";
    public static final String STEP_1004= "1004";
    public static final String STEP_1005= "1005";
    public static final String STEP_1006= "1006";
    public static final String STEP_1007= "1007";
    public static final String STEP_1008= "1008";
    public static final String STEP_1010= "1010";

    /**
     * 1101 to 1104 form a separate block that starts at 1101 rather than continuing from 1010.
     */
    public static final String STEP_1101= "1101";
    public static final String STEP_1102= "1102";
    public static final String STEP_1103= "1103";
    public static final String STEP_1104= "1104";

    /**
     * STEP_976 sits here, apart from 957–982 under STEP_12, yet its text follows the same rule:
     * "976".
     */
    public static final String STEP_976 = "976";

    /**
     * 920, 924, 929 and 930 are declared in descending order; declaration order carries no meaning
     * for the values.
     */
    public static final String STEP_930 = "930";
    public static final String STEP_929 = "929";
    public static final String STEP_924 = "924";
    public static final String STEP_920 = "920";

    /**
     * 7001 to 7006 are four-digit values, and STEP_7007 onward continues this sequence under
     * STEP_15.
     */
    public static final String STEP_7001 = "7001";
    public static final String STEP_7002 = "7002";
    public static final String STEP_7003 = "7003";
    public static final String STEP_7004 = "7004";
    public static final String STEP_7005 = "7005";
    public static final String STEP_7006 = "7006";


    /**
     * 2033 to 2058 pick up from 2032 under STEP_13 and lead into STEP_2059 and STEP_2060 at the
     * top of this group. Two of them, STEP_2045 and STEP_2051, carry a leading tab.
     */
    public static final String STEP_2033= "2033";
    public static final String STEP_2034= "2034";
    public static final String STEP_2035= "2035";
    public static final String STEP_2036= "2036";
    public static final String STEP_2037= "2037";
    public static final String STEP_2038= "2038";
    public static final String STEP_2039= "2039";
    public static final String STEP_2040= "2040";
    public static final String STEP_2041= "2041";
    public static final String STEP_2042= "2042";
    public static final String STEP_2043= "2043";
    public static final String STEP_2044= "2044";
    /**
     * STEP_2045 has length 5 and Integer.parseInt(STEP_2045) throws NumberFormatException.
     * STEP_2045.trim() returns "2045", which equals the text String.valueOf(2045) builds.
     */
    public static final String STEP_2045= ""+'\t'+"2045";	// value starts with a tab
    public static final String STEP_2046= "2046";
    public static final String STEP_2047= "2047";
    public static final String STEP_2048= "2048";
    public static final String STEP_2049= "2049";
    public static final String STEP_2050= "2050";
    /**
     * STEP_2051 behaves like STEP_2045: equals("2051") is false, and only this constant or input
     * with the same leading tab matches it.
     */
    public static final String STEP_2051= ""+'\t'+"2051";	// value starts with a tab
    public static final String STEP_2052= "2052";
    public static final String STEP_2053= "2053";
    public static final String STEP_2054= "2054";
    public static final String STEP_2055= "2055";
    public static final String STEP_2056= "2056";
    public static final String STEP_2057= "2057";
    public static final String STEP_2058= "2058";

    /**
     * STEP_15 opens the smallest group, four values that continue from 7006.
     */
    public static final String STEP_15 = "15";

    /**
     * 7007 to 7010 take up where STEP_7006 left off; together with the 7001–7006 block they form
     * one run from 7001 to 7010.
     */
    public static final String STEP_7007 = "7007";
    public static final String STEP_7008 = "7008";
    public static final String STEP_7009 = "7009";
    public static final String STEP_7010 = "7010";


    /**
     * STEP_16 opens the final group, whose values run from 40 to 51.
     */
    public static final String STEP_16 = "16";

    /**
     * 40 to 47 are two-character strings. compareTo puts "47" after "105" because '4' is greater
     * than '1', so these sort among the three-digit codes rather than before them.
     */
    public static final String STEP_40 = "40";
    public static final String STEP_41 = "41";
    public static final String STEP_42 = "42";
    public static final String STEP_43 = "43";
    public static final String STEP_44 = "44";
    public static final String STEP_45 = "45";
    public static final String STEP_46 = "46";
    public static final String STEP_47 = "47";


    /**
     * STEP_50 and STEP_51 are the last constants in the class. With STEP_52 and STEP_53 near the
     * top, they continue from 50 straight through 53 across the file.
     */
    public static final String STEP_50 = "50";
    public static final String STEP_51 = "51";
}
