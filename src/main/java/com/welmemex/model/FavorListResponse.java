/*
 * Carries the favor_list result. The fragment maps code 1 to OK, 0 to NO_NEED_FRESH and -1 to
 * NOT_LOGGED_IN, and it checks items for null before appending them.
 */
package com.welmemex.model;

import java.util.ArrayList;

public final class FavorListResponse {
    private int code;
    private ArrayList<FashionItem> items;
    
    public final int getCode() {
        return code;
    }
    
    public final void setCode(int code) {
        this.code = code;
    }
    
    public final ArrayList<FashionItem> getItems() {
        return items;
    }
    
    public final void setItems(ArrayList<FashionItem> items) {
        this.items = items;
    }
}
