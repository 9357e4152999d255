package com.alvalix.connect.bean;

import java.io.Serializable;

/**
 * One help topic (getHelp): its title, listed by HowListAdapter, and its text, shown by
 * StaticPageActivity.
 */
public class HelpItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String description;

    public HelpItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
