package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * Section title in the hamburger menu list; the entries after it, up to the next title, belong to
 * it.
 */
public class MenuTitleObject implements MenuListObjectInterface {

    private final String title;

    public MenuTitleObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
