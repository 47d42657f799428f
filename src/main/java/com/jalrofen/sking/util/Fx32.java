/*
 * Fixed-point numbers with 8 fraction bits (ONE = 256), held in a mutable fxValue that the
 * instance methods update in place, plus static helpers that work on raw fixed-point ints. Also
 * offers a whole-degree sine and cosine lookup and a fast distance estimate.
 */
package com.jalrofen.sking.util;

public class Fx32
{
	public static final int HALF=128;
	public static final int ONE=256;
	public static final int ONE_TENTH=25;
	public static final int FX_MASK=0x000000FF;
	public static final int FX_SHIFT=8;
	public int fxValue=0;

	/**
	 * Converts thousandths to fixed point: 500 gives (500 << 8) / 1000 = 128, which is HALF.
	 */
	public static int fxThousandValueOf(int i)
	{
		return (i<<FX_SHIFT)/1000;
	}
	public static Fx32 valueOfFx(int i)
	{
		Fx32 f=new Fx32();
		f.fxValue=i;
		return f;
	}
	public Fx32()
	{
		fxValue=0;
	}
	public Fx32(int i)
	{
		fxValue=i<<8;
	}
	public Fx32(Fx32 fx)
	{
		fxValue=fx.fxValue;
	}

	/**
	 * Estimates the length of (vx, vz) as max + 0.3125 * min: both values are summed, then min/2 +
	 * min/4 - min/16 is taken back off. For 3 and 4 in fixed point (768 and 1024), it gives 1264,
	 * about 4.94 against the exact 5.
	 */
	public static int trueDistanceFx(int vx,int vz)
	{
		vx=Math.abs(vx);
		vz=Math.abs(vz);
		int min=Math.min(vx,vz);
		return vx+vz-(min>>1)-(min>>2)+(min>>4);
	}
	/**
	 * Computes the same estimate without taking absolute values, so both inputs must already be
	 * non-negative.
	 */
	public static int trueDistance(int vx,int vz)
	{
		int min=Math.min(vx,vz);
		return vx+vz-(min>>1)-(min>>2)+(min>>4);
	}
	public int intValue()
	{
		return fxValue>>FX_SHIFT;
	}
	public void add(int i)
	{
		fxValue+=i<<8;
		checkShortOverflow(fxValue>>8);
	}
	public void add(Fx32 i)
	{
		fxValue+=i.fxValue;
		checkShortOverflow(fxValue>>8);
	}
	public void addFx(int i)
	{
		fxValue+=i;
	}
	public void subtract(Fx32 i)
	{
		fxValue-=i.fxValue;
		checkShortOverflow(fxValue>>8);
	}
	public void subtract(int i)
	{
		fxValue-=i<<8;
		checkShortOverflow(fxValue>>8);
	}
	public void subtractFx(int i)
	{
		fxValue-=i;
		checkShortOverflow(fxValue>>8);
	}
	/**
	 * The raw product is formed before the shift, so it must fit in an int. For example, 1.5 * 2
	 * is 384 * 512 = 196608, shifted to 768 = 3.0.
	 */
	public void multiply(Fx32 i)
	{
		fxValue=(fxValue*i.fxValue)>>8;
		checkShortOverflow(fxValue>>8);
	}
	public void multiply(int i)
	{
		fxValue*=i;
		checkShortOverflow(fxValue>>8);
	}
	public void multiplyFx(int i)
	{
		fxValue=(fxValue*i)>>8;
		checkShortOverflow(fxValue>>8);
	}
	public static int multiplyFx(int i,int j)
	{
		return (i*j)>>8;
	}
	@Override
	public String toString()
	{
		// The fraction bits are scaled to three digits by * 999 / 255 and zero-padded: 1.5 (384)
		// gives f = 128 * 999 / 255 = 501, printed as 1.501.
		int a=Math.abs(fxValue);
		int f=((a&FX_MASK)*999)/FX_MASK;
		return (fxValue<0?"-":"")+(a>>8)+"."+(f<10?"00":(f<100?"0":""))+f;
	}
	public void checkShortOverflow(int i)
	{
	}

	
	
	public void negative()
	{
		fxValue=-fxValue;
	}
	
	
	public void divide(int i)
	{
		fxValue/=i;
	}
	public void divide(Fx32 i)
	{
		// Pre-shifts the dividend so the quotient keeps 8 fraction bits; a zero divisor throws
		// ArithmeticException.
		fxValue=(fxValue<<FX_SHIFT)/i.fxValue;
		checkShortOverflow(fxValue>>8);
	}
	public void divideFx(int i)
	{
		fxValue<<=FX_SHIFT;
		fxValue/=i;
	}

