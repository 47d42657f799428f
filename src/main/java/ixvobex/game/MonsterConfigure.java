/*
 * Holds one monster configuration: name, ids, maximum HP, level and palette.
 */
package ixvobex.game;

public class MonsterConfigure {

    String name;
    short configId;
    short animationId;
    short modelId;
    int hpMax;
    byte level;
    byte palette;
}
