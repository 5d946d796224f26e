/*
 * Builds the image directory path under CommonUtil's root path, giving the same string whether or
 * not hasSDCard reports a card.
 */
package com.cydanix.utils.file;

/**
 * 文件存储管理类
 */
public class FileManager {

	/**
	 * 图片存放位置
	 * 
	 * @return
	 */
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "/.cydanix/image/";// 保存到sd卡
		} else {
			return CommonUtil.getRootFilePath() + "/.cydanix/image/";
		}
	}
}
