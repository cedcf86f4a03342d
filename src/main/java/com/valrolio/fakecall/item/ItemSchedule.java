package com.valrolio.fakecall.item;

/**
 * One recorded call: the caller's name, its "HH:mm" time and "dd/MM/yyyy" date, and its row id.
 */
public class ItemSchedule {
    private long id;
    private String name;
    private String time;
    private String date;

    public ItemSchedule(String name, String time, String date) {
        this.name = name;
        this.time = time;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }
}
