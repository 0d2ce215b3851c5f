/*
 * Pulls a display name, the first phone and the first email out of vCard text without a vCard
 * library. The text is first unfolded into logical lines, then each line is split at its first
 * colon into property, parameters and value. Quoted-printable values are turned into bytes and
 * decoded in the line's charset, and backslash escapes are undone last. For each of FN, N, TEL and
 * EMAIL the first occurrence wins and later ones are ignored.
 */
package com.dordarex.spikaenterprisev2.chat.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the few fields the app shows from the vCard text of a contact message (type 4).
 */
public class VCardParser {

    /**
     * Returns {name, first phone, first email}. The name is FN, else the given and family parts of
     * N, else defaultName; a missing phone or email is "".
     */
    public static String[] getNameAndFirstPhoneAndFirstEmail(String vCard, String defaultName) {
        String fullName = null;
        String structuredName = null;
        String phone = null;
        String email = null;

        for (String line : unfoldLines(vCard)) {
            int colon = line.indexOf(':');
            // Skips lines with no colon and lines that start with one, since they have no property
            // name.
            if (colon <= 0) continue;

            // Only the first colon splits, so a value may hold colons; for "TEL;TYPE=CELL:+1 555"
            // the property is TEL and the only parameter is TYPE=CELL.
            String[] nameAndParams = line.substring(0, colon).split(";");
            String property = nameAndParams[0];
            // A grouped property such as "item1.TEL" is read by its own name.
            int dot = property.lastIndexOf('.');
            if (dot >= 0) property = property.substring(dot + 1);
            property = property.toUpperCase();

            String value = line.substring(colon + 1);
            String charset = "UTF-8";
            boolean quotedPrintable = false;
            for (int i = 1; i < nameAndParams.length; i++) {
                String param = nameAndParams[i].toUpperCase();
                if (param.equals("ENCODING=QUOTED-PRINTABLE") || param.equals("QUOTED-PRINTABLE")) {
                    quotedPrintable = true;
                } else if (param.startsWith("CHARSET=")) {
                    // The charset keeps the case it was written in; only the parameter name is
                    // matched without regard to case.
                    charset = nameAndParams[i].substring("CHARSET=".length());
                }
            }
            if (quotedPrintable) {
                value = decodeQuotedPrintable(value, charset);
            }

            if (property.equals("FN") && fullName == null) {
                fullName = unescape(value).trim();
            } else if (property.equals("N") && structuredName == null) {
                // N is family;given;middle;prefix;suffix.
                String[] parts = value.split(";", -1);
                StringBuilder sb = new StringBuilder();
                // Reordered as given, middle, family: "N:Doe;John;Q;;" gives "John Q Doe", and a
                // bare "N:Doe" gives "Doe".
                if (parts.length > 1) sb.append(unescape(parts[1]).trim());
                if (parts.length > 2 && !TextUtils.isEmpty(parts[2].trim())) {
                    if (sb.length() > 0) sb.append(' ');
                    sb.append(unescape(parts[2]).trim());
                }
                if (!TextUtils.isEmpty(parts[0].trim())) {
                    if (sb.length() > 0) sb.append(' ');
                    sb.append(unescape(parts[0]).trim());
                }
                structuredName = sb.toString();
            } else if (property.equals("TEL") && phone == null) {
                phone = unescape(value).trim();
            } else if (property.equals("EMAIL") && email == null) {
                email = unescape(value).trim();
            }
        }

        // An N made only of separators yields "", which also falls through to defaultName.
        String name = !TextUtils.isEmpty(fullName) ? fullName
                : !TextUtils.isEmpty(structuredName) ? structuredName
                : defaultName;

        return new String[]{name, phone == null ? "" : phone, email == null ? "" : email};
    }

    /**
     * Splits the text into logical lines: a line starting with a space or tab continues the one
     * before, and a quoted-printable line ending with "=" continues on the next.
     */
    private static List<String> unfoldLines(String vCard) {
        List<String> lines = new ArrayList<>();
        if (vCard == null) return lines;

        StringBuilder current = null;
        for (String raw : vCard.split("\r\n|\r|\n")) {
            // A folded line drops exactly one leading space or tab; a first line that starts with
            // whitespace has nothing to join and stands alone.
            if (current != null && (raw.startsWith(" ") || raw.startsWith("\t"))) {
                current.append(raw.substring(1));
            } else if (current != null && current.length() > 0 && current.charAt(current.length() - 1) == '='
                    && current.toString().toUpperCase().contains("QUOTED-PRINTABLE")) {
                // Quoted-printable soft break: the trailing "=" is cut and the next raw line is
                // joined as is, whenever the line so far mentions QUOTED-PRINTABLE anywhere, in
                // any case.
                current.setLength(current.length() - 1);
                current.append(raw);
            } else {
                if (current != null) lines.add(current.toString());
                current = new StringBuilder(raw);
            }
        }
        if (current != null) lines.add(current.toString());
        return lines;
    }

    private static String decodeQuotedPrintable(String value, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // An "=" needs two chars after it to count as an escape; "=3D" gives 3*16+13 = 61, the
            // byte for "=", while a trailing "=4" or a non-hex "=ZZ" is copied literally.
            if (c == '=' && i + 2 < value.length()) {
                int hi = Character.digit(value.charAt(i + 1), 16);
                int lo = Character.digit(value.charAt(i + 2), 16);
                if (hi >= 0 && lo >= 0) {
                    out.write((hi << 4) + lo);
                    i += 2;
                    continue;
                }
            }
            // Any other char is written as its low eight bits.
            out.write((byte) c);
        }
        try {
            return new String(out.toByteArray(), charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            return new String(out.toByteArray());
        }
    }

    private static String unescape(String value) {
        // Handles the \n, \N, \, and \; escapes, with the doubled backslash undone last.
        return value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",")
                .replace("\\;", ";").replace("\\\\", "\\");
    }
}
