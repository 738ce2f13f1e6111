package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

/**
 * An entry of the hamburger menu list: a button (CTAButtonBean) or a section title
 * (MenuTitleObject).
 */
public interface MenuListObjectInterface {
}
