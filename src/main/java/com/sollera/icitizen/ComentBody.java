/*
 * Holds the display fields of one comment (title, name, date, and photo and video counts), all set
 * once in the constructor and only read afterwards.
 */
package com.sollera.icitizen;

public class ComentBody {

    private String title;
    private String name;
    private String date;
    /**
     * The counts are stored as text, exactly as given.
     */
    private String countPhote;
    private String countVideo;

    public ComentBody(String title, String name, String date, String countPhote,String countVideo) {
        this.title=title;
        this.name=name;
        this.date=date;
        this.countPhote = countPhote;
        this.countVideo=countVideo;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getCountPhote() {
        return countPhote;
    }

    public String getCountVideo() {
        return countVideo;
    }
}
