/*
 * Holds fixed tables of integer ids and zero-based positions into them. Every STYLEABLE_ array is
 * filled once by the static initializer when the class is first initialized, and each lists its
 * values in strictly ascending order with no repeats. The ATTR_ constants are plain indexes, and
 * nothing in the code ties one to a particular array, so reading code pairs them itself. For
 * example, position 28 of STYLEABLE_a is its last of 29 entries and yields 2130969040. A wrong
 * pairing gives a different entry or an ArrayIndexOutOfBoundsException.
 */
package resources;

/**
 * Abstract and made up of static members only, so it is not instantiated directly; each table and
 * position is read through the class name.
 */
public abstract class AttributeIds {

    /**
     * Declared final with no initializer, so the compiler demands exactly one assignment to each
     * in the static block below. Final fixes only the reference: the elements of a public array
     * can still be assigned by any code that reaches it, and every reader then sees the change.
     * These are not compile-time constants, so reading one first triggers class initialization.
     */
    public static final int[] STYLEABLE_a;
    public static final int[] STYLEABLE_r;
    public static final int[] STYLEABLE_t;
    public static final int[] STYLEABLE_v;
    public static final int[] STYLEABLE_w;
    public static final int[] STYLEABLE_C;
    public static final int[] STYLEABLE_D;
    public static final int[] STYLEABLE_E;
    public static final int[] STYLEABLE_F;
    public static final int[] STYLEABLE_G;
    public static final int[] STYLEABLE_H;
    public static final int[] STYLEABLE_L;
    public static final int[] STYLEABLE_M;
    public static final int[] STYLEABLE_U;
    public static final int[] STYLEABLE_l0;
    public static final int[] STYLEABLE_n0;
    public static final int[] STYLEABLE_p0;
    public static final int[] STYLEABLE_q0;
    public static final int[] STYLEABLE_r0;
    public static final int[] STYLEABLE_s0;
    public static final int[] STYLEABLE_t0;
    public static final int[] STYLEABLE_u0;
    public static final int[] STYLEABLE_v0;
    public static final int[] STYLEABLE_w0;
    public static final int[] STYLEABLE_x0;
    public static final int[] STYLEABLE_y0;
    public static final int[] STYLEABLE_I0;
    public static final int[] STYLEABLE_J0;
    public static final int[] STYLEABLE_M0;
    public static final int[] STYLEABLE_T0;
    public static final int[] STYLEABLE_r1;
    public static final int[] STYLEABLE_w1;
    public static final int[] STYLEABLE_z1;
    public static final int[] STYLEABLE_A1;
    public static final int[] STYLEABLE_D1;
    public static final int[] STYLEABLE_V1;
    public static final int[] STYLEABLE_W1;
    public static final int[] STYLEABLE_X1;
    public static final int[] STYLEABLE_Y1;
    public static final int[] STYLEABLE_n2;
    public static final int[] STYLEABLE_A2;
    public static final int[] STYLEABLE_e3;
    public static final int[] STYLEABLE_f3;
    public static final int[] STYLEABLE_j3;

