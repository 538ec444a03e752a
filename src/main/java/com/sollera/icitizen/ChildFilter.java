package com.sollera.icitizen;

/**
 * parentCheck is this child's checked state, and it is the only field that can change after
 * construction.
 */
public class ChildFilter {

    private String title;
    private boolean parentCheck;
    private String id;
    private String idParent;

    public void setParentCheck(boolean parentCheck) {
        this.parentCheck = parentCheck;
    }

    public ChildFilter(String title, boolean parentCheck, String id, String idParent) {
        this.title = title;
        this.parentCheck=parentCheck;
        this.id=id;
        this.idParent=idParent;
    }

    public String getIdParent() {
        return idParent;
    }

    public String getTitle() {
        return title;
    }

    public boolean isParentCheck() {
        return parentCheck;
    }

    public String getId() {
        return id;
    }
}
