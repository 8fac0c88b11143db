package com.renvotia.util;

import java.nio.charset.Charset;

/**
 * Pads columns into fixed-width receipt lines. Widths are GB2312 byte counts, so a Chinese
 * character counts 2 and ASCII counts 1.
 */
public class PrintUtil {
	static final String SEPARATE = "\\|";
	static final int BUFFER_SIZE = 4096;
	/**
	 * Static and mutable: setLineByteSize changes the width used by every method.
	 */
	public static int lineByteSize = 32;

	public static int getMaxLength(String... datas) {
		int maxLength = 0;
		if(datas.length > 0) {
			for (String data : datas) {
				// Counts characters, not bytes, unlike the other helpers. A null element throws.
				maxLength=Math.max(data.length(), maxLength);
			}
		}
		return maxLength;
	}

	public static int getLineByteSize() {
		return lineByteSize;
	}

	public static void setLineByteSize(int lineByteSize) {
		PrintUtil.lineByteSize = lineByteSize;
	}

	/**
	 * 四列内容 列1 过长时换行, 列2,列3,列4 排列在最后一行
	 * column 1 wraps when too long, columns 2 to 4 go on its last line.
	 * @param col1 column 1
	 * @param col2 column 2
	 * @param col3 column 3
	 * @param col4 column 4
	 * @return	res 返回结果
	 */
	public static String fourColumnSpec(String col1, String col2, String col3, String col4 ) {
		// With width 32: col1MaxSize = 10, and remainSize = (32 - 10 - 3) / 3 + 1 = 7.
		String res = "";
		// col1 最长打印长度
		int col1MaxSize = lineByteSize / 3;
		// 剩余每列长度
		int remainSize = (lineByteSize  - col1MaxSize - 3) / 3 + 1;

		int col1BytesLength = getBytesLength(col1);
		int col2BytesLength = getBytesLength(col2);
		int col3BytesLength = getBytesLength(col3);

		// col1 换行打印
		if(col1BytesLength > col1MaxSize) {
			int subStart = 0; // 字符串截取起始下标
			// Cuts by characters, taking half the byte limit on the basis of 2 bytes per
			// character. With width 32, each line gets 5 characters, so ASCII lines come out half
			// width.
			int colLength = col1MaxSize / 2; // 字符串截取长度
			int subEnd = colLength;

			int lines = getLines(col1BytesLength,col1MaxSize);
			for(int i=0; i<lines; i++) {
				// The rest of col1 goes through the recursive call so columns 2 to 4 follow it on
				// the same line, and wraps again when still too long.
				if(i == lines-1) {
					// col2,col3,col4 排列在最后一行
					res += fourColumnSpec(col1.substring(subStart), col2, col3, col4);
				} else {
					res += col1.substring(subStart, subEnd);
					res += "\n";
				}
				subStart = subEnd;
				subEnd = subEnd + colLength;
				if(subEnd > col1.length()) {
					subEnd = col1.length();
				}
			}

		} else {
			// col1 正常打印
			res += col1;
			res += getSpace(col1MaxSize - col1BytesLength + 1); // col1和col2 间隔一个空格
			res += col2;
			// Shifts col3 five bytes left and col4 two bytes right. getSpace returns "" for counts
			// of zero or less, so overlong columns run together.
			res += getSpace(remainSize - col2BytesLength + 1 - 5);
			res += col3;
			res += getSpace(remainSize - col3BytesLength + 1 + 2);
			res += col4;
		}

		return res;
	}

	/**
	 * 四列内容 同等间隔
	 * @param col1 column 1
	 * @param col2 column 2
	 * @param col3 column 3
	 * @param col4 column 4
	 * @return	res 返回结果
	 */
	public static String fourColumnWithSameWidth(String col1, String col2, String col3, String col4 ) {
		String res = "";
		res += col1;
		int col1Length = getBytesLength(col1);
		int col2Length = getBytesLength(col2);
		int col3Length = getBytesLength(col3);
		int col4Length = getBytesLength(col4);
		// Integer division drops the remainder, so the line can end up to 2 bytes short. A
		// negative result gives no padding.
		int spaceLength = (lineByteSize - col1Length - col2Length - col3Length - col4Length) / 3 ;
		res += getSpace(spaceLength);
		res += col2;
		res += getSpace(spaceLength);
		res += col3;
		res += getSpace(spaceLength);
		res += col4;
		return res;
	}

