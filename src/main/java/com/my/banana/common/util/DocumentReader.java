package com.my.banana.common.util;

import android.util.Xml;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Plain text of Word files: .docx read from its word/document.xml, binary .doc through Apache POI.
 * An unreadable file gives the text read so far ("" at worst).
 */
public class DocumentReader {

    public static String readDoc(String path) {
        try (FileInputStream in = new FileInputStream(path); WordExtractor extractor = new WordExtractor(in)) {
            return extractor.getText().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The text of the w:t runs, one line per paragraph (w:p); Android's parser reports local names. */
    public static String readDocx(String path) {
        StringBuilder text = new StringBuilder();
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("word/document.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(zip.getInputStream(entry), "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "t".equals(parser.getName())) {
                    text.append(parser.nextText());
                } else if (event == XmlPullParser.END_TAG && "p".equals(parser.getName())) {
                    text.append('\n');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString().trim();
    }
}
