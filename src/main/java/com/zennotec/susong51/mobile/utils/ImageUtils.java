/*
 * Resolves drawable resource ids by name through reflection on R.drawable and tests file names
 * against a small set of image extensions.
 */
package com.zennotec.susong51.mobile.utils;

import android.annotation.SuppressLint;

import com.zennotec.susong51.mobile.R;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class ImageUtils {

	private static final Set<String> IMG_TYPES = new HashSet<String>();

	static {
		IMG_TYPES.add("gif");
		IMG_TYPES.add("jpg");
		IMG_TYPES.add("jpeg");
		IMG_TYPES.add("png");
		IMG_TYPES.add("bmp");
	}

	/**
	 * 根据图片名通过反射获取图标
	 * 
	 * @param def
	 *            默认图标
	 */
	public static int getIconByReflect(String iconName, int def) {
		if (!StringUtils.isBlank(iconName)) {
			try {
				Class<R.drawable> drawableClass = R.drawable.class;
				Field field = drawableClass.getField(iconName);
				// The argument to getInt is ignored for a static field; any lookup failure, such
				// as an unknown name, falls through to def.
				return field.getInt(field);
			} catch (Exception e) {
			}
		}
		return def;
	}

	@SuppressLint("DefaultLocale")
	public static boolean isImage(String fileName) {
		if (StringUtils.isNotEmpty(fileName)) {
			int index = fileName.lastIndexOf(".");
			if (index > -1) {
				// Unlike FileOpenUtils.getSuffix, the dot is excluded and a leading-dot name
				// counts: photo.JPG gives jpg and matches, as does .png.
				String fileType = fileName.substring(index + 1);
				return IMG_TYPES.contains(fileType.toLowerCase());
			}
		}
		return false;
	}
}
