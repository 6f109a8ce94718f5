/*
 * Carries one boost log row's four text fields to DatabaseHelperClass.addLogData, which stores
 * each one in its own column.
 */
package com.garrizo.lagtvfpsoptimizer.Model;

/**
 * One row of the boost log: when the boost ran and the free RAM it found.
 */
public class LogData {
    public String dateTime;
    public String date;
    public String time;
    public String freeRam;

    public LogData(String dateTime, String date, String time, String freeRam) {
        this.dateTime = dateTime;
        this.date = date;
        this.time = time;
        this.freeRam = freeRam;
    }
}