    static {
        // 29 entries, positions 0 to 28, all between 2130968678 and 2130969040. Five values
        // (2130968678, 2130968679, 2130968801, 2130968964, 2130969040) also appear in STYLEABLE_w.
        STYLEABLE_a = new int[]{
                2130968678, 2130968679, 2130968680, 2130968723, 2130968724, 2130968725,
                2130968726, 2130968727, 2130968728, 2130968732, 2130968745, 2130968749,
                2130968770, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805,
                2130968814, 2130968819, 2130968848, 2130968880, 2130968897, 2130968913,
                2130968914, 2130968961, 2130968964, 2130969031, 2130969040
        };
        // Single-entry tables accept only position 0; the 16842931 here is also the first value of
        // STYLEABLE_I0.
        STYLEABLE_r = new int[]{16842931};
        STYLEABLE_t = new int[]{16843071};
        // Empty table: its length is 0, a loop over it does nothing, and indexing it at any
        // position, even 0, throws ArrayIndexOutOfBoundsException.
        STYLEABLE_v = new int[]{};
        // Six entries, five of them shared with STYLEABLE_a; 2130968705 at position 2 is the one
        // value not found there.
        STYLEABLE_w = new int[]{
                2130968678, 2130968679, 2130968705, 2130968801,
                2130968964, 2130969040
        };
        // Two entries, so only positions 0 and 1 are valid.
        STYLEABLE_C = new int[]{2130968777, 2130968815};
        // Eight entries: one smaller value at position 0, then seven from the larger range,
        // keeping the ascending order.
        STYLEABLE_D = new int[]{
                16842994, 2130968692, 2130968693, 2130968837, 2130968838, 2130968877,
                2130968942, 2130968943
        };
        // Six entries with the same values in the same order as STYLEABLE_W1, yet the two are
        // separate arrays. Using == between them gives false, and assigning an element of one
        // leaves the other unchanged, though Arrays.equals reports them equal.
        STYLEABLE_E = new int[]{
                16843036, 16843156, 16843157, 16843158, 16843532,
                16843533
        };
        // 16843161 appears in STYLEABLE_F at position 1, in STYLEABLE_G at position 0 and in
        // STYLEABLE_X1 as its only entry. The same value therefore sits at different positions in
        // different tables.
        STYLEABLE_F = new int[]{16842960, 16843161};
        STYLEABLE_G = new int[]{16843161, 16843849, 16843850, 16843851};
        STYLEABLE_H = new int[]{
                16843033, 2130968955, 2130969029, 2130969030
        };
        STYLEABLE_L = new int[]{
                16843074, 2130969026, 2130969027, 2130969028
        };
        // Seven entries; its first value, 16842804, is also the first of STYLEABLE_U.
        STYLEABLE_M = new int[]{
                16842804, 16843117, 16843118, 16843119,
                16843120, 16843666, 16843667
        };
        // 21 entries, positions 0 to 20. Its values 2130968787, 2130968796, 2130969009 and
        // 2130969020 are also the last four entries of STYLEABLE_n2.
        STYLEABLE_U = new int[]{
                16842804, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677,
                2130968753, 2130968754, 2130968755, 2130968756, 2130968758, 2130968759,
                2130968760, 2130968761, 2130968785, 2130968787, 2130968796, 2130968823,
                2130968832, 2130969009, 2130969020
        };
        // 127 entries, positions 0 to 126, by far the largest table. The consecutive run skips
        // values such as 2130968589, 2130968609 and 2130968610, which appear in STYLEABLE_T0
        // instead, so a position cannot be computed by subtracting the first large value. Counting
        // six per row from position 0, position 117 falls on 2130969055.
        STYLEABLE_l0 = new int[]{
                16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579,
                2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585,
                2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592,
                2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
                2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604,
                2130968605, 2130968606, 2130968607, 2130968608, 2130968612, 2130968657,
                2130968658, 2130968659, 2130968660, 2130968672, 2130968684, 2130968685,
                2130968686, 2130968687, 2130968688, 2130968689, 2130968695, 2130968696,
                2130968700, 2130968701, 2130968710, 2130968711, 2130968712, 2130968713,
                2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968720,
                2130968729, 2130968736, 2130968741, 2130968742, 2130968750, 2130968752,
                2130968763, 2130968764, 2130968766, 2130968767, 2130968769, 2130968803,
                2130968812, 2130968833, 2130968834, 2130968835, 2130968836, 2130968839,
                2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845,
                2130968846, 2130968847, 2130968891, 2130968892, 2130968893, 2130968896,
                2130968898, 2130968918, 2130968919, 2130968920, 2130968921, 2130968927,
                2130968932, 2130968934, 2130968935, 2130968947, 2130968948, 2130968973,
                2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015,
                2130969016, 2130969017, 2130969018, 2130969019, 2130969041, 2130969042,
                2130969043, 2130969044, 2130969052, 2130969055, 2130969056, 2130969057,
                2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063,
                2130969064
        };
        // Single entry; only position 0 is valid.
        STYLEABLE_n0 = new int[]{2130968664};
        // Five entries; its first value, 16843173, is also the first of STYLEABLE_x0.
        STYLEABLE_p0 = new int[]{
                16843173, 16843551, 16844359, 2130968665, 2130968822
        };
        STYLEABLE_q0 = new int[]{
                16843015, 2130968690, 2130968697, 2130968698
        };
        STYLEABLE_r0 = new int[]{
                2130968668, 2130968669, 2130968683, 2130968709, 2130968757, 2130968799,
                2130968946, 2130969022
        };
        STYLEABLE_s0 = new int[]{
                2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793,
                2130968794
        };
        // Ten entries: five smaller values, then five larger ones. 2130968796 at position 7 is
        // shared with STYLEABLE_U and STYLEABLE_n2.
        STYLEABLE_t0 = new int[]{
                16844082, 16844083, 16844095, 16844143, 16844144,
                2130968786, 2130968795, 2130968796, 2130968797, 2130969049
        };
        // STYLEABLE_v0 is STYLEABLE_u0 without its middle value 16842960, so 16842961 sits at
        // position 2 in one and position 1 in the other.
        STYLEABLE_u0 = new int[]{16842755, 16842960, 16842961};
        STYLEABLE_v0 = new int[]{16842755, 16842961};
        STYLEABLE_w0 = new int[]{
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051
        };
        STYLEABLE_x0 = new int[]{16843173, 16844052};
        STYLEABLE_y0 = new int[]{
                16842927, 16842948, 16843046, 16843047, 16843048, 2130968749,
                2130968751, 2130968859, 2130968939
        };
        STYLEABLE_I0 = new int[]{
                16842931, 16842996, 16842997, 16843137
        };
        STYLEABLE_J0 = new int[]{16843436, 16843437};
        STYLEABLE_M0 = new int[]{
                16842766, 16842960, 16843156, 16843230, 16843231, 16843232
        };
        // 23 entries, positions 0 to 22. The smaller values end at position 12 with 16843375, and
        // the larger ones start at position 13 with 2130968589.
        STYLEABLE_T0 = new int[]{
                16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
                16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589,
                2130968609, 2130968610, 2130968666, 2130968722, 2130968807, 2130968808,
                2130968883, 2130968938, 2130969045
        };
        STYLEABLE_r1 = new int[]{
                16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
                2130968911, 2130968959
        };
        STYLEABLE_w1 = new int[]{16843126, 16843465, 2130968886};
        STYLEABLE_z1 = new int[]{2130968957};
        STYLEABLE_A1 = new int[]{2130968887, 2130968890};
        // 17 entries, positions 0 to 16: four smaller values, then thirteen larger ones ending in
        // 2130969053.
        STYLEABLE_D1 = new int[]{
                16842970, 16843039, 16843296, 16843364, 2130968704, 2130968721,
                2130968733, 2130968800, 2130968809, 2130968824, 2130968915, 2130968916,
                2130968925, 2130968926, 2130968960, 2130968965, 2130969053
        };
        STYLEABLE_V1 = new int[]{
                16842930, 16843126, 16843131, 16843362, 2130968897
        };
        STYLEABLE_W1 = new int[]{
                16843036, 16843156, 16843157, 16843158, 16843532, 16843533
        };
        STYLEABLE_X1 = new int[]{16843161};
        STYLEABLE_Y1 = new int[]{
                16843044, 16843045, 16843074, 2130968941, 2130968954, 2130968969,
                2130968970, 2130968974, 2130969023, 2130969024, 2130969025, 2130969046,
                2130969047, 2130969048
        };
        // 16 entries, positions 0 to 15; the twelve smaller values come first, at positions 0 to
        // 11.
        STYLEABLE_n2 = new int[]{
                16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
                16843106, 16843107, 16843108, 16843692, 16844165, 2130968787, 2130968796,
                2130969009, 2130969020
        };
        // 30 entries, positions 0 to 29, the second-longest table, so position 29 gives
        // 2130969039. It shares ten values with STYLEABLE_a, among them the run 2130968723 to
        // 2130968728.
        STYLEABLE_A2 = new int[]{
                16842927, 16843072, 2130968691, 2130968706, 2130968707, 2130968723,
                2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968848,
                2130968849, 2130968850, 2130968860, 2130968878, 2130968879, 2130968897,
                2130968961, 2130968962, 2130968963, 2130969031, 2130969032, 2130969033,
                2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039
        };
        STYLEABLE_e3 = new int[]{
                16842752, 16842970, 2130968888, 2130968889, 2130969021
        };
        STYLEABLE_f3 = new int[]{16842964, 2130968681, 2130968682};
        // Three entries; like STYLEABLE_F, STYLEABLE_u0 and STYLEABLE_M0, it contains 16842960.
        STYLEABLE_j3 = new int[]{16842960, 16842994, 16842995};

    }

