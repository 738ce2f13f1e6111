/*
 * Records one moji taken out of a text: its plain-text form and the start and end indexes it
 * occupied. removeMakeMojiFromText fills it, and addMojiToText reads it back.
 */
package com.obvomex.ObvoMex.ui.custom;

class MojiContainer {
    private String mojiSpanText;
    private int mojiStartIndex;
    private int mojiEndIndex;

    public MojiContainer(String mojiSpanText, int mojiStartIndex, int mojiEndIndex) {
        this.mojiSpanText = mojiSpanText;
        this.mojiStartIndex = mojiStartIndex;
        this.mojiEndIndex = mojiEndIndex;
    }

    public String getMojiSpanText() {
        return mojiSpanText;
    }

    public int getMojiStartIndex() {
        return mojiStartIndex;
    }

    public int getMojiEndIndex() {
        return mojiEndIndex;
    }
}
