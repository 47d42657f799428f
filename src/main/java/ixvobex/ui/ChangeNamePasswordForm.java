package ixvobex.ui;

/**
*  改名,改密码窗口
 */
public class ChangeNamePasswordForm {
}