    // Positions of single attributes within the attribute arrays above.
    public static final int ATTR_A = 4;
    /**
     * Each position is a compile-time constant, so the compiler copies its value into every class
     * that uses it, and a change here reaches a using class only once that class is recompiled.
     * The values run from 0 to 29, except ATTR_m0. Many names share a value; for example ATTR_N,
     * ATTR_N0, ATTR_B1 and ATTR_B2 are all 0. Nothing checks a position when it is used: position
     * 1 on any single-entry table, or position 0 on STYLEABLE_v, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_A0 = 1;
    public static final int ATTR_B = 5;
    public static final int ATTR_B0 = 2;
    public static final int ATTR_B1 = 0;
    public static final int ATTR_B2 = 0;
    public static final int ATTR_C0 = 3;
    public static final int ATTR_C1 = 1;
    public static final int ATTR_C2 = 2;
    public static final int ATTR_D0 = 4;
    public static final int ATTR_D2 = 3;
    public static final int ATTR_E0 = 5;
    public static final int ATTR_E1 = 0;
    public static final int ATTR_E2 = 4;
    public static final int ATTR_F0 = 6;
    public static final int ATTR_F1 = 1;
    public static final int ATTR_F2 = 5;
    public static final int ATTR_G0 = 7;
    public static final int ATTR_G1 = 2;
    public static final int ATTR_G2 = 6;
    public static final int ATTR_H0 = 8;
    public static final int ATTR_H1 = 3;
    public static final int ATTR_H2 = 7;
    public static final int ATTR_I = 1;
    public static final int ATTR_I1 = 4;
    public static final int ATTR_I2 = 8;
    public static final int ATTR_J = 2;
    public static final int ATTR_J1 = 5;
    public static final int ATTR_J2 = 9;
    public static final int ATTR_K = 3;
    public static final int ATTR_K0 = 0;
    public static final int ATTR_K1 = 6;
    public static final int ATTR_K2 = 10;
    public static final int ATTR_L0 = 1;
    public static final int ATTR_L1 = 7;
    public static final int ATTR_L2 = 11;
    public static final int ATTR_M1 = 8;
    public static final int ATTR_M2 = 12;
    public static final int ATTR_N = 0;
    public static final int ATTR_N0 = 0;
    public static final int ATTR_N1 = 9;
    public static final int ATTR_N2 = 13;
    public static final int ATTR_O = 1;
    public static final int ATTR_O0 = 1;
    public static final int ATTR_O1 = 10;
    public static final int ATTR_O2 = 14;
    public static final int ATTR_P = 2;
    public static final int ATTR_P0 = 2;
    public static final int ATTR_P1 = 11;
    public static final int ATTR_P2 = 15;
    public static final int ATTR_Q = 3;
    public static final int ATTR_Q0 = 3;
    public static final int ATTR_Q1 = 12;
    public static final int ATTR_Q2 = 16;
    public static final int ATTR_R = 4;
    public static final int ATTR_R0 = 4;
    public static final int ATTR_R1 = 13;
    public static final int ATTR_R2 = 17;
    public static final int ATTR_S = 5;
    public static final int ATTR_S0 = 5;
    public static final int ATTR_S1 = 14;
    public static final int ATTR_S2 = 18;
    public static final int ATTR_T = 6;
    public static final int ATTR_T1 = 15;
    public static final int ATTR_T2 = 19;
    public static final int ATTR_U0 = 0;
    public static final int ATTR_U1 = 16;
    public static final int ATTR_U2 = 20;
    public static final int ATTR_V = 1;
    public static final int ATTR_V0 = 1;
    public static final int ATTR_V2 = 21;
    public static final int ATTR_W = 2;
    public static final int ATTR_W0 = 2;
    public static final int ATTR_W2 = 22;
    public static final int ATTR_X = 3;
    public static final int ATTR_X0 = 3;
    public static final int ATTR_X2 = 23;
    public static final int ATTR_Y = 4;
    public static final int ATTR_Y0 = 4;
    public static final int ATTR_Y2 = 24;
    public static final int ATTR_Z = 5;
    public static final int ATTR_Z0 = 5;
    public static final int ATTR_Z1 = 0;
    public static final int ATTR_Z2 = 25;
    public static final int ATTR_a0 = 6;
    public static final int ATTR_a1 = 6;
    public static final int ATTR_a2 = 1;
    public static final int ATTR_a3 = 26;
    public static final int ATTR_b = 0;
    public static final int ATTR_b0 = 7;
    public static final int ATTR_b1 = 7;
    public static final int ATTR_b2 = 2;
    public static final int ATTR_b3 = 27;
    public static final int ATTR_c = 1;
    public static final int ATTR_c0 = 8;
    public static final int ATTR_c1 = 8;
    public static final int ATTR_c2 = 3;
    public static final int ATTR_c3 = 28;
    public static final int ATTR_d = 2;
    public static final int ATTR_d0 = 9;
    public static final int ATTR_d1 = 9;
    public static final int ATTR_d2 = 4;
    /**
     * 29 is in range only for STYLEABLE_A2 (30 entries, last value 2130969039) and STYLEABLE_l0.
     * On STYLEABLE_a, which stops at position 28, it throws.
     */
    public static final int ATTR_d3 = 29;
    public static final int ATTR_e = 3;
    public static final int ATTR_e0 = 10;
    public static final int ATTR_e1 = 10;
    public static final int ATTR_e2 = 5;
    public static final int ATTR_f = 7;
    public static final int ATTR_f0 = 11;
    public static final int ATTR_f1 = 11;
    public static final int ATTR_f2 = 6;
    public static final int ATTR_g = 9;
    public static final int ATTR_g0 = 12;
    public static final int ATTR_g1 = 12;
    public static final int ATTR_g2 = 7;
    public static final int ATTR_g3 = 0;
    public static final int ATTR_h = 10;
    public static final int ATTR_h0 = 13;
    public static final int ATTR_h1 = 13;
    public static final int ATTR_h2 = 8;
    public static final int ATTR_h3 = 1;
    public static final int ATTR_i = 13;
    public static final int ATTR_i0 = 14;
    public static final int ATTR_i1 = 14;
    public static final int ATTR_i2 = 9;
    public static final int ATTR_i3 = 2;
    public static final int ATTR_j = 15;
    public static final int ATTR_j0 = 17;
    public static final int ATTR_j1 = 15;
    public static final int ATTR_j2 = 10;
    public static final int ATTR_k = 17;
    public static final int ATTR_k0 = 18;
    public static final int ATTR_k1 = 16;
    public static final int ATTR_k2 = 11;
    public static final int ATTR_k3 = 0;
    public static final int ATTR_l = 20;
    public static final int ATTR_l1 = 17;
    public static final int ATTR_l2 = 12;
    public static final int ATTR_l3 = 1;
    public static final int ATTR_m = 22;
    /**
     * 117 is the only position above 29, and only STYLEABLE_l0, with 127 entries, is long enough
     * for it. There it selects 2130969055; on any other table it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_m0 = 117;
    public static final int ATTR_m1 = 18;
    public static final int ATTR_m2 = 13;
    public static final int ATTR_m3 = 2;
    public static final int ATTR_n = 25;
    public static final int ATTR_n1 = 19;
    public static final int ATTR_o = 26;
    public static final int ATTR_o0 = 0;
    public static final int ATTR_o1 = 20;
    public static final int ATTR_o2 = 0;
    public static final int ATTR_p = 27;
    public static final int ATTR_p1 = 21;
    public static final int ATTR_p2 = 1;
    public static final int ATTR_q = 28;
    public static final int ATTR_q1 = 22;
    public static final int ATTR_q2 = 2;
    public static final int ATTR_r2 = 3;
    public static final int ATTR_s = 0;
    public static final int ATTR_s1 = 1;
    public static final int ATTR_s2 = 4;
    public static final int ATTR_t1 = 5;
    public static final int ATTR_t2 = 5;
    public static final int ATTR_u = 0;
    public static final int ATTR_u1 = 7;
    public static final int ATTR_u2 = 10;
    public static final int ATTR_v1 = 8;
    public static final int ATTR_v2 = 11;
    public static final int ATTR_w2 = 12;
    public static final int ATTR_x = 0;
    public static final int ATTR_x1 = 0;
    public static final int ATTR_x2 = 13;
    public static final int ATTR_y = 2;
    public static final int ATTR_y1 = 2;
    public static final int ATTR_y2 = 14;
    public static final int ATTR_z = 3;
    public static final int ATTR_z0 = 0;
    public static final int ATTR_z2 = 15;
}