	public static int divideFx(int i,int j)
	{
		return (i<<FX_SHIFT)/j;
	}
	public void set(int i)
	{
		fxValue=i<<8;
	}
	public void set(Fx32 speedX)
	{
		fxValue=speedX.fxValue;
	}
	public void setFx(int i)
	{
		fxValue=i;
	}
	/**
	 * Holds the sine for whole degrees 0..90, scaled by ONE; index 0 keeps its default 0, and
	 * index 90 equals ONE.
	 */
	static public short[] SIN_TABLE = new short[91];
	static
	{
		SIN_TABLE[1]  = 4;
		SIN_TABLE[2]  = 8;
		SIN_TABLE[3]  = 13;
		SIN_TABLE[4]  = 17;
		SIN_TABLE[5]  = 22;
		SIN_TABLE[6]  = 26;
		SIN_TABLE[7]  = 31;
		SIN_TABLE[8]  = 35;
		SIN_TABLE[9]  = 40;
		SIN_TABLE[10] = 44;
		SIN_TABLE[11] = 48;
		SIN_TABLE[12] = 53;
		SIN_TABLE[13] = 57;
		SIN_TABLE[14] = 61;
		SIN_TABLE[15] = 66;
		SIN_TABLE[16] = 70;
		SIN_TABLE[17] = 74;
		SIN_TABLE[18] = 79;
		SIN_TABLE[19] = 83;
		SIN_TABLE[20] = 87;
		SIN_TABLE[21] = 91;
		SIN_TABLE[22] = 95;
		SIN_TABLE[23] = 100;
		SIN_TABLE[24] = 104;
		SIN_TABLE[25] = 108;
		SIN_TABLE[26] = 112;
		SIN_TABLE[27] = 116;
		SIN_TABLE[28] = 120;
		SIN_TABLE[29] = 124;
		SIN_TABLE[30] = 127;
		SIN_TABLE[31] = 131;
		SIN_TABLE[32] = 135;
		SIN_TABLE[33] = 139;
		SIN_TABLE[34] = 143;
		SIN_TABLE[35] = 146;
		SIN_TABLE[36] = 150;
		SIN_TABLE[37] = 154;
		SIN_TABLE[38] = 157;
		SIN_TABLE[39] = 161;
		SIN_TABLE[40] = 164;
		SIN_TABLE[41] = 167;
		SIN_TABLE[42] = 171;
		SIN_TABLE[43] = 174;
		SIN_TABLE[44] = 177;
		SIN_TABLE[45] = 181;
		SIN_TABLE[46] = 184;
		SIN_TABLE[47] = 187;
		SIN_TABLE[48] = 190;
		SIN_TABLE[49] = 193;
		SIN_TABLE[50] = 196;
		SIN_TABLE[51] = 198;
		SIN_TABLE[52] = 201;
		SIN_TABLE[53] = 204;
		SIN_TABLE[54] = 207;
		SIN_TABLE[55] = 209;
		SIN_TABLE[56] = 212;
		SIN_TABLE[57] = 214;
		SIN_TABLE[58] = 217;
		SIN_TABLE[59] = 219;
		SIN_TABLE[60] = 221;
		SIN_TABLE[61] = 223;
		SIN_TABLE[62] = 226;
		SIN_TABLE[63] = 228;
		SIN_TABLE[64] = 230;
		SIN_TABLE[65] = 232;
		SIN_TABLE[66] = 233;
		SIN_TABLE[67] = 235;
		SIN_TABLE[68] = 237;
		SIN_TABLE[69] = 238;
		SIN_TABLE[70] = 240;
		SIN_TABLE[71] = 242;
		SIN_TABLE[72] = 243;
		SIN_TABLE[73] = 244;
		SIN_TABLE[74] = 246;
		SIN_TABLE[75] = 247;
		SIN_TABLE[76] = 248;
		SIN_TABLE[77] = 249;
		SIN_TABLE[78] = 250;
		SIN_TABLE[79] = 251;
		SIN_TABLE[80] = 252;
		SIN_TABLE[81] = 252;
		SIN_TABLE[82] = 253;
		SIN_TABLE[83] = 254;
		SIN_TABLE[84] = 254;
		SIN_TABLE[85] = 255;
		SIN_TABLE[86] = 255;
		SIN_TABLE[87] = 255;
		SIN_TABLE[88] = 255;
		SIN_TABLE[89] = 255;
		SIN_TABLE[90] = 256;
	}
	/**
	 * Folds any degree from -180 to 180 onto the table by symmetry; for example, -150 reads index
	 * 30 and negates it. Values outside that range index past the array and throw.
	 */
	public static short sin(int degree)
	{
		return degree < -90 ? (short)-SIN_TABLE[degree + 180] : (
						degree < 0 ? (short)-SIN_TABLE[-degree] : (
										degree < 90 ? SIN_TABLE[degree] : SIN_TABLE[180 - degree]));
	}
	/**
	 * Uses cos(d) = sin(90 - d) with the same folding: 120 reads index 30 and negates it. The
	 * valid range is again -180..180.
	 */
	public static short cos(int degree)
	{
		return degree < -90 ? (short)-SIN_TABLE[-degree - 90] : (
						degree < 0 ? SIN_TABLE[degree + 90] : (
										degree < 90 ? SIN_TABLE[90 - degree] : (short)-SIN_TABLE[degree - 90]));
	}
}
