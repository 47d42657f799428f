/*
 * A mutable 2D vector whose two Fx32 components hold fixed-point values with 8 fractional bits, as
 * the shifts by 8 between whole numbers and fxValue show. Every operation changes the components
 * in place and returns nothing, except the queries for equality, length, distance and dot product.
 * Methods with an Fx suffix take or return raw fixed-point values, while the others take whole
 * numbers and convert them by shifting or through Fx32.
 */
package com.jalrofen.sking.util;

public class Vector2dFx {
    public static final Vector2dFx ZERO=new Vector2dFx(0,0);
    public static final Vector2dFx X_IDENTITY=new Vector2dFx(1,0);
    public static final Vector2dFx Y_IDENTITY=new Vector2dFx(0,1);

    /**
     * These public Fx32 objects are changed in place, so code holding a reference to x or y sees
     * every later change.
     */
    public Fx32 x = new Fx32(0);
    public Fx32 y = new Fx32(0);

    public Vector2dFx() {
        x.set(0);
        y.set(0);

    }

    public Vector2dFx(int x1, int y1) {
        x.set(x1);
        y.set(y1);

    }

    /**
     * The new vector keeps its own Fx32 instances and copies other's values into them through set.
     */
    public Vector2dFx(Vector2dFx other) {
    	x.set(other.x);
        y.set(other.y);

    }

    public void destroy()
    {
    }

    /**比较向量值与给定整数值是否相等*/
    public boolean equalTo(int _x,int _y) {
        // Compares the whole-number parts from intValue, so two vectors with different fractions
        // can still match.
        return x.intValue() == _x&&y.intValue()==_y;
    }


    /**比较向量值与给定定点值是否相等*/
    public boolean equalToFx(int fxX,int fxY) {
        return ((x.fxValue == fxX)&(y.fxValue==fxY));
    }

    /**向量顺时针旋转angle度，angle为正表示顺时针旋转*/
    public void rotate(int angle) {
    	// Applies the rotation x' = x·cos − y·sin and y' = x·sin + y·cos with fixed-point products
    	// from Fx32.cos and Fx32.sin.
    	Fx32 x1=new Fx32();
    	x1.set(x);
    	x1.multiplyFx(Fx32.cos(angle));
    	Fx32 y1 = new Fx32();
    	y1.set(y);
    	y1.multiplyFx(-Fx32.sin(angle));
        x1.add(y1);

        /*记住x值*/
        Fx32 x=new Fx32();
        x.set(x1);
        /*计算y值*/
        x1.set(this.x);
        x1.multiplyFx(Fx32.sin(angle));
        y1.set(y);
        y1.multiplyFx(Fx32.cos(angle));
        x1.add(y1);

        /*更新x,y值*/
        this.x.set(x);
        this.y.set(x1);
    }

    /**返回向量的定点模长*/
    public int lengthFx() {
        return Fx32.trueDistanceFx(this.x.fxValue,this.y.fxValue);
    }

    /**向量的分量值加上给定整数*/
    public void add(int _x,int _y)
    {
    	this.x.add(_x);
    	this.y.add(_y);
    }
    public void add(Vector2dFx v)
    {
    	this.x.add(v.x);
    	this.y.add(v.y);
    }
    /**向量朝direction方向移动fxDistance长度*/
    public void addFx(Vector2dFx direction,int fxDistance)
    {
    	// Direction and distance are both fixed-point, so multiplyFx is needed to rescale their
    	// product by 256.
    	x.addFx(Fx32.multiplyFx(direction.x.fxValue,fxDistance));
    	y.addFx(Fx32.multiplyFx(direction.y.fxValue,fxDistance));
    }
    /**向量朝direction方向移动distance长度*/
    public void add(Vector2dFx direction, int distance) {
    	// A whole-number distance times a fixed-point component is already fixed-point, so no
    	// rescaling is needed.
    	x.addFx(distance * direction.x.fxValue);
    	y.addFx(distance * direction.y.fxValue);
	}
    /**向量的x，y加上给定的定点值*/
    public void addFx(int _fxX, int _fxY) {
        x.fxValue += _fxX;
        y.fxValue += _fxY;
    }

    /**向量的x，y减去给定值*/
    public void subtract(int _x, int _y) {
        // Shifting left by 8 turns the whole numbers into fixed point before subtracting.
        x.fxValue -= _x << 8;
        y.fxValue -= _y << 8;
    }

