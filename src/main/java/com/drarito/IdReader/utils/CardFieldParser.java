package com.drarito.IdReader.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * Decodes the fields of the ID card's text block (UTF-16LE text at fixed offsets).
 */
public class CardFieldParser {

    private static final Charset UTF_16LE = Charset.forName("UTF-16LE");

    /** The nationalities by their two-digit code, 01 to 56. */
    private static final String[] ETHNICS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依",
            "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山",
            "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉",
            "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂",
            "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    /**
     * The UTF-16LE text of length bytes from offset, trimmed of the card's padding spaces.
     */
    public static String decodeText(byte[] data, int offset, int length) {
        return new String(data, offset, length, UTF_16LE).trim();
    }

    /**
     * The gender from its code character: '1' male, '2' female, '0' unknown, '9' not stated.
     */
    public static String decodeGender(byte code) {
        switch (code) {
            case '1':
                return "男";
            case '2':
                return "女";
            case '9':
                return "未说明";
            default:
                return "未知";
        }
    }

    /**
     * The nationality's name from its two-digit code; 97 is other, 98 foreign origin; an unknown
     * code is returned as it is.
     */
    public static String decodeEthnic(String code) {
        try {
            int n = Integer.parseInt(code);
            if (n >= 1 && n <= ETHNICS.length) {
                return ETHNICS[n - 1];
            }
            if (n == 97) {
                return "其他";
            }
            if (n == 98) {
                return "外国血统中国籍人士";
            }
        } catch (NumberFormatException e) {
            // not a number: returned as it is
        }
        return code;
    }

    /**
     * length bytes from offset as uppercase hex.
     */
    public static String decodeDn(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The photo from offset is in the card's own compressed format, which only the reader module
     * maker's decoder opens; that decoder can't be had here, so no picture is returned.
     */
    public static Bitmap decodePortrait(Context context, byte[] data, int offset) {
        return null;
    }
}
