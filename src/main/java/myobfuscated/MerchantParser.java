/*
 * Reads the merchant list XML and turns each merchant element into a Merchant.
 */
package myobfuscated;

import com.galtedex.wewe.api.exception.XMLErrException;

import java.io.InputStream;
import java.util.ArrayList;

/** Parses the merchant list: &lt;merchants&gt;&lt;merchant&gt;..; errors as ObtainItemParser. */
public class MerchantParser {
    /**
     * Plain public String fields, one per value of a merchant entry.
     */
    public static class Merchant {
        public String typeHead, typeDescription, title, description, score, scoreUnit, imageUrl, number, downloadUrl, explainText, explainUrl;
    }

    public ArrayList<Merchant> parse(InputStream in) throws XMLErrException {
        // Delegates to ObtainItemParser.parseList with the element name "merchant" and the
        // Merchant class.
        return ObtainItemParser.parseList(in, "merchant", Merchant.class);
    }
}
