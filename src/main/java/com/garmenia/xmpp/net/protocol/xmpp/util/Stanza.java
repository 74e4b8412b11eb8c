/*
 * Parses one line of the chat stream into an element name, its attributes and an optional body,
 * and builds attribute text for outgoing stanzas. escape turns markup characters and line breaks
 * into entities, so a stanza always fits on one line. unescape turns those entities back into
 * characters when a line is parsed.
 */
package com.garmenia.xmpp.net.protocol.xmpp.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One stanza of the chat stream: one line holding an element with attributes and an optional
 * {@code <body>} child. Values are XML-escaped and never contain a raw line break.
 */
public class Stanza {
    /**
     * Group 1 is the element name and group 2 is the attribute text up to the first raw '>'.
     * Values escaped by escape hold '>' only as &gt;, so that first '>' ends the tag.
     */
    private static final Pattern TAG = Pattern.compile("^\\s*<(\\w+)([^>]*?)/?>");
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    /**
     * The lazy match stops at the first closing tag. The body's own markup is escaped, so it
     * cannot hold a nested body.
     */
    private static final Pattern BODY = Pattern.compile("<body>(.*?)</body>");
    /**
     * Decodes only the five named entities and decimal numeric ones. Other entities, such as
     * &#x41;, are left as text.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#\\d+|lt|gt|amp|quot|apos);");

    public final String name;
    public final String body;
    private final Map<String, String> attrs = new HashMap<>();

    private Stanza(String name, String body) {
        this.name = name;
        this.body = body;
    }

    /** Null when the line is not a stanza. */
    public static Stanza parse(String line) {
        Matcher m = TAG.matcher(line);
        if (!m.find()) {
            return null;
        }
        Matcher b = BODY.matcher(line);
        // The body is null when there is no body element, and "" for an empty one.
        Stanza s = new Stanza(m.group(1), b.find() ? unescape(b.group(1)) : null);
        Matcher a = ATTR.matcher(m.group(2));
        // For a repeated attribute key, the later value replaces the earlier one in the map.
        while (a.find()) {
            s.attrs.put(a.group(1), unescape(a.group(2)));
        }
        return s;
    }

    public String attr(String key) {
        return attrs.get(key);
    }

    public int intAttr(String key) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing key also yields 0.
            return Integer.parseInt(attrs.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {@code  key="value"}, or nothing when the value is null. */
    public static String attr(String key, Object value) {
        // For example, attr("duration", 15) gives ` duration="15"`.
        return value == null ? "" : " " + key + "=\"" + escape(value.toString()) + "\"";
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                // Line breaks become numeric entities so that the stanza stays on one line.
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String unescape(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            switch (e) {
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "amp": r = "&"; break;
                case "quot": r = "\""; break;
                case "apos": r = "'"; break;
                // Decimal code to char. For example, "#10" gives a line feed.
                default: r = String.valueOf((char) Integer.parseInt(e.substring(1)));
            }
            // quoteReplacement is needed because a decoded '$' or '\' (such as &#36;) would
            // otherwise be read as replacement syntax.
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        // Copies the text after the last entity. A string with no entities is copied whole.
        m.appendTail(sb);
        return sb.toString();
    }
}
