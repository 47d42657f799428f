/*
 * Accumulates the stat bonuses of one socketed item from server packets and turns them into
 * display text. additionalProperties reads a bit mask, then one value for each set bit, and adds
 * each value into the matching field, so repeated calls keep summing. getProperty returns a few
 * fields looked up by name. getMosiacItemProperties lists every non-zero field as label and value
 * strings.
 */
package ixvobex.game;

import com.jalrofen.sking.network.Packet;

import java.util.Vector;

public class MosaicItem {
    public byte mosaicHolePos;							//镶孔位置
	/**
	 * Filled from bit 0x100000 and listed last by getMosiacItemProperties.
	 */
	public byte moveSpeed;	
    public byte atkSpeed;							//攻速
    public short mosaicImgIndex;
    public String mosaicName;			//镶孔名称
    public short maxHP;								//附加生命值上限
    public short maxMP;								//附加体力值上限
    public short maxSP;								//附加血数值上限
    public short maxAP;								//附加传输值上限
    public short maxMultiple;						//附加境界值上限
    public short addPhycialAtk;						//物理攻击
    public short addPhycialDef;							//物理防御
    public short addMagicAtk;							//法术攻击
    public short AntiPhycial;						//物免
    public short magicDefencese;						//法术防御
    public short fireResistance;	//火耐
    public short iceResistance;	//冰耐
    public short differentResistance; //异耐
    public int critRate;		//暴击
    public int missRate;		//闪避
    public int antiCritRate;	//暴击抵抗
    public int hitRate;		//命中
    public short fireAtk,iceAtk,thunderAtk;             //火攻，冰攻，雷攻
    public short thunderResistance;
    /**
     * Recognises only addPhycialAtk, addPhycialDef, magicDefencese, hitRate, missRate and
     * critRate; any other name, maxHP included, returns 0. A null name throws, since equals is
     * called on it.
     */
    public int getProperty(String prop)
        {
            int p = 0;
        if (prop.equals("addPhycialAtk")) {
            p = addPhycialAtk;
        } else if (prop.equals("addPhycialDef")) {
            p = addPhycialDef;
        } else if (prop.equals("magicDefencese")) {
            p = magicDefencese;
        } else if (prop.equals("hitRate")) {
            p = hitRate;
        } else if (prop.equals("missRate")) {
            p = missRate;
        } else if (prop.equals("critRate")) {
                p = critRate;
            }
            return p;
        }
    public void additionalProperties(Packet p) {
        // The mask is checked from bit 0x1 up to 0x400000, and values are read in that same order,
        // so the sender must write them in that order. Example: mask 0x0021 reads one short into
        // maxHP, then one short into addPhycialAtk.
        int flag = p.readInt();
        if ((flag & 0x0001) != 0) {
            maxHP += p.readShort();										//附加生命上限
        }
        if ((flag & 0x0002) != 0) {
            //附加体力上限
            maxMP += p.readShort();
        }
        if ((flag & 0x0004) != 0) {
            //附加血数上限
            maxSP += p.readShort();
        }
        if ((flag & 0x0008) != 0) {										//附加真气上限
            maxAP += p.readShort();
        }
        if ((flag & 0x0010) != 0) {
            // The mask makes the short unsigned, but += narrows the sum back to a short, so for
            // short fields the stored bits match a plain add.
            maxMultiple += p.readShort() & 0x0000ffff;	//附加修行次数上限
        }
        if ((flag & 0x0020) != 0) {										//外功伤害
            addPhycialAtk += p.readShort();
        }
        if ((flag & 0x0040) != 0) {
            addPhycialDef += p.readShort();
        }
        if ((flag & 0x0080) != 0) {										//内功伤害
            addMagicAtk += p.readShort();
        }
        if ((flag & 0x0100) != 0) {
            AntiPhycial += p.readShort();
        }
        if ((flag & 0x0200) != 0) {
            magicDefencese += p.readShort();
        }
        if ((flag & 0x0400) != 0) {										//火元素抵抗
            fireResistance += p.readShort();
        }
        if ((flag & 0x0800) != 0) {										//冰元素抵抗
            iceResistance += p.readShort();
        }
        if ((flag & 0x1000) != 0) {										//特殊元素抵抗
            differentResistance += p.readShort();
        }
        if ((flag & 0x2000) != 0) {										//暴击
            // For these int fields the mask matters: a raw short of -1 adds 65535.
            critRate += p.readShort() & 0x0000ffff;
        }
        if ((flag & 0x4000) != 0) {										//闪避
            missRate += p.readShort() & 0x0000ffff;
        }
        if ((flag & 0x8000) != 0) {										//抵抗暴击
            antiCritRate += p.readShort() & 0x0000ffff;
        }
        if ((flag & 0x10000) != 0) {									//命中
            hitRate += p.readShort() & 0x0000ffff;
        }
        if ((flag & 0x20000) != 0) {									//攻速
            // Bits 0x20000 and 0x100000 read one byte, not a short; reading the wrong width would
            // shift every later value in the packet.
            atkSpeed += p.readByte() & 0xFF;
        }
        if ((flag & 0x40000) != 0) {									//火攻
            fireAtk += p.readShort() & 0x0000ffff;
        }
        if ((flag & 0x80000) != 0) {									//冰攻
            iceAtk += p.readShort() & 0x0000ffff;
        }
        if ((flag & 0x100000) != 0) {									//移动速度
            moveSpeed += p.readByte() & 0xFF;
        }
         if ((flag & 0x200000) != 0) {									//雷攻
            thunderAtk += p.readShort() & 0x0000ffff;
        }
         if ((flag & 0x400000) != 0) {
            thunderResistance += p.readShort() & 0x0000ffff;
        }
    }
    public Vector getMosiacItemProperties() {
        // The result alternates label and value strings, so readers step through it two at a time.
        // Zero fields are skipped, and an item with every field at zero yields an empty vector.
        Vector vector = new Vector();
        // Example: with maxHP 50, addPhycialAtk 12 and every other field zero, the vector is HP,
        // 50, then the physical attack label and 12.
        if (maxHP != 0) {
            vector.addElement("HP");
            vector.addElement(maxHP + "");
        }
        //附加体力上限
        if (maxMP != 0) {
            vector.addElement("MP");
            vector.addElement(maxMP + "");
        }
        //附加血数上限
        if (maxSP != 0) {
            vector.addElement("SP");
           vector.addElement(maxSP + "");
        }
        //附加真气上限
        if (maxAP != 0) {
            vector.addElement("AP");
            vector.addElement(maxAP + "");
        }
        // Entries follow display order, which differs from the packet order.
        if(magicDefencese != 0) {
            vector.addElement("魔防");
            vector.addElement(magicDefencese + "");
        }
        //附加修行次数上限
        if (maxMultiple != 0) {
            vector.addElement("经验");
            // Some values pass through GameItem helpers before being turned into strings.
            vector.addElement(GameItem.getPropertiesValue(maxMultiple) + "");
        }
        //物攻
        if (addPhycialAtk != 0) {
            vector.addElement("物攻");
           vector.addElement(addPhycialAtk + "");
        }
        if (addPhycialDef != 0) {
            vector.addElement("物防");
            vector.addElement(addPhycialDef + "");
        }
        //魔攻
        if (addMagicAtk != 0) {
            vector.addElement("魔攻");
            vector.addElement(addMagicAtk + "");
        }
        //物理抵抗
        if (AntiPhycial != 0) {
            vector.addElement("物免");
           vector.addElement(GameItem.getPropertiesValue(AntiPhycial) + "");
        }
        //火元素抵抗
        if (fireResistance != 0) {
            vector.addElement("火耐");
            vector.addElement(GameItem.percentage2Int(fireResistance) + "");
        }
        //命中
        if (hitRate != 0) {
            vector.addElement("命中");
            vector.addElement(GameItem.percentage2Int(hitRate) + "");
        }
        //冰元素抵抗
        if (iceResistance != 0) {
            vector.addElement("冰耐");
            vector.addElement(GameItem.percentage2Int(iceResistance) + "");
        }
        //特殊元素抵抗
        if (differentResistance != 0) {
            vector.addElement("异耐");
            vector.addElement(GameItem.percentage2Int(differentResistance) + "");

        }
        //暴击
        if (critRate != 0) {
            vector.addElement("暴击");
            vector.addElement(GameItem.percentage2Int(critRate) + "");
        }
        //闪避
        if (missRate != 0) {
            vector.addElement("闪避");
            vector.addElement(GameItem.percentage2Int(missRate) + "");
        }
        //抵抗暴击
        if (antiCritRate != 0) {
            vector.addElement("抗暴");
            vector.addElement(GameItem.percentage2Int(antiCritRate) + "");
        }

        //攻速
        if (atkSpeed != 0) {
            vector.addElement("攻速");
            vector.addElement(atkSpeed + "");
        }
        //火攻
        if (fireAtk != 0) {
            vector.addElement("火攻");
            vector.addElement(fireAtk + "");
        }
        //冰攻
        if (iceAtk != 0) {
            vector.addElement("冰攻");
            vector.addElement(iceAtk + "");
        }
        //雷攻
         if (thunderAtk != 0) {
            vector.addElement("雷攻");
            vector.addElement(thunderAtk + "");
        }
        //雷元素抵抗
        if (thunderResistance != 0) {
            vector.addElement("雷耐");
            vector.addElement(GameItem.percentage2Int(thunderResistance) + "");
        }

        if (moveSpeed != 0) {
            vector.addElement("移动");
            vector.addElement(moveSpeed + "");
        }
        return vector;
    }

}
