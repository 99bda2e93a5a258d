package app.linkify;

import android.os.Build;
import android.text.Spannable;
import android.text.util.Linkify;
import android.webkit.WebView;

import app.shared.DispatchLambda;

import text.util.TextUtils2;

import java.util.ArrayList;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AddressFinder {
    public static final DispatchLambda pool = new DispatchLambda(2);

    public static String findAddress(String addr) {
        if (Build.VERSION.SDK_INT >= 28) {
            return WebView.findAddress(addr);
        }
        Pattern pattern = AddressPatterns.houseNumberPattern;
        Matcher aMatcher = pattern.matcher(addr);
        int start = 0;
        while (aMatcher.find(start)) {
            if (AddressPatterns.isHouseNumber(aMatcher.group(0))) {
                int addressStart = aMatcher.start();
                int pos = aMatcher.end();
                Pattern wordPattern = AddressPatterns.wordPattern;
                Matcher wordMatcher = wordPattern.matcher(addr);
                String lastWord = "";
                int prev = 0;
                int end = -1;
                // a positive result is the end of the address, a negative one the position to search on from
                int result = -1;
                int nplines = 1;
                int nWords = 1;
                boolean lastWordMustBeCapital = true;
                while (true) {
                    if (pos < addr.length()) {
                        if (!wordMatcher.find(pos)) {
                            result = -addr.length();
                            break;
                        }
                        if (wordMatcher.end() - wordMatcher.start() > 25) {
                            result = -wordMatcher.end();
                            break;
                        }
                        // count the line breaks between the current position and the next word
                        while (pos < wordMatcher.start()) {
                            int next = pos + 1;
                            if ("\n\u000b\f\r\u0085\u2028\u2029".indexOf(addr.charAt(pos)) != -1) {
                                nplines++;
                            }
                            pos = next;
                        }
                        if (nplines <= 5 && ++nWords <= 14) {
                            MatchResult localeMatch = null;
                            if (pos <= 0
                                    || ":,\"'\t \u00a0\u1680\u2000\u2001\u2002\u2003\u2004\u2005\u2006\u2007\u2008\u2009\u200a\u202f\u205f\u3000\n\u000b\f\r\u0085\u2028\u2029"
                                    .indexOf(addr.charAt(pos - 1)) != -1) {
                                Matcher houseMatcher = pattern.matcher(addr).region(pos, addr.length());
                                if (houseMatcher.lookingAt()) {
                                    MatchResult match = houseMatcher.toMatchResult();
                                    localeMatch = AddressPatterns.isHouseNumber(match.group(0)) ? match : null;
                                }
                            }
                            if (localeMatch != null) {
                                if (lastWordMustBeCapital && nplines > 1) {
                                    result = -pos;
                                    break;
                                }
                                if (end == -1) {
                                    end = pos;
                                }
                                lastWord = wordMatcher.group(0);
                                pos = wordMatcher.end();
                                continue;
                            }
                            String word = wordMatcher.group(0);
                            if (AddressPatterns.streetTypePattern.matcher(word).matches()) {
                                prev = 1;
                                lastWordMustBeCapital = false;
                                lastWord = wordMatcher.group(0);
                                pos = wordMatcher.end();
                                continue;
                            }
                            if (nWords == 5 && prev == 0) {
                                pos = wordMatcher.end();
                            } else {
                                if (prev == 0 || nWords <= 4) {
                                    lastWordMustBeCapital = false;
                                    lastWord = wordMatcher.group(0);
                                    pos = wordMatcher.end();
                                    continue;
                                }
                                MatchResult suffix = null;
                                if (pos <= 0
                                        || ",*\u2022\t \u00a0\u1680\u2000\u2001\u2002\u2003\u2004\u2005\u2006\u2007\u2008\u2009\u200a\u202f\u205f\u3000\n\u000b\f\r\u0085\u2028\u2029"
                                        .indexOf(addr.charAt(pos - 1)) != -1) {
                                    Matcher rm = AddressPatterns.statePattern.matcher(addr).region(pos, addr.length());
                                    if (rm.lookingAt()) {
                                        suffix = rm.toMatchResult();
                                    }
                                }
                                if (suffix == null) {
                                    lastWordMustBeCapital = false;
                                    lastWord = wordMatcher.group(0);
                                    pos = wordMatcher.end();
                                    continue;
                                }
                                if (!lastWord.equals("et") || !suffix.group(0).equals("al")) {
                                    Matcher zipMatcher = wordPattern.matcher(addr);
                                    if (zipMatcher.find(suffix.end())) {
                                        String nw = zipMatcher.group(0);
                                        // index of the last matched group, counted from zero
                                        int plusFive = suffix.groupCount();
                                        while (plusFive > 0) {
                                            plusFive--;
                                            if (suffix.group(plusFive + 1) != null) {
                                                break;
                                            }
                                        }
                                        if (AddressPatterns.zipCodePattern.matcher(nw).matches()) {
                                            PostalCodeRange r = AddressPatterns.zipRanges[plusFive];
                                            int pc = Integer.parseInt(nw.substring(0, 2));
                                            if (r.minCode <= pc && pc <= r.maxCode || pc == r.exactCode
                                                    || pc == r.altCode) {
                                                result = zipMatcher.end();
                                                break;
                                            }
                                        }
                                    } else {
                                        result = suffix.end();
                                    }
                                    lastWordMustBeCapital = false;
                                    lastWord = wordMatcher.group(0);
                                    pos = wordMatcher.end();
                                    continue;
                                }
                                pos = suffix.end();
                            }
                        }
                    }
                    if (result <= 0) {
                        if (end <= 0) {
                            end = pos;
                        }
                        result = -end;
                    }
                    break;
                }
                if (result > 0) {
                    return addr.substring(addressStart, result);
                }
                start = -result;
            } else {
                start = aMatcher.end();
            }
        }
        return null;
    }

    public static void addLinks(ArrayList links, Spannable text, Pattern pattern, String[] schemes, Linkify.MatchFilter matchFilter) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String matchedStr = m.group(0);
            if (matchFilter == null || matchFilter.acceptMatch(text, start, end)) {
                if (matchedStr != null) {
                    LinkMatch spec = new LinkMatch();
                    int len = schemes.length;
                    boolean hasPrefix = false;
                    int i = 0;
                    while (true) {
                        if (i >= len) {
                            break;
                        } else if (matchedStr.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
                            if (!matchedStr.regionMatches(false, 0, schemes[i], 0, schemes[i].length())) {
                                matchedStr = schemes[i] + matchedStr.substring(schemes[i].length());
                            }
                            hasPrefix = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (!hasPrefix && schemes.length > 0) {
                        matchedStr = TextUtils2.concat(new StringBuilder(), schemes[0], matchedStr);
                    }
                    spec.url = matchedStr;
                    spec.start = start;
                    spec.end = end;
                    links.add(spec);
                }
            }
        }
    }
}
