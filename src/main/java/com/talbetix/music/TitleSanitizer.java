/*
 * Cleans a track title for display or file use. A first pass swaps marked tokens for mapped text,
 * and a second pass turns any character outside letters, digits and a fixed punctuation set into a
 * space.
 */
package com.talbetix.music;

import java.util.HashMap;

public final class TitleSanitizer {

    private static HashMap replacements = new HashMap();

    static {
    	replacements.put(StringDecoder.decode(""), StringDecoder.decode(""));
    	replacements.put(StringDecoder.decode(""), StringDecoder.decode(""));
    	replacements.put(StringDecoder.decode(""), StringDecoder.decode(""));
    	replacements.put(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    static String sanitize(String input) {
    	String result = input;
        int pos = 0;

        // Each pass finds the next start marker from pos and an end marker from that same index.
        // It replaces the span from the start marker through endPos with its mapped text, then
        // searches again one character later. The whole pass stops at the first span with no
        // mapping, or when the end marker is not found after the start.
        for (;;) {
            pos = result.indexOf(StringDecoder.decode(""), pos);

            if (pos < 0) {
                break;
            }

            int endPos = result.indexOf(StringDecoder.decode(""), pos);

            if (endPos <= pos) {
                break;
            }

            String part = result.substring(pos, endPos + 1);
            String replacement = (String) replacements.get(part);

            if (replacement == null) {
                break;
            }

            result = new StringBuffer().append(result.substring(0, pos))
                    .append(replacement).append(result.substring(endPos + 1))
                    .toString();
            pos++;
        }

        // Only single characters are swapped here, so the length never changes and the cached
        // length stays valid; "AC/DC?" becomes "AC DC ".
        int length = result.length();

        for (int i = 0; i < length; i++) {
            if (!Character.isLetterOrDigit(result.charAt(i))
                    && (result.charAt(i) != ' ') && (result.charAt(i) != '(')
                    && (result.charAt(i) != ')') && result.charAt(i) != '-'
                    && result.charAt(i) != '.') {
                if (result.charAt(i) != ':') {
                    if (result.charAt(i) != '_') {
                        if (result.charAt(i) != '\'') {
                            if (result.charAt(i) != '\u2019') {
                                if (result.charAt(i) != '`') {
                                    if (result.charAt(i) != '"') {
                                        if (result.charAt(i) != '&') {
                                            // Everything outside letters, digits, space ( ) - . :
                                            // _ ' ’ ` " and & becomes a space.
                                            StringBuffer str = new StringBuffer(
                                                    result);
                                            str.setCharAt(i, ' ');
                                            result = str.toString();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

}
