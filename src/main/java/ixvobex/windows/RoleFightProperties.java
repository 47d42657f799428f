/*
 * Shows one role's combat statistics: level, experience, fatigue, HP, MP and tournament-fatigue
 * bars, and ten attribute numbers. The constructor takes the role's property model, or a new empty
 * one, sends a properties request and starts a loading wait. onInit looks up and caches the
 * controls, then fills them from the model through updateUi. update() redraws the screen when a
 * model with this role's id arrives. moveTab swaps to the two sibling tab screens, building each
 * one once and then reusing it through prevTabScreen and nextTabScreen.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ExpBar;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.TabList;

import ixvobex.CtrlManager;
import ixvobex.RequestMaker;
import ixvobex.game.GameItem;
import ixvobex.game.Role;
import ixvobex.model.RolePropertiesModel;

public class RoleFightProperties extends ScreenBase {

	/**
	 * Profession icon (control 608); onInit sets its imgIndex.
	 */
	private ImageBox apspmp;
	private TabList tabList;

	/**
	 * Control ids from the screen layout; the methods below pass the same numbers to getCtrl as
	 * literals, so a changed id must be changed in both places.
	 */
	public final int UID_CUSTOMSCREEN101 = 600;// 人物资料界面的编号0
	public final int UID_TABLIST103 = 601;// 属性列表的编号
	public final int UID_IMAGEBOX92 = 602;// 背景1
	public final int UID_IMAGEBOX91 = 603;// 背景2
	public final int UID_IMAGEBOX122 = 604;// 血量条的背景
	public final int UID_IMAGEBOX123 = 605;// 魔法条的背景
	public final int UID_IMAGEBOX124 = 606;// 假象力热量的背景
	public final int UID_IMAGEBOX125 = 607;// 精神力量的背景
	public final int UID_IMAGEBOX126 = 608;// am的logo
	public final int UID_STATIC408 = 609;// "代号"
	public final int UID_STATIC567 = 610;// "精神力量"
	public final int UID_STATIC568 = 611;// "幻象能量"
	public final int UID_STATIC569 = 612;// "攻击力"
	public final int UID_STATIC570 = 613;// "命中"
	public final int UID_STATIC571 = 614;// "闪避"
	public final int UID_STATIC572 = 615;// "暴击"
	public final int UID_STATIC573 = 616;// "抗暴"
	public final int UID_STATIC574 = 617;// "物防"
	public final int UID_STATIC575 = 618;// "魔防"
	public final int UID_STRINGLIST209 = 619;// 精神属性
	public final int UID_IMAGEBOX83 = 630;// [ImageBox]1
	public final int UID_EXPBAR85 = 631;// “等级”数值
	public final int UID_EXPBAR86 = 632;// “经验”数值
	public final int UID_EXPBAR87 = 633;// “疲劳”数值
	public final int UID_EXPBAR88 = 634;// “体力”数值
	public final int UID_EXPBAR89 = 635;// “内力”数值
	public final int UID_EXPBAR90 = 636;// 竞技疲劳数值
	public final int UID_DIGIT84 = 637;
	public final int UID_DIGIT193 = 638;
	public final int UID_DIGIT192 = 639;
	public final int UID_DIGIT190 = 640;
	public final int UID_DIGIT191 = 641;
	public final int UID_DIGIT194 = 642;
	public final int UID_STATIC89 = 643;
	public final int UID_DIGIT89 = 644;// 攻击力
	public final int UID_DIGIT90 = 645;// 命中
	public final int UID_DIGIT91 = 646;// 闪避
	public final int UID_DIGIT92 = 647;// 暴击
	public final int UID_DIGIT93 = 648;// 抗暴
	public final int UID_DIGIT94 = 649;// 物防
	public final int UID_DIGIT95 = 650;// 魔防
	public final int UID_DIGIT96 = 651;// 雷耐
	public final int UID_DIGIT97 = 652;// 火耐
	public final int UID_DIGIT98 = 653;// 冰耐
	/**
	 * Model read by updateUi; the constructor guarantees it is non-null, and update() replaces it
	 * only with a model whose id matches the role.
	 */
	private RolePropertiesModel property = null;
	/**
	 * Cached sibling tab screens; moveTab switches to these when they are set instead of building
	 * new ones.
	 */
	public ScreenBase prevTabScreen = null;
	public ScreenBase nextTabScreen = null;

	private ExpBar levelBar = null; // 等级进度条的引用
	private ExpBar expBar = null; // 经验进度条的引用
	private ExpBar fbBar = null; // 疲劳进度条的引用
	private ExpBar hpBar = null; // 生命值进度条的引用
	private ExpBar mpBar = null; // 内力进度条的引用
	private ExpBar fpBar = null; // 竞技疲劳进度条的引用
	private Digit wugongDigit = null;
	private Digit wufangDigit = null;
	private Digit mingzhongDigit = null;
	private Digit mofangDigit = null;
	private Digit shangbiDigit = null;
	private Digit leinaiDigit = null;
	private Digit baojiDigit = null;
	private Digit huonaiDigit = null;
	private Digit kangbaoDigit = null;
	private Digit bingnaiDigit = null;
	private boolean requestOnce = false; // 第一次请求标签

	private Role role;

	public RoleFightProperties(Role role) {
		this.role = role;
		// The empty fallback model lets updateUi run before any reply arrives; stamping the role
		// id lets update() accept replies for this role only.
		property = role.getProperty();
		if (null == property) {
			property = new RolePropertiesModel();
		}
		property.id = role.id;
		if (!requestOnce) {
			// ---request---人物属性数据---2039---

			RequestMaker.sendRoleProperties(role.id);
			// The loading wait covers reply headers 2039 and 2047.
			CtrlManager.startLoading(null, new short[] { 2039, 2047 });

			requestOnce = true;
		}
		this.titleVisible = true;
		this.softkeyVisible = true;
	}

	/**
	 * Clears the attribute digits, chooses the profession icon, sets up the tab list and caches
	 * the bar and digit controls. The cached fields stay null until this runs, so updateUi and
	 * update() depend on it having run first.
	 */
	public boolean onInit() {
		((Digit) getCtrl(644)).setText("");
		((Digit) getCtrl(649)).setText("");
		((Digit) getCtrl(645)).setText("");
		((Digit) getCtrl(650)).setText("");
		((Digit) getCtrl(646)).setText("");
		((Digit) getCtrl(651)).setText("");
		((Digit) getCtrl(647)).setText("");
		((Digit) getCtrl(652)).setText("");
		((Digit) getCtrl(648)).setText("");
		((Digit) getCtrl(653)).setText("");

		((Static) getCtrl(609))
				.setText(role.profession == 2 ? ("") : (""));
		((Static) getCtrl(610)).setText(role.profession == 2 ? ("")
				: (""));
		// 按职业选择图标
		apspmp = (ImageBox) getCtrl(608);
		// Profession 2 gives image 2, profession 3 gives image 6, and any other value keeps 5.
		int imageIndex = 5;
		if (role.profession == 2) {
			imageIndex = 2;
		} else if (role.profession == 3) {
			imageIndex = 6;
		}
		apspmp.imgIndex = imageIndex;
		tabList = (TabList) getCtrl(601);
		tabList.setImage(tabList.width, 3, new String[] { "", "", "" },
				new byte[] { 8, 7, 9 });
		// This screen is tab 0; moveTab treats indices 1 and 2 as the other two screens.
		tabList.setCurIndex(0);

		levelBar = (ExpBar) getCtrl(631);
		// 等级进度条
		expBar = (ExpBar) getCtrl(632);
		// 经验进度条
		fbBar = (ExpBar) getCtrl(633);
		// 疲劳进度条
		hpBar = (ExpBar) getCtrl(634);
		// 生命值进度条
		mpBar = (ExpBar) getCtrl(635);
		// 内力进度条
		fpBar = (ExpBar) getCtrl(636);
		// 竞技疲劳进度条
		levelBar.numberDisplayMode = 1;
		// All six bars use display mode 1.
		expBar.numberDisplayMode = 1;
		fbBar.numberDisplayMode = 1;
		hpBar.numberDisplayMode = 1;
		mpBar.numberDisplayMode = 1;
		fpBar.numberDisplayMode = 1;
		wugongDigit = (Digit) getCtrl(644);
		wufangDigit = (Digit) getCtrl(649);
		mingzhongDigit = (Digit) getCtrl(645);
		mofangDigit = (Digit) getCtrl(650);
		shangbiDigit = (Digit) getCtrl(646);
		leinaiDigit = (Digit) getCtrl(651);
		baojiDigit = (Digit) getCtrl(647);
		huonaiDigit = (Digit) getCtrl(652);
		kangbaoDigit = (Digit) getCtrl(648);
		bingnaiDigit = (Digit) getCtrl(653);
		// Called only after every bar and digit field has been assigned.
		updateUi();
		useDirtyRect = true;

		setCtrlFocus(tabList);
		return super.onInit();
	}

	/**
	 * Models with another id are ignored, so data for other roles does not overwrite this screen.
	 */
	public void update(Object observeable) {
		if (observeable instanceof RolePropertiesModel) {
			RolePropertiesModel p = (RolePropertiesModel) observeable;

			if (p.id == role.id) {
				this.property = p;
				updateUi();
			}
		}
	}

	/**
	 * Key code 19 returns to the previous screen; other keys are ignored.
	 */
	public void keyPressed(int clickKey) {
		switch (clickKey) {
		case 19:
			CtrlManager.getInstance().showScreenBack();
			break;
		}
	}

	/**
	 * Event 23 means the tab selection changed. Event 7 on control 10138 calls openFile(-1).
	 */
	public void notifyEvent(byte eventType, ItemBase obj) {
		if (eventType == 23) { // 切换标签切换页面
			moveTab(tabList.getCurIndex());
		}

		if (eventType == 7) {
			if (obj.getID() == 10138) {// 软键1
				CtrlManager.getInstance().openFile(-1);
			}
		}
	}

	/**
	 * Index 0 is this screen and does nothing. On the first switch to tab 1, a
	 * RoleSocialProperties is created with this screen as its prevTabScreen, stored in
	 * nextTabScreen, and reused on later switches. Tab 2 is handled the same way through
	 * prevTabScreen.
	 */
	public void moveTab(int index) {
		switch (index) {
		case 1:// 聚魂
			if (null != nextTabScreen) {
				CtrlManager.getInstance().setCurScreen(nextTabScreen, true);
			} else {
				RoleSocialProperties rsp = new RoleSocialProperties(role);
				rsp.prevTabScreen = this;
				rsp.nextTabScreen = this.prevTabScreen;
				// Giving the new tab this screen's previous screen makes the back action from any
				// tab return to the same place.
				rsp.setPreviousScreen(getPreviousScreen());
				CtrlManager.getInstance().setCurrentScreen(rsp, "06_2");
				nextTabScreen = rsp;
			}
			break;
		case 2:// 竞技
			if (null != prevTabScreen) {
				CtrlManager.getInstance().setCurScreen(prevTabScreen, true);
			} else {
				RoleJinjiProperties rjp = new RoleJinjiProperties(role.id,
						role.profession, role.name);
				rjp.nextTabScreen = this;
				rjp.prevTabScreen = this.nextTabScreen;
				rjp.setPreviousScreen(getPreviousScreen());
				CtrlManager.getInstance().setCurrentScreen(rjp, "06_3");
				prevTabScreen = rjp;
			}
			break;
		}
	}

	/**
	 * The level bar max is fixed at 60, and both fatigue bars are fixed at 100; the other maximums
	 * come from the model. For example, level 30 fills half the level bar. Rate fields pass
	 * through GameItem.percentage2Int, while attack and the two defenses are shown raw.
	 */
	private void updateUi() {
		levelBar.setCurValue(property.level);
		levelBar.setMaxValue(60);
		expBar.setCurValue(property.exp);
		expBar.setMaxValue(property.expMax);
		fbBar.setCurValue(property.fatigueRate);
		fbBar.setMaxValue(100);
		hpBar.setCurValue(property.hp);
		hpBar.setMaxValue(property.hpMax);
		mpBar.setCurValue(property.mp);
		mpBar.setMaxValue(property.mpMax);
		fpBar.setCurValue(property.tournamentFatigue);
		fpBar.setMaxValue(100);

		wugongDigit.setText(String.valueOf(property.atk));
		mingzhongDigit
				.setText("" + GameItem.percentage2Int(property.hitRate));
		shangbiDigit.setText(""
				+ GameItem.percentage2Int(property.shanbiRate));
		baojiDigit.setText("" + GameItem.percentage2Int(property.critRate));
		kangbaoDigit.setText(""
				+ GameItem.percentage2Int(property.kangbaoRate));
		wufangDigit.setText(String.valueOf(property.physicalDefense));
		mofangDigit.setText(String.valueOf(property.magicDefense));
		leinaiDigit.setText(""
				+ GameItem.percentage2Int(property.thunderDefense));
		huonaiDigit.setText(""
				+ GameItem.percentage2Int(property.fireDefenseRate));
		bingnaiDigit.setText(""
				+ GameItem.percentage2Int(property.iceDefenseRate));
	}
}
