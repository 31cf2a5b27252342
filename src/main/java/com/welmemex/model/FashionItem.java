/*
 * Holds one favored entry: id, title, time, summary and two image references, picUrl and
 * imagePath. The list fragment shows imagePath behind a thumbnail proxy prefix, and for the detail
 * screen it prefers picUrl when that is non-empty.
 */
package com.welmemex.model;

public final class FashionItem {
    private String id;
    private String imagePath;
    private String picUrl;
    private String summary;
    private String time;
    private String title;

    public final String getId() {
        return id;
    }
    
    public final void setId(String id) {
        this.id = id;
    }
    
    public final String getTitle() {
        return title;
    }
    
    public final void setTitle(String title) {
        this.title = title;
    }
    
    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns null until setImagePath is called, and afterwards the stored value without its first
     * character.
     */
    public final String getImagePath() {
        return this.imagePath;
    }

    /**
     * Drops the first character, so "/b/c.jpg" is stored as "b/c.jpg". Null throws
     * NullPointerException and "" throws StringIndexOutOfBoundsException.
     */
    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath.substring(1);
    }
    
    public final String getSummary() {
        return summary;
    }
    
    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getPicUrl() {
        return picUrl;
    }

    public final void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
