/*
 * Constant keys and tuning values for the sequence code. The string constants name entries in a
 * mapper's parameter map, so the code that fills a map and the mapper that reads it must use the
 * same key. Interface fields are inherited, so anything implementing this interface also sees the
 * constants of AiGlobalBP and AiGlobalLrn.
 */
package ai.seq;

import ai.bp.AiGlobalBP;
import ai.learning.AiGlobalLrn;

public interface AiGlobalSeq extends AiGlobalBP, AiGlobalLrn {

	/**
	 * Key under which SequenceMapper and ShuffleMapper read their list of LearningBean objects.
	 */
	public static final String SENTENCT = "SQ";
	/**
	 * Key for the learner object. BlockMapper casts it to SequenceLearner and SequenceMapper casts
	 * it to SequenceBeanLearning, so the type stored here depends on which mapper reads the map.
	 */
	public static final String LEARNER = "LR";

	public static final String SIMULARITY = "SI";

	public static final String PARA_A = "A";
	public static final String PARA_S = "S";
	/**
	 * Window width. ShuffleMapper always reads it; SequenceMapper reads it only when the approach
	 * is 0.
	 */
	public static final String PARA_WIDTH = "W";
	/**
	 * BlockMapper reads this key as a double[][] and fills one row per index, while SequenceMapper
	 * reads it as an int[] under approach 1, so a map built for one mapper fails the cast in the
	 * other.
	 */
	public static final String PARA_WEIGHT = "WT";
	/**
	 * Key for the PulseShuffler that ShuffleMapper uses to split its sentence.
	 */
	public static final String SETC_PARENT = "PR";
	/**
	 * Key for the result map that ShuffleMapper sums into.
	 */
	public static final String PARA_MAP = "MAP";
	public static final String PARA_PPG = "PPG";
	public static final String PARA_FILE = "FILE";
	public static final String PARA_DATA = "DATA";
	public static final String PARA_LIST = "LIST";
	public static final String PARA_STEP = "STEP";
	/**
	 * Row of the PARA_DATA and PARA_WEIGHT arrays that one BlockMapper fills; two mappers given
	 * the same index write the same rows.
	 */
	public static final String PARA_INDEX = "IDX";

	public static final String RST_AXB_SLOPE = "SLOPE";
	public static final String RST_AXB_INTERCEPT = "INTCP";
	public static final String RST_AXB_ARRAY = "ARRAY";
	public static final String RST_AXB_OCCUPIED = "OCCUPIED";

	public static final double THRESHOLD_VALUE = 3.99;
	public static final int SLIDE_WINDOW = 17;
	/**
	 * Passed by BlockMapper as the last argument of CurveSpliter.mySplitting.
	 */
	public static final int SPLIT_HOPS = 3;
	public static final double[] PPG_BASE_PULSE = new double[] {3.7E5, 4.1E5};
	public static final String[] steps = new String[] {"0.48"};
	public static final String[] stepsH = new String[] {"46"};

	public static final int SIMULARITY_BASED_LCS = 1;
	public static final int SIMULARITY_BASED_KEY = 2;
	public static final int SIMULARITY_BASED_DERIVATIVE = 3;
	/**
	 * Has the same value, 3, as SIMULARITY_BASED_DERIVATIVE, so code that compares these values
	 * cannot tell the two apart.
	 */
	public static final int SIMULARITY_LOOKUP_RECURS = 3;
	public static final int SIMULARITY_LOOKUP_STATIC_LIST = 4;
	public static final int SIMULARITY_LOOKUP_STATIC_ALL = 5;
	public static final int SIMULARITY_LOOKUP_STATIC_FILTER = 6;
	public static final int SIMULARITY_LOOKUP_STATIC_COMBINE = 7;
	/**
	 * Resolves to 6.
	 */
	public static final int SIMULARITY_BASED_DEFAULT = SIMULARITY_LOOKUP_STATIC_FILTER;

	public static final int SPARSE_SEQ_DEFAULT = 4;
	
	public static final boolean AMPLIFY_WITH_CALIBRATION = false;

	
	public static final double SLOPE_THRESHOLD_DELTA = 3d;
	public static final double SLOPE_THRESHOLD_LOW = 1.1E-3;
	public static final double SLOPE_THRESHOLD_HIGH = 999d;

	public static final double SLOPE_THRESHOLD_AMPLIFIER = 1E3d;
	
	public static final int[] PULSE_SEQUENCE = {
			320000, 320642, 321285, 321929, 322575, 323222, 323870, 324520, 325171, 325823, 
			326476, 327131, 327787, 328444, 329103, 329763, 330424, 331087, 331751, 332416, 333083, 333751, 334420, 335091,
			335763, 336436, 337111, 337787, 338464, 339143, 339823, 340505, 341188, 341872, 342558, 343245, 343933, 344623,
			345314, 346007, 346701, 347396, 348093, 348791, 349490, 350191, 350893, 351597, 352302, 353009, 353717, 354426,
			355137, 355849, 356563, 357278, 357994, 358712, 359431, 360152, 360874, 361598, 362323, 363050, 363778, 364508,
			365239, 365971, 366705, 367440, 368177, 368915, 369655, 370396, 371139, 371883, 372629, 373376, 374125, 374875,
			375627, 376380, 377135, 377891, 378649, 379408, 380169, 380931, 381695, 382460, 383227, 383995, 384765, 385537,
			386310, 387085, 387861, 388639, 389418, 390199, 390981, 391765, 392551, 393338, 394127, 394917, 395709, 396503,
			397298, 398095, 398893, 399693, 400494, 401297, 402102, 402908, 403716, 404526, 405337, 406150, 406964, 407780,
			408598, 409417, 410238, 411061, 411885, 412711, 413539, 414368, 415199, 416032, 416866, 417702, 418540, 419379,
			420220, 421063, 421907, 422753, 423601, 424450, 425301, 426154, 427009, 427865, 428723, 429583, 430444, 431307,
			432172, 433039, 433907, 434777, 435649, 436523, 437398, 438275, 439154, 440035, 440917, 441801, 442687, 443575,
			444464, 445355, 446248, 447143, 448040, 448938, 449838, 450740, 451644, 452550, 453457, 454366, 455277, 456190,
			457105, 458022, 458940, 459860, 460782, 461706, 462632, 463560, 464489, 465420, 466353, 467288, 468225, 469164,
			470105, 471048, 471992, 472938, 473886, 474836, 475788, 476742, 477698, 478656
	};
	
	/**
	 * Index 5 requires AiGlobalBP._DEBUG_LEVELS to have at least six entries, or loading this
	 * interface fails. SequenceBeanLearning switches on its first, second and third debug flags
	 * when this level is at least 1, 2 and 3 respectively.
	 */
	public static final int _DEBUG_LEVEL = AiGlobalBP._DEBUG_LEVELS[5];
}
