/*
 * Holds one list row's texts plus a nested list of child rows. Both constructors and every setter
 * pass values through text, so no getter returns null.
 */
package daldelio.lusoft.android.base;

import java.util.ArrayList;

/**
 * One row of any list: unset texts read as "".
 */
public class BaseItem {

    private String title = "";
    private String name = "";
    private String type = "";
    private String idx = "";
    private String imageUrl = "";
    private String url = "";
    private String delete = "";
    /**
     * Created once and returned itself by getList, so callers add to or clear it in place; the
     * field is never replaced.
     */
    private final ArrayList<BaseItem> list = new ArrayList<>();

    public BaseItem(String title, String name) {
        setTitle(title);
        setName(name);
    }

    public BaseItem(String title, String type, String name) {
        this(title, name);
        setType(type);
    }

    /**
     * Maps null to "" and keeps any other value, e.g. setIdx(null) stores "" and getIdx then
     * returns "".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = text(title); }
    public String getName() { return name; }
    public void setName(String name) { this.name = text(name); }
    public String getType() { return type; }
    public void setType(String type) { this.type = text(type); }
    public String getIdx() { return idx; }
    public void setIdx(String idx) { this.idx = text(idx); }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = text(imageUrl); }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = text(url); }
    public String getDelete() { return delete; }
    public void setDelete(String delete) { this.delete = text(delete); }
    public ArrayList<BaseItem> getList() { return list; }

    /**
     * The picker shows an item by its title.
     */
    @Override
    public String toString() {
        return title;
    }
}
