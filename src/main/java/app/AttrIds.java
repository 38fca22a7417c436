package app;

/**
 * Static int ids. The fields are not final, so they are not compile-time constants: they cannot be
 * switch case labels, and any assignment elsewhere changes the value every later reader sees.
 */
public abstract class AttrIds {

	public static int attrLowerA = 0x7f040000;

	public static int attrLowerB = 0x7f040001;

	public static int attrLowerC = 0x7f040002;

	public static int attrLowerD = 0x7f040003;

	/**
	 * Values are unique but not consecutive: 0x7f040003 is followed by 0x7f040006. Never derive
	 * one id from another by adding an offset or using field order.
	 */
	public static int attrLowerE = 0x7f040006;

	public static int attrLowerF = 0x7f040007;

	public static int attrLowerG = 0x7f040008;

	public static int attrLowerH = 0x7f040009;

	public static int attrLowerI = 0x7f04000a;

	public static int attrLowerJ = 0x7f04000b;

	public static int attrLowerK = 0x7f04000d;

	public static int attrLowerL = 0x7f04000e;

	public static int attrLowerM = 0x7f04000f;

	public static int attrLowerN = 0x7f040010;

	public static int attrLowerO = 0x7f040011;

	public static int attrLowerP = 0x7f040012;

	public static int attrLowerQ = 0x7f040013;

	public static int attrLowerR = 0x7f040014;

	public static int attrLowerS = 0x7f040015;

	public static int attrLowerT = 0x7f040016;

	public static int attrLowerU = 0x7f040017;

	public static int attrLowerV = 0x7f040018;

	public static int attrLowerW = 0x7f040019;

	public static int attrLowerX = 0x7f04001a;

	public static int attrLowerY = 0x7f04001b;

	public static int attrLowerZ = 0x7f04001c;

	public static int attrA = 0x7f04001d;

	public static int attrB = 0x7f04001e;

	public static int attrC = 0x7f04001f;

	public static int attrD = 0x7f040020;

	public static int attrE = 0x7f040021;

	public static int attrF = 0x7f040022;

	public static int attrG = 0x7f040026;

	public static int attrH = 0x7f040027;

	public static int attrI = 0x7f040028;

	public static int attrJ = 0x7f040029;

	public static int attrK = 0x7f04002a;

	public static int attrL = 0x7f04002b;

	public static int attrM = 0x7f04002c;

	public static int attrN = 0x7f04002d;

	public static int attrO = 0x7f04002e;

	public static int attrP = 0x7f04002f;

	public static int attrQ = 0x7f040031;

	public static int attrR = 0x7f040034;

	public static int attrS = 0x7f040035;

	public static int attrT = 0x7f040036;

	public static int attrU = 0x7f040037;

	public static int attrV = 0x7f040038;

	public static int attrW = 0x7f040039;

	public static int attrX = 0x7f04003a;

	public static int attrY = 0x7f04003b;

	public static int attrZ = 0x7f04003d;

	/**
	 * The fields with suffix 2 continue the same range after attrZ. Every value still differs from
	 * all others in this class, with further gaps such as 0x7f04004a to 0x7f04004e.
	 */
	public static int attrLowerA2 = 0x7f04003e;

	public static int attrLowerB2 = 0x7f040040;

	public static int attrLowerC2 = 0x7f040041;

	public static int attrLowerD2 = 0x7f040042;

	public static int attrLowerE2 = 0x7f040043;

	public static int attrLowerF2 = 0x7f040044;

	public static int attrLowerG2 = 0x7f040045;

	public static int attrLowerH2 = 0x7f040046;

	public static int attrLowerI2 = 0x7f040047;

	public static int attrLowerJ2 = 0x7f040048;

	public static int attrLowerK2 = 0x7f040049;

	public static int attrLowerL2 = 0x7f04004a;

	public static int attrLowerM2 = 0x7f04004e;

	public static int attrLowerN2 = 0x7f04004f;

	public static int attrLowerO2 = 0x7f040050;

	public static int attrLowerP2 = 0x7f040051;

	public static int attrLowerQ2 = 0x7f040052;

	public static int attrLowerR2 = 0x7f040054;

	public static int attrLowerS2 = 0x7f040055;

	public static int attrLowerT2 = 0x7f040056;

	public static int attrLowerU2 = 0x7f040057;

	public static int attrLowerV2 = 0x7f040058;

	public static int attrLowerW2 = 0x7f040059;

	public static int attrLowerX2 = 0x7f04005a;

	public static int attrLowerY2 = 0x7f04005b;

	public static int attrLowerZ2 = 0x7f04005c;

	public static int attrA2 = 0x7f04005d;

	public static int attrB2 = 0x7f04005e;

	public static int attrC2 = 0x7f04005f;

	public static int attrD2 = 0x7f040060;

	public static int attrE2 = 0x7f040061;

	public static int attrF2 = 0x7f040062;

	public static int attrG2 = 0x7f040063;

	public static int attrH2 = 0x7f040064;

	public static int attrI2 = 0x7f040067;

	public static int attrJ2 = 0x7f040068;

	public static int attrK2 = 0x7f040069;

}
