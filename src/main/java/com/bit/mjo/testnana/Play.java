/*
 * Data holder for one player entry (name, mobile number and time); the public no-argument
 * constructor and setters let a database snapshot be mapped into it.
 */
package com.bit.mjo.testnana;

public class Play {
    private String name, mob, time;

    public Play(){
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
