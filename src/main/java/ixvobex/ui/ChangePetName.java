package ixvobex.ui;

/**
 * 改宠物名
 *
 */
public class ChangePetName {
}
