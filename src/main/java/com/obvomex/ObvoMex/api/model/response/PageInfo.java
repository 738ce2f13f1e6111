package com.obvomex.ObvoMex.api.model.response;

import java.io.Serializable;

/**
 * Paging state of a list: pid is the page just read, next the value to ask for the following
 * page with. Blank pid means the server does not page the list; blank next means the last page.
 */
public class PageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No paging known yet. Both values are empty strings, never null.
     */
    public static final PageInfo NULL = new PageInfo("", "");

    public final String pid;
    public final String next;

    public PageInfo(String pid, String next) {
        this.pid = pid == null ? "" : pid;
        this.next = next == null ? "" : next;
    }

    @Override
    public String toString() {
        return "PageInfo{pid='" + pid + "', next='" + next + "'}";
    }
}
