package com.sollera.icitizen;

/**
 * checked is this child's checked state, and it is the only field that can change after
 * construction.
 */
public class ChildFilter {

    private String title;
    private boolean checked;
    private String id;
    private String idParent;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ChildFilter(String title, boolean checked, String id, String idParent) {
        this.title = title;
        this.checked=checked;
        this.id=id;
        this.idParent=idParent;
    }

    public String getIdParent() {
        return idParent;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getId() {
        return id;
    }
}
