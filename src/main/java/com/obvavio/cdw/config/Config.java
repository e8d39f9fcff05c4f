package com.obvavio.cdw.config;

import android.os.Environment;

/**
 * @description 常量配置
 **/
public class Config {
	/** 首页分类 */
	public static final String[] TYPES = new String[] { "全部分类", "美食", "休闲娱乐", "生活服务", "购物", "丽人" };
	/** 首页排序,下标0对应auto_order=1,下标1对应auto_order=2 */
	public static final String[] MODES = new String[] { "智能排序", "离我最近" };
	/** 附近左侧 */
	public static final String[] DISTANCE_LEFTS = new String[] { "附近", "热门商圈" };
	/** 附近右侧,与左侧一一对应 */
	public static final String[][] DISTANCES = new String[][] { { "附近", "1Km", "3Km", "5Km", "10Km" },
			{ "全部商圈" } };
	/** 应用在sd卡上的文件目录(导航数据、下载的安装包、头像图片) */
	public static final String DOWNLOGO_PATH = Environment.getExternalStorageDirectory().getPath() + "/cdw/";
}
