/*
 * Plain bean holding a title string and a content string, both null until set; it is not a View
 * itself.
 */
package com.galrero.pbmobile.customui;

/**
 * One cell of the hot-option period grid: a title line and a content line.
 */
public class PbGridView {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
