/*
 * Breaks a string into one token per non-blank character and spells Chinese characters in pinyin.
 * A lazily built singleton holds an ICU transliterator, which exists only from Android 10 and only
 * if it could be created. get() marks characters below U+0250 as Latin and passes the others
 * through the transliterator. A character keeps its own text and the UNKNOWN type when no
 * transliterator exists or it produces nothing new.
 */
package com.tordarix.guanggai.chat.utils.pinyin;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Splits a name into tokens and spells its Chinese characters in pinyin (ICU's Han-Latin
 * transliteration, Android 10+; without it they stay unknown).
 */
public class HanziToPinyin {

    /**
     * Created on the first getInstance() call and shared after that.
     */
    private static HanziToPinyin sInstance;

    /**
     * Holds the ICU Transliterator, or null before Android 10 or when it could not be built. It is
     * cast back only where it is used.
     */
    private Object mPinyin;

    private HanziToPinyin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // The chain reads Han characters as name pinyin, strips the tone marks down to
                // ASCII and upper-cases the result, so 张 becomes ZHANG.
                mPinyin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
            } catch (RuntimeException e) {
                // A failure here only leaves every non-Latin character marked UNKNOWN.
                mPinyin = null;
            }
        }
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot build two instances.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /** One token per character; blanks are skipped. */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            return tokens;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            Token token = new Token();
            token.source = String.valueOf(c);
            token.target = token.source;
            // Code points below 0x250 are ASCII, Latin-1 and the Latin Extended-A and Extended-B
            // blocks. These keep their own text as their target.
            if (c < 0x250) {
                token.type = Token.LATIN;
            } else {
                token.type = Token.UNKNOWN;
                if (mPinyin != null) {
                    String pinyin = ((Transliterator) mPinyin).transliterate(token.source);
                    // An empty result, or one equal to the input (a symbol the transliterator
                    // cannot spell), leaves the token UNKNOWN with its own text.
                    if (!TextUtils.isEmpty(pinyin) && !pinyin.equals(token.source)) {
                        token.type = Token.PINYIN;
                        token.target = pinyin;
                    }
                }
            }
            tokens.add(token);
        }
        return tokens;
    }

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;
    }
}