	/**
	 * 三列内容 同等宽度, 列1 过长时换行
	 * @param col1 column 1
	 * @param col2 column 2
	 * @param col3 column 3
	 * @return res 返回结果
	 */
	public static String threeColumnSameWidth(String col1, String col2, String col3 ) {
		String res = "";
		// col2,col3 两列间隔
		int colSpace = getBytesLength(" ") * 2;
		// 剩余每列长度
		int colWidth = (lineByteSize - colSpace) / 3 ;
		// With width 32: colSpace = 2 and colWidth = 10.
		int col1ByteLength = getBytesLength(col1);
		int col2ByteLength = getBytesLength(col2);

		// col1 换行打印
		if(getBytesLength(col1) > colWidth ) {
			// A long col1 is split only once, after colWidth / 2 characters. The rest goes on the
			// next line whatever its length.
			res += col1.substring(0, colWidth / 2) + " ";
			res += col2;
			res += getSpace(colWidth - col2ByteLength + 1);
			res += col3;
			res += "\n";
			res += col1.substring(colWidth / 2);

		} else {
			// col1 正常打印
			res += col1;
			res += getSpace(colWidth - col1ByteLength + 1); // col1和col2 间隔一个空格
			res += col2;
			res += getSpace(colWidth - col2ByteLength + 1);
			res += col3;
		}

		return res;
	}

	/**
	 * 三列内容 同等间隔
	 * three columns will get in the same width and same space
	 * @param col1 column 1
	 * @param col2 column 2
	 * @param col3 column 3
	 * @return res 返回结果
	 */
	public static String threeColumnSameSpace(String col1, String col2, String col3 ) {
		String res = "";
		res += col1;
		int col1Length = getBytesLength(col1);
		int col2Length = getBytesLength(col2);
		int col3Length = getBytesLength(col3);
		int spaceLength = (lineByteSize - col1Length - col2Length - col3Length) / 2 ;
		res += getSpace(spaceLength);
		res += col2;
		res += getSpace(spaceLength);
		res += col3;
		return res;
	}

	/**
	 * 两列内容 同等间隔
	 *@param col1 column 1
	 * @param col2 column2
	 */
	public static String twoColumnSameWidth(String col1, String col2) {
		String res = "";
		res += col1;
		int colSpace = getBytesLength(" ");
		// 剩余每列长度
		int colWidth = (lineByteSize - colSpace) / 3 ;
		res += getSpace(colWidth - getBytesLength(col1) + 1); // col1和col2 间隔一个空格
		res += col2;
		return res;
	}

	/**
	 * 两列内容同等间隔
	 * @param col1 column 1
	 * @param col2 column2
     */
	public static String twoColumnSameSpace(String col1, String col2) {
		String res = "";
		// col1 最长打印长度
		int col1MaxSize = (lineByteSize / 4) * 3 - 2 ;
		// With width 32: col1MaxSize = 22, the first chunk is 11 characters, the middle ones 9,
		// and the last is the rest of col1.
		int col1BytesLength = getBytesLength(col1);

		// col1 换行打印
		if(col1BytesLength > col1MaxSize ) {
			int subStart = 0; // 字符串截取起始下标
			int maxLength = (col1MaxSize / 2) - 2; // 字符串截取长度
			int subEnd = col1MaxSize / 2;
			int lines = getLines(getBytesLength(col1),col1MaxSize);
			for(int i=0; i<lines; i++) {
				String lastLineTxt = col1.substring(subStart);
				if(i == lines-1) {
					res += twoColumnSameSpace(lastLineTxt, col2);
				} else {
					res += col1.substring(subStart, subEnd);
				}
				subStart = subEnd;
				subEnd = subEnd + maxLength;
				if(subEnd >= col1.length()) {
					subEnd = col1.length();
				}
				// Appended after every chunk, including the last, so wrapped output ends with "\n"
				// and the short branch does not.
				res += "\n";
			}
		} else {
			// col1 正常打印
			res += col1;
			int spaceLength = lineByteSize - getBytesLength(col1) - getBytesLength(col2);
			res += getSpace(spaceLength);
			res += col2;
		}

		return res;
	}

	// 获得打印行数
	private static int getLines(int dataLength, int maxLength) {
		int lines;
		// Ceiling division; for example, 25 bytes with a maximum of 10 gives 3 lines. A maxLength
		// of 0 throws ArithmeticException.
		if(dataLength % maxLength == 0) {
			lines = dataLength / maxLength;
		} else {
			lines = (int) Math.ceil((dataLength * 1.0) / maxLength);
		}
		return lines;
	}

	/**
	 * 返回制定长度的空格
	 *
	 * @param length 列长度
	 * @return 空格字符
	 */
	public static String getSpace(int length) {
		String space = "";
		for (int i = 0; i < length; i++) {
			space += " ";
		}
		return space;
	}

	/**
	 * 获取字符串字节长度
	 * @param msg 打印字符串
	 * @return length 字符串长度
	 */
	public static int getBytesLength(String msg) {
		// Characters GB2312 cannot encode are replaced by one byte each, so they count as width 1.
		return msg.getBytes(Charset.forName("GB2312")).length;
	}
}
