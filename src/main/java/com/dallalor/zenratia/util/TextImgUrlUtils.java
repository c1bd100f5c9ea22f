/*
 * Turns HTML strings into plain text with Jsoup, optionally collecting the src of each img tag
 * into a caller's list, and converts image URL lists to and from comma-separated strings. The _n
 * variants swap newlines for a marker before parsing and restore them afterwards, because Jsoup's
 * text() collapses whitespace. Text can also be cut to a character count with an ellipsis
 * appended.
 */
package com.dallalor.zenratia.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TextImgUrlUtils {
	/**
	 * 去掉换行符号后改回来
	 */
	public static String getTextAndImgsByHtml_n(String context, List<String> imgUrlList) {
		// A null list is replaced by a local one, so URLs collected into it are not visible to the
		// caller.
		if (imgUrlList == null)
			imgUrlList = new ArrayList<String>();
		if (context == null || context.length() <= 0)
			return "";
		// Any text that already contains the marker will also come back as newlines after the
		// second replace.
		context = context.replace("\n", ".(@@)$%");
		context = getTextAndImgsByHtml(context, imgUrlList);
		context = context.replace(".(@@)$%", "\n");
		return context;
	}

	/**
	 * 过滤标签 得到内容 并且把图片路径拿出来
	 * 
	 * @param context
	 *            传进来的字符串, 其中 <img> 标签的 src 路径会加入图片路径集合
	 * @param imgUrlList
	 *            传进来的图片路径集合
	 */
	public static String getTextAndImgsByHtml(String context, List<String> imgUrlList) {
		String html = "";
		if (imgUrlList == null)
			imgUrlList = new ArrayList<String>();
		if (context == null || context.length() <= 0)
			return html;

		Document docs = Jsoup.parse(context);
		Elements imgs = docs.getElementsByTag("img");
		// URLs are added in document order; an img without src adds an empty string, since Jsoup's
		// attr returns empty for missing attributes.
		for (Element img : imgs) {
			String filepaths = img.attr("src");
			imgUrlList.add(getAbsoluteUrl(filepaths));
		}
		html = docs.text(); // 取得字符串中的纯文本，不带Html
		return html;
	}

	/**
	 * 过滤html 显示/n
	 */
	public static String getTextByHtml_n(String context) {
		if (context == null || context.length() <= 0)
			return "";
		context = context.replace("\n", ".(@@)$%");
		context = getTextByHtml(context);
		context = context.replace(".(@@)$%", "\n");
		return context;
	}

	/**
	 * 过滤html 标签
	 */
	public static String getTextByHtml(String context) {
		if (context == null || context.length() <= 0)
			return "";
		Document docs = Jsoup.parse(context);
		String html = docs.text(); // 取得字符串中的纯文本，不带Html
		return html;
	}

	/**
	 * 去掉图片后返回文字
	 * 
	 * @param context
	 *            传进来的字符串
	 * @param num
	 *            取得字符长度
	 */
	public static String getTextByHtml(String context, int num) {
		String html = "";
		html = getTextByHtml(context);
		html = getLimitTextByText(html, num);
		return html;
	}

	/**
	 * 取得字符串中的指定字符 然后补...
	 * 
	 * @param context
	 *            传进来的字符串
	 * @param num
	 *            取得字符长度
	 */
	public static String getLimitTextByText(String context, int num) {
		String html = "";
		if (context == null || context.length() <= 0 || num <= 0) {
			return html;
		}
		// Cuts by UTF-16 chars: "abcdef" with num 4 gives "abcd...", with num 6 or more the text
		// is unchanged, and num of zero or less gives an empty string.
		if (context.length() <= num)
			return context;
		html = context.substring(0, num);
		html += "...";
		return html;
	}

	/**
	 * 将URL变成 以逗号分开的字符串
	 * 
	 * @param imgUrlList
	 *            url集合
	 */
	public static String getTextByUrlList(List<String> imgUrlList) {
		String html = "";
		// Joins in list order, e.g. [a, b] gives "a,b"; a null or empty list gives an empty
		// string.
		if (imgUrlList != null && imgUrlList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < imgUrlList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				String path = imgUrlList.get(i);
				sb.append(path);
			}
			html = sb.toString();
		}
		return html;
	}

	/**
	 * 将URL变成图片url
	 * 
	 * @param filepaths
	 *            服务器返回的图片url字符串
	 */
	public static List<String> getListUrlByString(String filepaths) {
		List<String> imgUrlList = new ArrayList<String>();
		if (TextUtils.isEmpty(filepaths))
			return imgUrlList;
		// String.split drops trailing empty pieces but keeps inner ones, so "a,,b," gives [a, "",
		// b]; each piece then goes through getAbsoluteUrl.
		String[] paths = filepaths.split(",");
		if (paths != null && paths.length > 0) {
			for (int i = 0; i < paths.length; i++) {
				String imgUrl = getAbsoluteUrl(paths[i]);
				imgUrlList.add(imgUrl);
			}
		}
		return imgUrlList;
	}

	/**
	 * 返回图片的完整路径（目前原样返回）
	 * 
	 * @param url
	 */
	public static String getAbsoluteUrl(String url) {
		// Returns the input unchanged, so every URL is kept exactly as given.
		return url;
	}
}
