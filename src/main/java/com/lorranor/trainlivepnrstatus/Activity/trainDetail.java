/*
 * Holds one stop on a train's route: station code, name, arrival, departure, day number and
 * distance. The schedule screen creates these while parsing its JSON, and its list adapter reads
 * them back through the getters.
 */
package com.lorranor.trainlivepnrstatus.Activity;

public class trainDetail{
    private Integer Day, Dis;
    private String Arr, Dep, stCode,stName;

    public trainDetail(String stCode,String stName, String Arr, String Dep, Integer Day, Integer Dis) {
        this.stCode=stCode;
        this.stName=stName;
        this.Arr = Arr;
        this.Dep=Dep;
        this.Day = Day;
        this.Dis=Dis;
    }

    public String getArr() {
        return Arr;
    }

    public Integer getDay() {
        return Day;
    }

    public String getDep() {
        return Dep;
    }

    public Integer getDis() {
        return Dis;
    }

    public String getStCode() {
        return stCode;
    }

    public String getStName() {
        return stName;
    }
}
