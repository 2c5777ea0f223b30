/*
 * Splits a multipart body into parts by scanning its raw bytes for "--" plus the boundary from the
 * Content-Type parameter, and stops at a delimiter followed by "--". Each part's name and filename
 * come from Content-Disposition, and its type from Content-Type, in headers ended by a blank line.
 * Its data runs up to the line break before the next delimiter. A missing boundary or an
 * unterminated body throws IllegalArgumentException.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Minimal multipart/form-data parser for the stand-in server (boundary taken from Content-Type). */
final class Multipart {
    static final class Part {
        String name = "", filename, contentType = "";
        byte[] data = new byte[0];

        boolean isFile() { return filename != null; }

        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    private Multipart() { }

    static boolean isMultipart(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("multipart/");
    }

    static List<Part> parse(String contentType, byte[] body) {
        String boundary = param(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) throw new IllegalArgumentException("multipart body without boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new IllegalArgumentException("boundary not found in body");
        while (true) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            pos = skipLineBreak(body, pos);
            int next = indexOf(body, delim, pos);
            if (next < 0) throw new IllegalArgumentException("unterminated multipart body");
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            Part part = new Part();
            int dataStart;
            if (startsWith(body, pos, "\r\n")) {
                dataStart = pos + 2; // part without headers
            } else {
                int hdrEnd = indexOf(body, headerEnd, pos);
                if (hdrEnd < 0 || hdrEnd > end) {
                    hdrEnd = end;
                    dataStart = end;
                } else {
                    dataStart = hdrEnd + 4;
                }
                readHeaders(part, new String(body, pos, hdrEnd - pos, StandardCharsets.UTF_8));
            }
            part.data = Arrays.copyOfRange(body, Math.min(dataStart, end), end);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static void readHeaders(Part part, String headers) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
            if (key.equalsIgnoreCase("Content-Disposition")) {
                String n = param(value, "name");
                part.name = n == null ? "" : n;
                part.filename = param(value, "filename");
            } else if (key.equalsIgnoreCase("Content-Type")) {
                part.contentType = value;
            }
        }
    }

    /** Value of key=value (quoted or not) among the ';'-separated parameters of a header value. */
    static String param(String header, String key) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            int eq = piece.indexOf('=');
            if (eq < 0 || !piece.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
            String v = piece.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    private static int skipLineBreak(byte[] b, int pos) {
        if (startsWith(b, pos, "\r\n")) return pos + 2;
        if (pos < b.length && b[pos] == '\n') return pos + 1;
        return pos;
    }

    private static boolean startsWith(byte[] b, int pos, String s) {
        if (pos + s.length() > b.length) return false;
        for (int i = 0; i < s.length(); i++) if (b[pos + i] != s.charAt(i)) return false;
        return true;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
