/* Stand-in for MakeMoji's com.makemoji.mojilib.HyperMojiListener; written for this project from its callers. */
package com.makemoji.mojilib;

/** Told the link of a hypermoji (a moji that carries a link) when the user taps it. */
public interface HyperMojiListener {
    void onClick(String url);
}
