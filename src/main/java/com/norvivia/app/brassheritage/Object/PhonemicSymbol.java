/*
 * Wraps one symbol string with an optional cursor offset, and builds a list of wrappers from a
 * fixed symbol table. getPhoneticSymbols creates new objects on each call, so offsets set on one
 * list do not affect another.
 */
package com.norvivia.app.brassheritage.Object;

import java.util.ArrayList;

public class PhonemicSymbol {

    public static final String[] SYMBOLS =
            {
            "ɪ","æ","ɒ",
                    "ʌ","ʊ","iː",
                    "eɪ", "aɪ", "ɔɪ",
                    "uː","əʊ","aʊ",
                    "ɪə","eə","ɑː",
                    "ɔː","ʊə", "ɜː",
                    "ə","n̩","l̩",
                    "tʃ","dʒ","θ",
                    "ð","ʃ","ʒ",
                    "ŋ","ʔ"
    };

    String symbol = "";

    /**
     * Stays -1 until setOffset is called. Neither the constructor nor getPhoneticSymbols sets it.
     */
    int cursorOffset = -1;
    public PhonemicSymbol(String symbol){
        this.symbol = symbol;
    }


    public String getSymbol() {
        return symbol;
    }

    /**
     * Creates one new object per table entry, in table order, 29 in all.
     */
    public static ArrayList<PhonemicSymbol> getPhoneticSymbols() {
        ArrayList<PhonemicSymbol> phonemicSymbols = new ArrayList<>();
        for(String sym: SYMBOLS ){
            phonemicSymbols.add(new PhonemicSymbol(sym));
        }
        return phonemicSymbols;
    }

    /**
     * offset of the cursor to stick it at the end of desired selection
     **/
    public PhonemicSymbol setOffset(int offset) {
        // Returns this so the offset can be set in the same expression that creates the symbol.
        this.cursorOffset = offset;
        return this;
    }

    public int getCursorOffset() {
        return cursorOffset;
    }
}
