/*
 * Holds a popular problem's display name and id, both fixed at construction.
 */
package com.sollera.icitizen;

public class PopularProblem {
    String Name,id;
    public PopularProblem(String Name,String id){
        this.Name=Name;
        this.id=id;

    }

    public String getName() {
        return Name;
    }

    public String getId() {
        return id;
    }
}
