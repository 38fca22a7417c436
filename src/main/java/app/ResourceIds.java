package app;

/**
 * Static int ids in the 0x7f05 range, apart from the 0x7f04 values in AttrIds. As there, the
 * fields are not final and the values have gaps, such as 0x7f050006 to 0x7f050008, so no value can
 * be computed from its position.
 */
public abstract class ResourceIds {

	public static int idLowerA = 0x7f050001;

	public static int idLowerB = 0x7f050002;

	public static int idLowerC = 0x7f050003;

	public static int idLowerD = 0x7f050004;

	public static int idLowerE = 0x7f050005;

	public static int idLowerF = 0x7f050006;

	public static int idLowerG = 0x7f050008;

	public static int idLowerH = 0x7f050009;

	public static int idLowerI = 0x7f05000a;

	public static int idLowerJ = 0x7f05000b;

	public static int idLowerK = 0x7f05000c;

	public static int idLowerL = 0x7f05000d;

	public static int idLowerM = 0x7f05000f;

	public static int idLowerN = 0x7f050010;

	public static int idLowerO = 0x7f050012;

	public static int idLowerP = 0x7f050014;

	public static int idLowerQ = 0x7f050015;

	public static int idLowerR = 0x7f050016;

	public static int idLowerS = 0x7f050017;

	public static int idLowerT = 0x7f050018;

	public static int idLowerU = 0x7f050019;

	public static int idLowerV = 0x7f05001a;

	public static int idLowerW = 0x7f05001c;

	public static int idLowerX = 0x7f05001d;

	public static int idLowerY = 0x7f05001e;

	public static int idLowerZ = 0x7f05001f;

	public static int idA = 0x7f050020;

	public static int idB = 0x7f050021;

	public static int idC = 0x7f050022;

	public static int idD = 0x7f050023;

	public static int idE = 0x7f050024;

	public static int idF = 0x7f050025;

	public static int idG = 0x7f050026;

	public static int idH = 0x7f050027;

	public static int idI = 0x7f050028;

	public static int idJ = 0x7f05002a;

	public static int idK = 0x7f05002b;

}
