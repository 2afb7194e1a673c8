/*
 * Serializes a list of MusicBean entries into one XML file: a root element holding one MusicModel
 * per entry, each with six child elements in a fixed order. Failures are logged and reported as
 * false rather than thrown.
 */
package myobfuscated;

import android.util.Xml;

import com.galtedex.wewe.model.MusicBean;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Writes the music list as the XML LoadMusicActivity reads back (MusicModel: Name, Type, id, DownLoadUrl, IsNew, Size). */
public class MusicXmlWriter {
    public static boolean write(List<MusicBean> list, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            XmlSerializer s = Xml.newSerializer();
            s.setOutput(out, "utf-8");
            // The declaration says UTF-8 and standalone, matching the encoding the serializer
            // writes.
            s.startDocument("utf-8", true);
            s.startTag(null, "root");
            for (MusicBean m : list) {
                s.startTag(null, "MusicModel");
                String[][] f = {{"Name", m.name}, {"Type", m.type}, {"id", m.id}, {"DownLoadUrl", m.DownLoadUrl}, {"IsNew", m.isNew}, {"Size", m.size}};
                // A null field is written as an empty element instead of being passed to text(),
                // so all six children are always present.
                for (String[] kv : f) s.startTag(null, kv[0]).text(kv[1] == null ? "" : kv[1]).endTag(null, kv[0]);
                s.endTag(null, "MusicModel");
            }
            s.endTag(null, "root");
            s.endDocument();
            return true;
        } catch (Exception e) {
            // Any failure, such as a null list or a file that can't be opened, returns false; the
            // file may be left partly written.
            Logger.w("MusicXmlWriter", "write failed: " + e);
            return false;
        }
    }
}