    public void subtract(Vector2dFx v) {
    	x.subtract(v.x);
    	y.subtract(v.y);
    }

    /**向量减去一个定点值*/
    public void subtractFx(int _fxX,int _fxY)
    {
       x.fxValue-=_fxX;
       y.fxValue-=_fxY;
    }

    /**将向量分量值夹持在[left,right]、[top,bottom]之间*/
    public void clamp(int left,int top,int right,int bottom)
    {
         // The bounds are shifted into fixed point so they can be compared with fxValue.
         this.x.setFx(Utils.sClampInt( left << 8,this.x.fxValue,right << 8));
         this.y.setFx(Utils.sClampInt( top << 8,this.y.fxValue,bottom << 8));
    }

    /**向量标准化*/
    public void normalize() {
        int fxLength = lengthFx();
        // A zero-length vector is left unchanged, which avoids dividing by zero.
        if (fxLength != 0) {
        	this.x.divideFx(fxLength);
        	this.y.divideFx(fxLength);
        }
    }

    /**向量的放大倍数值*/
    public void scale(int scale) {
        this.x.multiply(scale);
        this.y.multiply(scale);
    }

    public void scale(Fx32 scale) {
        this.x.multiply(scale);
        this.y.multiply(scale);
    }

    /**向量的放大倍数值,定点形式*/
    public void scaleFx(int fxScale) {
        this.x.multiplyFx(fxScale);
        this.y.multiplyFx(fxScale);
    }

    public boolean equals(Object obj) {
        if (obj instanceof Vector2dFx) {
        	Vector2dFx vo = (Vector2dFx) obj;
            if (vo.x.fxValue == this.x.fxValue && vo.y.fxValue == this.y.fxValue) {
                return true;
            }
        }
        return false;
    }


    public String toString() {
        // The arithmetic shift rounds toward negative infinity, so a component of −0.5 (fxValue
        // −128) prints as −1.
        return "(" + (this.x.fxValue >> 8) + "," + (this.y.fxValue >> 8) + ")";
    }



    /**返回向量到目标的快速距离*/
    public int distanceFastFx(int _x, int _y) {
        // The larger axis difference serves as a quick distance. For example, from (3,1) to (0,5)
        // the differences are 3 and 4, so this returns 4·256 = 1024.
        return Math.max(Math.abs(x.fxValue - (_x << 8)), Math.abs(y.fxValue - (_y << 8)));
    }
    public int distanceFastFx(Vector2dFx vector) {
        return Math.max(Math.abs(x.fxValue - vector.x.fxValue), Math.abs(y.fxValue - vector.y.fxValue));
    }

    /**返回向量到目标的正常距离*/
    public int distanceTrueFx(int fxX,int fxY) {
        int fxA = x.fxValue - fxX;
        int fxB = y.fxValue - fxY;
        return Fx32.trueDistanceFx(fxA, fxB);
    }

    /**返回向量到目标的正常距离*/
    public int distanceTrue(int _x,int _y) {
        // Uses only the whole-number parts, so any fractions are dropped before the distance is
        // computed.
        int a = Math.abs(x.intValue() - _x);
        int b = Math.abs(y.intValue() - _y);
        return Fx32.trueDistance(a, b);
    }

    public void negative()
    {
    	x.fxValue=-x.fxValue;
    	y.fxValue=-y.fxValue;
    }
    /**分量值赋为给定的定点值*/
    public void set(Fx32 speedX,Fx32 speedY) {
        x.set(speedX);
        y.set(speedY);
    }

    public void set(int x, int y)
    {
    	this.x.set(x);
    	this.y.set(y);
    }

    public void set(Vector2dFx vec)
    {
    	this.x.set(vec.x);
    	this.y.set(vec.y);
    }

    public void setFx(int fxX,int fxY)
    {
    	x.setFx(fxX);
    	y.setFx(fxY);
    }
    public int dotFx(Vector2dFx v)
    {
    	// Each product is rescaled before summing, so the result is itself fixed-point.
    	return Fx32.multiplyFx(x.fxValue, v.x.fxValue)+Fx32.multiplyFx(y.fxValue,v.y.fxValue);
    }

    public boolean isZero()
    {
    	return x.fxValue==0&&y.fxValue==0;
    }

}
