/*
 * Runs one fixed boolean circuit over the word-sized fields of a CipherState object, with one AND,
 * OR, XOR or AND-NOT step per statement and no loops or branches. The class stores the CipherState
 * given to its constructor and does all its work through it; initialize does nothing, and
 * transform runs the circuit from top to bottom. Many fields are reused as scratch and overwritten
 * several times, and some are updated as field = term ^ field. A field's value at any point
 * therefore depends on every statement above it, and the statements cannot be reordered. These
 * operators act on each bit separately, so every bit position of the fields is computed as its own
 * independent copy of the circuit.
 */
package unnamed;

/**
 * Holds no data besides the CipherState reference, so instances built on the same CipherState
 * object read and write the same fields.
 */
final class BitsliceRoundFunction implements BlockTransform {
	/**
	 * The reference is stored as given, not copied. Every change transform makes is seen by any
	 * other holder of the same object, and values left here carry over into the next call.
	 */
	private final CipherState cipherState;
	/**
	 * There is no null check: a null argument is accepted here and fails with a
	 * NullPointerException only when transform first touches a field.
	 */
	BitsliceRoundFunction(CipherState cs) {
		cipherState = cs;
	}
	/**
	 * Has an empty body, so calling it before transform or between calls changes no state; the
	 * fields transform reads must already hold their values.
	 */
	@Override
	public void initialize() {
	}
	/* One bitsliced round over the shared state words; the byte arrays are not read here. */
	@Override
	public final void transform(byte[] plaintext, byte[] out) {
		// x83 is built from the entry values of x81, x164 and x140 and then XORed into x31. Both
		// x81 and x140 are overwritten further down, so this step must come before those
		// reassignments.
		cipherState.x83 = cipherState.x81 ^ cipherState.x83;
		// x164 & ~x83 keeps the bits of x164 where x83 is 0. With low bits x164 = 1100 and x83 =
		// 1010 the result is 0100. The same AND-NOT form recurs throughout the circuit.
		cipherState.x83 = cipherState.x164 & (~cipherState.x83);
		cipherState.x83 = cipherState.x140 ^ cipherState.x83;
		cipherState.x31 = cipherState.x83 ^ cipherState.x31;
		// Every later read of x31 sees the word after the XOR above. From here x83 is reused as
		// scratch and holds x15 | x31.
		cipherState.x83 = cipherState.x15 | cipherState.x31;
		// The entry value of x140 has already been consumed, so x140 can be reused; it now holds
		// x63 | x31.
		cipherState.x140 = cipherState.x63 | cipherState.x31;
		// x81 now holds x31 & x63, and x18 narrows it further by x39. x18 is next touched when it
		// is masked by x55.
		cipherState.x81 = cipherState.x31 & cipherState.x63;
		cipherState.x18 = cipherState.x39 & cipherState.x81;
		// x155 = x63 ^ x31 is the base for the next several terms. It stays valid until it is
		// recomputed below from x39 and x31.
		cipherState.x155 = cipherState.x63 ^ cipherState.x31;
		cipherState.x153 = cipherState.x39 & (~cipherState.x155);
		// Uses x140 as x63 | x31 from above, so x153 = (x63 | x31) ^ (x39 & ~x155).
		cipherState.x153 = cipherState.x140 ^ cipherState.x153;
		cipherState.x48 = cipherState.x39 & cipherState.x155;
		// x155 ^ (x39 & x155) equals x155 & ~x39. A bit set in both gives 1 ^ 1 = 0, and a bit set
		// only in x155 gives 1 ^ 0 = 1.
		cipherState.x48 = cipherState.x155 ^ cipherState.x48;
		cipherState.x160 = cipherState.x39 & (~cipherState.x155);
		cipherState.x95 = cipherState.x155 ^ cipherState.x39;
		cipherState.x58 = cipherState.x39 & (~cipherState.x31);
		cipherState.x178 = cipherState.x39 & cipherState.x31;
		// Must read x140 while it still holds x63 | x31, because the next two steps overwrite
		// x140.
		cipherState.x178 = cipherState.x140 ^ cipherState.x178;
		cipherState.x140 = cipherState.x39 & cipherState.x31;
		// With x81 = x31 & x63, this gives x140 = x31 & (x63 ^ x39). x140 keeps this value until
		// it is masked by x55 after x55 is updated.
		cipherState.x140 = cipherState.x81 ^ cipherState.x140;
		// x81 is reused, since its x31 & x63 value was last read in the step above. x7 later masks
		// this new value.
		cipherState.x81 = cipherState.x31 & cipherState.x15;
		cipherState.x179 = cipherState.x63 & (~cipherState.x31);
		cipherState.x180 = cipherState.x39 & (~cipherState.x179);
		// Because x179 = x63 & ~x31, x181 here equals x63 | x31, the same value x140 held a few
		// steps earlier.
		cipherState.x181 = cipherState.x179 | cipherState.x31;
		cipherState.x182 = cipherState.x39 & cipherState.x181;
		cipherState.x182 = cipherState.x179 ^ cipherState.x182;
		// x147 is updated by XOR with its own previous value, so its entry value affects the
		// result.
		cipherState.x147 = cipherState.x181 ^ cipherState.x147;
		// x181 is narrowed to x39 & (x63 | x31) and then combined with x155 while x155 is still
		// x63 ^ x31; x155 is recomputed right after.
		cipherState.x181 = cipherState.x39 & cipherState.x181;
		cipherState.x181 = cipherState.x155 ^ cipherState.x181;
		// Same expression as x180 earlier (x39 & ~x179). It is stored separately because x180 is
		// changed by XOR below, while x179 later takes x55 by OR.
		cipherState.x179 = cipherState.x39 & (~cipherState.x179);
		cipherState.x155 = cipherState.x39 & cipherState.x31;
		// x155 becomes x63 ^ (x39 & x31); its earlier x63 ^ x31 value was last read in the step
		// above.
		cipherState.x155 = cipherState.x63 ^ cipherState.x155;
		cipherState.x183 = cipherState.x39 & (~cipherState.x31);
		cipherState.x184 = cipherState.x31 & (~cipherState.x63);
		// Since x184 = x31 & ~x63, x31 & ~x184 simplifies to x31 & x63. For example, x31 = 1100
		// and x63 = 1010 give x184 = 0100 and x185 = 1000.
		cipherState.x185 = cipherState.x31 & (~cipherState.x184);
		cipherState.x180 = cipherState.x185 ^ cipherState.x180;
		cipherState.x85 = cipherState.x185 ^ cipherState.x85;
		cipherState.x185 = cipherState.x39 & (~cipherState.x184);
		// x184 ^ (x39 & ~x184) equals x184 | x39: where x184 is 1 the AND term is 0, and where
		// x184 is 0 the result is x39.
		cipherState.x185 = cipherState.x184 ^ cipherState.x185;
		cipherState.x183 = cipherState.x184 ^ cipherState.x183;
		cipherState.x186 = cipherState.x39 & (~cipherState.x184);
		cipherState.x186 = cipherState.x31 ^ cipherState.x186;
		// x187 stays unchanged until the block driven by the updated x55 combines it further.
		cipherState.x187 = cipherState.x184 ^ cipherState.x39;
		// Starts a chain that XORs x24 into x145 and feeds the result into x107 and then x37. x24
		// is read here with its entry value and is rewritten much later.
		cipherState.x145 = cipherState.x24 ^ cipherState.x145;
		cipherState.x188 = cipherState.x145 & cipherState.x149;
		cipherState.x188 = cipherState.x62 ^ cipherState.x188;
		// The inverted term has its bits cleared wherever x40 is 0; x40 still holds its entry
		// value here.
		cipherState.x188 = cipherState.x40 & (~cipherState.x188);
		cipherState.x188 = cipherState.x170 ^ cipherState.x188;
		cipherState.x107 = cipherState.x188 ^ cipherState.x107;
		// x107 accumulates x188, and x37 accumulates the new x107, so a change to either carries
		// into everything derived from x37 later.
		cipherState.x37 = cipherState.x107 ^ cipherState.x37;
		cipherState.x120 = cipherState.x145 ^ cipherState.x120;
		cipherState.x120 = cipherState.x40 & (~cipherState.x120);
		cipherState.x120 = cipherState.x77 ^ cipherState.x120;
		// Reads x32 before it is reassigned near the middle of the circuit; moving this step past
		// that point would mask with a different word.
		cipherState.x120 = cipherState.x120 & (~cipherState.x32);
		cipherState.x25 = cipherState.x145 ^ cipherState.x25;
		cipherState.x103 = cipherState.x25 ^ cipherState.x103;
		cipherState.x120 = cipherState.x103 ^ cipherState.x120;
		// x89 now carries the result of this chain and is used afterwards as a gate in many AND
		// and AND-NOT steps.
		cipherState.x89 = cipherState.x120 ^ cipherState.x89;
		// x0 and x129 are read with their entry values. x129 is updated later, and reads after
		// that see the new word. The masked x0 is reused when x169, x19 and x71 are built.
		cipherState.x0 = cipherState.x0 & (~cipherState.x129);
		cipherState.x169 = cipherState.x0 ^ cipherState.x169;
		cipherState.x109 = cipherState.x169 ^ cipherState.x109;
		cipherState.x109 = cipherState.x75 & (~cipherState.x109);
		cipherState.x109 = cipherState.x16 ^ cipherState.x109;
		// x42 is updated here and again later in the circuit; every term between the two updates
		// uses this first result.
		cipherState.x42 = cipherState.x109 ^ cipherState.x42;
		cipherState.x109 = cipherState.x152 ^ cipherState.x42;
		cipherState.x80 = cipherState.x42 & (~cipherState.x80);
		// Several terms in this stretch follow one pattern: mask a field by x42, XOR it with
		// another field, gate it by x26, then OR it with x124 or clear bits by it. Each field is
		// overwritten in place, so its entry value is consumed at its first use.
		cipherState.x141 = cipherState.x42 & cipherState.x141;
		cipherState.x141 = cipherState.x151 ^ cipherState.x141;
		cipherState.x141 = cipherState.x26 & (~cipherState.x141);
		cipherState.x151 = cipherState.x42 & (~cipherState.x34);
		cipherState.x151 = cipherState.x13 ^ cipherState.x151;
		cipherState.x151 = cipherState.x26 & cipherState.x151;
		cipherState.x13 = cipherState.x42 & cipherState.x50;
		cipherState.x13 = cipherState.x59 ^ cipherState.x13;
		cipherState.x144 = cipherState.x42 & cipherState.x144;
		cipherState.x144 = cipherState.x26 & cipherState.x144;
		cipherState.x144 = cipherState.x80 ^ cipherState.x144;
		// OR with x124 sets every bit where x124 is 1, whatever the term holds. x124 is read here
		// with its entry value and is updated later by an XOR.
		cipherState.x144 = cipherState.x124 | cipherState.x144;
		cipherState.x78 = cipherState.x42 & cipherState.x78;
		cipherState.x78 = cipherState.x138 ^ cipherState.x78;
		cipherState.x27 = cipherState.x42 & cipherState.x27;
		cipherState.x27 = cipherState.x26 & (~cipherState.x27);
		cipherState.x165 = cipherState.x42 & (~cipherState.x165);
		cipherState.x165 = cipherState.x152 ^ cipherState.x165;
		cipherState.x165 = cipherState.x26 & (~cipherState.x165);
		cipherState.x165 = cipherState.x78 ^ cipherState.x165;
		cipherState.x165 = cipherState.x124 | cipherState.x165;
		cipherState.x52 = cipherState.x42 & (~cipherState.x52);
		cipherState.x52 = cipherState.x137 ^ cipherState.x52;
		cipherState.x141 = cipherState.x52 ^ cipherState.x141;
		cipherState.x165 = cipherState.x141 ^ cipherState.x165;
		// x7 is updated by XOR with x165, which has accumulated x141 and, through it, x52. The
		// next steps derive combinations of the new x7 and x37.
		cipherState.x7 = cipherState.x165 ^ cipherState.x7;
		// x81 here is x31 & x15, so the result is x7 & ~(x31 & x15).
		cipherState.x81 = cipherState.x7 & (~cipherState.x81);
		// Five combinations of x7 and x37 follow. With x7 = 1100 and x37 = 1010 they give x165 =
		// 0100, x141 = 1110, x52 = x141 & ~x37 = 0100, x137 = 1000 and x78 = 0010. x52 and x165
		// hold the same value at this point.
		cipherState.x165 = cipherState.x7 & (~cipherState.x37);
		cipherState.x141 = cipherState.x37 | cipherState.x7;
		cipherState.x52 = cipherState.x141 & (~cipherState.x37);
		cipherState.x137 = cipherState.x7 & cipherState.x37;
		cipherState.x78 = cipherState.x37 & (~cipherState.x7);
		// Builds a term from x42, x106 and x79, then combines it with x151, x124 and the x110 term
		// before folding it into x47.
		cipherState.x79 = cipherState.x42 & cipherState.x79;
		cipherState.x79 = cipherState.x106 ^ cipherState.x79;
		cipherState.x151 = cipherState.x79 ^ cipherState.x151;
		cipherState.x151 = cipherState.x124 | cipherState.x151;
		cipherState.x110 = cipherState.x42 & (~cipherState.x110);
		cipherState.x110 = cipherState.x116 ^ cipherState.x110;
		cipherState.x110 = cipherState.x26 & cipherState.x110;
		cipherState.x110 = cipherState.x13 ^ cipherState.x110;
		cipherState.x151 = cipherState.x110 ^ cipherState.x151;
		cipherState.x47 = cipherState.x151 ^ cipherState.x47;
		// x85 here is x185 ^ x85 from the start, so the new x85 is x47 with the bits of that term
		// cleared.
		cipherState.x85 = cipherState.x47 & (~cipherState.x85);
		cipherState.x166 = cipherState.x42 & cipherState.x166;
		cipherState.x166 = cipherState.x35 ^ cipherState.x166;
		cipherState.x166 = cipherState.x26 & cipherState.x166;
		cipherState.x166 = cipherState.x109 ^ cipherState.x166;
		cipherState.x142 = cipherState.x42 & (~cipherState.x142);
		cipherState.x142 = cipherState.x118 ^ cipherState.x142;
		cipherState.x73 = cipherState.x42 & (~cipherState.x73);
		cipherState.x73 = cipherState.x69 ^ cipherState.x73;
		cipherState.x73 = cipherState.x26 & (~cipherState.x73);
		cipherState.x73 = cipherState.x142 ^ cipherState.x73;
		// Clears bits where x124 is set, then XORs in x166; the result is folded into x161 next.
		cipherState.x73 = cipherState.x73 & (~cipherState.x124);
		cipherState.x73 = cipherState.x166 ^ cipherState.x73;

		cipherState.x161 = cipherState.x73 ^ cipherState.x161;
		// x73 is reused as scratch and now holds the updated x161 OR'ed with x134.
		cipherState.x73 = cipherState.x161 | cipherState.x134;
		// x3 uses the updated x42 and the entry value of x138, which is reassigned soon after.
		cipherState.x3 = cipherState.x3 & (~cipherState.x42);
		cipherState.x3 = cipherState.x138 ^ cipherState.x3;
		cipherState.x27 = cipherState.x3 ^ cipherState.x27;
		cipherState.x144 = cipherState.x27 ^ cipherState.x144;
		// x21 is updated by XOR and is read again later when it is masked by x29.
		cipherState.x21 = cipherState.x144 ^ cipherState.x21;
		cipherState.x19 = cipherState.x19 & (~cipherState.x0);
		// x117 is read with its entry value. It is rewritten later, and many terms are then built
		// from the new value.
		cipherState.x19 = cipherState.x117 & (~cipherState.x19);
		cipherState.x19 = cipherState.x131 ^ cipherState.x19;
		cipherState.x128 = cipherState.x19 ^ cipherState.x128;
		// x38 is updated here and again near the end; the long run of terms below reads this first
		// updated value.
		cipherState.x38 = cipherState.x128 ^ cipherState.x38;
		cipherState.x128 = cipherState.x38 & (~cipherState.x66);
		cipherState.x128 = cipherState.x43 ^ cipherState.x128;
		// x19 must read x128 before the next step ORs x54 into it; swapping the two steps would
		// change x19.
		cipherState.x19 = cipherState.x128 & (~cipherState.x54);
		cipherState.x128 = cipherState.x54 | cipherState.x128;
		// x131 is reassigned to x157 ^ x38 after its entry value was consumed by the x19 chain
		// above.
		cipherState.x131 = cipherState.x157 ^ cipherState.x38;
		cipherState.x144 = cipherState.x131 & (~cipherState.x54);
		cipherState.x111 = cipherState.x131 ^ cipherState.x111;
		cipherState.x27 = cipherState.x125 ^ cipherState.x38;
		cipherState.x27 = cipherState.x27 & (~cipherState.x54);
		cipherState.x3 = cipherState.x38 & cipherState.x164;
		cipherState.x3 = cipherState.x43 ^ cipherState.x3;
		cipherState.x88 = cipherState.x88 | cipherState.x38;
		cipherState.x88 = cipherState.x17 ^ cipherState.x88;
		cipherState.x143 = cipherState.x38 | cipherState.x143;
		cipherState.x143 = cipherState.x104 ^ cipherState.x143;
		// OR with x132 sets those bits whatever the term holds. Several terms in this block are
		// OR'ed with or cleared by x132 before they are gated by x56.
		cipherState.x143 = cipherState.x132 | cipherState.x143;
		cipherState.x104 = cipherState.x57 ^ cipherState.x38;
		cipherState.x100 = cipherState.x104 ^ cipherState.x100;
		cipherState.x104 = cipherState.x38 & (~cipherState.x164);
		cipherState.x104 = cipherState.x157 ^ cipherState.x104;
		cipherState.x90 = cipherState.x90 | cipherState.x38;
		cipherState.x90 = cipherState.x96 ^ cipherState.x90;
		cipherState.x17 = cipherState.x68 | cipherState.x38;
		cipherState.x17 = cipherState.x132 | cipherState.x17;
		cipherState.x138 = cipherState.x38 & cipherState.x43;
		cipherState.x166 = cipherState.x138 & (~cipherState.x54);
		cipherState.x142 = cipherState.x38 & cipherState.x30;
		// x30 ^ (x38 & x30) equals x30 & ~x38. For example, x30 = 1100 and x38 = 1010 give 1000 ^
		// 1100 = 0100.
		cipherState.x142 = cipherState.x30 ^ cipherState.x142;
		cipherState.x144 = cipherState.x142 ^ cipherState.x144;
		cipherState.x142 = cipherState.x38 & (~cipherState.x91);
		cipherState.x142 = cipherState.x43 ^ cipherState.x142;
		cipherState.x19 = cipherState.x142 ^ cipherState.x19;
		// x76 is read with its entry value throughout this block; x76 is rewritten near the middle
		// of the circuit.
		cipherState.x19 = cipherState.x76 | cipherState.x19;
		cipherState.x146 = cipherState.x38 & cipherState.x146;
		cipherState.x146 = cipherState.x126 ^ cipherState.x146;
		cipherState.x142 = cipherState.x133 & (~cipherState.x38);
		cipherState.x142 = cipherState.x92 ^ cipherState.x142;
		cipherState.x142 = cipherState.x142 & (~cipherState.x132);
		cipherState.x142 = cipherState.x113 ^ cipherState.x142;
		cipherState.x142 = cipherState.x56 & (~cipherState.x142);
		cipherState.x142 = cipherState.x100 ^ cipherState.x142;
		// x112 is updated by XOR and is later used to gate or OR several terms built from x117 and
		// x115.
		cipherState.x112 = cipherState.x142 ^ cipherState.x112;
		cipherState.x142 = cipherState.x38 & cipherState.x30;
		cipherState.x142 = cipherState.x142 & (~cipherState.x54);
		cipherState.x100 = cipherState.x38 & (~cipherState.x30);
		cipherState.x100 = cipherState.x43 ^ cipherState.x100;
		cipherState.x100 = cipherState.x100 & (~cipherState.x54);
		cipherState.x100 = cipherState.x104 ^ cipherState.x100;
		cipherState.x100 = cipherState.x100 & (~cipherState.x76);
		cipherState.x100 = cipherState.x3 ^ cipherState.x100;
		// OR with x46 sets those bits in x100; x100 is then combined with x19 and folded into x9.
		cipherState.x100 = cipherState.x46 | cipherState.x100;
		cipherState.x3 = cipherState.x38 & cipherState.x126;
		cipherState.x17 = cipherState.x3 ^ cipherState.x17;
		cipherState.x17 = cipherState.x56 & cipherState.x17;
		// x3 is computed for the third time in this block and is read right away by x104 and x142,
		// and later by x125. Its previous value, x38 & x126, was consumed by x17.
		cipherState.x3 = cipherState.x38 & (~cipherState.x164);
		cipherState.x3 = cipherState.x139 ^ cipherState.x3;
		cipherState.x104 = cipherState.x54 | cipherState.x3;
		cipherState.x142 = cipherState.x3 ^ cipherState.x142;
		cipherState.x150 = cipherState.x150 | cipherState.x38;
		cipherState.x150 = cipherState.x87 ^ cipherState.x150;
		cipherState.x150 = cipherState.x150 & (~cipherState.x132);
		cipherState.x150 = cipherState.x88 ^ cipherState.x150;
		cipherState.x88 = cipherState.x38 & cipherState.x164;
		cipherState.x88 = cipherState.x139 ^ cipherState.x88;
		// x27 chains x88, x76, x144 and x46 here. It is folded into x61 only after the x128 chain
		// finishes.
		cipherState.x27 = cipherState.x88 ^ cipherState.x27;
		cipherState.x27 = cipherState.x76 | cipherState.x27;
		cipherState.x27 = cipherState.x144 ^ cipherState.x27;
		cipherState.x27 = cipherState.x27 | cipherState.x46;
		cipherState.x144 = cipherState.x38 & cipherState.x157;
		cipherState.x144 = cipherState.x139 ^ cipherState.x144;
		cipherState.x65 = cipherState.x38 & cipherState.x65;
		cipherState.x65 = cipherState.x70 ^ cipherState.x65;
		cipherState.x143 = cipherState.x65 ^ cipherState.x143;
		// x65 is reused after its previous value was folded into x143. The new value feeds x148,
		// x166 and x91.
		cipherState.x65 = cipherState.x38 & (~cipherState.x139);
		cipherState.x65 = cipherState.x157 ^ cipherState.x65;
		cipherState.x148 = cipherState.x65 ^ cipherState.x148;
		cipherState.x166 = cipherState.x65 ^ cipherState.x166;
		cipherState.x166 = cipherState.x166 & (~cipherState.x76);
		cipherState.x57 = cipherState.x57 | cipherState.x38;
		cipherState.x57 = cipherState.x70 ^ cipherState.x57;
		cipherState.x57 = cipherState.x132 | cipherState.x57;
		cipherState.x57 = cipherState.x90 ^ cipherState.x57;
		cipherState.x57 = cipherState.x56 & cipherState.x57;
		cipherState.x57 = cipherState.x143 ^ cipherState.x57;
		// x51 is updated by XOR with the x57 chain; x57 is then reused immediately as scratch.
		cipherState.x51 = cipherState.x57 ^ cipherState.x51;
		cipherState.x57 = cipherState.x38 & cipherState.x30;
		cipherState.x57 = cipherState.x91 ^ cipherState.x57;
		cipherState.x91 = cipherState.x54 & (~cipherState.x57);
		cipherState.x91 = cipherState.x65 ^ cipherState.x91;
		cipherState.x91 = cipherState.x91 & (~cipherState.x76);
		cipherState.x91 = cipherState.x142 ^ cipherState.x91;
		// OR with x46 sets those bits. This x91 is combined with x125 later, before it is folded
		// into x121.
		cipherState.x91 = cipherState.x46 | cipherState.x91;
		cipherState.x57 = cipherState.x54 | cipherState.x57;
		cipherState.x57 = cipherState.x138 ^ cipherState.x57;
		cipherState.x57 = cipherState.x76 | cipherState.x57;
		cipherState.x57 = cipherState.x148 ^ cipherState.x57;
		cipherState.x57 = cipherState.x57 & (~cipherState.x46);
		cipherState.x148 = cipherState.x38 & (~cipherState.x66);
		cipherState.x148 = cipherState.x54 | cipherState.x148;
		cipherState.x148 = cipherState.x144 ^ cipherState.x148;
		cipherState.x19 = cipherState.x148 ^ cipherState.x19;
		cipherState.x100 = cipherState.x19 ^ cipherState.x100;
		// x9 is updated by XOR; the following steps derive combinations of x9 with x134 and x63.
		cipherState.x9 = cipherState.x100 ^ cipherState.x9;
		cipherState.x100 = cipherState.x9 ^ cipherState.x134;
		cipherState.x19 = cipherState.x100 & (~cipherState.x63);
		// x148 and x138 receive the same value, x134 & ~x9, and then change separately; x144 masks
		// it further by x63.
		cipherState.x148 = cipherState.x134 & (~cipherState.x9);
		cipherState.x144 = cipherState.x148 & cipherState.x63;
		cipherState.x138 = cipherState.x134 & (~cipherState.x9);
		cipherState.x142 = cipherState.x134 & cipherState.x9;
		// x9 ^ (x134 & x9) equals x9 & ~x134. With x9 = 1100 and x134 = 1010, 1000 ^ 1100 = 0100.
		cipherState.x142 = cipherState.x9 ^ cipherState.x142;
		cipherState.x19 = cipherState.x142 ^ cipherState.x19;
		cipherState.x19 = cipherState.x89 & (~cipherState.x19);
		cipherState.x133 = cipherState.x38 & (~cipherState.x133);
		cipherState.x133 = cipherState.x126 ^ cipherState.x133;
		cipherState.x133 = cipherState.x132 | cipherState.x133;
		cipherState.x133 = cipherState.x146 ^ cipherState.x133;
		cipherState.x133 = cipherState.x56 & (~cipherState.x133);
		cipherState.x133 = cipherState.x150 ^ cipherState.x133;
		// x55 is updated by XOR. The next block combines it with the x31, x39 and x63 terms
		// computed at the start.
		cipherState.x55 = cipherState.x133 ^ cipherState.x55;
		// x140 still holds x31 & (x63 ^ x39) from the start and is masked by the new x55 here.
		cipherState.x140 = cipherState.x140 & cipherState.x55;
		cipherState.x140 = cipherState.x153 ^ cipherState.x140;
		cipherState.x140 = cipherState.x47 & (~cipherState.x140);
		cipherState.x179 = cipherState.x55 | cipherState.x179;
		cipherState.x179 = cipherState.x153 ^ cipherState.x179;
		cipherState.x85 = cipherState.x179 ^ cipherState.x85;
		cipherState.x58 = cipherState.x58 & (~cipherState.x55);
		cipherState.x58 = cipherState.x147 ^ cipherState.x58;
		cipherState.x58 = cipherState.x47 & cipherState.x58;
		cipherState.x179 = cipherState.x180 & cipherState.x55;
		cipherState.x179 = cipherState.x160 ^ cipherState.x179;
		cipherState.x140 = cipherState.x179 ^ cipherState.x140;
		cipherState.x140 = cipherState.x89 & (~cipherState.x140);
		cipherState.x140 = cipherState.x85 ^ cipherState.x140;
		// x86 is updated by XOR and later gates the terms built from x24.
		cipherState.x86 = cipherState.x140 ^ cipherState.x86;
		cipherState.x140 = cipherState.x55 & cipherState.x147;
		cipherState.x140 = cipherState.x63 ^ cipherState.x140;
		cipherState.x187 = cipherState.x55 & (~cipherState.x187);
		cipherState.x187 = cipherState.x8 ^ cipherState.x187;
		cipherState.x187 = cipherState.x47 & (~cipherState.x187);
		cipherState.x184 = cipherState.x184 & cipherState.x55;
		cipherState.x184 = cipherState.x182 ^ cipherState.x184;
		cipherState.x184 = cipherState.x47 & (~cipherState.x184);
		cipherState.x184 = cipherState.x140 ^ cipherState.x184;
		cipherState.x140 = cipherState.x183 & cipherState.x55;
		cipherState.x140 = cipherState.x185 ^ cipherState.x140;
		cipherState.x140 = cipherState.x47 & cipherState.x140;
		cipherState.x185 = cipherState.x55 | cipherState.x63;
		cipherState.x185 = cipherState.x95 ^ cipherState.x185;
		cipherState.x182 = cipherState.x55 & (~cipherState.x95);
		cipherState.x182 = cipherState.x155 ^ cipherState.x182;
		cipherState.x182 = cipherState.x47 & cipherState.x182;
		cipherState.x182 = cipherState.x185 ^ cipherState.x182;
		cipherState.x186 = cipherState.x186 & (~cipherState.x55);
		cipherState.x186 = cipherState.x147 ^ cipherState.x186;
		cipherState.x180 = cipherState.x55 & (~cipherState.x180);
		cipherState.x180 = cipherState.x63 ^ cipherState.x180;
		cipherState.x187 = cipherState.x180 ^ cipherState.x187;
		cipherState.x187 = cipherState.x89 & (~cipherState.x187);
		cipherState.x187 = cipherState.x182 ^ cipherState.x187;
		// x56 is read with its entry value here; x56 is reassigned later. The final x187 is
		// combined with x22 and x14 further down.
		cipherState.x187 = cipherState.x187 ^ cipherState.x56;
		cipherState.x178 = cipherState.x55 & (~cipherState.x178);
		cipherState.x178 = cipherState.x95 ^ cipherState.x178;
		cipherState.x58 = cipherState.x178 ^ cipherState.x58;
		cipherState.x18 = cipherState.x18 & cipherState.x55;
		cipherState.x18 = cipherState.x48 ^ cipherState.x18;
		cipherState.x140 = cipherState.x18 ^ cipherState.x140;
		cipherState.x140 = cipherState.x89 & (~cipherState.x140);
		cipherState.x140 = cipherState.x184 ^ cipherState.x140;
		// x10 is updated by XOR with the x140 chain, which was gated by x89 and combined with
		// x184.
		cipherState.x10 = cipherState.x140 ^ cipherState.x10;
		cipherState.x183 = cipherState.x183 & cipherState.x55;
		cipherState.x183 = cipherState.x181 ^ cipherState.x183;
		cipherState.x183 = cipherState.x47 & (~cipherState.x183);
		cipherState.x183 = cipherState.x186 ^ cipherState.x183;
		cipherState.x183 = cipherState.x89 & cipherState.x183;
		cipherState.x183 = cipherState.x58 ^ cipherState.x183;
		// x124 is updated here. Earlier reads used its entry value, and reads after this point,
		// such as those in the x26 and x42 block at the end, see the new word.
		cipherState.x124 = cipherState.x183 ^ cipherState.x124;
		cipherState.x96 = cipherState.x38 & (~cipherState.x96);
		cipherState.x96 = cipherState.x68 ^ cipherState.x96;
		cipherState.x96 = cipherState.x96 & (~cipherState.x132);
		cipherState.x68 = cipherState.x38 & (~cipherState.x30);
		cipherState.x68 = cipherState.x139 ^ cipherState.x68;
		cipherState.x68 = cipherState.x68 & cipherState.x54;
		cipherState.x68 = cipherState.x131 ^ cipherState.x68;
		cipherState.x131 = cipherState.x38 & (~cipherState.x164);
		cipherState.x131 = cipherState.x125 ^ cipherState.x131;
		cipherState.x104 = cipherState.x131 ^ cipherState.x104;
		cipherState.x166 = cipherState.x104 ^ cipherState.x166;
		cipherState.x57 = cipherState.x166 ^ cipherState.x57;
		// x129 is updated here. Terms built later from x117 and x129 read this new value, unlike
		// the masking of x0 near the start.
		cipherState.x129 = cipherState.x57 ^ cipherState.x129;
		cipherState.x125 = cipherState.x38 & cipherState.x125;
		cipherState.x125 = cipherState.x30 ^ cipherState.x125;
		cipherState.x125 = cipherState.x54 | cipherState.x125;
		cipherState.x125 = cipherState.x3 ^ cipherState.x125;
		cipherState.x125 = cipherState.x125 & (~cipherState.x76);
		cipherState.x125 = cipherState.x68 ^ cipherState.x125;
		cipherState.x91 = cipherState.x125 ^ cipherState.x91;
		cipherState.x121 = cipherState.x91 ^ cipherState.x121;
		// x91 and x125 are reused right after the XOR into x121 and read the updated x121.
		cipherState.x91 = cipherState.x121 | cipherState.x33;
		cipherState.x125 = cipherState.x154 & (~cipherState.x121);
		cipherState.x66 = cipherState.x38 & (~cipherState.x66);
		cipherState.x66 = cipherState.x127 ^ cipherState.x66;
		cipherState.x128 = cipherState.x66 ^ cipherState.x128;
		cipherState.x128 = cipherState.x76 | cipherState.x128;
		cipherState.x128 = cipherState.x111 ^ cipherState.x128;
		cipherState.x27 = cipherState.x128 ^ cipherState.x27;
		// x61 is updated by XOR. The following run derives combinations of x61 with x7, x37, x31
		// and x15, which are consumed when x29 and x23 are processed.
		cipherState.x61 = cipherState.x27 ^ cipherState.x61;
		cipherState.x27 = cipherState.x61 & (~cipherState.x7);
		cipherState.x128 = cipherState.x61 & cipherState.x7;
		cipherState.x128 = cipherState.x37 ^ cipherState.x128;
		cipherState.x111 = cipherState.x61 & cipherState.x137;
		cipherState.x66 = cipherState.x61 & cipherState.x7;
		cipherState.x66 = cipherState.x141 ^ cipherState.x66;
		cipherState.x127 = cipherState.x31 & (~cipherState.x61);
		cipherState.x68 = cipherState.x61 & (~cipherState.x15);
		cipherState.x3 = cipherState.x61 & cipherState.x78;
		cipherState.x3 = cipherState.x137 ^ cipherState.x3;
		cipherState.x57 = cipherState.x61 & (~cipherState.x7);
		cipherState.x57 = cipherState.x137 ^ cipherState.x57;
		cipherState.x166 = cipherState.x61 & (~cipherState.x37);
		cipherState.x166 = cipherState.x141 ^ cipherState.x166;
		cipherState.x104 = cipherState.x52 ^ cipherState.x61;
		cipherState.x131 = cipherState.x61 | cipherState.x31;
		// Since x131 = x61 | x31, x131 & ~x31 equals x61 & ~x31.
		cipherState.x139 = cipherState.x131 & (~cipherState.x31);
		cipherState.x183 = cipherState.x15 | cipherState.x131;
		cipherState.x58 = cipherState.x131 & (~cipherState.x15);
		// x186 = x61 & x31, so x181 = x31 & ~x186 equals x31 & ~x61. Together with x131 = x61 |
		// x31 and x178 = x61 ^ x31, these are read again after x23 is updated.
		cipherState.x186 = cipherState.x61 & cipherState.x31;
		cipherState.x181 = cipherState.x31 & (~cipherState.x186);
		cipherState.x140 = cipherState.x181 & (~cipherState.x15);
		cipherState.x184 = cipherState.x15 | cipherState.x181;
		cipherState.x18 = cipherState.x141 ^ cipherState.x61;
		cipherState.x48 = cipherState.x61 & cipherState.x7;
		cipherState.x178 = cipherState.x61 ^ cipherState.x31;
		cipherState.x95 = cipherState.x61 & (~cipherState.x137);
		cipherState.x95 = cipherState.x7 ^ cipherState.x95;
		cipherState.x52 = cipherState.x61 & (~cipherState.x52);
		cipherState.x52 = cipherState.x37 ^ cipherState.x52;
		cipherState.x182 = cipherState.x61 & cipherState.x78;
		cipherState.x182 = cipherState.x7 ^ cipherState.x182;
		cipherState.x180 = cipherState.x61 & (~cipherState.x31);
		cipherState.x180 = cipherState.x180 & (~cipherState.x15);
		cipherState.x147 = cipherState.x61 & cipherState.x165;
		cipherState.x147 = cipherState.x137 ^ cipherState.x147;
		cipherState.x185 = cipherState.x61 & cipherState.x7;
		cipherState.x185 = cipherState.x137 ^ cipherState.x185;
		// x137 is reused after its x7 & x37 value was last read by x185; the new chain ends in
		// x29.
		cipherState.x137 = cipherState.x38 & (~cipherState.x30);
		cipherState.x137 = cipherState.x113 ^ cipherState.x137;
		cipherState.x96 = cipherState.x137 ^ cipherState.x96;
		cipherState.x17 = cipherState.x96 ^ cipherState.x17;
		// x29 is updated by XOR. The terms below combine it with x7 and the x61 terms, clear bits
		// by x53 and gate by x45.
		cipherState.x29 = cipherState.x17 ^ cipherState.x29;
		cipherState.x17 = cipherState.x29 & (~cipherState.x7);
		cipherState.x17 = cipherState.x128 ^ cipherState.x17;
		cipherState.x182 = cipherState.x182 & (~cipherState.x29);
		cipherState.x182 = cipherState.x18 ^ cipherState.x182;
		cipherState.x18 = cipherState.x111 & (~cipherState.x29);
		cipherState.x18 = cipherState.x37 ^ cipherState.x18;
		cipherState.x18 = cipherState.x18 & (~cipherState.x53);
		cipherState.x147 = cipherState.x147 & (~cipherState.x29);
		cipherState.x147 = cipherState.x48 ^ cipherState.x147;
		cipherState.x141 = cipherState.x141 | cipherState.x29;
		cipherState.x141 = cipherState.x66 ^ cipherState.x141;
		cipherState.x141 = cipherState.x141 & (~cipherState.x53);
		cipherState.x66 = cipherState.x185 & (~cipherState.x29);
		cipherState.x66 = cipherState.x78 ^ cipherState.x66;
		cipherState.x66 = cipherState.x66 & (~cipherState.x53);
		cipherState.x78 = cipherState.x165 & (~cipherState.x29);
		cipherState.x78 = cipherState.x185 ^ cipherState.x78;
		cipherState.x78 = cipherState.x78 & (~cipherState.x53);
		cipherState.x78 = cipherState.x147 ^ cipherState.x78;
		cipherState.x78 = cipherState.x45 & (~cipherState.x78);
		cipherState.x147 = cipherState.x29 & (~cipherState.x7);
		cipherState.x147 = cipherState.x165 ^ cipherState.x147;
		cipherState.x165 = cipherState.x3 & (~cipherState.x29);
		cipherState.x165 = cipherState.x52 ^ cipherState.x165;
		cipherState.x66 = cipherState.x165 ^ cipherState.x66;
		cipherState.x66 = cipherState.x45 & (~cipherState.x66);
		cipherState.x165 = cipherState.x21 & (~cipherState.x29);
		cipherState.x52 = cipherState.x29 | cipherState.x104;
		cipherState.x52 = cipherState.x52 & (~cipherState.x53);
		cipherState.x166 = cipherState.x166 | cipherState.x29;
		cipherState.x166 = cipherState.x57 ^ cipherState.x166;
		cipherState.x166 = cipherState.x53 | cipherState.x166;
		cipherState.x166 = cipherState.x17 ^ cipherState.x166;
		cipherState.x78 = cipherState.x166 ^ cipherState.x78;
		// x2 is updated by XOR with the x78 chain; x78 is then reused for a new term.
		cipherState.x2 = cipherState.x78 ^ cipherState.x2;
		cipherState.x78 = cipherState.x29 & cipherState.x27;
		cipherState.x78 = cipherState.x78 & (~cipherState.x53);
		cipherState.x78 = cipherState.x147 ^ cipherState.x78;
		cipherState.x78 = cipherState.x45 & (~cipherState.x78);
		cipherState.x147 = cipherState.x95 & (~cipherState.x29);
		cipherState.x147 = cipherState.x128 ^ cipherState.x147;
		cipherState.x52 = cipherState.x147 ^ cipherState.x52;
		cipherState.x66 = cipherState.x52 ^ cipherState.x66;
		// x159 is updated by XOR and is used afterwards with x32 and x76.
		cipherState.x159 = cipherState.x66 ^ cipherState.x159;
		cipherState.x111 = cipherState.x29 & (~cipherState.x111);
		cipherState.x111 = cipherState.x95 ^ cipherState.x111;
		cipherState.x18 = cipherState.x111 ^ cipherState.x18;
		cipherState.x104 = cipherState.x29 & (~cipherState.x104);
		cipherState.x104 = cipherState.x128 ^ cipherState.x104;
		cipherState.x141 = cipherState.x104 ^ cipherState.x141;
		cipherState.x141 = cipherState.x45 & (~cipherState.x141);
		cipherState.x141 = cipherState.x18 ^ cipherState.x141;
		// x4 is updated by XOR; it is later combined with x50 and x26.
		cipherState.x4 = cipherState.x141 ^ cipherState.x4;
		cipherState.x27 = cipherState.x29 & cipherState.x27;
		cipherState.x27 = cipherState.x3 ^ cipherState.x27;
		cipherState.x27 = cipherState.x53 | cipherState.x27;
		cipherState.x27 = cipherState.x182 ^ cipherState.x27;
		cipherState.x78 = cipherState.x27 ^ cipherState.x78;
		// x22 is updated by XOR; the next steps derive combinations of the new x22 with x187.
		cipherState.x22 = cipherState.x78 ^ cipherState.x22;
		// With x187 = 1100 and x22 = 1010, the steps give x78 = 1110, x27 = 0110, x182 = 0100, x3
		// = x182 | x22 = 1110, x141 = 0010, x18 = x22 & ~x141 = 1000 and x104 = 1000. So x3 equals
		// x78, and x18 equals x104.
		cipherState.x78 = cipherState.x187 | cipherState.x22;
		cipherState.x27 = cipherState.x187 ^ cipherState.x22;
		cipherState.x182 = cipherState.x187 & (~cipherState.x22);
		cipherState.x3 = cipherState.x182 | cipherState.x22;
		cipherState.x141 = cipherState.x22 & (~cipherState.x187);
		cipherState.x18 = cipherState.x22 & (~cipherState.x141);
		cipherState.x104 = cipherState.x22 & cipherState.x187;
		// x0 here is the masked entry value from the start of the circuit, so this chain depends
		// on the entry value of x129.
		cipherState.x71 = cipherState.x0 ^ cipherState.x71;
		cipherState.x114 = cipherState.x71 ^ cipherState.x114;
		cipherState.x114 = cipherState.x117 & (~cipherState.x114);
		cipherState.x114 = cipherState.x94 ^ cipherState.x114;
		cipherState.x102 = cipherState.x114 ^ cipherState.x102;
		// x44 is updated by XOR. The following terms combine it with x132, x122 and x56 and clear
		// bits by, or OR with, x36 and x108.
		cipherState.x44 = cipherState.x102 ^ cipherState.x44;
		cipherState.x102 = cipherState.x44 & (~cipherState.x132);
		// x114 and x102 both get x102 & ~x122. x114 is kept for later, while x102 is XORed with
		// x94 a few steps on.
		cipherState.x114 = cipherState.x102 & (~cipherState.x122);
		cipherState.x102 = cipherState.x102 & (~cipherState.x122);
		cipherState.x94 = cipherState.x132 | cipherState.x44;
		cipherState.x71 = cipherState.x122 | cipherState.x94;
		// x94 ^ (x122 | x94) equals x122 & ~x94.
		cipherState.x71 = cipherState.x94 ^ cipherState.x71;
		cipherState.x82 = cipherState.x71 ^ cipherState.x82;
		cipherState.x82 = cipherState.x36 | cipherState.x82;
		cipherState.x71 = cipherState.x94 & (~cipherState.x132);
		cipherState.x71 = cipherState.x122 | cipherState.x71;
		cipherState.x102 = cipherState.x94 ^ cipherState.x102;
		cipherState.x102 = cipherState.x56 & (~cipherState.x102);
		cipherState.x102 = cipherState.x132 ^ cipherState.x102;
		cipherState.x162 = cipherState.x102 ^ cipherState.x162;
		cipherState.x162 = cipherState.x108 | cipherState.x162;
		cipherState.x102 = cipherState.x132 & (~cipherState.x44);
		cipherState.x99 = cipherState.x102 ^ cipherState.x99;
		cipherState.x99 = cipherState.x56 & cipherState.x99;
		cipherState.x82 = cipherState.x99 ^ cipherState.x82;
		cipherState.x82 = cipherState.x82 & (~cipherState.x108);
		cipherState.x99 = cipherState.x102 & (~cipherState.x122);
		cipherState.x99 = cipherState.x99 & (~cipherState.x56);
		cipherState.x99 = cipherState.x36 | cipherState.x99;
		cipherState.x102 = cipherState.x102 & (~cipherState.x122);
		cipherState.x102 = cipherState.x94 ^ cipherState.x102;
		cipherState.x101 = cipherState.x102 ^ cipherState.x101;
		cipherState.x101 = cipherState.x36 | cipherState.x101;
		cipherState.x102 = cipherState.x44 ^ cipherState.x132;
		// x0 is reused after its masked entry value was consumed by x71 above; it now holds x94 ^
		// (x122 | (x44 ^ x132)).
		cipherState.x0 = cipherState.x122 | cipherState.x102;
		cipherState.x0 = cipherState.x94 ^ cipherState.x0;
		cipherState.x128 = cipherState.x56 & (~cipherState.x0);
		cipherState.x114 = cipherState.x102 ^ cipherState.x114;
		cipherState.x114 = cipherState.x56 | cipherState.x114;
		cipherState.x111 = cipherState.x44 & cipherState.x132;
		cipherState.x72 = cipherState.x111 ^ cipherState.x72;
		cipherState.x72 = cipherState.x36 | cipherState.x72;
		cipherState.x95 = cipherState.x111 & (~cipherState.x122);
		cipherState.x95 = cipherState.x94 ^ cipherState.x95;
		cipherState.x95 = cipherState.x36 | cipherState.x95;
		cipherState.x66 = cipherState.x122 | cipherState.x111;
		// x111 ^ (x122 | x111) equals x122 & ~x111.
		cipherState.x66 = cipherState.x111 ^ cipherState.x66;
		cipherState.x163 = cipherState.x66 ^ cipherState.x163;
		cipherState.x163 = cipherState.x36 | cipherState.x163;
		cipherState.x66 = cipherState.x111 & cipherState.x56;
		cipherState.x52 = cipherState.x122 | cipherState.x111;
		cipherState.x52 = cipherState.x102 ^ cipherState.x52;
		cipherState.x66 = cipherState.x52 ^ cipherState.x66;
		cipherState.x99 = cipherState.x66 ^ cipherState.x99;
		cipherState.x66 = cipherState.x132 & (~cipherState.x111);
		cipherState.x52 = cipherState.x122 | cipherState.x66;
		cipherState.x52 = cipherState.x56 & (~cipherState.x52);
		cipherState.x147 = cipherState.x122 | cipherState.x66;
		cipherState.x147 = cipherState.x94 ^ cipherState.x147;
		cipherState.x52 = cipherState.x147 ^ cipherState.x52;
		cipherState.x95 = cipherState.x52 ^ cipherState.x95;
		cipherState.x95 = cipherState.x95 & (~cipherState.x108);
		cipherState.x71 = cipherState.x66 ^ cipherState.x71;
		cipherState.x156 = cipherState.x71 ^ cipherState.x156;
		cipherState.x72 = cipherState.x156 ^ cipherState.x72;
		cipherState.x162 = cipherState.x72 ^ cipherState.x162;
		// x23 is updated by XOR. The block below combines it with the x61, x31 and x15 terms built
		// after the x61 update, gated by x7 and x39.
		cipherState.x23 = cipherState.x162 ^ cipherState.x23;
		cipherState.x162 = cipherState.x139 ^ cipherState.x23;
		cipherState.x72 = cipherState.x15 | cipherState.x162;
		cipherState.x156 = cipherState.x162 & cipherState.x15;
		cipherState.x156 = cipherState.x162 ^ cipherState.x156;
		cipherState.x156 = cipherState.x7 & (~cipherState.x156);
		// x186 is x61 & x31 and x131 is x61 | x31 from the x61 block; x23 is masked against them
		// here.
		cipherState.x162 = cipherState.x23 & (~cipherState.x186);
		cipherState.x162 = cipherState.x131 ^ cipherState.x162;
		cipherState.x68 = cipherState.x162 ^ cipherState.x68;
		cipherState.x68 = cipherState.x7 & (~cipherState.x68);
		cipherState.x66 = cipherState.x23 & cipherState.x178;
		cipherState.x66 = cipherState.x131 ^ cipherState.x66;
		cipherState.x66 = cipherState.x15 | cipherState.x66;
		cipherState.x52 = cipherState.x23 & (~cipherState.x131);
		cipherState.x52 = cipherState.x127 ^ cipherState.x52;
		cipherState.x72 = cipherState.x52 ^ cipherState.x72;
		cipherState.x72 = cipherState.x7 & (~cipherState.x72);
		cipherState.x52 = cipherState.x23 & cipherState.x61;
		cipherState.x66 = cipherState.x52 ^ cipherState.x66;
		cipherState.x72 = cipherState.x66 ^ cipherState.x72;
		cipherState.x72 = cipherState.x39 & cipherState.x72;
		cipherState.x66 = cipherState.x23 & (~cipherState.x186);
		cipherState.x66 = cipherState.x127 ^ cipherState.x66;
		cipherState.x180 = cipherState.x66 ^ cipherState.x180;
		cipherState.x68 = cipherState.x180 ^ cipherState.x68;
		cipherState.x68 = cipherState.x39 & cipherState.x68;
		cipherState.x180 = cipherState.x23 & cipherState.x61;
		cipherState.x180 = cipherState.x31 ^ cipherState.x180;
		cipherState.x140 = cipherState.x180 ^ cipherState.x140;
		cipherState.x140 = cipherState.x7 & cipherState.x140;
		cipherState.x180 = cipherState.x23 & (~cipherState.x131);
		cipherState.x180 = cipherState.x139 ^ cipherState.x180;
		cipherState.x140 = cipherState.x180 ^ cipherState.x140;
		cipherState.x140 = cipherState.x39 & (~cipherState.x140);
		cipherState.x178 = cipherState.x23 & (~cipherState.x178);
		cipherState.x178 = cipherState.x186 ^ cipherState.x178;
		cipherState.x58 = cipherState.x178 ^ cipherState.x58;
		cipherState.x178 = cipherState.x23 & cipherState.x131;
		cipherState.x178 = cipherState.x181 ^ cipherState.x178;
		cipherState.x184 = cipherState.x178 ^ cipherState.x184;
		cipherState.x184 = cipherState.x7 & cipherState.x184;
		cipherState.x83 = cipherState.x178 ^ cipherState.x83;
		cipherState.x81 = cipherState.x83 ^ cipherState.x81;
		cipherState.x140 = cipherState.x81 ^ cipherState.x140;
		// XORs in x122 with the value it has before it is rewritten near the x44 chain much later.
		cipherState.x140 = cipherState.x140 ^ cipherState.x122;
		cipherState.x81 = cipherState.x23 & cipherState.x61;
		cipherState.x81 = cipherState.x61 ^ cipherState.x81;
		cipherState.x81 = cipherState.x81 & cipherState.x15;
		cipherState.x81 = cipherState.x7 & (~cipherState.x81);
		cipherState.x81 = cipherState.x58 ^ cipherState.x81;
		cipherState.x58 = cipherState.x23 & (~cipherState.x131);
		cipherState.x58 = cipherState.x131 ^ cipherState.x58;
		cipherState.x183 = cipherState.x58 ^ cipherState.x183;
		cipherState.x183 = cipherState.x7 & cipherState.x183;
		cipherState.x183 = cipherState.x39 & (~cipherState.x183);
		cipherState.x183 = cipherState.x81 ^ cipherState.x183;
		// x32 is updated by XOR; its earlier read used the entry value.
		cipherState.x32 = cipherState.x183 ^ cipherState.x32;
		// x183, x81 and x58 all start as x32 & ~x159 and are then changed separately: x183 by XOR
		// with x172, x81 by AND-NOT under x24, and x58 by XOR with x177.
		cipherState.x183 = cipherState.x32 & (~cipherState.x159);
		cipherState.x81 = cipherState.x32 & (~cipherState.x159);
		cipherState.x58 = cipherState.x32 & (~cipherState.x159);
		cipherState.x131 = cipherState.x159 | cipherState.x32;
		// x32 ^ (x159 | x32) equals x159 & ~x32.
		cipherState.x131 = cipherState.x32 ^ cipherState.x131;
		cipherState.x83 = cipherState.x159 | cipherState.x32;
		cipherState.x178 = cipherState.x23 & (~cipherState.x61);
		cipherState.x178 = cipherState.x139 ^ cipherState.x178;
		cipherState.x139 = cipherState.x178 ^ cipherState.x15;
		cipherState.x184 = cipherState.x139 ^ cipherState.x184;
		cipherState.x68 = cipherState.x184 ^ cipherState.x68;
		// x50 is updated by XOR; the earlier x42 & x50 read its entry value.
		cipherState.x50 = cipherState.x68 ^ cipherState.x50;
		// These steps form combinations of x50 and x4: x68 = x4 | x50, x184 = x50 & x4, x139 = x50
		// ^ x4, x181 = x4 & ~x50, x186 = x4 & ~x181 = x4 & x50, x180 = x50 & ~x4, and x66 = x4 |
		// x180 = x4 | x50. With x4 = 1100 and x50 = 1010 they give 1110, 1000, 0110, 0100, 1000,
		// 0010 and 1110.
		cipherState.x68 = cipherState.x4 | cipherState.x50;
		cipherState.x184 = cipherState.x50 & cipherState.x4;
		cipherState.x139 = cipherState.x50 ^ cipherState.x4;
		cipherState.x181 = cipherState.x4 & (~cipherState.x50);
		cipherState.x186 = cipherState.x4 & (~cipherState.x181);
		cipherState.x180 = cipherState.x50 & (~cipherState.x4);
		cipherState.x66 = cipherState.x4 | cipherState.x180;
		cipherState.x178 = cipherState.x15 | cipherState.x178;
		cipherState.x178 = cipherState.x162 ^ cipherState.x178;
		cipherState.x156 = cipherState.x178 ^ cipherState.x156;
		cipherState.x72 = cipherState.x156 ^ cipherState.x72;
		// x54 is updated by XOR; its earlier reads as a mask used the entry value.
		cipherState.x54 = cipherState.x72 ^ cipherState.x54;
		cipherState.x71 = cipherState.x56 | cipherState.x71;
		cipherState.x71 = cipherState.x0 ^ cipherState.x71;
		cipherState.x71 = cipherState.x71 & (~cipherState.x36);
		cipherState.x111 = cipherState.x56 | cipherState.x111;
		cipherState.x163 = cipherState.x111 ^ cipherState.x163;
		cipherState.x163 = cipherState.x108 | cipherState.x163;
		cipherState.x163 = cipherState.x99 ^ cipherState.x163;
		// x117 is updated by XOR. The long block below builds its terms from the new x117 together
		// with x134, x11, x161, x41 and x129.
		cipherState.x117 = cipherState.x163 ^ cipherState.x117;
		cipherState.x163 = cipherState.x117 & (~cipherState.x134);
		cipherState.x99 = cipherState.x163 & (~cipherState.x11);
		cipherState.x99 = cipherState.x117 ^ cipherState.x99;
		cipherState.x111 = cipherState.x161 | cipherState.x99;
		cipherState.x111 = cipherState.x117 ^ cipherState.x111;
		cipherState.x111 = cipherState.x41 | cipherState.x111;
		// x56 and x0 get the same value here and are later combined with different terms.
		cipherState.x56 = cipherState.x163 & (~cipherState.x161);
		cipherState.x0 = cipherState.x163 & (~cipherState.x161);
		cipherState.x158 = cipherState.x117 & (~cipherState.x158);
		cipherState.x158 = cipherState.x1 ^ cipherState.x158;
		cipherState.x1 = cipherState.x129 & cipherState.x158;
		cipherState.x72 = cipherState.x117 | cipherState.x67;
		cipherState.x72 = cipherState.x72 & (~cipherState.x129);
		cipherState.x72 = cipherState.x158 ^ cipherState.x72;
		// x158 is reused after its earlier value was folded into x1 and x72; it now holds x134 &
		// ~x117.
		cipherState.x158 = cipherState.x134 & (~cipherState.x117);
		cipherState.x156 = cipherState.x158 & (~cipherState.x11);
		cipherState.x178 = cipherState.x156 & (~cipherState.x161);
		cipherState.x156 = cipherState.x161 | cipherState.x156;
		cipherState.x130 = cipherState.x117 | cipherState.x130;
		cipherState.x130 = cipherState.x64 ^ cipherState.x130;
		cipherState.x1 = cipherState.x130 ^ cipherState.x1;
		// x130 = x134 | x117. In this block x52 (twice), x147 and x17 each start as x130 & ~x11
		// and then diverge.
		cipherState.x130 = cipherState.x134 | cipherState.x117;
		cipherState.x162 = cipherState.x11 | cipherState.x130;
		cipherState.x127 = cipherState.x161 | cipherState.x130;
		// x130 ^ (x161 | x130) equals x161 & ~x130.
		cipherState.x127 = cipherState.x130 ^ cipherState.x127;
		cipherState.x52 = cipherState.x130 & (~cipherState.x11);
		cipherState.x52 = cipherState.x134 ^ cipherState.x52;
		cipherState.x0 = cipherState.x52 ^ cipherState.x0;
		cipherState.x0 = cipherState.x41 | cipherState.x0;
		cipherState.x52 = cipherState.x130 & (~cipherState.x11);
		cipherState.x147 = cipherState.x130 & (~cipherState.x11);
		cipherState.x94 = cipherState.x130 & (~cipherState.x117);
		cipherState.x166 = cipherState.x11 | cipherState.x94;
		cipherState.x166 = cipherState.x163 ^ cipherState.x166;
		cipherState.x17 = cipherState.x130 & (~cipherState.x11);
		cipherState.x17 = cipherState.x161 | cipherState.x17;
		cipherState.x168 = cipherState.x117 & cipherState.x168;
		cipherState.x168 = cipherState.x129 & (~cipherState.x168);
		cipherState.x57 = cipherState.x134 & cipherState.x117;
		cipherState.x185 = cipherState.x57 & (~cipherState.x11);
		cipherState.x185 = cipherState.x117 ^ cipherState.x185;
		cipherState.x48 = cipherState.x161 | cipherState.x185;
		cipherState.x185 = cipherState.x185 & cipherState.x161;
		cipherState.x185 = cipherState.x117 ^ cipherState.x185;
		cipherState.x185 = cipherState.x41 | cipherState.x185;
		cipherState.x96 = cipherState.x117 & (~cipherState.x57);
		cipherState.x137 = cipherState.x11 | cipherState.x96;
		cipherState.x137 = cipherState.x130 ^ cipherState.x137;
		cipherState.x156 = cipherState.x137 ^ cipherState.x156;
		cipherState.x111 = cipherState.x156 ^ cipherState.x111;
		cipherState.x147 = cipherState.x96 ^ cipherState.x147;
		cipherState.x73 = cipherState.x147 ^ cipherState.x73;
		cipherState.x73 = cipherState.x73 & (~cipherState.x41);
		cipherState.x73 = cipherState.x127 ^ cipherState.x73;
		cipherState.x73 = cipherState.x112 & (~cipherState.x73);
		cipherState.x178 = cipherState.x57 ^ cipherState.x178;
		cipherState.x127 = cipherState.x57 & (~cipherState.x11);
		cipherState.x127 = cipherState.x158 ^ cipherState.x127;
		cipherState.x158 = cipherState.x11 | cipherState.x117;
		cipherState.x158 = cipherState.x130 ^ cipherState.x158;
		cipherState.x158 = cipherState.x161 & (~cipherState.x158);
		cipherState.x158 = cipherState.x117 ^ cipherState.x158;
		cipherState.x158 = cipherState.x158 & (~cipherState.x41);
		// Clears the bits of x6 where the new x117 is set; x6 then enters the x119 chain.
		cipherState.x6 = cipherState.x6 & (~cipherState.x117);
		cipherState.x74 = cipherState.x117 & cipherState.x74;
		cipherState.x74 = cipherState.x98 ^ cipherState.x74;
		cipherState.x74 = cipherState.x129 & cipherState.x74;
		cipherState.x74 = cipherState.x176 ^ cipherState.x74;
		cipherState.x74 = cipherState.x161 | cipherState.x74;
		cipherState.x74 = cipherState.x1 ^ cipherState.x74;
		// This is the second update of x42. The x74 and x1 terms right after it, and the final
		// block, read this new value.
		cipherState.x42 = cipherState.x74 ^ cipherState.x42;
		cipherState.x74 = cipherState.x42 & (~cipherState.x186);
		cipherState.x74 = cipherState.x50 ^ cipherState.x74;
		cipherState.x74 = cipherState.x124 | cipherState.x74;
		cipherState.x1 = cipherState.x42 & (~cipherState.x180);
		// x176 = x134 ^ x117 feeds x98, x162, x182 and x52 below.
		cipherState.x176 = cipherState.x134 ^ cipherState.x117;
		cipherState.x98 = cipherState.x176 & (~cipherState.x11);
		cipherState.x98 = cipherState.x57 ^ cipherState.x98;
		cipherState.x48 = cipherState.x98 ^ cipherState.x48;
		cipherState.x185 = cipherState.x48 ^ cipherState.x185;
		cipherState.x162 = cipherState.x176 ^ cipherState.x162;
		cipherState.x17 = cipherState.x162 ^ cipherState.x17;
		cipherState.x0 = cipherState.x17 ^ cipherState.x0;
		cipherState.x73 = cipherState.x0 ^ cipherState.x73;
		// x14 is updated by XOR; the steps below combine it with x187, x22 and the combinations of
		// those two built earlier.
		cipherState.x14 = cipherState.x73 ^ cipherState.x14;
		cipherState.x73 = cipherState.x14 & cipherState.x187;
		// x187 ^ (x14 & x187) equals x187 & ~x14.
		cipherState.x73 = cipherState.x187 ^ cipherState.x73;
		cipherState.x0 = cipherState.x78 ^ cipherState.x14;
		cipherState.x17 = cipherState.x14 & cipherState.x187;
		cipherState.x17 = cipherState.x22 ^ cipherState.x17;
		cipherState.x162 = cipherState.x14 & cipherState.x141;
		cipherState.x48 = cipherState.x14 & (~cipherState.x187);
		cipherState.x48 = cipherState.x187 ^ cipherState.x48;
		cipherState.x98 = cipherState.x14 & cipherState.x22;
		cipherState.x98 = cipherState.x141 ^ cipherState.x98;
		cipherState.x57 = cipherState.x14 & cipherState.x182;
		// x57 must read x3, which still equals x187 | x22, before x3 is overwritten in the next
		// step.
		cipherState.x57 = cipherState.x3 ^ cipherState.x57;
		cipherState.x3 = cipherState.x14 & cipherState.x3;
		cipherState.x3 = cipherState.x104 ^ cipherState.x3;
		cipherState.x130 = cipherState.x14 & (~cipherState.x27);
		cipherState.x130 = cipherState.x141 ^ cipherState.x130;
		cipherState.x147 = cipherState.x14 & (~cipherState.x187);
		cipherState.x147 = cipherState.x22 ^ cipherState.x147;
		cipherState.x96 = cipherState.x14 & (~cipherState.x187);
		cipherState.x96 = cipherState.x182 ^ cipherState.x96;
		cipherState.x156 = cipherState.x14 & cipherState.x27;
		cipherState.x156 = cipherState.x27 ^ cipherState.x156;
		cipherState.x137 = cipherState.x14 & (~cipherState.x78);
		cipherState.x137 = cipherState.x104 ^ cipherState.x137;
		cipherState.x104 = cipherState.x14 & cipherState.x187;
		cipherState.x104 = cipherState.x182 ^ cipherState.x104;
		cipherState.x182 = cipherState.x176 & (~cipherState.x11);
		cipherState.x182 = cipherState.x163 ^ cipherState.x182;
		cipherState.x56 = cipherState.x182 ^ cipherState.x56;
		cipherState.x56 = cipherState.x56 & (~cipherState.x41);
		cipherState.x56 = cipherState.x112 & (~cipherState.x56);
		cipherState.x182 = cipherState.x161 | cipherState.x176;
		cipherState.x182 = cipherState.x99 ^ cipherState.x182;
		cipherState.x182 = cipherState.x182 & (~cipherState.x41);
		cipherState.x182 = cipherState.x178 ^ cipherState.x182;
		cipherState.x182 = cipherState.x112 & cipherState.x182;
		cipherState.x182 = cipherState.x111 ^ cipherState.x182;
		// x105 is updated by XOR with the x182 chain gated by x112.
		cipherState.x105 = cipherState.x182 ^ cipherState.x105;
		cipherState.x52 = cipherState.x176 ^ cipherState.x52;
		cipherState.x52 = cipherState.x161 | cipherState.x52;
		cipherState.x52 = cipherState.x166 ^ cipherState.x52;
		cipherState.x158 = cipherState.x52 ^ cipherState.x158;
		cipherState.x56 = cipherState.x158 ^ cipherState.x56;
		// x36 is updated here; its earlier reads, as OR and AND-NOT masks in the x44 block, used
		// the entry value.
		cipherState.x36 = cipherState.x56 ^ cipherState.x36;
		cipherState.x172 = cipherState.x172 & (~cipherState.x117);
		cipherState.x93 = cipherState.x117 & cipherState.x93;
		cipherState.x93 = cipherState.x129 & cipherState.x93;
		cipherState.x119 = cipherState.x117 & (~cipherState.x119);
		cipherState.x119 = cipherState.x177 ^ cipherState.x119;
		cipherState.x119 = cipherState.x129 & cipherState.x119;
		cipherState.x119 = cipherState.x6 ^ cipherState.x119;
		cipherState.x119 = cipherState.x161 | cipherState.x119;
		cipherState.x173 = cipherState.x117 & cipherState.x173;
		cipherState.x173 = cipherState.x97 ^ cipherState.x173;
		cipherState.x173 = cipherState.x129 & cipherState.x173;
		cipherState.x173 = cipherState.x172 ^ cipherState.x173;
		cipherState.x173 = cipherState.x161 | cipherState.x173;
		cipherState.x173 = cipherState.x72 ^ cipherState.x173;
		// This is the second update of x38, by XOR with the x173 chain; x173 is then reused.
		cipherState.x38 = cipherState.x173 ^ cipherState.x38;
		cipherState.x173 = cipherState.x161 | cipherState.x117;
		cipherState.x173 = cipherState.x127 ^ cipherState.x173;
		cipherState.x173 = cipherState.x41 | cipherState.x173;
		cipherState.x174 = cipherState.x117 & (~cipherState.x174);
		cipherState.x174 = cipherState.x60 ^ cipherState.x174;
		cipherState.x60 = cipherState.x11 | cipherState.x117;
		cipherState.x60 = cipherState.x161 | cipherState.x60;
		cipherState.x60 = cipherState.x94 ^ cipherState.x60;
		cipherState.x173 = cipherState.x60 ^ cipherState.x173;
		cipherState.x173 = cipherState.x112 & (~cipherState.x173);
		cipherState.x173 = cipherState.x185 ^ cipherState.x173;
		// x76 is updated; the following steps derive combinations of x76, x32 and x159.
		cipherState.x76 = cipherState.x173 ^ cipherState.x76;
		cipherState.x173 = cipherState.x32 | cipherState.x76;
		cipherState.x185 = cipherState.x159 | cipherState.x173;
		// x185 and x173 both get x159 | (x32 | x76). x173 is then XORed with x76, while x185 is
		// used when x131 is combined with x24.
		cipherState.x173 = cipherState.x159 | cipherState.x173;
		cipherState.x173 = cipherState.x76 ^ cipherState.x173;
		cipherState.x60 = cipherState.x76 ^ cipherState.x32;
		cipherState.x94 = cipherState.x159 | cipherState.x60;
		cipherState.x127 = cipherState.x60 & (~cipherState.x159);
		cipherState.x72 = cipherState.x60 ^ cipherState.x159;
		cipherState.x172 = cipherState.x32 & (~cipherState.x76);
		// x32 & ~(x32 & ~x76) equals x32 & x76.
		cipherState.x97 = cipherState.x32 & (~cipherState.x172);
		cipherState.x97 = cipherState.x159 | cipherState.x97;
		cipherState.x97 = cipherState.x172 ^ cipherState.x97;
		cipherState.x183 = cipherState.x172 ^ cipherState.x183;
		cipherState.x127 = cipherState.x172 ^ cipherState.x127;
		cipherState.x6 = cipherState.x76 & cipherState.x32;
		cipherState.x6 = cipherState.x6 ^ cipherState.x159;
		cipherState.x177 = cipherState.x76 & (~cipherState.x32);
		// x32 | (x76 & ~x32) equals x32 | x76.
		cipherState.x56 = cipherState.x32 | cipherState.x177;
		cipherState.x94 = cipherState.x56 ^ cipherState.x94;
		cipherState.x56 = cipherState.x56 & (~cipherState.x159);
		cipherState.x56 = cipherState.x76 ^ cipherState.x56;
		cipherState.x158 = cipherState.x159 | cipherState.x177;
		cipherState.x158 = cipherState.x60 ^ cipherState.x158;
		cipherState.x60 = cipherState.x177 & (~cipherState.x159);
		cipherState.x58 = cipherState.x177 ^ cipherState.x58;
		cipherState.x171 = cipherState.x117 & (~cipherState.x171);
		cipherState.x171 = cipherState.x154 ^ cipherState.x171;
		cipherState.x171 = cipherState.x129 & (~cipherState.x171);
		cipherState.x171 = cipherState.x174 ^ cipherState.x171;
		cipherState.x119 = cipherState.x171 ^ cipherState.x119;
		// x24 is updated by XOR; its entry value was read at the start of the circuit. The steps
		// below mask terms by the new x24 and gate them by x86.
		cipherState.x24 = cipherState.x119 ^ cipherState.x24;
		cipherState.x173 = cipherState.x173 & (~cipherState.x24);
		cipherState.x173 = cipherState.x72 ^ cipherState.x173;
		cipherState.x119 = cipherState.x131 & cipherState.x24;
		cipherState.x119 = cipherState.x83 ^ cipherState.x119;
		cipherState.x119 = cipherState.x86 & (~cipherState.x119);
		cipherState.x56 = cipherState.x24 | cipherState.x56;
		cipherState.x81 = cipherState.x24 & (~cipherState.x81);
		cipherState.x81 = cipherState.x94 ^ cipherState.x81;
		cipherState.x131 = cipherState.x131 & cipherState.x24;
		cipherState.x131 = cipherState.x185 ^ cipherState.x131;
		cipherState.x119 = cipherState.x131 ^ cipherState.x119;
		cipherState.x131 = cipherState.x172 & (~cipherState.x24);
		cipherState.x131 = cipherState.x172 ^ cipherState.x131;
		cipherState.x131 = cipherState.x86 & (~cipherState.x131);
		cipherState.x131 = cipherState.x81 ^ cipherState.x131;
		cipherState.x158 = cipherState.x24 & (~cipherState.x158);
		cipherState.x158 = cipherState.x72 ^ cipherState.x158;
		cipherState.x83 = cipherState.x24 & (~cipherState.x83);
		cipherState.x83 = cipherState.x127 ^ cipherState.x83;
		cipherState.x83 = cipherState.x86 & (~cipherState.x83);
		cipherState.x83 = cipherState.x56 ^ cipherState.x83;
		cipherState.x172 = cipherState.x24 & (~cipherState.x172);
		cipherState.x172 = cipherState.x76 ^ cipherState.x172;
		cipherState.x172 = cipherState.x86 & (~cipherState.x172);
		cipherState.x172 = cipherState.x173 ^ cipherState.x172;
		cipherState.x97 = cipherState.x97 ^ cipherState.x24;
		cipherState.x173 = cipherState.x24 & (~cipherState.x6);
		cipherState.x173 = cipherState.x76 ^ cipherState.x173;
		cipherState.x173 = cipherState.x173 & cipherState.x86;
		cipherState.x173 = cipherState.x97 ^ cipherState.x173;
		cipherState.x6 = cipherState.x24 | cipherState.x6;
		cipherState.x6 = cipherState.x72 ^ cipherState.x6;
		cipherState.x6 = cipherState.x86 & (~cipherState.x6);
		cipherState.x72 = cipherState.x32 | cipherState.x24;
		cipherState.x58 = cipherState.x58 & cipherState.x24;
		cipherState.x58 = cipherState.x183 ^ cipherState.x58;
		cipherState.x58 = cipherState.x86 & (~cipherState.x58);
		cipherState.x58 = cipherState.x158 ^ cipherState.x58;
		cipherState.x158 = cipherState.x24 & (~cipherState.x32);
		cipherState.x60 = cipherState.x60 & cipherState.x24;
		cipherState.x60 = cipherState.x32 ^ cipherState.x60;
		cipherState.x6 = cipherState.x60 ^ cipherState.x6;
		cipherState.x60 = cipherState.x24 & (~cipherState.x32);
		cipherState.x175 = cipherState.x117 & cipherState.x175;
		cipherState.x175 = cipherState.x136 ^ cipherState.x175;
		cipherState.x93 = cipherState.x175 ^ cipherState.x93;
		cipherState.x93 = cipherState.x93 & (~cipherState.x161);
		cipherState.x64 = cipherState.x117 & (~cipherState.x64);
		cipherState.x64 = cipherState.x167 ^ cipherState.x64;
		cipherState.x168 = cipherState.x64 ^ cipherState.x168;
		cipherState.x93 = cipherState.x168 ^ cipherState.x93;
		// x93 is XORed with x44 as updated earlier, and the result stays in x93.
		cipherState.x93 = cipherState.x93 ^ cipherState.x44;
		// x122 is rewritten as x44 & ~x122 and then XORed with x102; earlier reads saw its entry
		// value.
		cipherState.x122 = cipherState.x44 & (~cipherState.x122);
		cipherState.x122 = cipherState.x102 ^ cipherState.x122;
		cipherState.x114 = cipherState.x122 ^ cipherState.x114;
		cipherState.x71 = cipherState.x114 ^ cipherState.x71;
		cipherState.x95 = cipherState.x71 ^ cipherState.x95;
		// x115 is updated by XOR. The steps below combine it with x9, x134 and x63, gate by x89,
		// and clear bits by, or OR with, x112.
		cipherState.x115 = cipherState.x95 ^ cipherState.x115;
		cipherState.x95 = cipherState.x9 & (~cipherState.x115);
		cipherState.x71 = cipherState.x134 & cipherState.x95;
		cipherState.x114 = cipherState.x115 & cipherState.x9;
		cipherState.x102 = cipherState.x134 & cipherState.x114;
		cipherState.x102 = cipherState.x95 ^ cipherState.x102;
		cipherState.x102 = cipherState.x63 | cipherState.x102;
		cipherState.x95 = cipherState.x9 | cipherState.x115;
		cipherState.x95 = cipherState.x134 & (~cipherState.x95);
		cipherState.x95 = cipherState.x95 & cipherState.x63;
		cipherState.x95 = cipherState.x100 ^ cipherState.x95;
		cipherState.x100 = cipherState.x115 & (~cipherState.x9);
		cipherState.x44 = cipherState.x134 & cipherState.x100;
		cipherState.x44 = cipherState.x100 ^ cipherState.x44;
		cipherState.x44 = cipherState.x44 & cipherState.x63;
		cipherState.x71 = cipherState.x100 ^ cipherState.x71;
		cipherState.x168 = cipherState.x63 | cipherState.x71;
		cipherState.x71 = cipherState.x71 & cipherState.x63;
		cipherState.x100 = cipherState.x9 | cipherState.x100;
		cipherState.x64 = cipherState.x134 & cipherState.x100;
		cipherState.x64 = cipherState.x114 ^ cipherState.x64;
		cipherState.x71 = cipherState.x64 ^ cipherState.x71;
		cipherState.x100 = cipherState.x100 ^ cipherState.x134;
		cipherState.x100 = cipherState.x63 & cipherState.x100;
		cipherState.x100 = cipherState.x142 ^ cipherState.x100;
		cipherState.x100 = cipherState.x89 & (~cipherState.x100);
		cipherState.x142 = cipherState.x115 & (~cipherState.x63);
		cipherState.x142 = cipherState.x148 ^ cipherState.x142;
		cipherState.x142 = cipherState.x89 & (~cipherState.x142);
		cipherState.x142 = cipherState.x71 ^ cipherState.x142;
		cipherState.x142 = cipherState.x142 & (~cipherState.x112);
		cipherState.x71 = cipherState.x115 ^ cipherState.x9;
		cipherState.x144 = cipherState.x71 ^ cipherState.x144;
		cipherState.x144 = cipherState.x89 & cipherState.x144;
		cipherState.x144 = cipherState.x95 ^ cipherState.x144;
		cipherState.x95 = cipherState.x134 & (~cipherState.x71);
		cipherState.x95 = cipherState.x9 ^ cipherState.x95;
		// x148 and x95 get the same value, x63 | x95. x95 is then XORed with x64, while x148 is
		// XORed with x138 later.
		cipherState.x148 = cipherState.x63 | cipherState.x95;
		cipherState.x95 = cipherState.x63 | cipherState.x95;
		cipherState.x64 = cipherState.x134 & (~cipherState.x71);
		cipherState.x64 = cipherState.x115 ^ cipherState.x64;
		cipherState.x95 = cipherState.x64 ^ cipherState.x95;
		cipherState.x95 = cipherState.x89 & (~cipherState.x95);
		cipherState.x95 = cipherState.x168 ^ cipherState.x95;
		cipherState.x95 = cipherState.x95 & (~cipherState.x112);
		cipherState.x168 = cipherState.x134 & (~cipherState.x71);
		cipherState.x168 = cipherState.x63 | cipherState.x168;
		cipherState.x114 = cipherState.x134 & (~cipherState.x115);
		cipherState.x114 = cipherState.x71 ^ cipherState.x114;
		cipherState.x114 = cipherState.x114 ^ cipherState.x63;
		cipherState.x138 = cipherState.x115 ^ cipherState.x138;
		cipherState.x102 = cipherState.x138 ^ cipherState.x102;
		cipherState.x19 = cipherState.x102 ^ cipherState.x19;
		cipherState.x95 = cipherState.x19 ^ cipherState.x95;
		// x30 is updated by XOR, and x17 is then masked by the new x30.
		cipherState.x30 = cipherState.x95 ^ cipherState.x30;
		cipherState.x17 = cipherState.x17 & (~cipherState.x30);
		cipherState.x95 = cipherState.x89 & cipherState.x138;
		cipherState.x95 = cipherState.x114 ^ cipherState.x95;
		cipherState.x142 = cipherState.x95 ^ cipherState.x142;
		// x40 is updated; its entry value was read when x188 and x120 were built. The steps below
		// combine the new x40 with x24 and x32.
		cipherState.x40 = cipherState.x142 ^ cipherState.x40;
		cipherState.x142 = cipherState.x40 ^ cipherState.x24;
		cipherState.x95 = cipherState.x32 | cipherState.x40;
		cipherState.x95 = cipherState.x142 ^ cipherState.x95;
		cipherState.x114 = cipherState.x40 & (~cipherState.x24);
		cipherState.x19 = cipherState.x114 & (~cipherState.x32);
		cipherState.x102 = cipherState.x114 & (~cipherState.x32);
		// x24 | (x40 & ~x24) equals x24 | x40, the same value x97 takes a few steps later.
		cipherState.x167 = cipherState.x24 | cipherState.x114;
		cipherState.x175 = cipherState.x167 & (~cipherState.x32);
		cipherState.x136 = cipherState.x167 & (~cipherState.x32);
		cipherState.x136 = cipherState.x24 ^ cipherState.x136;
		cipherState.x60 = cipherState.x114 ^ cipherState.x60;
		cipherState.x183 = cipherState.x114 & (~cipherState.x32);
		cipherState.x183 = cipherState.x24 ^ cipherState.x183;
		cipherState.x97 = cipherState.x40 | cipherState.x24;
		cipherState.x72 = cipherState.x97 ^ cipherState.x72;
		cipherState.x97 = cipherState.x40 & (~cipherState.x32);
		cipherState.x56 = cipherState.x24 & (~cipherState.x40);
		cipherState.x102 = cipherState.x56 ^ cipherState.x102;
		// x24 & ~(x24 & ~x40) equals x24 & x40.
		cipherState.x127 = cipherState.x24 & (~cipherState.x56);
		cipherState.x175 = cipherState.x127 ^ cipherState.x175;
		cipherState.x81 = cipherState.x32 | cipherState.x127;
		cipherState.x81 = cipherState.x56 ^ cipherState.x81;
		cipherState.x185 = cipherState.x56 & (~cipherState.x32);
		cipherState.x185 = cipherState.x167 ^ cipherState.x185;
		cipherState.x167 = cipherState.x56 ^ cipherState.x32;
		cipherState.x94 = cipherState.x40 & (~cipherState.x32);
		cipherState.x94 = cipherState.x40 ^ cipherState.x94;
		cipherState.x171 = cipherState.x40 & cipherState.x24;
		cipherState.x171 = cipherState.x171 & (~cipherState.x32);
		cipherState.x171 = cipherState.x127 ^ cipherState.x171;
		cipherState.x148 = cipherState.x138 ^ cipherState.x148;
		cipherState.x148 = cipherState.x89 & cipherState.x148;
		cipherState.x168 = cipherState.x138 ^ cipherState.x168;
		cipherState.x148 = cipherState.x168 ^ cipherState.x148;
		cipherState.x148 = cipherState.x148 | cipherState.x112;
		cipherState.x148 = cipherState.x144 ^ cipherState.x148;
		// x12 is updated by XOR with the x148 chain.
		cipherState.x12 = cipherState.x148 ^ cipherState.x12;
		cipherState.x148 = cipherState.x134 & cipherState.x115;
		cipherState.x148 = cipherState.x71 ^ cipherState.x148;
		cipherState.x71 = cipherState.x63 & cipherState.x148;
		cipherState.x71 = cipherState.x138 ^ cipherState.x71;
		cipherState.x100 = cipherState.x71 ^ cipherState.x100;
		cipherState.x148 = cipherState.x63 & (~cipherState.x148);
		cipherState.x148 = cipherState.x64 ^ cipherState.x148;
		cipherState.x148 = cipherState.x89 & cipherState.x148;
		cipherState.x148 = cipherState.x44 ^ cipherState.x148;
		cipherState.x148 = cipherState.x112 | cipherState.x148;
		cipherState.x148 = cipherState.x100 ^ cipherState.x148;
		// x26 is updated by XOR. The final block combines it with x4, x42 and the x4/x50
		// combinations and clears some terms by x124.
		cipherState.x26 = cipherState.x148 ^ cipherState.x26;
		cipherState.x148 = cipherState.x26 & cipherState.x4;
		// x4 ^ (x26 & x4) equals x4 & ~x26, and the new x42 then clears those bits.
		cipherState.x148 = cipherState.x4 ^ cipherState.x148;
		cipherState.x148 = cipherState.x42 & (~cipherState.x148);
		cipherState.x100 = cipherState.x26 & cipherState.x180;
		cipherState.x100 = cipherState.x4 ^ cipherState.x100;
		// x44 and x100 both get x42 & ~x100, computed from the same x100, which overwrites their
		// earlier values.
		cipherState.x44 = cipherState.x42 & (~cipherState.x100);
		cipherState.x100 = cipherState.x42 & (~cipherState.x100);
		cipherState.x64 = cipherState.x4 ^ cipherState.x26;
		cipherState.x64 = cipherState.x42 & (~cipherState.x64);
		cipherState.x71 = cipherState.x26 & cipherState.x139;
		cipherState.x71 = cipherState.x139 ^ cipherState.x71;
		cipherState.x138 = cipherState.x42 & (~cipherState.x26);
		cipherState.x144 = cipherState.x26 & cipherState.x4;
		cipherState.x144 = cipherState.x186 ^ cipherState.x144;
		cipherState.x144 = cipherState.x42 & (~cipherState.x144);
		cipherState.x168 = cipherState.x26 & (~cipherState.x180);
		cipherState.x168 = cipherState.x181 ^ cipherState.x168;
		cipherState.x138 = cipherState.x168 ^ cipherState.x138;
		cipherState.x148 = cipherState.x168 ^ cipherState.x148;
		cipherState.x148 = cipherState.x148 & (~cipherState.x124);
		cipherState.x168 = cipherState.x26 & (~cipherState.x4);
		cipherState.x168 = cipherState.x181 ^ cipherState.x168;
		cipherState.x168 = cipherState.x42 & cipherState.x168;
		cipherState.x127 = cipherState.x26 & cipherState.x181;
		cipherState.x127 = cipherState.x181 ^ cipherState.x127;
		cipherState.x174 = cipherState.x26 & (~cipherState.x181);
		cipherState.x174 = cipherState.x50 ^ cipherState.x174;
		cipherState.x64 = cipherState.x174 ^ cipherState.x64;
		cipherState.x64 = cipherState.x64 & (~cipherState.x124);
		// x68 still holds x4 | x50 from the x50 block, so this step gives x26 & ~(x4 | x50).
		cipherState.x68 = cipherState.x26 & (~cipherState.x68);
		cipherState.x68 = cipherState.x68 & (~cipherState.x42);
		cipherState.x68 = cipherState.x124 | cipherState.x68;
		cipherState.x68 = cipherState.x138 ^ cipherState.x68;
		cipherState.x138 = cipherState.x26 & cipherState.x50;
		cipherState.x138 = cipherState.x186 ^ cipherState.x138;
		cipherState.x138 = cipherState.x42 & (~cipherState.x138);
		cipherState.x174 = cipherState.x26 & cipherState.x4;
		cipherState.x174 = cipherState.x42 & (~cipherState.x174);
		cipherState.x174 = cipherState.x71 ^ cipherState.x174;
		cipherState.x174 = cipherState.x174 & (~cipherState.x124);
		cipherState.x177 = cipherState.x26 & (~cipherState.x181);
		cipherState.x177 = cipherState.x4 ^ cipherState.x177;
		cipherState.x1 = cipherState.x177 ^ cipherState.x1;
		// In the last step, x74 is XORed with x1 = x177 ^ (x42 & ~x180). x74 was built from x42,
		// x186, x50 and x124 after the second x42 update.
		cipherState.x74 = cipherState.x1 ^ cipherState.x74;
	}
}
