/*
 * Lets Html.fromHtml style <sizefont> runs with a colour and a text size in dp, taken from the
 * tag's color and size attributes. On each opening sizefont tag, handleTag clears the attribute
 * map and refills it by reading the parser's current element through reflection. It also records
 * the text length at that point. At the closing tag it spans the text added since then. The map
 * and the start offset are instance state kept between calls.
 */
package com.wellara.trivia.share;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class SizeFontTagHandler implements Html.TagHandler {
    /**
     * Maps attribute name to value for the latest sizefont element. collectAttributes runs on
     * every handleTag call, so attributes from other tags seen since that element opened are added
     * too.
     */
    final HashMap<String, String> attributes = new HashMap<>();
    private int sizeStart = 0, sizeEnd = 0;

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable editable,
                          final XMLReader xmlReader) {

        /** 获得标签的所有属性和值 **/
        if (opening && tag.equalsIgnoreCase("sizefont")) {
            attributes.clear();
        }
        collectAttributes(xmlReader);

        if (tag.equalsIgnoreCase("sizefont")) {
            if (opening) {
                /** 开始标签的处理 **/
                markSizeStart(tag, editable, xmlReader);
            } else {
                /** 结束标签的处理 **/
                applySpans(tag, editable, xmlReader);
            }
        }
    }

    /**
     * 通过反射 获得标签中的属性和值
     *
     * @param xmlReader
     */
    private void collectAttributes(final XMLReader xmlReader) {
        try {
            // Reads the SAX parser's private fields by name: its current element, that element's
            // attribute set, and the set's backing array and count. A missing field or any other
            // exception is swallowed, so the map keeps what it had.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object attrs = attsField.get(element);
            Field dataField = attrs.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(attrs);
            Field lengthField = attrs.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (int) lengthField.get(attrs);

            // The backing array stores five strings per attribute, with the local name at offset 1
            // and the value at offset 4. For <sizefont color='#f00' size='18'>, len is 2 and the
            // pairs come from indices 1/4 and 6/9.
            for (int i = 0; i < len; i++) {
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception ignored) {
        }
    }

    public void markSizeStart(String tag, final Editable editable, final XMLReader xmlReader) {
        // This length marks where the tag's text begins, and so where the span will start.
        sizeStart = editable.length();
    }

    public void applySpans(String tag, final Editable editable, final XMLReader xmlReader) {
        // Spans [sizeStart, sizeEnd): with 10 characters before the tag and 5 inside, the span
        // covers 10 to 15. EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside
        // the span.
        sizeEnd = editable.length();
        String color = attributes.get("color");
        String sizeFont = attributes.get("size");
        try {
            // Both spans share one try. An unparsable colour makes Color.parseColor throw and also
            // skips the size span, while a non-numeric size loses only the size.
            if (!TextUtils.isEmpty(color)) {
                // 字体颜色
                editable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), sizeStart, sizeEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // AbsoluteSizeSpan gets dip=true, so the size is in dp; size='18' gives 18dp text.
            if (!TextUtils.isEmpty(sizeFont)) {
                // 字体大小
                editable.setSpan(new AbsoluteSizeSpan(Integer.parseInt(sizeFont), true), sizeStart,
                        sizeEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
