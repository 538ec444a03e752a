/*
 * Holds one problem entry from a paged list: id, title, category, image count text, state, its
 * image strings, and the page and page count it came with.
 */
package com.sollera.icitizen;

import java.util.ArrayList;

public class ProblemList {
    private String id,title,category,countImagee, state;
    private ArrayList<String> imageList;
    /**
     * Boxed Integers, so page and pageCount may be null.
     */
    Integer page,pageCount;
    public ProblemList(String id, String title, String category, String countImagee, String state, ArrayList<String> imageList,
                Integer page, Integer pageCount){
        this.id=id;
        this.title=title;
        this.category=category;
        this.countImagee=countImagee;
        this.state=state;
        // Copies the given list, so later changes to the caller's list do not reach this object,
        // and a null list throws; getImageList returns this copy itself.
        this.imageList= new ArrayList<>(imageList);
        this.page=page;
        this.pageCount=pageCount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getCountImagee() {
        return countImagee;
    }

    public String getState() {
        return state;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPageCount() {
        return pageCount;
    }
}
